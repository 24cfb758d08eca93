/*
 * Carries a failure from a service call: a fault message, an optional fault code and a response
 * type. Both constructors leave the code null and start the type at failure.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.services.QueryResponseType;

public class ServiceError {
	private String fault;
	private String faultCode;
	/**
	 * Defaults to failure; only setResponseType changes it.
	 */
	private QueryResponseType responseType;
	
	public ServiceError()
	{
		this.fault = null;
		this.faultCode = null;
		this.responseType = QueryResponseType.QueryResponseTypeFailure;
	}
	
	public ServiceError(String fault)
	{
		this.fault = fault;
		this.faultCode = null;
		this.responseType = QueryResponseType.QueryResponseTypeFailure;
	}
	
	
	public String getFault() {
		return fault;
	}
	public String getFaultCode() {
		return faultCode;
	}
	public QueryResponseType getResponseType() {
		return responseType;
	}
	public void setFault(String fault) {
		this.fault = fault;
	}
	public void setFaultCode(String faultCode) {
		this.faultCode = faultCode;
	}
	public void setResponseType(QueryResponseType responseType) {
		this.responseType = responseType;
	}
	
}
