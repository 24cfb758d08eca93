/*
 * Two ways, AND or OR, to join filter conditions.
 */
package com.branerix.hms.housekeeping.services;

public enum FilterJoinerType {
    FilterJoinerAnd, FilterJoinerOr
}
