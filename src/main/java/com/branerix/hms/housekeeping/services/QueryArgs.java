/*
 * Holds everything one queued request needs. Query's senders fill it, the task reads it, and the
 * task writes its result into response.
 */
package com.branerix.hms.housekeeping.services;

import com.branerix.hms.housekeeping.model.RecordData;

public class QueryArgs {

	public ConnectionMode connectionMode;
	public String functionName;
	public GridQueryType type;
	public String dataSpyId;
	public RecordData model;
	public QueryParameters parameters;
	public QueryEventHandler delegate;
	public QueryRequestType requestType;
	public String requestName;
	public QueryResponse response;
	public boolean terminateSession = true;
	public String sessionID = "";
	public String fileName;
	public byte[] fileData;
	public int rows;
	public int currentPosition;
	public boolean useDeviceLicense = true;
	public String docCode;
}
