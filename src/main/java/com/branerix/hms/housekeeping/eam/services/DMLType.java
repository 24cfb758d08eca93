package com.branerix.hms.housekeeping.eam.services;

/**
 * Kind of local change a queued R5QUEUE row carries. The queue stores it as QUE_DMLFLAG 'A', 'M'
 * or 'D'.
 */
public enum DMLType {
	DMLTypeAdd, DMLTypeModfied, DMLTypeDelete
}
