package com.branerix.hms.housekeeping.eam.activity;

/**
 * Lets a fragment receive values from its hosting activity, e.g. the room the work order list is
 * for.
 */
public interface FragmentCommunicator {
	public void passData(String param_roomSelected);
}
