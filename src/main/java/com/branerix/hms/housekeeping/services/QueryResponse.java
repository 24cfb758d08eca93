/*
 * Result handed to the delegate: the outcome, the decoded list or grid, any fault details or
 * exception, and the session id read from grid replies.
 */
package com.branerix.hms.housekeeping.services;

import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.RecordData;

import java.util.ArrayList;

public class QueryResponse {

	public QueryResponseType responseType;
	public QueryRequestType requestType;
	public String entityName;
	public ArrayList<Object> data;
	public RecordData requestObject;
	public GridData gridData;
	public String fault;
	public String faultCode;
	public String faultClass;
	public Exception exception;
	public byte[] fileBytes;
	public ConnectionMode connectionMode;
	public String session;
	public String sesionID; // used to get the session ID.
}
