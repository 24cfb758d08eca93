/*
 * Sort direction stored with each key given to addSort.
 */
package com.branerix.hms.housekeeping.services;

public enum SortType {
	SortTypeAsc, SortTypeDesc
}
