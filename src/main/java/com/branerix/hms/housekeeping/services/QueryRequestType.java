/*
 * Kinds of work Query can queue; updateModel sends Sync, and UploadDocument skips SOAP.
 */
package com.branerix.hms.housekeeping.services;

public enum QueryRequestType {
	QueryRequestTypeAdd, QueryRequestTypeDelete, QueryRequestTypeGetGrid, QueryRequestTypeGetModel,
	QueryRequestTypeGetModelDefault, QueryRequestTypeRollback, QueryRequestTypeRunRequest, QueryRequestTypeSync, QueryRequestTypeUploadDocument;
}
