/*
 * Loads, adds, updates and deletes R5ADDETAILS comment rows for work orders, PM records and tasks
 * through EAMQuery, with this controller as the delegate that receives each asynchronous result.
 * Each request hands control to QueryOnComplete, which hides the progress indicator and routes by
 * request type, then by entity name. Adds and syncs trigger a fresh comment fetch, while deletes
 * and comment lists go to the screen through notify with a NotificationType. A loaded R5EVENTS
 * record refreshes the four security flags that canInsert and canUpdate read. mCode must be set
 * before any fetch, because every fetch filters by it.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.model.R5ADDETAILS;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentController extends EAMBaseController implements EAMQueryEventHandler {
    public Boolean mAddMode;
    public String mCode;
    /**
     * Seeded from the session in the constructor and replaced when an R5EVENTS response arrives;
     * assignSecurityValues reads its additionalFields.
     */
    private R5EVENTS mWORecord = null ;
    public R5ADDETAILS mRecordValue = null;
    private Boolean mbDepartmentSecurityReadOnly = false;
    /**
     * True means job-type authorization allows updates, and the checks refuse only when it is
     * false. With this default and the other flags defaulting to false, none of the four checks
     * refuse before assignSecurityValues has run.
     */
    private Boolean mbJTAuthReadOnly = true;
    private Boolean mbIsCompleted = false;
    private Boolean mbisWorkRequest = false;
    /**
     * Set true by the constructor and recomputed only in disconnected mode.
     */
    public Boolean mbJTAuthIsDelete = false;
    /**
     * One-shot switch: when set, a refusal in canInsert or canUpdate also posts a ShowMsg
     * notification, and both methods reset it to false whatever the outcome.
     */
    public Boolean displayMsg=false;
    /**
     * When true, the next comment-list response also reloads the current work order and then
     * clears this flag.
     */
    public  Boolean mbWOComment = false;
    public  Boolean mbActComment = false;
    public  Boolean mbActPMComment = false;
    public  Boolean mbTaskComment = false;

    /**
     * Map keys per type: ShowList carries "CommentList", ShowMsg carries "MSG", AssignSecurity
     * carries "canUpdate", Failure carries "fault", and DeleteCommentsSuccessful carries the first
     * row of the delete response.
     */
    public enum NotificationType {
        ShowList,
        ShowMsg,
        AssignSecurity,
        Failure,
        DeleteCommentsSuccessful
    }

    public CommentController() {
        mWORecord = EAMSessionData.getInstance().getR5Events();
        mbJTAuthIsDelete = true;
    }

    /**
     * Queries comments whose code equals mCode, of any type, under the configured event entity;
     * the list arrives in QueryOnComplete as a ShowList notification.
     */
    public void getComments(String srccode)
    {
        EAMUtility.currentActivity.showHideProgress(true);
        EAMQuery query = new EAMQuery();
        QueryParameters parameter = new QueryParameters();
        String eventEntity = EAMGenericUtility.getEntity("EVNT");
        // A blank configured entity falls back to the literal code so the filter is never empty.
        if(!EAMGenericUtility.isStringBlank(eventEntity)){ parameter.addField("ADD_ENTITY",eventEntity);}
        else{parameter.addField("ADD_ENTITY","EVNT");}
        parameter.addField("ADD_TYPE","*");
        parameter.addField("ADD_CODE",mCode);
        query.delegate = this;
        query.getModel("R5ADDETAILS",parameter);
    }
    /**
     * Loads the work order by job number within the login organization; the response updates the
     * session copy and the security flags.
     */
    public void getWorkOrder(String workOrderID){
        EAMUtility.currentActivity.showHideProgress(true);
        EAMQuery query = new EAMQuery();
        QueryParameters parameter = new QueryParameters();
        parameter.addField("JOBNUM", workOrderID);
        parameter.addField("ORGANIZATIONCODE", EAMGenericUtility.getSessionUser().getLoginOrg());
        query.delegate=this;
        query.getModel("R5EVENTS",parameter);
    }
    /**
     * Same fetch as getComments but under the PM entity, again keyed by mCode.
     */
    public void getPMComments(){
        EAMUtility.currentActivity.showHideProgress(true);
        EAMQuery query = new EAMQuery();
        QueryParameters parameter = new QueryParameters();
        String eventEntity  = EAMGenericUtility.getEntity("PPM");
        if(!EAMGenericUtility.isStringBlank(eventEntity)){ parameter.addField("ADD_ENTITY",eventEntity);}
        else{parameter.addField("ADD_ENTITY","PPM");}
        parameter.addField("ADD_TYPE","*");
        parameter.addField("ADD_CODE",mCode);
        query.delegate=this;
        query.getModel("R5ADDETAILS",parameter);
    }
    /**
     * Same query as getComments but without turning the progress indicator on; QueryOnComplete
     * still turns it off.
     */
    public void getEqHistoryComments()
    {
        EAMQuery query = new EAMQuery();
        QueryParameters parameter = new QueryParameters();
        String eventEntity = EAMGenericUtility.getEntity("EVNT");
        if(!EAMGenericUtility.isStringBlank(eventEntity)){ parameter.addField("ADD_ENTITY",eventEntity);}
        else{parameter.addField("ADD_ENTITY","EVNT");}
        parameter.addField("ADD_TYPE","*");
        parameter.addField("ADD_CODE",mCode);
        query.delegate = this;
        query.getModel("R5ADDETAILS",parameter);
    }
    /**
     * Same fetch keyed by mCode under the task entity.
     */
    public void getTaskInstructions(){
        EAMUtility.currentActivity.showHideProgress(true);
        EAMQuery query = new EAMQuery();
        QueryParameters parameter = new QueryParameters();
        String eventEntity = EAMGenericUtility.getEntity("TASK");
        if(!EAMGenericUtility.isStringBlank(eventEntity)){ parameter.addField("ADD_ENTITY",eventEntity);}
        else{parameter.addField("ADD_ENTITY","TASK");}
        parameter.addField("ADD_TYPE","*");
        parameter.addField("ADD_CODE",mCode);
        query.delegate=this;
        query.getModel("R5ADDETAILS",parameter);
    }

    public void addComment(String code, String commentText)
    {
        EAMUtility.currentActivity.showHideProgress(true);
        mAddMode = true;
        R5ADDETAILS addDetails = new R5ADDETAILS();
        // The entity resolves as in getComments, while ADD_RENTITY below stays the literal event
        // code whatever the mapping returns.
        addDetails.ADD_ENTITY = EAMGenericUtility.getEntity("EVNT");
        if(EAMGenericUtility.isStringBlank(addDetails.ADD_ENTITY)) { addDetails.ADD_ENTITY = "EVNT"; }
        addDetails.ADD_RENTITY = "EVNT";
        addDetails.ADD_TYPE = "*";
        addDetails.ADD_LANG = EAMSessionData.getInstance().getLogInUser().getLang();
        // A blank user language defaults to "EN".
        if (EAMGenericUtility.isStringBlank((addDetails.ADD_LANG))) { addDetails.ADD_LANG = "EN"; }
        addDetails.ADD_CODE = code;
        addDetails.ADD_TEXT = commentText;
        addDetails.ADD_USER = EAMGenericUtility.getSessionUser().getId();

        mRecordValue = addDetails;
        // Keeping mCode equal to the new row's code makes the refresh after a successful add list
        // comments for that same code.
        mCode = mRecordValue.ADD_CODE;
        EAMQuery query = new EAMQuery();
        query.delegate=this;
        query.addModel(mRecordValue);
    }

    public void updateComment(R5ADDETAILS obj, String str)
    {
        EAMUtility.currentActivity.showHideProgress(true);
        mAddMode = false;
        // The caller's object is modified in place, so its text changes even if the update later
        // fails.
        mRecordValue = obj;
        mCode = mRecordValue.ADD_CODE;
        mRecordValue.ADD_TEXT = str;
        EAMQuery query = new EAMQuery();
        query.delegate = this;
        query.updateModel(mRecordValue);
    }
    /**
     * mCode is left unchanged, so a later fetch still lists the previous code's comments.
     */
    public void deleteComment(R5ADDETAILS obj)
    {
        EAMUtility.currentActivity.showHideProgress(true);
        mRecordValue = obj;
        EAMQuery query = new EAMQuery();
        query.delegate = this;
        query.removeModel(mRecordValue);
    }
    @Override
    public void QueryOnComplete(EAMQueryResponse response ){
        EAMUtility.currentActivity.showHideProgress(false);
        // Request type is checked before entity name, so add, sync and delete responses never
        // reach the list or work-order branches.
        this.mFunctionType = FunctionType.WOCOMMENT;
        if(response.responseType == QueryResponseType.QueryResponseTypeSuccess)
        {
            if (response.requestType == QueryRequestType.QueryRequestTypeAdd){
                if (response.entityName.equals("R5ADDETAILS")){ getComments("*"); }
            }
            else if (response.requestType == QueryRequestType.QueryRequestTypeSync){
                if (response.entityName.equals("R5ADDETAILS")) { getComments("*"); }
            }
            else if(response.requestType == QueryRequestType.QueryRequestTypeDelete){
                // Only the first row of the delete response is passed on, cast to a map.
                HashMap<String, Object> map = (HashMap<String, Object>)response.data.get(0);
                notify(map, NotificationType.DeleteCommentsSuccessful );
            }
            else if (response.entityName.equals("R5ADDETAILS")){
                // Any other successful R5ADDETAILS response is treated as a full comment list.
                ArrayList<Object> responselist = response.data;
                HashMap<String, Object> map = new HashMap<>();
                map.put("CommentList", responselist);
                notify(map, NotificationType.ShowList );
                // Work order comments also reload the work order to refresh security flags
                if(mbWOComment) {
                    getWorkOrder(EAMSessionData.getInstance().getR5Events().EVT_CODE);
                    mbWOComment = false;
                }
            }
            else if(response.entityName.equals("R5EVENTS"))
            {
                // The first returned row becomes the current work order and is stored in the
                // session, so later permission checks read its EVT_CODE.
                this.mWORecord = (R5EVENTS)response.data.get(0);
                EAMSessionData.getInstance().setR5Events(this.mWORecord);
                this.assignSecurityValues();
                // Passing null lets canUpdate build its own reason buffer; the screen receives
                // only the boolean.
                Boolean canUpdate = canUpdate(null);
                HashMap<String, Object> map = new HashMap<>();
                map.put("canUpdate", canUpdate);
                notify(map, NotificationType.AssignSecurity);
            }
        }
        else if (response != null && response.fault != null)
        {
            HashMap<String, Object> map = new HashMap<>();
            map.put("fault", response.fault);
            notify(map, NotificationType.Failure);
        }
    }
    @Override
    public Boolean canInsert(StringBuilder reason) {
        String workOrder = EAMSessionData.getInstance().getR5Events().EVT_CODE;
        // A null reason is replaced locally, so the caller never sees the text, but it still feeds
        // the message notification.
        if(reason == null){ reason = new StringBuilder(); }
        Boolean bCanInsert = super.canInsert(reason);
        if(bCanInsert){
            if(mbisWorkRequest){
                bCanInsert = false;
                reason.append(EAMGenericUtility.getString("Work Order authorization denied for work order.") + " "+ workOrder);
            }else if(this.mbDepartmentSecurityReadOnly != null && this.mbDepartmentSecurityReadOnly == true){
                bCanInsert = false;
                reason.append(EAMGenericUtility.getString("Permission to update this record is denied due to insufficient department security rights."));
            }
            else if( mbJTAuthReadOnly != null && mbJTAuthReadOnly == false )
            {
                bCanInsert = false;
                reason.append(EAMGenericUtility.getString("Work Order authorization denied for work order.")+ " " +workOrder);
            }
            else if (mbIsCompleted != null && mbIsCompleted == true)
            {
                bCanInsert = false;
                reason.append(EAMGenericUtility.getString("Work Order authorization denied for work order.")+ " " + workOrder);
            }
        }
        if(!bCanInsert && this.displayMsg) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("MSG", reason.toString());
            notify(map, NotificationType.ShowMsg);
        }
        this.displayMsg = false;
        return bCanInsert;
    }
    @Override
    public Boolean canUpdate(StringBuilder reason) {
        String workOrder = EAMSessionData.getInstance().getR5Events().EVT_CODE;
        if (reason == null) { reason = new StringBuilder(); }
        Boolean bCanUpdate = super.canUpdate(reason);

        if(bCanUpdate)
        {
            if(mbisWorkRequest){
                bCanUpdate = false;
                reason.append(EAMGenericUtility.getString("The current status of this work order does not allow additions or modifications to this page."));
            }
            else if( mbDepartmentSecurityReadOnly != null && mbDepartmentSecurityReadOnly == true)
            {
                bCanUpdate = false;
                reason.append(EAMGenericUtility.getString("Permission to update this record is denied due to insufficient department security rights."));
            }
            else if( mbJTAuthReadOnly != null && mbJTAuthReadOnly == false)
            {
                bCanUpdate = false;
                reason.append(EAMGenericUtility.getString("Work Order authorization denied for work order.") + " " + workOrder);
            }
            else if( mbIsCompleted != null && mbIsCompleted ==true )
            {
                bCanUpdate = false;
                reason.append(EAMGenericUtility.getString("The current status of this work order does not allow additions or modifications to this page."));
            }
        }

        if(!bCanUpdate && this.displayMsg) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("MSG", reason.toString());
            notify(map, NotificationType.ShowMsg);
        }
        this.displayMsg = false;
        return bCanUpdate;
    }
    public void assignSecurityValues() {
        // With missing or empty additionalFields every flag keeps its previous value.
        if(mWORecord.additionalFields != null && mWORecord.additionalFields.size() > 0 )
        {
            // Values are matched as the strings "true" or "false". A missing JTAUTH_CAN_UPDATE key
            // leaves mbJTAuthReadOnly true, so that check does not refuse.
            if(mWORecord.additionalFields.containsKey("IS_WORKREQUEST") && mWORecord.additionalFields.get("IS_WORKREQUEST").equals("true")){ mbisWorkRequest = true; }
            else{mbisWorkRequest = false;}
            if(mWORecord.additionalFields.containsKey("JTAUTH_CAN_UPDATE") && mWORecord.additionalFields.get("JTAUTH_CAN_UPDATE").equals("false")){ mbJTAuthReadOnly = false; }
            else{mbJTAuthReadOnly = true;}
            if(mWORecord.additionalFields.containsKey("HAS_DEPARTMENT_SECURITY") && mWORecord.additionalFields.get("HAS_DEPARTMENT_SECURITY").equals("true")){mbDepartmentSecurityReadOnly = true;}
            else {mbDepartmentSecurityReadOnly = false;}
            if (mWORecord.additionalFields.containsKey("IS_COMPLETED") && mWORecord.additionalFields.get("IS_COMPLETED").equals("true")){ mbIsCompleted = true; }
            else {mbIsCompleted = false; }
            // Outside disconnected mode the delete flag keeps its previous value, true unless set
            // elsewhere.
            if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode){
                if (mWORecord.additionalFields.containsKey("JTAUTH_CAN_DELETE") && mWORecord.additionalFields.get("JTAUTH_CAN_DELETE").equals("false")){ mbJTAuthIsDelete = false; }
                else{mbJTAuthIsDelete = true;}
            }
        }
    }
    @Override
    public RecordData getRecordData() {
        return this.mRecordValue;
    }
}
