/*
 * Uploads locally queued changes from the r5queue table to the server one item at a time, using
 * asynchronous callbacks. uploadData clears skip flags and the error log, then takes the first
 * unskipped item. processCurrentQueueItem reads the local record in disconnected mode.
 * QueryOnComplete receives the query responses and the data controller callbacks: it fetches the
 * server copy for modifications and deletions, then issues the add, update or remove in connected
 * mode. A successful write deletes the queue and rollback rows, and a failure flags the item and
 * logs it; either way processNextTransaction clears the per-item state and starts the next item.
 */
package com.branerix.hms.housekeeping.eam.activity;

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
 * Implements EAMQueryEventHandler so _webQuery reports back through QueryOnComplete. The
 * controller callbacks below also end in QueryOnComplete, by building an EAMQueryResponse
 * themselves.
 */
public class DataUpload implements EAMQueryEventHandler
{
	
    /**
     * In the shown code dataUploadOnComplete is only called with true, once getNextQueueItem finds
     * no unskipped item.
     */
    public interface DataUploadEventHandler
    {
    	public void dataUploadOnComplete(boolean success);
    	public void dataUploadProgress(int totalUploaded);
    }
    /**
     * Optional: each call through it is guarded by a null check.
     */
    public DataUploadEventHandler delegate;
    
    EAMUser _login;
    /**
     * Holds the keys QUE_ID, QUE_TABLENAME, QUE_TABLEKEY, QUE_DMLTYPE and QUE_PARAMETERS built by
     * getNextQueueItem. It is null once the queue has no unskipped rows.
     */
    HashMap<String,String> _currentQueueItem;
    /**
     * A new query object is made for each item. Its connectionMode is switched from disconnected
     * (local read) to connected (server) partway through the item, and QueryOnComplete branches on
     * that mode.
     */
    EAMQuery _webQuery;
    /**
     * Local record read from the device for the current item; processNextTransaction sets it back
     * to null.
     */
    RecordData _disconnectedObject;
    /**
     * Server copy of the current record, or the local record itself for the entities listed in
     * QueryOnComplete; processNextTransaction sets it back to null.
     */
    RecordData _connectedObject;
    CheckListDataController _checklistDataController;
    DocumentsDataController _docDataController;
    /**
     * Remaining-upload count taken at the start of a run; notifyProgress subtracts the current
     * count from it.
     */
    int _totalRecords;
    
    public Object init()
    {
    	return null;
    };        
    
    /**
     * Takes the row with the lowest QUE_ID whose skip flag is 'N'. Failed items are flagged 'Y' in
     * handleFailure, so they are passed over until the next uploadData resets the flags.
     */
    public HashMap<String,String> getNextQueueItem()
    {
    	EAMGridData data = new DBManager().getData("select * from r5queue where que_skipflag = 'N' ORDER BY QUE_ID limit 1");
    	        
    	HashMap<String,String> allValues = null;
    	
    	// With no matching row the method returns null, which callers treat as the end of the
    	// queue.
    	if(data.fieldValues.size() > 0)
		{
    		allValues = new HashMap<String,String>();
    		allValues.put("QUE_ID", data.getFieldAsString("QUE_ID", 0));
    		allValues.put("QUE_TABLENAME", data.getFieldAsString("QUE_TABLENAME", 0));
    		allValues.put("QUE_TABLEKEY", data.getFieldAsString("QUE_TABLEKEY", 0));
    		
    		if(EAMGenericUtility.isStringEqual(data.getFieldAsString("QUE_TABLENAME", 0), "R5CONFIGSETTINGS"))
			{
    			//Settings are always uploaded as additions
    			allValues.put("QUE_DMLTYPE", "A");
			}
    		else if(EAMGenericUtility.isStringEqual(data.getFieldAsString("QUE_TABLENAME", 0), "R5INSPECTIONTASKS"))
    		{
    			//Inspection tasks are always uploaded as modifications
    			allValues.put("QUE_DMLTYPE", "M");
    		}
    		else 
    			allValues.put("QUE_DMLTYPE", data.getFieldAsString("QUE_DMLFLAG", 0));
			
    		// The queue id is appended as an extra QUEID pair, e.g. "WO=100" with QUE_ID 7 becomes
    		// "WO=100^QUEID=7", which parseParameters turns into the fields WO and QUEID.
    		String parms = data.getFieldAsString("QUE_PARAMETERS", 0);
    		allValues.put("QUE_PARAMETERS", String.format("%s^QUEID=%s",parms,data.getFieldAsString("QUE_ID", 0)));
		}
    	return allValues;
    }
    
    /**
     * Removes only the queue row; the DML success path in QueryOnComplete also deletes the
     * matching R5ROLLBACKDATA rows. Requires _currentQueueItem to be set.
     */
    public void deleteCurrentQueueItem()
    {
    	log(String.format("Delete queue item: %s", _currentQueueItem.get("QUE_ID")));
    	DBManager db = new DBManager();
    	db.bypassAudit = true;
    	db.executeNonQuery(String.format("DELETE FROM R5QUEUE WHERE QUE_ID = %s", _currentQueueItem.get("QUE_ID")));
    }

    /**
     * Starts a run. Skipped items are reset first so that earlier failures are tried again. If the
     * queue is empty, completion is reported at once with no server call.
     */
    public void uploadData(boolean forceUpload)
    {
    	log("Upload data started");
    	
    	resetQueueItems();
    	// Counted after the reset, so progress is measured against every item in this run.
    	_totalRecords = UploadHelper.getUploadCount();
    	
    	_currentQueueItem = getNextQueueItem();
    	
    	if(_currentQueueItem != null)
    	{
    		processCurrentQueueItem();
    	}
    	else
    	{
    		log("Upload data completed");
    		if(delegate != null)
    			delegate.dataUploadOnComplete(true);
    	}    	
    	
    }
    
    /**
     * Clears every skip flag and the whole error log, so each run starts with no skipped items and
     * no logged errors.
     */
    public void resetQueueItems()
    {
    	log("Reset Queue Items for upload");
    	DBManager db = new DBManager();
    	db.bypassAudit = true;
    	db.executeNonQuery("update r5queue set que_skipflag = 'N'");
    	db.executeNonQuery("DELETE FROM R5ERRORLOG");
    }
    
    /**
     * Starts one item by loading its local record in disconnected mode. The answer arrives in
     * QueryOnComplete, which sees DisconnectedMode and takes the local-copy branch.
     */
    public void processCurrentQueueItem()
    {
    	String tableName = _currentQueueItem.get("QUE_TABLENAME");
    	String parameters = _currentQueueItem.get("QUE_PARAMETERS");   	    	
    	
    	log(String.format("Process current queue item. Table:%s Parms: %s", tableName, parameters));
    	
    	_webQuery = new EAMQuery();
    	_webQuery.delegate = this;
    	_webQuery.connectionMode = ConnectionMode.DisconnectedMode;
    	// parseParameters returns null for a malformed string, and that null is passed on to
    	// getModel unchanged.
    	QueryParameters qp = parseParameters(parameters);
    	
    	_webQuery.getModel(tableName, qp);    	
    }   
    
    /**
     * Chooses the server operation from QUE_DMLTYPE: "A" adds (documents go through the document
     * controller), "D" removes, and any other value updates. For remove and update, the server
     * copy's xmldata and syncPath are carried over to the local record when present, so
     * _connectedObject must be set; QueryOnComplete checks this before calling.
     */
    public void uploadObject()
    {
    	log("Upload transaction to server");
    	String tableName = _currentQueueItem.get("QUE_TABLENAME");   
    	
    	if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "A"))
    	{
    		if(EAMGenericUtility.isStringEqual(tableName, "R5DOCUMENTS"))
    			uploadDocument((R5DOCUMENTS)_disconnectedObject);
    		else
    		{
    			_webQuery.connectionMode = ConnectionMode.ConnectedMode;
    			_webQuery.addModel(_disconnectedObject);
    		}
    	}
    	else if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "D"))
    	{
    		_webQuery.connectionMode = ConnectionMode.ConnectedMode;
			Logger.log("Delete service : ","Delete Service"+(_connectedObject.xmldata));

			if(_connectedObject.xmldata!=null)
    		{
				_disconnectedObject.xmldata = _connectedObject.xmldata;
    			_disconnectedObject.syncPath =_connectedObject.syncPath;
    		}
    			
    		_webQuery.removeModel(_disconnectedObject);
    	}
    	else
    	{
    		_webQuery.connectionMode = ConnectionMode.ConnectedMode;
    		if(_connectedObject.xmldata!=null)
    		{
    			_disconnectedObject.xmldata = _connectedObject.xmldata;
    			_disconnectedObject.syncPath =_connectedObject.syncPath;
    		}
    		//Overide for parts so that the id doesnt change with modify
    		if(EAMGenericUtility.isStringEqual(tableName, "R5MATLPARTS"))
    			((R5MATLPARTS) _disconnectedObject).MLP_RECORDID = ((R5MATLPARTS) _connectedObject).MLP_RECORDID;
    		
    		_webQuery.updateModel(_disconnectedObject);
    	}    	
    }
    /**
     * Splits on '^' and then on '=', e.g. "WO=100^QUEID=7" gives WO->100 and QUEID->7. For "A=b=c"
     * only "b" is kept for A. An empty string, a null string or a pair without '=' raises an
     * exception that is caught, and the method returns null.
     */
    public QueryParameters parseParameters(String parms)
    {
    	try
    	{
    		QueryParameters qp = new QueryParameters();
        	
        	String[] values = parms.split("\\^");
        	for(String value : values)
        	{
        		String[] valueParts =  value.split("=");
        		qp.addField(valueParts[0], valueParts[1]);    		
        	}
        	
        	return qp;
    	}
    	catch(Exception e)
    	{
    		return null;
    	}
    	
    }
    
    /**
     * Sends a document through DocumentsDataController instead of _webQuery; the controller
     * reports back through this object as its observer.
     */
    public void uploadDocument(R5DOCUMENTS document)
    {
    	log("Upload document transaction to server");
    	// Only the construction depends on this check; the observer and record are reassigned on
    	// every call, so the reused controller always carries the current document.
    	if(_docDataController==null)
			_docDataController=new DocumentsDataController();
			
			_docDataController.observer=this;
			_docDataController.mRecordValue = (R5DOCUMENTS)document;
			_docDataController.updateDocument2();
    }
    
    
  
    
    //Callbacks from the data controllers
	public void AddDocumentAssociation(EAMNotificationData data)
	{
		log("Add document association transaction successful");
		HashMap<String,String> keyfields = new HashMap<String, String>();
		keyfields.put("DOC_CODE", _docDataController.mRecordValue.DOC_CODE);
		
		ArrayList<Object> responseList = new ArrayList<Object>();
		responseList.add(keyfields);
		
		EAMQueryResponse response = new EAMQueryResponse();
		response.data = responseList;
		response.entityName = "R5DOCUMENTS";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		
		QueryOnComplete(response);
	}
	/**
	 * Passes the controller's RECORDS list on as a GetModel success. _webQuery was set to
	 * connected mode before the controller was started, so QueryOnComplete treats the list as the
	 * server copy and copies the ITK key fields.
	 */
	public void GetCheckBoxList(EAMNotificationData data)
	{
		log("Checklist get transaction successful");
		EAMQueryResponse response = new EAMQueryResponse();		
		response.data=(ArrayList<Object>)data.userInfo.get("RECORDS");
		response.entityName = "R5INSPECTIONTASKS";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		response.requestType=QueryRequestType.QueryRequestTypeGetModel;
		
		QueryOnComplete(response);
	}
	/**
	 * Same as GetCheckBoxList but for R5ACTCHECKLISTS, so the server-copy branch copies ACK_CODE
	 * and ACK_RECORDID.
	 */
	public void ShowCheckListItems(EAMNotificationData data)
	{
		log("Checklist get transaction successful");
		EAMQueryResponse response = new EAMQueryResponse();	
		response.data=(ArrayList<Object>)data.userInfo.get("RECORDS");
		response.entityName = "R5ACTCHECKLISTS";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		response.requestType=QueryRequestType.QueryRequestTypeGetModel;
		
		QueryOnComplete(response);
	}
	/**
	 * Stores the returned UPDATECOUNT on the local stocktake line and returns that same local
	 * object as the GetModel result. In connected mode it therefore becomes both the local and the
	 * server copy.
	 */
	public void GetPhysicalInventoryUpdateCount(EAMNotificationData data)
	{
		log("Checklist get transaction successful");
		EAMQueryResponse response = new EAMQueryResponse();	
		String value = (String) data.userInfo.get("UPDATECOUNT");
		((R5STOCKTAKELINES)_disconnectedObject).STL_UPDATECOUNT = value;
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(_disconnectedObject);
		response.data = list;
		response.entityName = "R5STOCKTAKELINES";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		response.requestType=QueryRequestType.QueryRequestTypeGetModel;
		
		QueryOnComplete(response);
	}
	/**
	 * Same handling as ShowCheckListItems.
	 */
	public void GetCheckListSuccess(EAMNotificationData data)
	{
		log("Checklist get transaction successful");
		EAMQueryResponse response = new EAMQueryResponse();	
		response.data=(ArrayList<Object>)data.userInfo.get("RECORDS");
		response.entityName = "R5ACTCHECKLISTS";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		response.requestType=QueryRequestType.QueryRequestTypeGetModel;
		
		QueryOnComplete(response);
	}
	/**
	 * Wraps the controller's userInfo in a failure response for the current queue table, so it
	 * reaches handleFailure through QueryOnComplete.
	 */
	public void Failure(EAMNotificationData data)
	{
		EAMQueryResponse response = new EAMQueryResponse();
		
		ArrayList<Object> responseList = new ArrayList<Object>();
		responseList.add(data.userInfo);
		response.data = responseList;
		response.entityName = _currentQueueItem.get("QUE_TABLENAME");
		response.responseType = QueryResponseType.QueryResponseTypeFailure;
		QueryOnComplete(response);
	} 
    
    /**
     * Clears the references through which the query and the controllers call back into this
     * object, and drops the current query.
     */
    public void stopSync()
    {
    	if(_webQuery != null)
    	{
    		_webQuery.delegate = null;
    		_webQuery = null;
    	}
    	if(_checklistDataController != null)
    		_checklistDataController.observer = null;
    	if(_docDataController != null)
    		_docDataController.observer = null;
    }
    
    /**
     * Central dispatcher with four cases: a GetModel success in disconnected mode (local record
     * loaded), a GetModel success in connected mode (server copy loaded), any other success (the
     * write finished), and failure. Any exception, such as an empty data list or a bad cast, is
     * turned into a failure with the exception message as the fault.
     */
    @Override
    public void QueryOnComplete(EAMQueryResponse response)
    {
    	try
    	{
    		//Handle success
	    	if(response.responseType == QueryResponseType.QueryResponseTypeSuccess)
	    	{
	    		//Handle GetModel success
	    		if(response.requestType == QueryRequestType.QueryRequestTypeGetModel)
	    		{
	    			log(String.format("Web query success with models: %s ", response.entityName));
	    			
	    			//Local copy loaded, fetch the server copy where needed
	    			if(_webQuery.connectionMode == ConnectionMode.DisconnectedMode)
	    			{
	    				// The first record is taken as the local copy; an empty list throws and
	    				// ends in handleFailure.
	    				_disconnectedObject = (RecordData)response.data.get(0);
	    				
	    				//Let the upload helper prepare the local record before upload
	    				_disconnectedObject = (RecordData)UploadHelper.processRequest(response.entityName,_disconnectedObject);

	    										
	    				// For these four entities no server copy is fetched; the local record also
	    				// serves as the server copy, so the checks below pass at once.
	    				if(EAMGenericUtility.isStringEqual(response.entityName, "R5ASSETINVENTORYRESULTS") ||
	    				   EAMGenericUtility.isStringEqual(response.entityName, "R5CHECKLISTPERFORM") ||
	    				   EAMGenericUtility.isStringEqual(response.entityName, "R5CHECKLISTREVIEW") ||
	    				   EAMGenericUtility.isStringEqual(response.entityName, "R5CHECKLISTCREATEWO"))
	    				{
	    					_connectedObject = _disconnectedObject;
	    				}    				
	    				else if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "M"))
	    				{
	    					if(EAMGenericUtility.isStringEqual(response.entityName, "R5INSPECTIONTASKS"))
	    					{
	    						_webQuery.connectionMode = ConnectionMode.ConnectedMode;
	    						_checklistDataController = new CheckListDataController();
	    						_checklistDataController.observer = this;
	    						_checklistDataController.getInspectionTasksForWorkOrder(parseParameters(_currentQueueItem.get("QUE_PARAMETERS")));
	    					}
	    					else
	    					{
	    						_webQuery.connectionMode = ConnectionMode.ConnectedMode;
		    					_webQuery.getModel(response.entityName, parseParameters(_currentQueueItem.get("QUE_PARAMETERS")));
	    					}
	    				}
	    				else if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "D"))
	    				{
	    					_webQuery.connectionMode = ConnectionMode.ConnectedMode;
	    					_webQuery.getModel(response.entityName, parseParameters(_currentQueueItem.get("QUE_PARAMETERS")));
	    				}
	    			}
	    			else
	    			{
	    				//Pick the matching line for addetails, otherwise the first record
	    				if(EAMGenericUtility.isStringEqual(response.entityName, "R5ADDETAILS"))
	    				{
	    					// If no returned line matches ADD_LINE, the item is handled as a
	    					// failure.
	    					String addLine = (String) parseParameters(_currentQueueItem.get("QUE_PARAMETERS")).getFields().get("ADD_LINE");
	    					

	    					// Example: with "ADD_LINE=3" in the parameters, the first returned
	    					// record whose ADD_LINE equals "3" becomes the server copy.
	    					for(Object item : response.data)
		    				{
	    						RecordData record = (RecordData)item;
	    						R5ADDETAILS recordValue = (R5ADDETAILS)item;
	    						if(EAMGenericUtility.isStringEqual(recordValue.ADD_LINE,addLine))
	    						{
	    							_connectedObject = record;
	    							break;
	    						}
		    				}
		    				// This test depends on processNextTransaction having cleared
		    				// _connectedObject before the item; otherwise a record from the
		    				// previous item would pass it.
		    				if(_connectedObject == null)
		    					throw new Exception(String.format("Detail line %s not found on server", addLine));
		    				
	    				}
	    				else
	    				{
	    					// For other entities the first returned record is the server copy. For
	    					// the three entities below, its listed key fields overwrite the local
	    					// record's before the update is sent.
	    					_connectedObject = (RecordData)response.data.get(0);
		    				if(EAMGenericUtility.isStringEqual(response.entityName, "R5INSPECTIONTASKS"))
		    				{
		    					((R5INSPECTIONTASKS) _disconnectedObject).ITK_CHECKLISTCODE = ((R5INSPECTIONTASKS) _connectedObject).ITK_CHECKLISTCODE;
		    					((R5INSPECTIONTASKS) _disconnectedObject).ITK_RECORDID = ((R5INSPECTIONTASKS) _connectedObject).ITK_RECORDID;
		    				}
		    				else if(EAMGenericUtility.isStringEqual(response.entityName, "R5ACTCHECKLISTS"))
		    				{
		    					((R5ACTCHECKLISTS) _disconnectedObject).ACK_CODE = ((R5ACTCHECKLISTS) _connectedObject).ACK_CODE;
		    					((R5ACTCHECKLISTS) _disconnectedObject).ACK_RECORDID = ((R5ACTCHECKLISTS) _connectedObject).ACK_RECORDID;
		    				}
		    				else if(EAMGenericUtility.isStringEqual(response.entityName, "R5STOCKTAKELINES"))
		    				{
		    					((R5STOCKTAKELINES) _disconnectedObject).STL_TRANS = ((R5STOCKTAKELINES) _connectedObject).STL_TRANS;
		    					((R5STOCKTAKELINES) _disconnectedObject).STL_LINE = ((R5STOCKTAKELINES) _connectedObject).STL_LINE;
		    				}
	    				}	    				
	    			}
	
	    			// When a modify or delete has just started a server fetch, _connectedObject is
	    			// still null, so nothing is uploaded yet; the upload happens when the server
	    			// copy arrives. Adds upload straight away.
	    			if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "M"))
	    			{
	    				if(_connectedObject != null && _disconnectedObject != null)
	    					uploadObject();
	    			}
	    			else if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "D"))
	    			{
	    				if(_connectedObject != null && _disconnectedObject != null)
	    					uploadObject();
	    			}
	    			else
	    				uploadObject();
	    		}
	    		else//Handle DML success
	    		{
	    			// A finished write: QUE_DMLTYPE "M" maps to modified, "D" to delete, and
	    			// anything else stays add. UploadHelper then processes the result before the
	    			// queue row and its rollback rows are deleted by queue id.
	    			log(String.format("Web query success with data: %s ", response.entityName));
	    			DMLType type = DMLType.DMLTypeAdd;
	    			
	    			if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "M"))
	    				type = DMLType.DMLTypeModfied;
	    			else if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "D"))
	    				type = DMLType.DMLTypeDelete;
	    			
	    			QueryParameters qp = parseParameters(_currentQueueItem.get("QUE_PARAMETERS"));
	    			// The table key uses the same '^' and '=' format as the parameters; if it
	    			// cannot be parsed, null is passed on.
	    			QueryParameters kp = parseParameters(_currentQueueItem.get("QUE_TABLEKEY"));
	    			UploadHelper.processResponse(response.data,response.entityName,type,qp,kp);
	    			
	    			//Delete queue item
	        		String queueId = _currentQueueItem.get("QUE_ID");
	    			String sql = String.format("DELETE FROM R5QUEUE WHERE QUE_ID = '%s'", queueId);
	    			//Delete rollback data
	    			String rsql = String.format("DELETE FROM R5ROLLBACKDATA WHERE RBK_QUEID = '%s'", queueId);
	    			DBManager db = new DBManager();
	    	    	db.bypassAudit = true;
	    			db.executeNonQuery(sql);
	    			db.executeNonQuery(rsql);
	    			
	    			//Process next transaction
	    			processNextTransaction();
	    		}
	    	}
	    	else
	    	{
	    		handleFailure(response);
	    	}
    	}
    	catch(Exception e)
    	{
    		Logger.printStackTrace(e);
    		response.responseType = QueryResponseType.QueryResponseTypeFailure;
    		response.fault = e.getLocalizedMessage();
    		handleFailure(response);
    	}
    }    
    
    /**
     * Failures for R5IRPLANPARTS are not logged. They are turned into a success that carries the
     * local record and fed back into QueryOnComplete, which routes it by its existing requestType.
     */
    private void handleFailure(EAMQueryResponse response)
    {
    	log(String.format("Web query failed for entity: %s ", response.entityName));
		    		
    	//Handle unique service error for parts entity
		if(EAMGenericUtility.isStringEqual(response.entityName, "R5IRPLANPARTS"))
		{
			log("Work around for parts entity");
			ArrayList<Object> responseList = new ArrayList<Object>();
			responseList.add(_disconnectedObject);
			response.data = responseList;
			response.responseType = QueryResponseType.QueryResponseTypeSuccess;
			QueryOnComplete(response);
		}
		else
		{    				
			String queueId = _currentQueueItem.get("QUE_ID");
			String tableName = _currentQueueItem.get("QUE_TABLENAME");
			String keyfields = _currentQueueItem.get("QUE_TABLEKEY");
			String params = _currentQueueItem.get("QUE_PARAMETERS");
			// Here only "A" counts as an add; both "M" and "D" are reported as modified.
			DMLType type = DMLType.DMLTypeModfied;
	
			if(EAMGenericUtility.isStringEqual(_currentQueueItem.get("QUE_DMLTYPE"), "A"))
				type = DMLType.DMLTypeAdd;
			
			DBManager db = new DBManager();			
			
			// Flagging the item 'Y' makes getNextQueueItem pass over it for the rest of this run.
			String sql = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_ID = '%s'", queueId);
			
			// Any earlier error row for the same table key and table is removed first, so each
			// record keeps a single error entry holding the latest fault.
			String sql2 = String.format("DELETE FROM R5ERRORLOG  WHERE ERL_TABLEKEY = %s AND ERL_TABLENAME = %s", db.sqlSafe(keyfields),db.sqlSafe(tableName));
			
			String sql3 = String.format("INSERT INTO R5ERRORLOG (ERL_TABLENAME, ERL_TABLEKEY, ERL_DESCRIPTION, ERL_QUEUEID, ERL_PARAMETERS) VALUES (%s,%s,%s, %s, %s)",
					db.sqlSafe(tableName),db.sqlSafe(keyfields),db.sqlSafe(response.fault), queueId, db.sqlSafe(params));
			
			db.bypassAudit = true;
			db.executeNonQuery(sql);
			
			db.executeNonQuery(sql2);
			
			db.executeNonQuery(sql3);
			
			QueryParameters qp = parseParameters(_currentQueueItem.get("QUE_PARAMETERS"));
			UploadHelper.processFailedResponse(response.data, response.entityName, type,qp);
			
			//Process next transaction if upload failed
			processNextTransaction();
		}
    }

    /**
     * Progress is the run total minus what remains, e.g. 10 at the start and 7 now reports 3.
     */
    public void notifyProgress()
    {
    	if(delegate != null)
    	{
    		int processed = _totalRecords - UploadHelper.getUploadCount();
    		delegate.dataUploadProgress(processed);
    	} 
    }
    
    /**
     * Reports progress, then clears both records so the null checks in QueryOnComplete see nothing
     * from the previous item. Unlike uploadData it does not reset skip flags, so failed items stay
     * skipped until the next run.
     */
    public void processNextTransaction()
    {
    	notifyProgress();
		_disconnectedObject = null;
		_connectedObject = null;
		
		_currentQueueItem = getNextQueueItem();
    	
    	if(_currentQueueItem != null)
    	{
    		processCurrentQueueItem();
    	}
    	else
    	{
    		log("Upload data completed");
    		if(delegate != null)
    			delegate.dataUploadOnComplete(true);
    	}    	
    }

	private void log(String text)
	{
		Logger.log("Data Upload", text);
	}
	
	
}
