/*
 * Drives the work order screen in three modes: plain work order, work request and close work
 * order. The chosen mode decides which comment type is used and how saves chain together. One
 * R5EVENTS record is kept in mRecordValue, and the same object is written into EAMSessionData, so
 * the screen and session always see the same data. Picker definitions come from getLOVDataSource.
 * updateFieldValue writes picked values into the record and updates dependent fields. Server work
 * goes through EAMQuery with this controller as delegate. Every result returns through
 * QueryOnComplete, which dispatches on request type and entity name and then notifies the
 * observer. Some flows are chained. For a new record, the add completes, then addComment runs,
 * then the comment add completes; a close work order then calls updateWorkOrder, and the sync
 * completion finishes the flow.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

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
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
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
 * Extends EAMBaseController for screen configuration, field state and observer notification. As
 * EAMQueryEventHandler it receives every query result sent by the methods below.
 */
public class WODataController extends EAMBaseController implements EAMQueryEventHandler{

	/**
	 * Tells the observer what just happened; notify sends each value with an optional HashMap
	 * payload.
	 */
	public enum NotificationType {
		AddWorkOrder, SyncWorkOrder, GetWorkOrder, GetWOList, AddMarker, ShowMsg, Failure, 
		AddComment, CheckConfirm, GetDefWorkOrder, DeleteWorkOrder, showConfirmationMSG, showCustomFieldConfirmationMessage, GetWOEquipLinearDetails, GetWarranty
	}	
	
	/**
	 * The record being edited. After either constructor, and after each load in QueryOnComplete,
	 * this is the same instance the session holds.
	 */
	public R5EVENTS mRecordValue = null;
	/**
	 * When true, the next R5EVENTS get result goes to the observer as raw data and does not
	 * replace mRecordValue; QueryOnComplete clears it again.
	 */
	public Boolean docsWOGetCalled = false;
	/**
	 * When false, updateWorkOrder checks first for an equipment change through isEquipUpdated.
	 * isEquipUpdated sets it true before it saves, and nothing here sets it back to false.
	 */
	public Boolean mbSkpeqpMEC = false;
	/**
	 * Set by the list refresh calls so the progress indicator is neither shown on start nor hidden
	 * on completion. The next QueryOnComplete clears it.
	 */
	private Boolean mbIsRefresh = false;
	/**
	 * Organization option key read in several places. When its value equals const_HIERARCHY, the
	 * problem, failure, cause and action codes are treated as a cascade.
	 */
	private static String const_CLGROUP = "CLGROUP";  
	private static String const_HIERARCHY = "HIERARCHY";
	/**
	 * Section title passed to setSectionHidden when the linear reference fields are shown or
	 * hidden.
	 */
	public String LASecName = "Linear Reference Details";
	
	/**
	 * Boxed flags filled by assignSecurityValues. They stay null until a record with additional
	 * fields is loaded, and canUpdate treats null as no restriction.
	 */
	private Boolean mbDepartmentSecurityReadOnly,mbIsCompleted, mbJTAuthReadOnly, mequipinmecwo;
	//Address resolved for the selected work order.
	private Address mWOLatLon_Sel;
	/**
	 * Static, so it is shared by every controller instance. setModel and the OCOBJCADR result
	 * write it, and getDirection_SelWO_woLatLon falls back to it.
	 */
	public static Double mEvt_XCoordinate;
	public static Double mEvt_YCoordinate;
	
	/**
	 * Equipment code as it was before the first edit-mode change. isEquipUpdated compares it with
	 * the current equipment before an update.
	 */
	String prevEquipment = null;
	
	/**
	 * Comment record loaded for, or saved against, the work order. saveComment and the sync branch
	 * compare its text with EVT_CLOSECOMMENT.
	 */
	private R5ADDETAILS mComment;
	/**
	 * When set, the list queries add an equality filter on EVT_OBJECT, so the list holds only that
	 * equipment or room code.
	 */
	private String roomCode;
	public Boolean displayMsg = false;
	public String prevStatusCode;
	private DBManager dbQueryHandler = null;
	/**
	 * isWorkReq and isCloseWO are set only in the mode constructor. Together they choose the
	 * comment type and the next step after each save.
	 */
	private Boolean isWorkReq;
	private Boolean isCloseWO;
	
	public Boolean mIsSaved	= false;
	private Boolean isCallEquipmentCGMP = false;
	/**
	 * Delete permission. assignSecurityValues overwrites it only in disconnected mode when the
	 * record carries JTAUTH_CAN_DELETE.
	 */
	public Boolean mbJTAuthIsDelete;
	
	//obj_code,obj_desc,obj_org to store values when Equipment pushed through Intent from Create WO screen
	public static String obj_code,obj_desc,obj_org;
	
	/**
	 * Default constructor for the plain work order screen. It reuses the session's R5EVENTS if one
	 * exists, otherwise it creates one stamped with the login organization, then writes it back so
	 * the session and this controller share it.
	 */
	public WODataController(){
		mScreenID = EAMGenericUtility.getScreenId(EAMConstants.CFS_CODE_WO);
		mScreenConfig = new ScreenConfig(EAMUtility.sharedContext);
		this.mRecordValue = EAMSessionData.getInstance().getR5Events();
		
		mFunctionType = FunctionType.WORKORDER;
		
		if (this.mRecordValue == null)
		{
			this.mRecordValue = new R5EVENTS();
			this.mRecordValue.EVT_ORG = EAMGenericUtility.getSessionUser().getLoginOrg();
		}
		EAMSessionData.getInstance().setR5Events(this.mRecordValue);
		if (dbQueryHandler == null) {
			dbQueryHandler = new DBManager();
		} 
		isWorkReq = false;
		isCloseWO = false;
		mbJTAuthIsDelete = true;
	}
	
	/**
	 * Mode constructor. The cfsCode selects the screen id and function type. The Boolean is stored
	 * as isWorkReq for the work request code, or as isCloseWO for the close work order code, and
	 * the other flag becomes false.
	 */
	public WODataController(String cfsCode, Boolean isWorkReq){
		mScreenID = EAMGenericUtility.getScreenId(cfsCode);
		mScreenConfig = new ScreenConfig(EAMUtility.sharedContext);
		mFunctionType = FunctionType.WORKORDER;		
		this.mRecordValue = EAMSessionData.getInstance().getR5Events();
		
		if (this.mRecordValue == null)
		{
			this.mRecordValue = new R5EVENTS();
			this.mRecordValue.EVT_ORG = EAMGenericUtility.getSessionUser().getLoginOrg();
		}
		EAMSessionData.getInstance().setR5Events(this.mRecordValue);
		if (dbQueryHandler == null) {
			dbQueryHandler = new DBManager();
		} 	
		
		// Only the work request and close work order codes set isWorkReq and isCloseWO here; for
		// any other code, nothing in this constructor sets them.
		if (cfsCode.equals(EAMConstants.CFS_CODE_WORKREQUEST)){
			this.isWorkReq = isWorkReq;
			isCloseWO = false;
			this.mFunctionType = FunctionType.WORKREQUEST;
		}
		else if (cfsCode.equals(EAMConstants.CFS_CODE_CLOSEWORKORDER)){
			this.isWorkReq = false;
			this.isCloseWO = isWorkReq;
			this.mFunctionType = FunctionType.CLOSEWO;
		}
		
		//Instantiating blank comments object.
		mComment = new R5ADDETAILS();
	}
	
	//Get the additional fields whose values don't come directly but are set by backend.
	@Override
	public HashMap<String, String> getSpecialFieldMap() {
		HashMap<String, String> specialFieldMap =  new HashMap<String,String>();
		//Status and Job Type descriptions.
		specialFieldMap.put("EVT_STATUS", this.mRecordValue.EVT_STATUS_DESC);
		specialFieldMap.put("EVT_JOBTYPE", this.mRecordValue.EVT_JOBTYPE_DESC);
		specialFieldMap.put("EVT_PRIORITY", this.mRecordValue.EVT_PRIORITY_DESC);
		specialFieldMap.put("EVT_INSPECTIONDIRECTION", this.mRecordValue.EVT_INSPECTIONDIRECTION_DESC);
		specialFieldMap.put("EVT_FLOW", this.mRecordValue.EVT_FLOW_DESC);
		specialFieldMap.put("EVT_FROMPOINT_DESC", this.mRecordValue.LINEARREFUOM);
		specialFieldMap.put("EVT_TOPOINT_DESC", this.mRecordValue.LINEARREFUOM);
		
		return specialFieldMap;
	}
	
	/**
	 * Method to get rentity by passing in the Job type Code.
	 * @param jobTypeCode
	 * @return rcode
	 */
	private String getrJobType(String jobTypeCode){
		return EAMGenericUtility.getRCode("JBTP", jobTypeCode);
	}
	
	/**
	 * Quotes text for inlining in local SQL: DatabaseUtils.sqlEscapeString wraps it in single
	 * quotes and doubles any quote inside. String.valueOf means a null argument does not throw but
	 * becomes the quoted text null.
	 */
	private static String sqlLiteral(String value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Picks the default status for a new work request from the local database. It uses the same
	 * authorization rules as the work request branch of the EVT_STATUS picker, so the default is
	 * always one the user could also choose by hand.
	 */
	private String getWorkRequestDefaultStatus(String logInGrp){
		
		String loginUserid = EAMGenericUtility.getSessionUser().getId();
		// Statuses with rcode Q that the user, or the user's group through a wildcard user row,
		// may create from no prior status ('-'). Statuses explicitly denied are removed, and the
		// JTAUTH job type check is applied as described at validateJTAuthStatusForType.
		String query = "select uco_code Status, uco_desc, uco_system as Description from r5ucodes where uco_rentity = 'EVST' and uco_rcode in ('Q')" +
	    				" and uco_code in (select aut_statnew from r5auth where aut_rentity='EVNT' and aut_type='+' and " +
	    				"aut_status='-' and (aut_user="+sqlLiteral(loginUserid)+" or (aut_group="+sqlLiteral(logInGrp)+" and " +
	    				"aut_user = '*'))) and uco_code not in (select aut_statnew from r5auth where " +
	    				"aut_rentity='EVNT' and aut_type='-' and aut_status='-' and (aut_user="+sqlLiteral(loginUserid)+" " +
	    				"or (aut_group="+sqlLiteral(logInGrp)+" and aut_user='*'))) " +
	//Consider the 'JTAUTH' installation parameter.
	    				"AND (EXISTS (SELECT 'x' FROM r5install WHERE ins_code = 'JTAUTH' AND UPPER( ins_desc ) NOT IN ( 'YES', '+' ))" +
	            	    "OR (EXISTS (SELECT 'x' from r5jobtypeauth WHERE jta_jobtype = " + sqlLiteral(mRecordValue.EVT_JOBTYPE) + " AND jta_status = uco_code AND jta_group = " + sqlLiteral(logInGrp) + " AND jta_insert = '+'))" +
	                	" OR (EXISTS (SELECT 'x' from r5jobtypeauth WHERE jta_jobtype = " + sqlLiteral(mRecordValue.EVT_JOBTYPE) + " AND jta_status = 'ALLSTATS' AND jta_group = " + sqlLiteral(logInGrp) + " AND jta_insert = '+')" +
	                	" AND NOT EXISTS (SELECT 'x' from r5jobtypeauth WHERE jta_jobtype = " + sqlLiteral(mRecordValue.EVT_JOBTYPE) + " AND jta_status = uco_code AND jta_group = " + sqlLiteral(logInGrp) + " AND jta_insert = '-')))" +
	    				" and 1=1";
	
		if (dbQueryHandler == null){
			dbQueryHandler = new DBManager();
		}
		EAMGridData gridData = dbQueryHandler.getData(query);
		String[] gridFieldName = new String[gridData.fieldValues.size()];
		String[] gridFieldValue = new String[gridData.fieldValues.size()];
		String[] gridFieldDefault = new String[gridData.fieldValues.size()];
		
		// Each row is read as code, description, system flag. The first row whose flag is "+"
		// wins. If no row has it, the first row's code is returned when the loop reaches the last
		// row. Example: rows (A, -) and (B, +) give B; rows (A, -) and (B, -) give A. No rows
		// gives null.
		for(int index = 0; index<gridData.fieldValues.size(); index++){
				gridFieldName[index] = gridData.fieldValues.get(index)[1];
				gridFieldValue[index] = gridData.fieldValues.get(index)[0];
				gridFieldDefault[index] = gridData.fieldValues.get(index)[2];
				
				if(gridFieldDefault[index].compareTo("+") ==0){
					return gridFieldValue[index];
				}
				else if(index == gridData.fieldValues.size()-1){
					return gridFieldValue[0];
				}
		}
		return null;
	}
	
	/**
	 * Builds pickers whose rows come from the local database or from the screen's user-defined
	 * field configuration, not from a server grid. getLOVDataSource sends status, priority,
	 * inspection direction, flow and some user-defined lookups here.
	 */
	public EAMLOVData getLocalLOVData(String lovName) {
		EAMLOVData lovData = new EAMLOVData();
		if (lovName.equals("EVT_STATUS")) {
			
			String lovTitle = EAMGenericUtility.getString("Status");
			lovData.lovName = lovName;
			lovData.lovTitle = lovTitle;
						
			String logInGrp = EAMUtility.getEamSession().getLogInUser().getGrp();
			String oldStatus = "";
			// In edit mode the status stored when the record was loaded is the starting point for
			// allowed transitions; in create mode it stays empty.
			if (Flags.WO_EDIT){
				oldStatus = EAMUtility.getEamSession().getR5Events().EVT_UPDATESTATUS;
			}	
				
			Boolean isAdd = !Flags.WO_EDIT;
			lovData.localLOVData = null;
			
			String loginUserid = EAMGenericUtility.getSessionUser().getId();
			String query;
			
			// In create mode only first statuses are offered, meaning statuses reachable from no
			// prior status ('-'). Work requests are limited to rcode Q, while work orders also
			// allow R.
			if(isAdd){
				if(Flags.WR){
					query = "SELECT uco_code Status, uco_desc, uco_system as Description FROM r5ucodes "+ 
							"WHERE uco_rentity = 'EVST' AND uco_rcode IN ('Q')"+
							"AND uco_code IN (SELECT aut_statnew FROM r5auth "+                                                                             
							"WHERE aut_rentity='EVNT' AND aut_type='+' AND aut_status='-'"+   
							"AND ( aut_user="+sqlLiteral(loginUserid)+" OR (aut_group="+sqlLiteral(logInGrp)+" AND aut_user='*'))) "+
							"AND uco_code NOT IN (SELECT aut_statnew FROM r5auth "+                                                                             
							"WHERE aut_rentity='EVNT' AND aut_type='-' AND aut_status='-' "+   
							"AND (aut_user="+sqlLiteral(loginUserid)+" OR (aut_group="+sqlLiteral(logInGrp)+" AND aut_user='*'))) " +
		//Consider the 'JTAUTH' installation parameter.
		    				"AND (EXISTS (SELECT 'x' FROM r5install WHERE ins_code = 'JTAUTH' AND UPPER( ins_desc ) NOT IN ( 'YES', '+' ))" +
		            	    " OR (EXISTS (SELECT 'x' FROM r5jobtypeauth WHERE jta_jobtype = " + sqlLiteral(mRecordValue.EVT_JOBTYPE) + " AND jta_status = uco_code AND jta_group = " + sqlLiteral(logInGrp) + " AND jta_insert = '+'))" +
		                	" OR (EXISTS (SELECT 'x' FROM r5jobtypeauth WHERE jta_jobtype = " + sqlLiteral(mRecordValue.EVT_JOBTYPE) + " AND jta_status = 'ALLSTATS' AND jta_group = " + sqlLiteral(logInGrp) + " AND jta_insert = '+')" +
		                	" AND NOT EXISTS (SELECT 'x' FROM r5jobtypeauth WHERE jta_jobtype = " + sqlLiteral(mRecordValue.EVT_JOBTYPE) + " AND jta_status = uco_code AND jta_group = " + sqlLiteral(logInGrp) + " AND jta_insert = '-')) )" ;
				}
				else{
					query = "SELECT uco_code Status, uco_desc, uco_rcode as Description FROM r5ucodes "+ 
							"WHERE uco_rentity = 'EVST' AND uco_rcode in ('Q','R')" +
							" AND uco_code IN (SELECT aut_statnew FROM r5auth" +                                                                             
							" WHERE aut_rentity='EVNT' AND aut_type='+' AND aut_status='-'" +   
							" AND ( aut_user="+sqlLiteral(loginUserid)+" OR (aut_group="+sqlLiteral(logInGrp)+" AND aut_user = '*'))) " +
							"AND uco_code NOT IN (SELECT aut_statnew FROM r5auth" +                                                                            
							" WHERE aut_rentity='EVNT' AND aut_type='-' AND aut_status='-'" +   
							" AND (aut_user="+sqlLiteral(loginUserid)+" OR (aut_group="+sqlLiteral(logInGrp)+" AND aut_user='*'))) " +
		//Consider the 'JTAUTH' installation parameter.
		    				"AND (EXISTS (SELECT 'x' FROM r5install WHERE ins_code = 'JTAUTH' AND UPPER( ins_desc ) NOT IN ( 'YES', '+' ))" +
		            	    " OR (EXISTS (SELECT 'x' FROM r5jobtypeauth WHERE jta_jobtype = " + sqlLiteral(mRecordValue.EVT_JOBTYPE) + " AND jta_status = uco_code AND jta_group = " + sqlLiteral(logInGrp) + " AND jta_insert = '+'))" +
		                	" OR (EXISTS (SELECT 'x' FROM r5jobtypeauth WHERE jta_jobtype = " + sqlLiteral(mRecordValue.EVT_JOBTYPE) + " AND jta_status = 'ALLSTATS' AND jta_group = " + sqlLiteral(logInGrp) + " AND jta_insert = '+')" +
		                	" AND NOT EXISTS (SELECT 'x' FROM r5jobtypeauth WHERE jta_jobtype = " + sqlLiteral(mRecordValue.EVT_JOBTYPE) + " AND jta_status = uco_code AND jta_group = " + sqlLiteral(logInGrp) + " AND jta_insert = '-')))";
				}
			}
			else{
			// In edit mode the picker offers statuses authorized from the old status or from any
			// status ('*'), minus explicit denials. The current status is added so it stays
			// selectable, and statuses with rcode A or B are always left out.
			query =	"select uco_code Status, uco_desc as Description, uco_rcode from r5ucodes where uco_rentity = 'EVST' " +
						" and (uco_code in (select aut_statnew from r5auth where aut_rentity='EVNT' and aut_type='+'" +
       		    		" and (aut_status =" + sqlLiteral(oldStatus) + " or aut_status='*')" +
       		    		" and ( aut_user = " + sqlLiteral(loginUserid) + " or (aut_group = " + sqlLiteral(logInGrp) + 
       		    		" and aut_user = '*'))) "+
       		    		" and uco_code not in (select aut_statnew from r5auth where "+ 
       		    		"  aut_rentity='EVNT' and aut_type='-' and "+
       		    		" (aut_status =" + sqlLiteral(oldStatus) + " or aut_status='*') and "+
       		    		" (aut_user = " + sqlLiteral(loginUserid) + " or (aut_group = " + sqlLiteral(logInGrp) + " "+
       		    		" and aut_user='*'))) "+
       		    		" or uco_code ="+ sqlLiteral(oldStatus) +") "+
						"and Uco_rcode not in ('A','B')";
						
			}
			lovData.localLOVData = dbQueryHandler.getData(query);
			// The current value is passed as the default so the picker can show it as selected.
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_STATUS};
		}else if (lovName.equals("EVT_PRIORITY")) {
				String lovTitle = EAMGenericUtility.getString("Priority");
				lovData.lovName = lovName;
				lovData.lovTitle = lovTitle;
				
				String query = "Select uco_code as Priority, uco_desc as Description from r5ucodes where uco_rentity='JBPR' order by  uco_code";
				
				lovData.localLOVData = dbQueryHandler.getData(query);
				lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_PRIORITY};
				
		}else if (lovName.equals("EVT_INSPECTIONDIRECTION")) {
				String lovTitle = EAMGenericUtility.getString("Inspection Direction");
				lovData.lovName = lovName;
				lovData.lovTitle = lovTitle;
				
				String query = "Select uco_code as InspectionDirection, uco_desc as Description from r5ucodes where uco_rentity='FLOW' and uco_rcode='INDI' order by  uco_code";
				
				lovData.localLOVData = dbQueryHandler.getData(query);
				lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_INSPECTIONDIRECTION};
				
		}else if (lovName.equals("EVT_FLOW")) {
				String lovTitle = EAMGenericUtility.getString("Flow");
				lovData.lovName = lovName;
				lovData.lovTitle = lovTitle;
				
				String query = "Select uco_code as InspectionDirection, uco_desc as Description from r5ucodes where uco_rentity='FLOW' and uco_rcode='PRFL' order by  uco_code";
				
				lovData.localLOVData = dbQueryHandler.getData(query);
				lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_FLOW};
				
		}else if (lovName!=null){
					
					// Any other name is treated as a user-defined field. The lookup title always
					// comes from the field label. lovName is set only for CODE and CODEDESC
					// lookups, and the rows come from the screen configuration's picker query for
					// the EVNT entity.
					UserDefinedFields.UDF udf = setUDFData(lovName);
					if (udf.UDF_LOOKUPTYPE.equals("CODE") ||  udf.UDF_LOOKUPTYPE.equals("CODEDESC"))
					{
						lovData.lovName = lovName;
					}	
					
					lovData.lovTitle = udf.UDF_FIELDLABEL;
					List<String[]> udfPickerQuery = this.mScreenConfig.userFields.getPickerQuery(lovName,"EVNT");
					
					EAMGridData gridData = new EAMGridData();
					gridData.fieldValues = udfPickerQuery;
					lovData.localLOVData = gridData;
			}

		return lovData;
	}
	
	@Override
	public EAMLOVData getLOVDataSource(String lovName) {

		EAMLOVData lovData = new EAMLOVData();
		Integer recPos = Variables.REC_POS_LOV;
		if(lovName.equals("EVT_OBJECT")){
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Equipment");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVOBJL_MOB";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.org",EAMGenericUtility.getSessionUser().getLoginOrg(), "text");	
			// Location, department and safety from the record narrow the equipment list.
			// getstrfromstrField is applied to each record value before it is sent.
			lovData.queryParameters.addOptionalParameter("param.wolocation",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_LOCATION), "text");
			lovData.queryParameters.addOptionalParameter("param.wolocationorg",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_LOCATION_ORG), "text");
			lovData.queryParameters.addOptionalParameter("param.department",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_MRC), "text");
			lovData.queryParameters.addOptionalParameter("param.safety",EAMGenericUtility.stringToEAMBool(mRecordValue.EVT_SAFETY), "text");
				
			lovData.lovFields = EAMGenericUtility.getString("Equipment")  + ";" + EAMGenericUtility.getString("Description")+ ";" + EAMGenericUtility.getString("Organization");
			lovData.lovKeyField = "equipmentcode;equipmentdesc";
			// Column order fixes the indexes updateFieldValue reads for EVT_OBJECT: code 0,
			// description 1, organization 2, department 3, class 4 and 5, type 6, cost code 7,
			// meter unit 9, category 10, criticality 11, default location 12 and 13. Index 8,
			// equipsafety, is not read there.
			lovData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization;department;equipclass;equipclassorg;equipmenttype;equipcostcode;equipsafety;meteruom;category;criticality;defaultlocation;defaultlocationorg";
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDataSpyID = "3176";
			// Equipment is the one picker marked as manual entry and searchable by field.
			// Equipment (index 0) is the default search column.
			lovData.lovIsManual = true;
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_OBJECT};
			lovData.lovSearchByField = true;
			ArrayList<String> fields = new ArrayList<String>();
			fields.add(EAMGenericUtility.getString("Equipment"));
			fields.add(EAMGenericUtility.getString("Description"));
			lovData.setLovSearchFields(fields);
			lovData.lovDefaultSearchFieldIndex = 0;
			
		}
		else if (lovName.equals("EVT_MRC")) {
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Department");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVMRCS";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.org",EAMGenericUtility.getSessionUser().getLoginOrg(), "text");
			lovData.queryParameters.addSort("mrc_code", SortType.SortTypeAsc);
			lovData.lovFields = EAMGenericUtility.getString("Department")  + ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "department;des_text";
			lovData.lovFieldsID = "department;des_text";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "36";
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_MRC};
			
		} else if (lovName.equals("EVT_JOBTYPE")) {
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Type");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "WCWOTYPE";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.organization",EAMGenericUtility.getSessionUser().getLoginOrg(),"text");
			lovData.lovFields = EAMGenericUtility.getString("Type")  + ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "WOTYPE;DESCRIPTION";
			lovData.lovFieldsID = "WOTYPE;DESCRIPTION";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "3429";
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_JOBTYPE};
			
		} else if (lovName.equals("EVT_LOCATION")) {
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Location");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVOBJL_MOB";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.org",EAMGenericUtility.getSessionUser().getLoginOrg(),"text");
			// The same LVOBJL_MOB grid as equipment, restricted to objects of type L. Column 3,
			// equipsafety, is read by updateFieldValue to set EVT_SAFETY.
			lovData.queryParameters.addOptionalParameter("param.objectrtype","L", "text");
			lovData.queryParameters.addOptionalParameter("param.department",this.mRecordValue.EVT_MRC, "text");
			lovData.queryParameters.addOptionalParameter("param.safety",EAMGenericUtility.stringToEAMBool(mRecordValue.EVT_SAFETY),"text");
			
			lovData.lovFields = EAMGenericUtility.getString("Location")  + ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "equipmentcode;equipmentdesc";
			lovData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization;equipsafety";
			lovData.lovFieldsVisible = "+;+;-;-";
			lovData.lovDataSpyID = "3176";
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_LOCATION};
			
		} else if (lovName.equals("EVT_CLASS")) {
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Class");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVCLAS";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("parameter.rentity","EVNT", "text");
			lovData.queryParameters.addOptionalParameter("control.org",EAMGenericUtility.getSessionUser().getLoginOrg(),"text");
			lovData.lovFields = EAMGenericUtility.getString("Class")  + ";" + EAMGenericUtility.getString("Description") + ";" + EAMGenericUtility.getString("Organization");
			lovData.lovKeyField = "class;des_text";
			lovData.lovFieldsID = "class;des_text;classorganization";
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDataSpyID = "44";
			// Class has a three-entry default list: class code, a "continue" entry, then class
			// organization.
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_CLASS, "continue", this.mRecordValue.EVT_CLASS_ORG};
			
		} else if (lovName.equals("EVT_STANDWORK")) {
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Standard WO");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVSTANDWOREP";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			// Overrides the empty user function set on the line above, so the standard work order
			// grid is queried as WSJOBS.
			lovData.lovUserFunction = "WSJOBS";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.org",EAMGenericUtility.getSessionUser().getLoginOrg(),"text");
			// Equipment class, category, problem code, description, work order class and job type
			// rentity all narrow the standard work orders offered.
			lovData.queryParameters.addOptionalParameter("param.equipclass",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS),"text");
			lovData.queryParameters.addOptionalParameter("param.equipclassorg",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG),"text");
			lovData.queryParameters.addOptionalParameter("param.category",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CATEGORY),"text");
			lovData.queryParameters.addOptionalParameter("param.problemcode",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_REQM),"text");
			lovData.queryParameters.addOptionalParameter("param.description",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_DESC),"text");
			lovData.queryParameters.addOptionalParameter("param.woclass",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_CLASS),"text");
			lovData.queryParameters.addOptionalParameter("param.woclassorg",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_CLASS_ORG),"text");
			lovData.queryParameters.addOptionalParameter("param.rjobtype",getrJobType(mRecordValue.EVT_JOBTYPE),"text");	
			lovData.queryParameters.addOptionalParameter("param.group", EAMGenericUtility.getSessionUser().getGrp(), "text");
			
			// Page mode is "display" in create mode and "view" in edit mode. The parent work order
			// picker uses the same mapping.
			String pageMode = "view";
			if(!Flags.WO_EDIT){
				pageMode = "display";
			}
			lovData.queryParameters.addOptionalParameter("param.pagemode", pageMode, "text");
			String group = "";		
			if(EAMUtility.getEamSession().getLogInUser() != null)
				group = EAMUtility.getEamSession().getLogInUser().getGrp();
			lovData.queryParameters.addOptionalParameter("param.group", group, "text");
			lovData.lovFields = EAMGenericUtility.getString("Standard WO")  + ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "standardwo;standardwodesc";
			// The indexes here drive the EVT_STANDWORK branch of updateFieldValue: problem code 2,
			// class 3 and 4, duration 5, job type 6 and 7, priority 8 and 9, description 10.
			lovData.lovFieldsID = "standardwo;standardwodesc;problemcode;woclass;woclassorganization;stwoduration;workordertype;workordertypedrption;priority;prioritydrption;stwodription;";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "1304";
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_STANDWORK};
			
		} else if (lovName.equals("EVT_COSTCODE")) {
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Cost Code");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVCSTC";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.org",EAMGenericUtility.getSessionUser().getLoginOrg(),"text");
			lovData.lovFields = EAMGenericUtility.getString("Cost Code")  + ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "costcode;des_text";    
			lovData.lovFieldsID = "costcode;des_text";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "38";
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_COSTCODE};
			
		} else if (lovName.equals("EVT_ORIGIN")) {
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Assigned To");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVPERS";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.org",EAMGenericUtility.getSessionUser().getLoginOrg(),"text");
			lovData.lovFields = EAMGenericUtility.getString("Reported By")  + ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "PERSONCODE;description";
			lovData.lovFieldsID = "PERSONCODE;description";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "42";
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_ORIGIN};
			
		} else if (lovName.equals("EVT_PERSON")) {
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Assigned To");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVPERS";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.org",EAMGenericUtility.getSessionUser().getLoginOrg(),"text");
			lovData.lovFields = EAMGenericUtility.getString("Assigned To")  + ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "PERSONCODE;description";
			lovData.lovFieldsID = "PERSONCODE;description";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "42";
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_PERSON};
			
		} else if (lovName.equals("EVT_PARENT")) {
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Parent WO");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVPARENTWO";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction ="";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.org",EAMGenericUtility.getSessionUser().getLoginOrg(),"text");
			String evt_code = "";
			// In edit mode the record's own code is sent as param.eventno; in create mode an empty
			// code is sent.
			if(Flags.WO_EDIT){
				evt_code = EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_CODE);
			}
			lovData.queryParameters.addOptionalParameter("param.eventno",evt_code,"text");	
			String pageMode = "view";
			if(!Flags.WO_EDIT){
				pageMode = "display";
			}
			lovData.queryParameters.addOptionalParameter("param.pagemode", pageMode, "text");
			lovData.lovFields = EAMGenericUtility.getString("Parent WO")  + ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "parentwo;parentwodesc";
			lovData.lovFieldsID = "parentwo;parentwodesc";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "92";
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_PARENT};
			
		} else if (lovName.equals("EVT_REQM")) {
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Problem Code");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVRECO";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("parameter.language",EAMSessionData.getInstance().getLogInUser().getLang(),"text");
			lovData.queryParameters.addOptionalParameter("param.objclass",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS),"text");
			lovData.queryParameters.addOptionalParameter("param.objclassorg",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG),"text");
			// The failure-code class grouping is sent as HIERARCHY only when the organization
			// option says so, and as OFF otherwise. The failure, cause and action pickers repeat
			// this test.
			String failureCode ="OFF";
			if(EAMGenericUtility.getOrganizationsOption(const_CLGROUP).equals(const_HIERARCHY)){
				failureCode = const_HIERARCHY;
			}
			lovData.queryParameters.addOptionalParameter("param.clgroup",failureCode,"text");
			lovData.queryParameters.addOptionalParameter("parameter.equipment",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT),"text");
			lovData.queryParameters.addOptionalParameter("parameter.equipmentorg",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT_ORG),"text");
			lovData.lovFields = EAMGenericUtility.getString("Problem Code")  + ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "problemcode;description";
			lovData.lovFieldsID = "problemcode;description";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "29";
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_REQM};
			
		}else if (lovName.equals("EVT_FAILURE")) {
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Failure Code");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVFAILURE";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("parameter.language",EAMSessionData.getInstance().getLogInUser().getLang(),"text");
			lovData.queryParameters.addOptionalParameter("param.objclass",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS),"text");
			lovData.queryParameters.addOptionalParameter("param.objclassorg",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG),"text");
			String failureCode ="OFF";
			if(EAMGenericUtility.getOrganizationsOption(const_CLGROUP).equals(const_HIERARCHY)){
				failureCode = const_HIERARCHY;
			}
			lovData.queryParameters.addOptionalParameter("param.clgroup",failureCode,"text");
			lovData.queryParameters.addOptionalParameter("parameter.equipment",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT),"text");
			lovData.queryParameters.addOptionalParameter("parameter.equipmentorg",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT_ORG),"text");
			// Each level of the problem, failure, cause, action cascade passes every code chosen
			// above it. Failure gets the problem code, cause adds the failure code, and action
			// adds the cause code.
			lovData.queryParameters.addOptionalParameter("param.problemcode",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_REQM),"text");
			lovData.lovFields = EAMGenericUtility.getString("Failure Code")  + ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "failurecode;failuredesc";
			lovData.lovFieldsID = "failurecode;failuredesc";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "102";
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_FAILURE};
			
		}else if (lovName.equals("EVT_CAUSE")) {
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Cause Code");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVCAUSE";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("parameter.language",EAMSessionData.getInstance().getLogInUser().getLang(),"text");
			lovData.queryParameters.addOptionalParameter("param.objclass",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS),"text");
			lovData.queryParameters.addOptionalParameter("param.objclassorg",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG),"text");
			String failureCode ="OFF";
			if(EAMGenericUtility.getOrganizationsOption(const_CLGROUP).equals(const_HIERARCHY)){
				failureCode = const_HIERARCHY;
			}
			lovData.queryParameters.addOptionalParameter("param.clgroup",failureCode,"text");
			lovData.queryParameters.addOptionalParameter("parameter.equipment",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT),"text");
			lovData.queryParameters.addOptionalParameter("parameter.equipmentorg",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT_ORG),"text");
			lovData.queryParameters.addOptionalParameter("param.problemcode",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_REQM),"text");
			lovData.queryParameters.addOptionalParameter("param.failurecode",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_FAILURE),"text");
			lovData.lovFields = EAMGenericUtility.getString("Cause Code")  + ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "causecode;causedesc";
			lovData.lovFieldsID = "causecode;causedesc";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "103";
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_CAUSE};
			
		}else if (lovName.equals("EVT_ACTION")) {
			
			lovData.lovName = lovName;
			lovData.lovTitle = EAMGenericUtility.getString("Action Code");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVACTION";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("parameter.language",EAMSessionData.getInstance().getLogInUser().getLang(),"text");
			lovData.queryParameters.addOptionalParameter("param.objclass",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS),"text");
			lovData.queryParameters.addOptionalParameter("param.objclassorg",EAMGenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG),"text");
			String failureCode ="OFF";
			if(EAMGenericUtility.getOrganizationsOption(const_CLGROUP).equals(const_HIERARCHY)){
				failureCode = const_HIERARCHY;
			}
			lovData.queryParameters.addOptionalParameter("param.clgroup",failureCode,"text");
			lovData.queryParameters.addOptionalParameter("parameter.equipment",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT),"text");
			lovData.queryParameters.addOptionalParameter("parameter.equipmentorg",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT_ORG),"text");
			lovData.queryParameters.addOptionalParameter("param.problemcode",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_REQM),"text");
			lovData.queryParameters.addOptionalParameter("param.failurecode",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_FAILURE),"text");
			lovData.queryParameters.addOptionalParameter("param.causecode",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_CAUSE),"text");
			lovData.lovFields = EAMGenericUtility.getString("Action Code")  + ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "actioncode;actiondesc";
			lovData.lovFieldsID = "actioncode;actiondesc";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "104";
			lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_ACTION};
			
		}else if (lovName.equals("EVT_STATUS") || lovName.equals("EVT_PRIORITY") || lovName.equals("EVT_INSPECTIONDIRECTION")  || lovName.equals("EVT_FLOW")){
			
			lovData = getLocalLOVData(lovName);
			
		}
		else if (lovName.equals("EVT_FROMPOINT") || lovName.equals("EVT_TOPOINT")) {
			lovData.lovName = lovName;
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVLRFPOINT";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "WSJOBS"; 
			lovData.lovRecPos = Integer.toString(recPos);
			lovData.lovRecRet = "50";
			String lovTitle = "";
			// The two linear point pickers share the LVLRFPOINT grid and differ only in point type
			// F or T, the key column and the default. Columns point, reference description and
			// geographic reference become fieldValues 0 to 2.
			if(lovName.equals("EVT_FROMPOINT")){
				lovData.lovNumberFieldName = "frompoint";
				lovData.lovTitle = EAMGenericUtility.getString("From Point");
				lovData.queryParameters.addOptionalParameter("param.pointtype","F","text");
				lovTitle = EAMGenericUtility.getString("From Point");
				lovData.lovKeyField = "frompoint";
				lovData.lovFieldsID = "frompoint;refdesc;georef";
				lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_FROMPOINT};
			}
			else{
				lovData.lovNumberFieldName = "topoint";
				lovData.lovTitle = EAMGenericUtility.getString("To Point");
				lovData.queryParameters.addOptionalParameter("param.pointtype","T","text");
				lovTitle = EAMGenericUtility.getString("To Point");		
				lovData.lovKeyField = "topoint";
				lovData.lovFieldsID = "topoint;refdesc;georef";
				lovData.lovDefaultValuesList = new String[] {this.mRecordValue.EVT_TOPOINT};
			}
			lovData.queryParameters.addOptionalParameter("param.obj_code",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT),"text");
			lovData.queryParameters.addOptionalParameter("param.obj_org",EAMGenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT_ORG),"text");
			
			lovData.lovFields = lovTitle  + ";" + EAMGenericUtility.getString("Ref Description")+ ";" + EAMGenericUtility.getString("Geographical Ref");
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDataSpyID = "3633";
			} else{
				// Any other name is first looked up among the record's custom fields, which supply
				// their own picker. After that come user-defined fields: RENT lookups come from
				// the screen configuration, CODE or CODEDESC lookups come from the local database.
				// For any other lookup type the empty picker built at the top is kept, with only
				// its default filled in.
				ArrayList<CustomField> customFields = this.mRecordValue.EVT_CUSTOMFIELDS;
				Integer mCustomFieldIndex = CustomFields.getCustomFieldIndex(customFields, lovName);
				if(mCustomFieldIndex != null){
					CustomField customField = customFields.get(mCustomFieldIndex);
					lovData = customField.getLOVData();
				}
				else{
					if (mScreenConfig.userFields!=null && lovName!=null)
					{
						UserDefinedFields.UDF udf = setUDFData(lovName);
						
						if (udf.UDF_LOOKUPTYPE.equals("RENT") )
						{	
							lovData = mScreenConfig.userFields.getLOVDataForUDF(udf);    
						}else if (udf.UDF_LOOKUPTYPE.equals("CODE") || udf.UDF_LOOKUPTYPE.equals("CODEDESC")){
							lovData = getLocalLOVData(lovName);
						}
						//Loading the already selected value.
						lovData.lovDefaultValuesList = new String[] {(String) this.mRecordValue.additionalFields.get(lovName)}; 
					}
				}
			
	    	}	
		EAMUtility.getEamSession().setLovData(lovData);
		return lovData;    
	}
		
	@Override
	public void updateFieldValue(String fieldName, String[] fieldValues) {
		
		if (fieldName.equals("EVT_CODE")) {
			
			this.mRecordValue.EVT_CODE = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_CODE))
				this.mRecordValue.EVT_CODE = null;
			
		} else if (fieldName.equals("EVT_DESC")) {
			
			this.mRecordValue.EVT_DESC = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_DESC))
				this.mRecordValue.EVT_DESC = null;
			
		} else if (fieldName.equals("EVT_ORG")) { //Organization
			
			this.mRecordValue.EVT_ORG = fieldValues[0];
			this.mRecordValue.EVT_ORG_DESC = fieldValues[1];
			 
		} else if (fieldName.equals("EVT_OBJECT")) {
			
			// Only the first change in edit mode is captured, so prevEquipment keeps the equipment
			// the record was loaded with even after several picks.
			if(Flags.WO_EDIT &&  this.prevEquipment == null){
				this.prevEquipment = this.mRecordValue.EVT_OBJECT;
			}
			
			this.mRecordValue.EVT_OBJECT = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_OBJECT))
			{
				this.mRecordValue.EVT_OBJECT = fieldValues[0];
				this.mRecordValue.EVT_OBJECT_DESC = fieldValues[1];
				this.mRecordValue.EVT_OBJECT_ORG = fieldValues[2];
				
				this.mRecordValue.EVT_MRC = fieldValues[3]; //DEPT
				this.mRecordValue.OBJ_CLASS = fieldValues[4];
				this.mRecordValue.OBJ_CLASS_ORG = fieldValues[5];
				this.mRecordValue.OBJ_OBTYPE = fieldValues[6];
				this.mRecordValue.EVT_COSTCODE = fieldValues[7];
				this.mRecordValue.EVT_METUOM = fieldValues[9];
				this.mRecordValue.OBJ_CATEGORY = fieldValues[10]; //CATEGORY
				this.mRecordValue.EVT_OBJCRITICALITY = fieldValues[11]; //CRITICALITY
				this.mRecordValue.EVT_LOCATION = fieldValues[12]; //Defaultlocation
				this.mRecordValue.EVT_LOCATION_ORG = fieldValues[13];//Defaultlocation location org
				
			}
			else
			{
				this.mRecordValue.EVT_OBJECT_DESC = fieldValues[1];
				this.mRecordValue.EVT_OBJECT_ORG = fieldValues[2];
				getEquipmentWarranty();
				
				this.mRecordValue.EVT_MRC = fieldValues[3]; //DEPT
				this.mRecordValue.OBJ_CLASS = fieldValues[4];
				this.mRecordValue.OBJ_CLASS_ORG = fieldValues[5];
				this.mRecordValue.OBJ_OBTYPE = fieldValues[6];
				this.mRecordValue.EVT_COSTCODE = fieldValues[7];
				this.mRecordValue.EVT_METUOM = fieldValues[9];
				this.mRecordValue.OBJ_CATEGORY = fieldValues[10]; //CATEGORY
				this.mRecordValue.EVT_OBJCRITICALITY = fieldValues[11]; //CRITICALITY
				this.mRecordValue.EVT_LOCATION = fieldValues[12]; //Defaultlocation
				this.mRecordValue.EVT_LOCATION_ORG = fieldValues[13];//Defaultlocation location org
				
			}
			
		} else if (fieldName.equals("EVT_STATUS")) {
			
			String newStatusCode = fieldValues[0];
			if (!EAMGenericUtility.isStringBlank(newStatusCode))
			{
				// The CGMP lookup runs only when the new status is non-blank and differs from the
				// current one, so picking the same status twice sends no request.
				if (!newStatusCode.equals(this.mRecordValue.EVT_STATUS)){
					//Getting EquipmentCGMP only if the new status differs from the existing status
					getEquipmentCGMP();
				}
			}
			this.mRecordValue.EVT_STATUS_DESC = fieldValues[1];
			this.mRecordValue.EVT_STATUS = fieldValues[0];
			this.mRecordValue.EVT_RSTATUS = fieldValues[2]; //EVT_RSTATUS
			
			// Status rcode Q keeps standard work order and parent empty and read-only; any other
			// rcode makes both editable again.
			if(this.mRecordValue.EVT_RSTATUS!=null && this.mRecordValue.EVT_RSTATUS.equals("Q")){
				this.mRecordValue.EVT_STANDWORK = null;
				this.mRecordValue.EVT_PARENT = null;
				setFieldReadonly("EVT_STANDWORK", true); //Standard WO
				setFieldReadonly("EVT_PARENT", true); //Parent WO
			}
			else{
				setFieldReadonly("EVT_STANDWORK", false); //Standard WO
				setFieldReadonly("EVT_PARENT", false); //Parent WO
			}
			
		} else if (fieldName.equals("EVT_MRC")) { //Department
			
			this.mRecordValue.EVT_MRC = fieldValues[0];
			this.mRecordValue.EVT_MRC_DESC = fieldValues[1];
			
		} else if (fieldName.equals("EVT_JOBTYPE")) {  //Job Type
			
			this.mRecordValue.EVT_JOBTYPE = fieldValues[0];
			this.mRecordValue.EVT_JOBTYPE_DESC = fieldValues[1];
			
			//In create mode, clear the status if the selected job type does not authorize it.
			if (!EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_JOBTYPE_DESC)) {
				
				// In create mode the chosen status is checked against the new job type. If that
				// job type does not authorize it, the status, its description and rcode are
				// cleared, so the user must pick again.
				if ( !Flags.WO_EDIT && !validateJTAuthStatusForType(this.mRecordValue.EVT_JOBTYPE, this.mRecordValue.EVT_STATUS) ) {
					this.mRecordValue.EVT_STATUS_DESC = null;
					this.mRecordValue.EVT_STATUS = null;
					this.mRecordValue.EVT_RSTATUS = null;
				}
			}
			
		} else if (fieldName.equals("EVT_LOCATION")) {
			
			this.mRecordValue.EVT_LOCATION = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_LOCATION))
			{
				this.mRecordValue.EVT_LOCATION_DESC = fieldValues[1];
			    this.mRecordValue.EVT_LOCATION_ORG = fieldValues[2];
			}
			else
			{
				this.mRecordValue.EVT_LOCATION_DESC = fieldValues[1];
			    this.mRecordValue.EVT_LOCATION_ORG = fieldValues[2];
			    // Location column 3 is the safety flag: exactly "+" gives "true", and anything
			    // else, including blank, gives "false".
			    if(!EAMGenericUtility.isStringBlank(fieldValues[3]) && fieldValues[3].equals("+"))
			    	this.mRecordValue.EVT_SAFETY = "true";
			    else
			    	this.mRecordValue.EVT_SAFETY = "false";
			    
			}
			
		} else if (fieldName.equals("EVT_CLASS")) {
			
			String oldValue = this.mRecordValue.EVT_CLASS;
			this.mRecordValue.EVT_CLASS = fieldValues[0];
			this.mRecordValue.EVT_CLASS_DESC = fieldValues[1];
			this.mRecordValue.EVT_CLASS_ORG = fieldValues[2];
			// The custom fields are reloaded only when the class really changes. The old class is
			// stored under OLDCLASS in additionalFields before the request is sent.
			Boolean isClassChanged = Boolean.valueOf(!EAMGenericUtility.isStringEqual(oldValue, this.mRecordValue.EVT_CLASS));
			
			//Get the custom fields for the new class.
			if(isClassChanged){
				mRecordValue.additionalFields.put("OLDCLASS", oldValue);
				getWorkOrderCustomFields(Boolean.valueOf(false));
			}
			
		} else if (fieldName.equals("EVT_COSTCODE")) {
			
			this.mRecordValue.EVT_COSTCODE = fieldValues[0];
			this.mRecordValue.EVT_COSTCODE_DESC = fieldValues[1];
			
		} else if (fieldName.equals("EVT_ORIGIN")) {
			
			this.mRecordValue.EVT_ORIGIN = fieldValues[0];
			this.mRecordValue.EVT_ORIGIN_DESC = fieldValues[1];
			
		} else if (fieldName.equals("EVT_PERSON")) {
			
			this.mRecordValue.EVT_PERSON = fieldValues[0];
			this.mRecordValue.EVT_PERSON_DESC = fieldValues[1];
			
		} else if (fieldName.equals("EVT_STANDWORK")) {
			
			this.mRecordValue.EVT_STANDWORK = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_STANDWORK))
			{
			}
			else
			{
			// A non-blank standard work order copies its description, problem code, class,
			// duration, job type and priority into the record, replacing what was there.
			this.mRecordValue.EVT_DESC = fieldValues[10];
			this.mRecordValue.EVT_REQM = fieldValues[2];
			this.mRecordValue.EVT_CLASS = fieldValues[3];
			this.mRecordValue.EVT_CLASS_ORG = fieldValues[4];
			this.mRecordValue.EVT_STANDARDWODURATION = fieldValues[5];
			this.mRecordValue.EVT_JOBTYPE = fieldValues[6];
			this.mRecordValue.EVT_JOBTYPE_DESC = fieldValues[7];
			this.mRecordValue.EVT_PRIORITY = fieldValues[8];
			this.mRecordValue.EVT_PRIORITY_DESC = fieldValues[9];
			}
			// Runs even when the standard work order is cleared. It does nothing unless both dates
			// and a positive duration are present.
			calculateStartEndDate();
			
		} else if (fieldName.equals("EVT_PARENT")) {
			
			this.mRecordValue.EVT_PARENT = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_PARENT))
				this.mRecordValue.EVT_PARENT = null;
			
		}else if (fieldName.equals("EVT_SAFETY")) {

			this.mRecordValue.EVT_SAFETY = fieldValues[0];

			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_SAFETY))
				this.mRecordValue.EVT_SAFETY = null;

		}else if (fieldName.equals("EVT_WARRANTY")) {

			this.mRecordValue.EVT_WARRANTY = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_WARRANTY))
				this.mRecordValue.EVT_WARRANTY = null;

		} else if (fieldName.equals("EVT_REQM")) {

			this.mRecordValue.EVT_REQM = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_REQM))
				this.mRecordValue.EVT_REQM = null;
			
			// Under the HIERARCHY option a new problem code makes the lower failure, cause and
			// action codes invalid, so they are cleared. The failure and cause branches below
			// clear only the levels beneath them.
			if (const_HIERARCHY.equals(EAMGenericUtility.getOrganizationsOption(const_CLGROUP))){
				this.mRecordValue.EVT_FAILURE = null;
				this.mRecordValue.EVT_FAILURE_DESC = null;
				this.mRecordValue.EVT_CAUSE = null;
				this.mRecordValue.EVT_CAUSE_DESC = null;
				this.mRecordValue.EVT_ACTION = null;
				this.mRecordValue.EVT_ACTION_DESC = null;
			}	
				
		}else if (fieldName.equals("EVT_OBJCRITICALITY")) { //CRITICALITY

			this.mRecordValue.EVT_OBJCRITICALITY = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_OBJCRITICALITY))
				this.mRecordValue.EVT_OBJCRITICALITY = null;

		} else if (fieldName.equals("EVT_METUOM")) {         // METERREADING

			this.mRecordValue.EVT_METUOM = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_METUOM))
				this.mRecordValue.EVT_METUOM = null;

		}else if (fieldName.equals("EVT_TARGET")) {

			// When a target date already exists, the difference between the old and new target
			// goes to calculateEndDate so the due date keeps its distance. The first target set
			// also sets the due date to the same day.
			if(!EAMGenericUtility.isStringBlank(fieldValues[0]))
			{
				Date evt_target_Date = EAMGenericUtility.getStr_Dt(fieldValues[0]);
				if(this.mRecordValue.EVT_TARGET != null)
				{
					long daysDiff = EAMGenericUtility.DiffInDate(EAMGenericUtility.getDateOnly(this.mRecordValue.EVT_TARGET), evt_target_Date);
					this.mRecordValue.EVT_TARGET = evt_target_Date;
					calculateEndDate(daysDiff);
				}
				else
				{
					this.mRecordValue.EVT_TARGET = evt_target_Date;
					this.mRecordValue.EVT_DUE = evt_target_Date;
				}
				
			}
			else
			{
				this.mRecordValue.EVT_TARGET = null;
			}
			
		}else if (fieldName.equals("EVT_DUE")) {

			if(!EAMGenericUtility.isStringBlank(fieldValues[0]))
			{
				// After the due date changes, calculateStartDate pulls the target back if it would
				// now fall after the due date.
				this.mRecordValue.EVT_DUE = EAMGenericUtility.getStr_Dt(fieldValues[0]);
				calculateStartDate();
				
			}
			else
			{
				this.mRecordValue.EVT_DUE = null;
			}
			
		}else if (fieldName.equals("EVT_REPORTED")) {

			if(!EAMGenericUtility.isStringBlank(fieldValues[0]))
			{
				this.mRecordValue.EVT_REPORTED = EAMGenericUtility.getStr_DtTime(fieldValues[0]);
			}
			else
			{
				this.mRecordValue.EVT_REPORTED = null;
			}
			
		} else if (fieldName.equals("EVT_PRIORITY")) {

			this.mRecordValue.EVT_PRIORITY = fieldValues[0];
			this.mRecordValue.EVT_PRIORITY_DESC = fieldValues[1];
			
		} else if (fieldName.equals("EVT_CLOSECOMMENT")) {
			
			this.mRecordValue.EVT_CLOSECOMMENT = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_CLOSECOMMENT))
				this.mRecordValue.EVT_CLOSECOMMENT = null;
			
		}else if(fieldName.equals("EVT_CAUSE")){
			
			this.mRecordValue.EVT_CAUSE = fieldValues[0];
			this.mRecordValue.EVT_CAUSE_DESC = fieldValues[1];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_CAUSE)){
				this.mRecordValue.EVT_CAUSE = null;
				this.mRecordValue.EVT_CAUSE_DESC = null;
			}
			if (const_HIERARCHY.equals(EAMGenericUtility.getOrganizationsOption(const_CLGROUP))){
				this.mRecordValue.EVT_ACTION = null;
				this.mRecordValue.EVT_ACTION_DESC = null;
			}
		}else if(fieldName.equals("EVT_FAILURE")){
			
			this.mRecordValue.EVT_FAILURE = fieldValues[0];
			this.mRecordValue.EVT_FAILURE_DESC = fieldValues[1];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_FAILURE)){
				this.mRecordValue.EVT_FAILURE = null;
				this.mRecordValue.EVT_FAILURE_DESC = null;
			}
			if (const_HIERARCHY.equals(EAMGenericUtility.getOrganizationsOption(const_CLGROUP))){
				this.mRecordValue.EVT_CAUSE = null;
				this.mRecordValue.EVT_CAUSE_DESC = null;
				this.mRecordValue.EVT_ACTION = null;
				this.mRecordValue.EVT_ACTION_DESC = null;
			}
		}else if(fieldName.equals("EVT_FAILUREUSAGE")){
			
			// Parsed with Double.parseDouble, so non-numeric text throws NumberFormatException;
			// downtime and downtime hours behave the same way.
			this.mRecordValue.EVT_FAILUREUSAGE = Double.parseDouble(fieldValues[0]);
			
		}else if(fieldName.equals("EVT_ACTION")){
			
			this.mRecordValue.EVT_ACTION = fieldValues[0];
			this.mRecordValue.EVT_ACTION_DESC = fieldValues[1];
			
		} else if (fieldName.equals("EVT_PPM")) {
			
			this.mRecordValue.EVT_PPM = fieldValues[0];
			
		} else if (fieldName.equals("EVT_DOWNTIME")) {
			
			this.mRecordValue.EVT_DOWNTIME = Double.parseDouble(fieldValues[0]);
			
		} else if (fieldName.equals("EVT_DOWNTIMEHRS")) {
			
			this.mRecordValue.EVT_DOWNTIMEHRS = Double.parseDouble(fieldValues[0]);
		
		}
		else if(fieldName.equals("EVT_START"))
		{
			  if(!EAMGenericUtility.isStringBlank(fieldValues[0]))
			  {
				  Date startDate = EAMGenericUtility.getStr_DtTime(fieldValues[0]);
				  Boolean isvalid = validateStartDate(startDate);
				  // An invalid start date is dropped and the previous value is kept.
				  // validateStartDate has already shown the reason. Completion dates are handled
				  // the same way.
				  if(isvalid) 
				      this.mRecordValue.EVT_START = startDate;
			  }
			  else
			  {
				  this.mRecordValue.EVT_START = null;
			  }
		}
		else if(fieldName.equals("EVT_COMPLETED"))
		{
			if(!EAMGenericUtility.isStringBlank(fieldValues[0]))
			{
				 Date completeDate = EAMGenericUtility.getStr_DtTime(fieldValues[0]);
				 Boolean isvalid = validateCompleteDate(completeDate);
				 if(isvalid) 
				    this.mRecordValue.EVT_COMPLETED = completeDate;
			}
			 else
			 {
				 this.mRecordValue.EVT_COMPLETED = null;
			 }
		}else if (fieldName.equals("EVT_FROMPOINT")) {
			this.mRecordValue.EVT_FROMPOINT = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_FROMPOINT)){
				this.mRecordValue.EVT_FROMPOINT = null;
				this.mRecordValue.EVT_FROMPOINT_UPLOAD = null;
				this.mRecordValue.EVT_FROMREFDESC = null;
				this.mRecordValue.EVT_FROMGEOREF = null;
			}
			else
			{
				// The point is parsed and turned back into text so it is stored the way a Double
				// prints; "5" becomes 5.0 and is stored as "5.0". The reference description and
				// geographic reference are replaced only when the array has more than one entry
				// and either of them is non-blank.
				this.mRecordValue.EVT_FROMPOINT_UPLOAD =  Double.parseDouble(this.mRecordValue.EVT_FROMPOINT);
				this.mRecordValue.EVT_FROMPOINT = this.mRecordValue.EVT_FROMPOINT_UPLOAD.toString();
				
				if(fieldValues.length > 1
						&& (!EAMGenericUtility.isStringBlank(fieldValues[1]) || !EAMGenericUtility.isStringBlank(fieldValues[2]))){
					this.mRecordValue.EVT_FROMREFDESC = fieldValues[1];
					this.mRecordValue.EVT_FROMGEOREF = fieldValues[2];
				}
			}
		}else if (fieldName.equals("EVT_FROMREFDESC")) {
			this.mRecordValue.EVT_FROMREFDESC = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_FROMREFDESC))
				this.mRecordValue.EVT_FROMREFDESC = null;
		}else if (fieldName.equals("EVT_FROMGEOREF")) {
			this.mRecordValue.EVT_FROMGEOREF = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_FROMGEOREF))
				this.mRecordValue.EVT_FROMGEOREF = null;
		}else if (fieldName.equals("EVT_TOPOINT")) {
			this.mRecordValue.EVT_TOPOINT = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_TOPOINT)){
				this.mRecordValue.EVT_TOPOINT = null;
				this.mRecordValue.EVT_TOPOINT_UPLOAD = null;
				this.mRecordValue.EVT_TOREFDESC = null;
				this.mRecordValue.EVT_TOGEOREF = null;
			}
			else
			{
				this.mRecordValue.EVT_TOPOINT_UPLOAD =  Double.parseDouble(this.mRecordValue.EVT_TOPOINT);
				this.mRecordValue.EVT_TOPOINT = this.mRecordValue.EVT_TOPOINT_UPLOAD.toString();
				
				if(fieldValues.length > 1
						&& (!EAMGenericUtility.isStringBlank(fieldValues[1]) || !EAMGenericUtility.isStringBlank(fieldValues[2]))){
					this.mRecordValue.EVT_TOREFDESC = fieldValues[1];
					this.mRecordValue.EVT_TOGEOREF = fieldValues[2];
				}
			}
		}else if (fieldName.equals("EVT_TOREFDESC")) {
			this.mRecordValue.EVT_TOREFDESC = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_TOREFDESC))
				this.mRecordValue.EVT_TOREFDESC = null;
		}else if (fieldName.equals("EVT_TOGEOREF")) {
			
			this.mRecordValue.EVT_TOGEOREF = fieldValues[0];
			if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_TOGEOREF))
				this.mRecordValue.EVT_TOGEOREF = null;
		}else if (fieldName.equals("EVT_FLOW")) {
			
			this.mRecordValue.EVT_FLOW = fieldValues[0];
			this.mRecordValue.EVT_FLOW_DESC = fieldValues[1];
		}else if (fieldName.equals("EVT_INSPECTIONDIRECTION")) {
			
			this.mRecordValue.EVT_INSPECTIONDIRECTION = fieldValues[0];
			this.mRecordValue.EVT_INSPECTIONDIRECTION_DESC = fieldValues[1];
		}else {
			
			// Names not handled above are tried as custom fields first, then as user-defined
			// fields when the screen has any.
			ArrayList<CustomField> customFields = this.mRecordValue.EVT_CUSTOMFIELDS;
			Integer mCustomFieldIndex = CustomFields.getCustomFieldIndex(customFields, fieldName);
			if(mCustomFieldIndex != null){
				CustomField customField = customFields.get(mCustomFieldIndex);
				customField.setCustomFieldValue(fieldValues[0],Boolean.valueOf(false));
				this.mRecordValue.EVT_CUSTOMFIELDS.set(mCustomFieldIndex,customField);
			}
			else if(this.mScreenConfig.userFields!=null){
				setUdfValues(fieldName, fieldValues);
			}
		}
		refreshRecordView();
		
	}
	
	/**
	 * Stores a user-defined field value in additionalFields with the type its UDF definition
	 * gives. Date fields keep the date only, Date1 fields keep date and time, and all others keep
	 * the raw text. Blank input stores the key with a null value; it does not remove the key.
	 */
	public void setUdfValues(String fieldName, String[] fieldValues)
    {
		UserDefinedFields.UDF controlUDF = setUDFData(fieldName);  
    	
    	if(controlUDF==null) return;
    	
    	if(controlUDF.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate))
    	{
    		if(!EAMGenericUtility.isStringBlank(fieldValues[0]))
    		{
    			mRecordValue.additionalFields.put(fieldName, EAMGenericUtility.getStr_Dt(fieldValues[0]));//Date only
    		}
        	else
        		mRecordValue.additionalFields.put(fieldName,null);
    	}
    	else if(controlUDF.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate1))
    	{
    		if(!EAMGenericUtility.isStringBlank(fieldValues[0]))
    		{
    			mRecordValue.additionalFields.put(fieldName, EAMGenericUtility.getStr_DtTime(fieldValues[0]));//Date&Time both
    	    }
        	else
        		mRecordValue.additionalFields.put(fieldName,null);
    	}
    	else
    	{
    		if(!EAMGenericUtility.isStringBlank(fieldValues[0]))
    		{
    			mRecordValue.additionalFields.put(fieldName, fieldValues[0]);
    			
    		}
    		else
    		{
    			mRecordValue.additionalFields.put(fieldName,null);
    		}
    	} 
    }
	
	/**
	 * Checks the job type rules against the local database. The query returns a row when any of
	 * these hold: the JTAUTH install parameter is not YES or "+"; the group has an explicit insert
	 * "+" row for this job type and status; or the group has an ALLSTATS "+" row and no explicit
	 * "-" row for the status. If either argument is blank, no check is made and true is returned.
	 */
	private boolean validateJTAuthStatusForType(String jobType, String status){
		
		if (!EAMGenericUtility.isStringBlank(jobType) && !EAMGenericUtility.isStringBlank(status)){
			String logInGrp = EAMUtility.getEamSession().getLogInUser().getGrp();
			String jtAuth =  "SELECT 'x' FROM dual " +
					"WHERE EXISTS (SELECT 'x' FROM r5install WHERE ins_code = 'JTAUTH' AND UPPER(ins_desc) NOT IN ('YES', '+')) " +
		    		"OR (EXISTS (SELECT 'x' FROM r5jobtypeauth WHERE jta_jobtype = " + sqlLiteral(jobType) + " AND jta_status = " + sqlLiteral(status) + " AND jta_group = " + sqlLiteral(logInGrp) + " AND jta_insert = '+')) " +
		    		"OR (EXISTS (SELECT 'x' FROM r5jobtypeauth WHERE jta_jobtype = " + sqlLiteral(jobType) + " AND jta_status = 'ALLSTATS' AND jta_group = " + sqlLiteral(logInGrp) + " AND jta_insert = '+') " +
		    		"AND NOT EXISTS (SELECT 'x' FROM r5jobtypeauth WHERE jta_jobtype = " + sqlLiteral(jobType) + " AND jta_status = " + sqlLiteral(status) + " AND jta_group = " + sqlLiteral(logInGrp) + " AND jta_insert = '-'))";
			DBManager dbManager = new DBManager();
			EAMGridData gridData = dbManager.getData(jtAuth);
			//If there are records in Job Type auth table.
			return (gridData.fieldValues.size() > 0); 
		}
		return true;
	}
	
	@Override
	public Boolean validateFields() {
		
		if(EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_DESC)){
			showFieldError("EVT_DESC", EAMGenericUtility.getString("Please enter data."));
			return false;
			
		} else if (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_OBJECT)) {
			showFieldError("EVT_OBJECT", EAMGenericUtility.getString("Please enter data."));
			return false;
			
		}else if(EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_MRC)){
			showFieldError("EVT_MRC", EAMGenericUtility.getString("Please enter data."));
			return false;
			
		}else if(EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_JOBTYPE)){
			showFieldError("EVT_JOBTYPE", EAMGenericUtility.getString("Please enter data."));
			return false;
			
		}else if(EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_STATUS)){
			showFieldError("EVT_STATUS", EAMGenericUtility.getString("Please enter data."));
			return false;
			
		}else if(this.mRecordValue.EVT_REPORTED == null){
			showFieldError("EVT_REPORTED", EAMGenericUtility.getString("Please enter data."));
			return false;
			
		}else if(isCloseWO && this.mRecordValue.EVT_DOWNTIME != null
				&& (Double) this.mRecordValue.EVT_DOWNTIME < 0.0 ){
			
			showFieldError("EVT_DOWNTIME", EAMGenericUtility.getString("Downtime Cost must be in a range of 0 to 999999999999999999.999999."));
			return false;
			
	    }else if(!validateStartDate(this.mRecordValue.EVT_START)){
	        return false;
	        
	    }else if(!validateReportedDate(this.mRecordValue.EVT_REPORTED)){
	        return false;
	        
	    }	else if(this.mRecordValue.additionalFields!=null && this.mRecordValue.additionalFields.size()>0 && this.mScreenConfig.userFields!=null){
    		
    		HashMap <String, Object> messageOption = new HashMap<String, Object>();
    		
    		List<UserDefinedFields.UDF> udfList = setListUDFData();
    		
    		 String validationMsg = this.mScreenConfig.userFields.validateUDFFields(udfList,this.mRecordValue);
	   		 if(!EAMGenericUtility.isStringBlank(validationMsg)){
		   			messageOption.put("MSG", validationMsg);
					notify(messageOption, NotificationType.ShowMsg);
					return false;
	   		  }
    	}
			
		return super.validateInputForRequiredFields();
	}
	
	/**
	 * Lets a close go ahead only when the device is within the GPSLSRAD radius of the work order.
	 * The parameter is in miles and is multiplied by 1609.34 to compare with Location.distanceTo,
	 * which is in meters. For example "0.5" allows about 804.67 m. A missing work order location,
	 * a missing device location, an empty parameter or a value of 0 or less all skip the check.
	 */
	public boolean validateWorkOrderLocation(Location eventLoc,Context context) {
		Location devcurrentLoc;
		//Check if event has a valid location
		if(eventLoc != null){
			devcurrentLoc = EAMLocationServices.sharedInstance(context).getCurrentLocation();
			
			if(devcurrentLoc != null){
				String gpsRad = EAMGenericUtility.getInstallParameterValue("GPSLSRAD");
				if(!gpsRad.equals("") && Float.parseFloat(gpsRad) > 0.0f ){		 		
					//Multiplying miles to distance to convert miles to meters
					float fMiles = Float.parseFloat(gpsRad)*1609.34f; 
					if(eventLoc.distanceTo(devcurrentLoc) > fMiles){ 
						String msg = EAMGenericUtility.getString("Work Order can be closed only at the work order location.");
						HashMap<String, Object> messageOption = new HashMap<String, Object>();
			   			messageOption.put("MSG", msg);
						notify(messageOption, NotificationType.ShowMsg);
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Checks a completion date against three rules in order: not before the start date, not before
	 * the reported date, and not after the organization's current date. Each rule is checked with
	 * compareDate or laterThanOrgDate. The first rule broken is shown through ShowMsg and gives
	 * false. A null date passes.
	 */
	public Boolean validateCompleteDate(Date compdate)
	{
		if(compdate != null)
		{
			HashMap <String, Object> messageOption = new HashMap<String, Object>();
			
			if(EAMGenericUtility.compareDate(this.mRecordValue.EVT_START,compdate))
			{
				    messageOption.put("MSG", EAMGenericUtility.getString("Date Completed must be equal to or occur after the Start Date"));
					notify(messageOption, NotificationType.ShowMsg);
					return false;	
		     }
			if(EAMGenericUtility.compareDate(this.mRecordValue.EVT_REPORTED,compdate))
			{
				    messageOption.put("MSG", EAMGenericUtility.getString("Date Completed must be equal to or occur after the Reported Date"));
					notify(messageOption, NotificationType.ShowMsg);
					return false;	
		     }
			
			if(EAMGenericUtility.laterThanOrgDate(compdate))
			{
				messageOption.put("MSG", EAMGenericUtility.getString("Date Completed must be equal to or occur before the Current System Date"));
				notify(messageOption, NotificationType.ShowMsg);
				return false;
			}
		}
		return true;
		
	}
	
	
	/**
	 * Only a non-null start date later than the organization's current date fails, and a message
	 * is shown; null passes.
	 */
	public Boolean validateStartDate(Date startDate){
		
		if(startDate != null)
		{
			if(EAMGenericUtility.laterThanOrgDate(startDate))
			{
				HashMap <String, Object> messageOption = new HashMap<String, Object>();
				   	
				messageOption.put("MSG", EAMGenericUtility.getString("Start Date must be equal to or occur before the Current System Date"));
				notify(messageOption, NotificationType.ShowMsg);
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Unlike validateStartDate there is no null check here; the date goes straight to
	 * laterThanOrgDate.
	 */
	public Boolean validateReportedDate(Date reportedDate){
		
		if(EAMGenericUtility.laterThanOrgDate(reportedDate))
		{
			HashMap <String, Object> messageOption = new HashMap<String, Object>();
		   	
			messageOption.put("MSG", EAMGenericUtility.getString("Date Reported must be equal to or occur before the Current System Date"));
			notify(messageOption, NotificationType.ShowMsg);
			return false;
		}
		return true;
	}
	
		
	/**
	 * Called after the due date changes. If the due date now falls before the target, the target
	 * moves back to it. Example: target on the 10th and due date set to the 8th gives a target on
	 * the 8th.
	 */
	public void calculateStartDate()
	{
		if(this.mRecordValue.EVT_TARGET == null)
			return;
		
		if(this.mRecordValue.EVT_DUE.before(this.mRecordValue.EVT_TARGET)) 
		{
			this.mRecordValue.EVT_TARGET = this.mRecordValue.EVT_DUE;	
		}
	}
	
	/**
	 * A non-zero difference is divided by 86400, so it is expected in seconds: 172800 moves the
	 * due date by 2 days. Integer division truncates toward zero, so less than a day adds 0. A
	 * zero difference only moves a missing or earlier due date up to the target.
	 */
	public void calculateEndDate(long daysDiffFromStartDate)
	{
		if(daysDiffFromStartDate!=0)
		{
			// The value from updateFieldValue's EVT_TARGET branch is converted to whole days
			// before addDate shifts the due date.
			int daysDiff = (int)(daysDiffFromStartDate/(24*60*60));	
			this.mRecordValue.EVT_DUE = EAMGenericUtility.addDate(this.mRecordValue.EVT_DUE, Integer.toString(daysDiff));
		}
		else
		{
			
			if(this.mRecordValue.EVT_DUE == null || this.mRecordValue.EVT_DUE.before(this.mRecordValue.EVT_TARGET))
			{
					this.mRecordValue.EVT_DUE = this.mRecordValue.EVT_TARGET;
			}
		}	
	}
	
	/**
	 * Sets the due date from the target date and the standard work order duration in days,
	 * counting the target day itself. A duration of 3 gives due = target + 2 days, and 1 gives due
	 * = target. It does nothing when either date is missing or the duration is blank or 0.
	 * Integer.valueOf throws NumberFormatException on non-numeric text.
	 */
	public void calculateStartEndDate() {

		if (this.mRecordValue.EVT_DUE == null
				|| this.mRecordValue.EVT_TARGET == null) {
			return;
		}
		String stringDuration = this.mRecordValue.EVT_STANDARDWODURATION;
		int duration = 0;
		if (!EAMGenericUtility.isStringBlank(stringDuration)){
			duration = Integer.valueOf(stringDuration).intValue();
		}
		if (duration > 0) {
			this.mRecordValue.EVT_DUE = EAMGenericUtility.addDate(this.mRecordValue.EVT_TARGET, String.valueOf(duration-1));
		}
	}

	
	/**
	 * Requests the equipment's address and coordinates from the OCOBJCADR grid, one row only.
	 * QueryOnComplete stores them on the record and in the static coordinates.
	 */
	public void getEquipmentLocation()
	{
		EAMUtility.currentActivity.showHideProgress(true);
		EAMQuery query = new EAMQuery();
		QueryParameters queryParameters = new QueryParameters();
		queryParameters.addFilter("OBJ_CODE", this.mRecordValue.EVT_OBJECT);
		queryParameters.addFilter("OBJ_ORG", this.mRecordValue.EVT_OBJECT_ORG);
		query.delegate = this;
		query.getGrid("OCOBJCADR", "OCOBJC", GridQueryType.GridQueryTypeList, 1, 1, queryParameters,"3122");
	}
	
	/**
	 * Requests the selected equipment's LVOBJL_MOB row, filtered by code and organization. The
	 * isCallEquipmentCGMP flag at the time of the response decides which branch of QueryOnComplete
	 * reads it. Here it is cleared, so a plain call is handled as a full equipment refresh.
	 */
	public void getEquipmentWarranty()
	{
		EAMUtility.currentActivity.showHideProgress(true);
		isCallEquipmentCGMP= false;
		EAMQuery query = new EAMQuery();
		QueryParameters queryParameters = new QueryParameters();
		queryParameters.addOptionalParameter("control.org", this.mRecordValue.EVT_ORG,"text");
		queryParameters.addOptionalParameter("equipmentcode", this.mRecordValue.EVT_OBJECT, "text");
		queryParameters.addOptionalParameter("equiporganization", this.mRecordValue.EVT_OBJECT_ORG,"text");
		
		queryParameters.addFilter("equipmentcode",this.mRecordValue.EVT_OBJECT);
		queryParameters.addFilter("equiporganization",this.mRecordValue.EVT_OBJECT_ORG);
		query.delegate = this;
		query.getGrid("LVOBJL_MOB", "", GridQueryType.GridQueryTypeLov, 100,1,queryParameters,"3174");
	}
	
	/**
	 * Requests the equipment's linear reference details. The GetWOEquipLinearDetails result
	 * reaches showLinearAssetSection.
	 */
	public void getLinearAssetDetails(){
		EAMQuery query = new EAMQuery();
		QueryParameters queryParameters = new QueryParameters();
		queryParameters.addField("control.org", this.mRecordValue.EVT_ORG);
		queryParameters.addField("EQUIPMENTCODE", this.mRecordValue.EVT_OBJECT);
		queryParameters.addField("EQUIPORG", this.mRecordValue.EVT_OBJECT_ORG);
		query.delegate = this;
		query.runRequest("GetWOEquipLinearDetails",queryParameters);        
	}
	
	/**
	 * In edit mode, with CGMPONLY set to YES, it reuses the warranty request only to read the
	 * equipment's cgmp flag. The flag is set true after the call because getEquipmentWarranty
	 * itself resets it to false.
	 */
	public void getEquipmentCGMP()
	 {
		if (Flags.WO_EDIT)
		{
			String cgmponly = EAMGenericUtility.getInstallParameterValue("CGMPONLY");
			if(cgmponly.equalsIgnoreCase("YES"))
			{
				getEquipmentWarranty();	
				isCallEquipmentCGMP = true;
			}
		}
	 }

	@Override
	public void QueryOnComplete(EAMQueryResponse response) {
		if(!mbIsRefresh){
			EAMUtility.currentActivity.showHideProgress(false);
		}
		else{
			mbIsRefresh = false;
		}
		
		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			if (response.requestType == QueryRequestType.QueryRequestTypeAdd) {
				if (response.entityName.equals("R5EVENTS")) {
					if (response.data.size() > 0) {

						HashMap<String, Object> gridData = (HashMap<String, Object>) response.data.get(0);
						// The server-assigned number is copied back into the record, which only
						// had the fields the user entered until now.
						this.mRecordValue.EVT_CODE = (String) gridData.get("JOBNUM");
						
						//Write back the data back into session data
						EAMSessionData.getInstance().setR5Events(this.mRecordValue);
						
						//Assign all security values
						assignSecurityValues();
						
						Boolean isDisable = !canUpdate(null);
						enableFields(isDisable);
						refreshRecordView();
						// The flow finishes with AddWorkOrder when running outside the phone app
						// for a plain work order, or when there is no close comment to save.
						// Otherwise the comment is added first, and the R5ADDETAILS add result
						// continues the flow.
						if ((!Flags.ISPHONEAPP && !isWorkReq) || EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_CLOSECOMMENT)) {
							notify(gridData, NotificationType.AddWorkOrder);
							//Queue the WO location for GPS lookup.
							EAMBaseActivity baseActivity = (EAMBaseActivity) ((WOFragment)observer).getActivity();
							if(baseActivity != null) {
								EAMLocationServices.sharedInstance(baseActivity).addLocationRecordForEvent(this.mRecordValue);
							}
						} else {
							addComment();
						}
					}
				} else if (response.entityName.equals("R5ADDETAILS")) {
					// After a comment is added: a close work order goes on to updateWorkOrder, a
					// work request reports AddComment, and the phone app reports AddWorkOrder. A
					// plain work order outside the phone app gets no notification here.
					if (isCloseWO) {
						updateWorkOrder();
					} else if (isWorkReq) {
						notify(null, NotificationType.AddComment);
					}else if (Flags.ISPHONEAPP) {
						// For back to STB record load after saving a new
						// record
						notify(null, NotificationType.AddWorkOrder);
					} 
				}

			}
			else if (response.requestType == QueryRequestType.QueryRequestTypeDelete) 
			{
				// A delete result is passed to the observer as the first data row.
				HashMap<String, Object> gridData = (HashMap<String, Object>) response.data.get(0);
				notify(gridData, NotificationType.DeleteWorkOrder);
			}
			else if (response.requestType == QueryRequestType.QueryRequestTypeSync) { 
				if (response.entityName.equals("R5EVENTS")) {
					HashMap<String, Object> gridData = (HashMap<String, Object>) response.data.get(0);
					
					assignSecurityValues();
					
					// After an update, a record whose rcode is C has all fields disabled.
					// Otherwise fields follow canUpdate.
					if (!EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_RSTATUS) && this.mRecordValue.EVT_RSTATUS.equals("C")){
						enableFields(true);
					} else {
						Boolean isDisable = !canUpdate(null); 
						enableFields(isDisable);
					}								
					refreshRecordView();
					
					Boolean isCommentChanged = false; 
					// The close comment counts as changed only when it is non-blank and differs
					// from the stored comment text. A changed comment is saved next, and its
					// result ends the flow. A close work order notifies at once because its
					// comment was saved before the update was sent.
					if (!EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_CLOSECOMMENT) &&
							!EAMGenericUtility.isStringEqual(this.mRecordValue.EVT_CLOSECOMMENT, mComment.ADD_TEXT)) {
						isCommentChanged = true;
					}
					if (isCloseWO || !isCommentChanged) {
						notify(gridData, NotificationType.SyncWorkOrder);
					} else {
						saveComment();
					}
				} else if (response.entityName.equals("R5ADDETAILS")) {
					if (isCloseWO) {
						updateWorkOrder();
					} else if (isWorkReq) {
						notify(null, NotificationType.AddComment);
					}else {
					notify(null, NotificationType.SyncWorkOrder);
					}
				}
			}
			else if (response.entityName.equals("R5EVENTS")) {
				// The get came from another screen's request, so the raw record is passed on and
				// mRecordValue is left as it is.
				if (docsWOGetCalled) { 
					docsWOGetCalled = false; 
					HashMap<String, Object> isData = new HashMap<String, Object>(); 
					isData.put("isData", response.data.get(0)); 
					notify(isData, NotificationType.GetWorkOrder);
				} else {
				this.mRecordValue = (R5EVENTS) response.data.get(0);
				
				//To get all the permission settings of WO details,WO Services 
				assignSecurityValues();
				
				// The record from the server has no rcode, update status or priority description,
				// so these are looked up locally. EVT_UPDATESTATUS keeps the loaded status for the
				// edit-mode status picker.
				this.mRecordValue.EVT_RSTATUS = EAMGenericUtility.getRCode("EVST", this.mRecordValue.EVT_STATUS);
				this.mRecordValue.EVT_UPDATESTATUS = this.mRecordValue.EVT_STATUS;
				this.mRecordValue.EVT_PRIORITY_DESC= EAMGenericUtility.getUCodeDesc("JBPR", this.mRecordValue.EVT_PRIORITY);
				// Read before the session is overwritten below. The session record, for example
				// one built by setModel from a list row, supplies the address and coordinates.
				// When latitude and longitude are both missing, the X and Y coordinates stand in
				// for them.
				R5EVENTS dbEvents = EAMSessionData.getInstance().getR5Events();
				//Updating the record with additional data held in the session.
				if(dbEvents != null){
					this.mRecordValue.EVT_ADDRESS = dbEvents.EVT_ADDRESS;
					this.mRecordValue.EVT_XCOORDINATE = dbEvents.EVT_XCOORDINATE;
					this.mRecordValue.EVT_YCOORDINATE = dbEvents.EVT_YCOORDINATE;
					//If Latitude/Longitude not set, use X and Y Coordinate to set them.
					if (this.mRecordValue.EVT_LATITUDE == null && this.mRecordValue.EVT_LONGITUDE == null){
						this.mRecordValue.EVT_LATITUDE =  this.mRecordValue.EVT_XCOORDINATE;
						this.mRecordValue.EVT_LONGITUDE =  this.mRecordValue.EVT_YCOORDINATE;
					}
				}				
				EAMSessionData.getInstance().setR5Events(this.mRecordValue);
				
				//Disable the fields based on the security settings
				Boolean isDisable = !canUpdate(null);
				enableFields(isDisable);
				// A non-null linear unit marks a linear asset. The numeric points are shown as
				// text and the flow descriptions are resolved before the section is shown.
				if(this.mRecordValue.LINEARREFUOM != null){
					if(this.mRecordValue.EVT_FROMPOINT_UPLOAD != null)
						this.mRecordValue.EVT_FROMPOINT = this.mRecordValue.EVT_FROMPOINT_UPLOAD.toString();
					if(this.mRecordValue.EVT_TOPOINT_UPLOAD != null)
						this.mRecordValue.EVT_TOPOINT = this.mRecordValue.EVT_TOPOINT_UPLOAD.toString();
					
					if(!EAMGenericUtility.isEmptyString(this.mRecordValue.EVT_INSPECTIONDIRECTION)){
						this.mRecordValue.EVT_INSPECTIONDIRECTION_DESC = EAMGenericUtility.getUCodeDesc("FLOW", this.mRecordValue.EVT_INSPECTIONDIRECTION);
					}
					if(!EAMGenericUtility.isEmptyString(this.mRecordValue.EVT_FLOW)){
						this.mRecordValue.EVT_FLOW_DESC = EAMGenericUtility.getUCodeDesc("FLOW", this.mRecordValue.EVT_FLOW);
					}
					hideLASection(false);
				}
				else
				{
					hideLASection(true);
				}
				// Status rcode Q or C locks standard work order and parent and clears them. They
				// are unlocked only when the record can be updated, so a record with disabled
				// fields keeps them locked.
				if(!EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_RSTATUS) && 
						(this.mRecordValue.EVT_RSTATUS.equals("Q") || this.mRecordValue.EVT_RSTATUS.equals("C"))){
					this.mRecordValue.EVT_STANDWORK = null;
					this.mRecordValue.EVT_PARENT = null;
					setFieldReadonly("EVT_STANDWORK", true); //Standard WO
					setFieldReadonly("EVT_PARENT", true); //Parent WO
				}
				else if(!isDisable){
					setFieldReadonly("EVT_STANDWORK", false); //Standard WO
					setFieldReadonly("EVT_PARENT", false); //Parent WO
				}
				
				
 				prevStatusCode = this.mRecordValue.EVT_STATUS;
 				
 				// Outside the phone app, a plain work order is shown at once. Work requests, close
 				// work orders and the phone app first load the comment, and the R5ADDETAILS get
 				// result then sends GetWorkOrder.
 				if (!isCloseWO && !isWorkReq && !Flags.ISPHONEAPP) {
 					refreshRecordView();
					notify(null, NotificationType.GetWorkOrder);
 				}else{
 					//Get all comments associated with WO!!.
 					mComment = new R5ADDETAILS();
 					getComments();
 				}
				}
			}
			//When users switch from Create mode, this code gets called.
			else if (response.entityName.equals("GetWorkOrderDefault")) {
				
				// Builds a fresh record from the server's defaults for create mode, replacing
				// whatever was being edited. The rcode is not filled in here.
				HashMap<String, Object> gridData = (HashMap<String, Object>) response.data.get(0);
				this.mRecordValue = new R5EVENTS();
				
				this.mRecordValue.EVT_CODE = (String) gridData.get("JOBNUM");
				this.mRecordValue.EVT_PERSON = (String) gridData.get("REQUESTEDBY_PERSONCODE");
				this.mRecordValue.EVT_ORIGIN = (String) gridData.get("REQUESTEDBY_PERSONCODE");
				this.mRecordValue.EVT_STATUS = (String) gridData.get("STATUS_STATUSCODE");
				this.mRecordValue.EVT_UPDATESTATUS = (String) gridData.get("STATUS_STATUSCODE");
				this.mRecordValue.EVT_ORG = (String) gridData.get("ORGANIZATIONID_ORGANIZATIONCODE");
				this.mRecordValue.EVT_CREATEDBY = (String) gridData.get("ENTEREDBY");
				this.mRecordValue.EVT_JOBTYPE = (String) gridData.get("TYPE_TYPECODE");
				this.mRecordValue.EVT_TARGET = (Date) gridData.get("TARGETDATE");
				this.mRecordValue.EVT_DUE = (Date) gridData.get("SCHEDEND");
				this.mRecordValue.EVT_REPORTED = (Date) gridData.get("REPORTED");
				this.mRecordValue.EVT_ORG = (String) gridData.get("ORGANIZATIONID_ORGANIZATIONCODE");
				this.mRecordValue.EVT_STATUS_DESC = EAMGenericUtility.getUCodeDesc("EVST", this.mRecordValue.EVT_STATUS);
				this.mRecordValue.EVT_JOBTYPE_DESC = EAMGenericUtility.getUCodeDesc("JBTP", this.mRecordValue.EVT_JOBTYPE);
				//A new record is not a linear asset until one is selected.
				this.mRecordValue.additionalFields.put("IS_LINEAR_OBJECT", "false");
				hideLASection(true);
					
				//Set default Work Request Status.
				if (isWorkReq) {
					// A work request takes its default status from the local authorization rules,
					// not from the server default.
					String tempStatus = getWorkRequestDefaultStatus(EAMUtility.getEamSession().getLogInUser().getGrp());
					this.mRecordValue.EVT_STATUS = tempStatus;
					this.mRecordValue.EVT_STATUS_DESC = EAMGenericUtility.getUCodeDesc("EVST", this.mRecordValue.EVT_STATUS);						
				}
												
				EAMSessionData.getInstance().setR5Events(this.mRecordValue); 
				EAMUtility.getEamSession().setisRecordChanged(false);
				//Disable the fields based on the security settings of the new record
				Boolean isDisable = !canInsert(null);
				enableFields(isDisable);
				refreshRecordView();
				
				//Need to get the location coordinates for the work orders where Equipment number is specified by the user.
				if ((EAMUtility.currentActivity.getClass().toString().contains("WODialogActivity")) && !isWorkReq) {
						if(!Flags.EQUIP_STRUCT){
							this.mRecordValue.EVT_OBJECT=obj_code;
							this.mRecordValue.EVT_OBJECT_DESC=obj_desc;
							this.mRecordValue.EVT_OBJECT_ORG=obj_org;
						}
						else{
							this.mRecordValue.EVT_OBJECT = EAMUtility.getEamSession().getR5structures().equipment;
							this.mRecordValue.EVT_OBJECT_DESC = EAMUtility.getEamSession().getR5structures().description;
							this.mRecordValue.EVT_OBJECT_ORG = EAMUtility.getEamSession().getR5structures().organization;
						}
					getEquipmentWarranty();
				} 
				// Custom fields for the new record are loaded next. Their result sends
				// GetDefWorkOrder, which completes the create-mode load.
				getWorkOrderCustomFields(Boolean.valueOf(false));
			}
			else if (response.entityName.equals("LVOBJL_MOB") && isCallEquipmentCGMP ) {
				EAMGridData gridData = response.gridData;
				if (gridData != null && gridData.fieldValues.size() != 0){
					this.mRecordValue.OBJ_CGMP = gridData.getFieldAsString("cgmp", 0);
				}
				// The CGMP-only lookup also refreshes the linear details in connected mode,
				// without changing the other equipment fields.
				if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode)
					getLinearAssetDetails();
			}
			else if (response.entityName.equals("LVOBJL_MOB") && !isCallEquipmentCGMP) {
				EAMGridData gridData = response.gridData;
				String warning = null;
				// Copies the equipment row into the record. Safety is "true" for "-1" or "+".
				// Warranty is "true" only for "-1" and then also produces a warning. With no row,
				// warranty becomes "false" and the other fields are left as they were.
				if (gridData != null && gridData.fieldValues.size() != 0){
					this.mRecordValue.EVT_OBJECT = gridData.getFieldAsString("equipmentcode", 0);
					this.mRecordValue.EVT_OBJECT_ORG = gridData.getFieldAsString("equiporganization", 0);
					this.mRecordValue.EVT_OBJECT_DESC = gridData.getFieldAsString("equipmentdesc", 0);
					this.mRecordValue.EVT_MRC = gridData.getFieldAsString("department", 0); //DEPT
					this.mRecordValue.OBJ_CLASS = gridData.getFieldAsString("equipclass", 0);
					this.mRecordValue.OBJ_CLASS_ORG = gridData.getFieldAsString("equipclassorg", 0);
					this.mRecordValue.OBJ_OBTYPE = gridData.getFieldAsString("equipmenttype", 0);
					this.mRecordValue.OBJ_CGMP = gridData.getFieldAsString("cgmp", 0);
					this.mRecordValue.EVT_COSTCODE = gridData.getFieldAsString("equipcostcode", 0);
					
					//Set the Safety (EQUIPSAFETY to true/ false)
					if((!EAMGenericUtility.isStringBlank(gridData.getFieldAsString("equipsafety", 0)))
							&& (gridData.getFieldAsString("equipsafety", 0).equals("-1")
							|| gridData.getFieldAsString("equipsafety", 0).equals("+")))
				    	this.mRecordValue.EVT_SAFETY = "true";
				    else
				    	this.mRecordValue.EVT_SAFETY = "false";
				    
				    
					this.mRecordValue.EVT_METUOM = gridData.getFieldAsString("meteruom", 0);
					this.mRecordValue.OBJ_CATEGORY = gridData.getFieldAsString("category", 0); //CATEGORY
					this.mRecordValue.EVT_OBJCRITICALITY = gridData.getFieldAsString("criticality", 0); //CRITICALITY
					this.mRecordValue.EVT_LOCATION = gridData.getFieldAsString("defaultlocation", 0); //Defaultlocation
					this.mRecordValue.EVT_LOCATION_ORG = gridData.getFieldAsString("defaultlocationorg", 0);//Defaultlocation location org
					//Set the Warranty Value - EQUIPWARRANTY
					if((!EAMGenericUtility.isStringBlank(gridData.getFieldAsString("equipwarranty", 0)))
							&& (gridData.getFieldAsString("equipwarranty", 0).equals("-1") ))
					{
						this.mRecordValue.EVT_WARRANTY = "true";
						warning = EAMGenericUtility.getString("This Equipment is under warranty.");
					}else
					{
						this.mRecordValue.EVT_WARRANTY = "false";
					}
				}
				else
				{
					this.mRecordValue.EVT_WARRANTY = "false" ;
				}
				
				//Raise an event back to the WO View to display the warning messages.
				if(!EAMGenericUtility.isStringBlank(warning)){
					HashMap <String, Object> messageOption = new HashMap<String, Object>();
				   	messageOption.put("Warning", warning);
					notify(messageOption,NotificationType.GetWarranty);
				}
				
				//Need to refresh the record view to reflect the warranty message fields
				if (gridData != null) {
					refreshRecordView();
				}
				
			
				// After every equipment refresh, the location lookup follows, plus the linear
				// details in connected mode.
				getEquipmentLocation();
				//Linear asset details only in connected mode.
				if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode )
					getLinearAssetDetails();
			}
			else if (response.entityName.equals("WCJOBM")
					|| response.entityName.equals("WCJOBSADR")
					|| response.entityName.equals("WCJOBSADR_HOSP_UNASSN")
					|| response.entityName.equals("WCJOBSADR_HOSP_ASSN")) {

				// Raise an event back to the ListView.
				HashMap<String, Object> isData = new HashMap<String, Object>();
				// Every list grid, phone, tablet or hospitality, is sent back unchanged as
				// GetWOList.
				isData.put("GridData", response.gridData);
				notify(isData, NotificationType.GetWOList);
			}
			else if (response.entityName.equals("R5ADDETAILS")) {
				
				// The first comment row replaces mComment. With no rows, mComment stays as set
				// before the request, and the close comment is copied only when ADD_CODE shows a
				// stored comment.
				if(response.data != null && response.data.size()>0){
					mComment = (R5ADDETAILS) response.data.get(0);
				}
				// Set Comment from WO in R5ADDETAILS to R5EVENTS model obj
				if(!EAMGenericUtility.isStringBlank(mComment.ADD_CODE)){
					this.mRecordValue.EVT_CLOSECOMMENT = mComment.ADD_TEXT;
					refreshRecordView();
				}else{
					refreshRecordView();
				}
				
				if (isCloseWO || isWorkReq || Flags.ISPHONEAPP) {
					notify(null, NotificationType.GetWorkOrder);
				}
				
			} else if (EAMGenericUtility.isStringEqual("GetWOEquipLinearDetails", response.entityName)) {
				showLinearAssetSection((HashMap<String, Object>) response.data.get(0));
				notify(null, NotificationType.GetWOEquipLinearDetails);

			} else if (response.entityName.equals("OCOBJCADR")) {

				if (response.gridData != null) {
					EAMGridData gridData = response.gridData;
					if (response.gridData.fieldValues.size() > 0) {
						
						//Guard against non-numeric coordinates.
						String strXCordinate = gridData.getFieldAsString("OBJ_XCOORDINATE",0);
						String strYCordinate = gridData.getFieldAsString("OBJ_YCOORDINATE",0);
						if( EAMGenericUtility.isNumber(strXCordinate) &&  EAMGenericUtility.isNumber(strYCordinate)){
							// Coordinates are stored only when both values are numeric, in the
							// statics and on the record. The address is taken even when they are
							// not.
							WODataController.mEvt_XCoordinate = Double.parseDouble(strXCordinate);
							WODataController.mEvt_YCoordinate = Double.parseDouble(strYCordinate);	
							this.mRecordValue.EVT_XCOORDINATE = WODataController.mEvt_XCoordinate;
							this.mRecordValue.EVT_YCOORDINATE = WODataController.mEvt_YCoordinate;
						}
						this.mRecordValue.EVT_ADDRESS = gridData.getFieldAsString("OBJ_ADDRESS",0);
					}
					refreshRecordView();
				}
			}  else if (EAMGenericUtility.isStringEqual("GetCustomFields", response.entityName)) {
				HashMap<String, Object> customFieldData = (HashMap<String, Object>) response.data.get(0);
				ArrayList<CustomField> customFields = (ArrayList<CustomField>) customFieldData.get("USERDEFINEDAREA");
				
				if(customFields != null){
					if(this.mRecordValue.EVT_CUSTOMFIELDS != null){
						// Values the user already entered are carried into the new list of custom
						// fields.
						CustomFields.retainCustomFieldValuesIfAlreadyExists(this.mRecordValue.EVT_CUSTOMFIELDS, customFields);
					}
				}
				
				boolean isCustomFieldDataCleared = false;
				this.prevStatusCode = this.mRecordValue.EVT_STATUS;
				assignDefaultValues();
				// When the new list would drop entered data, the observer is asked to confirm with
				// the new list under NEW_CUSTOMFIELDS, and the record keeps its old list for now.
				// Otherwise the list is replaced and GetDefWorkOrder is sent.
				isCustomFieldDataCleared = CustomFields.isCustomFieldDataCleared(this.mRecordValue.EVT_CUSTOMFIELDS, customFields);
				if(isCustomFieldDataCleared){
					HashMap<String, Object> messageOption = new HashMap<String, Object>();
					messageOption.put("NEW_CUSTOMFIELDS", customFields);
					notify(messageOption,
							NotificationType.showCustomFieldConfirmationMessage);
				} else {
					this.mRecordValue.EVT_CUSTOMFIELDS = customFields;
					refreshRecordView();
					notify(null, NotificationType.GetDefWorkOrder);
				}
	        }
		} else if(response.responseType == QueryResponseType.QueryResponseTypeConfirm ){
			HashMap <String, Object> messageOption = new HashMap<String, Object>();
		   	messageOption.put("fault", response.fault);
			notify(messageOption,NotificationType.CheckConfirm);
			
		} else {
			String referenceFieldName = response.getFieldReference();
			if(referenceFieldName != null && response.isUserDefinedField())
			{
				// For a failed user-defined field, the fault's field label is replaced by the
				// configured label. The name is upper-cased with Locale.US so device locale rules
				// cannot change the key.
				UserDefinedFields.UDF controlUDF = setUDFData(referenceFieldName.toUpperCase(Locale.US));
				if(controlUDF!=null)
				{
					response.setFieldLabel(controlUDF.UDF_FIELDLABEL);
				}
			}
		   	HashMap <String, Object> messageOption = new HashMap<String, Object>();
		   	messageOption.put("fault", response.getFault());
			notify(messageOption,NotificationType.Failure);
		}
	}

	
	/**
	 * Applies the linear asset details to the record and shows or hides the
	 * Linear Reference section, which is visible only for Line Assets.
	 * @param linearDetails
	 */
	private void showLinearAssetSection(HashMap<String, Object> linearDetails) {
		this.mRecordValue.LINEARREFUOM = (String) linearDetails.get("LINEARREFUOM");
		this.mRecordValue.EVT_FROMPOINT_UPLOAD = (Number) linearDetails.get("EVT_FROMPOINT_UPLOAD");
		if(this.mRecordValue.EVT_FROMPOINT_UPLOAD != null){
			this.mRecordValue.EVT_FROMPOINT = this.mRecordValue.EVT_FROMPOINT_UPLOAD.toString();
			//Mark the record as a linear asset.
			this.mRecordValue.additionalFields.put("IS_LINEAR_OBJECT", "true");
		}
		else{
			this.mRecordValue.additionalFields.put("IS_LINEAR_OBJECT", "false");
		}
		this.mRecordValue.EVT_FROMREFDESC = (String) linearDetails.get("EVT_FROMREFDESC");
		this.mRecordValue.EVT_FROMGEOREF = (String) linearDetails.get("EVT_FROMGEOREF");
		this.mRecordValue.EVT_TOPOINT_UPLOAD = (Number) linearDetails.get("EVT_TOPOINT_UPLOAD");
		if(this.mRecordValue.EVT_TOPOINT_UPLOAD != null){
			this.mRecordValue.EVT_TOPOINT = this.mRecordValue.EVT_TOPOINT_UPLOAD.toString();
		}
		this.mRecordValue.EVT_TOREFDESC = (String) linearDetails.get("EVT_TOREFDESC");
		this.mRecordValue.EVT_TOGEOREF = (String) linearDetails.get("EVT_TOGEOREF");
		this.mRecordValue.EVT_INSPECTIONDIRECTION = (String) linearDetails.get("EVT_INSPECTIONDIRECTION");
		this.mRecordValue.EVT_FLOW = (String) linearDetails.get("EVT_FLOW");
		
		if(this.mRecordValue.LINEARREFUOM != null){
			hideLASection(false);
		}
		else
		{
			hideLASection(true);
		}
		refreshRecordView();
	}
		
	/**
	 * Hides or shows the linear reference section and all eight of its fields together.
	 */
	private void hideLASection(Boolean hide){
		setSectionHidden(LASecName, hide);
		setFieldHidden("EVT_FROMPOINT", hide);
		setFieldHidden("EVT_FROMREFDESC", hide);
		setFieldHidden("EVT_FROMGEOREF", hide);
		setFieldHidden("EVT_TOPOINT", hide);
		setFieldHidden("EVT_TOREFDESC", hide);
		setFieldHidden("EVT_TOGEOREF", hide);
		setFieldHidden("EVT_INSPECTIONDIRECTION", hide);
		setFieldHidden("EVT_FLOW", hide);
	}
		
	
	/**
	 * Applies the base enable or disable to all fields, then adds fixed rules. The code is always
	 * read-only. Job type is editable only in create mode with an rcode other than C. Equipment is
	 * editable only outside close work order, in a work request or outside the dialog activity,
	 * with an rcode other than C. Criticality and meter unit are always read-only. When a rule
	 * allows editing but disableAllFields is true, the field keeps the state the base call gave
	 * it.
	 */
	public void enableFields(Boolean disableAllFields)
	{
		enableDisableAllFields(disableAllFields);
		
		setFieldReadonly("EVT_CODE", true);
		
		if (!Flags.WO_EDIT
				&& (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_RSTATUS) || !this.mRecordValue.EVT_RSTATUS
						.equals("C"))) {
			if (!disableAllFields)
				setFieldReadonly("EVT_JOBTYPE", false); // Type
		} else
			setFieldReadonly("EVT_JOBTYPE", true); // Type

		if (!isCloseWO && (isWorkReq || !EAMUtility.currentActivity.getClass()
				.toString().contains("WODialogActivity"))
				&& (EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_RSTATUS)
				|| !this.mRecordValue.EVT_RSTATUS
						.equals("C"))) {
			if (!disableAllFields)
				setFieldReadonly("EVT_OBJECT", false); // ASSET CODE
		} else {
			setFieldReadonly("EVT_OBJECT", true); // ASSET CODE
		}
		setFieldReadonly("EVT_OBJCRITICALITY", true);
		setFieldReadonly("EVT_METUOM", true);
	    
	    enableDisableUDFFields(disableAllFields);
	}
	
		
	@Override
	public Boolean canInsert(StringBuilder message){
		if (message == null)
			message = new StringBuilder();
		Boolean canInsert = super.canInsert(message);
		if (!canInsert && displayMsg) {
			HashMap <String, Object> messageOption = new HashMap<String, Object>();
		   	messageOption.put("MSG", message.toString());
			notify(messageOption, NotificationType.ShowMsg);
		} 
		displayMsg = false;
		return canInsert;
	}
	
	
	@Override
	public Boolean canUpdate(StringBuilder message) {

		if (message == null)
			message = new StringBuilder();
		Boolean canUpdate = super.canUpdate(message);
		
		//Override by the stored security values.
		if(canUpdate)
		{
			if(mbDepartmentSecurityReadOnly!=null && mbDepartmentSecurityReadOnly){
				canUpdate = false;
				message.append(EAMGenericUtility.getString("Permission to update this record is denied due to insufficient department security rights."));
			}else if(mbJTAuthReadOnly!=null && mbJTAuthReadOnly){
				canUpdate = false;
				message.append(EAMGenericUtility.getString("Work Order authorization denied for work order."));
			}else if(mbIsCompleted!=null && mbIsCompleted) {
				canUpdate = false;
				message.append(EAMGenericUtility.getString("The current status of this work order does not allow additions or modifications to this page."));
			}
		}
		
		if (!canUpdate && displayMsg) {
			HashMap <String, Object> messageOption = new HashMap<String, Object>();
		   	messageOption.put("MSG", message.toString());
			notify(messageOption, NotificationType.ShowMsg);
		} 
		displayMsg = false;
		return canUpdate;
	}
	
	/**
	 * Filters for the work order list come from the WCJOBS sync configuration. Without one, a
	 * fresh parameter set with an EVT_CODE equality filter is used.
	 */
	private QueryParameters getWOListSyncConfigParameters(){
		
		QueryParameters recordParameters = DataSyncUtility.getSyncConfigParametersforGrid("WCJOBS");
		if (recordParameters == null){
			recordParameters = new QueryParameters();
			recordParameters.addFilter("EVT_CODE", "0#", QueryParameterOperatorType.QueryParameterOperatorEqual);
		}
		return recordParameters;
	}

	//Determines if the current views WO list has been narrowed by changing the "Assigned To" field or not. 
	public Boolean isWOListByAssignedTo(){
		QueryParameters wcJOBMParameters = getWOListSyncConfigParameters();
		Boolean isWOListByAssignedTo = false;
		if (wcJOBMParameters != null && 
				wcJOBMParameters.getOptionalParameters() != null && 
				wcJOBMParameters.getOptionalParameters().size() != 0){
			ArrayList<String> tDataSpy = (ArrayList<String>) wcJOBMParameters.getOptionalParameters().get("parameter.dataspy");
			if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode)
			{
				if (tDataSpy != null && tDataSpy.get(0) != null  
						&& !((String)tDataSpy.get(0)).equalsIgnoreCase(DataSyncUtility.getDefaultWODataspyId()))
				{
					isWOListByAssignedTo = true;
				}
			}
			else 
			{
				ArrayList<String> tAssignedToValue = (ArrayList<String>)wcJOBMParameters.getOptionalParameters().get("parameter.womrc");
                if(tAssignedToValue != null && tAssignedToValue.get(0) != null)
                {
                    isWOListByAssignedTo = ((String)tAssignedToValue.get(0)).compareTo("Y") == 0 ? true : false;
                }
                else
                {
    				if (tDataSpy != null && tDataSpy.get(0) != null  
    						&& !((String)tDataSpy.get(0)).equalsIgnoreCase(DataSyncUtility.getDefaultWODataspyId()))
    				{
    					isWOListByAssignedTo = true;
    				}
                }
			}
		}
		return isWOListByAssignedTo;
	}
	
	//Use this method to assign the security values obtained from the additional values in the Work Order (obtained from DB) or Order Sync Service(obtained from EAM). 
	public void assignSecurityValues(){
		String rJTAuthYes = null, rDeptSecurity = null, rIsCompleted = null;
		
		if (this.mRecordValue.additionalFields != null && this.mRecordValue.additionalFields.size() > 0){
			
			if (this.mRecordValue.additionalFields.containsKey("JTAUTH_CAN_UPDATE")){
				rJTAuthYes = (String) this.mRecordValue.additionalFields.get("JTAUTH_CAN_UPDATE");
			}
			if (EAMGenericUtility.isStringBlank(rJTAuthYes) || !rJTAuthYes.equals("true")){
				mbJTAuthReadOnly = true;
			}else {mbJTAuthReadOnly = false;}
			
			if (this.mRecordValue.additionalFields.containsKey("HAS_DEPARTMENT_SECURITY")){
				rDeptSecurity = (String) this.mRecordValue.additionalFields.get("HAS_DEPARTMENT_SECURITY");
			}
			if (!EAMGenericUtility.isStringBlank(rDeptSecurity) && rDeptSecurity.equals("true")){ 
				mbDepartmentSecurityReadOnly = true;
			}else {mbDepartmentSecurityReadOnly = false;}
			
			String tEquipInMECWO = (String)this.mRecordValue.additionalFields.get("EQUIP_IN_MEC_WO");
			if (EAMGenericUtility.isStringBlank(tEquipInMECWO) || !tEquipInMECWO.equals("true")){
				this.mequipinmecwo = false;
			}else { this.mequipinmecwo = true;}
			
			//The Work Order is read-only once its status has been marked Completed.
			if (this.mRecordValue.additionalFields.containsKey("IS_COMPLETED")){
				rIsCompleted = (String)this.mRecordValue.additionalFields.get("IS_COMPLETED");
			}
			
			if (EAMGenericUtility.isStringBlank(rIsCompleted) || !rIsCompleted.equals("true")){
				this.mbIsCompleted = false;
			}
			else {
				this.mbIsCompleted = true;
			}	
			//Delete permission for the work order.
			if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode
					&& this.mRecordValue.additionalFields.containsKey("JTAUTH_CAN_DELETE")){
				rJTAuthYes = (String)this.mRecordValue.additionalFields.get("JTAUTH_CAN_DELETE");
				if (EAMGenericUtility.isStringBlank(rJTAuthYes) || !rJTAuthYes.equals("true"))
				{
					this.mbJTAuthIsDelete = false;
				}
				else {
					this.mbJTAuthIsDelete = true;
				}
			}
			
		}
	}
		
	public void deleteWorkOrder(){		
		// A delete is never treated as a close. The DeleteWorkOrder notification comes from the
		// delete branch of QueryOnComplete.
		mRecordValue.isCloseWorkOrder = false;
		EAMQuery query = new EAMQuery();
		QueryParameters queryParameters = new QueryParameters();
		query.delegate = this;
		query.removeModel(mRecordValue);
	}
	
	/**
	 * Loads one work order by number within the login organization. No progress indicator is shown
	 * for a docsWOGetCalled fetch.
	 */
	public void getWorkOrder(String evtCode)
	{
		if (!docsWOGetCalled){ 
			EAMUtility.currentActivity.showHideProgress(true); 
		}
		EAMQuery query = new EAMQuery();
		QueryParameters queryParameters = new QueryParameters();
		queryParameters.addField("JOBNUM", evtCode);
		String loginUserOrg = EAMGenericUtility.getSessionUser().getLoginOrg();
		queryParameters.addField("ORGANIZATIONCODE",loginUserOrg);
		query.delegate = this;
		query.getModel("R5EVENTS", queryParameters);
	}
	
	public void getWorkOrderDefault()
	{
		EAMUtility.currentActivity.showHideProgress(true);
		EAMQuery query = new EAMQuery();
		QueryParameters queryParameters = new QueryParameters();
		queryParameters.addField("ORGANIZATIONCODE", EAMGenericUtility.getSessionUser().getLoginOrg());
		query.delegate = this;
		query.runRequest("GetWorkOrderDefault",queryParameters);
	}
	
	/**
	 * Loads the next page of 50 WCJOBM rows, newest code first. The list can be limited by
	 * roomCode, and by filterText matching a code prefix or a description substring.
	 * REC_POS_WO_EQUIP moves forward 50 after each call, so positions 1, 51, 101 follow each other
	 * until a caller resets it.
	 */
	public void refreshWOList(String filterText) {
		mbIsRefresh = true;

		EAMQuery query = new EAMQuery();
		QueryParameters recordParameters = getWOListSyncConfigParameters();

		if (roomCode != null) {
			recordParameters.addFilter("EVT_OBJECT", roomCode,
					QueryParameterOperatorType.QueryParameterOperatorEqual,
					FilterJoinerType.FilterJoinerAnd, false, false, 2);
		}

		if (!EAMGenericUtility.isStringBlank(filterText)) {
			recordParameters.addFilter("EVT_CODE", filterText,
					QueryParameterOperatorType.QueryParameterOperatorStartsWith,
					FilterJoinerType.FilterJoinerOr, true, false, 1);
			recordParameters.addFilter("EVT_DESC", filterText,
					QueryParameterOperatorType.QueryParameterOperatorContains,
					FilterJoinerType.FilterJoinerOr, false, false, 2);
		}

		recordParameters.addFilter("EVT_ORG", EAMGenericUtility.getSessionUser()
				.getLoginOrg(), QueryParameterOperatorType.QueryParameterOperatorEqual);
		recordParameters.addSort("EVT_CODE", SortType.SortTypeDesc);

		query.delegate = this;
		query.getGrid("WCJOBM", "WCJOBS", GridQueryType.GridQueryTypeList, 50, Variables.REC_POS_WO_EQUIP.intValue(), recordParameters, getWorkOrderDatspyId());
		Variables.REC_POS_WO_EQUIP = Variables.REC_POS_WO_EQUIP.intValue() + 50;
	}
	
	public void refreshWOList(String filterText, String listType) {
		mbIsRefresh = true;
		getWorkOrderList(filterText, listType); 
	}

	/**
	 * The phone app uses the WCJOBSADR grid with a fixed dataspy. Tablets use WCJOBM with the
	 * configured work order dataspy. The hospitality edition lists from WSJOVH.
	 */
	public void getWOList(String filterText) {
		String grid = "WCJOBSADR";
		String datspyID = "2949";
		if(!Flags.ISPHONEAPP){
			datspyID = getWorkOrderDatspyId();
			grid = "WCJOBM";
		}
		String listName = "WCJOBS";
		if (Flags.IS_EAM_HOSPITALITY_EDITION)
			listName = "WSJOVH";
		getWorkOrderList(filterText,grid,listName,datspyID);
	}
	
	/**
	 * Loads the comment stored against the session record's code. Close work orders use comment
	 * type "+" and all other modes use "*". The entity falls back to EVNT when getEntity gives
	 * nothing.
	 */
	public void getComments(){
		EAMUtility.currentActivity.showHideProgress(true);

		EAMQuery query = new EAMQuery();
		QueryParameters queryParameters = new QueryParameters();
		String entity = EAMGenericUtility.getEntity("EVNT");
		if (!EAMGenericUtility.isStringBlank(entity)) {
			queryParameters.addField("ADD_ENTITY", entity);
		} else {
			queryParameters.addField("ADD_ENTITY", "EVNT");
		}
		if (isWorkReq) {
			queryParameters.addField("ADD_TYPE", "*");
		} else if (isCloseWO) {
			queryParameters.addField("ADD_TYPE", "+");
		} else {
			queryParameters.addField("ADD_TYPE", "*");// Dummy
		}
		queryParameters.addField("ADD_CODE", EAMSessionData.getInstance()
				.getR5Events().EVT_CODE);
		query.delegate = this;
		query.getModel("R5ADDETAILS", queryParameters);
	}
	
	/**
	 * Saves only if canUpdate allows it. The first call goes through isEquipUpdated, which sets
	 * mbSkpeqpMEC and calls back here, so the second pass sends the update. The record's custom
	 * fields are cleaned up just before sending.
	 */
	public void updateWorkOrder(){
		
		if(!canUpdate(null))
			return;
		//Check whether the Equipment has changed before saving
		if(!mbSkpeqpMEC)
		{
			isEquipUpdated();
		}
		else{
			EAMUtility.currentActivity.showHideProgress(true);
			EAMQuery query = new EAMQuery();
			query.delegate = this;
			this.mRecordValue.cleanUpEntityCustomFields();
			query.updateModel(this.mRecordValue);
		}		
	}
	
	/**
	 * Adds only if canInsert allows it. The add result in QueryOnComplete fills in the number and
	 * continues the comment flow.
	 */
	public void addWorkOrder(){
		
		if(!canInsert(null))
			return;
		
		EAMUtility.currentActivity.showHideProgress(true);
		EAMQuery query = new EAMQuery();
		query.delegate = this;
		this.mRecordValue.cleanUpEntityCustomFields();
		query.addModel(this.mRecordValue);
	}
	
	/**
	 * A blank stored comment text means no comment has been saved yet, so one is added; otherwise
	 * the existing one is updated.
	 */
	public void saveComment() {
		if (EAMGenericUtility.isStringBlank(mComment.ADD_TEXT)) {
			addComment();
		} else {
			updateComment();
		}
	}
	
	/**
	 * Builds a new comment from the close comment text, with the same entity and type rules as
	 * getComments. Language falls back to "EN".
	 */
	public void addComment(){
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
			addComment.ADD_TYPE = "*";// Dummy
		}
		addComment.ADD_LANG = EAMSessionData.getInstance().getLogInUser()
				.getLang();
		if (EAMGenericUtility.isStringBlank(addComment.ADD_LANG)) {
			addComment.ADD_LANG = "EN";
		}
		addComment.ADD_CODE = this.mRecordValue.EVT_CODE;
		addComment.ADD_TEXT = this.mRecordValue.EVT_CLOSECOMMENT;
		addComment.ADD_USER = EAMGenericUtility.getSessionUser().getId();

		EAMQuery query = new EAMQuery();
		query.delegate = this;
		query.addModel(addComment);
	}
	
	public void updateComment() {

		// Sends an update only when the stored text exists and differs from the close comment. A
		// close work order is also marked with isCloseWorkOrder. When nothing changed, a close
		// work order goes straight on to updateWorkOrder, and other modes do nothing.
		if (mComment.ADD_TEXT != null
				&& EAMGenericUtility.isStringEqual(mComment.ADD_TEXT,
						this.mRecordValue.EVT_CLOSECOMMENT) == false) {
			EAMUtility.currentActivity.showHideProgress(true);
			mComment.ADD_TEXT = this.mRecordValue.EVT_CLOSECOMMENT;
			if (isCloseWO) {
				this.mRecordValue.isCloseWorkOrder = true;
			}

			EAMQuery query = new EAMQuery();
			query.delegate = this;
			query.updateModel(mComment);

		} else if (isCloseWO) {
			updateWorkOrder();
		}
	}
	
	/**
	 * Builds a light record from a list row and makes it the session record, so a later full load
	 * can keep its address and coordinates. An index above 0 is reduced by one, so 1 and 0 both
	 * read row 0 and 3 reads row 2.
	 */
	public void setModel(EAMGridData gridData, int index)
	{
		R5EVENTS events = new R5EVENTS();
		index = index>0?index-1:index; 
    	
		events.EVT_CODE = gridData.getFieldAsString("EVT_CODE",index);
    	events.EVT_DESC = gridData.getFieldAsString("EVT_DESC",index);
    	events.EVT_ORG = gridData.getFieldAsString("EVT_ORG",index);
    	events.EVT_OBJECT = gridData.getFieldAsString("EVT_OBJECT",index);
    	events.EVT_OBJECT_DESC = gridData.getFieldAsString("EVT_OBJECT_DESC",index);
    	events.EVT_OBJECT_ORG = gridData.getFieldAsString("EVT_OBJECT_ORG",index);
    	events.EVT_MRC = gridData.getFieldAsString("EVT_MRC",index);
    	events.EVT_PRIORITY = gridData.getFieldAsString("EVT_PRIORITY",index);
    	events.EVT_JOBTYPE = gridData.getFieldAsString("EVT_JOBTYPE",index);
    	events.EVT_JOBTYPE_DESC = gridData.getFieldAsString("EVT_JOBTYPE_DESC",index);
    	events.EVT_STATUS = gridData.getFieldAsString("EVT_STATUS",index);
    	events.EVT_RSTATUS = gridData.getFieldAsString("EVT_RSTATUS",index);
    	events.EVT_STATUS_DESC = gridData.getFieldAsString("EVT_STATUS_DESC",index);
    	events.EVT_ADDRESS = gridData.getFieldAsString("EVT_ADDRESS",index);
    	events.EVT_PPM = gridData.getFieldAsString("EVT_PPM",index);
    	events.EVT_PPMREV = gridData.getFieldAsString("EVT_PPMREV",index);
    	events.EVT_PERSON = gridData.getFieldAsString("EVT_PERSON",index);
    	events.EVT_SAFETY = gridData.getFieldAsString("EVT_SAFETY",index);
    	events.EVT_WARRANTY = gridData.getFieldAsString("EVT_WARRANTY",index);
    	events.EVT_OBTYPE = gridData.getFieldAsString("EVT_OBTYPE",index);
    	
    	// The shared coordinates are cleared first, so a row without coordinates never inherits
    	// the last row's. A non-numeric value stays null.
    	if(WODataController.mEvt_XCoordinate != null)
    		WODataController.mEvt_XCoordinate = null;
    	
    	if(WODataController.mEvt_YCoordinate != null)
    		WODataController.mEvt_YCoordinate =null;
    	
    	String xCoordinateString = gridData.getFieldAsString("evt_xcoordinate",index);
    	String yCoordinateString = gridData.getFieldAsString("evt_ycoordinate",index);
    	if(!EAMGenericUtility.isStringBlank(xCoordinateString) && !EAMGenericUtility.isStringBlank(yCoordinateString))
    	{
    		//Guard against non-numeric coordinates.
    		if( EAMGenericUtility.isNumber(xCoordinateString))
    			WODataController.mEvt_XCoordinate = Double.parseDouble(xCoordinateString);
    		else
    			WODataController.mEvt_XCoordinate = null;
    		
    		if(EAMGenericUtility.isNumber(yCoordinateString))
    			WODataController.mEvt_YCoordinate = Double.parseDouble(yCoordinateString);
    		else
    			WODataController.mEvt_YCoordinate = null;
    	}
    	events.EVT_XCOORDINATE = WODataController.mEvt_XCoordinate;
    	events.EVT_YCOORDINATE = WODataController.mEvt_YCoordinate;
    	EAMSessionData.getInstance().setR5Events(events);
	}

	/**
	 * Returns the first position whose text matches ignoring case, or -1 when nothing matches.
	 */
	private int getIndex(String valueToCompare,String[] array){
		int i;
		for (i=0;i<array.length;i++){
			if(array[i].equalsIgnoreCase(valueToCompare)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Looks up an address off the UI thread through searchLocationByName. onPostExecute runs on
	 * the UI thread and passes the result to AddMarker as found.
	 */
	protected class WOMarkerTask extends AsyncTask<String, Void, String> {

		private Address mAddress = null;
		private String mstrAddr = null;

		public WOMarkerTask(Activity currentActivity) {}

		@Override
		protected String doInBackground(String... params) {
			String strAddress = params[0];
			this.mAddress = EAMUtility.searchLocationByName(strAddress);
			this.mstrAddr = strAddress;

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			AddMarker(this.mAddress, this.mstrAddr);
		}

	}
	
	/**
	 * Shows progress; AddMarker hides it once the lookup result arrives.
	 */
	public void setWOMarker(String strAddr) {
		EAMUtility.currentActivity.showHideProgress(true);
		WOMarkerTask job = new WOMarkerTask(EAMUtility.currentActivity);

		job.execute(strAddr);
	}

	/**
	 * Keeps the geocoded address for directions and sends it with the address text as AddMarker.
	 */
	private void AddMarker(Address woLocationLatLon ,String strAddr) {

		EAMUtility.currentActivity.showHideProgress(false);

		this.mWOLatLon_Sel = woLocationLatLon;
		HashMap <String, Object> messageOption = new HashMap<String, Object>();
	   	messageOption.put("WOLatLon", this.mWOLatLon_Sel);
	   	messageOption.put("WOAddr", strAddr);
		notify(messageOption, NotificationType.AddMarker);
		
	}
		
	/**
	 * Picks the destination in order: record latitude and longitude, then the shared X and Y
	 * coordinates, then the geocoded address, otherwise 0,0. It then opens a directions URI in the
	 * maps app.
	 */
	public void getDirection_SelWO_woLatLon(){
		double selWO_lat =0.0;
		double selWo_lon =0.0;
		
		if (mRecordValue.EVT_LATITUDE != null && mRecordValue.EVT_LONGITUDE != null) {
			selWO_lat =mRecordValue.EVT_LATITUDE.doubleValue();
			selWo_lon =mRecordValue.EVT_LONGITUDE.doubleValue();
		} else if (mEvt_XCoordinate != null && mEvt_YCoordinate != null) {
			selWO_lat =mEvt_XCoordinate;
			selWo_lon =mEvt_YCoordinate;
		} else if (mWOLatLon_Sel != null) {
			selWO_lat =this.mWOLatLon_Sel.getLatitude();
			selWo_lon =this.mWOLatLon_Sel.getLongitude();
		}
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse("http://maps.google.com/maps?f=d&daddr=" + selWO_lat +","+ selWo_lon));
		i.setComponent(new ComponentName("com.google.android.apps.maps",
				"com.google.android.maps.MapsActivity"));
		EAMUtility.currentActivity.startActivity(i);
	}
	
	/**
	 * Returns "ON" only when the FAAMOD install row exists and its first INS_DESC is exactly "ON";
	 * otherwise "OFF".
	 */
	public String getFAAMODInstallValue(){
		String qry = "SELECT INS_DESC FROM R5INSTALL WHERE INS_CODE ='FAAMOD'";
		DBManager dbquerymanager = new DBManager();
		EAMGridData eamgridData = dbquerymanager.getData(qry);
		String faaQueryInstall = "OFF";
		if (eamgridData.fieldValues.size() != 0) {
			if (eamgridData.getFieldAsString("INS_DESC", 0).equals("ON"))
				return "ON";
		}
		return faaQueryInstall;
	}
	/*
	 * passing the input to check the whether eSignatureUI should allowed to come
	 * or not
	 * 
	 * rentity is the entity like EVNT oldStatus will be the existing status
	 * newStatus will be the newStatus to be changed oldPublicStatus will be the
	 * public status of oldstatus
	 */
	public Boolean checkESignatureRequired(String rentity, String oldStatus,String newStatus, String oldPublicStatus) {
		// checking whether esignature is required for this particular ticket
		DBManager tempDBManager = new DBManager();
		// If the entity has no signature rows at all, false is returned at once.
		String querySignature = String.format("SELECT ELR_SIGNATURE FROM R5ELECREC WHERE ELR_RENTITY= %s",sqlLiteral(rentity));
		EAMGridData gridData = tempDBManager.getData(querySignature);
		if (gridData.fieldValues.size() != 0) {
			// over ride the status if there is a wildcard old status
			String queryForEsign = String.format("Select ELR_STATUS FROM R5ELECREC WHERE ELR_RENTITY=%s AND ELR_NEWSTATUS=%s AND ELR_STATUS='*'",sqlLiteral(rentity),sqlLiteral(newStatus));
			EAMGridData eStatusData = tempDBManager.getData(queryForEsign);
			// A wildcard old-status row for the new status takes precedence. The exact old-to-new
			// row is used only when none exists.
			if (eStatusData.fieldValues.size() != 0
					&& !EAMGenericUtility.isStringBlank(eStatusData.getFieldAsString("ELR_STATUS", 0))) {
				querySignature = String.format("SELECT ELR_SIGNATURE FROM R5ELECREC WHERE ELR_RENTITY=%s AND  ELR_STATUS='*' AND ELR_NEWSTATUS=%s",sqlLiteral(rentity),sqlLiteral(newStatus));
			} else {
				querySignature = String.format("SELECT ELR_SIGNATURE FROM R5ELECREC WHERE ELR_RENTITY=%s AND ELR_STATUS=%s AND ELR_NEWSTATUS=%s",sqlLiteral(rentity),sqlLiteral(oldStatus),sqlLiteral(newStatus));
			}

			EAMGridData SignatureRequired = tempDBManager.getData(querySignature);
			// Only a first ELR_SIGNATURE equal to "+" requires a signature; a missing row or any
			// other value gives false.
			if (SignatureRequired.fieldValues.size() != 0 && !EAMGenericUtility.isStringBlank(SignatureRequired.getFieldAsString("ELR_SIGNATURE", 0))
					&& SignatureRequired.getFieldAsString("ELR_SIGNATURE", 0).equals("+")) {

				// CGMP only install parameter
				// if cgmp install enabled then checking wheather cgmp is true
				// or false
				if (!EAMGenericUtility.isStringBlank(this.mRecordValue.EVT_OBJECT)
						&& EAMGenericUtility.getInstallParameterValue("CGMPONLY").equalsIgnoreCase("YES")) {
					// With CGMPONLY YES and equipment set, a signature is required only when
					// OBJ_CGMP is "-1" or "+".
					if (this.mRecordValue.OBJ_CGMP == null || (!this.mRecordValue.OBJ_CGMP.equals("-1") && !this.mRecordValue.OBJ_CGMP.equals("+"))) {
						return false;

					}
				}
				return true;
			} else {
				return false;
			}

		}
		return false;
	}
	
	private String getWorkOrderDatspyId() {
		return DataSyncUtility.getWorkOrderDatspyId();
	}

	/**
	 * A changed equipment on a work order flagged EQUIP_IN_MEC_WO stops the save and asks the
	 * observer to confirm through showConfirmationMSG. Any other change sets EVT_REPLACE_MEC to
	 * "false". With no change, it saves directly. Each path that saves sets mbSkpeqpMEC first, so
	 * updateWorkOrder does not come back here.
	 */
	private void isEquipUpdated(){
		//A null previous equipment means the equipment was not edited.
		if(this.prevEquipment != null){
			if(!EAMGenericUtility.isStringEqual(this.prevEquipment, this.mRecordValue.EVT_OBJECT)){
				if(this.mequipinmecwo){
					HashMap <String, Object> messageOption = new HashMap<String, Object>();
				   	
					notify(messageOption, NotificationType.showConfirmationMSG);
					return;
				}
				//General updation
				this.mRecordValue.EVT_REPLACE_MEC = "false";
				mbSkpeqpMEC = true;
				updateWorkOrder();
			}else{
				mbSkpeqpMEC = true;
				updateWorkOrder();
			}
		}else{
			mbSkpeqpMEC =true;
			updateWorkOrder();
		}
	}
	
	/**
	 * Requests the class's custom fields, except in the phone app. The record's code and
	 * organization are sent as "code#org" only when both are present; work order 1001 in
	 * organization MAIN gives "1001#MAIN". The GetCustomFields branch of QueryOnComplete merges
	 * the result.
	 */
	private void getWorkOrderCustomFields(Boolean changeClass){
		if(Flags.ISPHONEAPP){
			return;
		}
		String jobCode = this.mRecordValue.EVT_CODE;
		String orgCode = this.mRecordValue.EVT_ORG;
				
		EAMQuery query = new EAMQuery();
		QueryParameters queryParameters = new QueryParameters();
		queryParameters.addField("CLASSCODE",this.mRecordValue.EVT_CLASS);
		queryParameters.addField("CLASSORG",this.mRecordValue.EVT_CLASS_ORG);
		queryParameters.addField("ORGANIZATIONCODE", orgCode);
		queryParameters.addField("ENTITYNAME", "EVNT");
		if(changeClass){
			queryParameters.addField("REQTYPE", "CHANGECLASS");
		}
		if(!EAMGenericUtility.isStringBlank(jobCode)&&!EAMGenericUtility.isStringBlank(orgCode)){
			queryParameters.addField("VALUECODE",jobCode+"#"+orgCode);
		}
		query.delegate = this;
		query.runRequest("GetCustomFields", queryParameters);
	}
	
	/**
	 * The hospitality assigned and unassigned lists have their own grids and dataspies under the
	 * WSJOVH list. Any other list type uses WCJOBS, with the phone or tablet grid choice used in
	 * getWOList.
	 */
	public void getWorkOrderList(String filterText, String listType) {

		String grid = "WCJOBM";
		String datspyID;
		String listName = "WSJOVH";
		if (EAMGenericUtility.isStringEqual("WOHospitalityAssignedList", listType)) {
			grid = "WCJOBSADR_HOSP_ASSN";
			datspyID = "3720";
		} else if (EAMGenericUtility.isStringEqual("WOHospitalityUnAssignedList", listType)) {
			grid = "WCJOBSADR_HOSP_UNASSN";
			datspyID = "3703";
		} else {
			listName = "WCJOBS";
			if (Flags.ISPHONEAPP) {
				grid = "WCJOBSADR";
				datspyID = "2949";
			} else {
				datspyID = getWorkOrderDatspyId();
			}
		}
		getWorkOrderList(filterText, grid, listName, datspyID);
	}
	

	/**
	 * Shared list query. The list is scoped to the login organization and optionally to roomCode.
	 * A filter text matches code prefix or description, plus either equipment or assigned person,
	 * chosen by isWOListByAssignedTo. Paging uses REC_POS_WO_EQUIP, which moves forward 50 per
	 * call.
	 */
	private void getWorkOrderList(String filterText, String grid, String listType,String datspyID){
		
		if(!mbIsRefresh){
			EAMUtility.currentActivity.showHideProgress(true);
		}
		
		EAMQuery query = new EAMQuery();
		QueryParameters recordParameters = getWOListSyncConfigParameters();
		recordParameters.addOptionalParameter("parameter.org",EAMGenericUtility.getSessionData().getLogInUser().getLoginOrg(), "text");
		
		if(roomCode!=null){				
			recordParameters.addFilter("EVT_OBJECT", roomCode,QueryParameterOperatorType.QueryParameterOperatorEqual,FilterJoinerType.FilterJoinerAnd,false,false,1);
		}		
		if(!EAMGenericUtility.isStringBlank(filterText)){
			recordParameters.addFilter("EVT_CODE", filterText,QueryParameterOperatorType.QueryParameterOperatorStartsWith,FilterJoinerType.FilterJoinerOr,true,false,1);
			recordParameters.addFilter("EVT_DESC", filterText,QueryParameterOperatorType.QueryParameterOperatorContains,FilterJoinerType.FilterJoinerOr,false,false,2);
			if(!isWOListByAssignedTo()){
				recordParameters.addFilter("EVT_OBJECT", filterText,QueryParameterOperatorType.QueryParameterOperatorContains,FilterJoinerType.FilterJoinerAnd,false,true,3);
			}else{
				recordParameters.addFilter("EVT_PERSON", filterText,QueryParameterOperatorType.QueryParameterOperatorContains,FilterJoinerType.FilterJoinerAnd,false,true,4);
			}
		}
		recordParameters.addFilter("EVT_ORG",EAMGenericUtility.getSessionUser().getLoginOrg(),QueryParameterOperatorType.QueryParameterOperatorEqual);
		//Hospitality edition sorts by due date.
		if(Flags.IS_EAM_HOSPITALITY_EDITION)
			recordParameters.addSort("EVT_TARGET", SortType.SortTypeAsc);
		else
		{
			//Sort order saved as "<order>:#:<column>".
			SharedPreferences woPrefs = PreferenceManager
					.getDefaultSharedPreferences(EAMUtility.currentActivity);
			String strSortWO = woPrefs.getString("WORKORDERSORTBY","0");
			// "DESC:#:EVT_DUE" sorts by EVT_DUE descending, and any order without DESC sorts
			// ascending. The default "0" has no separator and falls back to newest code first.
			// Offline, the column and order are also sent as optional parameters.
			String deviceValueArray[] = strSortWO.split(":#:");
			Boolean isDisconnected = Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode;
			
			if(deviceValueArray.length > 1 ){
				if (isDisconnected) {
					recordParameters.addOptionalParameter("parameter.sortcolumn",deviceValueArray[1], "text");
					recordParameters.addOptionalParameter("parameter.sortorder",deviceValueArray[0], "text");
				}
				if(deviceValueArray[0].contains("DESC"))
					recordParameters.addSort(deviceValueArray[1],SortType.SortTypeDesc);
				else
					recordParameters.addSort(deviceValueArray[1],SortType.SortTypeAsc);
			}
			else{
				recordParameters.addSort("EVT_CODE", SortType.SortTypeDesc);
				if(isDisconnected){
					recordParameters.addOptionalParameter("parameter.sortcolumn","EVT_CODE", "text");
					recordParameters.addOptionalParameter("parameter.sortorder","DESC", "text");
				}
			}
		}
		query.delegate = this;
		query.getGrid(grid,listType, GridQueryType.GridQueryTypeList, 50, Variables.REC_POS_WO_EQUIP.intValue(), recordParameters,datspyID);
		Variables.REC_POS_WO_EQUIP = Variables.REC_POS_WO_EQUIP.intValue() + 50;
		
	}
	@Override
	public RecordData getRecordData() {
		// Exposes the live record, the same object the session holds, not a copy.
		return this.mRecordValue;
	}
	
	public String getRoomCode() {
		return roomCode;
	}
	
	public void setRoomCode(String roomCode) {
		this.roomCode = roomCode;
	}
	
}
