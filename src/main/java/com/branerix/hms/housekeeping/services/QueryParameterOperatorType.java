/*
 * Comparison operators a filter can carry; the two-argument addFilter uses OperatorEqual, and
 * other callers choose one.
 */
package com.branerix.hms.housekeeping.services;

public enum QueryParameterOperatorType {
	QueryParameterGreaterThanEqualTo, QueryParameterIsEmpty, QueryParameterLessThanEqualTo, QueryParameterNotEmpty,
	QueryParameterOperatorContains, QueryParameterOperatorEndsWith, QueryParameterOperatorEqual, QueryParameterOperatorIn,
	QueryParameterOperatorNotEqual, QueryParameterOperatorStartsWith
}
