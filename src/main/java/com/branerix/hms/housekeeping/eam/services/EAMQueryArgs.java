/*
 * A mutable bundle holding one request's inputs on the way from EAMQuery to the background task,
 * which then stores that request's response in the same object. Requests that leave a field unset
 * get the defaults below.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;

public class EAMQueryArgs {
	public QueryRequestType requestType;	
	public RecordData model;
	public ConnectionMode connectionMode;

	public String requestName;
	public QueryParameters parameters;
	public String functionName;
	public String dataSpyId;
	

	public GridQueryType type;	
	public int rows;
	public int currentPosition;	
	public EAMQueryResponse response;
	public EAMQueryEventHandler delegate;	
	public String fileName;
	public String docCode;
	public byte[] fileData;
	/**
	 * Defaults used by delete and rollback, which do not copy the session fields.
	 */
	public boolean terminateSession = true;
	public String sessionID = "";
	public boolean useDeviceLicense = true;
}
