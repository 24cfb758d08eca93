/*
 * Distinguishes two kinds of grid query, named List and Lov.
 */
package com.branerix.hms.housekeeping.services;

public enum GridQueryType {
    GridQueryTypeList,
    GridQueryTypeLov;
}
