/*
 * Reads, creates, updates and deletes work-order activities in a local database through SQL
 * strings built with DBManager, and records each change in a sync queue. runRequest dispatches on
 * request type or name to private helpers. Reads fill an R5ACTIVITIES model or a defaults map and
 * decorate it with security flags. Writes insert or update the row, keep companion tables in step,
 * and queue the change under the keys from getTableKey and getParamKey. The DMLTYPE column carries
 * sync state: 'A' marks a row added here, which updates keep and which alone may be deleted; 'M'
 * marks a modification; 'N' is written in rollback mode. State shared with the base class is the
 * rollBackRecord flag, which suppresses queueing, and the error field, which is set before
 * runRequest returns null on a refused request.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5ACTIVITIES;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActivitiesService extends BaseService {

	/**
	 * Login user's tag, parsed once when the service is built and written to ACT_USERTAG by every
	 * insert. An instance keeps this value even if the session user changes later.
	 */
	private Integer userTag;

	/**
	 * Integer.parseInt throws NumberFormatException when the session tag is not a decimal integer,
	 * so the service cannot be built for such a user.
	 */
	public ActivitiesService() {
		userTag = Integer.parseInt(EAMGenericUtility.getSessionData().getLogInUser().getUserTag());
	}

	/**
	 * Both key methods cast the argument to R5ACTIVITIES, so any other type throws
	 * ClassCastException. The returned string is the same JOBNUM/ACTIVITYCODE pair that queue
	 * entries are written with.
	 */
	@Override
	public String getParamAndValuesKey(Object activity) {
		R5ACTIVITIES pActivity = (R5ACTIVITIES) activity;
		return getParamKey(pActivity);
	}


	@Override
	public String getTableParamAndValuesKey(Object activity) {
		R5ACTIVITIES pActivity = (R5ACTIVITIES) activity;
		return getTableKey(pActivity);
	}

	/**
	 * Produces the three lookup fields for one activity. JOBNUM and ACTIVITYCODE are the names
	 * runRequest reads back in its first branch, and the organization always comes from the
	 * current session rather than the model.
	 */
	@Override
	public QueryParameters getWebQueryParameters(Object activity) {
		R5ACTIVITIES pActivity = (R5ACTIVITIES) activity;
		QueryParameters parameters = new QueryParameters();
		parameters.addField("JOBNUM", pActivity.ACT_EVENT);
		parameters.addField("ORGANIZATIONCODE", EAMGenericUtility.getSessionData().getLogInUser().getLoginOrg());
		parameters.addField("ACTIVITYCODE", pActivity.ACT_ACT);
		return parameters;
	}

	/**
	 * Picks one branch in order. A GetModel request type or the name GetActivity wins over every
	 * named request; then come the default and warranty names; then add, sync and delete by type.
	 * Each branch returns a list on success. Every failure or unmatched request falls through to
	 * null, and refusals that carry a message set the inherited error field first. For example, a
	 * GetActivityDefault request whose helper returns null also ends with null.
	 */
	@Override
	public ArrayList<Object> runRequest(EAMQueryArgs queryArgs) {

		if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel
				|| queryArgs.requestName.compareTo("GetActivity") == 0) {
			ArrayList<Object> responseArrayList = new ArrayList<Object>();
			Object responseObject = null;
			QueryParameters parameters = queryArgs.parameters;
			// String.valueOf turns a missing field into the text "null" rather than null. A lookup
			// without these fields therefore queries for that literal code and gets back an empty
			// model.
			String activityCode = String.valueOf(parameters.getFields().get("ACTIVITYCODE"));
			String workOrder = String.valueOf(parameters.getFields().get("JOBNUM"));
			responseObject = getActivity(activityCode, workOrder);
			responseArrayList.add(responseObject);
			return responseArrayList;

		} else if (queryArgs.requestName.equals("GetActivityDefault")) {
			ArrayList<Object> activityArrayList;
			String workOrder = null;
			workOrder = (String) queryArgs.parameters.getFields().get("JOBNUM");// getting WO
			activityArrayList = getDefaultActivityForWorkOrder(workOrder);
			if (activityArrayList != null)
				return activityArrayList;
		}
		else if (queryArgs.requestName.equals("GetActivityWarranty")) {
			ArrayList<Object> warrantyArrayList;
			String workOrder = null;
			String sysLevel = null;
			String asmLevel = null;
			String compLevel = null;
			String reasonForRepair=null;
			String workAccomplished=null;
			workOrder = (String) queryArgs.parameters.getFields().get("JOBNUM");// getting WO
			// Copies the request fields so the level keys can be probed. The three key shapes are
			// tried from fewest levels (C3, system only) through C2 (system and assembly) to all
			// three, and only the first one present is used.
			HashMap<String,Object> warrentyHashMap = new HashMap<String,Object>(queryArgs.parameters.getFields());// getting additional fields
			if(warrentyHashMap.containsKey("SYSLEVEL_NN_C3")){
				sysLevel=(String) warrentyHashMap.get("SYSLEVEL_NN_C3");
			}
			else if(warrentyHashMap.containsKey("SYSLEVEL_NN_C2")){
				sysLevel=(String) warrentyHashMap.get("SYSLEVEL_NN_C2");
				asmLevel=(String) warrentyHashMap.get("ASMLEVEL_NN_C2");
			}
			else if(warrentyHashMap.containsKey("SYSLEVEL")){
				sysLevel=(String) warrentyHashMap.get("SYSLEVEL");
				asmLevel=(String) warrentyHashMap.get("ASMLEVEL");
				compLevel=(String) warrentyHashMap.get("COMPLEVEL");
			}
			// Reason and work-accomplished travel together: both are read only when
			// REASONFORREPAIR is present, otherwise both stay null.
			if(warrentyHashMap.containsKey("REASONFORREPAIR")){
				reasonForRepair=(String) warrentyHashMap.get("REASONFORREPAIR");
				workAccomplished=(String) warrentyHashMap.get("WORKACCOMPLISHED");
			}
			warrantyArrayList = getActivityWarranty(workOrder, sysLevel, asmLevel, compLevel,reasonForRepair,workAccomplished);
			// getActivityWarranty always adds exactly one map, so this check passes whenever the
			// helper returns.
			if (!warrantyArrayList.isEmpty())
				return warrantyArrayList;
		}
		else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd) {

			// The response carries only the two key columns of the new row. addActivity always
			// returns true, so this branch does not reach the fall-through null.
			R5ACTIVITIES activity = (R5ACTIVITIES) queryArgs.model;
			if (addActivity(activity)) {
				ArrayList<Object> responseArrayList = new ArrayList<Object>();
				HashMap<String, Object> responseHashMap = new HashMap<String, Object>();
				responseHashMap.put("ACT_EVENT", activity.ACT_EVENT);
				responseHashMap.put("ACT_ACT", activity.ACT_ACT);
				responseArrayList.add(responseHashMap);
				return responseArrayList;
			}

		} else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync) {
			R5ACTIVITIES activity = (R5ACTIVITIES) queryArgs.model;
			// Confirmation handshake for a sync. While not rolling back, a non-blank
			// ACT_CONFIRMDELETE other than "confirmed" stops the update and returns null. A fault
			// is set only when a task change would discard filled-in checklist entries. A blank
			// value or "confirmed" goes straight to updateActivity. Example: value "pending",
			// stored task T1, new task T2 and one updated checklist line give the continue prompt.
			if (!rollBackRecord && !EAMGenericUtility.isStringBlank(activity.ACT_CONFIRMDELETE) && !activity.ACT_CONFIRMDELETE.equals("confirmed")) {
				String deleteMessage= validateTaskForDelete(activity);
				if(!EAMGenericUtility.isStringBlank(deleteMessage)){
					error = new ServiceError();
					error.setFault(deleteMessage);
				}
				return null;
			}
			if (updateActivity(activity)) {
				ArrayList<Object> responseArrayList = new ArrayList<Object>();
				HashMap<String, Object> responseHashMap = new HashMap<String, Object>();
				responseHashMap.put("ACT_EVENT", activity.ACT_EVENT);
				responseHashMap.put("ACT_ACT", activity.ACT_ACT);
				responseArrayList.add(responseHashMap);
				return responseArrayList;

			}

		} else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete) {

			R5ACTIVITIES activity = (R5ACTIVITIES) queryArgs.model;
			// Deletion is allowed only for rows whose stored DMLTYPE is still 'A' as written by
			// addActivity. Other rows get the already-synchronized fault with code "0".
			if (isDmlTypeA((R5ACTIVITIES) queryArgs.model)) {
				// Dependent records are checked first and refuse the delete outright. Only when
				// none exist is the checklist prompt considered, so deleteMessage is null when the
				// second check begins.
				String deleteMessage = validateDeleteActivity(activity);
				if (deleteMessage != null) {
					error = new ServiceError();
					error.setFault(deleteMessage);
					return null;
				}
				if (!EAMGenericUtility.isStringBlank(activity.ACT_CONFIRMDELETE) && !activity.ACT_CONFIRMDELETE.equals("confirmed"))
					deleteMessage = validateTaskForDelete(activity);
				if (deleteMessage != null) {
					error = new ServiceError();
					error.setFault(deleteMessage);
					return null;
				}
				// Checklist lines and their queue entries are removed before the activity itself.
				// The response repeats the deleted keys.
				deleteChecklistForActivity(activity);
				if (deleteActivity(activity)) {
					ArrayList<Object> responseArrayList = new ArrayList<Object>();
					HashMap<String, Object> responseHashMap = new HashMap<String, Object>();
					responseHashMap.put("ACT_EVENT", activity.ACT_EVENT);
					responseHashMap.put("ACT_ACT", activity.ACT_ACT);
					responseArrayList.add(responseHashMap);
					return responseArrayList;
				}
			} else {
				error = new ServiceError();
				error.setFault(EAMGenericUtility
						.getString("Cannot delete this Activity. This Activity has already been synchronized."));
				error.setFaultCode("0");
			}
		}
		return null;
	}

	/**
	 * Loads the first matching activity row, joined with its trade, into a fresh model. It then
	 * decorates additionalFields with security flags, DMLTYPE and UDF values. When no row matches,
	 * the model is returned with every field unset rather than as null. The activity's own DMLTYPE
	 * is read through the ACTDMLTYPE alias.
	 */
	private R5ACTIVITIES getActivity(String activityCode, String workOrder) {

		R5ACTIVITIES activityModel = new R5ACTIVITIES();
		ArrayList<Object> activityFields = new ArrayList<Object>();
		DBManager dbManager = new DBManager();

		EAMGridData gridDataObject = new EAMGridData();

		String query = "Select *, Act.DMLTYPE as ACTDMLTYPE FROM R5ACTIVITIES Act LEFT OUTER JOIN R5TRADES Trd ON Act.ACT_TRADE = Trd.TRD_CODE WHERE Act.ACT_EVENT = "
				+ dbManager.sqlSafe(workOrder) + " and Act.ACT_ACT = " + dbManager.sqlSafe(activityCode);

		gridDataObject = dbManager.getData(query);

		if (gridDataObject.fieldValues.size() > 0) {
			// ACT_EVENT and ACT_ACT must be set before getActivityCheckList runs below, because
			// its query filters on them.
			activityModel.ACT_EVENT = workOrder;
			activityModel.ACT_EVENTORG = EAMGenericUtility.getSessionData().getLogInUser().getLoginOrg();
			activityModel.ACT_ACT = gridDataObject.getFieldAsString("ACT_ACT", 0);
			activityModel.ACT_NOTE = gridDataObject.getFieldAsString("ACT_NOTE", 0);
			activityModel.ACT_TRADE = gridDataObject.getFieldAsString("ACT_TRADE", 0);
			activityModel.ACT_COMPLOCATION = gridDataObject.getFieldAsString("ACT_COMPLOCATION", 0);
			// Task and task revision, like material list and its revision, are kept or cleared as
			// pairs, decided by whether the code itself is blank. The material revision column is
			// named ACT_MATLREV.
			if (EAMGenericUtility.isStringBlank(gridDataObject.getFieldAsString("ACT_TASK", 0))) {
				activityModel.ACT_TASK = null;
				activityModel.ACT_TASKREV = null;
			} else {
				activityModel.ACT_TASK = gridDataObject.getFieldAsString("ACT_TASK", 0);
				activityModel.ACT_TASKREV = gridDataObject.getFieldAsString("ACT_TASKREV", 0);
			}

			if (!EAMGenericUtility.isStringBlank(gridDataObject.getFieldAsString("ACT_MATLIST", 0))) {
				activityModel.ACT_MATLIST = gridDataObject.getFieldAsString("ACT_MATLIST", 0);
				activityModel.ACT_MATLISTREV = gridDataObject.getFieldAsString("ACT_MATLREV", 0);
			} else {
				activityModel.ACT_MATLIST = null;
				activityModel.ACT_MATLISTREV = null;
			}

			if (!EAMGenericUtility.isStringBlank(activityModel.ACT_TASK)) {
				getActivityCheckList(activityModel);
			}

			// Blank hire and defer-maintenance flags default to "-".
			if (!EAMGenericUtility.isStringBlank(gridDataObject.getFieldAsString("ACT_HIRE", 0))) {
				activityModel.ACT_HIRE = gridDataObject.getFieldAsString("ACT_HIRE", 0);

			} else {
				activityModel.ACT_HIRE = "-";
			}

			if (!EAMGenericUtility.isStringBlank(gridDataObject.getFieldAsString("ACT_DEFERMAINTENANCE", 0))) {
				activityModel.ACT_DEFERMAINTENANCE = gridDataObject.getFieldAsString("ACT_DEFERMAINTENANCE", 0);
			} else {
				activityModel.ACT_DEFERMAINTENANCE = "-";
			}
			activityModel.ACT_PERSONS = gridDataObject.getFieldAsString("ACT_PERSONS", 0);
			activityModel.ACT_EST = gridDataObject.getFieldAsString("ACT_EST", 0);
			activityModel.ACT_COMPLETED = gridDataObject.getFieldAsString("ACT_COMPLETED", 0);
			activityModel.ACT_START = gridDataObject.getFieldAsDate("ACT_START", 0);
			Integer durationActivity = 0;

			// The end date is start plus duration minus one. A stored duration of 1 passes an
			// offset of 0, and a duration of 3 passes an offset of 2.
			durationActivity = gridDataObject.getFieldAsNumber("ACT_DURATION", 0).intValue();
			activityModel.ACT_END = calculateEndDateWithDuration(durationActivity - 1, activityModel.ACT_START);

			// Security flags are stored as the strings "true" or "false". A department value other
			// than "+" or "-" leaves that key unset, and a null JT-auth map leaves both auth keys
			// unset.
			BaseSecurityService securityServices = new BaseSecurityService(workOrder);

			String departmentValue = securityServices.getDeptSecurity();
			if (departmentValue.compareTo("+") == 0) {
				activityModel.additionalFields.put("WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "true");
			} else if (departmentValue.compareTo("-") == 0) {
				activityModel.additionalFields.put("WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "false");
			}

			HashMap jtAuthSecureHashMap = securityServices.getJAUTHSecurity();
			if (jtAuthSecureHashMap != null) {
				if (jtAuthSecureHashMap.get("JTA_UPDATE").equals("true")) {
					activityModel.additionalFields.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "true");
				} else if (jtAuthSecureHashMap.get("JTA_UPDATE").equals("false")) {
					activityModel.additionalFields.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "false");
				}
				if (jtAuthSecureHashMap.get("JTA_DELETE").equals("true")) {
					activityModel.additionalFields.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "true");
				} else if (jtAuthSecureHashMap.get("JTA_DELETE").equals("false")) {
					activityModel.additionalFields.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "false");
				}
			}

			Boolean workRequestValue = securityServices.getWorkRequestSecurity();
			if (workRequestValue) {
				activityModel.additionalFields.put("WORKORDEREXT_IS_WORKREQUEST", "true");
			} else {
				activityModel.additionalFields.put("WORKORDEREXT_IS_WORKREQUEST", "false");
			}

			Boolean isCompletedValue = securityServices.getIsCompletedSecurity();
			if (isCompletedValue) {
				activityModel.additionalFields.put("WORKORDEREXT_IS_COMPLETED", "true");
			} else {
				activityModel.additionalFields.put("WORKORDEREXT_IS_COMPLETED", "false");
			}
			String actDmlType = gridDataObject.getFieldAsString("ACTDMLTYPE", 0);
			activityModel.additionalFields.put("DMLTYPE", actDmlType);

			// Blank warranty and VMRS code columns become null rather than blank strings.
			if (!EAMGenericUtility.isStringBlank(gridDataObject.getFieldAsString("ACT_WARRANTY", 0))) {
				activityModel.ACT_WARRANTY = gridDataObject.getFieldAsString("ACT_WARRANTY", 0);
			} else {
				activityModel.ACT_WARRANTY = null;
			}
			if (!EAMGenericUtility.isStringBlank(gridDataObject.getFieldAsString("ACT_MANUFACT", 0))) {
				activityModel.ACT_MANUFACT = gridDataObject.getFieldAsString("ACT_MANUFACT", 0);
			} else {
				activityModel.ACT_MANUFACT = null;
			}
			if (!EAMGenericUtility.isStringBlank(gridDataObject.getFieldAsString("ACT_RPC", 0))) {
				activityModel.ACT_RPC = gridDataObject.getFieldAsString("ACT_RPC", 0);
			} else {
				activityModel.ACT_RPC = null;
			}

			if (!EAMGenericUtility.isStringBlank(gridDataObject.getFieldAsString("ACT_WAP", 0))) {
				activityModel.ACT_WAP = gridDataObject.getFieldAsString("ACT_WAP", 0);
			} else {
				activityModel.ACT_WAP = null;
			}

			if (!EAMGenericUtility.isStringBlank(gridDataObject.getFieldAsString("ACT_TPF", 0))) {
				activityModel.ACT_TPF = gridDataObject.getFieldAsString("ACT_TPF", 0);
			} else {
				activityModel.ACT_TPF = null;
			}

			// The level columns are split into the shape-specific fields only when a system level
			// exists.
			if (!EAMGenericUtility.isStringBlank(gridDataObject.getFieldAsString("ACT_SYSLEVEL", 0))) {
				setVMRSXMLPathFromLocal(gridDataObject, activityModel);
			}

			activityModel = getUDFFields(activityModel, gridDataObject);
		}
		return activityModel;
	}
	
	/**
	 * Maps the three stored level columns onto one of three field sets by how many levels are
	 * filled. System only goes to the _NN_C3 field, system plus assembly to the _NN_C2 pair, and
	 * all three to the plain fields. Any other combination, such as system and component without
	 * assembly, sets nothing. updateVMRSXMLPathToArray reverses this mapping for writes.
	 */
	public void setVMRSXMLPathFromLocal(EAMGridData gridDataObject, R5ACTIVITIES activityModel) {
		String sysLevel = gridDataObject.getFieldAsString("ACT_SYSLEVEL", 0);
		String asmLevel = gridDataObject.getFieldAsString("ACT_ASMLEVEL", 0);
		String compLevel = gridDataObject.getFieldAsString("ACT_COMPLEVEL", 0);

		if (!EAMGenericUtility.isStringBlank(sysLevel) && !EAMGenericUtility.isStringBlank(asmLevel)
				&& (EAMGenericUtility.isStringBlank(compLevel))) {
			activityModel.ACT_SYSLEVEL_NN_C2 = sysLevel;
			activityModel.ACT_ASMLEVEL_NN_C2 = asmLevel;
		} else if (!EAMGenericUtility.isStringBlank(sysLevel) && EAMGenericUtility.isStringBlank(asmLevel)
				&& (EAMGenericUtility.isStringBlank(compLevel))) {
			activityModel.ACT_SYSLEVEL_NN_C3 = sysLevel;
		} else if (!EAMGenericUtility.isStringBlank(sysLevel) && !EAMGenericUtility.isStringBlank(asmLevel)
				&& !EAMGenericUtility.isStringBlank(compLevel)) {
			activityModel.ACT_SYSLEVEL = sysLevel;
			activityModel.ACT_ASMLEVEL = asmLevel;
			activityModel.ACT_COMPLEVEL = compLevel;
		}
	}

	/**
	 * The _DISP fields decide the shape, and the matching value fields fill a three-slot list of
	 * system, assembly and component, with null in unused slots. Example: system and assembly
	 * displayed with component blank gives [ACT_SYSLEVEL_NN_C2, ACT_ASMLEVEL_NN_C2, null]. When no
	 * shape matches, the list is empty.
	 */
	public ArrayList<String> updateVMRSXMLPathToArray(R5ACTIVITIES activityModel) {
		ArrayList<String> levelList = new ArrayList<String>();
		if (!EAMGenericUtility.isStringBlank(activityModel.ACT_SYSLEVEL_DISP)
				&& !EAMGenericUtility.isStringBlank(activityModel.ACT_ASMLEVEL_DISP)
				&& (EAMGenericUtility.isStringBlank(activityModel.ACT_COMPLEVEL_DISP))) {
			levelList.add(0, activityModel.ACT_SYSLEVEL_NN_C2);
			levelList.add(1, activityModel.ACT_ASMLEVEL_NN_C2);
			levelList.add(2, null);
		} else if (!EAMGenericUtility.isStringBlank(activityModel.ACT_SYSLEVEL_DISP)
				&& EAMGenericUtility.isStringBlank(activityModel.ACT_ASMLEVEL_DISP)
				&& (EAMGenericUtility.isStringBlank(activityModel.ACT_COMPLEVEL_DISP))) {
			levelList.add(0, activityModel.ACT_SYSLEVEL_NN_C3);
			levelList.add(1, null);
			levelList.add(2, null);
		} else if (!EAMGenericUtility.isStringBlank(activityModel.ACT_SYSLEVEL_DISP)
				&& !EAMGenericUtility.isStringBlank(activityModel.ACT_ASMLEVEL_DISP)
				&& !EAMGenericUtility.isStringBlank(activityModel.ACT_COMPLEVEL_DISP)) {
			levelList.add(0, activityModel.ACT_SYSLEVEL);
			levelList.add(1, activityModel.ACT_ASMLEVEL);
			levelList.add(2, activityModel.ACT_COMPLEVEL);
		}
		return levelList;
	}

	/**
	 * MAX(ACT_ACT) is an aggregate, so the query yields a row even for a work order without
	 * activities; Counter is then null. activityGridData turns that case into the first code.
	 */
	private ArrayList getDefaultActivityForWorkOrder(String WO_CODE) {
		DBManager dbManager = new DBManager();
		ArrayList<Object> activityArrayList = new ArrayList<Object>();
		EAMGridData gridDataObject;
		String query = "SELECT MAX(ACT_ACT) as Counter FROM r5Activities where Act_Event =" + dbManager.sqlSafe(WO_CODE);
		gridDataObject = dbManager.getData(query);
		if (gridDataObject.fieldValues.size() > 0) {
			activityArrayList = activityGridData(gridDataObject, WO_CODE);
		}
		return activityArrayList;
	}

	/**
	 * Returns a one-element list holding WARRANTY as "true" or "false". The work order's own
	 * evt_warranty flag is checked first. Because || short-circuits, VMRSWarrantyValidation runs
	 * only when that flag is not set. A missing work order row counts as no flag.
	 */
	private ArrayList getActivityWarranty(String WO_CODE, String sysLevel,String asmLevel,String compLevel,String reasonForRepair ,String workAccomplished) {
		DBManager dbManager = new DBManager();
		HashMap<String, String> warrentyHashMap = new HashMap<String, String>();
		ArrayList<Object> warrantyArrayList = new ArrayList<Object>();
		EAMGridData gridDataObject;
		String query = "Select evt_warranty from r5events where evt_code=" + dbManager.sqlSafe(WO_CODE);
		gridDataObject = dbManager.getData(query);
		Boolean warranty= false;
		warranty=gridDataObject.fieldValues.size() > 0 ? EAMGenericUtility.isFlagValueChecked(gridDataObject.getFieldAsString("evt_warranty", 0), false) :false;
		warranty=warranty||VMRSWarrantyValidation(WO_CODE, sysLevel, asmLevel, compLevel,reasonForRepair,workAccomplished);
		warrentyHashMap.put("WARRANTY", String.valueOf(warranty));
		warrantyArrayList.add(warrentyHashMap);
		return warrantyArrayList;
	}
	
	/**
	 * Returns true only when a coverage query yields 'X'. Time-based coverages are tried first,
	 * and the usage-based query runs only when none match, reusing the same component condition.
	 * An empty system level returns false without touching the database.
	 */
	private Boolean VMRSWarrantyValidation(String workOrderName,String sysLevel,String asmLevel,String compLevel,String reasonForRepair,String workAccomplished)
	{
		if(EAMGenericUtility.isEmptyString(sysLevel)) //When xmlPath not available
			return false;
		DBManager dbManager = new DBManager();
		EAMGridData gridDataObj;
		String warrantyCheck=null;
		
		String query="";
		// Time-based coverage must be active, have no unit of measure, and include today between
		// its start and expiration dates. These are SQLite date expressions. A null start becomes
		// two days ago and a null expiration two days ahead, so an open end always contains today.
		query ="SELECT 'X' warrantyCheck FROM r5events, r5warcoverages WHERE evt_code="+dbManager.sqlSafe(workOrderName)+
				" AND wcv_object=evt_object AND wcv_object_org=evt_object_org" +
				" AND wcv_active='+'  AND wcv_uom IS NULL" +
				" AND date('now') BETWEEN date(COALESCE(wcv_startdate,date('now','-2 days'))) AND date(COALESCE(wcv_expirationdate,"
				+ "date('now','+2 days')))  AND EXISTS (SELECT 1 FROM r5warcomponents WHERE wcm_warranty=wcv_warranty AND " ;
		// The system level must match exactly. For assembly and component, ifnull(wcm_column,
		// value) lets a null coverage column take the requested value, so it matches anything, and
		// 'xz' fills both sides when both are null. Example: a null wcm_asmlevel with requested
		// assembly 020 compares 020 with 020 and matches; wcm_asmlevel 030 against 020 fails.
		String extraCondition="(wcm_syslevel="+dbManager.sqlSafe(sysLevel)+" and ifnull(ifnull(wcm_asmlevel,"
				+ dbManager.sqlSafe(asmLevel)+"),'xz')=ifnull("+dbManager.sqlSafe(asmLevel)+",'xz') and ifnull(ifnull(wcm_complevel,"+dbManager.sqlSafe(compLevel)+
				"),'xz')=ifnull("+dbManager.sqlSafe(compLevel)+",'xz'))";
		// Reason-for-repair and work-accomplished join the same wildcard matching only when the
		// 11.1 feature gate is on.
		if(EAMGenericUtility.enableFeatureForVersion("11.1"))
			extraCondition=extraCondition+" and ifnull(ifnull(wcm_reasonforrepair,"+
			dbManager.sqlSafe(reasonForRepair)+"),'xz')=ifnull("+dbManager.sqlSafe(reasonForRepair)+",'xz') and ifnull(ifnull(wcm_workaccomplished,"+
			dbManager.sqlSafe(workAccomplished)+"),'xz')=ifnull("+dbManager.sqlSafe(workAccomplished)+",'xz')";
		query +=extraCondition+")";
		gridDataObj = dbManager.getData(query);
		warrantyCheck=(gridDataObj.fieldValues.size() > 0)? gridDataObj.getFieldAsString("warrantyCheck", 0) :null;
		if(warrantyCheck==null){
			// Usage-based coverage requires the object's total usage, defaulting to '0', to lie
			// between the coverage's start usage and expiration. A missing bound falls back to the
			// usage itself, so it never excludes. Units of measure must match between the usage
			// definition and the coverage.
			query="SELECT 'X' warrantyCheck FROM r5events, r5objusagedefs, r5warcoverages WHERE evt_code="+dbManager.sqlSafe(workOrderName)+
					" AND oud_object=evt_object AND oud_object_org=evt_object_org AND wcv_object=evt_object AND wcv_object_org=evt_object_org"+
					" AND oud_uom=wcv_uom AND wcv_active='+' AND (ifnull(oud_totalusage,'0') BETWEEN ifnull( wcv_startusage, ifnull( oud_totalusage, '0' ))"
					+" AND ifnull( wcv_expiration, ifnull( oud_totalusage, '0' )))" +
					"  AND EXISTS (SELECT 1 FROM r5warcomponents WHERE wcm_warranty=wcv_warranty AND " ;
			query=query+extraCondition+")";
			gridDataObj = dbManager.getData(query);
			if(gridDataObj.fieldValues.size() > 0){
				warrantyCheck=gridDataObj.getFieldAsString("warrantyCheck", 0);
			}
		}
		return ((warrantyCheck!= null)&&(warrantyCheck.equals("X")))? true : false;
	}

	/**
	 * Scans every column name in the joined result, but only names containing an ACT_UDF prefix
	 * pass. The ACT_ prefix is stripped for the key, so ACT_UDFCHAR01 becomes UDFCHAR01, the form
	 * updateUDFFields expects back. A blank date leaves its key absent, so it is not rewritten
	 * later. Other blank types are kept as null and later written as NULL.
	 */
	private R5ACTIVITIES getUDFFields(R5ACTIVITIES activityModel, EAMGridData gridDataObject) {
		for (int i = 0; i < gridDataObject.fieldName.length; i++) {
			String fieldName = gridDataObject.fieldName[i];
			if (fieldName.contains("ACT_UDFCHAR") || fieldName.contains("ACT_UDFNUM")
					|| fieldName.contains("ACT_UDFDATE") || fieldName.contains("ACT_UDFCHKBOX")) {
				String newFieldName = fieldName.replace("ACT_", "");
				if (fieldName.contains("UDFDATE")) {
					if (!EAMGenericUtility.isStringBlank(gridDataObject.getFieldAsString(fieldName, 0)))
						activityModel.additionalFields.put(newFieldName,
								gridDataObject.getFieldAsDate(fieldName, 0));
				} else {
					if (!EAMGenericUtility.isStringBlank(gridDataObject.getFieldAsString(fieldName, 0)))
						activityModel.additionalFields.put(newFieldName, gridDataObject.getFieldAsString(fieldName, 0));
					else
						activityModel.additionalFields.put(newFieldName, null);
				}

			}

		}
		return activityModel;
	}

	/**
	 * Appends ",ACT_<key>=<value>" for each UDF key in additionalFields; the caller adds the WHERE
	 * clause. For "add", the incoming query is discarded and replaced by an update that sets
	 * ACT_ACT to its own value, which gives the comma pieces a head; with no UDF key the result is
	 * null. For "update", the pieces extend the caller's SET list. Example: add with UDFCHAR01
	 * "abc" and UDFNUM02 "5" gives update R5ACTIVITIES set ACT_ACT=<code>,ACT_UDFCHAR01=<sqlSafe
	 * of abc>,ACT_UDFNUM02=5.
	 */
	private String updateUDFFields(String Query, R5ACTIVITIES activityModel, String operation) {
		DBManager dbManager = new DBManager();
		Boolean hasUDFFields = false;
		if (operation.compareTo("add") == 0) {
			Query = String.format("update R5ACTIVITIES set ACT_ACT=%s", dbManager.sqlSafe(activityModel.ACT_ACT));
		}
		for (Map.Entry<String, Object> entry : activityModel.additionalFields.entrySet()) {
			String fieldName = entry.getKey();
			// Keys are spliced into SQL as bare column names, so any key with characters other
			// than letters, digits and underscore is skipped.
			if (!isColumnIdentifier(fieldName))
				continue;
			if (fieldName.contains("UDFCHAR") || fieldName.contains("UDFNUM") || fieldName.contains("UDFDATE")
					|| fieldName.contains("UDFCHKBOX")) {
				if (operation.compareTo("add") == 0)
					hasUDFFields = true;
				// A null value becomes =NULL for every UDF type. Numbers go through
				// numericLiteral, dates are cast to Date and formatted, and all other types are
				// cast to String, so a value of another class throws ClassCastException.
				if (activityModel.additionalFields.get(fieldName) == null)
					Query = Query + ",ACT_" + fieldName + "=NULL";
				else if (activityModel.additionalFields.containsKey(fieldName)) {
					if (fieldName.contains("UDFNUM"))
						Query = Query + ",ACT_" + fieldName + "=" + numericLiteral(entry.getValue());
					else if (fieldName.contains("UDFDATE")) {
						String dateValue = "'" + EAMGenericUtility.date_SimpleFormat(
								(Date) activityModel.additionalFields.get(fieldName)) + "'";
						Query = Query + ",ACT_" + fieldName + "=" + dateValue;
					} else
						Query = Query + ",ACT_" + fieldName + "="
								+ dbManager.sqlSafe((String) activityModel.additionalFields.get(fieldName));
				}
			}
		}
		if (operation.compareTo("add") == 0) {
			if (!hasUDFFields)
				Query = null;
		}
		return Query;

	}

	private boolean isColumnIdentifier(String fieldName) {
		return fieldName != null && fieldName.matches("[A-Za-z0-9_]+");
	}

	/**
	 * BigDecimal accepts only numeric text, so a non-numeric value throws NumberFormatException.
	 * toPlainString avoids exponent form: "1E+3" becomes "1000", and " 12.50 " becomes "12.50"
	 * after the trim.
	 */
	private String numericLiteral(Object value) {
		return new BigDecimal(value.toString().trim()).toPlainString();
	}

	/**
	 * Passes the whole-number part of duration to EAMGenericUtility.addDate as text. getActivity
	 * supplies the stored duration minus one.
	 */
	private Date calculateEndDateWithDuration(Number duration, Date startDate) {
		Date endDate = EAMGenericUtility.addDate(startDate, Integer.toString(duration.intValue()));
		return endDate;
	}

	/**
	 * Sets ACTIVITY_HAS_CHECKLISTITEMS_UPDATED when any checklist line already has an update
	 * stamp, and HAS_CHECKLIST_ITEMS when the task carries an active checklist. Both flags are
	 * only ever set to "true", so an absent key means no.
	 */
	private void getActivityCheckList(R5ACTIVITIES activityModel) {

		DBManager dbManager = new DBManager();
		EAMGridData gridDataObject;
		String query = "Select ACK_CODE, ACK_EVENT, ACK_ACT, ACK_DESC, ACK_SEQUENCE, ACK_COMPLETED, ACK_NOTES,ACK_UPDATED, ACK_UPDATEDBY from R5ACTCHECKLISTS where ACK_EVENT= "
				+ dbManager.sqlSafe(activityModel.ACT_EVENT) + " and ACK_ACT= " + dbManager.sqlSafe(activityModel.ACT_ACT);

		gridDataObject = dbManager.getData(query);
		if (gridDataObject.fieldValues.size() > 0) {
			// Every returned checklist row's ACK_UPDATED is looked at until one is set.
			for (int i = 0; i < gridDataObject.fieldValues.size(); i++) {
				if (!EAMGenericUtility.isStringBlank(gridDataObject.getFieldAsString("ACK_UPDATED", i))) {
					activityModel.additionalFields.put("ACTIVITY_HAS_CHECKLISTITEMS_UPDATED", "true");
					break;
				}
			}
		}
		if (isCheckListForTask(activityModel.ACT_TASK)) {
			activityModel.additionalFields.put("HAS_CHECKLIST_ITEMS", "true");
		}
	}

	/**
	 * Counts checklist lines for the task whose task record has TSK_ACTIVECHECKLIST '+'. A count
	 * of zero gives false, while an empty result gives true.
	 */
	private Boolean isCheckListForTask(String taskCode) {
		DBManager dbManager = new DBManager();
		EAMGridData gridDataObject;
		String query = "select count(*) as cnt from R5TASKCHECKLISTS, r5tasks where TCH_TASK = "
				+ dbManager.sqlSafe(taskCode) + "and TCH_TASK=TSK_CODE and TSK_ACTIVECHECKLIST = '+'";
		gridDataObject = dbManager.getData(query);
		return gridDataObject.fieldValues.size() > 0 ? (gridDataObject.getFieldAsNumber("cnt", 0).intValue() > 0) : true;

	}

	/**
	 * Runs before each update. When the incoming material list is non-blank, the list currently
	 * stored on the row has its parts deleted, along with queue entries whose table key starts
	 * with nullMLP_MATLIST=<list>. It always returns true, so updateActivity never stops here.
	 */
	private Boolean checkForMatListChange(R5ACTIVITIES activityModel) {
		DBManager dbManager = new DBManager();
		EAMGridData gridDataObject;

		if (!EAMGenericUtility.isStringBlank(activityModel.ACT_MATLIST)
				&& !activityModel.ACT_MATLIST.equals("V%")) {
			String query = "Select ACT_MATLIST from R5Activities where act_act= " + dbManager.sqlSafe(activityModel.ACT_ACT)
					+ " and act_event=" + dbManager.sqlSafe(activityModel.ACT_EVENT);
			gridDataObject = dbManager.getData(query);
			if (gridDataObject.fieldValues.size() > 0) {
				if (!EAMGenericUtility.isEmptyString(gridDataObject.getFieldAsString("ACT_MATLIST", 0))) {
					// The stored material list's parts and their queue entries are removed
					String actMatList = gridDataObject.getFieldAsString("ACT_MATLIST", 0);
					query = "Delete from R5MATLPARTS where mlp_matlist= " + dbManager.sqlSafe(actMatList);
					dbManager.executeNonQuery(query);
					String tablekey = "nullMLP_MATLIST=" + actMatList;
					query = "Delete from R5QUEUE where QUE_TABLEKEY like " + dbManager.sqlSafe(tablekey + "%");
					dbManager.executeNonQuery(query);
				}
			}
		}
		return true;

	}

	/**
	 * Builds the defaults for a new activity. The code is the current maximum plus the INCRLINO
	 * increment: a maximum of 20 with increment 10 gives "30", and no activities (null or 0
	 * maximum) gives "10". A blank increment counts as 0. Start and end dates are both today in
	 * organization time, reduced to the date by formatting as yyyy-MM-dd and parsing back.
	 */
	private ArrayList activityGridData(EAMGridData gridDataObject, String workOrder) {
		String activityCode = null;
		Number result = null;
		int defaultCounterValue = 0;
		HashMap<String, Object> activityHashMap = new HashMap<String, Object>();
		ArrayList<Object> activityArrayList = new ArrayList<Object>();
		if (gridDataObject.fieldValues.size() > 0) {
			result = gridDataObject.getFieldAsNumber("Counter", 0);
			String activityIncrementVal = EAMGenericUtility.getINCRLINO("INCRLINO");
			if (!EAMGenericUtility.isStringBlank(activityIncrementVal))
				defaultCounterValue = Integer.parseInt(activityIncrementVal);
			if (gridDataObject.getFieldAsNumber("Counter", 0) != null && result.intValue() != 0)
				activityCode = Integer
						.toString(gridDataObject.getFieldAsNumber("Counter", 0).intValue() + defaultCounterValue);
			else
				activityCode = Integer.toString(defaultCounterValue);
			
			String warranty = getWorkOrderWarranty(workOrder);
			// The warranty flag is accepted either as "+" or as the text "true".
			// getWorkOrderWarranty returns "-" for an unknown work order, which adds nothing.
			if(warranty.equals("+")||EAMGenericUtility.equal(warranty,"true")) {
				activityHashMap.put("ACTIVITYDEFAULT_WARRANTY", "+");
			}
			activityHashMap.put("ACTIVITYDEFAULT_ACTIVITYCODE", activityCode);
			@SuppressWarnings("unused")
			Date startDate = EAMGenericUtility.currentOrgDate();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			
			activityHashMap.put("ACTIVITYDEFAULT_ACTIVITYSTARTDATE", EAMGenericUtility.parseDate(dateFormat.format(EAMGenericUtility.currentOrgDate())));

			@SuppressWarnings("unused")
			Date endDate = EAMGenericUtility.currentOrgDate();
			activityHashMap.put("ACTIVITYDEFAULT_ACTIVITYENDDATE", EAMGenericUtility.parseDate(dateFormat.format(EAMGenericUtility.currentOrgDate())));

			activityHashMap.put("ACTIVITYDEFAULT_COMPLETED", "-");

			// The same security decoration as getActivity, written into the defaults map instead
			// of the model.
			BaseSecurityService securityServices = new BaseSecurityService(workOrder);
			String departmentValue = securityServices.getDeptSecurity();
			if (departmentValue.compareTo("+") == 0) {
				activityHashMap.put("WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "true");
			} else if (departmentValue.compareTo("-") == 0) {
				activityHashMap.put("WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "false");
			}

			HashMap jtAuthSecureHashMap = securityServices.getJAUTHSecurity();
			if (jtAuthSecureHashMap != null) {
				if (jtAuthSecureHashMap.get("JTA_UPDATE").equals("true")) {
					activityHashMap.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "true");
				} else if (jtAuthSecureHashMap.get("JTA_UPDATE").equals("false")) {
					activityHashMap.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "false");
				}
				if (jtAuthSecureHashMap.get("JTA_DELETE").equals("true")) {
					activityHashMap.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "true");
				} else if (jtAuthSecureHashMap.get("JTA_DELETE").equals("false")) {
					activityHashMap.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "false");
				}
			}

			Boolean workRequestValue = securityServices.getWorkRequestSecurity();
			if (workRequestValue) {
				activityHashMap.put("WORKORDEREXT_IS_WORKREQUEST", "true");
			} else {
				activityHashMap.put("WORKORDEREXT_IS_WORKREQUEST", "false");
			}

			Boolean isCompletedValue = securityServices.getIsCompletedSecurity();
			if (isCompletedValue) {
				activityHashMap.put("WORKORDEREXT_IS_COMPLETED", "true");
			} else {
				activityHashMap.put("WORKORDEREXT_IS_COMPLETED", "false");
			}
			activityArrayList.add(activityHashMap);
		}
		
		return activityArrayList;
	}
	
	/**
	 * Returns "-" when no work order row matches.
	 */
	private String getWorkOrderWarranty(String wo) {
		DBManager dbManager = new DBManager();
		EAMGridData gridDataObject;
		String query = "Select evt_warranty from r5events where evt_code=" + dbManager.sqlSafe(wo);
		gridDataObject = dbManager.getData(query);
		return gridDataObject.fieldValues.size() > 0 ? gridDataObject.getFieldAsString("EVT_WARRANTY", 0) : "-";
	}

	/**
	 * Inserts one row with DMLTYPE 'A', so later updates keep it an add and deletion remains
	 * allowed. In rollback mode the model's own DMLTYPE is restored, or 'N' when blank, and no
	 * queue entry is written. ACT_DURATION is the day count between start and end, and ACT_HIRE
	 * and ACT_DEFERMAINTENANCE are always stored as '-'. The component location, UDF columns and
	 * queue entry follow the insert in that order, because the UDF update targets the inserted
	 * row.
	 */
	private Boolean addActivity(R5ACTIVITIES activityModel) {
		Boolean success = true;
		Integer userTag = this.userTag;
		String activityStartDate = EAMGenericUtility.date_SimpleFormat(activityModel.ACT_START);
		int activityDuration = EAMGenericUtility.getNumDaysBtwDates(activityModel.ACT_START, activityModel.ACT_END);
		String dmlType = "A";
		if (rollBackRecord) {
			// In rollback mode additionalFields must carry a DMLTYPE entry, since toString on a
			// missing one throws NullPointerException.
			if (!EAMGenericUtility.isStringBlank(activityModel.additionalFields.get("DMLTYPE").toString()))
				dmlType = activityModel.additionalFields.get("DMLTYPE").toString();
			else
				dmlType = "N";
		}
		DBManager dbManager = new DBManager();

		String query = null;
		ArrayList<String> levelList = new ArrayList<String>();
		// Without a displayed system level, all three level columns are written as null.
		if (!EAMGenericUtility.isStringBlank(activityModel.ACT_SYSLEVEL_DISP)) {
			levelList = updateVMRSXMLPathToArray(activityModel);
		} else {
			levelList.add(0, null);
			levelList.add(1, null);
			levelList.add(2, null);
		}
		query = "insert into R5ACTIVITIES(ACT_EVENT, ACT_ACT, ACT_TRADE, ACT_TASK, ACT_START,"
				+ "ACT_DURATION, ACT_EST, ACT_PERSONS, ACT_MATLIST, ACT_MATLREV, ACT_TASKREV,"
				+ "ACT_COMPLETED, ACT_NOTE, ACT_USERTAG," + "ACT_HIRE, ACT_DEFERMAINTENANCE,"
				+ "DMLTYPE,ACT_RPC, ACT_WAP, ACT_TPF,ACT_MANUFACT,ACT_WARRANTY,ACT_SYSLEVEL,ACT_ASMLEVEL,ACT_COMPLEVEL,"
				+ "ACT_COMPLOCATION ) values (" + dbManager.sqlSafe(activityModel.ACT_EVENT) + ","
				+ dbManager.sqlSafe(activityModel.ACT_ACT) + ", " + dbManager.sqlSafe(activityModel.ACT_TRADE) + ", "
				+ dbManager.sqlSafe(activityModel.ACT_TASK) + ", " + dbManager.sqlSafe(activityStartDate) + ", "
				+ activityDuration + "," + dbManager.sqlSafe(activityModel.ACT_EST) + ", "
				+ dbManager.sqlSafe(activityModel.ACT_PERSONS) + ", "
				+ dbManager.sqlSafe(activityModel.ACT_MATLIST) + ", "
				+ dbManager.sqlSafe(activityModel.ACT_MATLISTREV) + ", " + dbManager.sqlSafe(activityModel.ACT_TASKREV)
				+ ", " + dbManager.sqlSafe(activityModel.ACT_COMPLETED) + ", "
				+ dbManager.sqlSafe(activityModel.ACT_NOTE) + ", " + dbManager.sqlSafe(userTag) + ", " + "'-'  , " + " '-'  , "
				+ dbManager.sqlSafe(dmlType) + ", " + dbManager.sqlSafe(activityModel.ACT_RPC) + ", "
				+ dbManager.sqlSafe(activityModel.ACT_WAP) + ", " + dbManager.sqlSafe(activityModel.ACT_TPF) + ", "
				+ dbManager.sqlSafe(activityModel.ACT_MANUFACT) + ", "
				+ dbManager.sqlSafe(activityModel.ACT_WARRANTY) + ", " + dbManager.sqlSafe(levelList.get(0)) + ", "
				+ dbManager.sqlSafe(levelList.get(1)) + ", " + dbManager.sqlSafe(levelList.get(2)) + ","
				+ dbManager.sqlSafe(activityModel.ACT_COMPLOCATION) + ")" + " ";
		dbManager.executeNonQuery(query);
		
		// A new component location is registered once and marked 'A', which lets deleteActivity
		// remove it later.
		if(!EAMGenericUtility.isStringBlank(activityModel.ACT_COMPLOCATION)) {
			if (!isCoponentLevelExists(activityModel.ACT_COMPLOCATION)) {
				query = String.format("insert into R5COMPONENTLOCATIONS (COMPLOCATION, DMLTYPE) values (%s, %s)",
						dbManager.sqlSafe(activityModel.ACT_COMPLOCATION), "'A'");
				dbManager.executeNonQuery(query);
			}
		}
		
		// In add mode updateUDFFields ignores the insert text passed in and returns either the UDF
		// update or null. The WHERE clause pins that update to the new row.
		query = updateUDFFields(query, activityModel, "add");
		if (!EAMGenericUtility.isStringBlank(updateUDFFields(query, activityModel, "add"))) {
			dbManager.executeNonQuery(query + " where ACT_EVENT = "
					+ dbManager.sqlSafe(activityModel.ACT_EVENT) + " and ACT_ACT = "
					+ dbManager.sqlSafe(activityModel.ACT_ACT));
		}
		if (!rollBackRecord) {
			updateQueue("R5ACTIVITIES", getTableKey(activityModel), DMLType.DMLTypeAdd, getParamKey(activityModel));
		}
		return success;
	}

	/**
	 * Rewrites every editable column from the model. The DMLTYPE CASE keeps a row still marked 'A'
	 * as an add and otherwise stores 'M', or 'N' in rollback mode. The queue entry follows the
	 * same rule, so an unsynced row is sent as one add rather than an add plus a modify.
	 * Material-list parts are cleared first by checkForMatListChange.
	 */
	private Boolean updateActivity(R5ACTIVITIES activityModel) {

		Boolean success = true;
		if (!checkForMatListChange(activityModel))
			return false;
		String activityStartDate = EAMGenericUtility.date_SimpleFormat(activityModel.ACT_START);
		String dmlType = "M";
		if (rollBackRecord) {
			dmlType = "N";
		}

		int activityDuration = EAMGenericUtility.getNumDaysBtwDates(activityModel.ACT_START, activityModel.ACT_END);
		DBManager dbManager = new DBManager();

		String query = null;
		ArrayList<String> levelList = new ArrayList<String>();
		if (!EAMGenericUtility.isStringBlank(activityModel.ACT_SYSLEVEL_DISP)) {
			levelList = updateVMRSXMLPathToArray(activityModel);
		} else {
			levelList.add(0, null);
			levelList.add(1, null);
			levelList.add(2, null);
		}
		
		query = "update R5ACTIVITIES set ACT_TRADE=" + dbManager.sqlSafe(activityModel.ACT_TRADE) + " , "
				+ "ACT_TASK = " + dbManager.sqlSafe(activityModel.ACT_TASK) + " , " + "ACT_START = "
				+ dbManager.sqlSafe(activityStartDate) + " , " + "ACT_DURATION = " + activityDuration + " , "
				+ "ACT_EST = " + dbManager.sqlSafe(activityModel.ACT_EST) + " , " + "ACT_PERSONS = "
				+ dbManager.sqlSafe(activityModel.ACT_PERSONS) + " , " + "ACT_MATLIST = "
				+ dbManager.sqlSafe(activityModel.ACT_MATLIST) + " , " + "ACT_MATLREV = "
				+ dbManager.sqlSafe(activityModel.ACT_MATLISTREV) + " , " + "ACT_TASKREV = "
				+ dbManager.sqlSafe(activityModel.ACT_TASKREV) + " , "
				+ "ACT_COMPLETED = " + dbManager.sqlSafe(activityModel.ACT_COMPLETED)
				+ " , ACT_NOTE=" + dbManager.sqlSafe(activityModel.ACT_NOTE)+" , ACT_SYSLEVEL=" + dbManager.sqlSafe(levelList.get(0))
				+ ", ACT_ASMLEVEL=" + dbManager.sqlSafe(levelList.get(1)) + ", ACT_COMPLEVEL=" + dbManager.sqlSafe(levelList.get(2)) +
				", ACT_COMPLOCATION =" +dbManager.sqlSafe(activityModel.ACT_COMPLOCATION)+", ACT_RPC=" + dbManager.sqlSafe(activityModel.ACT_RPC)+
				", ACT_WAP=" + dbManager.sqlSafe(activityModel.ACT_WAP)+", ACT_TPF=" + dbManager.sqlSafe(activityModel.ACT_TPF)+
				", ACT_WARRANTY= " + dbManager.sqlSafe(activityModel.ACT_WARRANTY) +", ACT_MANUFACT=" + dbManager.sqlSafe(activityModel.ACT_MANUFACT)+
				",DMLTYPE = case DMLTYPE when 'A' then 'A' else" + dbManager.sqlSafe(dmlType)+"end";
		
		// UDF assignments are appended to the SET list before the WHERE clause is added, so they
		// belong to the same statement.
		query = updateUDFFields(query, activityModel, "update");
		query = query + " where ACT_EVENT = " + dbManager.sqlSafe(activityModel.ACT_EVENT) + " and ACT_ACT = "
				+ dbManager.sqlSafe(activityModel.ACT_ACT);
		dbManager.executeNonQuery(query);
		
		if(!EAMGenericUtility.isStringBlank(activityModel.ACT_COMPLOCATION)) {
			
			if (!isCoponentLevelExists(activityModel.ACT_COMPLOCATION)) {
				query = String.format("insert into R5COMPONENTLOCATIONS (COMPLOCATION, DMLTYPE) values (%s, %s)",
						dbManager.sqlSafe(activityModel.ACT_COMPLOCATION), "'A'");
				dbManager.executeNonQuery(query);
			}
		}
		
		if (!rollBackRecord) {
			if (isDmlTypeA(activityModel))
				updateQueue("R5ACTIVITIES", getTableKey(activityModel), DMLType.DMLTypeAdd, getParamKey(activityModel));
			else
				updateQueue("R5ACTIVITIES", getTableKey(activityModel), DMLType.DMLTypeModfied,
						getParamKey(activityModel));
		}
		return success;
	}

	/**
	 * Removes the activity and its dependents: comment details keyed event#activity (event 1001,
	 * activity 10 gives 1001#10), the activity row, schedules, error-log entries matching its
	 * table key, and start times. The component location is removed only when marked 'A', meaning
	 * it was inserted by add or update here. The queue entry goes last. Always returns true.
	 */
	private Boolean deleteActivity(R5ACTIVITIES activityModel) {

		Boolean success = false;
		String query = "";
		DBManager dbManager = new DBManager();
		query = "Delete from r5Addetails where ADD_CODE =" 
				+ dbManager.sqlSafe(activityModel.ACT_EVENT + "#" + activityModel.ACT_ACT);
		dbManager.executeNonQuery(query);
		
		query = "Delete from r5activities where ACT_ACT =" + dbManager.sqlSafe(activityModel.ACT_ACT)
				+ " and ACT_EVENT = " + dbManager.sqlSafe(activityModel.ACT_EVENT);
		dbManager.executeNonQuery(query);
		
		query = "Delete from r5actschedules where ACS_ACTIVITY = " + dbManager.sqlSafe(activityModel.ACT_ACT)
				+ " and ACS_EVENT = " + dbManager.sqlSafe(activityModel.ACT_EVENT);
		dbManager.executeNonQuery(query);
		
		query = "Delete from R5ErrorLog WHERE ERL_TABLEKEY like "
				+ dbManager.sqlSafe(getTableKey(activityModel));
		dbManager.executeNonQuery(query);
		
		query = "Delete FROM R5ACTIVITYSTARTTIME WHERE BOO_EVENT = "
				+ dbManager.sqlSafe(activityModel.ACT_EVENT) + " AND BOO_ACT = "
				+ dbManager.sqlSafe(activityModel.ACT_ACT);
		dbManager.executeNonQuery(query);
		
		query = String.format("select DMLTYPE as dmltype from R5COMPONENTLOCATIONS where COMPLOCATION=%s",
				dbManager.sqlSafe(activityModel.ACT_COMPLOCATION));
		EAMGridData componentGrid = dbManager.getData(query);
		if (componentGrid.fieldValues.size() > 0) {
			if (EAMGenericUtility.isStringEqual("A", componentGrid.getFieldAsString("dmltype", 0))) {
				query = String.format("Delete from R5COMPONENTLOCATIONS where COMPLOCATION=%s",
						dbManager.sqlSafe(activityModel.ACT_COMPLOCATION));
				dbManager.executeNonQuery(query);
			}
		}
		deleteQueue("R5ACTIVITIES", getTableKey(activityModel));
		return true;

	}
	
	/**
	 * Parses the count as a double because it arrives as text. Returns true when at least one row
	 * exists, and false when the query returns nothing.
	 */
	private Boolean isCoponentLevelExists(String componentFullValue) {
		DBManager dbManager = new DBManager();
		EAMGridData componentGrid;

		String query = String.format("select count(*) as Counter from R5COMPONENTLOCATIONS where COMPLOCATION=%s", dbManager.sqlSafe(componentFullValue));
		componentGrid = dbManager.getData(query);
		return componentGrid.fieldValues.size() > 0 ? (Double.parseDouble(componentGrid.getFieldAsString("Counter", 0)) != 0) : false;

	}

	/**
	 * LIKE pattern for inspection-task queue parameters. Event 1001 and activity 10 give
	 * param.workordercode=1001^param.activitycode=10^checklistcode=%%, where the trailing % signs
	 * match any checklist code.
	 */
	private String getTableKeyForCheckList(R5ACTIVITIES activityModel) {
		String tablekey = "param.workordercode=" + activityModel.ACT_EVENT;
		tablekey += "^param.activitycode=" + activityModel.ACT_ACT;
		tablekey += "^checklistcode=%%";
		return tablekey;
	}

	/**
	 * No wildcard is appended, so LIKE matches parameters equal to
	 * ECL_EVENT=<event>^ECL_ACT=<activity>, apart from any % or _ inside the codes.
	 */
	private String getTableKeyForEnhancedCheckList(R5ACTIVITIES activityModel) {
		String tablekey = "ECL_EVENT=" + activityModel.ACT_EVENT;
		tablekey += "^ECL_ACT=" + activityModel.ACT_ACT;
		return tablekey;
	}

	/**
	 * Queue and error-log key, for example ACT_EVENT=1001^ACT_ACT=10. Add, update and delete all
	 * use it, so its format must stay in step with queue rows already written.
	 */
	private String getTableKey(R5ACTIVITIES activityModel) {
		String tablekey = "ACT_EVENT=" + activityModel.ACT_EVENT;
		tablekey += "^ACT_ACT=" + activityModel.ACT_ACT;
		return tablekey;
	}

	/**
	 * The same pair under the request field names, for example JOBNUM=1001^ACTIVITYCODE=10,
	 * matching what getWebQueryParameters sends.
	 */
	private String getParamKey(R5ACTIVITIES activityModel) {
		String paramkey = "JOBNUM=" + activityModel.ACT_EVENT;
		paramkey += "^ACTIVITYCODE=" + activityModel.ACT_ACT;
		return paramkey;
	}

	/**
	 * True only when the stored row exists and its DMLTYPE is exactly 'A'. A missing row or any
	 * other value gives false.
	 */
	private Boolean isDmlTypeA(R5ACTIVITIES activityModel) {

		DBManager dbManager = new DBManager();
		String dmlType = null;
		EAMGridData gridDataObject;
		String query = "select DMLTYPE from R5ACTIVITIES where ACT_EVENT = " + dbManager.sqlSafe(activityModel.ACT_EVENT)
				+ "and ACT_ACT = " + dbManager.sqlSafe(activityModel.ACT_ACT);
		gridDataObject = dbManager.getData(query);
		if (gridDataObject.fieldValues.size() != 0) {
			dmlType = gridDataObject.getFieldAsString("DMLTYPE", 0);
		}
		if (!EAMGenericUtility.isStringBlank(dmlType) && dmlType.equals("A")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * A prompt is returned only when the task differs from the stored one and at least one
	 * checklist line has an update stamp; otherwise the result is null.
	 */
	private String validateTaskForDelete(R5ACTIVITIES activityModel) {
		if (isTaskModified(activityModel)) {
			if (hasUpdatedChecklistItems(activityModel)) {
				return EAMGenericUtility.getString("Filled in checklist for this activity will be deleted. Continue?");
			}
		}
		return null;
	}

	/**
	 * Runs five count checks in order, and each nonzero count replaces the message, so the last
	 * failing check wins. Example: with both labor bookings and a comment present, the comment
	 * message is returned. Zero counts keep the earlier message, and null means the delete may go
	 * ahead.
	 */
	private String validateDeleteActivity(R5ACTIVITIES activityModel) {

		DBManager dbManager = new DBManager();
		String errorMessage = null;
		EAMGridData gridDataObject;
		String query = "select count(*) as Counter from R5BOOKEDHOURS where BOO_EVENT="
				+ dbManager.sqlSafe(activityModel.ACT_EVENT) + " and BOO_ACT= " + dbManager.sqlSafe(activityModel.ACT_ACT);

		gridDataObject = dbManager.getData(query);
		if (gridDataObject.fieldValues.size() != 0) {
			errorMessage = gridDataObject.getFieldAsNumber("Counter", 0).intValue() != 0 ? EAMGenericUtility
					.getString("Cannot delete. This activity has associated Labor Bookings.") : null;
		}

		query = "select count(*) as Counter from R5TRANSACTIONS where TRA_EVENT="
				+ dbManager.sqlSafe(activityModel.ACT_EVENT) + "and TRA_ACT=" + dbManager.sqlSafe(activityModel.ACT_ACT);
		gridDataObject = dbManager.getData(query);
		if (gridDataObject.fieldValues.size() != 0) {
			errorMessage = gridDataObject.getFieldAsNumber("Counter", 0).intValue() != 0 ? EAMGenericUtility
					.getString("Cannot delete. This activity has associated Issue Return Parts.") : errorMessage;
		}

		query = "select count(*) as Counter from R5ACTIVITIES, R5MATLPARTS where ACT_MATLIST = MLP_MATLIST and ACT_EVENT="
				+ dbManager.sqlSafe(activityModel.ACT_EVENT) + "and ACT_ACT=" + dbManager.sqlSafe(activityModel.ACT_ACT);
		gridDataObject = dbManager.getData(query);
		if (gridDataObject.fieldValues.size() != 0) {
			errorMessage = gridDataObject.getFieldAsNumber("Counter", 0).intValue() != 0 ? EAMGenericUtility
					.getString("Cannot delete. This WO has associated activities.") : errorMessage;
		}

		query = "select count(*) as Counter from R5MISCCOSTS where MIS_EVENT=" + dbManager.sqlSafe(activityModel.ACT_EVENT)
				+ "and MIS_ACT = " + dbManager.sqlSafe(activityModel.ACT_ACT);
		gridDataObject = dbManager.getData(query);
		if (gridDataObject.fieldValues.size() != 0) {
			errorMessage = gridDataObject.getFieldAsNumber("Counter", 0).intValue() != 0 ? EAMGenericUtility
					.getString("Cannot delete. This activity has associated Additional Costs") : errorMessage;
		}

		query = "select count(*) as Counter from R5ADDETAILS where ADD_CODE = "
				+ dbManager.sqlSafe(activityModel.ACT_EVENT + "#" + activityModel.ACT_ACT);
		gridDataObject = dbManager.getData(query);
		if (gridDataObject.fieldValues.size() != 0) {
			errorMessage = gridDataObject.getFieldAsNumber("Counter", 0).intValue() != 0 ? EAMGenericUtility
					.getString("Cannot delete. This activity has a comment.") : errorMessage;
		}

		return errorMessage;
	}

	/**
	 * Deletes the activity's checklist lines, then the queued inspection-task and
	 * enhanced-checklist entries for it, using the two table-key patterns built by the helpers.
	 */
	public void deleteChecklistForActivity(R5ACTIVITIES activityModel) {
		String query = "";
		DBManager dmb = new DBManager();
		dmb.bypassFlex = true;
		query = "Delete from R5Actchecklists Where ACK_EVENT = " + dmb.sqlSafe(activityModel.ACT_EVENT) + "and ACK_ACT = "
				+ dmb.sqlSafe(activityModel.ACT_ACT);
		dmb.executeNonQuery(query);
		
		query = "Delete from R5QUEUE where QUE_PARAMETERS like " + dmb.sqlSafe(getTableKeyForCheckList(activityModel))
				+ "and QUE_TABLENAME = " + dmb.sqlSafe("R5INSPECTIONTASKS");
		dmb.executeNonQuery(query);
		
		query = "Delete from R5QUEUE where QUE_PARAMETERS like "
				+ dmb.sqlSafe(getTableKeyForEnhancedCheckList(activityModel)) + "and QUE_TABLENAME = "
				+ dmb.sqlSafe("R5ACTCHECKLISTS");
		dmb.executeNonQuery(query);
	}

	/**
	 * Compares the stored task with the model's. A blank stored task, a missing row and a null new
	 * task all become empty text, so an absent task left absent is not a change. Example: stored
	 * T1 with new null gives true.
	 */
	private Boolean isTaskModified(R5ACTIVITIES activityModel) {

		DBManager dmb = new DBManager();
		String currentTask = null;
		String query = "";
		EAMGridData gridDataObject;
		query = String.format("select ACT_TASK from R5ACTIVITIES where ACT_EVENT=%s and ACT_ACT=%s",
				dmb.sqlSafe(activityModel.ACT_EVENT), dmb.sqlSafe(activityModel.ACT_ACT));
		gridDataObject = dmb.getData(query);
		if (gridDataObject.fieldValues.size() > 0) {
			currentTask = gridDataObject.getFieldAsString("ACT_TASK", 0);
		}
		currentTask = EAMGenericUtility.isStringBlank(currentTask) ? "" : currentTask;
		String newTask = activityModel.ACT_TASK;
		newTask = newTask != null ? newTask : "";
		if (currentTask.compareTo(newTask) != 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * True when the activity has any checklist line, whether updated or not.
	 */
	@SuppressWarnings("unused")
	private Boolean hasChecklistItems(R5ACTIVITIES activityModel) {
		DBManager dmb = new DBManager();
		String query1 = "";
		EAMGridData gridDataObject;
		query1 = String.format("select ACK_SEQUENCE from R5ACTCHECKLISTS where ACK_EVENT=%s and ACK_ACT=%s", dmb.sqlSafe(activityModel.ACT_EVENT),
				dmb.sqlSafe(activityModel.ACT_ACT));
		gridDataObject = dmb.getData(query1);
		if (gridDataObject.fieldValues.size() > 0)
			return true;
		return false;
	}

	/**
	 * The same lookup limited to lines with ack_updated set. validateTaskForDelete uses it to
	 * decide whether filled-in entries would be lost.
	 */
	private Boolean hasUpdatedChecklistItems(R5ACTIVITIES activityModel) {
		DBManager dmb = new DBManager();
		String query1 = "";
		EAMGridData gridDataObject;
		query1 = String.format(
				"select ACK_SEQUENCE from R5ACTCHECKLISTS where ACK_EVENT=%s and ACK_ACT=%s and ack_updated is not null",
				dmb.sqlSafe(activityModel.ACT_EVENT), dmb.sqlSafe(activityModel.ACT_ACT));
		gridDataObject = dmb.getData(query1);
		if (gridDataObject.fieldValues.size() > 0)
			return true;
		return false;
	}
}
