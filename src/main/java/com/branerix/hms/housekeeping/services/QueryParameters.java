/*
 * Collects the fields, filters, optional values and sort keys that Query passes to the request
 * encoder. Each add method recreates its collection if it is null, then puts or appends. The
 * getters return the live collections, so changes made through them change this object.
 */
package com.branerix.hms.housekeeping.services;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryParameters {

	private HashMap<String, Object> _requiredParameters = new HashMap<String, Object>();
	HashMap<String, Object> _optionalParameters = new HashMap<String, Object>();
	ArrayList<FilterParameters> _filterParameters = new ArrayList<FilterParameters>();
	ArrayList<Object> _sortParameters = new ArrayList<Object>();

	/**
	 * Adding a key that is already present overwrites its earlier value.
	 */
	public void addField(String key, Object value) {
		if (_requiredParameters == null)
			_requiredParameters = new HashMap<String, Object>();

		_requiredParameters.put(key, value);
	}

	/**
	 * Defaults: Equal operator, And joiner, no parentheses, sequence 1.
	 */
	public void addFilter(String key, String value) {
		addFilter(key, value, QueryParameterOperatorType.QueryParameterOperatorEqual, FilterJoinerType.FilterJoinerAnd,
				false, false, 1);
	}

	/**
	 * Same as the two-argument form, except that both parenthesis flags are true.
	 */
	public void addFilter(String key, String value, QueryParameterOperatorType operatorType) {
		addFilter(key, value, operatorType, FilterJoinerType.FilterJoinerAnd, true, true, 1);
	}

	public void addFilter(String key, String value, QueryParameterOperatorType operatorType,
			FilterJoinerType joinerTypeTemp, boolean brl, boolean brr, int seqNoTemp) {
		FilterParameters filterParameter = new FilterParameters();
		filterParameter.name = key;
		filterParameter.value = value;
		filterParameter.operatorType = operatorType;
		filterParameter.joinerType = joinerTypeTemp;
		filterParameter.lparen = brl;
		filterParameter.rparen = brr;
		filterParameter.seqNum = seqNoTemp;

		if (_filterParameters == null)
			_filterParameters = new ArrayList<FilterParameters>();

		_filterParameters.add(filterParameter);
	}

	/**
	 * Stores a two-item list of value and dispText. A null value is stored as "", so
	 * getOptionalParamValue returns "" rather than "null".
	 */
	public void addOptionalParameter(String key, Object value, String dispText) {
		if (_optionalParameters == null)
			_optionalParameters = new HashMap<String, Object>();

		if (value == null)
			value = "";

		ArrayList<Object> propertyPair = new ArrayList<Object>();
		propertyPair.add(value);
		propertyPair.add(dispText);
		_optionalParameters.put(key, propertyPair);
	}

	/**
	 * Pairs are kept as [key, sort] lists in insertion order, so the first sort added stays first
	 * in the list.
	 */
	public void addSort(String key, SortType sort) {
		if (_sortParameters == null)
			_sortParameters = new ArrayList<Object>();

		ArrayList<Object> pair = new ArrayList<Object>();
		pair.add(key);
		pair.add(sort);
		_sortParameters.add(pair);
	}

	/**
	 * Removes only the first filter whose name matches, with null matching null. The break is
	 * needed because continuing a for-each loop after a removal throws
	 * ConcurrentModificationException.
	 */
	public void deleteFilter(String key) {
		for (FilterParameters filterParam : _filterParameters) {
			if (key == null ? filterParam.name == null : key.equals(filterParam.name)) {
				_filterParameters.remove(filterParam);
				break;
			}
		}
	}

	/**
	 * Returns the stored value as a string, or null for a key that was never added.
	 */
	public String getOptionalParamValue(String key) {

		ArrayList<Object> propertyPair = (ArrayList<Object>) _optionalParameters.get(key);
		if (propertyPair != null) {
			return String.valueOf(propertyPair.get(0));
		}
		return null;
	}

	/**
	 * Unlike deleteFilter, this changes every filter with that name and keeps each one's joiner,
	 * parentheses and sequence.
	 */
	public void updateFilter(String key, String value, QueryParameterOperatorType operatorType) {
		for (FilterParameters filterParam : _filterParameters) {
			if (key == null ? filterParam.name == null : key.equals(filterParam.name)) {
				filterParam.value = value;
				filterParam.operatorType = operatorType;
			}
		}
	}

	public HashMap<String, Object> getFields() {
		return _requiredParameters;
	}

	public ArrayList<FilterParameters> getFilterParameters() {
		return _filterParameters;
	}

	public HashMap<String, Object> getOptionalParameters() {
		return _optionalParameters;
	}

	public ArrayList<Object> getSortParameters() {
		return _sortParameters;
	}
}
