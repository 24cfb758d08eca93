/*
 * Runs web-service requests off the UI thread and hands each result back through a callback. Every
 * public method copies this object's settings and its own arguments into a new QueryArgs, attaches
 * it to a new QueryAsyncTask and starts it. The task builds a SOAP request with XMLDecoder and
 * sends it through WebService. It then turns the reply into a QueryResponse, stores it in
 * queryArgs.response, and passes it to the delegate or reports a session timeout.
 */
package com.branerix.hms.housekeeping.services;

import android.os.AsyncTask;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class Query {
	/**
	 * Read again when each task finishes, so replacing it after a call changes who gets that
	 * call's result; the other three settings are copied into QueryArgs at call time.
	 */
	public QueryEventHandler delegate;
	public ConnectionMode connectionMode = ConnectionMode.ConnectedMode;
	public boolean terminateSession = true;
	/**
	 * An empty id makes grid requests stateless; a non-empty one makes them stateful.
	 */
	public String sessionID = "";

	/**
	 * Gets a new, empty QueryParameters, since the caller supplies none.
	 */
	public void addModel(RecordData model) {
		QueryAsyncTask query = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		queryArgs.requestType = QueryRequestType.QueryRequestTypeAdd;
		queryArgs.model = model;
		queryArgs.parameters = new QueryParameters();
		queryArgs.delegate = delegate;
		queryArgs.connectionMode = connectionMode;
		queryArgs.sessionID = sessionID;
		queryArgs.terminateSession = terminateSession;
		query.queryArgs = queryArgs;
		// An AsyncTask can run only once, so every call builds a new one; the string argument is
		// never read by doInBackground.
		query.execute("");
	}

	/**
	 * rows and currentPosition pass unchanged to the grid encoder, together with the query type
	 * and data spy id.
	 */
	public void getGrid(String requestName, String functionName, GridQueryType type, int rows, int currentPosition,
			QueryParameters parameters, String dataSpyId) {
		QueryAsyncTask query = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		queryArgs.requestType = QueryRequestType.QueryRequestTypeGetGrid;
		queryArgs.requestName = requestName;
		queryArgs.functionName = functionName;
		queryArgs.parameters = parameters;
		queryArgs.type = type;
		queryArgs.rows = rows;
		queryArgs.currentPosition = currentPosition;
		queryArgs.dataSpyId = dataSpyId;
		queryArgs.delegate = delegate;
		queryArgs.connectionMode = connectionMode;
		queryArgs.sessionID = sessionID;
		queryArgs.terminateSession = terminateSession;
		query.queryArgs = queryArgs;
		query.execute("");
	}

	public void getModel(String requestName, QueryParameters parameters) {
		QueryAsyncTask query = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		queryArgs.requestType = QueryRequestType.QueryRequestTypeGetModel;
		queryArgs.requestName = requestName;
		queryArgs.parameters = parameters;
		queryArgs.delegate = delegate;
		queryArgs.connectionMode = connectionMode;
		queryArgs.sessionID = sessionID;
		queryArgs.terminateSession = terminateSession;
		query.queryArgs = queryArgs;
		query.execute("");
	}

	public void runRequest(String requestName, QueryParameters parameters) {
		QueryAsyncTask query = new QueryAsyncTask();

		QueryArgs queryArgs = new QueryArgs();
		queryArgs.requestType = QueryRequestType.QueryRequestTypeRunRequest;
		queryArgs.requestName = requestName;
		queryArgs.parameters = parameters;
		queryArgs.delegate = delegate;
		queryArgs.connectionMode = connectionMode;
		queryArgs.sessionID = sessionID;
		queryArgs.terminateSession = terminateSession;
		query.queryArgs = queryArgs;

		query.execute("");

	}

	public void updateModel(RecordData model) {
		QueryAsyncTask query = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		queryArgs.requestType = QueryRequestType.QueryRequestTypeSync;
		queryArgs.model = model;
		queryArgs.parameters = new QueryParameters();
		queryArgs.delegate = delegate;
		queryArgs.connectionMode = connectionMode;
		queryArgs.sessionID = sessionID;
		queryArgs.terminateSession = terminateSession;
		query.queryArgs = queryArgs;
		query.execute("");
	}

	/**
	 * Unlike most senders, this leaves sessionID and terminateSession at the QueryArgs defaults,
	 * "" and true, rather than copying this object's values; rollbackModel does the same.
	 */
	public void removeModel(RecordData model) {
		QueryAsyncTask query = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		queryArgs.requestType = QueryRequestType.QueryRequestTypeDelete;
		queryArgs.model = model;
		queryArgs.parameters = new QueryParameters();
		queryArgs.delegate = delegate;
		queryArgs.connectionMode = connectionMode;
		query.queryArgs = queryArgs;
		query.execute("");
	}

	public void rollbackModel(RecordData model) {
		QueryAsyncTask query = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		queryArgs.requestType = QueryRequestType.QueryRequestTypeRollback;
		queryArgs.model = model;
		queryArgs.parameters = new QueryParameters();
		queryArgs.delegate = delegate;
		queryArgs.connectionMode = connectionMode;
		query.queryArgs = queryArgs;
		query.execute("");
	}

	/**
	 * Only the file name and bytes are sent; the connected path uploads them through
	 * UploadDocumentService and builds no SOAP request.
	 */
	public void uploadDocument(String fileName, byte[] fileData) {
		QueryAsyncTask query = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		queryArgs.requestType = QueryRequestType.QueryRequestTypeUploadDocument;
		queryArgs.fileName = fileName;
		queryArgs.fileData = fileData;
		queryArgs.delegate = delegate;
		queryArgs.connectionMode = connectionMode;
		queryArgs.sessionID = sessionID;
		queryArgs.terminateSession = terminateSession;
		query.queryArgs = queryArgs;
		query.execute("");
	}

	/**
	 * queryArgs must be set before execute, because every step reads its input from it and writes
	 * the result back into it.
	 */
	protected class QueryAsyncTask extends AsyncTask<String, Void, String> {
		protected QueryArgs queryArgs;

		@Override
		protected String doInBackground(String... params) {
			// Disconnected mode still goes online for a request named AddPrinter. Any other
			// request in that mode reaches runRequestDisconnected, which does nothing, so response
			// stays null.
			if (queryArgs.connectionMode == ConnectionMode.ConnectedMode)
				runRequestConnected();
			else if (queryArgs.requestName != null && queryArgs.requestName.equals("AddPrinter"))
				runRequestConnected();
			else
				runRequestDisconnected();

			if (queryArgs.response != null)
				queryArgs.response.connectionMode = queryArgs.connectionMode;
			return null;
		}

		/**
		 * Every path leaves queryArgs.response non-null: the upload branch, the grid or envelope
		 * branch, or the catch block. This is why the session assignment at the end always has a
		 * target.
		 */
		protected void runRequestConnected() {

            // Stays empty unless the grid branch reads an id from the raw reply, so upload,
            // envelope and failed requests all end with an empty sesionID.
            String sessionID = "";
			try {
				if (queryArgs.requestType == QueryRequestType.QueryRequestTypeUploadDocument) {
					UploadDocumentService document = new UploadDocumentService();
					// Set before the upload runs, but marked Success only after uploadDocument
					// returns; if the upload throws, the catch block replaces it.
					queryArgs.response = new QueryResponse();
					queryArgs.response.requestType = queryArgs.requestType;

					document.uploadDocument(queryArgs.fileName, queryArgs.fileData);
					queryArgs.response.responseType = QueryResponseType.QueryResponseTypeSuccess;
				} else {
					SoapObject request = null;

					if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetGrid) {
						// For example, sessionID "" has length 0, so stateful is false; "abc" has
						// length 3, so it is true.
						boolean stateful = queryArgs.sessionID.length() > 0;
						request = XMLDecoder.encodeRequestAsGridRequest(queryArgs.requestName, queryArgs.functionName,
								queryArgs.type, queryArgs.rows, queryArgs.currentPosition, queryArgs.parameters,
								queryArgs.dataSpyId, stateful);
					} else
						request = XMLDecoder.encodeRequest(queryArgs.requestName, queryArgs.requestType,
								queryArgs.model, queryArgs.parameters);

					WebService service = new WebService();

					ArrayList<Object> data = null;
					GridData gridData = null;
					String response = "";
					SoapSerializationEnvelope envelope = null;

                    // Grid replies come back as a raw string from execute2, so the fault, session
                    // id and grid data are all parsed from text; other requests get a SOAP
                    // envelope.
                    if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetGrid) {
                        response = service.execute2(request);
                        sessionID = XMLDecoder.getSessionId(response);

                        // Decoded only from a fault-free reply; otherwise gridData stays null and
                        // getQueryResponse records the failure.
                        if (XMLDecoder.getFault(response) == null)
                            gridData = XMLDecoder.decodeResponseAsGridData2(response);

                        queryArgs.response = getQueryResponse(null, response, null, gridData, queryArgs.requestName,
                                queryArgs.model);
                    } else {
                        envelope = service.execute(request);

                        if (XMLDecoder.getFault(envelope) == null)
                            data = XMLDecoder.decodeResponse(queryArgs.requestName, queryArgs.requestType,
                                    queryArgs.model, envelope);

                        queryArgs.response = getQueryResponse(envelope, null, data, null, queryArgs.requestName,
                                queryArgs.model);
                        // Copies the file bytes the WebService instance holds after this call;
                        // grid and upload responses never get this field.
                        queryArgs.response.fileBytes = service.fileBytes;
                    }
				}
			} catch (Exception exception) {
				// Any exception from encoding, transport or decoding becomes a Failure response
				// that carries the exception and its message, with entityName taken directly from
				// requestName.
				Logger.printStackTrace(exception);
				queryArgs.response = new QueryResponse();
				queryArgs.response.entityName = queryArgs.requestName;
				queryArgs.response.requestType = queryArgs.requestType;
				queryArgs.response.fault = exception.getLocalizedMessage();
				queryArgs.response.exception = exception;
				queryArgs.response.responseType = QueryResponseType.QueryResponseTypeFailure;
			}
            queryArgs.response.sesionID = sessionID;
		}

		/**
		 * Empty, so in disconnected mode nothing is sent and queryArgs.response is left null.
		 */
		protected void runRequestDisconnected() {
		}

		/**
		 * Both callers here pass either the envelope or the raw string and leave the other null,
		 * so only one of the fault blocks below applies.
		 */
		private QueryResponse getQueryResponse(SoapSerializationEnvelope envelope, String data,
				ArrayList<Object> modelData, GridData gridData, String requestName, RecordData model) {
			String stringFault = null;
			SoapFault fault = null;
			QueryResponse response = null;

			if (envelope != null)
				fault = XMLDecoder.getFault(envelope);
			if (data != null)
				stringFault = XMLDecoder.getFault(data);

			response = new QueryResponse();
			response.requestType = queryArgs.requestType;
			response.data = modelData;
			response.gridData = gridData;
			response.requestObject = model;

			// The entity name falls back from requestName to queryArgs.requestName, then to the
			// model's class name; an add with no request name is named after its model's class.
			if (requestName != null)
				response.entityName = requestName;
			else
				response.entityName = queryArgs.requestName;

			if (response.entityName == null)
				response.entityName = queryArgs.model.getClass().getSimpleName();

			// Envelope faults split three ways: no fault gives Success, a fault without detail
			// gives Confirm, and a fault with detail gives Failure.
			if (envelope != null) {
				if (fault == null)
					response.responseType = QueryResponseType.QueryResponseTypeSuccess;
				else if (fault.detail == null)
					response.responseType = QueryResponseType.QueryResponseTypeConfirm;
				else
					response.responseType = QueryResponseType.QueryResponseTypeFailure;

				if (fault != null) {
					Logger.log("Soap Response Fault", fault.faultstring);
					response.fault = fault.faultstring;
					response.faultCode = fault.faultcode;
				}
			}

			// String replies have no Confirm case, so any fault is a Failure. Its code and class
			// are parsed from the same text, and onPostExecute checks that class for an invalid
			// user.
			if (data != null) {
				if (stringFault == null)
					response.responseType = QueryResponseType.QueryResponseTypeSuccess;
				else
					response.responseType = QueryResponseType.QueryResponseTypeFailure;

				if (stringFault != null) {
					Logger.log("Soap Response Fault", stringFault);
					response.fault = stringFault;
					response.faultCode = XMLDecoder.getFaultCode(data);
					response.faultClass = XMLDecoder.getFaultClass(data);
				}
			}

			return response;
		}

		/**
		 * Runs after doInBackground, using the enclosing Query's current delegate; a null delegate
		 * drops the result. The delegate gets handleSessionTimeout, with its own toString(), only
		 * when all of these hold: the entity is not BCLOGN_HSKP, advance login is on, and the
		 * fault class is Process.InvalidUserException or the fault text contains the localized
		 * invalid-user message. Otherwise it gets QueryOnComplete with the response.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (delegate != null) {
				// Advance login Logic for session timeout.
				if (!("BCLOGN_HSKP".equals(queryArgs.response.entityName))
						&& (Utility.getSession().getLoginDetails().getAdvanceLogin()) &&
						// Error fault isn't empty and fault having invalid user
						// exception.
						((!GenericUtility.isStringBlank(queryArgs.response.faultClass)
								&& queryArgs.response.faultClass.equals("Process.InvalidUserException"))
								|| (!GenericUtility.isStringBlank(queryArgs.response.fault)
										&& queryArgs.response.fault
												.contains(Utility.getString(R.string.str_invaliduserexception))))) {
					delegate.handleSessionTimeout(delegate.toString());
				} else
					delegate.QueryOnComplete(queryArgs.response);
			}
		}
	}

}
