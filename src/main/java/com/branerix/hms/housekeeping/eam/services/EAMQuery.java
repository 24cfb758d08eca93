/*
 * Builds an EAMQueryArgs bundle for each kind of request (add, grid, model fetch, named request,
 * sync, delete, rollback, document upload) and hands it to a new AsyncTask, which does the call
 * off the UI thread and reports back through the delegate. In the background, connected mode, and
 * "AddPrinter" in either mode, encode a SOAP request with EAMXMLDecoder and send it through
 * EAMWebService, or through EAMUploadDocumentService for uploads; other disconnected requests go
 * to LocalService. Every outcome, success or failure, ends up as an EAMQueryResponse stored on the
 * args, and onPostExecute passes it to QueryOnComplete. Instance settings are copied into the args
 * when each request starts.
 */
package com.branerix.hms.housekeeping.eam.services;

import android.os.AsyncTask;

import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class EAMQuery {

	/**
	 * Receives every finished response; onPostExecute reads this field at completion time, not the
	 * copy in the args, so with a null delegate the result is not delivered anywhere.
	 */
	public EAMQueryEventHandler delegate;
	/**
	 * Starts from the Flags setting; each request copies the current value, which decides between
	 * the online path and LocalService.
	 */
	public ConnectionMode connectionMode = Flags.CONNECTIONMODE;
	/**
	 * Copied into the args and handed to EAMWebService for the online path.
	 */
	public boolean terminateSession = true;
	/**
	 * Besides going to EAMWebService, a non-empty value turns on the device-license flag written
	 * into grid request XML.
	 */
	public String sessionID = "";
	
	/**
	 * Results never come back as a return value, only later through the delegate; the add goes out
	 * with empty parameters.
	 */
	public void addModel(RecordData model) {
		QueryAsyncTask task = new QueryAsyncTask();
		
		EAMQueryArgs args = new EAMQueryArgs();
		args.requestType = QueryRequestType.QueryRequestTypeAdd;
		args.model = model;
		args.parameters = new QueryParameters();
		args.delegate = this.delegate;
		args.connectionMode = connectionMode;
		args.sessionID = this.sessionID;
		args.terminateSession = this.terminateSession;
		
		task.queryArgs = args;
		// A new task is built on every call because an AsyncTask instance can be executed only
		// once; the string argument is ignored by doInBackground.
		task.execute("");
		
	}
	
	/**
	 * Same as the full overload with useDeviceLicense set to true.
	 */
	public void getGrid(String requestName, String functionName, GridQueryType type,
            int rows, int currentPosition, QueryParameters parameters, String dataSpyId) {
		getGrid(requestName, functionName, type, rows, currentPosition, parameters, dataSpyId, true);
	}
	
	/**
	 * useDeviceLicense here only reaches EAMWebService; the grid XML itself gets a flag derived
	 * from whether sessionID is non-empty.
	 */
	public void getGrid(String requestName, String functionName, GridQueryType type,
            int rows, int currentPosition, QueryParameters parameters, String dataSpyId, boolean useDeviceLicense) {
		QueryAsyncTask task = new QueryAsyncTask();
		
		EAMQueryArgs args = new EAMQueryArgs();
		args.requestType = QueryRequestType.QueryRequestTypeGetGrid;
		args.requestName = requestName;
		args.functionName = functionName;
		args.parameters = parameters;
		args.type = type;
		args.rows = rows;
		args.currentPosition = currentPosition;
		args.dataSpyId = dataSpyId;
		args.delegate = this.delegate;
		args.connectionMode = connectionMode;
		args.useDeviceLicense = useDeviceLicense;
		args.sessionID = this.sessionID;
		args.terminateSession = this.terminateSession;
		
		task.queryArgs = args;
		task.execute("");
		
	}
	
	public void getModel(String requestName, QueryParameters parameters) {
		QueryAsyncTask task = new QueryAsyncTask();
		
		EAMQueryArgs args = new EAMQueryArgs();
		args.requestType = QueryRequestType.QueryRequestTypeGetModel;
		args.requestName = requestName;
		args.parameters = parameters;
		args.delegate = this.delegate;
		args.connectionMode = connectionMode;
		args.sessionID = this.sessionID;
		args.terminateSession = this.terminateSession;
		
		task.queryArgs = args;
		task.execute("");
		
	}
	
	public void runRequest(String requestName, QueryParameters parameters) {
		QueryAsyncTask task = new QueryAsyncTask();
		
		EAMQueryArgs args = new EAMQueryArgs();
		args.requestType = QueryRequestType.QueryRequestTypeRunRequest;
		args.requestName = requestName;
		args.parameters = parameters;
		args.delegate = this.delegate;
		args.connectionMode = connectionMode;
		args.sessionID = this.sessionID;
		args.terminateSession = this.terminateSession;
		
		
		task.queryArgs = args;
		task.execute("");
		
	}
	
	/**
	 * An update is sent as a Sync request, with the record as the model and empty parameters.
	 */
	public void updateModel(RecordData model) {
		QueryAsyncTask task = new QueryAsyncTask();
		
		EAMQueryArgs args = new EAMQueryArgs();
		args.requestType = QueryRequestType.QueryRequestTypeSync;
		args.model = model;
		args.parameters = new QueryParameters();
		args.delegate = this.delegate;
		args.connectionMode = connectionMode;
		args.sessionID = this.sessionID;
		args.terminateSession = this.terminateSession;
		
		task.queryArgs = args;
		task.execute("");
		
	}
	
	/**
	 * sessionID and terminateSession are not copied here, so the EAMQueryArgs defaults apply: an
	 * empty session and terminateSession true.
	 */
	public void removeModel(RecordData model) {
		QueryAsyncTask task = new QueryAsyncTask();
		
		EAMQueryArgs args = new EAMQueryArgs();
		args.requestType = QueryRequestType.QueryRequestTypeDelete;
		args.model = model;
		args.parameters = new QueryParameters();
		args.delegate = this.delegate;
		args.connectionMode = connectionMode;
		
		task.queryArgs = args;
		task.execute("");
		
	}

	/**
	 * As with delete, the session fields keep their EAMQueryArgs defaults.
	 */
	public void rollbackModel(RecordData model) {
		QueryAsyncTask task = new QueryAsyncTask();
		
		EAMQueryArgs args = new EAMQueryArgs();
		args.requestType = QueryRequestType.QueryRequestTypeRollback;
		args.model = model;
		args.parameters = new QueryParameters();
		args.delegate = this.delegate;
		args.connectionMode = connectionMode;
		
		task.queryArgs = args;
		task.execute("");
		
	}
	
	/**
	 * In connected mode the bytes go through EAMUploadDocumentService; in disconnected mode
	 * LocalService gets the whole args bundle instead.
	 */
	public void uploadDocument(String fileName, String docCode, byte[] fileData) {
		QueryAsyncTask task = new QueryAsyncTask();
		
		EAMQueryArgs args = new EAMQueryArgs();
		args.requestType = QueryRequestType.QueryRequestTypeUploadDocument;
		args.fileName = fileName;
		args.docCode = docCode;
		args.fileData = fileData;
		args.delegate = this.delegate;
		args.connectionMode = connectionMode;
		args.sessionID = this.sessionID;
		args.terminateSession = this.terminateSession;

		task.queryArgs = args;
		task.execute("");
		
	}

	/**
	 * Inner (non-static) class, so it reaches the outer delegate and setFieldReference; its single
	 * args object carries both the inputs and the response.
	 */
	protected class QueryAsyncTask extends AsyncTask<String, Void, String> {

		protected EAMQueryArgs queryArgs;

		protected String doInBackground(String... urls) {

			// Routing: online when connected, and "AddPrinter" is sent online even in disconnected
			// mode; everything else runs through LocalService.
			if (queryArgs.connectionMode == ConnectionMode.ConnectedMode)
				runRequestConnected();
			else {
				if (queryArgs.requestName != null
						&& queryArgs.requestName.equals("AddPrinter")) {
					runRequestConnected();
				} else {
					runRequestDisconnected();
				}
			}

			// The null check covers a LocalService result of null; the return value is unused
			// because onPostExecute reads queryArgs.response.
			if (queryArgs.response != null)
				queryArgs.response.connectionMode = queryArgs.connectionMode;
			return null;
		}

		protected void runRequestConnected() {
			// Stays empty except on grid requests, where it is parsed from the raw reply; it is
			// written to the response after both success and failure.
			String sessionID = "";
			try {
				if (queryArgs.requestType == QueryRequestType.QueryRequestTypeUploadDocument) {
					EAMUploadDocumentService service = new EAMUploadDocumentService();
					queryArgs.response = new EAMQueryResponse();
					queryArgs.response.requestType = queryArgs.requestType;
					service.uploadDocument(queryArgs.fileName, queryArgs.docCode, queryArgs.fileData);
					// Success is set only if uploadDocument returns without throwing; any
					// exception falls through to the failure response in the catch.
					queryArgs.response.responseType = QueryResponseType.QueryResponseTypeSuccess;
				}
				else {
					
					SoapObject xml = null;
					if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetGrid){
						// Example: with sessionID "" the grid XML gets false even though
						// args.useDeviceLicense defaults to true.
						boolean useDeviceLicense = queryArgs.sessionID.length() > 0; //if session ID present then send the Req Device
						xml = EAMXMLDecoder.encodeRequestAsGridRequest(queryArgs.requestName, queryArgs.functionName, 
								queryArgs.type, queryArgs.rows, queryArgs.currentPosition, 
								queryArgs.parameters, queryArgs.dataSpyId, useDeviceLicense );
						}
					else{
						xml = EAMXMLDecoder.encodeRequest(queryArgs.requestName,
								queryArgs.requestType, queryArgs.model,
								queryArgs.parameters);
						}
					EAMWebService service = new EAMWebService();
					service.terminateSession = queryArgs.terminateSession;
					service.sessionID = queryArgs.sessionID;

					// these requests never use the device license
					if (queryArgs.requestName != null
							&& (queryArgs.requestName.equals("AddPrinter") || queryArgs.requestName
									.equals("BCTERM"))) {
						service.useDeviceLicense = false;
					} else {
						service.useDeviceLicense = queryArgs.useDeviceLicense;
					}

					SoapSerializationEnvelope envelope = null;

					
					// Grid requests use execute2 and are parsed as a raw string, while every other
					// request goes through a SOAP envelope.
					if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetGrid){
						String result = service.execute2(xml);
						// Read before the fault check, so the session ID is kept even when the
						// grid call fails.
						sessionID = EAMXMLDecoder.getSessionId(result);
						EAMGridData data = null;
						String fault = EAMXMLDecoder.getFault(result);
						// Grid data is decoded only when there is no fault; on a fault gridData
						// stays null and the response carries the fault text.
						if (fault == null)
							data = EAMXMLDecoder.decodeResponseAsGridData2(result);
						queryArgs.response = getQueryResponse(null, result,
								null, data, queryArgs.requestName,
								queryArgs.model);
					}
					else{
						envelope = service.execute(xml);
						
						ArrayList<Object> data = null;
						SoapFault fault = EAMXMLDecoder.getFault(envelope);
						if (fault == null)
							data = EAMXMLDecoder.decodeResponse(
									queryArgs.requestName, queryArgs.requestType,
									queryArgs.model, envelope);
						queryArgs.response = getQueryResponse(envelope, null,
								data, null, queryArgs.requestName,
								queryArgs.model);
						// Copies any file bytes the web service collected during execute onto the
						// response.
						queryArgs.response.fileBytes = service.fileBytes;
					}

				}
			} catch (Exception e) {
				// Any exception from encoding, sending or decoding becomes a Failure response
				// whose fault is the exception's localized message, with the exception kept for
				// the delegate.
				Logger.printStackTrace(e);
				queryArgs.response = new EAMQueryResponse();
				queryArgs.response.entityName = queryArgs.requestName;
				queryArgs.response.requestType = queryArgs.requestType;
				queryArgs.response.fault = e.getLocalizedMessage();
				queryArgs.response.exception = e;
				queryArgs.response.responseType = QueryResponseType.QueryResponseTypeFailure;
			}
			// Every branch above leaves a response in place, so this assignment always has a
			// target.
			queryArgs.response.sesionID = sessionID;
		}

		protected void runRequestDisconnected() {
			LocalService service = new LocalService();
			// LocalService gets an empty string rather than null as the request name.
			if (queryArgs.requestName == null)
				queryArgs.requestName = "";
			queryArgs.response = service.runRequest(queryArgs);
		}

		/**
		 * Callers pass exactly one of envelope or result; the fault is derived again from
		 * whichever is present and decides the response type.
		 */
		private EAMQueryResponse getQueryResponse(
				SoapSerializationEnvelope envelope, String result,
				ArrayList<Object> data, EAMGridData gridData, String entityName,
				RecordData recordData) {
			SoapFault fault = null;
			String faultStr = null;
			if (envelope != null)
				fault = EAMXMLDecoder.getFault(envelope);

			if (result != null)
				faultStr = EAMXMLDecoder.getFault(result);

			EAMQueryResponse response = new EAMQueryResponse();
			response.requestType = queryArgs.requestType;
			response.data = data;
			response.gridData = gridData;
			response.requestObject = recordData;

			if (entityName != null)
				response.entityName = entityName;
			else
				response.entityName = queryArgs.requestName;

			// Falls back to the model's class name only when the request name is null, which needs
			// a non-null model.
			if (response.entityName == null)
				response.entityName = queryArgs.model.getClass()
						.getSimpleName();

			if (envelope != null) {
				// Envelope outcome: no fault gives Success, a fault without detail gives Confirm,
				// and a fault with detail gives Failure.
				if (fault == null)
					response.responseType = QueryResponseType.QueryResponseTypeSuccess;
				else if (fault.detail == null)
					response.responseType = QueryResponseType.QueryResponseTypeConfirm;
				else
					response.responseType = QueryResponseType.QueryResponseTypeFailure;

				if (fault != null) {
					Logger.log("Soap Response Fault", fault.faultstring);
					// Pulls a field reference out of the fault detail so the response's getFault
					// can prefix that field's label.
					setFieldReference(fault, response);
					response.fault = fault.faultstring;
					response.faultCode = fault.faultcode;
				}
			}

			if (result != null) {
				// The raw-string path knows only Success or Failure; it has no Confirm case.
				if (faultStr == null)
					response.responseType = QueryResponseType.QueryResponseTypeSuccess;
				else
					response.responseType = QueryResponseType.QueryResponseTypeFailure;

				if (faultStr != null) {
					Logger.log("Soap Response Fault", faultStr);
					response.fault = faultStr;
					response.faultCode = EAMXMLDecoder.getFaultCode(result);
				}
			}
			return response;
		}

		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground, handing over whatever response the
			// background step stored.
			if (delegate != null)
				delegate.QueryOnComplete(queryArgs.response);
		}

	}

	// -----------------------------------------------
	// Specify the tagged field
	// -----------------------------------------------

	private void setFieldReference(SoapFault fault, EAMQueryResponse aResponse) {
		// Walks down three levels of first children under the fault detail; if that element has at
		// least two attributes, the second one's value becomes the field reference unless blank.
		// Any missing level leaves the reference unset.
		final Node detail = fault.detail;
		final Element element1 = (detail != null) ? (Element) detail
				.getChild(0) : null;
		final Element element2 = (element1 != null) ? (Element) element1
				.getChild(0) : null;
		final Element element3 = (element2 != null) ? (Element) element2
				.getChild(0) : null;

		if (element3 != null) {
			if (element3.getAttributeCount() > 1) {
				String fieldreference = element3.getAttributeValue(1);
				if (!EAMGenericUtility.isStringBlank(fieldreference))
					aResponse.setFieldReference(fieldreference);
			}
		}
	}
}
