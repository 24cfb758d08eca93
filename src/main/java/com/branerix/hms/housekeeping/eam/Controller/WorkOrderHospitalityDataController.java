/*
 * Drives a hospitality work-order screen. It keeps one R5EVENTSHOSPITALITY record, shared through
 * EAMSessionData, and builds picker definitions from server grids or local SQL. It applies user
 * edits to that record, validates it, and sends asynchronous EAMQuery requests with itself as
 * delegate. Every reply arrives in QueryOnComplete, which branches on request type and entity
 * name. Each branch updates the record, may chain further requests (comments, equipment, location,
 * linear details, custom fields) and reports to the observer through notify with a
 * NotificationType. Security flags read from the record's additionalFields decide whether updates
 * are allowed. A room code set beforehand seeds new records.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

import com.branerix.hms.housekeeping.eam.UIcls.CustomFields;
import com.branerix.hms.housekeeping.eam.UIcls.ScreenConfig;
import com.branerix.hms.housekeeping.eam.UIcls.UserDefinedFields;
import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.config.EAMConstants;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.custom.EAMLocationServices;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.fragments.WOFragment;
import com.branerix.hms.housekeeping.eam.model.CustomField;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.model.R5ADDETAILS;
import com.branerix.hms.housekeeping.eam.model.R5EVENTSHOSPITALITY;
import com.branerix.hms.housekeeping.eam.services.DataSyncUtility;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMLOVData;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.FilterJoinerType;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.QueryParameterOperatorType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.services.SortType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements EAMQueryEventHandler so that each EAMQuery it creates can set this controller as its
 * delegate and call back into QueryOnComplete. The static obj_* fields and coordinates are shared
 * by every instance, while the record and the flags belong to one instance.
 */
public class WorkOrderHospitalityDataController extends EAMBaseController implements
		EAMQueryEventHandler {

	/**
	 * Event kinds sent to the observer through notify. The payload depends on the kind: ShowMsg
	 * carries "MSG", Failure and CheckConfirm carry "fault", GetWOList carries "GridData",
	 * showCustomFieldConfirmationMessage carries "NEW_CUSTOMFIELDS", and AddMarker carries
	 * "WOLatLon" and "WOAddr".
	 */
	public enum NotificationType {
		AddWorkOrder, SyncWorkOrder, GetWorkOrder, GetWOList, AddMarker, ShowMsg, Failure, AddComment, CheckConfirm, GetDefWorkOrder, DeleteWorkOrder,showConfirmationMSG,showCustomFieldConfirmationMessage, GetWOEquipLinearDetails
	}
	
	/**
	 * The record being edited. The constructors take it from EAMSessionData or create a blank one
	 * for the login organization. QueryOnComplete replaces it when a work order or default record
	 * is loaded. Each replacement is written back to the session, so the session and this field
	 * refer to the same object.
	 */
	public R5EVENTSHOSPITALITY mRecordValue = null;
	/**
	 * When true, getWorkOrder shows no progress indicator, and the loaded record is passed to the
	 * observer under "isData" with GetWorkOrder instead of replacing mRecordValue.
	 */
	public Boolean docsWOGetCalled = false;
	/**
	 * Set only through setRoomCode. It becomes EVT_OBJECT of default records and is the equipment
	 * filter in getDefaultRoomCode.
	 */
	private String roomCode;
	/**
	 * While false, updateWorkOrder first runs isEquipUpdated. That method sets this to true and
	 * calls updateWorkOrder again, which then sends the update. Nothing in this class resets it to
	 * false, so later updates skip the equipment check.
	 */
	public Boolean mbSkpeqpMEC = false;
	/**
	 * Status code as last loaded from the server or when custom fields arrived.
	 */
	public String prevStatusCode;
	/**
	 * Set by refreshWOList so that the next QueryOnComplete leaves the progress indicator alone
	 * once and then clears this flag.
	 */
	private Boolean mbIsRefresh = false;
	/**
	 * Geocoded address produced by WOMarkerTask. getDirection_SelWO_woLatLon does nothing while it
	 * is null.
	 */
	private Address mWOLatLon_Sel;
	/**
	 * Filled by assignSecurityValues. In canUpdate the value false denies the update, and null or
	 * true allows it.
	 */
	private Boolean mbJTAuthReadOnly;
	/**
	 * True when HAS_DEPARTMENT_SECURITY is "true". canUpdate then denies the update before any
	 * other check.
	 */
	private Boolean mbDepartmentSecurityReadOnly;
	/**
	 * True when IS_COMPLETED is "true". canUpdate then denies changes, unless an earlier check has
	 * already denied them.
	 */
	private Boolean mbIsCompleted;
	/**
	 * True when EQUIP_IN_MEC_WO is "true". isEquipUpdated then asks the user to confirm a changed
	 * equipment instead of sending the update.
	 */
	private Boolean mequipinmecwo;
	/**
	 * Section title that hideLASection shows or hides together with the eight linear-reference
	 * fields.
	 */
	public String LASecName = "Linear Reference Details";
	/**
	 * Static equipment code, description and organization. In WODialogActivity, when
	 * Flags.EQUIP_STRUCT is off and the screen is not a work request, the default-record branch
	 * copies them into the new record.
	 */
	public static String obj_code;
	public static String obj_desc;
	public static String obj_org;
	/**
	 * Static coordinates filled by setModel and by the OCOBJCADR reply. They are cleared after a
	 * work order is added successfully.
	 */
	public static Double evt_xcoordinate;
	public static Double evt_ycoordinate;
	/**
	 * Equipment code as loaded, captured on the first EVT_OBJECT edit in edit mode. isEquipUpdated
	 * compares it with the current EVT_OBJECT.
	 */
	String prevEquipment = null;
	/**
	 * One-shot switch. canInsert and canUpdate send a ShowMsg only when it is true, then set it
	 * back to false on every call, so a caller must set it again before each check that should
	 * show a message.
	 */
	public Boolean displayMsg = false;
	/**
	 * Runs local SQL for the status lists and for the default work-request status. It is created
	 * lazily so that every path has one.
	 */
	private DBManager dbQueryHandler = null;
	public Boolean isSaved = false;
	/**
	 * Stored comment loaded by getComments. A blank ADD_TEXT makes saveComment add a new comment
	 * instead of updating this one.
	 */
	private R5ADDETAILS mComment;
	/**
	 * Together with isCloseWO, this chooses the comment type ("+" for close, otherwise "*"), the
	 * chain of follow-up requests after add or update, and which locks enableFields applies.
	 */
	private Boolean isWorkReq;
	private Boolean isCloseWO;
	public Boolean mbJTAuthIsDelete;
	/**
	 * Tells the LVOBJL_MOB reply handler which request it is answering. getEquipmentWarranty sets
	 * it to false, and getEquipmentCGMP sets it to true only after calling getEquipmentWarranty.
	 */
	private Boolean isCallEquipmentCGMP = false;
	
	/**
	 * Configures the phone hospitality screen. It reuses the session record, or creates one for
	 * the login organization, and stores it back so the session and the controller share it.
	 * Deletion is allowed by default until assignSecurityValues reads JTAUTH_CAN_DELETE in
	 * disconnected mode.
	 */
	public WorkOrderHospitalityDataController() {
		mScreenID = EAMConstants.CFS_CODE_WO_HOSPITALITY_PHONE;
		mScreenConfig = new ScreenConfig(EAMUtility.sharedContext);
		mRecordValue = EAMSessionData.getInstance().getR5EVENTSHOSPITALITY();
		mFunctionType = FunctionType.WORKORDER;
		if (mRecordValue == null) {
			mRecordValue = new R5EVENTSHOSPITALITY();
			mRecordValue.EVT_ORG = EAMGenericUtility.getSessionUser().getLoginOrg();
		}
		EAMSessionData.getInstance().setR5EVENTSHOSPITALITY(mRecordValue);

		if (dbQueryHandler == null) {
			dbQueryHandler = new DBManager();
		}
		this.isWorkReq = false;
		this.isCloseWO = false;
		mbJTAuthIsDelete = true;
		mComment = new R5ADDETAILS();

		if (mRecordValue.EVT_OBJECT != null && roomCode != null) {
			mRecordValue.EVT_OBJECT = roomCode;
		}

	}

	/**
	 * The screen code decides what isWorkReq means. For the work-request screen it sets isWorkReq.
	 * For the close-WO screen it sets isCloseWO instead and switches the function type to CLOSEWO.
	 * The screen ID comes from the code, and the session record is reused or created as in the
	 * other constructor.
	 */
	public WorkOrderHospitalityDataController(String ssessionScreenCode, Boolean isWorkReq) {
		mScreenID = EAMGenericUtility.getScreenId(ssessionScreenCode);
		mScreenConfig = new ScreenConfig(EAMUtility.sharedContext);
		mFunctionType = FunctionType.WORKORDER;

		mRecordValue = EAMSessionData.getInstance().getR5EVENTSHOSPITALITY();
		if (mRecordValue == null) {
			mRecordValue = new R5EVENTSHOSPITALITY();
			mRecordValue.EVT_ORG = EAMGenericUtility.getSessionUser().getLoginOrg();
		}
		EAMSessionData.getInstance().setR5EVENTSHOSPITALITY(mRecordValue);
		if (dbQueryHandler == null) {
			dbQueryHandler = new DBManager();
		}
		if (ssessionScreenCode.equals(EAMConstants.CFS_CODE_WORKREQUEST)) {
			this.isWorkReq = isWorkReq;
			this.isCloseWO = false;
		}else if (ssessionScreenCode.equals(EAMConstants.CFS_CODE_CLOSEWORKORDER)) {
			this.isWorkReq = false;
			this.isCloseWO = isWorkReq;
			mFunctionType = FunctionType.CLOSEWO;
		}
		mComment = new R5ADDETAILS();
		if (mRecordValue.EVT_OBJECT != null && roomCode != null) {
			mRecordValue.EVT_OBJECT = roomCode;
		}
	}

	/**
	 * Maps coded fields to the text the view shows in place of the stored code. Both point fields
	 * show the LINEARREFUOM unit rather than a description.
	 */
	@Override
	public HashMap<String, String> getSpecialFieldMap() {
		HashMap<String, String> datamap = new HashMap<String, String>();
	
		datamap.put("EVT_STATUS", mRecordValue.EVT_STATUS_DESC);
		datamap.put("EVT_JOBTYPE", mRecordValue.EVT_JOBTYPE_DESC);
		datamap.put("EVT_PRIORITY", mRecordValue.EVT_PRIORITY_DESC);
		datamap.put("EVT_INSPECTIONDIRECTION", mRecordValue.EVT_INSPECTIONDIRECTION_DESC);
		datamap.put("EVT_FLOW", mRecordValue.EVT_FLOW_DESC);
		datamap.put("EVT_FROMPOINT_DESC", mRecordValue.LINEARREFUOM);
		datamap.put("EVT_TOPOINT_DESC", mRecordValue.LINEARREFUOM);
		return datamap;
	}

	/**
	 * Converts the user job type into its system code using the JBTP code table.
	 */
	private String getrJobType(String jobType) {
		return EAMGenericUtility.getRCode("JBTP", jobType);
	}

	// Doubles single quotes so a value cannot break out of its SQL string literal.
	private static String escapeSqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Reads from local SQL the statuses with system code Q that this user, or this group through
	 * an entry with aut_user '*', may enter from '-', minus those explicitly denied. It returns
	 * the first row whose third column (uco_system) is "+". If no row has it, it returns the first
	 * row's code. With no rows the loop never runs and the result is null.
	 */
	private String getWorkRequestDefaultStatus(String usergroup) {
		String strStatus = null;
		String strSQL, strUserName;
		EAMGridData screenGridData;
		String strDescription;

		strDescription = "Description";

		strUserName = escapeSqlValue(EAMGenericUtility.getSessionUser().getId());
		usergroup = escapeSqlValue(usergroup);
		strSQL = "select uco_code Status, uco_desc, uco_system as "
				+ strDescription
				+ " from r5ucodes where uco_rentity = 'EVST' and "
				+ "uco_rcode in ('Q') and uco_code in (select aut_statnew from r5auth where "
				+ "aut_rentity='EVNT' and aut_type='+' and aut_status='-' and "
				+ "( aut_user='" + strUserName + "' or (aut_group='"
				+ usergroup + "' and aut_user = '*'))) and "
				+ "uco_code not in (select aut_statnew from r5auth where "
				+ " aut_rentity='EVNT' and aut_type='-' and aut_status='-' and (aut_user='"
				+ strUserName
				+ "' or (aut_group='"
				+ usergroup
				+ "' and aut_user='*'))) "
				+ "and  1=1 ";

		if (dbQueryHandler == null) {
			dbQueryHandler = new DBManager();
		}
		screenGridData = dbQueryHandler.getData(strSQL);

		// Parallel arrays holding column 1 (description), column 0 (code) and column 2 (the
		// default marker) for each row.
		String strFValues[] = new String[screenGridData.fieldValues.size()];
		String strFValues1[] = new String[screenGridData.fieldValues.size()];
		String strFValues2[] = new String[screenGridData.fieldValues.size()];

		// Prefer the status flagged as default ("+"), otherwise fall back to the first one.
		for (int i = 0; i < screenGridData.fieldValues.size(); i++) {
			strFValues[i] = screenGridData.fieldValues.get(i)[1];
			strFValues1[i] = screenGridData.fieldValues.get(i)[0];
			strFValues2[i] = screenGridData.fieldValues.get(i)[2];

			if (strFValues2[i].compareTo("+") == 0) {
				strStatus = strFValues1[i];
				break;
			} else {
				// The fallback fires only on the last row. For example, with three rows and no
				// "+", the loop reaches i = 2 and returns row 0's code. With a single row that
				// lacks "+", i = 0 is also the last index, so it returns that row.
				if (i == screenGridData.fieldValues.size() - 1) {
					strStatus = strFValues1[0];
					break;
				}
			}
		}
		return strStatus;
	}

	/**
	 * Builds pickers from local database queries instead of server grids. It serves the status,
	 * priority, inspection direction and flow fields, and any other name is treated as a
	 * user-defined field. Each known branch sets the title and lovName, attaches the grid and
	 * preselects the record's current value.
	 */
	public EAMLOVData getLocalLOVData(String lovnameToBeDisplayed) {
		EAMLOVData localLOVData = new EAMLOVData();
		String query = null;
		EAMGridData screenGridData = new EAMGridData();
		String strtitle = "";
		
		if(lovnameToBeDisplayed.equals("EVT_STATUS")){
			strtitle = EAMGenericUtility.getString("Status");
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = strtitle;
			
			Boolean bIsNewWO;
			String strStatusCode;
			String strSQL = null;
			String gusergroup;
			String strUserName;
			gusergroup = escapeSqlValue(EAMUtility.getEamSession().getLogInUser().getGrp());
			strStatusCode = "";

			// In edit mode the transition source is EVT_UPDATESTATUS, the status the record had
			// when loaded. On a new record it stays "", which is not used because the new-record
			// queries use '-' instead.
			if (Flags.WO_EDIT) {
				strStatusCode = escapeSqlValue(EAMUtility.getEamSession().getR5EVENTSHOSPITALITY().EVT_UPDATESTATUS);
			}
			bIsNewWO= !Flags.WO_EDIT;
			screenGridData = null;
			strUserName = escapeSqlValue(EAMGenericUtility.getSessionUser().getId());
			// New records list statuses the user may move to from '-'. Work-request mode limits
			// them to system code Q, and otherwise Q and R are allowed.
			if (bIsNewWO) {
				// Creating Work Order Status
				if (Flags.WR) {
					strSQL = "select uco_code Status, uco_desc, uco_rcode, uco_system as Description from r5ucodes where uco_rentity = 'EVST' and uco_rcode in ('Q') "
							+ "and uco_code in (select aut_statnew from r5auth where aut_rentity='EVNT' and aut_type='+' and aut_status='-' "
							+ "and ( aut_user = '"
							+ strUserName
							+ "' or (aut_group = '"
							+ gusergroup
							+ "' "
							+ "and aut_user = '*'))) and uco_code not in (select aut_statnew from r5auth where  aut_rentity='EVNT' and "
							+ "aut_type='-' and aut_status='-' and (aut_user = '"
							+ strUserName
							+ "' or (aut_group='"
							+ gusergroup
							+ "' and aut_user='*'))) " + "and  1=1 ";
				} else {
					strSQL = "select uco_code Status, uco_desc as Description, uco_rcode from r5ucodes where uco_rentity = 'EVST' and uco_rcode in ('Q','R') "
							+ "and uco_code in (select aut_statnew from r5auth where aut_rentity='EVNT' and aut_type='+' and aut_status='-' "
							+ "and ( aut_user = '"
							+ strUserName
							+ "' or (aut_group = '"
							+ gusergroup
							+ "' "
							+ "and aut_user = '*'))) and uco_code not in (select aut_statnew from r5auth where  aut_rentity='EVNT' and "
							+ "aut_type='-' and aut_status='-' and (aut_user = '"
							+ strUserName
							+ "' or (aut_group = '"
							+ gusergroup
							+ "' and aut_user='*'))) " + "and  1=1  ";
				}
			}else {
				// Editing lists statuses allowed from the current status or from '*', minus the
				// denied ones. The current status is always included through the OR clause, and
				// any code whose system code is A or B is excluded.
				strSQL = "select uco_code Status, uco_desc as Description, uco_rcode from r5ucodes where uco_rentity = 'EVST'  "
						+ "and (uco_code in (select aut_statnew from r5auth where aut_rentity='EVNT' and aut_type='+' and (aut_status ='"
						+ strStatusCode
						+ "' or aut_status='*') and ( aut_user = '"
						+ strUserName
						+ "' or (aut_group = '"
						+ gusergroup
						+ "'  and aut_user = '*')))  and uco_code not in (select aut_statnew from r5auth where   aut_rentity='EVNT' and aut_type='-' and "
						+ " (aut_status ='"
						+ strStatusCode
						+ "' or aut_status='*') and  (aut_user = '"
						+ strUserName
						+ "' or (aut_group = '"
						+ gusergroup
						+ "'  and aut_user='*')))  "
						+ "or uco_code ='"
						+ strStatusCode
						+ "') and Uco_rcode not in ('A','B')";
			}

			// The columns returned are code, then description, then system code. updateFieldValue
			// reads them back as fieldValue[0], [1] and [2] when EVT_STATUS is picked.
			screenGridData = dbQueryHandler.getData(strSQL);
			
			localLOVData.localLOVData = screenGridData;
			// Preselect the value
			String[] mv = { mRecordValue.EVT_STATUS };
			localLOVData.lovDefaultValuesList = mv;
		}else if(lovnameToBeDisplayed.equals("EVT_PRIORITY")){
			strtitle = EAMGenericUtility.getString("Priority");
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = strtitle;
			
			query = "Select uco_code as Priority, uco_desc as Description from r5ucodes where uco_rentity='JBPR' order by  uco_code";
			screenGridData = dbQueryHandler.getData(query);

			localLOVData.localLOVData = screenGridData;
			// Preselect the value
			String[] mv = { mRecordValue.EVT_PRIORITY };
			localLOVData.lovDefaultValuesList = mv;
		}else if(lovnameToBeDisplayed.equals("EVT_INSPECTIONDIRECTION")){
			strtitle = EAMGenericUtility.getString("Inspection Direction");
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = strtitle;
			
			query = "Select uco_code as InspectionDirection, uco_desc as Description from r5ucodes where uco_rentity='FLOW' and uco_rcode='INDI' order by  uco_code";
			screenGridData = dbQueryHandler.getData(query);

			localLOVData.localLOVData = screenGridData;
			// Preselect the value
			String[] mv = { mRecordValue.EVT_INSPECTIONDIRECTION };
			localLOVData.lovDefaultValuesList = mv;
		}else if(lovnameToBeDisplayed.equals("EVT_FLOW")){
			strtitle = EAMGenericUtility.getString("Flow");
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = strtitle;
			
			query = "Select uco_code as InspectionDirection, uco_desc as Description from r5ucodes where uco_rentity='FLOW' and uco_rcode='PRFL' order by  uco_code";
			screenGridData = dbQueryHandler.getData(query);

			localLOVData.localLOVData = screenGridData;
			// Preselect the value
			String[] mv = { mRecordValue.EVT_FLOW };
			localLOVData.lovDefaultValuesList = mv;
		}else if (lovnameToBeDisplayed != null) {

			// This is UDF
			UserDefinedFields.UDF currentUDF = setUDFData(lovnameToBeDisplayed);

			// Only CODE and CODEDESC lookups get a lovName. The rows come from the screen
			// configuration's picker query for entity EVNT, not from SQL built here.
			if (currentUDF.UDF_LOOKUPTYPE.equals("CODE") || currentUDF.UDF_LOOKUPTYPE.equals("CODEDESC")) {
				localLOVData.lovName = lovnameToBeDisplayed;
			}

			localLOVData.lovTitle = currentUDF.UDF_FIELDLABEL;
			List listValues = mScreenConfig.userFields
					.getPickerQuery(lovnameToBeDisplayed, "EVNT");

			screenGridData = new EAMGridData();
			screenGridData.fieldValues = listValues;
			localLOVData.localLOVData = screenGridData;
		}
		return localLOVData;
	}
	
	/**
	 * Describes the server-grid picker for a field: grid name, header, dataspy, column IDs,
	 * visible-column mask and filters taken from the current record. The order of lovFieldsID is
	 * the order in which updateFieldValue reads fieldValue for that field. Every path ends by
	 * storing the result in the session through setLovData.
	 */
	@Override
	public EAMLOVData getLOVDataSource(String lovnameToBeDisplayed) {

		EAMLOVData localLOVData = new EAMLOVData();

		int nRecPos;
		nRecPos = Variables.REC_POS_LOV;

		// Equipment LOV

		if (lovnameToBeDisplayed.equals("EVT_OBJECT")) {
			// Room picker filtered by the record's location, department and safety. Its sixteen
			// column IDs line up with fieldValue[0..15] in updateFieldValue. For example, indexes
			// 14 and 15 (guest first and last name) become EVT_GUEST_NAME.
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Room");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVOBJL_MOB";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";

			localLOVData.queryParameters.addOptionalParameter("control.org", EAMGenericUtility.getSessionUser().getLoginOrg(), "text");
			localLOVData.queryParameters.addOptionalParameter("param.wolocation", EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_LOCATION),"text");
			localLOVData.queryParameters.addOptionalParameter("param.wolocationorg", EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_LOCATION_ORG),"text");
			localLOVData.queryParameters.addOptionalParameter("param.department", EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_MRC),"text");
			localLOVData.queryParameters.addOptionalParameter("param.safety",EAMGenericUtility.stringToEAMBool(mRecordValue.EVT_SAFETY),"text");
			localLOVData.lovFields = EAMGenericUtility.getString("Equipment")+ ";" + EAMGenericUtility.getString("Description") + ";" + EAMGenericUtility.getString("Organization");
			localLOVData.lovKeyField = "equipmentcode;equipmentdesc";
			localLOVData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization;department;equipclass;equipclassorg;equipmenttype;equipcostcode;equipsafety;meteruom;category;criticality;defaultlocation;defaultlocationorg;obj_guestfirstname;obj_guestlastname";
			localLOVData.lovFieldsVisible = "+;+;+";
			localLOVData.lovDataSpyID = "3176";
			localLOVData.lovIsManual = true; // always as manual
			String[] mv = { mRecordValue.EVT_OBJECT };
			localLOVData.lovDefaultValuesList = mv;
		}
		// Assigned to Department
		
		else if (lovnameToBeDisplayed.equals("EVT_MRC")) {
			// Department picker limited to the login organization. fieldValue[0] is the code and
			// [1] is the description.
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Department");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVMRCS";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			localLOVData.queryParameters.addOptionalParameter("control.organization", EAMGenericUtility.getSessionUser().getLoginOrg(), "text");
			localLOVData.lovFields = EAMGenericUtility.getString("Department") + ";" +EAMGenericUtility.getString("Description");
			localLOVData.lovKeyField = "department;des_text";
			localLOVData.lovFieldsID = "department;des_text";
			localLOVData.lovFieldsVisible = "+;+";
			localLOVData.lovDataSpyID = "36";
			String[] mv = { mRecordValue.EVT_MRC };
			localLOVData.lovDefaultValuesList = mv;
		}else if (lovnameToBeDisplayed.equals("EVT_JOBTYPE")) {
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Type");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "WCWOTYPE";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			localLOVData.queryParameters.addOptionalParameter("control.organization", EAMGenericUtility.getSessionUser().getLoginOrg(), "text");
			localLOVData.lovFields = EAMGenericUtility.getString("Type") + ";"+ EAMGenericUtility.getString("Description");
			localLOVData.lovKeyField = "WOTYPE;DESCRIPTION";
			localLOVData.lovFieldsID = "WOTYPE;DESCRIPTION";
			localLOVData.lovFieldsVisible = "+;+";
			localLOVData.lovDataSpyID = "3429";
			
			String[] mv = { mRecordValue.EVT_JOBTYPE };
			localLOVData.lovDefaultValuesList = mv;

		}else if (lovnameToBeDisplayed.equals("EVT_LOCATION")) {
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Location");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVOBJL_MOB";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			
			localLOVData.queryParameters.addOptionalParameter("control.org", EAMGenericUtility.getSessionUser().getLoginOrg(), "text");
			localLOVData.queryParameters.addOptionalParameter("param.objectrtype", "L","text");
			localLOVData.queryParameters.addOptionalParameter("param.department", mRecordValue.EVT_MRC,"text");
			localLOVData.queryParameters.addOptionalParameter("param.safety",EAMGenericUtility.stringToEAMBool(mRecordValue.EVT_SAFETY),"text");
			localLOVData.lovFields = EAMGenericUtility.getString("Location") + ";" + EAMGenericUtility.getString("Description");
			localLOVData.lovKeyField = "equipmentcode;equipmentdesc";
			localLOVData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization;equipsafety";
			localLOVData.lovFieldsVisible = "+;+;-;-";
			localLOVData.lovDataSpyID = "3176";
			String[] mv = { mRecordValue.EVT_LOCATION };
			localLOVData.lovDefaultValuesList = mv;
		}else if (lovnameToBeDisplayed.equals("EVT_CLASS")) {
			// Class picker for entity EVNT. The preselection carries three entries: the class
			// code, the literal "continue" and the class organization.
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Class");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVCLAS";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			localLOVData.queryParameters.addOptionalParameter("parameter.rentity", "EVNT", "text");
			localLOVData.queryParameters.addOptionalParameter("control.org", EAMGenericUtility.getSessionUser().getLoginOrg(), "text");
			localLOVData.lovFields = EAMGenericUtility.getString("Class") + ";"+ EAMGenericUtility.getString("Description") + ";" + EAMGenericUtility.getString("Organization");
			localLOVData.lovKeyField = "class;des_text";
			localLOVData.lovFieldsID = "class;des_text;classorganization";
			localLOVData.lovFieldsVisible = "+;+;+";
			localLOVData.lovDataSpyID = "44";
			
			String[] mv = { mRecordValue.EVT_CLASS, "continue", mRecordValue.EVT_CLASS_ORG };
			localLOVData.lovDefaultValuesList = mv;

		}else if (lovnameToBeDisplayed.equals("EVT_STANDWORK")) {
			// Standard-WO picker filtered by equipment class, category, problem code, description,
			// WO class, system job type and user group. The column order fixes the indexes
			// updateFieldValue reads: 2 problem code, 3–4 class and organization, 5 duration, 6–7
			// type, 8–9 priority, 10 description.
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Standard WO");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVSTANDWOREP";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "";
			localLOVData.lovUserFunction = "WSJOBS";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			localLOVData.queryParameters.addOptionalParameter("control.org", EAMGenericUtility.getSessionUser().getLoginOrg(), "text");
			localLOVData.queryParameters.addOptionalParameter("param.equipclass", EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS),"text");
			localLOVData.queryParameters.addOptionalParameter("param.equipclassorg",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG), "text");
			localLOVData.queryParameters.addOptionalParameter("param.category", EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CATEGORY),"text");
			localLOVData.queryParameters.addOptionalParameter("param.problemcode", EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_REQM),"text");
			localLOVData.queryParameters.addOptionalParameter("param.description", EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_DESC), "text");
			localLOVData.queryParameters.addOptionalParameter("param.woclass", EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_CLASS),"text");
			localLOVData.queryParameters.addOptionalParameter("param.woclassorg",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_CLASS_ORG),"text");
			localLOVData.queryParameters.addOptionalParameter("param.rjobtype",	getrJobType(mRecordValue.EVT_JOBTYPE), "text");
			localLOVData.queryParameters.addOptionalParameter("param.group", EAMGenericUtility.getSessionUser().getGrp(), "text");
			// "display" is sent for new records and "view" when editing. The EVT_PARENT branch
			// uses the same rule.
			String pagemode = (!Flags.WO_EDIT) ? "display" : "view";
			localLOVData.queryParameters.addOptionalParameter("param.pagemode",pagemode, "text");
			String group = "";
			if (EAMUtility.getEamSession().getLogInUser() != null)
				group = EAMUtility.getEamSession().getLogInUser().getGrp();
			localLOVData.queryParameters.addOptionalParameter("param.group",
					group, "text");
			localLOVData.lovFields = EAMGenericUtility.getString("Standard WO") + ";" + EAMGenericUtility.getString("Description");
			localLOVData.lovKeyField = "standardwo;standardwodesc";
			localLOVData.lovFieldsID = "standardwo;standardwodesc;problemcode;woclass;woclassorganization;stwoduration;workordertype;workordertypedrption;priority;prioritydrption;stwodription;";
			localLOVData.lovFieldsVisible = "+;+";
			localLOVData.lovDataSpyID = "1304";
			String[] mv = { mRecordValue.EVT_STANDWORK };
			localLOVData.lovDefaultValuesList = mv;
		}else if (lovnameToBeDisplayed.equals("EVT_COSTCODE")) {
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Cost Code");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVCSTC";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			localLOVData.queryParameters.addOptionalParameter("control.org", EAMGenericUtility.getSessionUser().getLoginOrg(), "text");
			localLOVData.lovFields = EAMGenericUtility.getString("Cost Code") + ";" + EAMGenericUtility.getString("Description");
			localLOVData.lovKeyField = "costcode;des_text";
			localLOVData.lovFieldsID = "costcode;des_text";
			localLOVData.lovFieldsVisible = "+;+";
			localLOVData.lovDataSpyID = "38";
			
			String[] mv = { mRecordValue.EVT_COSTCODE };
			localLOVData.lovDefaultValuesList = mv;
		}else if (lovnameToBeDisplayed.equals("EVT_PERSON")) {
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Assigned To");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVPERS";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			localLOVData.queryParameters.addOptionalParameter("control.org", EAMGenericUtility.getSessionUser().getLoginOrg(), "text");
			localLOVData.lovFields = EAMGenericUtility.getString("Assigned To") + ";" + EAMGenericUtility.getString("Description");
			localLOVData.lovKeyField = "PERSONCODE;description";
			localLOVData.lovFieldsID = "PERSONCODE;description";
			localLOVData.lovFieldsVisible = "+;+";
			localLOVData.lovDataSpyID = "42";
			
			String[] mv = { mRecordValue.EVT_PERSON };
			localLOVData.lovDefaultValuesList = mv;
		}else if (lovnameToBeDisplayed.equals("EVT_PARENT")) {
			// The current work-order code is passed as param.eventno only in edit mode, and an
			// empty string otherwise.
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Parent WO");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVPARENTWO";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			localLOVData.queryParameters.addOptionalParameter("control.org", EAMGenericUtility.getSessionUser().getLoginOrg(), "text");
			String eventcode = "";
			if (Flags.WO_EDIT) {
				eventcode = EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_CODE);
			}
			localLOVData.queryParameters.addOptionalParameter("param.eventno",eventcode, "text");
			String pagemode = (!Flags.WO_EDIT) ? "display" : "view";
			localLOVData.queryParameters.addOptionalParameter("param.pagemode",pagemode, "text");
			
			localLOVData.lovFields = EAMGenericUtility.getString("Parent WO") + ";" + EAMGenericUtility.getString("Description");
			localLOVData.lovKeyField = "parentwo;parentwodesc";
			localLOVData.lovFieldsID = "parentwo;parentwodesc";
			localLOVData.lovFieldsVisible = "+;+";
			localLOVData.lovDataSpyID = "92";
			
			String[] mv = { mRecordValue.EVT_PARENT };
			localLOVData.lovDefaultValuesList = mv;
		}else if (lovnameToBeDisplayed.equals("EVT_REQM")) {
			// Problem, failure, cause and action pickers below are all filtered by the equipment's
			// class and class organization, so choosing a room first changes what they list.
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Problem Code");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVRECO";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			localLOVData.queryParameters.addOptionalParameter("param.objclass", EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS),"text");
			localLOVData.queryParameters.addOptionalParameter("param.objclassorg", EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG),"text");
			localLOVData.lovFields = EAMGenericUtility.getString("Problem Code") + ";" + EAMGenericUtility.getString("Description");
			localLOVData.lovKeyField = "problemcode;description";
			localLOVData.lovFieldsID = "problemcode;description";
			localLOVData.lovFieldsVisible = "+;+";
			localLOVData.lovDataSpyID = "29";
			String[] mv = { mRecordValue.EVT_REQM };
			localLOVData.lovDefaultValuesList = mv;
		} else if (lovnameToBeDisplayed.equals("EVT_FAILURE")) {
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Failure Code");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVFAILURE";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			localLOVData.queryParameters.addOptionalParameter("param.objclass",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS), "text");
			localLOVData.queryParameters.addOptionalParameter("param.objclassorg",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG), "text");
			localLOVData.lovFields = EAMGenericUtility.getString("Failure Code") + ";"+ EAMGenericUtility.getString("Description");
			localLOVData.lovKeyField = "failurecode;failuredesc";
			localLOVData.lovFieldsID = "failurecode;failuredesc";
			localLOVData.lovFieldsVisible = "+;+";
			localLOVData.lovDataSpyID = "102";
			String[] mv = { mRecordValue.EVT_FAILURE };
			localLOVData.lovDefaultValuesList = mv;
		}else if (lovnameToBeDisplayed.equals("EVT_CAUSE")) {
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Cause Code");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVCAUSE";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			localLOVData.queryParameters.addOptionalParameter("param.objclass",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS), "text");
			localLOVData.queryParameters.addOptionalParameter("param.objclassorg", EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG), "text");
			localLOVData.lovFields = EAMGenericUtility.getString("Cause Code") + ";" + EAMGenericUtility.getString("Description");
			localLOVData.lovKeyField = "causecode;causedesc";
			localLOVData.lovFieldsID = "causecode;causedesc";
			localLOVData.lovFieldsVisible = "+;+";
			localLOVData.lovDataSpyID = "103";
			String[] mv = { mRecordValue.EVT_CAUSE };
			localLOVData.lovDefaultValuesList = mv;
		}else if (lovnameToBeDisplayed.equals("EVT_ACTION")) {
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Action Code");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVACTION";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			localLOVData.queryParameters.addOptionalParameter("param.objclass", EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS),"text");
			localLOVData.queryParameters.addOptionalParameter("param.objclassorg",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG), "text");
			localLOVData.lovFields = EAMGenericUtility.getString("Action Code")
					+ ";" + EAMGenericUtility.getString("Description");
			localLOVData.lovKeyField = "actioncode;actiondesc";
			localLOVData.lovFieldsID = "actioncode;actiondesc";
			localLOVData.lovFieldsVisible = "+;+";
			localLOVData.lovDataSpyID = "104";
			
			String[] mv = { mRecordValue.EVT_ACTION };
			localLOVData.lovDefaultValuesList = mv;
		}else if (lovnameToBeDisplayed.equals("EVT_STATUS") || lovnameToBeDisplayed.equals("EVT_PRIORITY") || lovnameToBeDisplayed.equals("EVT_INSPECTIONDIRECTION") || lovnameToBeDisplayed.equals("EVT_FLOW")) {
			// These four fields are listed from local SQL, not from a server grid, so the result
			// is whatever getLocalLOVData builds.
			localLOVData = getLocalLOVData(lovnameToBeDisplayed);
		}else if (lovnameToBeDisplayed.equals("EVT_FROMPOINT") || lovnameToBeDisplayed.equals("EVT_TOPOINT")) { 

			// From and to points share one grid. param.pointtype "F" or "T" selects which point is
			// listed, and the list is filtered by the record's equipment and organization. Columns
			// are point, reference description and geographic reference, matching fieldValue[0..2]
			// in updateFieldValue.
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVLRFPOINT";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "WSJOBS";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			
			
			String lovtitle = "";
			// lovNumberFieldName marks which column holds the numeric point value for this picker.
			if(lovnameToBeDisplayed.equals("EVT_FROMPOINT")){
				localLOVData.lovNumberFieldName = "frompoint";
				localLOVData.lovTitle = EAMGenericUtility.getString("From Point");
				localLOVData.queryParameters.addOptionalParameter("param.pointtype", "F", "text");
				lovtitle = EAMGenericUtility.getString("From Point");
				localLOVData.lovKeyField = "frompoint";
				localLOVData.lovFieldsID = "frompoint;refdesc;georef";
				String[] mv = { mRecordValue.EVT_FROMPOINT };
				localLOVData.lovDefaultValuesList = mv;
			}else{
				localLOVData.lovNumberFieldName = "topoint";
				localLOVData.lovTitle = EAMGenericUtility.getString("To Point");
				localLOVData.queryParameters.addOptionalParameter("param.pointtype", "T", "text");
				lovtitle = EAMGenericUtility.getString("To Point");
				localLOVData.lovKeyField = "topoint";
				localLOVData.lovFieldsID = "topoint;refdesc;georef";
				String[] mv = { mRecordValue.EVT_TOPOINT };
				localLOVData.lovDefaultValuesList = mv;
			}	
			localLOVData.queryParameters.addOptionalParameter("param.obj_code", EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT), "text");
			localLOVData.queryParameters.addOptionalParameter("param.obj_org", EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT_ORG), "text");
			localLOVData.lovFields =lovtitle + ";" + EAMGenericUtility.getString("Ref Description") + ";" + EAMGenericUtility.getString("Geographical Ref");
			
			localLOVData.lovFieldsVisible = "+;+;+";
			localLOVData.lovDataSpyID = "3633";	
		
		}else if(lovnameToBeDisplayed.equals("EVT_SERVICE_PROBLEM_CODE")) {
			// Service problem codes are filtered by the record's organization and department. The
			// columns are code, description and organization.
			localLOVData.lovName = lovnameToBeDisplayed;
			localLOVData.lovTitle = EAMGenericUtility.getString("Problem Code");
			localLOVData.lovHeader = "MP0118_GetGridHeaderData_001";
			localLOVData.lovGridName = "LVCCSVPB";
			localLOVData.lovGridType = "LOV";
			localLOVData.lovUserFunction = "WSJOVH";
			localLOVData.lovRecPos = Integer.toString(nRecPos);
			localLOVData.lovRecRet = "50";
			localLOVData.queryParameters.addOptionalParameter("control.org", EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_ORG), "text");
			localLOVData.queryParameters.addOptionalParameter("param.mrc", EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_MRC), "text");
			localLOVData.lovFields = EAMGenericUtility.getString("Problem Code")+ ";" + EAMGenericUtility.getString("Description");
			localLOVData.lovKeyField = "problemcode;description";
			localLOVData.lovFieldsID = "problemcode;description;problemcodeorg";
			localLOVData.lovFieldsVisible = "+;+;+";
			localLOVData.lovDataSpyID = "2115";
			String[] mv = { mRecordValue.EVT_SERVICE_PROBLEM_CODE };
			localLOVData.lovDefaultValuesList = mv;
			
	    }else{
	    	// Fallback for any other name. A custom field of the record's class supplies its own
	    	// picker. Otherwise, if the screen has user-defined fields, RENT lookups come from the
	    	// screen configuration and CODE or CODEDESC lookups from getLocalLOVData. For other
	    	// lookup types, the empty object created at the top is returned.
	    	ArrayList<CustomField> eventCustomFieldsArray =  mRecordValue.EVT_CUSTOMFIELDS;
	    	Integer customFieldIndex =  CustomFields.getCustomFieldIndex(eventCustomFieldsArray, lovnameToBeDisplayed);
	    	if(customFieldIndex != null){
	    		CustomField customField = eventCustomFieldsArray.get(customFieldIndex);
	    		localLOVData =   customField.getLOVData();
	    	}else{
	    	// UDF's
	    	if (mScreenConfig.userFields != null && lovnameToBeDisplayed != null) {
				UserDefinedFields.UDF udf = setUDFData(lovnameToBeDisplayed);
				if (udf.UDF_LOOKUPTYPE.equals("RENT")) {
					localLOVData = mScreenConfig.userFields
							.getLOVDataForUDF(udf);
				} else if (udf.UDF_LOOKUPTYPE.equals("CODE")
						|| udf.UDF_LOOKUPTYPE.equals("CODEDESC")) {
					localLOVData = getLocalLOVData(lovnameToBeDisplayed);
				}
				
				// The preselected value for a user-defined field is read from additionalFields by
				// field name.
				String fieldValue = (String) mRecordValue.additionalFields.get(lovnameToBeDisplayed);
				String[] mv = { fieldValue };
				localLOVData.lovDefaultValuesList = mv;
			}
	    }
		}
	    
		EAMUtility.getEamSession().setLovData(localLOVData);
		return localLOVData;
	}

	/**
	 * Applies a picked or typed value to the record. fieldValue holds the picker's columns in
	 * lovFieldsID order, or a single entry for typed fields. Blank text is normalized to null for
	 * many fields. Some changes trigger server lookups (warranty, CGMP, custom fields) or date
	 * recalculation. Every path ends with refreshRecordView.
	 */
	@Override
	public void updateFieldValue(String fieldName, String[] fieldValue) {
		if (fieldName.equals("EVT_CODE")) {
			mRecordValue.EVT_CODE = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_CODE))
				mRecordValue.EVT_CODE = null;
		} else if (fieldName.equals("EVT_DESC")) {
			mRecordValue.EVT_DESC = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_DESC))
				mRecordValue.EVT_DESC = null;
		} else if (fieldName.equals("EVT_ORG")) {
			mRecordValue.EVT_ORG = fieldValue[0];
			mRecordValue.EVT_ORG_DESC = fieldValue[1];
		} else if (fieldName.equals("EVT_OBJECT")) {
			// prevEquipment is captured only on the first change in edit mode, so repeated changes
			// still compare against the equipment the work order was loaded with.
			if(Flags.WO_EDIT && prevEquipment == null){
				prevEquipment = mRecordValue.EVT_OBJECT;
			}
			mRecordValue.EVT_OBJECT = fieldValue[0];
			// A non-blank room copies the remaining picker columns by index. Index 8 (equipsafety)
			// is not copied here. EVT_SAFETY is later set from the warranty lookup reply.
			if (!EAMGenericUtility.isStringBlank(mRecordValue.EVT_OBJECT)) {
				mRecordValue.EVT_OBJECT_DESC = fieldValue[1];
				mRecordValue.EVT_OBJECT_ORG = fieldValue[2];
				// Starts a server lookup whose LVOBJL_MOB reply rewrites these equipment fields,
				// warranty and safety, then requests location and linear details.
				getEquipmentWarranty();
				mRecordValue.EVT_MRC = fieldValue[3];
				mRecordValue.OBJ_CLASS = fieldValue[4];
				mRecordValue.OBJ_CLASS_ORG = fieldValue[5];
				mRecordValue.OBJ_OBTYPE = fieldValue[6];
				mRecordValue.EVT_COSTCODE = fieldValue[7];
				mRecordValue.EVT_METUOM = fieldValue[9];
				mRecordValue.OBJ_CATEGORY = fieldValue[10];
				mRecordValue.EVT_OBJCRITICALITY = fieldValue[11];
				mRecordValue.EVT_LOCATION = fieldValue[12];
				mRecordValue.EVT_LOCATION_ORG = fieldValue[13];
				// The guest name is set only when both parts are present. For example, "Ann" and
				// "Lee" give "Ann, Lee". A missing part clears the name.
				if (!EAMGenericUtility.isStringBlank(fieldValue[14]) && !EAMGenericUtility.isStringBlank(fieldValue[15])) {
					mRecordValue.EVT_GUEST_NAME = new StringBuilder(fieldValue[14]).append(", ").append(fieldValue[15]).toString();
				}else{
					mRecordValue.EVT_GUEST_NAME = null;
				}
				
				// Need clean up Service problem code if the object is changing.
				if (!EAMGenericUtility.isStringBlank(mRecordValue.EVT_SERVICE_PROBLEM_CODE)) {
					mRecordValue.EVT_SERVICE_PROBLEM_CODE = null;
					mRecordValue.EVT_SERVICE_PROBLEM_CODE_DESC = null; 
					mRecordValue.EVT_SERVICE_PROBLEM_CODE_ORG = null;
				}
			}else{
				// Clearing the room copies the picker's remaining columns as given, without any
				// server lookup, and leaves the guest name and service problem code untouched.
				mRecordValue.EVT_OBJECT = fieldValue[0];
				mRecordValue.EVT_OBJECT_DESC = fieldValue[1];
				mRecordValue.EVT_OBJECT_ORG = fieldValue[2];
				mRecordValue.EVT_MRC = fieldValue[3]; //Dont put any null condition.
				mRecordValue.OBJ_CLASS = fieldValue[4];
				mRecordValue.OBJ_CLASS_ORG = fieldValue[5];
				mRecordValue.OBJ_OBTYPE = fieldValue[6];
				mRecordValue.EVT_COSTCODE = fieldValue[7];
				mRecordValue.EVT_METUOM = fieldValue[9];
				mRecordValue.OBJ_CATEGORY = fieldValue[10];
				mRecordValue.EVT_OBJCRITICALITY = fieldValue[11];
				mRecordValue.EVT_LOCATION = fieldValue[12];
				mRecordValue.EVT_LOCATION_ORG = fieldValue[13];
			}
		} else if (fieldName.equals("EVT_STATUS")) {
			// The CGMP lookup runs only when the status changes to a non-blank value, and
			// getEquipmentCGMP acts only in edit mode. The comparison must happen before
			// EVT_STATUS is overwritten on the next lines.
			String newStatus = fieldValue[0];
			if (!EAMGenericUtility.isStringBlank(newStatus) && !newStatus.equals(mRecordValue.EVT_STATUS)) {
				getEquipmentCGMP();
			}
			mRecordValue.EVT_STATUS_DESC = fieldValue[1];
			mRecordValue.EVT_STATUS = fieldValue[0];
			mRecordValue.EVT_RSTATUS = fieldValue[2];
			// System status Q clears and locks the standard WO and the parent. Any other system
			// status unlocks them. The load path also locks them for C.
			if (mRecordValue.EVT_RSTATUS != null && mRecordValue.EVT_RSTATUS.equals("Q")) {
				mRecordValue.EVT_STANDWORK = null;	
				mRecordValue.EVT_PARENT = null;
				setFieldReadonly("EVT_STANDWORK", true);
				setFieldReadonly("EVT_PARENT", true);
			} else {
				setFieldReadonly("EVT_STANDWORK", false);
				setFieldReadonly("EVT_PARENT", false);
			}

		} else if (fieldName.equals("EVT_MRC")) {
			mRecordValue.EVT_MRC = fieldValue[0];
			mRecordValue.EVT_MRC_DESC = fieldValue[1];
		} else if (fieldName.equals("EVT_JOBTYPE")) {
			mRecordValue.EVT_JOBTYPE = fieldValue[0];
			mRecordValue.EVT_JOBTYPE_DESC = fieldValue[1];
		} else if (fieldName.equals("EVT_LOCATION")) {
			mRecordValue.EVT_LOCATION = fieldValue[0];
			if (!EAMGenericUtility.isStringBlank(mRecordValue.EVT_LOCATION)) {
				mRecordValue.EVT_LOCATION_DESC = fieldValue[1];
				mRecordValue.EVT_LOCATION_ORG = fieldValue[2];
				if (!EAMGenericUtility.isStringBlank(fieldValue[3]) && fieldValue[3].equals("+")) {
					mRecordValue.EVT_SAFETY = "true";
				}else {
					mRecordValue.EVT_SAFETY = "false";
				}
			} else {
				mRecordValue.EVT_LOCATION_DESC = fieldValue[1];
				mRecordValue.EVT_LOCATION_ORG = fieldValue[2];
			}
		} else if (fieldName.equals("EVT_CLASS")) {
			// When the class really changes, the old class code is kept under OLDCLASS and custom
			// fields are requested again for the new class. Picking the same class triggers
			// nothing.
			String oldClassCode = mRecordValue.EVT_CLASS;
			mRecordValue.EVT_CLASS = fieldValue[0];
			mRecordValue.EVT_CLASS_DESC = fieldValue[1];
			mRecordValue.EVT_CLASS_ORG = fieldValue[2];

			//check the old and new class codes 
			Boolean changeClass = !EAMGenericUtility.isStringEqual(oldClassCode, mRecordValue.EVT_CLASS);
			if (changeClass) {
				mRecordValue.additionalFields.put("OLDCLASS", oldClassCode);
				getWorkOrderCustomFields(false);
			}
		} else if (fieldName.equals("EVT_COSTCODE")) {
			mRecordValue.EVT_COSTCODE = fieldValue[0];
			mRecordValue.EVT_COSTCODE_DESC = fieldValue[1];
		} else if (fieldName.equals("EVT_PERSON")) {
			mRecordValue.EVT_PERSON = fieldValue[0];
			mRecordValue.EVT_PERSON_DESC = fieldValue[1];
		} else if (fieldName.equals("EVT_STANDWORK")) {
			// A non-blank standard WO overwrites description, problem code, class, duration, type
			// and priority from its columns. calculateStartEndDate then runs even when the
			// standard WO was cleared, and it acts only when a positive duration is set.
			mRecordValue.EVT_STANDWORK = fieldValue[0];
			if (!EAMGenericUtility.isStringBlank(mRecordValue.EVT_STANDWORK)) {
				mRecordValue.EVT_DESC = fieldValue[10];
				mRecordValue.EVT_REQM = fieldValue[2];
				mRecordValue.EVT_CLASS = fieldValue[3];
				mRecordValue.EVT_CLASS_ORG = fieldValue[4];
				mRecordValue.EVT_STANDARDWODURATION = fieldValue[5];
				mRecordValue.EVT_JOBTYPE = fieldValue[6];
				mRecordValue.EVT_JOBTYPE_DESC = fieldValue[7];
				mRecordValue.EVT_PRIORITY = fieldValue[8];
				mRecordValue.EVT_PRIORITY_DESC = fieldValue[9];
			}
			calculateStartEndDate();
		} else if (fieldName.equals("EVT_PARENT")) {
			mRecordValue.EVT_PARENT = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_PARENT))
				mRecordValue.EVT_PARENT = null;
		} else if (fieldName.equals("EVT_SAFETY")) {
			mRecordValue.EVT_SAFETY = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_SAFETY))
				mRecordValue.EVT_SAFETY = null;
		} else if (fieldName.equals("EVT_WARRANTY")) {
			mRecordValue.EVT_WARRANTY = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_WARRANTY))
				mRecordValue.EVT_WARRANTY = null;
		} else if (fieldName.equals("EVT_REQM")) {
			mRecordValue.EVT_REQM = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_REQM))
				mRecordValue.EVT_REQM = null;
		} else if (fieldName.equals("EVT_OBJCRITICALITY")) {
			mRecordValue.EVT_OBJCRITICALITY = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_OBJCRITICALITY))
				mRecordValue.EVT_OBJCRITICALITY = null;
		} else if (fieldName.equals("EVT_METUOM")) {
			mRecordValue.EVT_METUOM = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_METUOM))
				mRecordValue.EVT_METUOM = null;
		} else if (fieldName.equals("EVT_TARGET")) {
			// The difference between the old and the new target is passed to calculateEndDate so
			// the due date can move with the target. When there was no previous target the
			// difference stays 0, so the due date is only pushed to the new target if it falls
			// before it.
			Date startDate;
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				long diffInDate = 0;
				startDate = mRecordValue.EVT_TARGET;
				if (startDate != null) {
					diffInDate = EAMGenericUtility.DiffInDate(mRecordValue.EVT_TARGET,
								EAMGenericUtility.getStr_Dt(fieldValue[0]));
				}
					mRecordValue.EVT_TARGET = EAMGenericUtility.getStr_Dt(fieldValue[0]);
					calculateEndDate(diffInDate);
				
			} else {
				mRecordValue.EVT_TARGET = null;
			}
		} else if (fieldName.equals("EVT_DUE")) {
			// After a due date is set, calculateStartDate moves the target back to the due date if
			// the target lies after it.
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				mRecordValue.EVT_DUE = EAMGenericUtility.getStr_Dt(fieldValue[0]);
				calculateStartDate();
			} else {
				mRecordValue.EVT_DUE = null;
			}
		} else if (fieldName.equals("EVT_REPORTED")) {
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				mRecordValue.EVT_REPORTED = EAMGenericUtility.getStr_DtTime(fieldValue[0]);
			} else {
				mRecordValue.EVT_REPORTED = null;
			}
		} else if (fieldName.equals("EVT_PRIORITY")) {
			mRecordValue.EVT_PRIORITY = fieldValue[0];
			mRecordValue.EVT_PRIORITY_DESC = fieldValue[1];
		} else if (fieldName.equals("EVT_CLOSECOMMENT")) {
			mRecordValue.EVT_CLOSECOMMENT = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_CLOSECOMMENT))
				mRecordValue.EVT_CLOSECOMMENT = null;
		} else if (fieldName.equals("EVT_CAUSE")) {
			mRecordValue.EVT_CAUSE = fieldValue[0];
			mRecordValue.EVT_CAUSE_DESC = fieldValue[1];
		} else if (fieldName.equals("EVT_FAILURE")) {
			mRecordValue.EVT_FAILURE = fieldValue[0];
			mRecordValue.EVT_FAILURE_DESC = fieldValue[1];
		} else if (fieldName.equals("EVT_FAILUREUSAGE")) {
			// These numeric fields expect a parseable number. Double.parseDouble throws
			// NumberFormatException for blank or non-numeric text.
			mRecordValue.EVT_FAILUREUSAGE = Double.parseDouble(fieldValue[0]);
		} else if (fieldName.equals("EVT_ACTION")) {
			mRecordValue.EVT_ACTION = fieldValue[0];
			mRecordValue.EVT_ACTION_DESC = fieldValue[1];
		} else if (fieldName.equals("EVT_PPM")) {
			mRecordValue.EVT_PPM = fieldValue[0];
		} else if (fieldName.equals("EVT_DOWNTIME")) {
			mRecordValue.EVT_DOWNTIME = Double.parseDouble(fieldValue[0]);
		} else if (fieldName.equals("EVT_DOWNTIMEHRS")) {
			mRecordValue.EVT_DOWNTIMEHRS = Double.parseDouble(fieldValue[0]);
		} else if (fieldName.equals("EVT_START")) {
			// A start date later than the organization date is rejected, and the previous value is
			// kept. validateStartDate has already sent the ShowMsg.
			Date startDate;
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				
				startDate = EAMGenericUtility.getStr_DtTime(fieldValue[0]);
				Boolean validStartDate = validateStartDate(startDate);
				if (validStartDate) {
					mRecordValue.EVT_START = startDate;
				}
				
			} else {
				mRecordValue.EVT_START = null;
			}
		} else if (fieldName.equals("EVT_COMPLETED")) {
			Date completedDate;
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				
				completedDate = EAMGenericUtility.getStr_DtTime(fieldValue[0]);
				Boolean validCompleteDate = validateCompleteDate(completedDate);
				if (validCompleteDate) {
					mRecordValue.EVT_COMPLETED = completedDate;
				}
				
			} else {
				mRecordValue.EVT_COMPLETED = null;
			}
		} else if (fieldName.equals("EVT_FROMPOINT")) {
			
			// A non-blank point is normalized through Double, so "5" is stored as "5.0". The
			// reference description and georeference are replaced only when the picker supplied
			// more columns and at least one of them is non-blank. A typed value with a single
			// entry keeps the old ones.
			mRecordValue.EVT_FROMPOINT = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_FROMPOINT))
			{
				mRecordValue.EVT_FROMPOINT = null;
				mRecordValue.EVT_FROMPOINT_UPLOAD = null;
				mRecordValue.EVT_FROMREFDESC = null;
				mRecordValue.EVT_FROMGEOREF = null;
				
			} 
			else { 
				mRecordValue.EVT_FROMPOINT_UPLOAD = Double.parseDouble(mRecordValue.EVT_FROMPOINT);
				mRecordValue.EVT_FROMPOINT = mRecordValue.EVT_FROMPOINT_UPLOAD.toString();
				if (fieldValue.length > 1)
			{
				if (!EAMGenericUtility.isStringBlank(fieldValue[1])|| !EAMGenericUtility.isStringBlank(fieldValue[2])) {
				mRecordValue.EVT_FROMREFDESC = fieldValue[1];
				mRecordValue.EVT_FROMGEOREF = fieldValue[2];
			}
			}
			}
			
		} else if (fieldName.equals("EVT_FROMREFDESC")) {
			mRecordValue.EVT_FROMREFDESC = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_FROMREFDESC))
				mRecordValue.EVT_FROMREFDESC = null;
		} else if (fieldName.equals("EVT_FROMGEOREF")) {
			mRecordValue.EVT_FROMGEOREF = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_FROMGEOREF))
				mRecordValue.EVT_FROMGEOREF = null;
		} else if (fieldName.equals("EVT_TOPOINT")) {
			
			mRecordValue.EVT_TOPOINT = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_TOPOINT))
			{
				mRecordValue.EVT_TOPOINT = null;
				mRecordValue.EVT_TOPOINT_UPLOAD = null;
				mRecordValue.EVT_TOREFDESC = null;
				mRecordValue.EVT_TOGEOREF = null;
				
			} 
			else { 
				mRecordValue.EVT_TOPOINT_UPLOAD = Double.parseDouble(mRecordValue.EVT_TOPOINT);
				mRecordValue.EVT_TOPOINT = mRecordValue.EVT_TOPOINT_UPLOAD.toString();
				if (fieldValue.length > 1)
				{
				if (!EAMGenericUtility.isStringBlank(fieldValue[1])|| !EAMGenericUtility.isStringBlank(fieldValue[2])) {
					mRecordValue.EVT_TOREFDESC = fieldValue[1];
					mRecordValue.EVT_TOGEOREF = fieldValue[2];
				}
				}
			}
			
		} else if (fieldName.equals("EVT_TOREFDESC")) {
			mRecordValue.EVT_TOREFDESC = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_TOREFDESC))
				mRecordValue.EVT_TOREFDESC = null;
		} else if (fieldName.equals("EVT_TOGEOREF")) {
			mRecordValue.EVT_TOGEOREF = fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_TOGEOREF))
				mRecordValue.EVT_TOGEOREF = null;
		}
		else if (fieldName.equals("EVT_FLOW")) {
			mRecordValue.EVT_FLOW = fieldValue[0];
			mRecordValue.EVT_FLOW_DESC = fieldValue[1];
		} else if (fieldName.equals("EVT_INSPECTIONDIRECTION")) {
			mRecordValue.EVT_INSPECTIONDIRECTION = fieldValue[0];
			mRecordValue.EVT_INSPECTIONDIRECTION_DESC = fieldValue[1];
		}
		
		else if (fieldName.equalsIgnoreCase("EVT_SERVICE_PROBLEM_CODE")) {
			mRecordValue.EVT_SERVICE_PROBLEM_CODE = fieldValue[0];
			mRecordValue.EVT_SERVICE_PROBLEM_CODE_DESC = fieldValue[1];
			mRecordValue.EVT_SERVICE_PROBLEM_CODE_ORG = fieldValue[2];
		}else {
			// Names not handled above are tried first as a custom field of the class, where the
			// value is set and the entry written back at the same index. Otherwise they go to
			// setUdfValues when user-defined fields exist. Any other name changes nothing, but the
			// view is still refreshed.
			ArrayList<CustomField> eventCustomFieldsArray = mRecordValue.EVT_CUSTOMFIELDS;
			Integer customFieldIndex = CustomFields.getCustomFieldIndex(eventCustomFieldsArray, fieldName);
			if (customFieldIndex != null) {
				CustomField customFields = eventCustomFieldsArray.get(customFieldIndex);
				customFields.setCustomFieldValue(fieldValue[0], false);
				mRecordValue.EVT_CUSTOMFIELDS.set(customFieldIndex, customFields);
			} else if (mScreenConfig.userFields != null) {
				setUdfValues(fieldName,fieldValue);
			}
		}
		refreshRecordView();
	}
	
	/**
	 * Stores a user-defined field value in additionalFields under its name, converted by type:
	 * Date parses a date, Date1 parses a date-time, and any other type keeps the raw text. Blank
	 * input stores a null value but keeps the key. An unknown field returns without storing.
	 */
	public void setUdfValues(String fieldName, String[] fieldValue){
		UserDefinedFields.UDF udf = setUDFData(fieldName);
		if (udf == null)
			return;

		if (udf.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate)) {
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				mRecordValue.additionalFields.put(fieldName,EAMGenericUtility.getStr_Dt(fieldValue[0]));
			}
			else {
				mRecordValue.additionalFields.put(fieldName,null);
			}
		}
		else if (udf.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate1)) {
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				mRecordValue.additionalFields.put(fieldName, EAMGenericUtility.getStr_DtTime(fieldValue[0]));
			} else {
				mRecordValue.additionalFields.put(fieldName, null);
			}
		}else if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
			mRecordValue.additionalFields.put(fieldName, fieldValue[0]);
		} else {
			mRecordValue.additionalFields.put(fieldName, null);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: description, room, department,
	 * type, status and reported date, each with a field error. Then come downtime on close WO,
	 * start and reported dates against the organization date, and user-defined fields. Last come
	 * the base class's required-field checks. The result is true only when all of them pass.
	 */
	@Override
	public Boolean validateFields() {

		String value;
		/* validation for blank text fields */

		value = mRecordValue.EVT_DESC;
		if (EAMGenericUtility.isStringBlank(value)) {
			showFieldError("EVT_DESC",EAMGenericUtility.getString("Please enter data."));
			return false;
		}

		value = mRecordValue.EVT_OBJECT;
		if (EAMGenericUtility.isStringBlank(value)) {
			showFieldError("EVT_OBJECT",EAMGenericUtility.getString("Please enter data."));
			return false;
		}
		
		value = mRecordValue.EVT_MRC;
		if (EAMGenericUtility.isStringBlank(value)) {
			showFieldError("EVT_MRC",EAMGenericUtility.getString("Please enter data."));
			return false;
		}

		value = mRecordValue.EVT_JOBTYPE;
		if (EAMGenericUtility.isStringBlank(value)) {
			showFieldError("EVT_JOBTYPE",EAMGenericUtility.getString("Please enter data."));
			return false;
		}

		value = mRecordValue.EVT_STATUS;
		if (EAMGenericUtility.isStringBlank(value)) {
			showFieldError("EVT_STATUS",EAMGenericUtility.getString("Please enter data."));
			return false;
		}
		
		Date dateValue = mRecordValue.EVT_REPORTED;
		if (dateValue == null) {
			showFieldError("EVT_REPORTED" , EAMGenericUtility.getString("Please enter data."));
			return false;
		}
		
		// Only the close-WO screen checks downtime. For example, -1.5 fails, while 0 and null
		// pass.
		if(isCloseWO && mRecordValue.EVT_DOWNTIME != null && (Double) mRecordValue.EVT_DOWNTIME < 0.0){
			showFieldError("EVT_DOWNTIME",EAMGenericUtility.getString("Downtime Cost must be in a range of 0 to 999999999999999999.999999."));
			return false;
		}

		/* Date Verification */
		dateValue = mRecordValue.EVT_START;
		// A null start date passes. A start date later than the organization date fails with a
		// ShowMsg instead of a field error.
		Boolean validSate = validateStartDate(dateValue);
		if(!validSate)
			return false;

		dateValue = mRecordValue.EVT_REPORTED;
		Boolean validReport = validateReportedDate(dateValue);
		if(!validReport)
			return false;
		
		
		// User-defined fields are validated only when the record has additional fields and the
		// screen defines user-defined fields. A non-blank message from validateUDFFields is shown
		// through ShowMsg and fails validation.
		if (mRecordValue.additionalFields != null && mRecordValue.additionalFields.size() > 0 && mScreenConfig.userFields !=null) {
			HashMap<String,Object> response = new HashMap<String,Object>();
			List<UserDefinedFields.UDF> allUserFields = setListUDFData();
			value  = mScreenConfig.userFields.validateUDFFields(allUserFields, mRecordValue);
			if(!EAMGenericUtility.isStringBlank(value) ) {
				response.put("MSG", value);
				notify(response, NotificationType.ShowMsg);
				return false;
			}
		}
		
		return super.validateInputForRequiredFields();
	}
	
	/**
	 * Returns true unless the work-order location and the device location are both known, GPSLSRAD
	 * is set and positive, and the distance between them is larger than that radius. For example,
	 * GPSLSRAD "0.5" gives 804.67 m, so a device 900 m away fails with a ShowMsg.
	 */
	public boolean validateWorkOrderLocation(Location woLocation, Context context) {
		if (woLocation != null) {
			final Location cl = EAMLocationServices.sharedInstance(context).getCurrentLocation();
			if (cl != null) {
				String rangeMiles = EAMGenericUtility.getInstallParameterValue("GPSLSRAD");
				if (!rangeMiles.equals("") && Float.parseFloat(rangeMiles) > 0.0F) {
					// Radius is configured in miles; distanceTo works in meters.
					float range = Float.parseFloat(rangeMiles) * 1609.34F;
					if (woLocation.distanceTo(cl) > range) {
						final String msg = EAMGenericUtility.getString("Work Order can be closed only at the work order location.");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("MSG", msg);
						notify(map, NotificationType.ShowMsg);
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * A null completion date passes. Otherwise three checks run in order: against the start date,
	 * against the reported date, then against the organization date. A true result from
	 * compareDate or laterThanOrgDate fails, and only the first failure's message is sent.
	 */
	public Boolean validateCompleteDate(Date completedDate){
		if(completedDate != null){
			String msg;
			HashMap<String,Object> response = new HashMap<String,Object>();
			
			if (EAMGenericUtility.compareDate(mRecordValue.EVT_START, completedDate)) {
				msg = EAMGenericUtility.getString("Date Completed must be equal to or occur after the Start Date");
				response.put("MSG", msg);
				notify(response, NotificationType.ShowMsg);
				return false;
			}
			
			if (EAMGenericUtility.compareDate(mRecordValue.EVT_REPORTED, completedDate)) {
				msg = EAMGenericUtility.getString("Date Completed must be equal to or occur after the Reported Date");
				response.put("MSG", msg);
				notify(response, NotificationType.ShowMsg);
				return false;
			}
			
			if(EAMGenericUtility.laterThanOrgDate(completedDate)){
				msg = EAMGenericUtility.getString("Date Completed must be equal to or occur before the Current System Date");
				response.put("MSG", msg);
				notify(response, NotificationType.ShowMsg);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Only a non-null date later than the organization date fails.
	 */
	public Boolean validateStartDate(Date dateValue){
		
		if(dateValue != null){
			if(EAMGenericUtility.laterThanOrgDate(dateValue)){
				
				String msg = EAMGenericUtility.getString("Start Date must be equal to or occur before the Current System Date");
				HashMap<String,Object> response = new HashMap<String,Object>();
				response.put("MSG", msg);
				notify(response, NotificationType.ShowMsg);
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Has no null check of its own. validateFields calls it only after rejecting a null reported
	 * date.
	 */
	public Boolean validateReportedDate(Date dateValue){
		
		if(EAMGenericUtility.laterThanOrgDate(dateValue)){
			String msg = EAMGenericUtility.getString("Date Reported must be equal to or occur before the Current System Date");
			HashMap<String,Object> response = new HashMap<String,Object>();
			response.put("MSG", msg);
			notify(response, NotificationType.ShowMsg);
			return false;
		}
		return true;
	}
	
	/**
	 * Keeps the target no later than the due date. For example, a target on the 10th with a due
	 * date on the 8th becomes the 8th. If either date is null, nothing changes.
	 */
	public void calculateStartDate() {
		if (mRecordValue.EVT_DUE != null && mRecordValue.EVT_TARGET != null) {
			if (mRecordValue.EVT_DUE.before(mRecordValue.EVT_TARGET)) {
				mRecordValue.EVT_TARGET = mRecordValue.EVT_DUE;
			}
		}
	}

	/**
	 * The difference is divided by 86400 and truncated to a whole count, for example 172800 gives
	 * 2. If the due date is before target plus that count, it becomes target plus that count. A
	 * negative difference, or a missing target or due date, leaves the due date as it is.
	 */
	public void calculateEndDate(long OLDInDate) {
		Date endDate;
		int diffInDays;
		if (mRecordValue.EVT_DUE != null && mRecordValue.EVT_TARGET != null) {
			if (OLDInDate >= 0) {
				diffInDays = (int) (OLDInDate / 86400);
				endDate = mRecordValue.EVT_TARGET;
				endDate = EAMGenericUtility.addDate(endDate, Integer.toString(diffInDays));
				if (mRecordValue.EVT_DUE.before(endDate)) {
					mRecordValue.EVT_DUE = EAMGenericUtility.addDate(mRecordValue.EVT_TARGET, Integer.toString(diffInDays));
				}
			}
		}
	}
	
	public void calculateStartEndDate() {
		Date calculateDate;
		// A positive standard duration extends the due date only forward. For example, a target on
		// the 1st with duration "3" gives the 4th, so a due date on the 2nd moves to the 4th and
		// one on the 6th stays. This branch needs both target and due date to be set.
		if (!EAMGenericUtility.isStringBlank(mRecordValue.EVT_STANDARDWODURATION) && Integer.parseInt(mRecordValue.EVT_STANDARDWODURATION) > 0) {
			calculateDate = EAMGenericUtility.addDate(mRecordValue.EVT_TARGET, mRecordValue.EVT_STANDARDWODURATION);
			if (mRecordValue.EVT_DUE.before(calculateDate)) {
				mRecordValue.EVT_DUE = calculateDate;
			}
		}
	}
	
	/**
	 * Asks for one row of the equipment's address grid. The OCOBJCADR reply sets the static
	 * coordinates, when both are numeric, and EVT_ADDRESS.
	 */
	public void getEquipmentLocation() {

		EAMUtility.currentActivity.showHideProgress(true);

		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = new QueryParameters();
		queryParams.addFilter("OBJ_CODE", mRecordValue.EVT_OBJECT);
		queryParams.addFilter("OBJ_ORG", mRecordValue.EVT_OBJECT_ORG);

		query.delegate = this;
		query.getGrid("OCOBJCADR", "OCOBJC", GridQueryType.GridQueryTypeList,
				1, 1, queryParams, "3122");
	}
	
	/**
	 * Clears isCallEquipmentCGMP so the reply fills all equipment fields, warranty and safety from
	 * the first row. That reply then chains the location lookup and, in connected mode, the linear
	 * details.
	 */
	public void getEquipmentWarranty() {
		EAMUtility.currentActivity.showHideProgress(true);
		isCallEquipmentCGMP = false;
		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = new QueryParameters();

		queryParams.addOptionalParameter("control.org", mRecordValue.EVT_ORG,"text");
		queryParams.addOptionalParameter("equipmentcode",mRecordValue.EVT_OBJECT, "text");
		queryParams.addOptionalParameter("equiporganization",mRecordValue.EVT_OBJECT_ORG, "text");
		queryParams.addFilter("equipmentcode", mRecordValue.EVT_OBJECT);
		queryParams.addFilter("equiporganization", mRecordValue.EVT_OBJECT_ORG);

		query.delegate = this;
		query.getGrid("LVOBJL_MOB", "", GridQueryType.GridQueryTypeLov, 100, 1,
				queryParams, "3174");
	}
	
	/**
	 * No progress indicator is shown. The reply is handled by showLinearAssetSection, followed by
	 * a GetWOEquipLinearDetails notification.
	 */
	public void getLinearAssetDetails(){
		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = new QueryParameters();

		queryParams.addField("control.org", mRecordValue.EVT_ORG);
		queryParams.addField("EQUIPMENTCODE", mRecordValue.EVT_OBJECT);
		queryParams.addField("EQUIPORG", mRecordValue.EVT_OBJECT_ORG);

		query.delegate = this;
		query.runRequest("GetWOEquipLinearDetails", queryParams);
	}
	
	/**
	 * Only in edit mode with install parameter CGMPONLY set to YES. The flag set after the request
	 * makes the reply update only OBJ_CGMP before requesting linear details in connected mode.
	 */
	public void getEquipmentCGMP() {
		if (Flags.WO_EDIT) {
			String cgmponly = EAMGenericUtility.getInstallParameterValue("CGMPONLY");
			if (cgmponly.equalsIgnoreCase("YES")) {
				getEquipmentWarranty();
				isCallEquipmentCGMP = true;
			}
		}
	}
	
	/**
	 * Clears isCloseWorkOrder before asking the server to remove the record. The reply's first
	 * data map goes to the observer with DeleteWorkOrder.
	 */
	public void deleteWorkOrder() {
		mRecordValue.isCloseWorkOrder = false;
		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = new QueryParameters();
		query.delegate = this;
		query.removeModel(mRecordValue);
	}
	
	/**
	 * Loads one work order by number within the login organization. The reply either replaces the
	 * record, or is forwarded as "isData" when docsWOGetCalled is set.
	 */
	public void getWorkOrder(String woNumber) {
		if(!docsWOGetCalled)
			EAMUtility.currentActivity.showHideProgress(true);
		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = new QueryParameters();

		queryParams.addField("JOBNUM", woNumber);
		queryParams.addField("ORGANIZATIONCODE", EAMGenericUtility.getSessionUser().getLoginOrg());
		query.delegate = this;
		query.getModel("R5EVENTSHOSPITALITY", queryParams);
	}

	/**
	 * Requests new-record defaults for roomCode, so setRoomCode must be called first or the object
	 * parameter is null. The reply builds a fresh record and chains custom fields and, for work
	 * requests, the room lookup.
	 */
	public void getWorkOrderDefault() {
		EAMUtility.currentActivity.showHideProgress(true);
		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = new QueryParameters();

		queryParams.addField("ORGANIZATIONCODE", EAMGenericUtility.getSessionUser().getLoginOrg());
		queryParams.addField("EVT_OBJECT", roomCode);

		query.delegate = this;
		query.runRequest("GetWorkOrderHospitalityDefault", queryParams);
	}
	
	/**
	 * Works like getWOList but without the progress indicator and without the person filter. The
	 * shared position Variables.REC_POS_WO_EQUIP advances by 50 after each request, so repeated
	 * calls fetch successive pages of 50.
	 */
	public void refreshWOList(String searchString) {
		mbIsRefresh = true;
		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = getWOListSyncConfigParameters();

		if (!EAMGenericUtility.isStringBlank(searchString)) {
			// Three OR-joined filters: the code starts with the search text, or the description or
			// room contains it. The organization filter and the newest-code-first sort apply in
			// every case.
			queryParams.addFilter("EVT_CODE", searchString,QueryParameterOperatorType.QueryParameterOperatorStartsWith, FilterJoinerType.FilterJoinerOr, true, false, 1);
			queryParams.addFilter("EVT_DESC", searchString, QueryParameterOperatorType.QueryParameterOperatorContains,FilterJoinerType.FilterJoinerOr, false, false, 2);
			queryParams.addFilter("EVT_OBJECT", searchString,QueryParameterOperatorType.QueryParameterOperatorContains, FilterJoinerType.FilterJoinerOr, false, true, 3);
		}
		queryParams.addFilter("EVT_ORG", EAMGenericUtility.getSessionUser().getLoginOrg(), QueryParameterOperatorType.QueryParameterOperatorEqual);
		queryParams.addSort("EVT_CODE", SortType.SortTypeDesc);

		query.delegate = this;

		query.getGrid("WCJOBM", "WCJOBS", GridQueryType.GridQueryTypeList, 50,Variables.REC_POS_WO_EQUIP, queryParams, getWorkOrderDatspyId());
		Variables.REC_POS_WO_EQUIP += 50;
	}

	public void getWOList(String searchString) {
		EAMUtility.currentActivity.showHideProgress(true);
		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = getWOListSyncConfigParameters();

		if (!EAMGenericUtility.isStringBlank(searchString)) {
			queryParams.addFilter("EVT_CODE", searchString,QueryParameterOperatorType.QueryParameterOperatorStartsWith, FilterJoinerType.FilterJoinerOr, true, false, 1);
			queryParams.addFilter("EVT_DESC", searchString, QueryParameterOperatorType.QueryParameterOperatorContains,FilterJoinerType.FilterJoinerOr, false, false, 2);
			// When the list is configured by assigned person, the person code is searched as a
			// fourth OR filter and the room filter is no longer the last in the group.
			if(!isWOListByAssignedTo()){
				queryParams.addFilter("EVT_OBJECT", searchString, QueryParameterOperatorType.QueryParameterOperatorContains, FilterJoinerType.FilterJoinerOr, false, true, 3);
			}else{
				queryParams.addFilter("EVT_OBJECT", searchString, QueryParameterOperatorType.QueryParameterOperatorContains, FilterJoinerType.FilterJoinerOr, false, false, 3);
				queryParams.addFilter("EVT_PERSON", searchString, QueryParameterOperatorType.QueryParameterOperatorContains, FilterJoinerType.FilterJoinerOr, false, true, 4);
			}
			}
		queryParams.addFilter("EVT_ORG", EAMGenericUtility.getSessionUser().getLoginOrg(), QueryParameterOperatorType.QueryParameterOperatorEqual);
		queryParams.addSort("EVT_CODE", SortType.SortTypeDesc);

		query.delegate = this;

		query.getGrid("WCJOBM", "WCJOBS", GridQueryType.GridQueryTypeList, 50,Variables.REC_POS_WO_EQUIP, queryParams, getWorkOrderDatspyId());
		Variables.REC_POS_WO_EQUIP += 50;
	}
	
	/**
	 * Loads the stored comment for the session record's code. The type is "+" on the close-WO
	 * screen and "*" otherwise. The entity falls back to "EVNT" when getEntity returns blank.
	 */
	public void getComments() {
		EAMUtility.currentActivity.showHideProgress(true);
		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = new QueryParameters();
		String entity = EAMGenericUtility.getEntity("EVNT");
		if (!EAMGenericUtility.isStringBlank(entity)) {
			queryParams.addField("ADD_ENTITY", entity);
		} else {
			queryParams.addField("ADD_ENTITY", "EVNT");
		}
		if (isWorkReq) {
			queryParams.addField("ADD_TYPE", "*");
		} else if (isCloseWO) {
			queryParams.addField("ADD_TYPE", "+");
		}else{
			queryParams.addField("ADD_TYPE", "*");
		}
		
		queryParams
				.addField(
						"ADD_CODE",
						EAMSessionData.getInstance()
								.getR5EVENTSHOSPITALITY().EVT_CODE);

		query.delegate = this;
		query.getModel("R5ADDETAILS", queryParams);
	}
	
	/**
	 * Stops silently when canUpdate denies, unless displayMsg was set. On the first pass
	 * isEquipUpdated may ask for confirmation and stop. On the second pass custom fields are
	 * cleaned up and the update is sent, and its Sync reply continues the chain.
	 */
	public void updateWorkOrder() {
		if (!canUpdate(null)) {
			return;
		}
		if (!mbSkpeqpMEC) {
			isEquipUpdated();
		} else {
			EAMUtility.currentActivity.showHideProgress(true);
			EAMQuery query = new EAMQuery();
			query.delegate = this;
			mRecordValue.cleanUpEntityCustomFields();
			query.updateModel(mRecordValue);
		}
	}

	/**
	 * The organization is forced to the login organization just before sending. The Add reply
	 * stores the new JOBNUM.
	 */
	public void addWorkOrder() {
		if (!canInsert(null)) {
			return;
		}
		EAMUtility.currentActivity.showHideProgress(true);
		EAMQuery query = new EAMQuery();
		query.delegate = this;
		mRecordValue.cleanUpEntityCustomFields();
		mRecordValue.EVT_ORG = EAMGenericUtility.getSessionData().getLogInUser().getLoginOrg();
		query.addModel(mRecordValue);
	}
	
	/**
	 * A blank stored comment text means no comment exists yet, so a new one is added. Otherwise
	 * the stored one is updated.
	 */
	public void saveComment() {
		if (EAMGenericUtility.isStringBlank(mComment.ADD_TEXT)) {
			addComment();
		} else {
			updateComment();
		}
	}
	
	/**
	 * The comment text is EVT_CLOSECOMMENT. The language falls back to "EN" and the entity to
	 * "EVNT". The Add reply decides the next step from isCloseWO and isWorkReq.
	 */
	public void addComment() {
		EAMUtility.currentActivity.showHideProgress(true);

		R5ADDETAILS addComment = new R5ADDETAILS();
		addComment.ADD_ENTITY = EAMGenericUtility.getEntity("EVNT");
		if (EAMGenericUtility.isStringBlank(addComment.ADD_ENTITY)) {
			addComment.ADD_ENTITY = "EVNT";
		}
		addComment.ADD_RENTITY = "EVNT";
		if (isWorkReq) {
			addComment.ADD_TYPE = "*";
		} else if (isCloseWO) {
			addComment.ADD_TYPE = "+";
		} else {
			addComment.ADD_TYPE = "*";
		}
		
		addComment.ADD_LANG = EAMSessionData.getInstance().getLogInUser().getLang();
		if (EAMGenericUtility.isStringBlank(addComment.ADD_LANG)) {
			addComment.ADD_LANG = "EN";
		}

		addComment.ADD_CODE = mRecordValue.EVT_CODE;

		addComment.ADD_TEXT = mRecordValue.EVT_CLOSECOMMENT;
		addComment.ADD_USER = EAMGenericUtility.getSessionUser().getId();
		
		EAMQuery query = new EAMQuery();
		query.delegate = this;
		query.addModel(addComment);
	}
	
	public void updateComment() {
		if (mComment.ADD_TEXT != null
				&& !EAMGenericUtility.isStringEqual(mComment.ADD_TEXT,mRecordValue.EVT_CLOSECOMMENT)) {
			EAMUtility.currentActivity.showHideProgress(true);
			mComment.ADD_TEXT = mRecordValue.EVT_CLOSECOMMENT;
			// On the close-WO screen the record is marked as closing before the comment update.
			// The comment's Sync reply then calls updateWorkOrder.
			if (isCloseWO) {
				mRecordValue.isCloseWorkOrder = true;
			}
			EAMQuery query = new EAMQuery();
			query.delegate = this;
			query.updateModel(mComment);
		}else{
			// An unchanged comment on the close-WO screen goes straight to the work-order update.
			// On other screens nothing is sent and nothing is notified.
			if(isCloseWO){
				updateWorkOrder();
			}
		}
	}

	/**
	 * Single callback for every request this controller sends. It branches first on response type
	 * (success, confirm, failure), then on request type, then on entity name. Many branches chain
	 * another request, so one user action can produce several replies in sequence.
	 */
	@Override
	public void QueryOnComplete(EAMQueryResponse response) {

		// The progress indicator stays untouched for exactly one reply after refreshWOList.
		if (!(mbIsRefresh)) {
			EAMUtility.currentActivity.showHideProgress(false);
		} else {
			mbIsRefresh = false;
		}

		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			// After a work order is added, its new JOBNUM is stored and security is recomputed. If
			// a comment was entered on the phone app or a work request, the comment is added
			// first. The AddWorkOrder or AddComment notification then comes from the comment's
			// reply.
			if (response.requestType == QueryRequestType.QueryRequestTypeAdd) {
				if (response.entityName.equals("R5EVENTSHOSPITALITY")) {
					if (response.data.size() > 0) {
						HashMap<String, Object> itemMap = (HashMap<String, Object>) response.data
								.get(0);
						mRecordValue.EVT_CODE = (String) itemMap.get("JOBNUM");
						EAMSessionData.getInstance().setR5EVENTSHOSPITALITY(mRecordValue);
						assignSecurityValues();
						enableFields(false);
						refreshRecordView();
						evt_xcoordinate = null;
						evt_ycoordinate = null;
						if ((Flags.ISPHONEAPP || this.isWorkReq)	&& !EAMGenericUtility.isStringBlank(mRecordValue.EVT_CLOSECOMMENT)) {
							addComment();
						} else {
							notify(itemMap,NotificationType.AddWorkOrder);
							// The observer must be a WOFragment here, or the cast fails. The
							// location record is written only when the fragment still has an
							// activity.
							final Activity activity = ((EAMBaseActivity) ((WOFragment) observer).getActivity());
							if (activity != null) {
								EAMLocationServices.sharedInstance(activity)
										.addLocationRecordForEvent(mRecordValue);
							}
						}
					}

				} else if (response.entityName.equals("R5ADDETAILS")) {
					// After a comment is added, the close-WO screen continues with the work-order
					// update. A work request reports AddComment, the phone app reports
					// AddWorkOrder, and other cases send nothing.
					if (isCloseWO) {
						updateWorkOrder();
					} else {
						if (isWorkReq) {
							notify(null, NotificationType.AddComment);
						} else {
							if(Flags.ISPHONEAPP){
								notify(null,NotificationType.AddWorkOrder);
							}
						}
					}
				}
			} else if (response.requestType == QueryRequestType.QueryRequestTypeDelete) {
				notify((HashMap<String, Object>) response.data.get(0),	NotificationType.DeleteWorkOrder);
			} else if (response.requestType == QueryRequestType.QueryRequestTypeSync) {

				// After a work-order update, fields stay enabled for system status C and otherwise
				// follow canUpdate. Off the close-WO screen a changed comment is saved next, and
				// that reply sends SyncWorkOrder. Otherwise SyncWorkOrder is sent now.
				if (response.entityName.equals("R5EVENTSHOSPITALITY")) {
					HashMap<String, Object> itemMap = (HashMap<String, Object>) response.data.get(0);
					assignSecurityValues();
					boolean status = !EAMGenericUtility.isStringBlank(mRecordValue.EVT_RSTATUS) && mRecordValue.EVT_RSTATUS.equals("C");
					if (status) {
						enableFields(true);
					} else {
						enableFields(!canUpdate(null));
					}
					refreshRecordView();
					if (!isCloseWO && !EAMGenericUtility.isStringBlank(mRecordValue.EVT_CLOSECOMMENT)&& !EAMGenericUtility.isStringEqual(mRecordValue.EVT_CLOSECOMMENT, mComment.ADD_TEXT)) {
						saveComment();
					} else {
						notify(itemMap, NotificationType.SyncWorkOrder);
					}
				} else if (response.entityName.equals("R5ADDETAILS")) {
					// After a comment update, the close-WO screen sends the work-order update,
					// whose Sync reply then ends the chain with SyncWorkOrder.
					if (isCloseWO) {
						updateWorkOrder();
					} else {
						if (isWorkReq) {
							notify(null, NotificationType.AddComment);
						} else {
							notify(null, NotificationType.SyncWorkOrder);
						}
					}
				}
			} else {
				// Replies to get, grid and run requests land here, identified only by entity name.
				if (response.entityName.equals("R5EVENTSHOSPITALITY")) {

					if (docsWOGetCalled) {
						HashMap<String, Object> map  = new HashMap<String, Object>();
						map.put("isData", response.data.get(0));
						notify(map, NotificationType.GetWorkOrder);
					} else {
						mRecordValue = (R5EVENTSHOSPITALITY)response.data.get(0);
						assignSecurityValues();
						// EVT_UPDATESTATUS remembers the loaded status so the status picker lists
						// transitions from it. The system status is derived from the EVST code
						// table.
						mRecordValue.EVT_RSTATUS = EAMGenericUtility.getRCode("EVST", mRecordValue.EVT_STATUS);
						mRecordValue.EVT_UPDATESTATUS = mRecordValue.EVT_STATUS;
	                
						mRecordValue.EVT_JOBTYPE_DESC = EAMGenericUtility.getUCodeDesc("JBTP",mRecordValue.EVT_JOBTYPE);
						String tempFirstName = getAdditionalFieldValue("FIRSTNAME");
						String tempLastName = getAdditionalFieldValue("LASTNAME");
						if (!EAMGenericUtility.isStringBlank(tempFirstName) && !EAMGenericUtility.isStringBlank(tempLastName)) {
							mRecordValue.EVT_GUEST_NAME = new StringBuilder(tempFirstName).append(", ").append(tempLastName).toString();
						}
						
						if (!EAMGenericUtility.isStringBlank(mRecordValue.EVT_SERVICE_PROBLEM_CODE)) {
							getServiceProblemCodeDescription();
						}
						
						mRecordValue.EVT_PRIORITY_DESC = EAMGenericUtility.getUCodeDesc("JBPR",mRecordValue.EVT_PRIORITY);
						// EVT_ADDRESS is carried over from the record that was in the session
						// before, not taken from the loaded work order.
						if (EAMSessionData.getInstance().getR5EVENTSHOSPITALITY() != null)
							mRecordValue.EVT_ADDRESS = EAMSessionData.getInstance().getR5EVENTSHOSPITALITY().EVT_ADDRESS;
						
						EAMSessionData.getInstance().setR5EVENTSHOSPITALITY(mRecordValue);
						enableFields(false);
						
						// The linear section is shown only when LINEARREFUOM is present. The point
						// strings are rebuilt from the numeric upload values so they match what
						// updateFieldValue produces.
						if(mRecordValue.LINEARREFUOM != null){
							
							if(mRecordValue.EVT_FROMPOINT_UPLOAD != null)
							mRecordValue.EVT_FROMPOINT = mRecordValue.EVT_FROMPOINT_UPLOAD.toString();
							if(mRecordValue.EVT_TOPOINT_UPLOAD != null)
							mRecordValue.EVT_TOPOINT = mRecordValue.EVT_TOPOINT_UPLOAD.toString();
							
							if (!EAMGenericUtility.isEmptyString(mRecordValue.EVT_INSPECTIONDIRECTION)) {
								mRecordValue.EVT_INSPECTIONDIRECTION_DESC = EAMGenericUtility.getUCodeDesc("FLOW", mRecordValue.EVT_INSPECTIONDIRECTION);
							}
							
							if (!EAMGenericUtility.isEmptyString(mRecordValue.EVT_FLOW)) {
								mRecordValue.EVT_FLOW_DESC = EAMGenericUtility.getUCodeDesc("FLOW", mRecordValue.EVT_FLOW);
							}
							hideLASection(false);
						}else{
							hideLASection(true);
						}
						
						// Both Q and C lock the standard WO and parent on load, while a status
						// edit locks them only for Q.
						if (!EAMGenericUtility.isStringBlank(mRecordValue.EVT_RSTATUS) && (mRecordValue.EVT_RSTATUS.equals("Q") || mRecordValue.EVT_RSTATUS.equals("C"))) {
							mRecordValue.EVT_STANDWORK = null;	
							mRecordValue.EVT_PARENT = null;
							setFieldReadonly("EVT_STANDWORK", true);
							setFieldReadonly("EVT_PARENT", true);
						} else {
							setFieldReadonly("EVT_STANDWORK", false);
							setFieldReadonly("EVT_PARENT", false);
						}
						
						prevStatusCode = mRecordValue.EVT_STATUS;
						
						// On these screens GetWorkOrder is delayed until the comments reply
						// arrives, which copies the stored comment into EVT_CLOSECOMMENT first.
						if (isCloseWO || isWorkReq || Flags.ISPHONEAPP) {
							mComment = new R5ADDETAILS();
							getComments();
						} else {
							// Otherwise the record is refreshed once the comments are loaded.
							refreshRecordView();
							notify(null, NotificationType.GetWorkOrder);
						}
					}
				} else if (response.entityName
						.equals("GetWorkOrderHospitalityDefault")) {
					// Builds a new record from the defaults map. Later calls go to this fresh
					// object, and the previous record is dropped. The room is roomCode and the
					// linear section starts hidden.
					HashMap<String, Object> itemMap = (HashMap<String, Object>) response.data.get(0);

					mRecordValue = new R5EVENTSHOSPITALITY();
					mRecordValue.EVT_CODE = (String) itemMap.get("JOBNUM");
					mRecordValue.EVT_ORG = (String) itemMap.get("ORGANIZATIONID_ORGANIZATIONCODE");
					mRecordValue.EVT_PERSON = (String) itemMap.get("REQUESTEDBY_PERSONCODE");
					mRecordValue.EVT_JOBTYPE = (String) itemMap.get("TYPE_TYPECODE");
					mRecordValue.EVT_CREATEDBY = (String) itemMap.get("ENTEREDBY");
					mRecordValue.EVT_STATUS = (String) itemMap.get("STATUS_STATUSCODE");
					mRecordValue.EVT_UPDATESTATUS = (String) itemMap.get("STATUS_STATUSCODE");
					mRecordValue.EVT_TARGET = (Date) itemMap.get("TARGETDATE");
					mRecordValue.EVT_DUE = (Date) itemMap.get("SCHEDEND");
					
					mRecordValue.EVT_REPORTED = (Date) itemMap.get("REPORTED");
					
					mRecordValue.EVT_STATUS_DESC = EAMGenericUtility.getUCodeDesc("EVST", mRecordValue.EVT_STATUS);
					mRecordValue.EVT_JOBTYPE_DESC = EAMGenericUtility.getUCodeDesc("JBTP", mRecordValue.EVT_JOBTYPE);
					
					mRecordValue.additionalFields.put("CCTRSPCVALIDATION", itemMap.get("CCTRSPCVALIDATION"));
					
					
					// Linear Object
					mRecordValue.additionalFields.put("IS_LINEAR_OBJECT","false");
					mRecordValue.EVT_OBJECT = roomCode;
					hideLASection(true);
					

					
					// Work requests replace the server's default status with the first authorized
					// Q status from local SQL, preferring the one marked "+".
					if(isWorkReq){
						String status = getWorkRequestDefaultStatus(EAMUtility.getEamSession().getLogInUser().getGrp());
						mRecordValue.EVT_STATUS = status;
						mRecordValue.EVT_STATUS_DESC = EAMGenericUtility.getUCodeDesc("EVST", mRecordValue.EVT_STATUS);
						mRecordValue.EVT_OBJECT = roomCode;
					}
					
					EAMSessionData.getInstance().setR5EVENTSHOSPITALITY(mRecordValue);
					EAMUtility.getEamSession().setisRecordChanged(false);
					enableFields(false);
					refreshRecordView();

					// Outside work requests in WODialogActivity, the equipment comes from the
					// static obj_* fields or, when EQUIP_STRUCT is on, from the session structure.
					// The warranty lookup then fills the rest.
					if (EAMUtility.currentActivity.getClass().toString()
							.contains("WODialogActivity") && !isWorkReq) {
						if (!Flags.EQUIP_STRUCT) {
							mRecordValue.EVT_OBJECT = obj_code;
							mRecordValue.EVT_OBJECT_DESC = obj_desc;
							mRecordValue.EVT_OBJECT_ORG = obj_org;
						} else {
							mRecordValue.EVT_OBJECT = EAMUtility.getEamSession().getR5structures().equipment;
							mRecordValue.EVT_OBJECT_DESC = EAMUtility.getEamSession().getR5structures().description;
							mRecordValue.EVT_OBJECT_ORG = EAMUtility.getEamSession().getR5structures().organization;
						}
						getEquipmentWarranty();
					}
					
					// The custom-fields reply sends GetDefWorkOrder. On the phone app
					// getWorkOrderCustomFields returns at once, so this path sends no
					// GetDefWorkOrder there.
					getWorkOrderCustomFields(false);
							

					// Looks up roomCode in the room grid. The first LVOBJL_MOB branch below
					// handles the reply because isWorkReq is set.
					if(isWorkReq){
						getDefaultRoomCode();
					}

				} else if (response.entityName.equals("LVOBJL_MOB") && isWorkReq) {
					// LVOBJL_MOB replies are tested in order: the work-request branch first, then
					// the CGMP branch, then the warranty branch. On a work request this branch
					// takes the reply whatever isCallEquipmentCGMP says, and only the code and
					// description of the first row are copied.
					EAMGridData aData = response.gridData;
					if (aData == null || aData.fieldValues.size() == 0) {
						return;
					}
					mRecordValue.EVT_OBJECT = aData.getFieldAsString("equipmentcode", 0);
					mRecordValue.EVT_OBJECT_DESC = aData.getFieldAsString("equipmentdesc", 0);
					refreshRecordView();
				} else if (response.entityName.equals("LVOBJL_MOB") && isCallEquipmentCGMP) {
					EAMGridData aData = response.gridData;
					if (aData != null && aData.fieldValues.size() != 0) {
						mRecordValue.OBJ_CGMP = aData.getFieldAsString("cgmp",0);
					}
					if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
						getLinearAssetDetails();
					}
				} else if (response.entityName.equals("LVOBJL_MOB") && !isCallEquipmentCGMP) {
					EAMGridData aData = response.gridData;
					if (aData == null || aData.fieldValues.size() == 0) {
						mRecordValue.EVT_WARRANTY = "false";
					} else {
						mRecordValue.EVT_OBJECT = aData.getFieldAsString("equipmentcode", 0);
						mRecordValue.EVT_OBJECT_ORG = aData.getFieldAsString("equiporganization", 0);
						mRecordValue.EVT_OBJECT_DESC = aData.getFieldAsString("equipmentdesc", 0);
						mRecordValue.EVT_MRC = aData.getFieldAsString("department", 0);
						mRecordValue.OBJ_CLASS = aData.getFieldAsString("equipclass", 0);
						mRecordValue.OBJ_CLASS_ORG = aData.getFieldAsString("equipclassorg", 0);
						mRecordValue.OBJ_OBTYPE = aData.getFieldAsString("equipmenttype",0);
						mRecordValue.OBJ_CGMP = aData.getFieldAsString("cgmp", 0);
						mRecordValue.EVT_COSTCODE = aData.getFieldAsString("equipcostcode", 0);
						// Safety is true when equipsafety is "-1" or "+", and false for anything
						// else, including blank.
						if (!EAMGenericUtility.isStringBlank(aData.getFieldAsString("equipsafety", 0)) && (aData.getFieldAsString("equipsafety", 0).equals("-1") 
								|| aData.getFieldAsString("equipsafety", 0).equals("+"))){
							mRecordValue.EVT_SAFETY = "true";
						}else{
							mRecordValue.EVT_SAFETY = "false";
						}
						
						mRecordValue.EVT_METUOM = aData.getFieldAsString("meteruom", 0);
						mRecordValue.OBJ_CATEGORY = aData.getFieldAsString("category", 0);
						mRecordValue.EVT_OBJCRITICALITY = aData.getFieldAsString("criticality", 0);
						mRecordValue.EVT_LOCATION = aData.getFieldAsString("defaultlocation", 0);
						mRecordValue.EVT_LOCATION_ORG = aData.getFieldAsString("defaultlocationorg", 0);
						// Warranty is true only for "-1".
						if (!EAMGenericUtility.isStringBlank(aData.getFieldAsString("equipwarranty", 0)) && aData.getFieldAsString("equipwarranty", 0).equals("-1")) {
							mRecordValue.EVT_WARRANTY = "true";
						} else {
							mRecordValue.EVT_WARRANTY = "false";
						}
					}
					if (aData != null) {
						refreshRecordView();
					}

					getEquipmentLocation();
					if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
						getLinearAssetDetails();
					}
				} else if (response.entityName.equals("WCJOBM")) {
					HashMap<String, Object> woDataMap = new HashMap<String, Object>();
					woDataMap.put("GridData", response.gridData);
					notify(woDataMap, NotificationType.GetWOList);
				} else if (response.entityName.equals("R5ADDETAILS")) {
					if(response.data != null && response.data.size()>0){
						mComment = (R5ADDETAILS) response.data.get(0);
					}

					if (!EAMGenericUtility.isStringBlank(mComment.ADD_CODE)) {
						mRecordValue.EVT_CLOSECOMMENT = mComment.ADD_TEXT;
						refreshRecordView();
					}else{
						refreshRecordView();
					}

					if (isCloseWO || isWorkReq || Flags.ISPHONEAPP) {
						notify(null, NotificationType.GetWorkOrder);
					}
				}else if (EAMGenericUtility.isStringEqual("GetWOEquipLinearDetails", response.entityName)) {

					// Only the first data map is used. showLinearAssetSection sets the points, the
					// IS_LINEAR_OBJECT flag and the section visibility before the observer is
					// told.
					HashMap<String, Object> linearMap = (HashMap<String, Object>) response.data.get(0);

					showLinearAssetSection(linearMap);
			
					notify(null,NotificationType.GetWOEquipLinearDetails);
			
				}else if (response.entityName.equals("OCOBJCADR")) {
					if (response.gridData != null) {
						EAMGridData aData = response.gridData;
						if (response.gridData.fieldValues.size() > 0) {
							// Coordinates are stored only when both parse as numbers, while the
							// address is always taken from row 0.
							String tempXCoordinate = aData.getFieldAsString("OBJ_XCOORDINATE", 0);
							String tempYCoordinate = aData.getFieldAsString("OBJ_YCOORDINATE", 0);
							if (EAMGenericUtility.isNumber(tempXCoordinate) && EAMGenericUtility.isNumber(tempYCoordinate)) {
								evt_xcoordinate = Double.parseDouble(tempXCoordinate);
								evt_ycoordinate = Double.parseDouble(tempYCoordinate);
							}
							mRecordValue.EVT_ADDRESS = aData.getFieldAsString("OBJ_ADDRESS", 0);
						}
						refreshRecordView();
					}
				}
				
				else if (response.entityName.equals("LVCCSVPB")) {
					// The service problem code description is taken from row 0 when the lookup
					// returns any rows.
					if (response.gridData != null) {
						EAMGridData aData = response.gridData;
						if (response.gridData.fieldValues.size() > 0) {
							mRecordValue.EVT_SERVICE_PROBLEM_CODE_DESC = aData.getFieldAsString("DESCRIPTION", 0);
						}
						refreshRecordView();
					}
				}else if (EAMGenericUtility.isStringEqual("GetCustomFields", response.entityName)) {
					
					// Values already entered are carried into the new list when both lists exist.
					// If isCustomFieldDataCleared reports lost data, the new list is offered for
					// confirmation and the record keeps the old one. Otherwise the record takes
					// the new list and GetDefWorkOrder is sent.
					HashMap<String, Object> map = (HashMap<String, Object>) response.data.get(0);
					ArrayList<CustomField> customFields = (ArrayList<CustomField>) map.get("USERDEFINEDAREA");
					if(customFields != null && mRecordValue.EVT_CUSTOMFIELDS != null){
						 CustomFields.retainCustomFieldValuesIfAlreadyExists(mRecordValue.EVT_CUSTOMFIELDS, customFields);
					 }
					
					prevStatusCode = mRecordValue.EVT_STATUS;
					assignDefaultValues();
					boolean  isListDataCleared =  CustomFields.isCustomFieldDataCleared(mRecordValue.EVT_CUSTOMFIELDS, customFields);
					if(isListDataCleared){
						// unsaved data should be cleared. so that new field data need to be loaded.
						HashMap<String, Object>  data = new HashMap<String, Object>();
						data.put("NEW_CUSTOMFIELDS", customFields);
						notify(data, NotificationType.showCustomFieldConfirmationMessage);
					}else{
						mRecordValue.EVT_CUSTOMFIELDS = customFields;
						refreshRecordView();
						notify(null,NotificationType.GetDefWorkOrder);
					}
				}
			}
		}
		else if (response.responseType == QueryResponseType.QueryResponseTypeConfirm) {
			// The server wants confirmation. The fault is passed on, and the observer decides
			// whether to resend.
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("fault", response.fault);
			notify(itemMap, NotificationType.CheckConfirm);

		} else {
			// For a failing user-defined field, the message label is replaced with the configured
			// field label, looked up by the upper-cased name.
			String fieldName = response.getFieldReference();
			if (fieldName != null) {
				if (response.isUserDefinedField()) {
					UserDefinedFields.UDF currentUDF = setUDFData(fieldName.toUpperCase(Locale.US));
					if (currentUDF != null) {
						response.setFieldLabel(currentUDF.UDF_FIELDLABEL);
					}
				}
			}
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("fault", response.getFault());
			notify(itemMap, NotificationType.Failure);
		}
	}
	
	private void showLinearAssetSection(HashMap<String, Object> linearMap){
		mRecordValue.LINEARREFUOM = (String) linearMap.get("LINEARREFUOM");
		mRecordValue.EVT_FROMPOINT_UPLOAD = (Number) linearMap.get("EVT_FROMPOINT_UPLOAD");
		// IS_LINEAR_OBJECT follows whether a from point came back, while the section's visibility
		// follows LINEARREFUOM.
		if(mRecordValue.EVT_FROMPOINT_UPLOAD != null){
			 mRecordValue.EVT_FROMPOINT = mRecordValue.EVT_FROMPOINT_UPLOAD.toString();
			 mRecordValue.additionalFields.put("IS_LINEAR_OBJECT", "true");
		}else{
			mRecordValue.additionalFields.put("IS_LINEAR_OBJECT", "false");
		}
		
		mRecordValue.EVT_FROMREFDESC = (String) linearMap.get("EVT_FROMREFDESC");
		mRecordValue.EVT_FROMGEOREF = (String) linearMap.get("EVT_FROMGEOREF");
		mRecordValue.EVT_TOPOINT_UPLOAD = (Number) linearMap.get("EVT_TOPOINT_UPLOAD");
		if(mRecordValue.EVT_TOPOINT_UPLOAD != null)
			 mRecordValue.EVT_TOPOINT = mRecordValue.EVT_TOPOINT_UPLOAD.toString();
		mRecordValue.EVT_TOREFDESC = (String) linearMap.get("EVT_TOREFDESC");
		mRecordValue.EVT_TOGEOREF = (String) linearMap.get("EVT_TOGEOREF");
		mRecordValue.EVT_INSPECTIONDIRECTION = (String) linearMap.get("EVT_INSPECTIONDIRECTION");
		mRecordValue.EVT_FLOW = (String) linearMap.get("EVT_FLOW");
		if (mRecordValue.LINEARREFUOM != null ){
			hideLASection(false);
		}
		else
		{
			hideLASection(true);
		}
		refreshRecordView();
	}
	
	
	// ShowHide LA Section
	private void hideLASection(Boolean flag) {
		// True hides and false shows the section title and all eight from, to, direction and flow
		// fields together.
		setSectionHidden(LASecName, flag);
		setFieldHidden("EVT_FROMPOINT",flag);
		setFieldHidden("EVT_FROMREFDESC",flag);
		setFieldHidden("EVT_FROMGEOREF",flag);
		setFieldHidden("EVT_TOPOINT",flag);
		setFieldHidden("EVT_TOREFDESC",flag);
		setFieldHidden("EVT_TOGEOREF",flag);
		
		setFieldHidden("EVT_INSPECTIONDIRECTION",flag);
		setFieldHidden("EVT_FLOW",flag);
	}
	
	public void enableFields(Boolean qad) {
		 
		// qad is passed to enableDisableAllFields first. The rules below then override single
		// fields, and for job type and room a true qad keeps whatever enableDisableAllFields set.
		enableDisableAllFields(qad);
		setFieldReadonly("EVT_CODE", true);

		// JobType is only editable when WO is being created.
		boolean rstatus = !EAMGenericUtility.isStringBlank(mRecordValue.EVT_RSTATUS) && mRecordValue.EVT_RSTATUS.equals("C");
		// Job type can be edited only on new records whose system status is not C. Editing or C
		// always locks it.
		if (!Flags.WO_EDIT && !rstatus) {
			if(!qad) {
				setFieldReadonly("EVT_JOBTYPE", false);
			}
		} else {
			setFieldReadonly("EVT_JOBTYPE", true);
		}
		

		// The room is locked on the close-WO screen, in WODialogActivity outside work requests,
		// and for system status C.
		if (isCloseWO  ||
				(!isWorkReq && EAMUtility.currentActivity.getClass().toString().contains("WODialogActivity"))
				|| rstatus) {
			setFieldReadonly("EVT_OBJECT", true);
		} else {
			if(!qad) {
				setFieldReadonly("EVT_OBJECT", false);
			}
		}

		setFieldReadonly("EVT_OBJCRITICALITY", true);

		setFieldReadonly("EVT_METUOM", true);
		setFieldReadonly("EVT_GUEST_NAME", true);
		
		// When the default CCTRSPCVALIDATION is "S", the service problem code is locked.
		if(EAMGenericUtility.isStringEqual("S", getAdditionalFieldValue("CCTRSPCVALIDATION"))) {
			setFieldReadonly("EVT_SERVICE_PROBLEM_CODE", true);
		}

	} // enableFields
	
	// should be called after model is being filled either from DB or server.
	@Override
	public Boolean canInsert(StringBuilder messageRef) {
		// The base class alone decides. This override only sends its message when displayMsg is
		// set, then clears that flag.
		if (messageRef == null) {
			messageRef = new StringBuilder();
		}
		Boolean canPerform = true;

		canPerform = super.canInsert(messageRef);

		if (!canPerform && displayMsg) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("MSG", messageRef.toString());
			notify(map, NotificationType.ShowMsg);
		}
		displayMsg = false;
		return canPerform;
	}
	
	// should be called after model is being filled either from DB or server.
	@Override
	public Boolean canUpdate(StringBuilder messageRef) {
		// Checks run in order: department security, job-type authorization (false means denied),
		// then completed status. Only the first denial adds its message. For example,
		// HAS_DEPARTMENT_SECURITY "true" denies with the department message even when the work
		// order is also completed.
		if (messageRef == null) {
			messageRef = new StringBuilder();
		}
		Boolean canPerform = true;

		if (canPerform && mbDepartmentSecurityReadOnly != null && mbDepartmentSecurityReadOnly.equals(true)) {
			canPerform = false;
			messageRef.append(EAMGenericUtility.getString("Permission to update this record is denied due to insufficient department security rights."));
		} else if (canPerform && mbJTAuthReadOnly != null && mbJTAuthReadOnly.equals(false)) {
			canPerform = false;
			messageRef.append(EAMGenericUtility.getString("Work Order authorization denied for work order."));
		} else if (canPerform && mbIsCompleted != null && mbIsCompleted.equals(true)) {
			canPerform = false;
			messageRef.append(EAMGenericUtility
							.getString("The current status of this work order does not allow additions or modifications to this page."));
		}
		if (!canPerform && displayMsg) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("MSG", messageRef.toString());
			notify(map, NotificationType.ShowMsg);
		}
		displayMsg = false;
		return canPerform;
	}
	
	private QueryParameters getWOListSyncConfigParameters(){

		QueryParameters dataSyncParameters =  DataSyncUtility.getSyncConfigParametersforGrid("WCJOBS");
	 	// Without a sync configuration for WCJOBS, a single filter on EVT_CODE equal to "0#" is
	 	// used.
	 	if(dataSyncParameters == null){
	 		dataSyncParameters = new QueryParameters();
	 		dataSyncParameters.addFilter("EVT_CODE", "0#",QueryParameterOperatorType.QueryParameterOperatorEqual);
	    }
		return dataSyncParameters;
	}
	
	public Boolean isWOListByAssignedTo(){
		QueryParameters dataSyncParameters =  getWOListSyncConfigParameters();
		Boolean isWOListByAssignedTo = false;
		if(dataSyncParameters != null && dataSyncParameters.getOptionalParameters() != null && dataSyncParameters.getOptionalParameters().size() != 0){
			ArrayList<String> dataSpyIds = (ArrayList<String>) dataSyncParameters.getOptionalParameters().get("parameter.dataspy");
			// Connected mode: the list counts as by assigned person when the configured dataspy
			// differs from the default work-order dataspy.
			if(Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode){
				if(dataSpyIds != null && dataSpyIds.get(0) != null &&  !dataSpyIds.get(0).equalsIgnoreCase(DataSyncUtility.getDefaultWODataspyId()))
					isWOListByAssignedTo = true;
			}else{
				// Disconnected mode: a womrc parameter decides when present, "Y" meaning true.
				// Otherwise the same dataspy rule applies.
				ArrayList<String> woMrc = (ArrayList<String>) dataSyncParameters.getOptionalParameters().get("parameter.womrc");
				if(woMrc != null && woMrc.get(0) != null){
					isWOListByAssignedTo = woMrc.get(0).compareTo("Y") == 0 ? true : false;
				}else if (dataSpyIds != null && dataSpyIds.get(0) != null &&  !dataSpyIds.get(0).equalsIgnoreCase(DataSyncUtility.getDefaultWODataspyId()))
					isWOListByAssignedTo = true;
			}
		}
		return isWOListByAssignedTo;
	}
	
	
	public void assignSecurityValues() {
		String jtAuthReadOnly = null;
		String departmentSecurityStatus = null;
		String equipinMECWO = null;
		String isCompleted = null;
		
		// With no additional fields nothing is reassigned, and the flags keep their earlier values
		// or stay null. Any JTAUTH_CAN_UPDATE other than "false" allows updates.
		if (mRecordValue.additionalFields != null && mRecordValue.additionalFields.size() > 0) {
			if (mRecordValue.additionalFields.containsKey("JTAUTH_CAN_UPDATE")) {
				jtAuthReadOnly = (String) mRecordValue.additionalFields.get("JTAUTH_CAN_UPDATE");
			}

			if (!EAMGenericUtility.isStringBlank(jtAuthReadOnly) && jtAuthReadOnly.equals("false")) {
				mbJTAuthReadOnly = false;
			} else {
				mbJTAuthReadOnly = true;
			}

			if (mRecordValue.additionalFields.containsKey("HAS_DEPARTMENT_SECURITY")) {
				departmentSecurityStatus = (String) mRecordValue.additionalFields.get("HAS_DEPARTMENT_SECURITY");
			}

			if (!EAMGenericUtility.isStringBlank(departmentSecurityStatus) && departmentSecurityStatus.equals("true")) {
				mbDepartmentSecurityReadOnly = true;
			} else {
				mbDepartmentSecurityReadOnly = false;
			}

			equipinMECWO = (String) mRecordValue.additionalFields.get("EQUIP_IN_MEC_WO");

			if (!EAMGenericUtility.isStringBlank(equipinMECWO) && equipinMECWO.equals("true")) {
				mequipinmecwo = true;
			} else {
				mequipinmecwo = false;
			}

			if (mRecordValue.additionalFields.containsKey("IS_COMPLETED")) {
				isCompleted = (String) mRecordValue.additionalFields.get("IS_COMPLETED");
			}

			if (!EAMGenericUtility.isStringBlank(isCompleted) && isCompleted.equals("true")) {
				mbIsCompleted = true;
			} else {
				mbIsCompleted = false;
			}

			// The delete permission is read only in disconnected mode and only when the key is
			// present. Otherwise it keeps its previous value, true from the constructor.
			if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
				if (mRecordValue.additionalFields.containsKey("JTAUTH_CAN_DELETE")) {
					String isDelete = (String) mRecordValue.additionalFields.get("JTAUTH_CAN_DELETE");
					if (!EAMGenericUtility.isStringBlank(isDelete) && isDelete.equals("true")) {
						mbJTAuthIsDelete = true;
					} else {
						mbJTAuthIsDelete = false;
					}
				}
			}
		}
	}
	
	
	/**
	 * Copies one list row into a new record and puts it in the session for the next load. position
	 * is treated as 1-based when positive, so 3 reads row 2, and 0 stays row 0.
	 */
	public void setModel(EAMGridData aData, int position) {
		R5EVENTSHOSPITALITY localList = new R5EVENTSHOSPITALITY();

		if (position > 0) {
			position = position - 1;
		}

		localList.EVT_CODE = aData
				.getFieldAsString("EVT_CODE", position);
		localList.EVT_DESC = aData.getFieldAsString("EVT_DESC", position);
		localList.EVT_ORG = aData.getFieldAsString("EVT_ORG", position);
		localList.EVT_OBJECT = aData.getFieldAsString("EVT_OBJECT", position);
		localList.EVT_OBJECT_DESC = aData.getFieldAsString("EVT_OBJECT_DESC",
				position);
		localList.EVT_OBJECT_ORG = aData.getFieldAsString("EVT_OBJECT_ORG",
				position);
		localList.EVT_MRC = aData.getFieldAsString("EVT_MRC", position);
		localList.EVT_PRIORITY = aData
				.getFieldAsString("EVT_PRIORITY", position);
		localList.EVT_JOBTYPE = aData
				.getFieldAsString("EVT_JOBTYPE", position);
		localList.EVT_JOBTYPE_DESC = aData.getFieldAsString("EVT_JOBTYPE_DESC",
				position);
		localList.EVT_STATUS = aData.getFieldAsString("EVT_STATUS", position);
		localList.EVT_RSTATUS = aData.getFieldAsString("EVT_RSTATUS", position);
		localList.EVT_STATUS_DESC = aData.getFieldAsString("EVT_STATUS_DESC",
				position);
		localList.EVT_ADDRESS = aData.getFieldAsString("EVT_ADDRESS", position);
		localList.EVT_PPM = aData.getFieldAsString("EVT_PPM", position);
		localList.EVT_PPMREV = aData.getFieldAsString("EVT_PPMREV", position);
		localList.EVT_PERSON = aData.getFieldAsString("EVT_PERSON", position);
		localList.EVT_SAFETY = aData.getFieldAsString("EVT_SAFETY", position);
		localList.EVT_WARRANTY = aData
				.getFieldAsString("EVT_WARRANTY", position);
		localList.EVT_OBTYPE = aData.getFieldAsString("EVT_OBTYPE", position);

		// Setting X and Y Coordinates value
		if (evt_xcoordinate != null) {
			evt_xcoordinate = null;
		}
		if (evt_ycoordinate != null) {
			evt_ycoordinate = null;
		}

		String tempXCoordinate = aData.getFieldAsString("evt_xcoordinate",
				position);
		String tempYCoordinate = aData.getFieldAsString("evt_ycoordinate",
				position);
		if (!EAMGenericUtility.isStringBlank(tempXCoordinate)
				&& !EAMGenericUtility.isStringBlank(tempYCoordinate)) {
			
			if (EAMGenericUtility.isNumber(tempXCoordinate)) {
				evt_xcoordinate = Double.parseDouble(tempXCoordinate);
			} else {
				evt_xcoordinate = null;
			}

			if (EAMGenericUtility.isNumber(tempYCoordinate)) {
				evt_ycoordinate = Double.parseDouble(tempYCoordinate);
			} else {
				evt_ycoordinate = null;
			}

		}
		localList.EVT_XCOORDINATE = evt_xcoordinate;
		localList.EVT_YCOORDINATE = evt_ycoordinate;
		EAMSessionData.getInstance().setR5EVENTSHOSPITALITY(localList);
		
	}
	
	/**
	 * Case-insensitive search that returns the first matching index, or -1 when nothing matches.
	 */
	private int getIndex(String fieldToBeUpdated, String[] disabledFields) {
		int index = -1;
		for (int i = 0; i < disabledFields.length; i++) {
			if (disabledFields[i].equalsIgnoreCase(fieldToBeUpdated))
				return i;
		}
		return index;
	}
	
	/**
	 * Shows progress and geocodes the street off the main thread. AddMarker hides the progress
	 * indicator when the task finishes.
	 */
	public void setWOMarker(String street) {
		EAMUtility.currentActivity.showHideProgress(true);
		new WOMarkerTask(EAMUtility.currentActivity).execute(street);
	}
	
	/**
	 * Keeps the geocoded address for directions and sends it with the street text as AddMarker.
	 */
	private void AddMarker(Address latlonAddr, String wostreet) {
		EAMUtility.currentActivity.showHideProgress(false);
		mWOLatLon_Sel = latlonAddr;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("WOLatLon", mWOLatLon_Sel);
		map.put("WOAddr", wostreet);
		notify(map, NotificationType.AddMarker);
	}
	
	/**
	 * doInBackground always returns null. Its results travel in the fields latlonAddr and
	 * strstreet, which onPostExecute hands to AddMarker.
	 */
	protected class WOMarkerTask extends AsyncTask<String, Void, String> {
		private String strstreet;
		private Address latlonAddr;

		public WOMarkerTask(Activity activity) {
		}

		/**
		 * Runs the geocoding search on the background thread.
		 */
		@Override
		protected String doInBackground(String... params) {
			String Status = null;
			final String street = params[0];
			latlonAddr = EAMUtility.searchLocationByName(street);
			strstreet = street;
			return Status;
		}

		/**
		 * Runs on the main thread after the search.
		 */
		@Override
		protected void onPostExecute(String result) {

			AddMarker(latlonAddr, strstreet);
		}

	}
	
	public void getDirection_SelWO_woLatLon() {

		if (mWOLatLon_Sel == null)
			return;

		// Opens directions to the stored latitude and longitude. The intent is pinned to the maps
		// app component named on the next line.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr="	+ mWOLatLon_Sel.getLatitude() + "," + mWOLatLon_Sel.getLongitude()));
		intent.setComponent(new ComponentName("com.google.android.apps.maps","com.google.android.maps.MapsActivity"));
		EAMUtility.currentActivity.startActivity(intent);
	}
	
	public String getFAAMODInstallValue() {
		
		DBManager dbManager = new DBManager();
		String query = "SELECT INS_DESC FROM R5INSTALL WHERE INS_CODE ='FAAMOD'";
		EAMGridData screenData = null;
		String INS_DESC =  "OFF";
			screenData = dbManager.getData(query);
			// Returns "ON" only when FAAMOD's description is exactly "ON". A missing row or any
			// other text gives "OFF".
			if (screenData.fieldValues.size() != 0) {
				INS_DESC = screenData.getFieldAsString("INS_DESC", 0);
				if (INS_DESC.equals("ON"))
					return "ON";
				else
					return "OFF";

			}
		return "OFF";
	}
	
	/**
	 * Decides in three local lookups whether a status change needs an e-signature. First it checks
	 * that any rule exists for this entity. Next, if a rule from any status ("*") to the new
	 * status exists, that wildcard rule is used, otherwise the exact current-to-new rule. Last, it
	 * reads that rule's ELR_SIGNATURE. A "+" requires a signature unless install parameter
	 * CGMPONLY is YES and the equipment's OBJ_CGMP is neither "-1" nor "+". A blank EVT_OBJECT
	 * always requires one. No rule at any step means no signature.
	 */
	public Boolean checkESignatureRequired(String screenConfig, String currentSTatus ,
			String newStatus, String FAAModule) {
		
		DBManager dbManager = new DBManager();
		String query = "SELECT ELR_SIGNATURE FROM R5ELECREC WHERE ELR_RENTITY= '%s'";
		query = String.format(query, escapeSqlValue(screenConfig));
		EAMGridData screenData = dbManager.getData(query);
		
		if (screenData.fieldValues.size() != 0) {
			query = "Select ELR_STATUS FROM R5ELECREC WHERE ELR_RENTITY='%s' AND ELR_NEWSTATUS='%s' AND ELR_STATUS='*'";
			query = String.format(query, escapeSqlValue(screenConfig), escapeSqlValue(newStatus));
			screenData = dbManager.getData(query);
			if (screenData.fieldValues.size() != 0
					&& !EAMGenericUtility.isStringBlank(screenData.getFieldAsString("ELR_STATUS", 0))) {
				query = "SELECT ELR_SIGNATURE FROM R5ELECREC WHERE ELR_RENTITY='%s' AND  ELR_STATUS='*' AND ELR_NEWSTATUS='%s'";
				query = String.format(query, escapeSqlValue(screenConfig), escapeSqlValue(newStatus));
			}else {
				query = "SELECT ELR_SIGNATURE FROM R5ELECREC WHERE ELR_RENTITY='%s' AND ELR_STATUS='%s' AND ELR_NEWSTATUS='%s'";
				query = String.format(query, escapeSqlValue(screenConfig), escapeSqlValue(currentSTatus), escapeSqlValue(newStatus));
			}
			screenData = dbManager.getData(query);
			if (screenData.fieldValues.size() != 0) {
				String ELR_SIGNATURE = screenData.getFieldAsString("ELR_SIGNATURE", 0);
				if ((!EAMGenericUtility.isStringBlank(ELR_SIGNATURE))
						&& ELR_SIGNATURE.equals("+")) {
					// For example, with CGMPONLY "NO" a "+" rule always requires a signature. With
					// CGMPONLY "YES" and OBJ_CGMP "-", it does not, unless EVT_OBJECT is blank.
					if (EAMGenericUtility.isStringBlank(mRecordValue.EVT_OBJECT) 
							|| !EAMGenericUtility.getInstallParameterValue("CGMPONLY").equalsIgnoreCase("YES")
							|| (mRecordValue.OBJ_CGMP != null
							&& (mRecordValue.OBJ_CGMP.equals("-1") || mRecordValue.OBJ_CGMP.equals("+")))) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}
	
	private String getWorkOrderDatspyId(){
		return DataSyncUtility.getWorkOrderDatspyId();
	}
	
	private void isEquipUpdated(){
		// Nothing is checked when the equipment was never changed in edit mode.
		if (prevEquipment != null) {
			if (!EAMGenericUtility.isStringEqual(prevEquipment,mRecordValue.EVT_OBJECT)) {
				// When the changed equipment is in an MEC work order, the observer is asked to
				// confirm. The update is not sent and mbSkpeqpMEC stays false.
				if (mequipinmecwo) {
					notify(new HashMap<String, Object>(),NotificationType.showConfirmationMSG);
					return;
				} else {
					mRecordValue.EVT_REPLACE_MEC = "false";
				}
			}
		}
		// Setting the flag before re-entering updateWorkOrder prevents endless recursion. The
		// second pass runs canUpdate again and then sends the update.
		mbSkpeqpMEC = true;
		updateWorkOrder();
	}
	
/**
 * Requests the custom fields for the record's class within entity EVNT. The GetCustomFields reply
 * merges values and may ask for confirmation. Nothing is sent on the phone app. The calls in this
 * class pass false, so REQTYPE is never added.
 */
private void getWorkOrderCustomFields(Boolean checkClassChange){
		
		if(Flags.ISPHONEAPP){
			return;
		}
		
		String wrCode = mRecordValue.EVT_CODE;
		String wrOrg = mRecordValue.EVT_ORG;
		String wrClass = mRecordValue.EVT_CLASS;
		String wrClassOrg = mRecordValue.EVT_CLASS_ORG;
		
		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = new QueryParameters();
		queryParams.addField("CLASSCODE", wrClass);
		queryParams.addField("CLASSORG", wrClassOrg);
		queryParams.addField("ORGANIZATIONCODE", wrOrg);
		queryParams.addField("ENTITYNAME", "EVNT");
		
		if(checkClassChange)
			queryParams.addField("REQTYPE", "CHANGECLASS");
		
		// VALUECODE joins code and organization with "#", for example "1001#ORG1". It is sent only
		// when both are non-blank, so new records omit it.
		if (!EAMGenericUtility.isStringBlank(wrCode)	&& !EAMGenericUtility.isStringBlank(wrOrg)) {
			queryParams.addField("VALUECODE", new StringBuilder(wrCode).append("#").append(wrOrg).toString());
		}
		query.delegate = this;
		query.runRequest("GetCustomFields", queryParams);
		
	}

	/**
	 * Returns null when the record or the key is missing. A non-String value under the key would
	 * fail the cast.
	 */
	private String getAdditionalFieldValue(String key) {
		if (mRecordValue != null && mRecordValue.additionalFields != null
				&& mRecordValue.additionalFields.containsKey(key)) {
			return (String) mRecordValue.additionalFields.get(key);
		}
		return null;
	}
	
	/**
	 * The LVCCSVPB reply copies the first row's DESCRIPTION into EVT_SERVICE_PROBLEM_CODE_DESC.
	 */
	private void getServiceProblemCodeDescription(){
		
		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = new QueryParameters();
		queryParams.addFilter("problemcode", mRecordValue.EVT_SERVICE_PROBLEM_CODE);
		query.delegate = this;
		query.getGrid("LVCCSVPB", "", GridQueryType.GridQueryTypeLov, 100, 1,queryParams, "2115");
		
	}

	public void getDefaultRoomCode(){

		EAMUtility.currentActivity.showHideProgress(true);

		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = new QueryParameters();

		// Reuses the room picker's filters and, as a side effect, stores that picker in the
		// session. The roomCode filter is then added on top.
		EAMLOVData aData = getLOVDataSource("EVT_OBJECT");

		aData.queryParameters.addOptionalParameter("equipmentcode", roomCode, "text");
		queryParams =  aData.queryParameters;

		query.delegate = this;
		query.getGrid("LVOBJL_MOB", "", GridQueryType.GridQueryTypeLov, 100, 1,
				queryParams, "3174");
    }


	/**
	 * Hands the current record to the base controller. After any reload this is the replaced
	 * object.
	 */
	@Override
	public RecordData getRecordData() {
		return mRecordValue;
	}

	public String getRoomCode() {
		return roomCode;
	}

	/**
	 * Must be called before getWorkOrderDefault or getDefaultRoomCode, which read roomCode when
	 * they build their requests.
	 */
	public void setRoomCode(String roomCode) {
		this.roomCode = roomCode;
	}


} // WorkOrderHospitalityDataController
