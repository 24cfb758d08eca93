package com.branerix.hms.housekeeping.eam.custom;

import com.branerix.hms.housekeeping.eam.Controller.CheckListDataController;
import com.branerix.hms.housekeeping.eam.Controller.DocumentsDataController;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.EAMUser;
import com.branerix.hms.housekeeping.eam.model.R5ACTCHECKLISTS;
import com.branerix.hms.housekeeping.eam.model.R5ADDETAILS;
import com.branerix.hms.housekeeping.eam.model.R5DOCUMENTS;
import com.branerix.hms.housekeeping.eam.model.R5INSPECTIONTASKS;
import com.branerix.hms.housekeeping.eam.model.R5MATLPARTS;
import com.branerix.hms.housekeeping.eam.model.R5STOCKTAKELINES;
import com.branerix.hms.housekeeping.eam.services.DMLType;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.services.UploadHelper;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Drives the offline upload queue one item at a time. Each R5QUEUE row is first loaded locally in
 * disconnected mode, then fetched from the server in connected mode where needed, then sent. Every
 * asynchronous reply re-enters QueryOnComplete, which either deletes or skips the row and moves on
 * to the next one.
 */
public class DataUpload implements EAMQueryEventHandler
{
	EAMQuery _webQuery;
	RecordData _connectedObject;
	RecordData _disconnectedObject;
	EAMUser _login;
	int _totalRecords;
	public interface DataUploadEventHandler {

		public void dataUploadOnComplete(boolean result);

		public void dataUploadProgress(int totalProcessed);

	}

	public DataUploadEventHandler delegate;
	HashMap<String, String> _currentQueueItem;

	DocumentsDataController _docDataController;
	CheckListDataController _checklistDataController;

	public HashMap<String, String> getNextQueueItem() {
		// Only unskipped rows are taken, lowest QUE_ID first, so items upload in queue order. Rows
		// that fail are flagged 'Y' by handleFailure, so they are not picked again in the same
		// run.
		String sql = "select * from r5queue where que_skipflag = 'N' ORDER BY QUE_ID limit 1";

		DBManager manager = new DBManager();
		EAMGridData gridData = manager.getData(sql);
		HashMap<String, String> map = null;
		// Returns null when nothing is pending, and callers treat null as the end of the upload.
		if(gridData.fieldValues.size() > 0) {

			map = new HashMap<String, String>();
			map.put("QUE_ID", gridData.getFieldAsString("QUE_ID", 0));
			map.put("QUE_TABLENAME", gridData.getFieldAsString("QUE_TABLENAME", 0));
			map.put("QUE_TABLEKEY", gridData.getFieldAsString("QUE_TABLEKEY", 0));
			// R5CONFIGSETTINGS is always sent as an add and R5INSPECTIONTASKS always as a modify,
			// whatever QUE_DMLFLAG holds.
			if(EAMGenericUtility.isStringEqual(gridData.getFieldAsString("QUE_TABLENAME", 0), "R5CONFIGSETTINGS")) {
				map.put("QUE_DMLTYPE", "A");
			} else if(EAMGenericUtility.isStringEqual(gridData.getFieldAsString("QUE_TABLENAME", 0),
					"R5INSPECTIONTASKS")) {
				map.put("QUE_DMLTYPE", "M");
			} else {
				map.put("QUE_DMLTYPE", gridData.getFieldAsString("QUE_DMLFLAG", 0));
			}

			// QUEID is appended as one more caret-separated pair. For example, parameters "A=1"
			// with queue id 7 become "A=1^QUEID=7", which parseParameters later splits back into
			// fields.
			map.put(
					"QUE_PARAMETERS",
					String.format("%s^QUEID=%s",
							gridData.getFieldAsString("QUE_PARAMETERS", 0),
							gridData.getFieldAsString("QUE_ID", 0)));
		}

		return map;
	}

	public void deleteCurrentQueueItem() {
		log(String.format("Delete queue item: %s", _currentQueueItem.get("QUE_ID")));
		DBManager manager = new DBManager();
		manager.bypassAudit = true;
		String sql = String.format("DELETE FROM R5QUEUE WHERE QUE_ID = %s",
				_currentQueueItem.get("QUE_ID"));
		manager.executeNonQuery(sql);
	}

	/**
	 * Starts a full pass. Skip flags and the error log are cleared first, so earlier failures are
	 * retried and only this run's errors remain. The total is read before any item runs, so
	 * progress can be counted as total minus remaining.
	 */
	public void uploadData(boolean force) {

		log("Upload data started");
		resetQueueItems();
		_totalRecords = UploadHelper.getUploadCount();
		_currentQueueItem = getNextQueueItem();
		if(_currentQueueItem != null) {

			processCurrentQueueItem();
		} else {
			log("Upload data completed");
			if(delegate != null) {
				delegate.dataUploadOnComplete(true);
			}
		}
	}

	public void resetQueueItems() {
		log("Reset Queue Items for upload");
		DBManager manager = new DBManager();
		manager.bypassAudit = true;
		String sql = "update r5queue set que_skipflag = 'N'";
		manager.executeNonQuery(sql);
		manager.executeNonQuery("DELETE FROM R5ERRORLOG");
	}

	/**
	 * First step for an item: load the local record in disconnected mode. The result arrives in
	 * QueryOnComplete, and unparsable parameters reach getModel as null.
	 */
	public void processCurrentQueueItem() {
		String tableName = _currentQueueItem.get("QUE_TABLENAME");
		String extraParams = _currentQueueItem.get("QUE_PARAMETERS");
		log(String.format("Process current queue item. Table:%s Parms: %s", tableName, extraParams));
		_webQuery = new EAMQuery();
		_webQuery.delegate = this;
		_webQuery.connectionMode = ConnectionMode.DisconnectedMode;
		_webQuery.getModel(tableName, parseParameters(extraParams));

	}

	/**
	 * Final step: send the local record in connected mode. Adds go up directly, with documents
	 * going through DocumentsDataController. Deletes and modifies first take xmldata and syncPath
	 * from the server copy.
	 */
	public void uploadObject() {
		log("Upload transaction to server");
		String tableName = _currentQueueItem.get("QUE_TABLENAME");

		if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "A")) {
			if(EAMGenericUtility.isStringEqual(tableName, "R5DOCUMENTS")) {
				uploadDocument((R5DOCUMENTS) _disconnectedObject);
			} else {
				_webQuery.connectionMode = ConnectionMode.ConnectedMode;
				_webQuery.addModel(_disconnectedObject);
			}
		} else if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "D")) {
			_webQuery.connectionMode = ConnectionMode.ConnectedMode;
			Logger.log("Delete service : ", "Delete Service" + _connectedObject.xmldata);
			// These values are only overwritten when the server copy has xmldata; otherwise the
			// local values are sent as they are.
			if(_connectedObject.xmldata != null) {
				_disconnectedObject.xmldata = _connectedObject.xmldata;
				_disconnectedObject.syncPath = _connectedObject.syncPath;
			}
			_webQuery.removeModel(_disconnectedObject);
		}
		else {
			_webQuery.connectionMode = ConnectionMode.ConnectedMode;
			if(_connectedObject.xmldata != null) {
				_disconnectedObject.xmldata = _connectedObject.xmldata;
				_disconnectedObject.syncPath = _connectedObject.syncPath;
			}
			if(EAMGenericUtility.isStringEqual(tableName, "R5MATLPARTS")) {
				((R5MATLPARTS) _disconnectedObject).MLP_RECORDID = (((R5MATLPARTS) _connectedObject).MLP_RECORDID);
			}
			_webQuery.updateModel(_disconnectedObject);
		}
	}

	/**
	 * Expects the format "KEY=VALUE^KEY=VALUE". Any error, such as a null string or a pair with no
	 * '=', returns null rather than a partial set. Text after a second '=' is dropped, so "A=b=c"
	 * gives A=b.
	 */
	public QueryParameters parseParameters(String extraParams) {
		try {
			QueryParameters params = new QueryParameters();
			String[] stuff = extraParams.split("\\^");
			for(String thing: stuff) {

				String[] items = thing.split("=");
				params.addField(items[0], items[1]);
			}

			return params;
		} catch(Exception ex) {
			return null;
		}

	}
	
	public void uploadDocument(R5DOCUMENTS mRecordValue) {
		log("Upload document transaction to server");
		if(_docDataController == null) {
			_docDataController = new DocumentsDataController();
		}
		_docDataController.observer = this;
		_docDataController.mRecordValue = mRecordValue;
		_docDataController.updateDocument2();
	}

	/**
	 * Wraps a finished document upload as a success response holding only DOC_CODE. Unlike the
	 * checklist callbacks, requestType is not set here.
	 */
	public void AddDocumentAssociation(EAMNotificationData info) {
		log("Add document association transaction successful");
		HashMap<String, Object> recordData = new HashMap<String, Object>();
		recordData.put("DOC_CODE", _docDataController.mRecordValue.DOC_CODE);
		ArrayList<Object> records = new ArrayList<Object>();
		records.add(recordData);
		EAMQueryResponse response = new EAMQueryResponse();
		response.data = records;
		response.entityName = "R5DOCUMENTS";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		QueryOnComplete(response);
	}

	/**
	 * Marked as GetModel so QueryOnComplete treats RECORDS as the fetched server copy.
	 */
	public void GetCheckBoxList(EAMNotificationData info) {
		log("Checklist get transaction successful");

		EAMQueryResponse response = new EAMQueryResponse();

		response.data = (ArrayList<Object>) info.userInfo.get("RECORDS");

		response.entityName = "R5INSPECTIONTASKS";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		response.requestType = QueryRequestType.QueryRequestTypeGetModel;
		QueryOnComplete(response);
	}
	
	public void ShowCheckListItems(EAMNotificationData info) {
		log("Checklist get transaction successful");

		EAMQueryResponse response = new EAMQueryResponse();

		response.data = (ArrayList<Object>) info.userInfo.get("RECORDS");

		response.entityName = "R5ACTCHECKLISTS";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		response.requestType = QueryRequestType.QueryRequestTypeGetModel;
		QueryOnComplete(response);
	}

	/**
	 * Copies the server's update count onto the local stock take line and returns that local line
	 * as the fetched record.
	 */
	public void GetPhysicalInventoryUpdateCount(EAMNotificationData info) {
		log("Checklist get transaction successful");

		EAMQueryResponse response = new EAMQueryResponse();

		String updateCount = (String) info.userInfo.get("UPDATECOUNT");
		((R5STOCKTAKELINES) _disconnectedObject).STL_UPDATECOUNT = updateCount;
		ArrayList<Object> records = new ArrayList<Object>();
		records.add(_disconnectedObject);
		response.data = records;

		response.entityName = "R5STOCKTAKELINES";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		response.requestType = QueryRequestType.QueryRequestTypeGetModel;
		QueryOnComplete(response);
	}

	public void GetCheckListSuccess(EAMNotificationData info) {
		log("Checklist get transaction successful");

		EAMQueryResponse response = new EAMQueryResponse();

		response.data = (ArrayList<Object>) info.userInfo.get("RECORDS");

		response.entityName = "R5ACTCHECKLISTS";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		response.requestType = QueryRequestType.QueryRequestTypeGetModel;
		QueryOnComplete(response);
	}

	/**
	 * The controller's error info becomes the single data item of a failure response for the
	 * current table.
	 */
	public void Failure(EAMNotificationData data) {

		EAMQueryResponse response = new EAMQueryResponse();
		ArrayList<Object> records = new ArrayList<Object>();
		records.add(data.userInfo);
		response.data = records;
		response.entityName = _currentQueueItem.get("QUE_TABLENAME");
		response.responseType = QueryResponseType.QueryResponseTypeFailure;
		this.QueryOnComplete(response);

	}

	/**
	 * Only valid after processing has started, because _webQuery is null before that and after
	 * this call.
	 */
	public void stopSync() {
		this._webQuery.delegate = null;
		this._webQuery = null;
	}

	/**
	 * Single entry point for every reply. GetModel replies advance the load, fetch and send steps.
	 * Any other success means the send completed, so the row and its rollback data are deleted and
	 * the next item starts. Failures and exceptions go to handleFailure.
	 */
	@Override
	public void QueryOnComplete(EAMQueryResponse response) {
		try {
			if(response.responseType == QueryResponseType.QueryResponseTypeSuccess) {

				if(response.requestType == QueryRequestType.QueryRequestTypeGetModel) {
					{
						log(String.format("Web query success with models: %s ", response.entityName));
						//disconnected object is available
						if(_webQuery.connectionMode == ConnectionMode.DisconnectedMode) {
							// Only the first returned record is used as the local copy.
							_disconnectedObject = (RecordData) response.data.get(0);
							_disconnectedObject = (RecordData) UploadHelper
									.processRequest(response.entityName, _disconnectedObject);
							// These entities are not fetched from the server; the local record
							// serves as both copies.
							if(EAMGenericUtility.isStringEqual(response.entityName, "R5ASSETINVENTORYRESULTS")
									|| EAMGenericUtility.isStringEqual(response.entityName, "R5CHECKLISTPERFORM")
									|| EAMGenericUtility.isStringEqual(response.entityName, "R5CHECKLISTREVIEW")
									|| EAMGenericUtility.isStringEqual(response.entityName,
											"R5CHECKLISTCREATEWO")) {
								_connectedObject = _disconnectedObject;
							} else if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "M")) {
								// Modify and delete items need the server copy first. Switching
								// the mode makes the fetch's reply take the connected branch
								// below, and inspection tasks are fetched through
								// CheckListDataController, whose callbacks re-enter here.
								if(EAMGenericUtility.isStringEqual(response.entityName, "R5INSPECTIONTASKS")) {
									_webQuery.connectionMode = ConnectionMode.ConnectedMode;
									_checklistDataController = new CheckListDataController();
									_checklistDataController.observer = this;
									_checklistDataController
											.getInspectionTasksForWorkOrder(
													parseParameters(_currentQueueItem.get("QUE_PARAMETERS")));
								} else {
									_webQuery.connectionMode = ConnectionMode.ConnectedMode;
									_webQuery.getModel(response.entityName,
											parseParameters(_currentQueueItem.get("QUE_PARAMETERS")));
								}
							} else if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "D")) {
								_webQuery.connectionMode = ConnectionMode.ConnectedMode;
								_webQuery.getModel(response.entityName,
										parseParameters(_currentQueueItem.get("QUE_PARAMETERS")));
							}
						} //connected object is available
						else {
							// Several lines can come back, and only the one whose ADD_LINE matches
							// the queued ADD_LINE is kept. If none matches, the item is handled as
							// a failure.
							if(EAMGenericUtility.isStringEqual(response.entityName, "R5ADDETAILS")) {
								String line = (String) parseParameters(_currentQueueItem.get("QUE_PARAMETERS"))
										.getFields().get("ADD_LINE");
								for(Object _object: response.data) {
									if(EAMGenericUtility.isStringEqual(((R5ADDETAILS) _object).ADD_LINE, line)) {
										_connectedObject = (RecordData) _object;
										break;
									}
								}
								if(_connectedObject == null)
									throw new Exception(String.format("Detail line %s not found on server", line));
							} else {

								_connectedObject = (RecordData) response.data.get(0);
								// Server-side keys are copied onto the local record so that the
								// update targets the existing server row.
								if(EAMGenericUtility.isStringEqual(response.entityName, "R5INSPECTIONTASKS")) {
									((R5INSPECTIONTASKS) _disconnectedObject).ITK_CHECKLISTCODE = ((R5INSPECTIONTASKS) _connectedObject).ITK_CHECKLISTCODE;
									((R5INSPECTIONTASKS) _disconnectedObject).ITK_RECORDID = ((R5INSPECTIONTASKS)_connectedObject).ITK_RECORDID;
								}
								else if(EAMGenericUtility.isStringEqual(response.entityName, "R5ACTCHECKLISTS")) {
									((R5ACTCHECKLISTS) _disconnectedObject).ACK_CODE = ((R5ACTCHECKLISTS) _connectedObject).ACK_CODE;
									((R5ACTCHECKLISTS) _disconnectedObject).ACK_RECORDID = ((R5ACTCHECKLISTS)_connectedObject).ACK_RECORDID;
								}
								else if(EAMGenericUtility.isStringEqual(response.entityName, "R5STOCKTAKELINES")) {
									((R5STOCKTAKELINES) _disconnectedObject).STL_TRANS = ((R5STOCKTAKELINES) _connectedObject).STL_TRANS;
									((R5STOCKTAKELINES) _disconnectedObject).STL_LINE = ((R5STOCKTAKELINES) _connectedObject).STL_LINE;

								}
							}
						}

						// Modify and delete send only when both copies exist. After the local
						// load, _connectedObject is still null unless one of the entities above
						// set it, so the send happens on the connected reply. Adds are sent
						// straight away.
						if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "M")) {
							if(_connectedObject != null && _disconnectedObject != null) {

								uploadObject();
							}
						} else if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "D")) {
							if(_connectedObject != null && _disconnectedObject != null) {

								uploadObject();
							}
						} else {
							uploadObject();
						}
					}
				} else {
					log(String.format("Web query success with data: %s ", response.entityName));
					// Any type other than M or D is treated as an add.
					DMLType changeType = DMLType.DMLTypeAdd;
					if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "M")) {
						changeType = DMLType.DMLTypeModfied;
					} else if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "D")) {
						changeType = DMLType.DMLTypeDelete;
					}
					QueryParameters reqParams = parseParameters(_currentQueueItem.get("QUE_PARAMETERS"));
					QueryParameters tableKeyParams = parseParameters(_currentQueueItem.get("QUE_TABLEKEY"));
					UploadHelper
							.processResponse(response.data, response.entityName, changeType, reqParams, tableKeyParams);
					// The row and its rollback data are removed only after processResponse
					// returns. If it throws, the catch turns this into a failure and the row is
					// skipped instead.
					String _queueId = _currentQueueItem.get("QUE_ID");
					DBManager manager = new DBManager();
					String sql = String.format("DELETE FROM R5QUEUE WHERE QUE_ID = %s", manager.sqlSafe(_queueId));
					String sql2 = String.format("DELETE FROM R5ROLLBACKDATA WHERE RBK_QUEID = %s", manager.sqlSafe(_queueId));

					manager.bypassAudit = true;
					manager.executeNonQuery(sql);
					manager.executeNonQuery(sql2);

					processNextTransaction();
				}
			} else {
				handleFailure(response);
			}
		} catch(Exception ex) {
			Logger.printStackTrace(ex);
			response.responseType = QueryResponseType.QueryResponseTypeFailure;
			response.fault = ex.getLocalizedMessage();
			handleFailure(response);
		}

	}

	/**
	 * R5IRPLANPARTS failures are turned into a success carrying the local record, so that item
	 * completes as if it had been sent.
	 */
	private void handleFailure(EAMQueryResponse response) {
		log(String.format("Web query failed for entity: %s ", response.entityName));
		if(EAMGenericUtility.isStringEqual(response.entityName, "R5IRPLANPARTS")) {
			log("Work around for parts entity");
			ArrayList<Object> records = new ArrayList<Object>();
			records.add(_disconnectedObject);
			response.data = records;
			response.responseType = QueryResponseType.QueryResponseTypeSuccess;
			this.QueryOnComplete(response);
		} else {
			// Other failures keep the row but skip it for the rest of this run, leaving one error
			// entry per table and key because the old entry is deleted first. Every type other
			// than A is reported as a modify, deletes included.
			String _queId = _currentQueueItem.get("QUE_ID");
			String _tablename = _currentQueueItem.get("QUE_TABLENAME");
			String _tablekey = _currentQueueItem.get("QUE_TABLEKEY");
			String params = _currentQueueItem.get("QUE_PARAMETERS");
			DMLType _type = (EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "A")) ? DMLType.DMLTypeAdd
					: DMLType.DMLTypeModfied;
			DBManager manager = new DBManager();

			String sql_skipFlag = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_ID = %s",
					manager.sqlSafe(_queId));
			String sql_delete_error = String.format(
					"DELETE FROM R5ERRORLOG  WHERE ERL_TABLEKEY = %s AND ERL_TABLENAME = %s",
					manager.sqlSafe(_tablekey), manager.sqlSafe(_tablename));
			String sql_insert_error = String.format(
					"INSERT INTO R5ERRORLOG (ERL_TABLENAME, ERL_TABLEKEY, ERL_DESCRIPTION, ERL_QUEUEID, ERL_PARAMETERS) "
							+ "VALUES (%s,%s,%s, %s, %s)", manager.sqlSafe(_tablename), manager.sqlSafe(_tablekey),
					manager.sqlSafe(response.fault), manager.sqlSafe(_queId), manager.sqlSafe(params));
			manager.bypassAudit = true;
			manager.executeNonQuery(sql_skipFlag);
			manager.executeNonQuery(sql_delete_error);
			manager.executeNonQuery(sql_insert_error);
			QueryParameters reqParams = parseParameters(_currentQueueItem.get("QUE_PARAMETERS"));
			UploadHelper.processFailedResponse(response.data, response.entityName, _type, reqParams);
			processNextTransaction();
		}
	}

	/**
	 * Progress is counted from the remaining items; for example, 10 at the start and 7 left gives
	 * 3.
	 */
	public void notifyProgress() {
		if(delegate != null) {
			int _processed = _totalRecords - UploadHelper.getUploadCount();
			this.delegate.dataUploadProgress(_processed);
		}
	}

	public void processNextTransaction() {
		notifyProgress();
		// Both copies are cleared so that the next item's null checks start fresh.
		_disconnectedObject = null;
		_connectedObject = null;
		_currentQueueItem = getNextQueueItem();
		if(_currentQueueItem != null) {
			processCurrentQueueItem();
		} else {
			log("Upload data completed");
			if(delegate != null) {
				delegate.dataUploadOnComplete(UploadHelper.getUploadCount() == 0);
			}
		}
	}
	
	private void log(String message) {
		Logger.log("Data Upload", message);
	}
	public Object init() {
		return null;
	}

}
