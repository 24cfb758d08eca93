package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.UIcls.CustomFields;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5ACTIVITIES;
import com.branerix.hms.housekeeping.eam.model.R5ADDETAILS;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.model.R5EVENTSMEC;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WorkOrderService extends BaseService{

	private String loginUser = EAMGenericUtility.getSessionData().getLogInUser().getId();
	private String mUserGroup = EAMGenericUtility.getSessionData().getLogInUser().getGrp();
	private String loginOrg = EAMGenericUtility.getSessionData().getLogInUser().getLoginOrg();
	private Integer userTag = Integer.parseInt(EAMGenericUtility.getSessionData().getLogInUser().getUserTag());
	
	EAMGridData result = null;
	DBManager dbm = new DBManager();
	String qrySQL;
		
	@Override
	public ArrayList<Object> runRequest(EAMQueryArgs args) {
		if (args.requestType == QueryRequestType.QueryRequestTypeGetModel)
			return getWorkOrder(args.parameters);
		R5EVENTS event = (R5EVENTS) args.model;
		if (args.requestType == QueryRequestType.QueryRequestTypeSync) {
			if(validateWorkOrder(event) && updateWorkOrder(event)) {
				ArrayList<Object> result = new ArrayList<Object>();
				HashMap<String, String> res = new HashMap<String, String>();
				res.put("JOBNUM", event.EVT_CODE);
				result.add(res);
				return result;
			}
		}
		
		if (args.requestName.compareTo("GetWorkOrderDefault")==0) {
			ArrayList workOrder = getDefaultWorkOrder();
			if (workOrder!=null)
				return workOrder;
		}
		
		if (args.requestType == QueryRequestType.QueryRequestTypeAdd) {
			if (validateWorkOrder(event) && addWorkOrder(event)) {
				ArrayList<Object> result = new ArrayList<Object>();
				HashMap<String, String> res = new HashMap<String, String>();
				res.put("JOBNUM", event.EVT_CODE);
				result.add(res);
				return result;
			}
		}
		if (args.requestType == QueryRequestType.QueryRequestTypeDelete) {
			if (isDeleteDmlType(event)) {
				if (validateDeleteWorkOrder(event) == null) {
					if (!EAMGenericUtility.isStringBlank(event.EVT_STANDWORK))
						standWorkDelete(event);
					if (deleteWorkOrder(event)) {
						ArrayList<Object> result = new ArrayList<Object>();
						HashMap<String, String> res = new HashMap<String, String>();
						res.put("JOBNUM", event.EVT_CODE);
						result.add(res);
						return result;
					}
				}
			}
			else {
				error = new ServiceError();
				error.setFault(EAMGenericUtility.getString("Cannot delete this WO. This WO has already been synchronized."));
				error.setFaultCode("0");
			}

		}
		return null;
	}

	private Boolean addWorkOrder(R5EVENTS event) {		
		event.EVT_CODE = generateTempEvtCode();
		String target = EAMGenericUtility.date_SimpleFormat(event.EVT_TARGET);
		String due = EAMGenericUtility.date_SimpleFormat(event.EVT_DUE);
		String reported = EAMGenericUtility.date_SimpleFormat(event.EVT_REPORTED);
		event.EVT_TYPE = "JOB";
		DBManager dbm =new DBManager();
		if (EAMGenericUtility.isStringBlank(event.EVT_RSTATUS))
			event.EVT_RSTATUS = EAMGenericUtility.getRCode("EVST", event.EVT_STATUS);
		CustomFieldService cfs = new CustomFieldService();
		error = cfs.validateCFDFields(event.EVT_CUSTOMFIELDS, event);
		if (error != null)
			return false;
		String strSQL = String.format(
				"Insert into R5EVENTS (EVT_CODE,EVT_DESC,EVT_ORG,EVT_OBJECT,EVT_OBJECT_ORG,EVT_JOBTYPE,EVT_MRC,EVT_STATUS,EVT_RSTATUS,EVT_TYPE,EVT_RTYPE,EVT_SAFETY,EVT_WARRANTY,EVT_LOCATION,EVT_LOCATION_ORG,EVT_CLASS,EVT_CLASS_ORG,EVT_COSTCODE,EVT_STANDWORK,EVT_PRIORITY,EVT_FAILURE,EVT_PARENT,EVT_OBJCRITICALITY,EVT_METUOM,EVT_ORIGIN,EVT_PERSON,EVT_TARGET,EVT_DUE,EVT_REPORTED,EVT_REQM,EVT_CREATEDBY,EVT_OBTYPE,EVT_MULTIEQUIP,EVT_USERTAG,DMLTYPE) VALUES(%s,%s, %s,%s, %s,%s, %s,%s, %s,%s, %s,%s, %s,%s, %s,%s, %s,%s, %s,%s, %s,%s, %s,%s, %s,%s,%s, %s,%s, %s,%s,%s,%s, %d,%s)",
				dbm.sqlSafe(event.EVT_CODE),dbm.sqlSafe(event.EVT_DESC),dbm.sqlSafe(event.EVT_ORG),dbm.sqlSafe(event.EVT_OBJECT),dbm.sqlSafe(event.EVT_OBJECT_ORG),dbm.sqlSafe(event.EVT_JOBTYPE),dbm.sqlSafe(event.EVT_MRC),dbm.sqlSafe(event.EVT_STATUS),dbm.sqlSafe(event.EVT_RSTATUS),dbm.sqlSafe(event.EVT_TYPE),dbm.sqlSafe(event.EVT_TYPE),dbm.sqlSafe(event.EVT_SAFETY),dbm.sqlSafe(event.EVT_WARRANTY),dbm.sqlSafe(event.EVT_LOCATION),dbm.sqlSafe(event.EVT_LOCATION_ORG),dbm.sqlSafe(event.EVT_CLASS),dbm.sqlSafe(event.EVT_CLASS_ORG),dbm.sqlSafe(event.EVT_COSTCODE),dbm.sqlSafe(event.EVT_STANDWORK),dbm.sqlSafe(event.EVT_PRIORITY),dbm.sqlSafe(event.EVT_FAILURE),dbm.sqlSafe(event.EVT_PARENT),dbm.sqlSafe(event.EVT_OBJCRITICALITY),dbm.sqlSafe(event.EVT_METUOM),dbm.sqlSafe(event.EVT_ORIGIN),dbm.sqlSafe(event.EVT_PERSON),dbm.sqlSafe(target),dbm.sqlSafe(due),dbm.sqlSafe(reported),dbm.sqlSafe(event.EVT_REQM),dbm.sqlSafe(event.EVT_CREATEDBY),dbm.sqlSafe(event.OBJ_OBTYPE), "'-'",userTag,"'A'");
		try {
			 dbm.executeNonQuery(strSQL);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return false;
		}
		String strUDF = updateUDFFields(strSQL, event,"add");
		cfs.saveCFFields(CustomFields.CFDEntityType.CFDEntityTypeWorkOrder, event.EVT_CODE, event.EVT_CUSTOMFIELDS);
		if (!EAMGenericUtility.isStringBlank(strUDF))
		{
			strUDF += String.format(" where EVT_CODE=%s",dbm.sqlSafe(event.EVT_CODE));
			dbm.executeNonQuery(strUDF);
		}
		if (!EAMGenericUtility.isStringBlank(event.EVT_STANDWORK))
			standWorkAddCopy(event);
		String tableKey = getTableKey(event);
		if (!EAMGenericUtility.isStringBlank(event.EVT_STATUS)) {
			updateQueue("R5EVENTS", tableKey, DMLType.DMLTypeAdd, getParamKey(event));
			if(addEventsErec(event, getEvtQueueID()))
				return true;
		}
		else {
			updateQueue("R5EVENTS", tableKey, DMLType.DMLTypeAdd, getParamKey(event));
			return true;
		}
		return true;
	}

	private String validateDeleteWorkOrder(R5EVENTS event){
		DBManager dbm =new DBManager();
		String msg = "Cannot delete. This WO has associated activities.";
		//Check Activities
		if (!EAMGenericUtility.isStringBlank(event.EVT_STANDWORK)){
			String sActNo = "select count(*) As Counter from R5BOOKEDHOURS where BOO_EVENT='%s'";
			sActNo = String.format(sActNo, event.EVT_CODE);
			EAMGridData result = dbm.getData(sActNo);
			if (result.fieldValues.size() > 0) {
				if (Double.parseDouble(result.getFieldAsString("Counter", 0))!=0){
					error = new ServiceError();
					error.setFault(EAMGenericUtility.getString(msg));
					error.setFaultCode("0");
					return error.getFault();
				}
			}
			sActNo = "select count(*) as Counter from R5TRANSACTIONS where TRA_EVENT='%s'";
			sActNo = String.format(sActNo, event.EVT_CODE);
			result = dbm.getData(sActNo);
			if (result.fieldValues.size() > 0) {
				if (Double.parseDouble(result.getFieldAsString("Counter", 0))!=0){
					
					error = new ServiceError();
					error.setFault(EAMGenericUtility.getString(msg));
					error.setFaultCode("0");
					return error.getFault();
				}
			}
			sActNo = "select count(*) as Counter from R5ACTIVITIES left outer join R5MATLPARTS on ACT_MATLIST=MLP_MATLIST where ACT_EVENT='%s' and R5ACTIVITIES.DMLTYPE <> 'N'";
			sActNo = String.format(sActNo, event.EVT_CODE);
			result = dbm.getData(sActNo);
			if (result.fieldValues.size() > 0) {
				if (Double.parseDouble(result.getFieldAsString("Counter", 0))!=0){
					error = new ServiceError();
					error.setFault(EAMGenericUtility.getString(msg));
					error.setFaultCode("0");
					return error.getFault();
				}
			}
		}
		else {
			String sActNo = "select count(*) as Counter from r5activities where ACT_EVENT='%s'";
			sActNo = String.format(sActNo, event.EVT_CODE);
			EAMGridData result = dbm.getData(sActNo);
			if (result.fieldValues.size() > 0) {
				if (Double.parseDouble(result.getFieldAsString("Counter", 0))!=0){
					error = new ServiceError();
					error.setFault(EAMGenericUtility.getString(msg));
					error.setFaultCode("0");
					return error.getFault();
				}
			}
		}
		//Check Comments
		String sComments = "select count(*) as Counter from r5ADDetails where ADD_CODE='%s' and ADD_TYPE != '+' and DMLTYPE <> 'N'";
		sComments = String.format(sComments, event.EVT_CODE);
		EAMGridData result = dbm.getData(sComments);
		if (result.fieldValues.size() > 0) {
			if (Double.parseDouble(result.getFieldAsString("Counter", 0))!=0){
				error = new ServiceError();
				error.setFault(EAMGenericUtility.getString("Cannot delete. This WO has associated comments."));
				error.setFaultCode("0");
				return error.getFault();
			}
		}
		return null;
	}
	private ServiceError validateChecklist(R5EVENTS event) {
		if (error == null)
			error = new ServiceError();
		
		if (event.EVT_RSTATUS.compareTo("C")==0)
		{
			DBManager dbm = new DBManager();

			EAMGridData result = dbm.getData(String.format("SELECT count(*) as count FROM r5activities act "
					+ "JOIN r5taskchecklists tl ON act.ACT_TASK = tl.TCH_TASK "
					+ "JOIN r5tasks ts ON act.ACT_TASK = ts.TSK_CODE "
					+ "AND ts.TSK_ACTIVECHECKLIST = '+' LEFT OUTER JOIN R5actchecklists acl ON act.ACT_EVENT = acl.ACK_EVENT AND act.ACT_ACT = acl.ACK_ACT AND tl.TCH_SEQUENCE = acl.ACK_SEQUENCE WHERE act.ACT_EVENT ='%s' and ifnull(ACK_REQUIREDTOCLOSE,tch_REQUIREDTOCLOSE) = '%s' and acl.ack_updated is null", 
					event.EVT_CODE,"YES"));
			if (result.fieldValues.size() > 0) {
				if (Integer.parseInt(result.getFieldAsString("count",0)) > 0) {
					error.setFault(EAMGenericUtility.getString("Cannot complete the work order with required checklist items still pending."));
					error.setFaultCode("0");
					return error;
				}
			}
			
			result = dbm.getData(String.format("select count(*) as count from r5events evt inner join r5activities act on evt.evt_code = act.act_event inner join r5tasks tsk on act.act_task = tsk.tsk_code where evt.evt_code = '%s' and tsk_activechecklist = '+' and tsk_checklistperfbyreq = '+' and act.act_performedby is null", event.EVT_CODE)); 
			if (result.fieldValues.size() > 0) {
				if (Integer.parseInt(result.getFieldAsString("count",0)) > 0) {
					error.setFault(EAMGenericUtility.getString("Cannot complete the work order. Checklist Performed By credentials are still required on at least one activity."));
					error.setFaultCode("0");
					return error;
				}
			}

			result = dbm.getData(String.format("select count(*) as count from r5events evt inner join r5activities act on evt.evt_code = act.act_event inner join r5tasks tsk on act.act_task = tsk.tsk_code where evt.evt_code = '%s' and tsk_activechecklist = '+' and tsk_checklistrevbyreq = '+' and act.act_reviewedby is null", event.EVT_CODE));
			if (result.fieldValues.size() > 0) {
				if (Integer.parseInt(result.getFieldAsString("count",0)) > 0) {
					error.setFault(EAMGenericUtility.getString("Cannot complete the work order. Checklist Reviewed By credentials are still required on at least one activity."));
					error.setFaultCode("0");
					return error;
				}
			}
			
			String confirmFieldValue = (EAMGenericUtility.isStringBlank(event.EVT_CONFIRMCHECKLIST)? "": event.EVT_CONFIRMCHECKLIST);
			if (!confirmFieldValue.equals("confirmed")) {
				result = dbm.getData("SELECT count(*) as count FROM r5activities act "
					+ "JOIN r5taskchecklists tl ON act.ACT_TASK = tl.TCH_TASK "
					+ "JOIN r5tasks ts ON act.ACT_TASK = ts.TSK_CODE "
					+ "AND ts.TSK_ACTIVECHECKLIST = '+' LEFT OUTER JOIN R5actchecklists acl ON act.ACT_EVENT = acl.ACK_EVENT AND act.ACT_ACT = acl.ACK_ACT AND tl.TCH_SEQUENCE = acl.ACK_SEQUENCE WHERE act.ACT_EVENT ='"+
					event.EVT_CODE+"' and ifnull(ACK_REQUIREDTOCLOSE,tch_REQUIREDTOCLOSE) = 'WARN' and acl.ack_updated is null");
				if (result.fieldValues.size() > 0) {
					if (Integer.parseInt(result.getFieldAsString("count",0)) > 0) {
						error.setFault(EAMGenericUtility.getString("Open checklist items still exist. Continue?"));
						error.setResponseType(QueryResponseType.QueryResponseTypeConfirm);
						return error;
					}
				}
			}
		}
		return null;
	}

	
	private Boolean updateWorkOrder(R5EVENTS event) {
		String target = "";
		String due = "";
		String reported = "";
		String start = "";
		String completed = "";
		
		target = EAMGenericUtility.date_SimpleFormat(event.EVT_TARGET);
		due = EAMGenericUtility.date_SimpleFormat(event.EVT_DUE);
		reported = EAMGenericUtility.date_SimpleFormat(event.EVT_REPORTED);		
		DBManager dbm = new DBManager();
		start = EAMGenericUtility.date_SimpleFormat(event.EVT_START);
		completed = EAMGenericUtility.date_SimpleFormat(event.EVT_COMPLETED);
		
		if(EAMGenericUtility.isStringBlank(event.EVT_ORG))
	    {
			event.EVT_ORG = loginOrg;
	    }
		
	
		if (rollBackRecord) {
			String RStatus = "Select EVT_STATUS FROM R5EVENTS_EREC WHERE EVT_CODE = '" + event.EVT_CODE + "' ORDER BY EVT_QUEUEID DESC";
			EAMGridData Newdta = dbm.getData(RStatus);
			
			if (Newdta.fieldValues.size() > 1) {
				String CurrentStatus = Newdta.getFieldAsString("EVT_STATUS", 0);
				String CurrentStatus1 = Newdta.getFieldAsString("EVT_STATUS", 1);	
				if (!event.EVT_STATUS.equals(CurrentStatus) && !event.EVT_STATUS.equals(CurrentStatus1)) {
					error = new ServiceError();
					error.setFault(EAMGenericUtility.getString("Cannot delete this transaction."));
					return false;
				}
			} 
		}
		String checkstdwo = "select EVT_STANDWORK, EVT_STATUS from R5EVENTS where EVT_CODE='" + event.EVT_CODE + "'";
		String prevStandWork = "";
		String prevStatus = "";
		EAMGridData result = dbm.getData(checkstdwo);
		if (result.fieldValues.size() > 0) {
			prevStandWork = result.getFieldAsString("EVT_STANDWORK", 0);			
			if (prevStandWork == null) {
				prevStandWork = "";
			}
			prevStatus = result.getFieldAsString("EVT_STATUS", 0);		
		}
	
		boolean standwork_assigned = false;
		if (!EAMGenericUtility.isStringBlank(event.EVT_STANDWORK)) {
			standwork_assigned = true;
		}
		

		if (standwork_assigned) {
			if (event.EVT_STANDWORK.compareTo(prevStandWork)!=0) {
				if (standWorkUpdate(event) != null) {					
					return false;
				}
				if (!EAMGenericUtility.isStringBlank(event.EVT_STANDWORK) || error != null)
				{
					standWorkAddCopy(event);
				}
			}
		}
		
		error = validateChecklist(event);
		if (error != null)
			return false;
		
		CustomFieldService cfs = new CustomFieldService();
		error = cfs.validateCFDFields(event.EVT_CUSTOMFIELDS, event);
		if (error != null)
			return false;
		if (standwork_assigned && event.EVT_STANDWORK.compareTo(prevStandWork)!=0) {
				
				if (isDeleteDmlType(event)){
				if (standWorkUpdate(event) != null) {					
								return false;
				}
				if (!EAMGenericUtility.isStringBlank(prevStandWork) || error == null){
					standWorkDelete(event);
					standWorkAddCopy(event);
				}
			}
			else {
				if (rollBackRecord) {
					if (!EAMGenericUtility.isStringBlank(prevStandWork)) {
						standWorkDelete(event);
					}
				}
			}						
		}
		
		
		if(!EAMGenericUtility.isStringBlank(event.EVT_REPLACE_MEC) && (("true").equals(event.EVT_REPLACE_MEC)) )
		{
			error = updateReplaceMECRecords(event);
			if (error != null) {					
				return false;
		}
		
		}
		
		
		
		
		String dml_type = "M";
		if (rollBackRecord)
			dml_type = "N";
		String strSQL = String.format(Locale.US, getUpdateWorkOrderSQL(),dbm.sqlSafe(event.EVT_DESC),dbm.sqlSafe(event.EVT_ORG),dbm.sqlSafe(event.EVT_JOBTYPE),dbm.sqlSafe(event.EVT_STATUS),dbm.sqlSafe(event.EVT_RSTATUS),dbm.sqlSafe(event.EVT_OBJECT),dbm.sqlSafe(event.EVT_OBJECT_ORG),dbm.sqlSafe(event.EVT_OBJECT_DESC),dbm.sqlSafe(event.EVT_PROJECT),dbm.sqlSafe(event.EVT_PROJBUD),dbm.sqlSafe(event.EVT_CLASS),dbm.sqlSafe(event.EVT_MRC),dbm.sqlSafe(event.EVT_CLASS_ORG),dbm.sqlSafe(target),dbm.sqlSafe(event.EVT_LOCATION),dbm.sqlSafe(event.EVT_LOCATION_ORG),dbm.sqlSafe(due),dbm.sqlSafe(event.EVT_OBJCRITICALITY),dbm.sqlSafe(event.EVT_METUOM),dbm.sqlSafe(event.EVT_WARRANTY),dbm.sqlSafe(event.EVT_SAFETY),dbm.sqlSafe(event.EVT_STANDWORK),dbm.sqlSafe(event.EVT_PRIORITY),dbm.sqlSafe(event.EVT_COSTCODE),dbm.sqlSafe(event.EVT_PPM),dbm.sqlSafe(event.EVT_REQM),dbm.sqlSafe(event.EVT_FAILURE),dbm.sqlSafe(event.EVT_FAILUREUSAGE), dbm.sqlSafe(event.EVT_ORIGIN),dbm.sqlSafe(event.EVT_PERSON),dbm.sqlSafe(event.EVT_PARENT),dbm.sqlSafe(event.EVT_CREATEDBY),dbm.sqlSafe(event.EVT_CAUSE),dbm.sqlSafe(event.EVT_ACTION),dbm.sqlSafe(reported),dbm.sqlSafe(completed),dbm.sqlSafe(start),dbm.sqlSafe(event.EVT_REPLACE_MEC),event.EVT_DOWNTIME,event.EVT_DOWNTIMEHRS, dbm.sqlSafe(event.EVT_TYPE),dbm.sqlSafe(event.EVT_PPM),dbm.sqlSafe(dml_type),event.EVT_LATITUDE, event.EVT_LONGITUDE);

		String strUDF = "";
		strUDF = updateUDFFields(strSQL, event, "update");
		if (!EAMGenericUtility.isStringBlank(strUDF))
		{
			strUDF += String.format(" where EVT_CODE=%s", dbm.sqlSafe(event.EVT_CODE));
			dbm.executeNonQuery(strUDF);
		} else {
			strSQL+= String.format(" where EVT_CODE=%s", dbm.sqlSafe(event.EVT_CODE));
			dbm.executeNonQuery(strSQL);
		}
		cfs.saveCFFields(CustomFields.CFDEntityType.CFDEntityTypeWorkOrder, event.EVT_CODE, event.EVT_CUSTOMFIELDS);
		String tableKey = getTableKey(event);

		int erecId = getEvtErecQueueID(event);
		if (erecId == 0) {
			if (!rollBackRecord) {
				updateQueue("R5EVENTS", tableKey, DMLType.DMLTypeModfied, getParamKey(event));
				addEventsErec(event, getEvtQueueID());
			}
		}
		else {
			if (!rollBackRecord) {
				updateEventsErec(event,erecId);
				updateQueue("R5EVENTS", tableKey, DMLType.DMLTypeModfied, getParamKey(event));
			}
			else
				deleteEventInEREC(event.EVT_CODE);
		}
		if (rollBackRecord)
			addChildRecordsBack(event);
		return true;
	}

	private String getUpdateWorkOrderSQL() {
		String str = "";		
		if (EAMGenericUtility.isWOLocationSupported())
			str = "update R5EVENTS set EVT_DESC=%s, EVT_ORG=%s, EVT_JOBTYPE=%s, EVT_STATUS=%s, EVT_RSTATUS=%s, EVT_OBJECT=%s, EVT_OBJECT_ORG=%s, EVT_OBJECT_DESC=%s, EVT_PROJECT=%s, EVT_PROJBUD=%s, EVT_CLASS=%s, EVT_MRC=%s, EVT_CLASS_ORG=%s, EVT_TARGET=%s, EVT_LOCATION=%s, EVT_LOCATION_ORG=%s, EVT_DUE=%s, EVT_OBJCRITICALITY=%s, EVT_METUOM=%s, EVT_WARRANTY=%s, EVT_SAFETY=%s, EVT_STANDWORK=%s, EVT_PRIORITY=%s, EVT_COSTCODE=%s, EVT_PPM=%s, EVT_REQM=%s, EVT_FAILURE=%s, EVT_FAILUREUSAGE=%s, EVT_ORIGIN=%s, EVT_PERSON=%s, EVT_PARENT=%s, EVT_CREATEDBY=%s, EVT_CAUSE=%s, EVT_ACTION=%s, EVT_REPORTED=%s, EVT_COMPLETED=%s,EVT_START=%s,EVT_REPLACE_MEC=%s, EVT_DOWNTIME=%f,EVT_DOWNTIMEHRS=%f,EVT_TYPE=%s,EVT_PPM=%s, DMLTYPE = case DMLTYPE when 'A' then 'A' else %s end,EVT_LATITUDE=%f,EVT_LONGITUDE=%f";
		else
			str = "update R5EVENTS set EVT_DESC=%s, EVT_ORG=%s, EVT_JOBTYPE=%s, EVT_STATUS=%s, EVT_RSTATUS=%s, EVT_OBJECT=%s, EVT_OBJECT_ORG=%s, EVT_OBJECT_DESC=%s, EVT_PROJECT=%s, EVT_PROJBUD=%s, EVT_CLASS=%s, EVT_MRC=%s, EVT_CLASS_ORG=%s, EVT_TARGET=%s, EVT_LOCATION=%s, EVT_LOCATION_ORG=%s, EVT_DUE=%s, EVT_OBJCRITICALITY=%s, EVT_METUOM=%s, EVT_WARRANTY=%s, EVT_SAFETY=%s, EVT_STANDWORK=%s, EVT_PRIORITY=%s, EVT_COSTCODE=%s, EVT_PPM=%s, EVT_REQM=%s, EVT_FAILURE=%s, EVT_FAILUREUSAGE=%s, EVT_ORIGIN=%s, EVT_PERSON=%s, EVT_PARENT=%s, EVT_CREATEDBY=%s, EVT_CAUSE=%s, EVT_ACTION=%s, EVT_REPORTED=%s, EVT_COMPLETED=%s,EVT_START=%s,EVT_REPLACE_MEC=%s, EVT_DOWNTIME=%f,EVT_DOWNTIMEHRS=%f,EVT_TYPE=%s,EVT_PPM=%s, DMLTYPE = case DMLTYPE when 'A' then 'A' else %s end";
		return str;
	}

	private Boolean deleteWorkOrder(R5EVENTS event){
		DBManager dbm =new DBManager();
		dbm.bypassAudit = true;
		
		if (!EAMGenericUtility.isStringBlank(" and DMLTYPE <> 'N') "))
		{
			String strSQL = "Delete from r5activities where ACT_EVENT ='%s' ";
			strSQL = String.format(strSQL, event.EVT_CODE);
			dbm.executeNonQuery(strSQL);
		}
		
		String strSQL = "Delete from r5ADDETAILS where ADD_RENTITY='EVNT' and (ADD_CODE='%s'";
		strSQL = String.format(strSQL, event.EVT_CODE);
		strSQL += " and DMLTYPE <> 'N') ";
		
		dbm.executeNonQuery(strSQL);
		
		strSQL = "Delete from r5bookedhours where BOO_EVENT='%s'";
		strSQL = String.format(strSQL, event.EVT_CODE);
		dbm.executeNonQuery(strSQL);
		
		strSQL = "Delete from R5TRANSLINES WHERE TRL_TRANS='%s'";
		strSQL = String.format(strSQL,event.EVT_CODE);
		dbm.executeNonQuery(strSQL);
		
		strSQL = "Delete from R5TRANSACTIONS WHERE TRA_CODE='%s'";
		strSQL = String.format(strSQL,event.EVT_CODE);
		dbm.executeNonQuery(strSQL);
		
		strSQL = "Delete from R5EventPoints Where EPO_CODE='%s'";
		strSQL = String.format(strSQL, event.EVT_CODE);
		dbm.executeNonQuery(strSQL);
		
		strSQL = "Delete from R5Actchecklists Where ACK_EVENT='%s'";
		strSQL = String.format(strSQL, event.EVT_CODE);
		dbm.executeNonQuery(strSQL);
		
		strSQL = "Delete from r5misccosts Where MIS_EVENT='%s'";
		strSQL = String.format(strSQL, event.EVT_CODE);
		dbm.executeNonQuery(strSQL);
		
		strSQL = "Delete from R5ACTSCHEDULES  Where ACS_EVENT='%s'";
		strSQL = String.format(strSQL, event.EVT_CODE);
		dbm.executeNonQuery(strSQL);
		
		strSQL = "Delete from r5documents Where DOC_ENTITYCODE='%s'";
		strSQL = String.format(strSQL, event.EVT_CODE);
		dbm.executeNonQuery(strSQL);
		
		strSQL = "Delete from r5Events where EVT_CODE='%s'";
		strSQL = String.format(strSQL, event.EVT_CODE);
		dbm.executeNonQuery(strSQL);
		
		strSQL = "Delete from R5EVENTS_EREC where EVT_CODE='%s'";
		strSQL = String.format(strSQL, event.EVT_CODE);
		dbm.executeNonQuery(strSQL);
		
		strSQL = "Delete from R5ErrorLog WHERE ERL_TABLEKEY like '%s'";
		strSQL = String.format(strSQL,getTableKey(event));
		dbm.executeNonQuery(strSQL);
		
		strSQL = "Delete from R5LBSDATA WHERE LBS_EVENT = '%s'";
		strSQL = String.format(strSQL, event.EVT_CODE);
		dbm.executeNonQuery(strSQL);
		
		strSQL = "Delete from R5Queue WHERE QUE_TABLEKEY LIKE '%%%s%%'";
		strSQL = String.format(strSQL, event.EVT_CODE);
		dbm.executeNonQuery(strSQL);
		
		CustomFieldService cfs = new CustomFieldService();
		cfs.deleteCFFields(event.EVT_CODE);
		return true;
	}

	private ArrayList getDefaultWorkOrder() {

		
		
		HashMap<String, Object> res = new HashMap<String, Object>();
		ArrayList<Object> result = new ArrayList<Object>();
		DBManager dbm =new DBManager();
		String str = "SELECT u.uco_code as TYPE_TYPECODE FROM r5ucodes u WHERE (u.uco_rentity = 'JBTP' AND u.UCO_RCODE = 'BR' AND u.uco_system = '+' AND (EXISTS (SELECT 'x' FROM r5jobtypeauth j WHERE  j.jta_jobtype=u.uco_code AND j.jta_insert = '+' AND ( j.jta_group = '"+mUserGroup+"' OR j.jta_group= '*' )) OR  EXISTS (SELECT 'x' FROM r5install i WHERE i.ins_code = 'JTAUTH' AND UPPER( i.ins_desc ) NOT IN ( 'YES', '+' ))))";
		EAMGridData EAMGridData = dbm.getData(str);
		String jobTypeDesc ="";
		if (EAMGridData.fieldValues.size() > 0){
			jobTypeDesc = EAMGridData.getFieldAsString("TYPE_TYPECODE", 0);
			res.put("TYPE_TYPECODE", jobTypeDesc );
		}


		str = "SELECT u1.uco_code as STATUS_STATUSCODE FROM r5uCodes u1 WHERE (u1.uco_rentity = 'EVST' AND u1.uco_rcode='R' AND u1.uco_system='+' AND u1.uco_code IN (SELECT aut_statnew FROM r5auth WHERE aut_rentity='EVNT' AND aut_type='+' AND aut_status='-' AND ( aut_user= '"+loginUser+"' OR (aut_group='"+mUserGroup+"' AND aut_user = '*'))) AND u1.uco_code NOT IN (SELECT aut_statnew FROM r5auth WHERE aut_rentity='EVNT' AND aut_type='-' AND aut_status='-' AND (aut_user='"+loginUser+"' OR (aut_group='"+mUserGroup+"' AND aut_user='*')))) AND (EXISTS (SELECT 'x' FROM r5install WHERE ins_code = 'JTAUTH' AND UPPER( ins_desc ) NOT IN ( 'YES', '+' )) OR (EXISTS (SELECT 'x' from r5jobtypeauth WHERE jta_jobtype = '"+jobTypeDesc+"' AND jta_status = uco_code AND jta_group = '"+mUserGroup+"' AND jta_insert = '+')) OR (EXISTS (SELECT 'x' from r5jobtypeauth WHERE jta_jobtype = '"+jobTypeDesc+"' AND jta_status = 'ALLSTATS' AND jta_group = '"+mUserGroup+"' AND jta_insert = '+') AND NOT EXISTS (SELECT 'x' from r5jobtypeauth WHERE jta_jobtype = '"+jobTypeDesc+"' AND jta_status = uco_code AND jta_group = '"+mUserGroup+"' AND jta_insert = '-')) )";
		EAMGridData = dbm.getData(str);
		if (EAMGridData.fieldValues.size() > 0)				
			res.put("STATUS_STATUSCODE", EAMGridData.getFieldAsString("STATUS_STATUSCODE", 0));
		
		res.put("JOBNUM", "<Auto-Generated>");
		res.put("ORGANIZATIONID_ORGANIZATIONCODE", loginOrg);
		res.put("REQUESTEDBY_PERSONCODE", EAMGenericUtility.getSessionData().getLogInUser().getEmployee()); 
		res.put("ENTEREDBY", loginUser); 
		res.put("TARGETDATE", EAMGenericUtility.currentOrgDate());
		res.put("SCHEDEND", EAMGenericUtility.currentOrgDate());
		res.put("REPORTED", EAMGenericUtility.currentOrgDate());
		result.add(res);
		
		return result;
	}

	@SuppressWarnings("unchecked")
	private ArrayList getWorkOrder(QueryParameters param) {

			
		
		R5EVENTS event = new R5EVENTS();
		String evtCode = (String) param.getFields().get("JOBNUM");
		String strMEW = (String) param.getFields().get("MECWO");
		if (("true").equals(strMEW))
		{
				event = new R5EVENTSMEC();
		}

		DBManager dbm = new DBManager();
		String str = "select * from R5EVENTS where evt_code ="+dbm.sqlSafe(evtCode);
		EAMGridData result = dbm.getData(str);
		
		String evt_loc_code = result.getFieldAsString("EVT_LOCATION",0);
		String evt_loc_org = result.getFieldAsString("EVT_LOCATION_ORG",0);
		String evt_unae_code = result.getFieldAsString("EVT_CLASS",0);
		String evt_unae_org = result.getFieldAsString("EVT_CLASS_ORG",0);

		if (result.fieldValues.size() > 0) {	
			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_CODE",0))) {
				event.EVT_CODE = result.getFieldAsString("EVT_CODE",0);
				event.EVT_DESC = result.getFieldAsString("EVT_DESC",0);
			}

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_ORG", 0))) {
				event.EVT_ORG = result.getFieldAsString("EVT_ORG",0);
				event.EVT_ORG_DESC = getOrganizationDesc(event.EVT_ORG);
			}

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_OBJECT", 0))) {
				event.EVT_OBJECT = result.getFieldAsString("EVT_OBJECT",0);
				event.EVT_OBJECT_ORG = result.getFieldAsString("EVT_OBJECT_ORG",0);
				getEquipmentDesc(event);
			}

			
			if (!EAMGenericUtility.isStringBlank(evt_loc_code) && !EAMGenericUtility.isStringBlank(evt_loc_org)){
				event.EVT_LOCATION = evt_loc_code;
				event.EVT_LOCATION_ORG = evt_loc_org;
				event.EVT_LOCATION_DESC = getLocationDesc(event.EVT_LOCATION,event.EVT_LOCATION_ORG);
			}
			
			if (!EAMGenericUtility.isStringBlank(evt_unae_code) && !EAMGenericUtility.isStringBlank(evt_unae_org)){
				event.EVT_CLASS = evt_unae_code;
				event.EVT_CLASS_ORG = evt_unae_org;
				event.EVT_CLASS_DESC = getClassDesc(event.EVT_CLASS,event.EVT_CLASS_ORG);
			}
			
			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_COSTCODE", 0))) {
				event.EVT_COSTCODE = result.getFieldAsString("EVT_COSTCODE",0);
				event.EVT_COSTCODE_DESC = getCostCodeDesc(event.EVT_COSTCODE);
			}

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_PRIORITY", 0))) {
				event.EVT_PRIORITY = result.getFieldAsString("EVT_PRIORITY",0);
				event.EVT_PRIORITY_DESC = getPriorityDesc(event.EVT_PRIORITY);
			}

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_MRC", 0))) {
				event.EVT_MRC = result.getFieldAsString("EVT_MRC",0);
				event.EVT_MRC_DESC = getDepartmentDesc(event.EVT_MRC);
			}
			else {
				event.EVT_MRC = null;
			}

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_REQM", 0))) {
				event.EVT_REQM = result.getFieldAsString("EVT_REQM",0);
				event.EVT_REQM_DESC = getProblemCodeDesc(event.EVT_REQM);
			}

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_STANDWORK", 0))) {
				event.EVT_STANDWORK = result.getFieldAsString("EVT_STANDWORK",0);
				event.EVT_STANDWORK_DESC = getStandardWODesc(event.EVT_STANDWORK);
			}

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_PARENT", 0)))
				event.EVT_PARENT = result.getFieldAsString("EVT_PARENT",0);

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_OBJCRITICALITY", 0)))
				event.EVT_OBJCRITICALITY = result.getFieldAsString("EVT_OBJCRITICALITY",0);

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_METUOM", 0)))
				event.EVT_METUOM = result.getFieldAsString("EVT_METUOM",0);
									
			event.EVT_SAFETY = result.getFieldAsString("EVT_SAFETY",0);
			event.EVT_WARRANTY = result.getFieldAsString("EVT_WARRANTY",0);
			event.EVT_MULTIEQUIP = result.getFieldAsString("EVT_MULTIEQUIP",0);
			event.EVT_REPLACE_MEC = result.getFieldAsString("EVT_REPLACE_MEC",0);

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_STATUS",0))) {
				event.EVT_STATUS = result.getFieldAsString("EVT_STATUS",0);
				event.EVT_UPDATESTATUS = result.getFieldAsString("EVT_UPDATESTATUS",0);
				event.EVT_RSTATUS = EAMGenericUtility.getRCode("EVST",event.EVT_STATUS);
				event.EVT_STATUS_DESC = EAMGenericUtility.getUCodeDesc("EVST",event.EVT_STATUS);
			}

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_OBTYPE",0)))
				event.EVT_OBTYPE = result.getFieldAsString("EVT_OBTYPE",0);

			event.EVT_JOBTYPE = result.getFieldAsString("EVT_JOBTYPE",0);
			event.EVT_JOBTYPE_DESC = EAMGenericUtility.getUCodeDesc("JBTP",event.EVT_JOBTYPE);
			

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_REPORTED",0)))
				event.EVT_REPORTED = result.getFieldAsDate("EVT_REPORTED",0);

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_TARGET",0)))
				event.EVT_TARGET = result.getFieldAsDate("EVT_TARGET",0);

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_DUE",0)))
				event.EVT_DUE = result.getFieldAsDate("EVT_DUE",0);

			event.EVT_ORIGIN = result.getFieldAsString("EVT_ORIGIN",0);
			event.EVT_PERSON = result.getFieldAsString("EVT_PERSON",0);
			event.additionalFields.put("DMLTYPE", "N");

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_CAUSE", 0))) {
				event.EVT_CAUSE = result.getFieldAsString("EVT_CAUSE",0);
				event.EVT_CAUSE_DESC = getCauseCodeDesc(event.EVT_CAUSE);
			}

			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_ACTION", 0))) {
				event.EVT_ACTION = result.getFieldAsString("EVT_ACTION",0);
				event.EVT_ACTION_DESC = getActionCodeDesc(event.EVT_ACTION);
			}

			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_FAILURE", 0))) {
				event.EVT_FAILURE = result.getFieldAsString("EVT_FAILURE",0);
				event.EVT_FAILURE_DESC = getFailureCodeDesc(event.EVT_FAILURE);
			}
			
			if (result.getFieldAsNumber("EVT_DOWNTIME",0) == null)
				event.EVT_DOWNTIME = null;
			else
				event.EVT_DOWNTIME = result.getFieldAsNumber("EVT_DOWNTIME",0);
			
			if (result.getFieldAsNumber("EVT_DOWNTIMEHRS",0) == null)
				event.EVT_DOWNTIMEHRS = null;
			else
				event.EVT_DOWNTIMEHRS = result.getFieldAsNumber("EVT_DOWNTIMEHRS",0);
			
			event.EVT_FAILUREUSAGE = result.getFieldAsNumber("EVT_FAILUREUSAGE",0);
			event.EVT_PPM = result.getFieldAsString("EVT_PPM",0);
			
			event.EVT_START = result.getFieldAsDate("EVT_START",0);
			this.getStartDate(event);
			
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_COMPLETED",0)))
			{
				event.EVT_COMPLETED = result.getFieldAsDate("EVT_COMPLETED",0);
			}
			
			BaseSecurityService bss = new BaseSecurityService(evtCode);	
			String departmentSecurity = bss.getDeptSecurity();
			if (departmentSecurity.compareTo("+")==0)
				event.additionalFields.put("HAS_DEPARTMENT_SECURITY", "true");
			else if (departmentSecurity.compareTo("-")==0)
				event.additionalFields.put("HAS_DEPARTMENT_SECURITY", "false");
			HashMap<String, Object> JauthSecurity = bss.getJAUTHSecurity();
			if (JauthSecurity != null) {
				if (JauthSecurity.get("JTA_UPDATE").equals("true"))
					event.additionalFields.put("JTAUTH_CAN_UPDATE", "true");
				else if (JauthSecurity.get("JTA_UPDATE").equals("false"))
					event.additionalFields.put("JTAUTH_CAN_UPDATE", "false");
				if (JauthSecurity.get("JTA_DELETE").equals("true"))
					event.additionalFields.put("JTAUTH_CAN_DELETE", "true");
				else if (JauthSecurity.get("JTA_DELETE").equals("false"))
					event.additionalFields.put("JTAUTH_CAN_DELETE", "false");
			}
			if (bss.getIsCompletedSecurity())
				event.additionalFields.put("IS_COMPLETED", "true");
			else
				event.additionalFields.put("IS_COMPLETED", "false");
			
			if(bss.getWorkOrderHasChildEquipment()) {
				str = "select count(*) As Counter from R5EVENTS where evt_parent ="+dbm.sqlSafe(evtCode)+ " and evt_object = "+dbm.sqlSafe(result.getFieldAsString("EVT_OBJECT",0));
				EAMGridData result2 = dbm.getData(str);
				if (result2.fieldValues.size() > 0) {
					if (Double.parseDouble(result2.getFieldAsString("Counter", 0))!=0){
						event.additionalFields.put("EQUIP_IN_MEC_WO", "true");
					}
				}
			}
			else {
				event.additionalFields.put("EQUIP_IN_MEC_WO", "false");
			}
			
			event = getUDFFields(event,result);
			event = getChildRecords(event);
		}
		
		if(!EAMGenericUtility.isStringBlank((String) param.getFields().get("QUEID")))	{
			evtCode = (String) param.getFields().get("JOBNUM");
			event = getEventsErec(evtCode, (String) param.getFields().get("QUEID"),event);
			event.EVT_CONFIRMCHECKLIST = "confirmed";
		}
		if (result.getFieldAsNumber("EVT_LATITUDE",0) == null)
			event.EVT_LATITUDE = null;
		else
			event.EVT_LATITUDE = result.getFieldAsNumber("EVT_LATITUDE",0);
		
		if (result.getFieldAsNumber("EVT_LONGITUDE",0) == null)
			event.EVT_LONGITUDE = null;
		else
			event.EVT_LONGITUDE = result.getFieldAsNumber("EVT_LONGITUDE",0);
		CustomFieldService cfs = new CustomFieldService();
		event.EVT_CUSTOMFIELDS = cfs.getCFDDefinationForEntity(CustomFields.CFDEntityType.CFDEntityTypeWorkOrder, event);
		
		ArrayList<Object> listResult = new ArrayList<Object>();
		listResult.add(event);
		return listResult;
	}

	private R5EVENTS getUDFFields(R5EVENTS event, EAMGridData result) {
		for (int i=0 ; i<result.fieldName.length;i++)
		{
			String field  = result.fieldName[i];
			if (field.contains("EVT_UDFCHAR") || field.contains("EVT_UDFNUM") || field.contains("EVT_UDFDATE") || field.contains("EVT_UDFCHKBOX") || field.contains("EVT_UDFNOTE")) {
				String key = field.replace("EVT_", "");
		
				if (field.contains("UDFDATE"))	{				
					if (!EAMGenericUtility.isStringBlank(result.getFieldAsString(field,0)))
						event.additionalFields.put(key, result.getFieldAsDate(field,0));
					}
				else {
					if (!EAMGenericUtility.isStringBlank(result.getFieldAsString(field,0)))
						event.additionalFields.put(key, result.getFieldAsString(field,0));
					else
						event.additionalFields.put(key, null);	
					}	
				}
			}
		return event;
	}

	@SuppressWarnings("unchecked")
	private R5EVENTS getChildRecords(R5EVENTS event) {
		ArrayList<Object> listResult = null;
		
		ActivitiesService as = new ActivitiesService();		
		String sql ="SELECT CAST(ACT_ACT AS VARCHAR(30)) AS ACTIVITY FROM R5ACTIVITIES WHERE ACT_EVENT = '%s'";
		sql = String.format(sql,event.EVT_CODE);
		DBManager dbm = new DBManager();
		EAMGridData result = dbm.getData(sql);
		if (result.fieldValues.size() > 0) {
			ArrayList<ArrayList<Object>> listActs = new ArrayList<ArrayList<Object>>(result.fieldValues.size());
			for(int i=0;i<result.fieldValues.size();i++) {

				String activity = result.getFieldAsString("ACTIVITY", i);
				if (!EAMGenericUtility.isStringBlank(activity)) {
					EAMQueryArgs args = new EAMQueryArgs();
					args.parameters = new QueryParameters();
					args.parameters.addField("JOBNUM", event.EVT_CODE);
					args.parameters.addField("ORGANIZATIONCODE", loginOrg);
					args.parameters.addField("ACTIVITYCODE", activity);
					args.requestType = QueryRequestType.QueryRequestTypeGetModel;
					args.requestName = "GetActivity";
					listResult = as.runRequest(args);					
					if (listResult.size()> 0) 
						listActs.add(listResult);
				}
			}
			event.additionalFields.put("ACTIVITIES",listActs);
		}
				
		CommentsService cs = new CommentsService();		
		EAMQueryArgs args = new EAMQueryArgs();
		args.parameters = new QueryParameters();		
		args.parameters.addField("ADD_ENTITY", EAMGenericUtility.getEntity("EVNT"));
		args.parameters.addField("ADD_TYPE", "*");
		args.parameters.addField("ADD_CODE", event.EVT_CODE);
		args.requestType = QueryRequestType.QueryRequestTypeGetModel;
		args.requestName = "GetComment";
		listResult = cs.runRequest(args);
		ArrayList<Object> listComments = new ArrayList<Object>();
		if (listResult.size()> 0) {	
			for(int i=0;i <listResult.size();i++)	{
				ArrayList<Object> comment = new ArrayList<Object>();
				comment.add(listResult.get(i));
				listComments.add(comment);
			}
			event.additionalFields.put("COMMENTS",listComments);
			}
		
		return event;
		
	}

	@SuppressWarnings("unchecked")
	private void addChildRecordsBack(R5EVENTS event) {
		DBManager dbm =new DBManager();
		ArrayList<Object> listResult = null;
		listResult = (ArrayList<Object>) event.additionalFields.get("ACTIVITIES");
		EAMQueryArgs args;
		Boolean isRollBack = true;
		if (listResult != null) {
			if (listResult.size()>0){
				ActivitiesService as = new ActivitiesService();
				as.rollBackRecord = isRollBack;		
				for(int i =0;i<listResult.size();i++){
					ArrayList<Object> list = (ArrayList<Object>) listResult.get(i);
					R5ACTIVITIES act = (R5ACTIVITIES) list.get(0);
					EAMGridData result = dbm.getData("SELECT CAST(ACT_ACT AS VARCHAR(30)) AS ACTIVITY FROM R5ACTIVITIES WHERE ACT_EVENT = '" + act.ACT_EVENT + "' AND ACT_ACT = '" + act.ACT_ACT + "'");
					if (result.fieldValues.size() == 0) {
						args = new EAMQueryArgs();
						args.requestType = QueryRequestType.QueryRequestTypeAdd;
						args.model = act;
						as.runRequest(args);	
					}
				}
			}
			else if (listResult.size() == 0) {
				String delsql = "DELETE FROM R5ACTIVITIES WHERE ACT_EVENT = '"+event.EVT_CODE+"' AND DMLTYPE = 'N'";
				dbm.executeNonQuery(delsql);
			}
			
		}
		listResult = null;
		listResult = (ArrayList<Object>) event.additionalFields.get("COMMENTS");
		if (listResult != null) {
			if(listResult.size() > 0) {
				//Add comments
				CommentsService cs = new CommentsService();
				cs.rollBackRecord = isRollBack;
				for(int i =0;i<listResult.size();i++){
					ArrayList<Object> list = (ArrayList<Object>) listResult.get(i);
					R5ADDETAILS add=  (R5ADDETAILS) list.get(0);
					EAMGridData result = dbm.getData("SELECT ADD_CODE FROM R5ADDETAILS WHERE ADD_CODE = '" + add.ADD_CODE + "' AND ADD_LINE = '" + add.ADD_LINE + "'");
					if (result.fieldValues.size() == 0) {
						args = new EAMQueryArgs();
						args.requestType = QueryRequestType.QueryRequestTypeAdd;
						args.model = add;
						cs.runRequest(args);
					}
				}
			} else if (listResult.size() == 0) {
				String delsql = "DELETE FROM R5ADDETAILS WHERE ADD_CODE = '"+event.EVT_CODE+"' AND DMLTYPE = 'N'";
				dbm.executeNonQuery(delsql);
			}
		}
}
	private String updateUDFFields(String strSql, R5EVENTS event, String mode) {
		DBManager dbm = new DBManager();
		boolean strUDFData = false;
		if (mode.compareTo("add")==0)
		{
			strSql = String.format("Update R5EVENTS set EVT_CODE=%s", dbm.sqlSafe(event.EVT_CODE));
		}
		
		for (Object entry : event.additionalFields.entrySet()) {
			Map.Entry field = (Map.Entry) entry;
			String key = (String) field.getKey();
			
			if (key.contains("UDFCHAR") || key.contains("UDFNUM") || key.contains("UDFDATE") || key.contains("UDFCHKBOX") || key.contains("UDFNOTE")) {
				if (mode.compareTo("add")==0)
				{
					strUDFData = true;
				}
				if(event.additionalFields.get(key) == null)	{					
					strSql+= String.format(",EVT_%s=NULL",key);					
				}
				else {
					if (event.additionalFields.containsKey(key))
					{
						if (key.contains("UDFNUM")) {							
							strSql += ",EVT_"  + key + "=" + dbm.sqlSafe(field.getValue().toString());
						}
						else if (key.contains("UDFDATE"))	{
							String strDate = "'"+  EAMGenericUtility.date_SimpleFormat((Date)event.additionalFields.get(key)) + "'";
							strSql+= String.format(",EVT_%s=%s",key, strDate);							
						}
						else {
							if (!EAMGenericUtility.isStringBlank((String)event.additionalFields.get(key)))
							{
								if (!((String)event.additionalFields.get(key)).contains("'"))
									strSql += String.format(",EVT_%s='%s'",key, (String) event.additionalFields.get(key));
								else
									strSql += String.format(",EVT_%s=%s",key, dbm.sqlSafe((String) event.additionalFields.get(key)));
							}
							else
								strSql += String.format(",EVT_%s='%s'",key, (String) event.additionalFields.get(key));
						}
					}	
				}
			}
		}	
		if (mode.compareTo("add")==0)
		{
			if (!strUDFData)
				return null;
		}
		
		return strSql;
	}

	private Boolean addEventsErec(R5EVENTS event, int queID) {
		String target = EAMGenericUtility.date_SimpleFormat(event.EVT_TARGET);
 		String due = EAMGenericUtility.date_SimpleFormat(event.EVT_DUE);
		String reported = EAMGenericUtility.date_SimpleFormat(event.EVT_REPORTED);
		String extDate = EAMGenericUtility.date_SimpleFormat(event.EVT_EXTERNALDATE);

		DBManager dbm =new DBManager();
		dbm.bypassAudit = true;
		
		String strSQL = String.format("Insert into R5EVENTS_EREC (EVT_CODE,EVT_DESC,EVT_ORG,EVT_OBJECT,EVT_OBJECT_ORG,EVT_JOBTYPE,EVT_MRC,EVT_STATUS,EVT_RSTATUS," +
				" EVT_SAFETY,EVT_WARRANTY,EVT_LOCATION,EVT_LOCATION_ORG,EVT_CLASS,EVT_CLASS_ORG,EVT_COSTCODE,EVT_STANDWORK,EVT_PRIORITY,EVT_FAILURE," +
				"EVT_PARENT,EVT_OBJCRITICALITY,EVT_METUOM,EVT_PERSON,EVT_TARGET,EVT_DUE,EVT_REPORTED,EVT_REQM,EVT_CREATEDBY, EVT_QUEUEID, EVT_ESUSER," +
				"EVT_ESPASSWORD, EVT_ESTYPE, EVT_ESCERTNUM, EVT_ESCERTTYPE, EVT_EXTERNALDATE) VALUES(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%d, %s, %s, %s, %s, %s, %s)",
				dbm.sqlSafe(event.EVT_CODE),dbm.sqlSafe(event.EVT_DESC),dbm.sqlSafe(event.EVT_ORG),dbm.sqlSafe(event.EVT_OBJECT),dbm.sqlSafe(event.EVT_OBJECT_ORG),dbm.sqlSafe(event.EVT_JOBTYPE),dbm.sqlSafe(event.EVT_MRC),dbm.sqlSafe(event.EVT_STATUS),dbm.sqlSafe(event.EVT_RSTATUS),dbm.sqlSafe(event.EVT_SAFETY),dbm.sqlSafe(event.EVT_WARRANTY),dbm.sqlSafe(event.EVT_LOCATION),dbm.sqlSafe(event.EVT_LOCATION_ORG),dbm.sqlSafe(event.EVT_CLASS),dbm.sqlSafe(event.EVT_CLASS_ORG),dbm.sqlSafe(event.EVT_COSTCODE),dbm.sqlSafe(event.EVT_STANDWORK),dbm.sqlSafe(event.EVT_PRIORITY),dbm.sqlSafe(event.EVT_FAILURE),dbm.sqlSafe(event.EVT_PARENT),dbm.sqlSafe(event.EVT_OBJCRITICALITY),dbm.sqlSafe(event.EVT_METUOM),dbm.sqlSafe(event.EVT_PERSON),dbm.sqlSafe(target),dbm.sqlSafe(due),dbm.sqlSafe(reported),dbm.sqlSafe(event.EVT_REQM),dbm.sqlSafe(event.EVT_CREATEDBY), queID,dbm.sqlSafe(event.EVT_ESUSER),dbm.sqlSafe(event.EVT_ESPASSWORD),dbm.sqlSafe(event.EVT_ESTYPE),dbm.sqlSafe(event.EVT_ESCERTNUM),dbm.sqlSafe(event.EVT_ESCERTTYPE),dbm.sqlSafe(extDate));
		dbm.executeNonQuery(strSQL);
		return true;
	}
	
	private void updateEventsErec(R5EVENTS event, int queID) {
		DBManager dbm =new DBManager();
		dbm.bypassAudit = true;
		String extDate = EAMGenericUtility.date_SimpleFormat(event.EVT_EXTERNALDATE);
		String strSQL = String.format("update R5EVENTS_EREC set EVT_ESUSER=%s, EVT_ESPASSWORD=%s, EVT_ESTYPE=%s, EVT_ESCERTNUM=%s, EVT_ESCERTTYPE=%s, EVT_EXTERNALDATE=%s,EVT_JOBTYPE=%s, EVT_STATUS=%s, EVT_RSTATUS=%s  where EVT_QUEUEID=%d",dbm.sqlSafe(event.EVT_ESUSER), dbm.sqlSafe(event.EVT_ESPASSWORD), dbm.sqlSafe(event.EVT_ESTYPE), dbm.sqlSafe(event.EVT_ESCERTNUM), dbm.sqlSafe(event.EVT_ESCERTTYPE), dbm.sqlSafe(extDate), dbm.sqlSafe(event.EVT_JOBTYPE), dbm.sqlSafe(event.EVT_STATUS), dbm.sqlSafe(event.EVT_RSTATUS), queID);
		dbm.executeNonQuery(strSQL);
	}
	
	private int getEvtQueueID() {
		int max_queueID=0;
		String strSQL = "SELECT MAX(QUE_ID) as MaxQueueID FROM R5QUEUE";
		DBManager dbm = new DBManager();
		EAMGridData result = dbm.getData(strSQL);
		if (result.fieldValues.size() > 0) {	
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("MaxQueueID",0)))
				max_queueID = Integer.parseInt(result.getFieldAsString("MaxQueueID",0));
		}
		return max_queueID;
	}
	
	private void deleteEventInEREC(String code) {
		String strSQL = String.format("DELETE FROM R5EVENTS_EREC WHERE EVT_CODE = '%s' AND EVT_QUEUEID = (SELECT MAX(EVT_QUEUEID) FROM R5EVENTS_EREC WHERE EVT_CODE = '%s')",code, code);
		DBManager dbm = new DBManager();
		dbm.bypassAudit = true;
		dbm.executeNonQuery(strSQL);
	}
	
	private int getEvtErecQueueID(R5EVENTS event) {
		int max_queueID=0;
		String strSQL = "SELECT MAX(EVT_QUEUEID) as MaxQueueID FROM R5EVENTS_EREC where EVT_CODE='%s' and EVT_STATUS = '%s'";
		strSQL = String.format(strSQL, event.EVT_CODE, event.EVT_STATUS);
		DBManager dbm = new DBManager();
		EAMGridData result = dbm.getData(strSQL);
		if (result.fieldValues.size() > 0) {	
			if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("MaxQueueID",0)))
				max_queueID = Integer.parseInt(result.getFieldAsString("MaxQueueID",0));
		}
		return max_queueID;
	}

	private R5EVENTS getEventsErec(String jobnum, String queID,R5EVENTS event) {
		String strSql ="select EVT_STATUS, EVT_ESUSER,EVT_ESPASSWORD,EVT_ESTYPE,EVT_ESCERTNUM, EVT_ESCERTTYPE, EVT_EXTERNALDATE, EVT_JOBTYPE from R5events_erec e where e.evt_queueid=%s and e.evt_code=%s";
		strSql =  String.format(strSql, dbm.sqlSafe(queID), dbm.sqlSafe(jobnum));
		
		DBManager dbm = new DBManager();
		EAMGridData result = dbm.getData(strSql);
		if (result.fieldValues.size() > 0) {
			if (EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_STATUS",0)))
			{
				event.EVT_STATUS = null;
			}
			else {				
				event.EVT_STATUS = result.getFieldAsString("EVT_STATUS",0);
				event.EVT_UPDATESTATUS = String.format("%s", event.EVT_STATUS);
				event.EVT_RSTATUS = EAMGenericUtility.getRCode("EVST",event.EVT_STATUS);
				event.EVT_STATUS_DESC = EAMGenericUtility.getUCodeDesc("EVST",event.EVT_STATUS);
			}
			
			if (EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_JOBTYPE",0)))
			{
				event.EVT_JOBTYPE = null;
			}
			else {				
				event.EVT_JOBTYPE = result.getFieldAsString("EVT_JOBTYPE",0);
			}
			
			if (EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_ESUSER",0)))
				event.EVT_ESUSER = null;
			else
				event.EVT_ESUSER = result.getFieldAsString("EVT_ESUSER",0);
			
			if (EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_ESPASSWORD",0)))
				event.EVT_ESPASSWORD = null;
			else
				event.EVT_ESPASSWORD = result.getFieldAsString("EVT_ESPASSWORD",0);
			
			if (EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_ESTYPE",0)))
				event.EVT_ESTYPE = null;
			else
				event.EVT_ESTYPE = result.getFieldAsString("EVT_ESTYPE",0);
			
			if (EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_ESCERTNUM",0)))
				event.EVT_ESCERTNUM = null;
			else
				event.EVT_ESCERTNUM = result.getFieldAsString("EVT_ESCERTNUM",0);
			
			if (EAMGenericUtility.isStringBlank(result.getFieldAsString("EVT_ESCERTTYPE",0)))
				event.EVT_ESCERTTYPE = null;
			else
				event.EVT_ESCERTTYPE = result.getFieldAsString("EVT_ESCERTTYPE",0);
				
			event.EVT_EXTERNALDATE = result.getFieldAsDate("EVT_EXTERNALDATE",0);
		}
		return event;
	}
	
	private void standWorkAddCopy(R5EVENTS event) {
		DBManager dbm =new DBManager();
		String strSQL = String.format("Delete from R5ACTIVITIES where ACT_EVENT=%s",dbm.sqlSafe(event.EVT_CODE));
		dbm.executeNonQuery(strSQL);
		strSQL = String.format("Insert into R5ADDETAILS(ADD_RENTITY,ADD_ENTITY,ADD_RTYPE,ADD_TYPE,ADD_CODE,ADD_LINE,ADD_TEXT,DMLTYPE,ADD_LANG,ADD_USERTAG, ADD_USER) Select 'EVNT','EVNT','*','*', %s,c.ADD_LINE,c.ADD_TEXT,'N',%s, %d, c.ADD_USER from R5ADDETAILS c where c.ADD_CODE= %s and c.ADD_RENTITY='STWO' ",dbm.sqlSafe(event.EVT_CODE),dbm.sqlSafe("EN"),userTag,dbm.sqlSafe(event.EVT_STANDWORK));
		dbm.executeNonQuery(strSQL);
		
		error = null;
		String sStartSQL = "";
	
		sStartSQL = "SELECT " +
			"date(%s,(WAC_START-1) || ' day') as startdate, " +
			"WAC_ACT as activity  from R5STANDWACTS " +
			"where WAC_STANDWORK=%s";
		
		if (event.EVT_TARGET != null)
			sStartSQL = String.format(sStartSQL, dbm.sqlSafe(EAMGenericUtility.date_SimpleFormat(event.EVT_TARGET)), dbm.sqlSafe(event.EVT_STANDWORK));
		else {
			sStartSQL = String.format(sStartSQL, dbm.sqlSafe(EAMGenericUtility.date_SimpleFormat(EAMGenericUtility.currentOrgDate())), dbm.sqlSafe(event.EVT_STANDWORK));
		}	
		EAMGridData EAMGridData = new EAMGridData();
		EAMGridData = dbm.getData(sStartSQL);

		if (EAMGridData.fieldValues.size() > 0) {					
			String startDate="";
			for (int i = 0; i < EAMGridData.fieldValues.size(); ++i) {
				Date startdate  = EAMGridData.getFieldAsDate("startdate", i);
				String actNo = EAMGridData.getFieldAsString("activity", i);
				if (startdate != null)
					startDate = EAMGenericUtility.date_SimpleFormat(startdate);
				String strSQL1 = "Insert into R5ACTIVITIES(ACT_EVENT, ACT_ACT, ACT_TRADE, ACT_TASK, " +
						"ACT_START, ACT_DURATION, ACT_EST, ACT_PERSONS, " +
						"ACT_PERRESP, ACT_MATLIST, ACT_USERTAG, DMLTYPE," +
				 		"ACT_MATLREV, ACT_TASKREV, ACT_DEFERMAINTENANCE, ACT_COMPLETED,ACT_HIRE) " +
				 		"Select %s, WAC_ACT, WAC_TRADE, WAC_TASK, %s, " +
						"WAC_DURATION, WAC_EST, WAC_PERSONS,%s, " +
						"WAC_MATLIST,%d,'N',0,0, '-','-','-' from R5STANDWACTS where WAC_STANDWORK=%s and WAC_ACT=%s";
				
				strSQL1 = String.format(strSQL1, dbm.sqlSafe(event.EVT_CODE), dbm.sqlSafe(startDate), dbm.sqlSafe(event.EVT_PERSON), userTag, dbm.sqlSafe(event.EVT_STANDWORK), actNo);
				
				dbm.executeNonQuery(strSQL1);
			}		
		}
		strSQL = String.format("Insert into R5ADDETAILS(ADD_RENTITY,ADD_ENTITY,ADD_RTYPE,ADD_TYPE,ADD_CODE,ADD_LINE,ADD_TEXT,DMLTYPE,ADD_LANG,ADD_USERTAG) Select 'EVNT','EVNT','*','*', %s || '#' || cast(s.WAC_ACT as varchar(30)),1,c.ADD_TEXT,'N',%s,%d from R5ADDETAILS c INNER JOIN R5STANDWACTS s ON c.ADD_CODE=%s || '#' || cast(s.WAC_ACT as varchar(30)) where s.WAC_STANDWORK=%s and c.ADD_RENTITY='STWO'",dbm.sqlSafe(event.EVT_CODE),dbm.sqlSafe("EN"),userTag,dbm.sqlSafe(event.EVT_STANDWORK),dbm.sqlSafe(event.EVT_STANDWORK));
		dbm.executeNonQuery(strSQL);
	}
	
	private ServiceError standWorkUpdate(R5EVENTS event) {

		DBManager dbm =new DBManager();
		String strSQL = String.format("select count(*) As Counter from R5BOOKEDHOURS where BOO_EVENT=%s",dbm.sqlSafe(event.EVT_CODE));
		EAMGridData result = dbm.getData(strSQL);
		if (result.fieldValues.size() > 0) {
			if ((Double) result.getFieldAsNumber("Counter",0)!=0){
				error = new ServiceError();
				error.setFault(EAMGenericUtility.getString("The standard work order cannot be modified or cleared because information has been added to additional tabs on the work order."));
				return error;
			}
		}
		strSQL = String.format("select count(*) as Counter from R5TRANSACTIONS where TRA_EVENT=%s",dbm.sqlSafe(event.EVT_CODE));
		result = dbm.getData(strSQL);
		if (result.fieldValues.size() > 0) {
			if ((Double) result.getFieldAsNumber("Counter",0)!=0){
				
				error = new ServiceError();
				error.setFault(EAMGenericUtility.getString("The standard work order cannot be modified or cleared because information has been added to additional tabs on the work order."));
				return error;
			}
		}
		strSQL = String.format("select count(*) as Counter from R5MISCCOSTS where MIS_EVENT=%s",dbm.sqlSafe(event.EVT_CODE));
		result = dbm.getData(strSQL);
		if (result.fieldValues.size() > 0) {
			if ((Double) result.getFieldAsNumber("Counter",0)!=0){
				error = new ServiceError();
				error.setFault(EAMGenericUtility.getString("The standard work order cannot be modified or cleared because information has been added to additional tabs on the work order."));
				return error;
			}
		}
		return null;
	}
	
	private void standWorkDelete(R5EVENTS event) {
				
		DBManager dbm =new DBManager();
		String strSQL =String.format("Delete from r5activities where ACT_EVENT=%s and DMLTYPE='N'",dbm.sqlSafe(event.EVT_CODE));
		dbm.executeNonQuery(strSQL);
		strSQL =String.format("Delete from r5addetails where ADD_CODE=%s and DMLTYPE='N'",dbm.sqlSafe(event.EVT_CODE));
		dbm.executeNonQuery(strSQL);
		strSQL =String.format("Delete from r5addetails where ADD_CODE LIKE %s and DMLTYPE='N'",dbm.sqlSafe(event.EVT_CODE+"#%"));
		dbm.executeNonQuery(strSQL);
		
	}
	
	public Boolean cleanUpWorkOrders(){
		DBManager dbm =new DBManager();
		EAMGridData result = dbm.getData("SELECT EVT_CODE, DMLTYPE FROM R5EVENTS WHERE EVT_CODE NOT IN (SELECT EVT_CODE from R5EVENTSDEL)");
		R5EVENTS event = new R5EVENTS();
		if (result.fieldValues.size() > 0) {
			for(int row = 0;row< result.fieldValues.size();row++) {
				event.EVT_CODE = result.getFieldAsString("EVT_CODE", row);
				String dmlType = result.getFieldAsString("DMLTYPE", row);
				if (dmlType.compareTo("A")==0)
					continue;
				else
				{
					event.isCloseWorkOrder = false;
					this.deleteWorkOrder(event);
				}
			}
		}
		return false;
		
	}
	
	private Boolean closingComments(String text, String code){
		
		if (!EAMGenericUtility.isStringBlank(text)){
			DBManager dbm =new DBManager();
			String strNo = EAMGenericUtility.getINCRLINO("INCRLINO");
			String strDateTime = EAMGenericUtility.getDt_Str(EAMGenericUtility.currentOrgDate());
			String strLineNo = "SELECT MAX(ADD_LINE) as MaxAddLine from R5ADDETAILS where add_code='%s'"; 
			strLineNo = String.format(strLineNo, code);
			EAMGridData result = dbm.getData(strLineNo);
			int lineNo = 0;
			if (result.fieldValues.size() > 0) {	
				lineNo = result.getFieldAsNumber("MaxAddLine",0).intValue();	
			}
			lineNo = lineNo +  Integer.parseInt(strNo);
			
			String strEntp = "SELECT UCO_CODE FROM R5UCODES WHERE UCO_RCODE = 'EVNT' AND UCO_RENTITY = 'ENTP'";
			
			EAMGridData result1 = dbm.getData(strEntp);
			String empty = "";
			if (result1.fieldValues.size() > 0) {
				empty = result1.getFieldAsString("UCO_CODE", 0);
			}
			else {
				empty = "EVNT";
			}
			String strSql = "Insert into R5ADDETAILS(ADD_RENTITY,ADD_ENTITY,ADD_RTYPE,ADD_TYPE,ADD_CODE,ADD_LINE,ADD_TEXT,DMLTYPE,ADD_LANG,ADD_USER,ADD_USERTAG,ADD_CREATED)" +
					" values ('EVNT',%s,'*','+',%s,%d,%s,'A',%s,%s,%d,%s)";
			
			strSql = String.format(strSql,dbm.sqlSafe(empty),dbm.sqlSafe(code),lineNo,dbm.sqlSafe(text),dbm.sqlSafe("EN"),dbm.sqlSafe(loginUser),userTag,dbm.sqlSafe(strDateTime));
			
			dbm.executeNonQuery(strSql);
		}
		
		
		return false;
		
	}
	
	private String getOrganizationDesc(String code) {
		DBManager dbm =new DBManager();
		String query = "select ORG_DESC from R5ORGANIZATION e where ORG_CODE='"+code+"'";
		EAMGridData result = dbm.getData(query);
		String desc = null;
		if (result.fieldValues.size() > 0) {	
			desc = result.getFieldAsString("ORG_DESC",0);	
		}
		return desc;
	}
	
	private void getEquipmentDesc(R5EVENTS event) {
		
		String query = "select OBJ_DESC, OBJ_SYSLEVEL, OBJ_CLASS, OBJ_CLASS_ORG, OBJ_CATEGORY from R5OBJECTS e where obj_code='%s' and obj_org='%s'";

		query = String.format(query,event.EVT_OBJECT, event.EVT_OBJECT_ORG);
		DBManager dbm =new DBManager();
		EAMGridData result = dbm.getData(query);
		if (result.fieldValues.size() > 0) {	
			event.EVT_OBJECT_DESC = result.getFieldAsString("OBJ_DESC",0);	
			event.OBJ_CLASS = result.getFieldAsString("OBJ_CLASS",0);
			event.OBJ_CLASS_ORG = result.getFieldAsString("OBJ_CLASS_ORG",0);
			event.OBJ_CATEGORY = result.getFieldAsString("OBJ_CATEGORY",0);
		}
	}
	
	private String getDepartmentDesc(String code) {
		
		String query = "select MRC_DESC from R5MRCS where MRC_CODE='"+code+"'";
		DBManager dbm =new DBManager();
		EAMGridData result = dbm.getData(query);
		if (result.fieldValues.size() > 0) {	
			return result.getFieldAsString("MRC_DESC",0);	
		}
		return null;
	}
	
	private String getLocationDesc(String code, String org) {
		
		DBManager dbm =new DBManager();
		EAMGridData result = dbm.getData("Select OBJ_DESC from R5OBJECTS where OBJ_CODE='"+code+"'"+"and OBJ_ORG='"+org+"'");
		if (result.fieldValues.size() > 0) {	
			return result.getFieldAsString("OBJ_DESC",0);	
		}
		return null;
		
	}
	
	private String getClassDesc(String code, String org) {
		
		
		DBManager dbm =new DBManager();
		EAMGridData result = dbm.getData("Select CLS_DESC from R5CLASSES where CLS_CODE='"+code+"'"+"and CLS_ORG='"+org+"'");
		if (result.fieldValues.size() > 0) {	
			return result.getFieldAsString("CLS_DESC",0);	
		}
		return null;
	}
	
	private String getCostCodeDesc(String code) {
		
		DBManager dbm =new DBManager();
		EAMGridData result = dbm.getData("Select CST_DESC from R5COSTCODES where CST_CODE='"+code+"'");
		if (result.fieldValues.size() > 0) {	
			return result.getFieldAsString("CST_DESC",0);	
		}
		return null;
	}
	
	private String getPriorityDesc(String code) {
		
		DBManager dbm =new DBManager();
		EAMGridData result = dbm.getData("Select UCO_DESC from R5UCODES where UCO_CODE='"+code+"'"+"and UCO_RENTITY='JBPR'");
		if (result.fieldValues.size() > 0) {	
			return result.getFieldAsString("UCO_DESC",0);	
		}
		return null;
	}
	
	private String getProblemCodeDesc(String code) {
		
		DBManager dbm =new DBManager();
		EAMGridData result = dbm.getData("Select RQM_DESC from R5REQUIRCODES where RQM_CODE='"+code+"'");
		if (result.fieldValues.size() > 0) {	
			return result.getFieldAsString("RQM_DESC",0);	
		}
		return null;
	}
	private String getCauseCodeDesc(String code) {
		
		DBManager dbm =new DBManager();
		EAMGridData result = dbm.getData("Select CAU_DESC from R5CAUSES where CAU_CODE='"+code+"'");
		if (result.fieldValues.size() > 0) {	
			return result.getFieldAsString("CAU_DESC",0);	
		}
		return null;
	}
	private String getFailureCodeDesc(String code) {
		
		DBManager dbm =new DBManager();
		EAMGridData result = dbm.getData("Select FAL_DESC from r5FAILURES where FAL_CODE='"+code+"'");
		if (result.fieldValues.size() > 0) {	
			return result.getFieldAsString("FAL_DESC",0);	
		}
		return null;
	}
	
	private String getActionCodeDesc(String code) {
		
		DBManager dbm =new DBManager();
		EAMGridData result = dbm.getData("Select ACC_DESC from r5ACTIONCODES where ACC_CODE='"+code+"'");
		if (result.fieldValues.size() > 0) {	
			return result.getFieldAsString("ACC_DESC",0);	
		}
		return null;
	}
	
	private void getStartDate(R5EVENTS event) {
		DBManager dbm =new DBManager();
		EAMGridData result = dbm.getData(String.format("select BOO_DATE, BOO_ON from R5BOOKEDHOURS where BOO_EVENT=%s and BOO_ON IS NOT NULL ORDER BY BOO_DATE,BOO_ON",dbm.sqlSafe(event.EVT_CODE)));
		
		if (result.fieldValues.size() == 0)
				return;
		int boo_start_time = 0;
		if (!EAMGenericUtility.isStringBlank(result.getFieldAsString("BOO_ON",0)))
			boo_start_time = result.getFieldAsNumber("BOO_ON",0).intValue();
		
		Date start_date = null;
		String txt_date = EAMGenericUtility.date_SimpleFormat1(result.getFieldAsDate("BOO_DATE",0));
		String boo_time = getTimeInHHMMSS(boo_start_time);
		txt_date = txt_date + " " + boo_time;
		
		try {
			start_date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").parse(txt_date);
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
			
		//Compare BOO_DATE + BOO_ON with EVT_START	
		Date evtstart_date = event.EVT_START;
		if (start_date != null && evtstart_date != null) {
			if (start_date.compareTo(evtstart_date) <0)
				event.EVT_START = start_date; 
			else
				event.EVT_START = evtstart_date;
		}
		else if (start_date != null && evtstart_date == null) {
				event.EVT_START = start_date;
		}
		
		return;
		
	}
	
	private String getTimeInHHMMSS(int StartTime) {
		String timeStr = null;
		
		int hours = StartTime / 3600;
		int minutes = (StartTime - (hours * 3600)) / 60;
		int seconds = StartTime % 60;
		String ampm = "AM";
	
		if (hours >= 12) {
			hours = hours - 12;
			ampm = "PM";
		}
		else
			if (hours == 0) {
				hours = 12;
				ampm = "AM";
			}
	
		timeStr = String.format("%02d:%02d:%02d %s", hours, minutes, seconds, ampm);
		return timeStr;

	}
	
	private String getStandardWODesc(String code) {
		
		DBManager dbm =new DBManager();
		EAMGridData result = dbm.getData("Select STW_DESC from R5STANDWORKS where STW_CODE='"+code+"'");
		if (result.fieldValues.size() > 0) {	
			return result.getFieldAsString("STW_DESC",0);	
		}
		return null;
	}

	private String getTableKey(R5EVENTS event) {
		String tableKey = "EVT_CODE=" + event.EVT_CODE;
		tableKey = String.format(tableKey + "^" + "EVT_STATUS=%s",event.EVT_STATUS);
		tableKey = String.format(tableKey + "^" + "EVT_RSTATUS=%s",event.EVT_RSTATUS);
		if (event.isCloseWorkOrder != null && event.isCloseWorkOrder )
			tableKey += "^CLOSEWO=YES";
		return tableKey;
	}
	private String getParamKey(R5EVENTS event) {
		String paramKey = String.format("JOBNUM=%s",event.EVT_CODE);
		paramKey = String.format(paramKey +  "^ORGANIZATIONCODE=%s", event.EVT_ORG);
		if (event.isCloseWorkOrder != null  && event.isCloseWorkOrder )
			paramKey += "^CLOSEWO=YES";
		return paramKey;
	}
	
	private Boolean isDeleteDmlType(R5EVENTS event) {
		DBManager dbm = new DBManager();
		String dmltype = "select DMLTYPE from R5EVENTS where EVT_CODE=%s";
		dmltype = String.format(dmltype,dbm.sqlSafe(event.EVT_CODE));
		EAMGridData result = dbm.getData(dmltype);
		String dml =null;
		if (result.fieldValues.size() > 0) {		
			dml = result.getFieldAsString("DMLTYPE", 0);
		}
		if ("A".equals(dml)) {
			return true;
		}
		return false;
	}
	
	private String generateTempEvtCode() {
		DBManager dbm =new DBManager();
		String str = "SELECT MAX(EVT_CODE) as WONUM FROM R5EVENTS where evt_code like '**%'";
		EAMGridData result = dbm.getData(str);
		if (result.fieldValues.size() > 0) {
			String wonum = result.getFieldAsString("WONUM", 0);
			if (!EAMGenericUtility.isStringBlank(wonum)) {
				wonum = wonum.replace("**", "");
				int womax = Integer.parseInt(wonum);
				womax = womax + 1;
				
				wonum = "**";
				if (womax < 1000)
				{
					if (womax < 100)
					{
						if (womax < 10)
							wonum += "000"+String.valueOf(womax);
						else
							wonum += "00"+String.valueOf(womax);
					}
					else
						wonum += "0"+String.valueOf(womax);
				}
				else
					wonum +=String.valueOf(womax);
					
				return wonum;
			}
			return "**0001";
			
		}				
		
		return null;
	}

	@Override
	public String getParamAndValuesKey(Object model) {
		return getParamKey((R5EVENTS)model);
	}

	@Override
	public String getTableParamAndValuesKey(Object model) {		
		return getTableKey((R5EVENTS)model);
	}
	
	@Override
	public QueryParameters getWebQueryParameters(Object model){
		QueryParameters params = new QueryParameters();
		R5EVENTS event = (R5EVENTS)model;
		params.addField("JOBNUM", event.EVT_CODE);
		params.addField("ORGANIZATIONCODE", event.EVT_ORG);
		return params;
	}
	private ServiceError updateReplaceMECRecords(R5EVENTS event) 
	{
		String strReplacedEquipment = "";
		String qrySQL;
		ServiceError mecError = null;
		// Moves, deletes or recreates the child MEC work order when the equipment of the work order is replaced
		
		strReplacedEquipment = String.format("select evt_code,evt_object,evt_object_org  from r5events where evt_code=%s", dbm.sqlSafe(event.EVT_CODE));
		result = dbm.getData(strReplacedEquipment);

		String replacedEquipment = null;
		String replacedEquipmentOrg = null;
		
		if (result.fieldValues.size() > 0) {
			replacedEquipment = result.getFieldAsString("evt_object",0);
			replacedEquipmentOrg =  result.getFieldAsString("evt_object_org",0);
		}
		result = null;
		
		String prevWorkOrderCodeOfEquip = getPrevEquipWO(event.EVT_CODE,replacedEquipment,replacedEquipmentOrg);
		
		qrySQL = String.format("select evt_code from r5events where evt_jobtype = 'MEC' and evt_parent = %s and evt_object = %s and evt_object_org = %s" ,dbm.sqlSafe(event.EVT_CODE), dbm.sqlSafe(event.EVT_OBJECT),dbm.sqlSafe(event.EVT_OBJECT_ORG) );
		result = dbm.getData(qrySQL);
		if (result.fieldValues.size() > 0) {
			String prevMECWO = result.getFieldAsString("evt_code", 0);
			if (!EAMGenericUtility.isStringBlank(prevMECWO)) {
				String mecWODML = getDMLTYPE(event.EVT_CODE,replacedEquipment,replacedEquipmentOrg);
				mecError = chaildWOValidation(prevWorkOrderCodeOfEquip,replacedEquipment,replacedEquipmentOrg);
				if (mecError == null)
				{
					qrySQL = String.format("DELETE FROM R5EVENTS WHERE EVT_CODE = '%s'",prevWorkOrderCodeOfEquip);
					dbm.executeNonQuery(qrySQL);
					if (EAMGenericUtility.isStringEqual(mecWODML,"A")) {
						
						qrySQL = String.format("DELETE FROM R5QUEUE WHERE QUE_TABLENAME='R5EVENTSMEC' AND  QUE_TABLEKEY LIKE '%s'","EVT_CODE=" + prevWorkOrderCodeOfEquip + "^"  + "EVT_PARENT=" + event.EVT_CODE+"%");
						dbm.executeNonQuery(qrySQL);
						
					}
				}
			}
		}else {
			boolean REPLACE_MEC = false;
			String REPLACE_MEC_DMLTYPE = getDMLTYPE(event.EVT_CODE,replacedEquipment,replacedEquipmentOrg);
			if(!EAMGenericUtility.isStringBlank(REPLACE_MEC_DMLTYPE)) {
				if(("A").equals(REPLACE_MEC_DMLTYPE)){
					qrySQL = String.format("update r5events set evt_object = %s , evt_object_org = %s, evt_object_desc = %s where evt_jobtype = 'MEC' and evt_parent = %s and evt_object = %s and evt_object_org = %s" , dbm.sqlSafe(event.EVT_OBJECT),dbm.sqlSafe(event.EVT_OBJECT_ORG), dbm.sqlSafe(event.EVT_OBJECT_DESC),dbm.sqlSafe(event.EVT_CODE), dbm.sqlSafe(replacedEquipment),dbm.sqlSafe(replacedEquipmentOrg));
					dbm.executeNonQuery(qrySQL);
				}else { REPLACE_MEC = true;}
			}else { REPLACE_MEC = true;}
			if(REPLACE_MEC) {
				String installParamaterVal = EAMGenericUtility.getInstallParameterValue("AUTODMEC");
				if(!EAMGenericUtility.isStringBlank(installParamaterVal) && ("N").equals(installParamaterVal)) {
					
					qrySQL = String.format("update r5events set EVT_PARENT = null , EVT_ROUTEPARENT = null where evt_jobtype = 'MEC' and evt_parent = %s and evt_object = %s and evt_object_org = %s" , dbm.sqlSafe(event.EVT_CODE),dbm.sqlSafe(replacedEquipment),dbm.sqlSafe(replacedEquipmentOrg));
					dbm.executeNonQuery(qrySQL);
					
					qrySQL = String.format("select count(*) as Counter from r5events where evt_jobtype = 'MEC' and evt_parent = '%s' and evt_object = '%s'" ,event.EVT_CODE, event.EVT_OBJECT );
					result = dbm.getData(qrySQL);
					
					if( result != null){
						if( Integer.parseInt(result.fieldValues.get(0)[0]) == 0){
							addChaildWorkOrder(event);
						}
					}
				}else if(!EAMGenericUtility.isStringBlank(installParamaterVal) && ("Y").equals(installParamaterVal)) {
					
					mecError = chaildWOValidation(prevWorkOrderCodeOfEquip,replacedEquipment,replacedEquipmentOrg);
					if (mecError == null)
					{
						qrySQL = String.format("DELETE FROM R5EVENTS WHERE EVT_JOBTYPE = 'MEC' AND EVT_PARENT = '%s' AND EVT_OBJECT = '%s' AND EVT_OBJECT_ORG = '%s'" ,event.EVT_CODE, replacedEquipment,replacedEquipmentOrg );
						dbm.executeNonQuery(qrySQL);
						
						qrySQL = String.format("select count(*) as Counter from r5events where evt_jobtype = 'MEC' and evt_parent = '%s' and evt_object = '%s' and evt_object_org = '%s'" ,event.EVT_CODE, event.EVT_OBJECT,event.EVT_OBJECT_ORG );
						result = dbm.getData(qrySQL);
						
						if( result != null){
							if( Integer.parseInt(result.fieldValues.get(0)[0]) == 0){
								addChaildWorkOrder(event);
							}
						}
					}
				}
			}
			
		}
		return mecError;
				
	}
	
	private String getEquipInMECWoRStatus(String parentWO,String equipCode,String org)	{
		// Returns the RSTATUS of the MEC work order for the given equipment
		String EqpInMEC = null;

		if(equipCode !=null ){
		
		qrySQL = String.format("select EVT_RSTATUS from R5EVENTS where EVT_JOBTYPE = 'MEC' AND EVT_CODE = '%s' AND EVT_OBJECT = '%s' AND EVT_OBJECT_ORG = '%s'" ,parentWO, equipCode, org );
		result = dbm.getData(qrySQL);
		if(result.fieldValues.size() > 0) {
			EqpInMEC = result.getFieldAsString("EVT_RSTATUS", 0);
			}
		}
		else
			EqpInMEC = null;
		result=null;
		return EqpInMEC;
		
	}
	
	private String getDMLTYPE(String parentWO,String equipCode,String org)	{
		// Returns the DMLTYPE of the child MEC work order for the given equipment
		String mecWODML = null;

		if(equipCode !=null ){
		
		qrySQL = String.format("select DMLTYPE from R5EVENTS where EVT_JOBTYPE = 'MEC' AND EVT_PARENT = '%s' AND EVT_OBJECT = '%s' AND EVT_OBJECT_ORG = '%s'" ,parentWO, equipCode, org );
		result = dbm.getData(qrySQL);
		if(result.fieldValues.size() > 0) {
			mecWODML = result.getFieldAsString("DMLTYPE", 0);
			}
		}
		else
			mecWODML = null;
		result=null;
		return mecWODML;
		
	}
	
	private void addChaildWorkOrder(R5EVENTS event)	{
		String code = generateTempEvtCode();
		DBManager dbm =new DBManager();
		if (EAMGenericUtility.isStringBlank(event.EVT_RSTATUS))
			event.EVT_RSTATUS = EAMGenericUtility.getRCode("EVST", event.EVT_STATUS);

		String strSQL = String.format("Insert into R5events (EVT_CODE,EVT_DESC,EVT_ORG,EVT_OBJECT,EVT_OBJECT_ORG,EVT_OBJECT_DESC,EVT_OBTYPE,EVT_MRC,EVT_STATUS,EVT_RSTATUS,EVT_TYPE,EVT_RTYPE,EVT_SAFETY,EVT_WARRANTY,EVT_LOCATION,EVT_LOCATION_ORG,EVT_COSTCODE,EVT_PARENT,EVT_CREATEDBY,EVT_ROUTEPARENT,EVT_JOBTYPE,EVT_USERTAG,DMLTYPE) VALUES(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s)",
				dbm.sqlSafe(code),dbm.sqlSafe(event.EVT_DESC),dbm.sqlSafe(event.EVT_ORG),dbm.sqlSafe(event.EVT_OBJECT),dbm.sqlSafe(event.EVT_OBJECT_ORG),dbm.sqlSafe(event.EVT_OBJECT_DESC),dbm.sqlSafe(event.EVT_OBTYPE),dbm.sqlSafe(event.EVT_MRC),dbm.sqlSafe(event.EVT_STATUS),dbm.sqlSafe(event.EVT_RSTATUS),dbm.sqlSafe("JOB"),dbm.sqlSafe(event.EVT_RTYPE),dbm.sqlSafe(event.EVT_SAFETY),dbm.sqlSafe(event.EVT_WARRANTY),dbm.sqlSafe(event.EVT_LOCATION),dbm.sqlSafe(event.EVT_LOCATION_ORG),dbm.sqlSafe(event.EVT_COSTCODE),dbm.sqlSafe(event.EVT_CODE),dbm.sqlSafe(event.EVT_CREATEDBY),dbm.sqlSafe(event.EVT_CODE),"'MEC'",userTag,"'N'");

		dbm.executeNonQuery(strSQL);
		
		return ;
		
	}
	
	private String getPrevEquipWO(String EvtCode,String ObjCode,String Org)	{

		qrySQL = String.format("select evt_code  from r5events  WHERE EVT_JOBTYPE = 'MEC' AND EVT_PARENT = '%s' AND EVT_OBJECT = '%s' AND EVT_OBJECT_ORG = '%s'" ,EvtCode, ObjCode,Org );
		result = dbm.getData(qrySQL);
		
		if(result.fieldValues.size() > 0) {
			return result.getFieldAsString("evt_code",0);	
		}
		return null;
	}
	
	private ServiceError chaildWOValidation(String prevWorkOrderCodeOfEquip,String mecEquip, String mecEquipOrg) {
		EAMGridData result1 = null;
		EAMGridData result3 = null;
		ServiceError validationError = null;
		
		DBManager dbm =new DBManager();
		DBManager dbm1 =new DBManager();
		DBManager dbm3 =new DBManager();
		
		String str1 = "select count(*) as Counter from r5misccosts WHERE  mis_event='%s'";	
		String str2 = "select count(*) as Counter from r5bookedhours WHERE  boo_event='%s'";
		String str3 = "select count(*) as Counter from r5transactions WHERE tra_event='%s'";
		
		str1 = String.format(str1, prevWorkOrderCodeOfEquip);
		str2 = String.format(str2, prevWorkOrderCodeOfEquip);
		str3 = String.format(str3, prevWorkOrderCodeOfEquip);
		
		
		EAMGridData result = dbm.getData(str2);
		result1 = dbm1.getData(str3);	
		result3 = dbm3.getData(str1);
		String equipInMECRstatus = null;
		
		qrySQL = String.format("select evt_rstatus from r5events WHERE  evt_code='%s'" ,prevWorkOrderCodeOfEquip);
		this.result = this.dbm.getData(qrySQL);
		if(this.result.fieldValues.size() > 0) {
			equipInMECRstatus = getEquipInMECWoRStatus(prevWorkOrderCodeOfEquip,mecEquip,mecEquipOrg);
			if(("C").equals(equipInMECRstatus)) {
				validationError = new ServiceError();
				validationError.setFault(EAMGenericUtility.getString("This work order cannot be deleted because it is a completed work order."));
				validationError.setFaultCode("0");
			}
		}
		
		if (result.fieldValues.size() > 0 || result1.fieldValues.size() > 0 || result3.fieldValues.size() > 0) {
			if (Double.parseDouble(result.getFieldAsString("Counter", 0))!=0 || Double.parseDouble(result1.getFieldAsString("Counter", 0)) !=0 || Double.parseDouble(result3.getFieldAsString("Counter", 0)) != 0 ){
				validationError = new ServiceError();
				validationError.setFault(EAMGenericUtility.getString("This record cannot be deleted because it is associated with another record in the system."));
				validationError.setFaultCode("0");
			}
		}
		return validationError;
	}

	private Boolean validateWorkOrder(R5EVENTS event) {
		
		Boolean result = Boolean.valueOf(true);
		
	      if (event.EVT_TARGET != null || event.EVT_DUE != null)
	      {
	        if ((event.EVT_TARGET == null) || (event.EVT_DUE == null))
	        {
	        	  String errorString = "You must specify both a Scheduled Start Date and a Scheduled End Date, or leave both fields blank.";	
	  	      	  setError(errorString);	
	  	  	  	  result = Boolean.valueOf(false);
	      	}	
	      }
		return result;
	}
	
}
