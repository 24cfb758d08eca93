package com.branerix.hms.housekeeping.eam.services;

/**
 * Callback that receives each finished request's response on the UI thread.
 */
public interface EAMQueryEventHandler {
	public void QueryOnComplete(EAMQueryResponse response);
}
