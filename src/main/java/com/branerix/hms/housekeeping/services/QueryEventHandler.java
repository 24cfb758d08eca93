/*
 * Callback contract for Query results: normal completion, or a session timeout.
 */
package com.branerix.hms.housekeeping.services;

public interface QueryEventHandler {
	 void QueryOnComplete(QueryResponse response);
	 void handleSessionTimeout(String createToken);

}
