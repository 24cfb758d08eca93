/*
 * Outcome of a request; Confirm marks an envelope fault without detail.
 */
package com.branerix.hms.housekeeping.services;

public enum QueryResponseType {
	QueryResponseTypeConfirm, QueryResponseTypeFailure, QueryResponseTypeInvalidDevice, QueryResponseTypeSuccess
}
