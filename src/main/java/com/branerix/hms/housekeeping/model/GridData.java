package com.branerix.hms.housekeeping.model;

import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a grid reply. fieldName holds the column names in order, and each row in fieldValues
 * holds one text per column at the same position (null for an empty cell). moreData and
 * currentPosition carry the paging state of the reply.
 */
public class GridData implements Serializable {

	private static final long serialVersionUID = 1021382692L;

	public String[] fieldName;
	public List<String[]> fieldValues = new ArrayList<String[]>();
	public boolean moreData;
	public int currentPosition;
	public String session;
	public ArrayList<Object> contentValues;

	/**
	 * Position of the column with exactly this name, or -1.
	 */
	public int getIndex(String name) {
		if (fieldName != null) {
			for (int i = 0; i < fieldName.length; i++) {
				if (name.equals(fieldName[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The cell of the named column in the given row, or null when the grid has no such column or
	 * row.
	 */
	public String getFieldAsString(String name, int row) {
		int index = getIndex(name);
		if (index < 0 || row < 0 || row >= fieldValues.size()) {
			return null;
		}
		String[] values = fieldValues.get(row);
		return index < values.length ? values[index] : null;
	}

	/**
	 * The cell read as an ISO date and shown as a medium date of the device; "" when it is blank.
	 */
	public String getFieldAsDateString(String name, int row) {
		return GenericUtility.ISODateStringToLocalString(getFieldAsString(name, row), "DATE");
	}
}
