/*
 * Loads and updates the inspection checklist for the current work-order activity through
 * asynchronous EAMQuery calls. The getInspectionTasksForWorkOrder methods request the WSATCP grid,
 * and updateInspection sends one update per task. Both kinds of reply come back through
 * QueryOnComplete, which turns grid rows into R5INSPECTIONTASKS objects or counts finished
 * updates, then reports to listeners with a NotificationType. The current task is shared with the
 * EAMSessionData singleton, and updateInspection must set its counters before the update replies
 * arrive.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.model.R5INSPECTIONTASKS;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CheckListDataController extends EAMBaseController implements EAMQueryEventHandler {
    /**
     * canUpdate unboxes these flags, so they must be set before it is called or a
     * NullPointerException follows. canUpdate denies the update when mbJTAuthReadOnly is false.
     */
    public Boolean mbJTAuthReadOnly;
    public Boolean mbDepartmentSecurityReadOnly;
    public Boolean mbIsWorkRequest;
    public Boolean mbIsActivityCompleted;
    public Boolean isAddMode;
    public R5INSPECTIONTASKS mRecordValue = null;
    public EAMGridData checklistGridData;
    /**
     * Checklist codes gathered from update replies; null until the first reply, and
     * updateInspection does not clear it.
     */
    String[] strCode=null;
    /**
     * Counts update replies against itemCount so that completion is announced only once.
     */
    private Integer transactionCompletetedCount;
    private Integer itemCount;
    /**
     * The work order and activity codes from the latest query, stamped onto every row that
     * QueryOnComplete builds.
     */
    String woNumber;
    String actNumber;

    /**
     * Reuses the session's inspection task, or creates one, then stores it back so the session and
     * the controller refer to the same object.
     */
    public CheckListDataController() {
    	 mRecordValue = EAMSessionData.getInstance().getR5InspectionTasks();
         mFunctionType = FunctionType.CHECKLIST;
         
        if (mRecordValue == null) {
            mRecordValue = new R5INSPECTIONTASKS();

        }
        EAMSessionData.getInstance().setR5InspectionTasks(mRecordValue);
    }
    /**
     * Reads both codes from the EAM session; the rows arrive later in QueryOnComplete as a WSATCP
     * grid response.
     */
    public void getInspectionTasksForWorkOrder()
    {
    	
		EAMQuery query = new EAMQuery();
	    QueryParameters parms = new QueryParameters();
	    woNumber  = EAMUtility.getEamSession().getR5Events().EVT_CODE;
	    actNumber  = EAMUtility.getEamSession().getR5Activities().ACT_ACT;
	    parms.addOptionalParameter("param.workordercode", woNumber, "TEXT");
	    parms.addOptionalParameter("param.activitycode", actNumber, "TEXT");

        query.delegate = this;
        query.getGrid ("WSATCP", "WSATCP", GridQueryType.GridQueryTypeList, 100, 1, parms, "3134");
    }

    /**
     * Takes the work order, the activity and the sequence from the caller's fields, which are cast
     * to String. It filters on sequence and forces connected mode, which the other overload leaves
     * unset.
     */
    public void getInspectionTasksForWorkOrder(QueryParameters parms)
    {
		EAMQuery query = new EAMQuery();
	    QueryParameters parmsIsComplete = new QueryParameters();
	    @SuppressWarnings("unchecked")
		HashMap<String , Object> fields = parms.getFields();
	    woNumber  = (String) fields.get("param.workordercode");
	    actNumber  = (String) fields.get("param.activitycode");
	    String sequence = (String) fields.get("sequence");
	    parmsIsComplete.addOptionalParameter("param.workordercode", woNumber, "TEXT");
	    parmsIsComplete.addOptionalParameter("param.activitycode", actNumber, "TEXT");
	    parmsIsComplete.addFilter("sequence", sequence);

        query.connectionMode = ConnectionMode.ConnectedMode;
        query.delegate = this;
        query.getGrid ("WSATCP", "WSATCP", GridQueryType.GridQueryTypeList, 100, 1, parmsIsComplete, "3134");
    }


    /**
     * Sends each task as its own update on one query object and resets the counters first. An
     * empty list sets itemCount to 0, sends nothing, and so no completion notice is ever sent.
     */
    public void updateInspection(List<R5INSPECTIONTASKS> model)
    {
        EAMQuery query = new EAMQuery();
        itemCount = model.size();
        transactionCompletetedCount = 0;
		Iterator<R5INSPECTIONTASKS> it= model.iterator();
		while (it.hasNext()) 
		{
            // mRecordValue is overwritten on every pass, so afterwards getRecordData returns the
            // last task.
            mRecordValue = (R5INSPECTIONTASKS) it.next();
            query.delegate = this;
            query.updateModel (mRecordValue);
		}
    }

    @Override
    public void QueryOnComplete(EAMQueryResponse response) {
        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {

            // Sync replies are update results; every other successful reply is treated as a grid
            // load.
            if (response.requestType == QueryRequestType.QueryRequestTypeSync) {
               if (response.entityName.equals("R5INSPECTIONTASKS")) {  
            	   HashMap<String, Object> results = new HashMap<>();
                   transactionCompletetedCount += 1;
                   // Only the first data row's CHECKLISTCODE is read.
                   String checkListcode = (String) ((HashMap) response.data.get(0)).get("CHECKLISTCODE");
                   // Each existing code that differs from the new one appends itself and the new
                   // code to a builder that is never cleared. strCode is re-split from that
                   // builder each time, so the array being looped over changes inside the loop.
                   // For example, ["A"] with a new "B" gives ["A","B"], and a repeated "A" leaves
                   // ["A"].
                   if(strCode!=null) {
                	   StringBuilder strBuilder = new StringBuilder();
                	   for(int i = 0; i<strCode.length; i++) {
                		if(!strCode[i].equals(checkListcode)) {
                			strBuilder.append(strCode[i]);
                			strBuilder.append(",");
                			strBuilder.append(checkListcode);
                			String str = strBuilder.toString();
                			strCode = str.split(",");
                		}
                	}
                   }else {
                	   strCode = new String[1];
                	   strCode[0] = checkListcode;
                   }
                   // Notify once every queued update has completed
                   if(itemCount.equals(transactionCompletetedCount)) {
                   // The whole code array is sent under "CheckListCode", and then the record view
                   // is refreshed.
                   results.put("CheckListCode", strCode);
               	notify(results,NotificationType.UpdateSuccess);  	
                	refreshRecordView();
            	   }
                 }
            } else {
                    if (response.entityName.equals("WSATCP")) {
                		EAMGridData eamg = response.gridData;
	                    // The raw grid is kept so that setModel can later rebuild a single row
	                    // from it.
	                    checklistGridData = eamg ;
	                    HashMap<String, Object> results = new HashMap<>();
	                    ArrayList<R5INSPECTIONTASKS> list = new ArrayList<>();
	                    for(int i=0;i<eamg.fieldValues.size();i++)
	                    {
	                    	R5INSPECTIONTASKS ledger  = new R5INSPECTIONTASKS();
	                    	ledger.ITK_SEQUENCE = eamg.getFieldAsNumber ("sequence", i);
	                    	ledger.ITK_DESCRIPTION = eamg.getFieldAsString ("description", i);
	                    	ledger.ITK_NOTE = eamg.getFieldAsString ("notes", i);
	                        ledger.ITK_CHECKLISTCODE = eamg.getFieldAsString ("checklistcode", i);
	                        ledger.ITK_COMPLETED = eamg.getFieldAsString ("completed", i);
	                    	ledger.ITK_RECORDID = eamg.getFieldAsString ("recordid", i);
	                    	ledger.ITK_UPDATEDBY = eamg.getFieldAsString ("updatedby", i);
	                    	// This date comes from getFieldAsDate, whereas setModel parses the
	                    	// date string with getStr_Dt.
	                    	ledger.ITK_DATEUPDATED = eamg.getFieldAsDate ("dateupdated", i);
	                        ledger.ITK_ACTIVITY = actNumber;
	                        ledger.ITK_EVENT = woNumber;
	                    	list.add(ledger);
	                    }
	                    
	                    results.put("RECORDS",list);
	                    notify(results, NotificationType.GetCheckBoxList);
                     }
            }
        } else {
            // A failed reply that has no fault sends no notification.
            if (response != null && response.fault != null) {
                HashMap<String, Object> results = new HashMap<>();
                results.put("fault",response.fault);
                notify(results, NotificationType.Failure);
            }
        }

        return;
    }

    @Override
    public RecordData getRecordData() {
        return mRecordValue;
    }

    public enum NotificationType {
        GetCheckBoxList,
        UpdateSuccess,
        ShowMsg, 
    	Failure
    }




    @Override
    public Boolean canInsert(StringBuilder reason) {

    	   // Insertion is always refused, and no reason is written.
    	   return false;
    }


    @Override
    public Boolean canUpdate(StringBuilder reason) {
        String workOrderNumber = EAMSessionData.getInstance().getR5Events().EVT_CODE;
    	
        Boolean result = true;
        // When the caller passes null, the reason goes into a local builder; listeners still
        // receive it through ShowMsg, but the caller cannot read it.
        if(reason == null) {
        reason = new StringBuilder();
        }
        // The base-class check comes first. After that the first matching flag decides the reason,
        // in order: department security, work-order authorization, then work request.
        result = super.canUpdate (reason);
        if (result) {
            if (mbDepartmentSecurityReadOnly) {
                result = false;
                reason.append(EAMGenericUtility.getString("Permission to update this record is denied due to insufficient department security rights."));
            } else if (!mbJTAuthReadOnly) {
                result = false;
                reason.append(EAMGenericUtility.getString("Work Order authorization denied for work order.") + " " + workOrderNumber);
            } else if (mbIsWorkRequest) {
                result = false;
                reason.append(EAMGenericUtility.getString("The current status of this work order does not allow additions or modifications to this page."));
            }

        }

        // On denial the StringBuilder itself, not a String, is sent under "MSG".
        if (!result) {
            HashMap<String, Object> results = new HashMap<>();
            results.put ("MSG", reason);
            notify(results, NotificationType.ShowMsg);
        }

        return result;
    }

    public void enableFields(boolean b) {

    }
    /**
     * Builds a one-element list from the grid row at position, ready for updateInspection, and
     * replaces the session's inspection task with it. It also refreshes woNumber and actNumber
     * from the session. mRecordValue is left unchanged here.
     */
    public List<R5INSPECTIONTASKS> setModel(EAMGridData checklistGridData, int position)
    {
    	List<R5INSPECTIONTASKS> model = new ArrayList<R5INSPECTIONTASKS>();
    	R5INSPECTIONTASKS ledger  = new R5INSPECTIONTASKS();
    	ledger.ITK_SEQUENCE = checklistGridData.getFieldAsNumber ("sequence", position);
    	ledger.ITK_CHECKLISTCODE = checklistGridData.getFieldAsString ("checklistcode", position);
    	woNumber  = EAMUtility.getEamSession().getR5Events().EVT_CODE;
    	ledger.ITK_EVENT = woNumber;
    	actNumber  = EAMUtility.getEamSession().getR5Activities().ACT_ACT;
    	ledger.ITK_ACTIVITY = actNumber;
    	
    	ledger.ITK_DESCRIPTION = checklistGridData.getFieldAsString ("description", position);
    	ledger.ITK_NOTE = checklistGridData.getFieldAsString ("notes", position);
    	ledger.ITK_COMPLETED = checklistGridData.getFieldAsString ("completed", position);
    	ledger.ITK_RECORDID = checklistGridData.getFieldAsString ("recordid", position);
    	ledger.ITK_UPDATEDBY = checklistGridData.getFieldAsString ("updatedby", position);
    	ledger.ITK_DATEUPDATED = EAMGenericUtility.getStr_Dt(checklistGridData.getFieldAsString ("dateupdated", position));
    	
    	EAMSessionData.getInstance().setR5InspectionTasks(ledger);
    	model.add(ledger);
    	return model;
    }

}
