/*
 * Drives the activity screen of a work order. It keeps one R5ACTIVITIES record under edit, builds
 * lookup descriptors for its fields, applies each screen edit to the record, validates it, and
 * sends add, update, delete and load requests through EAMQuery with itself as the delegate.
 * QueryOnComplete receives every answer, stores loaded records in session data, sets the
 * permission flags that canInsert and canUpdate check, and notifies the screen with a
 * NotificationType. The activity list lives in activityGridData as rows of a title color, an
 * activity code and JSON cells; the colors come from the MOBACTCL install parameter and the local
 * R5ACTIVITYSTARTTIME table, which also records when an activity was started. Order matters:
 * getActivities must have filled the list and its column layout before an add or update succeeds,
 * and getActivity(int) sets the row position that later responses read.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.branerix.hms.housekeeping.eam.UIcls.ScreenConfig;
import com.branerix.hms.housekeeping.eam.UIcls.UserDefinedFields;
import com.branerix.hms.housekeeping.eam.config.EAMConstants;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.model.R5ACTIVITIES;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMLOVData;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.eam.utils.JSONUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.services.SortType;
import com.branerix.hms.housekeeping.utils.Logger;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EAMQueryEventHandler so each request below can set delegate = this. Answers for adds,
 * updates, deletes, model loads, named requests and grid loads all come back through
 * QueryOnComplete, which tells them apart by request type and entity name.
 */
public class ActivityDataController extends EAMBaseController implements
		EAMQueryEventHandler {

	/**
	 * Tags handed to notify() so the screen can tell which event arrived. A successful add and a
	 * successful update both send AddActivity, and validation and permission messages travel as
	 * ShowMsg with the text under the "MSG" key.
	 */
	public static enum NotificationType {
		AddActivity, GetActivity, GetWorkOrderActivity, GetDefaultActivity, Failure, ShowActivities, WOActStarted, ShowMsg, DeleteActivitySuccessful, GetActivityWarranty
	}

	/**
	 * Rows for the activity list. Column 0 holds the title color (null when no colors are
	 * configured), column 1 the activity code, and the rest one JSON cell per list field.
	 * getActivities fills it, and add and update responses append or replace the row for the
	 * current record.
	 */
	public EAMGridData activityGridData;
	/**
	 * Section hidden or shown by hideLASection together with the six from/to point fields.
	 */
	public String LASecName = "Linear Reference Details";
	/**
	 * Start time of the row read from the local R5ACTIVITYSTARTTIME table by getStartTime or
	 * insertStartTime; left untouched when the table has no row.
	 */
	public Date booStartDate;
	/**
	 * Localized column titles set by BuildActivityList, in the same order as its internal field
	 * names.
	 */
	public String[] fieldLables;
	/**
	 * Index in activityGridData of the record on screen. getActivity(int) and an add response set
	 * it; the update response and getGridDataFieldValue read it. It starts at 0.
	 */
	int position;
	/**
	 * Permission flags read by canInsert and canUpdate. When mbJTAuthReadOnly is true those checks
	 * pass; a model or default response sets it false only when WORKORDEREXT_JTAUTH_CAN_UPDATE is
	 * present and not "true". displayMsg asks the next canInsert or canUpdate to send its refusal
	 * as a ShowMsg notification, and both reset it to false before returning.
	 */
	public Boolean mbDepartmentSecurityReadOnly = false,
			mbJTAuthReadOnly = true, mbIsWorkRequest = false,
			mbIsWorkOrderCompleted = false, mbJTAuthIsDelete = false,
			displayMsg = false;
	/**
	 * Last value of getCheckListUpdated, taken when getTaskUpdated runs.
	 */
	private Boolean hasChecklistUpdated = false;
	/**
	 * Set true by every task change in updateFieldValue, including clearing the task.
	 * getTaskUpdated asks before saving only while this is set. It is cleared when the user
	 * answers Yes or when no prompt is needed, and it stays set after No, so the next save asks
	 * again.
	 */
	private Boolean checklistDeleteConfirmed = false;
	/**
	 * The one activity record edited here. The constructor registers it in EAMSessionData. A model
	 * response swaps in the returned object and registers that one, while add, update, delete and
	 * the default response work on whatever object this field holds at the time.
	 */
	public R5ACTIVITIES mRecordValue = null;
	public R5EVENTS mWORecord = null;
	/**
	 * Work order and activity codes of the first row of R5ACTIVITYSTARTTIME, filled by
	 * getStartTime.
	 */
	public String booEvent = "", booAct = "";
	/**
	 * isWOActStarted turns true when a start-time row exists. isWarrantyChecked turns true once
	 * the user has set warranty or it was loaded as true. After that, task, system level and
	 * assembly level edits stop asking the server about warranty, and a warranty response no
	 * longer changes the record.
	 */
	public Boolean isWOActStarted = false, isWarrantyChecked = false;
	/**
	 * JSON strings describing the list columns, header entries first, as returned by
	 * getChildListViewFields for GCJACT_IPAD. Set when the activity grid arrives and needed by
	 * getChildListViewRecord for every later add or update.
	 */
	public ArrayList<String> mChildListViewFields = null;
	/**
	 * Column names for BuildActivityList; its labels array lists them in the same order.
	 */
	private static final String LIST_ACTIVITY = "activity";
	private static final String LIST_TRADE = "trade";
	private static final String LIST_STARTDATE = "actstartdate";
	private static final String LIST_MATLCODE = "matlcode";
	/**
	 * Maps an activity code to its ACT_HASBOOKLABOR flag, "+" or "-", with a missing value stored
	 * as "-". buildChildListView clears it and refills it only when the MOBACTCL colors are
	 * configured. The title color of the current record is read from this map.
	 */
	private HashMap<String, String> mActivityHasBookedLabor = new HashMap<String, String>();

	/**
	 * Field IDs of the activity screen, matched in getLOVDataSource and updateFieldValue and
	 * passed to the base class field helpers.
	 */
	private static final String ACT_EVENT = "ACT_EVENT";
	private static final String ACT_ACT = "ACT_ACT";
	private static final String ACT_TRADE = "ACT_TRADE";
	private static final String ACT_TASK = "ACT_TASK";
	private static final String ACT_PERSONS = "ACT_PERSONS";
	private static final String ACT_EST = "ACT_EST";
	private static final String ACT_START = "ACT_START";
	private static final String ACT_END = "ACT_END";
	private static final String ACT_MATLIST = "ACT_MATLIST";
	private static final String ACT_COMPLETED = "ACT_COMPLETED";
	private static final String ACT_NOTE = "ACT_NOTE";
	private static final String ACT_RPC = "ACT_RPC";
	private static final String ACT_WAP = "ACT_WAP";
	private static final String ACT_TPF = "ACT_TPF";
	private static final String ACT_SYSLEVEL_DISP = "ACT_SYSLEVEL_DISP";
	private static final String ACT_ASMLEVEL_DISP = "ACT_ASMLEVEL_DISP";
	private static final String ACT_COMPLEVEL_DISP = "ACT_COMPLEVEL_DISP";
	private static final String ACT_MANUFACT = "ACT_MANUFACT";
	private static final String ACT_WARRANTY = "ACT_WARRANTY";
	/**
	 * Fallback location of a list layout; for screen code GCJACT_IPAD it formats to
	 * /XMLMappings/GCJACT_IPAD.json.
	 */
	private static final String XML_MAPPINGS_FILE_TEMPLATE = "/XMLMappings/%s.json";
	private static final String ACT_COMPLOCATION = "ACT_COMPLOCATION";

	/**
	 * Session object captured at construction. addActivity and getActivity(int) write the selected
	 * activity code into it, and getActivity() reads activitySelected through
	 * EAMUtility.getEamSession().
	 */
	private EAMSessionData mSession = null;

	/**
	 * Sets the screen ID, screen config and function type for the base class, then creates an
	 * empty record and registers it in session data before any request runs. Session readers such
	 * as disableInspectionTasksPopupMenu therefore see this controller's record. Delete permission
	 * starts granted.
	 */
	public ActivityDataController() {
		mScreenID = EAMConstants.CFS_CODE_Activity;
		mScreenConfig = new ScreenConfig(EAMUtility.sharedContext);
		mFunctionType = FunctionType.WOACTIVITY;
		mRecordValue = new R5ACTIVITIES();
		EAMSessionData.getInstance().setR5Activities(mRecordValue);
		mSession = EAMUtility.getEamSession();
		mbJTAuthIsDelete = true;
	}
 
	/**
	 * Builds the lookup descriptor for one screen field. Each known field gets a grid name, a
	 * title, filter parameters, and semicolon lists of column titles, key fields, returned field
	 * IDs and visibility flags, plus the record's current value as the only default. Any other
	 * non-null name is treated as a user defined field. Whatever is built, including an empty
	 * descriptor for a field with no branch, is stored in the session with setLovData before it is
	 * returned.
	 */
	@Override
	public EAMLOVData getLOVDataSource(String fieldname) {

		EAMLOVData lovData = new EAMLOVData();

		if (fieldname.equals(ACT_TRADE)) {
			// Define complete LOV data (Mandatory LOV need to set complete data
			// else default will use)
			lovData.lovName = fieldname;
			lovData.lovTitle = EAMGenericUtility.getString("Trade");
			lovData.lovGridName = "LVTRADE";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";

			// Limits trades to the login organization.
			lovData.queryParameters.addOptionalParameter("control.org",
					EAMGenericUtility.getSessionUser().getLoginOrg(), "text");

			lovData.lovFields = EAMGenericUtility.getString("Trade") + ";"
					+ EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "trade;tradedesc";
			// Field_ID i.e. Field ID to be populate to Master screen fields for
			// Mandatory
			lovData.lovFieldsID = "trade;tradedesc;tradeorganization";

			// Field_IsVisibleInLOV for Mandatory
			lovData.lovFieldsVisible = "+;+;-";

			// DataSpyID for mandatory (its used to differentiate between the
			// one LOV - multiple Modules)
			lovData.lovDataSpyID = "86";

			// Set Existing value
			ArrayList<String> defaultValues = new ArrayList<String>();
			// The default list always has one entry, the current trade, which can be null.
			defaultValues.add(mRecordValue.ACT_TRADE);
			lovData.lovDefaultValuesList = (String[]) (defaultValues
					.toArray(new String[defaultValues.size()]));

		} else if (fieldname.equals(ACT_TASK)) {
			// Define complete LOV data (Mandatory LOV need to set complete data
			// else default will use)
			lovData.lovName = fieldname;
			lovData.lovTitle = EAMGenericUtility.getString("Task Plan");
			lovData.lovGridName = "LVWTSK";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";

			lovData.queryParameters.addOptionalParameter("control.org",
					EAMGenericUtility.getSessionUser().getLoginOrg(), "text");
			// A missing trade is sent as an empty text value rather than left out, so the
			// parameter is always present.
			if (mRecordValue.ACT_TRADE == null) {
				lovData.queryParameters.addOptionalParameter("param.trade", "",
						"text");
			} else {
				lovData.queryParameters.addOptionalParameter("param.trade",
						mRecordValue.ACT_TRADE, "text");
			}
			// People and estimated hours are sent as "0" when not yet entered.
			if (mRecordValue.ACT_PERSONS == null) {
				lovData.queryParameters.addOptionalParameter("param.personsreq",
						"0", "number");
			} else {
				lovData.queryParameters.addOptionalParameter("param.personsreq",
						String.valueOf(mRecordValue.ACT_PERSONS), "number");
			}
			if (mRecordValue.ACT_EST == null) {
				lovData.queryParameters.addOptionalParameter("param.esthrs", "0",
						"text");
			} else {
				lovData.queryParameters.addOptionalParameter("param.esthrs",
						String.valueOf(mRecordValue.ACT_EST), "number");
			}
			// The work order and activity codes go with the request so the task list can be
			// narrowed to this activity.
			lovData.queryParameters.addOptionalParameter("param.eventno",
					mRecordValue.ACT_EVENT, "text");
			lovData.queryParameters.addOptionalParameter("param.act",
					mRecordValue.ACT_ACT, "integer");
			lovData.queryParameters.addSort("TSK_CODE", SortType.SortTypeAsc);

			lovData.lovFields = EAMGenericUtility.getString("Task Plan") + ";"
					+ EAMGenericUtility.getString("Description");
			// The returned field order lines up with the positions updateFieldValue reads for
			// ACT_TASK: 0 task, 1 description, 2 organization, 3 revision, 4 people, 5 trade, 6
			// estimated hours, then 8 to 15 for repair reason, work accomplished, part failure,
			// the three levels, manufacturer and component location. Position 7 is not copied.
			lovData.lovKeyField = "task;taskdesc";
			// Field_ID i.e. Field ID to be populate to Master screen fields for
			// Mandatory
			lovData.lovFieldsID = "task;taskdesc;taskorganization;taskrev;pplreq;trade;esthrs;taskuom;reasonforrepair;workaccomplished;techpartfailure;syslevel;asslevel;complevel;manufacturer;componentlocation";

			// Field_IsVisibleInLOV for Mandatory
			lovData.lovFieldsVisible = "+;+;-;-";

			// DataSpyID for mandatory (its used to differentiate between the
			// one LOV - multiple Modules)
			lovData.lovDataSpyID = "1147";

			// Set Existing value
			ArrayList<String> defaultValues = new ArrayList<String>();
			defaultValues.add(mRecordValue.ACT_TASK);
			lovData.lovDefaultValuesList = (String[]) (defaultValues
					.toArray(new String[defaultValues.size()]));
		}

		else if (fieldname.equals(ACT_COMPLOCATION)) {
			// Define complete LOV data (Mandatory LOV need to set complete data
			// else default will use)
			lovData.lovName = fieldname;
			lovData.lovTitle = EAMGenericUtility
					.getString("Component Location");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVECACOMPLOCATION";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			// Unlike most branches, this one adds no filter parameters and sets a grid header and
			// a record return value of "50". The from/to point lookup sets the same pair.
			lovData.lovRecRet = "50";

			lovData.lovFields = EAMGenericUtility.getString("Component Location");
			lovData.lovKeyField = "componentlocation";
			// Field_ID i.e. Field ID to be populate to Master screen fields for
			// Mandatory
			lovData.lovFieldsID = "componentlocation";

			// Field_IsVisibleInLOV for Mandatory
			lovData.lovFieldsVisible = "+";

			// DataSpyID for mandatory (its used to differentiate between the
			// one LOV - multiple Modules)
			lovData.lovDataSpyID = "3413";

			// Set Existing value
			ArrayList<String> defaultValues = new ArrayList<String>();
			defaultValues.add(mRecordValue.ACT_COMPLOCATION);
			lovData.lovDefaultValuesList = (String[]) (defaultValues
					.toArray(new String[defaultValues.size()]));
		}

		else if (fieldname.equals(ACT_MATLIST)) {
			// Define complete LOV data (Mandatory LOV need to set complete data
			// else default will use)
			lovData.lovName = fieldname;
			lovData.lovTitle = EAMGenericUtility.getString("Material");
			lovData.lovGridName = "LVMATL";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";

			lovData.queryParameters.addOptionalParameter("control.org",
					EAMGenericUtility.getSessionUser().getLoginOrg(), "text");

			lovData.lovFields = EAMGenericUtility.getString("Material") + ";"
					+ EAMGenericUtility.getString("Description");
			// Position 2 of the returned values, matlrev, is the revision that updateFieldValue
			// stores for the material list.
			lovData.lovKeyField = "matlist;matlistdesc";
			// Field_ID i.e. Field ID to be populate to Master screen fields for
			// Mandatory
			lovData.lovFieldsID = "matlist;matlistdesc;matlrev";

			// Field_IsVisibleInLOV for Mandatory
			lovData.lovFieldsVisible = "+;+;-";

			// DataSpyID for mandatory (its used to differentiate between the
			// one LOV - multiple Modules)
			lovData.lovDataSpyID = "91";

			// Set Existing value
			ArrayList<String> defaultValues = new ArrayList<String>();
			defaultValues.add(mRecordValue.ACT_MATLIST);
			lovData.lovDefaultValuesList = (String[]) (defaultValues
					.toArray(new String[defaultValues.size()]));
		} else if (fieldname.equals(ACT_RPC)) {
			// Define complete LOV data (Mandatory LOV need to set complete data
			// else default will use)
			lovData.lovName = fieldname;
			lovData.lovTitle = EAMGenericUtility
					.getString("Reason For Repair");
			lovData.lovGridName = "LVREASONFORREPAIR";
			lovData.lovGridType = "LOV";
			// The reason, work accomplished, part failure, manufacturer, level and point lookups
			// all pass WSJOBS as the user function. Of these, only the manufacturer lookup adds an
			// organization filter.
			lovData.lovUserFunction = "WSJOBS";

			lovData.lovFields = EAMGenericUtility
					.getString("Reason For Repair") + ";"
					+ EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "reasonforrepair;description";
			// Field_ID i.e. Field ID to be populate to Master screen fields for
			// Mandatory
			lovData.lovFieldsID = "reasonforrepair;description";

			// Field_IsVisibleInLOV for Mandatory
			lovData.lovFieldsVisible = "+;+";

			// DataSpyID for mandatory (its used to differentiate between the
			// one LOV - multiple Modules)
			lovData.lovDataSpyID = "1140";

			// Set Existing value
			ArrayList<String> defaultValues = new ArrayList<String>();
			defaultValues.add(mRecordValue.ACT_RPC);
			lovData.lovDefaultValuesList = (String[]) (defaultValues
					.toArray(new String[defaultValues.size()]));
		} else if (fieldname.equals(ACT_WAP)) {
			// Define complete LOV data (Mandatory LOV need to set complete data
			// else default will use)
			lovData.lovName = fieldname;
			lovData.lovTitle = EAMGenericUtility
					.getString("Work Accomplished");
			lovData.lovGridName = "LVWORKACCOMPLISHED";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "WSJOBS";

			lovData.lovFields = EAMGenericUtility
					.getString("Work Accomplished") + ";"
					+ EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "workaccomplished;description";
			// Field_ID i.e. Field ID to be populate to Master screen fields for
			// Mandatory
			lovData.lovFieldsID = "workaccomplished;description";

			// Field_IsVisibleInLOV for Mandatory
			lovData.lovFieldsVisible = "+;+";

			// DataSpyID for mandatory (its used to differentiate between the
			// one LOV - multiple Modules)
			lovData.lovDataSpyID = "1141";

			// Set Existing value
			ArrayList<String> defaultValues = new ArrayList<String>();
			defaultValues.add(mRecordValue.ACT_WAP);
			lovData.lovDefaultValuesList = (String[]) (defaultValues
					.toArray(new String[defaultValues.size()]));
		} else if (fieldname.equals(ACT_TPF)) {
			// Define complete LOV data (Mandatory LOV need to set complete data
			// else default will use)
			lovData.lovName = fieldname;
			lovData.lovTitle = EAMGenericUtility
					.getString("Technician Part Failure");
			lovData.lovGridName = "LVTECHPARTFAILURE";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "WSJOBS";

			lovData.lovFields = EAMGenericUtility
					.getString("Technician Part Failure") + ";"
					+ EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "techpartfailure;description";
			// Field_ID i.e. Field ID to be populate to Master screen fields for
			// Mandatory
			lovData.lovFieldsID = "techpartfailure;description";

			// Field_IsVisibleInLOV for Mandatory
			lovData.lovFieldsVisible = "+;+";

			// DataSpyID for mandatory (its used to differentiate between the
			// one LOV - multiple Modules)
			lovData.lovDataSpyID = "1142";

			// Set Existing value
			ArrayList<String> defaultValues = new ArrayList<String>();
			defaultValues.add(mRecordValue.ACT_TPF);
			lovData.lovDefaultValuesList = (String[]) (defaultValues
					.toArray(new String[defaultValues.size()]));
		} else if (fieldname.equals(ACT_MANUFACT)) {
			// Define complete LOV data (Mandatory LOV need to set complete data
			// else default will use)
			lovData.lovName = fieldname;
			lovData.lovTitle = EAMGenericUtility.getString("Manufacturer");
			lovData.lovGridName = "LVACTMANU";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "WSJOBS";

			lovData.queryParameters.addOptionalParameter("control.org",
					EAMGenericUtility.getSessionUser().getLoginOrg(), "text");

			lovData.lovFields = EAMGenericUtility.getString("Manufacturer")
					+ ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "manufacturer;description;organization";
			// Field_ID i.e. Field ID to be populate to Master screen fields for
			// Mandatory
			lovData.lovFieldsID = "manufacturer;description;organization";

			// Field_IsVisibleInLOV for Mandatory
			lovData.lovFieldsVisible = "+;+;-";

			// DataSpyID for mandatory (its used to differentiate between the
			// one LOV - multiple Modules)
			lovData.lovDataSpyID = "1131";

			// Set Existing value
			ArrayList<String> defaultValues = new ArrayList<String>();
			defaultValues.add(mRecordValue.ACT_MANUFACT);
			lovData.lovDefaultValuesList = (String[]) (defaultValues
					.toArray(new String[defaultValues.size()]));
		} else if (fieldname.equals(ACT_SYSLEVEL_DISP)) {
			lovData.lovName = fieldname;
			lovData.lovTitle = EAMGenericUtility.getString("System Level");
			lovData.lovGridName = "LVSYSLEVEL";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "WSJOBS";

			lovData.lovFields = EAMGenericUtility.getString("System Level")
					+ ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "code;description";
			// Field_ID i.e. Field ID to be populate to Master screen fields for
			// Mandatory
			lovData.lovFieldsID = "code;description";

			// Field_IsVisibleInLOV for Mandatory
			lovData.lovFieldsVisible = "+;+";

			// DataSpyID for mandatory (its used to differentiate between the
			// one LOV - multiple Modules)
			lovData.lovDataSpyID = "1065";

			// Set Existing value
			ArrayList<String> defaultValues = new ArrayList<String>();
			defaultValues.add(mRecordValue.ACT_SYSLEVEL_DISP);
			lovData.lovDefaultValuesList = (String[]) (defaultValues
					.toArray(new String[defaultValues.size()]));
		} else if (fieldname.equals(ACT_ASMLEVEL_DISP)) {
			lovData.lovName = fieldname;
			lovData.lovTitle = EAMGenericUtility.getString("Assembly Level");
			lovData.lovGridName = "LVASSLEVEL";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "WSJOBS";

			if (mRecordValue.ACT_SYSLEVEL_DISP == null) {
				lovData.queryParameters.addOptionalParameter("param.syslevel",
						"", "text");
			} else {
				lovData.queryParameters.addOptionalParameter("param.syslevel",
						mRecordValue.ACT_SYSLEVEL_DISP, "text");
			}

			lovData.lovFields = EAMGenericUtility.getString("Assembly Level")
					+ ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "code;description";
			// Field_ID i.e. Field ID to be populate to Master screen fields for
			// Mandatory
			lovData.lovFieldsID = "code;description";

			// Field_IsVisibleInLOV for Mandatory
			lovData.lovFieldsVisible = "+;+";

			// DataSpyID for mandatory (its used to differentiate between the
			// one LOV - multiple Modules)
			lovData.lovDataSpyID = "1066";

			// Set Existing value
			ArrayList<String> defaultValues = new ArrayList<String>();
			defaultValues.add(mRecordValue.ACT_ASMLEVEL_DISP);
			lovData.lovDefaultValuesList = (String[]) (defaultValues
					.toArray(new String[defaultValues.size()]));
		} else if (fieldname.equals(ACT_COMPLEVEL_DISP)) {
			lovData.lovName = fieldname;
			lovData.lovTitle = EAMGenericUtility.getString("Component Level");
			lovData.lovGridName = "LVCOMPLEVEL";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "WSJOBS";

			if (mRecordValue.ACT_SYSLEVEL_DISP == null) {
				lovData.queryParameters.addOptionalParameter("param.syslevel",
						"", "text");
			} else {
				lovData.queryParameters.addOptionalParameter("param.syslevel",
						mRecordValue.ACT_SYSLEVEL_DISP, "text");
			}
			if (mRecordValue.ACT_ASMLEVEL_DISP == null) {
				lovData.queryParameters.addOptionalParameter("param.asslevel",
						"", "text");
			} else {
				lovData.queryParameters.addOptionalParameter("param.asslevel",
						mRecordValue.ACT_ASMLEVEL_DISP, "text");
			}

			lovData.lovFields = EAMGenericUtility.getString("Component Level")
					+ ";" + EAMGenericUtility.getString("Description");
			lovData.lovKeyField = "code;description";
			// Field_ID i.e. Field ID to be populate to Master screen fields for
			// Mandatory
			lovData.lovFieldsID = "code;description";

			// Field_IsVisibleInLOV for Mandatory
			lovData.lovFieldsVisible = "+;+";

			// DataSpyID for mandatory (its used to differentiate between the
			// one LOV - multiple Modules)
			lovData.lovDataSpyID = "1067";

			// Set Existing value
			ArrayList<String> defaultValues = new ArrayList<String>();
			defaultValues.add(mRecordValue.ACT_COMPLEVEL_DISP);
			lovData.lovDefaultValuesList = (String[]) (defaultValues
					.toArray(new String[defaultValues.size()]));

		} else if (fieldname.equals("ACT_FROMPOINT")
				|| fieldname.equals("ACT_TOPOINT")) {
			lovData.lovName = fieldname;
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVLRFPOINT";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "WSJOBS";
			lovData.lovRecRet = "50";

			if (fieldname.equals("ACT_FROMPOINT")) {
				lovData.lovNumberFieldName = "frompoint";
				lovData.lovTitle = EAMGenericUtility.getString("From Point");
				lovData.queryParameters.addOptionalParameter("param.pointtype",
						"F", "text");
				lovData.lovFields = EAMGenericUtility.getString("From Point");
				lovData.lovKeyField = "frompoint";
				lovData.lovFieldsID = "frompoint;refdesc;georef";

				// Set Existing value
				ArrayList<String> defaultValues = new ArrayList<String>();
				defaultValues.add(mRecordValue.ACT_FROMPOINT);
				lovData.lovDefaultValuesList = (String[]) (defaultValues
						.toArray(new String[defaultValues.size()]));
			} else {
				lovData.lovNumberFieldName = "topoint";
				lovData.lovTitle = EAMGenericUtility.getString("To Point");
				lovData.queryParameters.addOptionalParameter("param.pointtype",
						"T", "text");
				lovData.lovFields = EAMGenericUtility.getString("To Point");
				lovData.lovKeyField = "topoint";
				lovData.lovFieldsID = "topoint;refdesc;georef";

				// Set Existing value
				ArrayList<String> defaultValues = new ArrayList<String>();
				defaultValues.add(mRecordValue.ACT_TOPOINT);
				lovData.lovDefaultValuesList = (String[]) (defaultValues
						.toArray(new String[defaultValues.size()]));
			}
			// Both point lookups are narrowed to the header object and its organization, which the
			// default activity response fills in.
			lovData.queryParameters.addOptionalParameter("param.obj_code",
					EAMGenericUtility
							.getstrfromstrField(mRecordValue.ACT_HEADER_OBJECT),
					"text");
			lovData.queryParameters.addOptionalParameter("param.obj_org",
					EAMGenericUtility
							.getstrfromstrField(mRecordValue.ACT_HEADER_OBJECT_ORG),
					"text");
			// Two more column titles are added after the branch, so the list reads From Point (or
			// To Point), Ref Description, Geographical Ref, matching the three "+" visibility
			// flags. The returned IDs put refdesc and georef at positions 1 and 2, which
			// updateFieldValue copies.
			lovData.lovFields = lovData.lovFields
					+ ";"
					+ EAMGenericUtility.getString("Ref Description")
					+ ";"
					+ EAMGenericUtility.getString("Geographical Ref");
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDataSpyID = "3633";
		} else {
			// User defined field. A RENT lookup type gets its descriptor from the screen's user
			// field config, CODE and CODEDESC are served from local picker data, and any other
			// type keeps the empty descriptor made above. In every case the current value from
			// additionalFields becomes the default.
			if (fieldname != null) {
				UserDefinedFields.UDF recordData = setUDFData(fieldname);
				// RENT -> call webservice
				// CODE -> local data
				// CODEDESC -> local data
				if (recordData.UDF_LOOKUPTYPE.equals("RENT")) {
					lovData = this.mScreenConfig.userFields.getLOVDataForUDF(recordData);
				} else if (recordData.UDF_LOOKUPTYPE.equals("CODE")
						|| recordData.UDF_LOOKUPTYPE.equals("CODEDESC")) {
					lovData = getLocalLOVData(fieldname);
				}
				ArrayList<String> defaultValues = new ArrayList<String>();
				defaultValues.add((String) mRecordValue.additionalFields
						.get(fieldname));
				lovData.lovDefaultValuesList = (String[]) (defaultValues
						.toArray(new String[defaultValues.size()]));
				
			}
		}

		// Set the Screen Data
		EAMUtility.getEamSession().setLovData(lovData);

		return lovData;
	}

	/**
	 * Builds a descriptor whose rows come from the local picker query for this field on the ACT
	 * table, wrapped in an EAMGridData as localLOVData. lovName is set only for CODE and CODEDESC
	 * types, and a null field name returns an empty descriptor.
	 */
	public EAMLOVData getLocalLOVData(String fieldname) {
		EAMLOVData lovData = new EAMLOVData();
		if (fieldname != null) {
			UserDefinedFields.UDF udfdata = setUDFData(fieldname);
			if (udfdata.UDF_LOOKUPTYPE.equals("CODE")
					|| udfdata.UDF_LOOKUPTYPE.equals("CODEDESC")) {
				lovData.lovName = fieldname;
			}
			lovData.lovTitle = udfdata.UDF_FIELDLABEL;
			List fieldValues = this.mScreenConfig.userFields
					.getPickerQuery(fieldname, "ACT");
			EAMGridData gridData = new EAMGridData();
			gridData.fieldValues = fieldValues;
			lovData.localLOVData = gridData;
		}
		return lovData;
	}

	/**
	 * Applies one edit from the screen to the record. fieldValue[0] holds the entered or chosen
	 * value, and lookups may pass further columns in the order of their returned field IDs. Most
	 * fields turn a blank value into null. Some edits clear dependent fields or fire a background
	 * warranty lookup, and names without a branch go to setUdfValues when the screen has user
	 * fields. Every call ends with refreshRecordView.
	 */
	@Override
	public void updateFieldValue(String fieldName, String[] fieldValue) {
		if (fieldName.equals(ACT_EVENT)) {
			mRecordValue.ACT_EVENT = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_EVENT)) {
				mRecordValue.ACT_EVENT = null;
			}
		} else if (fieldName.equals(ACT_ACT)) {
			mRecordValue.ACT_ACT = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_ACT)) {
				mRecordValue.ACT_ACT = null;
			}
		}
		if (fieldName.equals(ACT_TRADE)) {
			mRecordValue.ACT_TRADE = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_TRADE)) {
				mRecordValue.ACT_TRADE = null;
			}
		} else if (fieldName.equals(ACT_TASK)) {
			// Marks the task as changed so getTaskUpdated asks before deleting a filled-in
			// checklist.
			checklistDeleteConfirmed = true;
			mRecordValue.ACT_TASK = (String) fieldValue[0];
			mRecordValue.ACT_TASK_DESC = (String) fieldValue[1];
			// A chosen task brings its organization, revision, people, trade and hours. An hours
			// value of exactly "0" is stored as null, so validateFields then asks for the hours
			// again.
			if (!EAMGenericUtility.isStringBlank(mRecordValue.ACT_TASK)) {
				mRecordValue.ACT_TASKORG = (String) fieldValue[2];
				mRecordValue.ACT_TASKREV = (String) fieldValue[3];
				mRecordValue.ACT_PERSONS = (String) fieldValue[4];
				mRecordValue.ACT_TRADE = (String) fieldValue[5];
				if (fieldValue[6].equals("0")) {
					mRecordValue.ACT_EST = null;
				} else {
					mRecordValue.ACT_EST = (String) fieldValue[6];
				}
				// Extended lookup results carry repair reason, work accomplished, part failure,
				// the three levels, manufacturer and component location at positions 8 to 15, and
				// these overwrite the record's values.
				if (fieldValue.length > 13) {
					mRecordValue.ACT_RPC = (String) fieldValue[8];
					mRecordValue.ACT_WAP = (String) fieldValue[9];
					mRecordValue.ACT_TPF = (String) fieldValue[10];
					mRecordValue.ACT_SYSLEVEL_DISP = (String) fieldValue[11];
					mRecordValue.ACT_ASMLEVEL_DISP = (String) fieldValue[12];
					mRecordValue.ACT_COMPLEVEL_DISP = (String) fieldValue[13];
					mRecordValue.ACT_MANUFACT = (String) fieldValue[14];
					mRecordValue.ACT_COMPLOCATION = (String) fieldValue[15];
					// Asks the server about warranty only when the user has not decided warranty
					// and the task brought a system level. The level fields sent depend on which
					// levels are filled: system alone gives SYSLEVEL_NN_C3, system and assembly
					// give the _NN_C2 pair, and all three give SYSLEVEL, ASMLEVEL and COMPLEVEL.
					// Any other mix sends no level field.
					if (!isWarrantyChecked
							&& !EAMGenericUtility
									.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP)) {
						EAMQuery muq = new EAMQuery();
						String jobNum = EAMGenericUtility.getSessionData()
								.getR5Events().EVT_CODE;

						QueryParameters queryparam = new QueryParameters();

						queryparam.addField("JOBNUM", jobNum);
						queryparam.addField("ORGANIZATIONCODE",
								EAMGenericUtility.getSessionUser().getLoginOrg());

						if (!EAMGenericUtility
								.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP)
								&& EAMGenericUtility
										.isStringBlank(mRecordValue.ACT_ASMLEVEL_DISP)
								&& EAMGenericUtility
										.isStringBlank(mRecordValue.ACT_COMPLEVEL_DISP)) {
							queryparam.addField("SYSLEVEL_NN_C3",
									mRecordValue.ACT_SYSLEVEL_DISP);
						} else if (!EAMGenericUtility
								.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP)
								&& !EAMGenericUtility
										.isStringBlank(mRecordValue.ACT_ASMLEVEL_DISP)
								&& EAMGenericUtility
										.isStringBlank(mRecordValue.ACT_COMPLEVEL_DISP)) {
							queryparam.addField("SYSLEVEL_NN_C2",
									mRecordValue.ACT_SYSLEVEL_DISP);
							queryparam.addField("ASMLEVEL_NN_C2",
									mRecordValue.ACT_ASMLEVEL_DISP);
						} else if (!EAMGenericUtility
								.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP)
								&& !EAMGenericUtility
										.isStringBlank(mRecordValue.ACT_ASMLEVEL_DISP)
								&& !EAMGenericUtility
										.isStringBlank(mRecordValue.ACT_COMPLEVEL_DISP)) {
							queryparam.addField("SYSLEVEL",
									mRecordValue.ACT_SYSLEVEL_DISP);
							queryparam.addField("ASMLEVEL",
									mRecordValue.ACT_ASMLEVEL_DISP);
							queryparam.addField("COMPLEVEL",
									mRecordValue.ACT_COMPLEVEL_DISP);
						}
						setParametersForGetActivityWarrantyWS(queryparam);
						muq.delegate = this;
						// Runs in the background; the answer comes back to QueryOnComplete under
						// the entity name GetActivityWarranty.
						muq.runRequest("GetActivityWarranty", queryparam);
					}
				}
			} else {
				// A blank task also clears organization and revision; the description was already
				// taken from position 1.
				mRecordValue.ACT_TASK = null;
				mRecordValue.ACT_TASKORG = null;
				mRecordValue.ACT_TASKREV = null;
			}
		} else if (fieldName.equals(ACT_PERSONS)) {
			// The value is stored first and then replaced by null when blank, giving the same
			// result as the other fields.
			mRecordValue.ACT_PERSONS = (String) fieldValue[0];
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				mRecordValue.ACT_PERSONS = (String) fieldValue[0];
			} else {
				mRecordValue.ACT_PERSONS = null;
			}
		} else if (fieldName.equals(ACT_EST)) {
			mRecordValue.ACT_EST = (String) fieldValue[0];
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				mRecordValue.ACT_EST = (String) fieldValue[0];
			} else {
				mRecordValue.ACT_EST = null;
			}
		} else if (fieldName.equals(ACT_START)) {
			// Moving the start keeps the gap to the end. diffdate comes from DiffInDate between
			// the old and new start, and stays 0 when there was no old start. The new start is
			// stored before calculateEndDate runs because that method reads it.
			long diffdate = 0;
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				if (mRecordValue.ACT_START != null) {
					diffdate = EAMGenericUtility.DiffInDate(
							mRecordValue.ACT_START,
							EAMGenericUtility.getStr_Dt(fieldValue[0]));
				}
				mRecordValue.ACT_START = EAMGenericUtility
						.getStr_Dt(fieldValue[0]);
				calculateEndDate(diffdate);
			} else {
				mRecordValue.ACT_START = null;
			}
		} else if (fieldName.equals(ACT_END)) {
			// After a new end date is stored, calculateStartDate pulls the start back to the end
			// if the start is now later.
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				mRecordValue.ACT_END = EAMGenericUtility
						.getStr_Dt(fieldValue[0]);
				calculateStartDate();
			} else {
				mRecordValue.ACT_END = null;
			}
		} else if (fieldName.equals(ACT_MATLIST)) {
			// The revision comes from position 2 of the lookup result; clearing the material list
			// clears its revision too.
			mRecordValue.ACT_MATLIST = (String) fieldValue[0];
			if (!EAMGenericUtility.isStringBlank(mRecordValue.ACT_MATLIST)) {
				mRecordValue.ACT_MATLISTREV = (String) fieldValue[2];
			} else {
				mRecordValue.ACT_MATLIST = null;
				mRecordValue.ACT_MATLISTREV = null;
			}
		} else if (fieldName.equals(ACT_COMPLETED)) {
			mRecordValue.ACT_COMPLETED = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_COMPLETED)) {
				mRecordValue.ACT_COMPLETED = null;
			}
		} else if (fieldName.equals(ACT_WARRANTY)) {
			// A blank value becomes "-" instead of null. Any warranty edit marks warranty as
			// decided, so later level changes no longer trigger automatic lookups that could set
			// it.
			mRecordValue.ACT_WARRANTY = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_WARRANTY)) {
				mRecordValue.ACT_WARRANTY = "-";
			}
			isWarrantyChecked = true;
		} else if (fieldName.equals(ACT_MANUFACT)) {
			mRecordValue.ACT_MANUFACT = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_MANUFACT)) {
				mRecordValue.ACT_MANUFACT = null;
			}
		} else if (fieldName.equals(ACT_NOTE)) {
			mRecordValue.ACT_NOTE = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_NOTE)) {
				mRecordValue.ACT_NOTE = null;
			}
		} else if (fieldName.equals(ACT_RPC)) {
			mRecordValue.ACT_RPC = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_RPC)) {
				mRecordValue.ACT_RPC = null;
			}
		} else if (fieldName.equals(ACT_WAP)) {
			mRecordValue.ACT_WAP = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_WAP)) {
				mRecordValue.ACT_WAP = null;
			}
		} else if (fieldName.equals(ACT_TPF)) {
			mRecordValue.ACT_TPF = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_TPF)) {
				mRecordValue.ACT_TPF = null;
			}
		} else if (fieldName.equals(ACT_SYSLEVEL_DISP)) {
			mRecordValue.ACT_SYSLEVEL_DISP = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP)) {
				mRecordValue.ACT_SYSLEVEL_DISP = null;
				mRecordValue.ACT_ASMLEVEL_DISP = null;
				mRecordValue.ACT_COMPLEVEL_DISP = null;

				try {
					if (!isWarrantyChecked) {
						if (mRecordValue.ACT_WARRANTY.equals("+")) {
							mRecordValue.ACT_WARRANTY = "-";
						}
					}
				} catch (NullPointerException e) {
					mRecordValue.ACT_WARRANTY = "-";
				}

			} else {
				// A new system level makes the lower levels stale, so they are cleared before a
				// warranty lookup with SYSLEVEL_NN_C3.
				mRecordValue.ACT_ASMLEVEL_DISP = null;
				mRecordValue.ACT_COMPLEVEL_DISP = null;
				if (!isWarrantyChecked) {
					EAMQuery muq = new EAMQuery();
					String jobNum = EAMUtility.getEamSession().getR5Events().EVT_CODE;

					QueryParameters queryparam = new QueryParameters();

					queryparam.addField("JOBNUM", jobNum);
					queryparam.addField("ORGANIZATIONCODE",
							EAMGenericUtility.getSessionUser().getLoginOrg());
					queryparam.addField("SYSLEVEL_NN_C3",
							mRecordValue.ACT_SYSLEVEL_DISP);
					setParametersForGetActivityWarrantyWS(queryparam);
					muq.delegate = this;
					muq.runRequest("GetActivityWarranty", queryparam);
				}
			}
		} else if (fieldName.equals(ACT_ASMLEVEL_DISP)) {
			mRecordValue.ACT_ASMLEVEL_DISP = (String) fieldValue[0];
			if (EAMGenericUtility
					.isStringBlank(mRecordValue.ACT_ASMLEVEL_DISP)) {
				mRecordValue.ACT_ASMLEVEL_DISP = null;
				mRecordValue.ACT_COMPLEVEL_DISP = null;

				try {
					if (!isWarrantyChecked) {
						if (mRecordValue.ACT_WARRANTY.equals("+")) {
							mRecordValue.ACT_WARRANTY = "-";
						}
					}
				} catch (NullPointerException e) {
					mRecordValue.ACT_WARRANTY = "-";
				}
			} else {
				mRecordValue.ACT_COMPLEVEL_DISP = null;
				if (!isWarrantyChecked) {
					EAMQuery muq = new EAMQuery();
					String jobNum = EAMUtility.getEamSession().getR5Events().EVT_CODE;

					QueryParameters queryparam = new QueryParameters();

					queryparam.addField("JOBNUM", jobNum);
					queryparam.addField("ORGANIZATIONCODE",
							EAMGenericUtility.getSessionUser().getLoginOrg());
					queryparam.addField("SYSLEVEL_NN_C2",
							mRecordValue.ACT_SYSLEVEL_DISP);
					queryparam.addField("ASMLEVEL_NN_C2",
							mRecordValue.ACT_ASMLEVEL_DISP);
					setParametersForGetActivityWarrantyWS(queryparam);
					muq.delegate = this;
					muq.runRequest("GetActivityWarranty", queryparam);
				}
			}
		} else if (fieldName.equals(ACT_COMPLEVEL_DISP)) {
			mRecordValue.ACT_COMPLEVEL_DISP = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_COMPLEVEL_DISP)) {
				mRecordValue.ACT_COMPLEVEL_DISP = null;

				try {
					if (!isWarrantyChecked) {
						if (mRecordValue.ACT_WARRANTY.equals("+")) {
							mRecordValue.ACT_WARRANTY = "-";
						}
					}
				} catch (NullPointerException e) {
					mRecordValue.ACT_WARRANTY = "-";
				}
			} else {
				EAMQuery muq = new EAMQuery();
				String jobNum = EAMUtility.getEamSession().getR5Events().EVT_CODE;

				QueryParameters queryparam = new QueryParameters();

				queryparam.addField("JOBNUM", jobNum);
				queryparam.addField("ORGANIZATIONCODE",
						EAMGenericUtility.getSessionUser().getLoginOrg());
				queryparam.addField("SYSLEVEL", mRecordValue.ACT_SYSLEVEL_DISP);
				queryparam.addField("ASMLEVEL", mRecordValue.ACT_ASMLEVEL_DISP);
				queryparam.addField("COMPLEVEL", mRecordValue.ACT_COMPLEVEL_DISP);
				setParametersForGetActivityWarrantyWS(queryparam);
				muq.delegate = this;
				muq.runRequest("GetActivityWarranty", queryparam);
			}
		} else if (fieldName.equals(ACT_COMPLOCATION)) {
			// Stored as given; a blank value is not turned into null here.
			mRecordValue.ACT_COMPLOCATION = (String) fieldValue[0];
		} else if (fieldName.equals("ACT_FROMPOINT")) {
			// A blank from point clears all eight from and to values. Otherwise the text is parsed
			// as a double and written back in Java's double form, so "12" becomes 12.0 and then
			// "12.0"; text that is not a number makes parseDouble throw NumberFormatException.
			// Description and geographical reference are copied from positions 1 and 2 only when
			// the lookup sent at least one of them non-blank.
			mRecordValue.ACT_FROMPOINT = (String) fieldValue[0];
			if (EAMGenericUtility
					.isStringBlank(mRecordValue.ACT_FROMPOINT)) {
				mRecordValue.ACT_FROMPOINT = null;
				mRecordValue.ACT_FROMPOINT_UPLOAD = null;
				mRecordValue.ACT_FROMREFDESC = null;
				mRecordValue.ACT_FROMGEOREF = null;
				mRecordValue.ACT_TOPOINT = null;
				mRecordValue.ACT_TOPOINT_UPLOAD = null;
				mRecordValue.ACT_TOREFDESC = null;
				mRecordValue.ACT_TOGEOREF = null;
			} else {
				mRecordValue.ACT_FROMPOINT_UPLOAD = Double
						.parseDouble(mRecordValue.ACT_FROMPOINT);
				mRecordValue.ACT_FROMPOINT = mRecordValue.ACT_FROMPOINT_UPLOAD
						.toString();
				if (fieldValue.length > 1
						&& ((!EAMGenericUtility
								.isStringBlank(fieldValue[1]) || !EAMGenericUtility
								.isStringBlank(fieldValue[2])))) {
					mRecordValue.ACT_FROMREFDESC = fieldValue[1];
					mRecordValue.ACT_FROMGEOREF = fieldValue[2];
				}
			}
		} else if (fieldName.equals("ACT_FROMREFDESC")) {
			mRecordValue.ACT_FROMREFDESC = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_FROMREFDESC)) {
				mRecordValue.ACT_FROMREFDESC = null;
			}
		} else if (fieldName.equals("ACT_FROMGEOREF")) {
			mRecordValue.ACT_FROMGEOREF = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_FROMGEOREF)) {
				mRecordValue.ACT_FROMGEOREF = null;
			}
		} else if (fieldName.equals("ACT_TOPOINT")) {
			// Mirror of the from point: a blank to point also clears the whole from/to pair.
			mRecordValue.ACT_TOPOINT = (String) fieldValue[0];
			if (EAMGenericUtility
					.isStringBlank(mRecordValue.ACT_TOPOINT)) {
				mRecordValue.ACT_FROMPOINT = null;
				mRecordValue.ACT_FROMPOINT_UPLOAD = null;
				mRecordValue.ACT_FROMREFDESC = null;
				mRecordValue.ACT_FROMGEOREF = null;
				mRecordValue.ACT_TOPOINT = null;
				mRecordValue.ACT_TOPOINT_UPLOAD = null;
				mRecordValue.ACT_TOREFDESC = null;
				mRecordValue.ACT_TOGEOREF = null;
			} else {
				mRecordValue.ACT_TOPOINT_UPLOAD = Double
						.parseDouble(mRecordValue.ACT_TOPOINT);
				mRecordValue.ACT_TOPOINT = mRecordValue.ACT_TOPOINT_UPLOAD
						.toString();
				if (fieldValue.length > 1
						&& ((!EAMGenericUtility
								.isStringBlank(fieldValue[1]) || !EAMGenericUtility
								.isStringBlank(fieldValue[2])))) {
					mRecordValue.ACT_TOREFDESC = fieldValue[1];
					mRecordValue.ACT_TOGEOREF = fieldValue[2];
				}
			}
		} else if (fieldName.equals("ACT_TOREFDESC")) {
			mRecordValue.ACT_TOREFDESC = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_TOREFDESC)) {
				mRecordValue.ACT_TOREFDESC = null;
			}
		} else if (fieldName.equals("ACT_TOGEOREF")) {
			mRecordValue.ACT_TOGEOREF = (String) fieldValue[0];
			if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_TOGEOREF)) {
				mRecordValue.ACT_TOGEOREF = null;
			}
		} else {
			// Any other field name is a user defined field; nothing is stored when the screen has
			// no user fields.
			if (this.mScreenConfig.userFields != null) {
				this.setUdfValues(fieldName, fieldValue);
			}
		}
		this.refreshRecordView();
	}

	/**
	 * Adds work accomplished and repair reason to a warranty request, only when the version
	 * feature check for "11.1" passes and only for non-blank values.
	 */
	private void setParametersForGetActivityWarrantyWS(
			QueryParameters queryparam) {
		if (EAMGenericUtility.enableFeatureForVersion("11.1")) {
			if (!EAMGenericUtility.isStringBlank(mRecordValue.ACT_WAP)) {
				queryparam.addField("WORKACCOMPLISHED", mRecordValue.ACT_WAP);
			}
			if (!EAMGenericUtility.isStringBlank(mRecordValue.ACT_RPC)) {
				queryparam.addField("REASONFORREPAIR", mRecordValue.ACT_RPC);
			}
		}
	}

	/**
	 * Stores a user defined field in additionalFields, converting by type: UDFTypeDate text
	 * through getStr_Dt, UDFTypeDate1 through getStr_DtTime, and anything else as the raw string.
	 * A blank value is stored as a null entry, so the key stays in the map.
	 */
	public void setUdfValues(String fieldName, String[] fieldValue) {
		UserDefinedFields.UDF recordData = setUDFData(fieldName);
		if (recordData.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate)) {
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				this.mRecordValue.additionalFields.put(fieldName,
						EAMGenericUtility.getStr_Dt(fieldValue[0]));
			} else {
				this.mRecordValue.additionalFields.put(fieldName, null);
			}
		} else if (recordData.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate1)) {
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				this.mRecordValue.additionalFields.put(fieldName,
						EAMGenericUtility.getStr_DtTime(fieldValue[0]));
			} else {
				this.mRecordValue.additionalFields.put(fieldName, null);
			}
		} else {
			if (!EAMGenericUtility.isStringBlank(fieldValue[0])) {
				this.mRecordValue.additionalFields.put(fieldName,
						fieldValue[0]);
			} else {
				this.mRecordValue.additionalFields.put(fieldName, null);

			}
		}
	}

	/**
	 * Keeps the start no later than the end by setting the start equal to the end. It is called
	 * right after a non-blank end is stored, so ACT_END is set when it runs.
	 */
	public void calculateStartDate() {
		if (mRecordValue.ACT_START != null
				&& mRecordValue.ACT_END.before(mRecordValue.ACT_START)) {
			mRecordValue.ACT_START = mRecordValue.ACT_END;
		}
	}

	/**
	 * Pushes the end forward after the start moves. diffdate is divided by 86400, the seconds in a
	 * day, so it is taken as seconds and truncated to whole days. For example, 172800 gives 2, and
	 * if the end is before the new start advanced by 2 through addDate, the end is set to that
	 * value. A negative difference, or a missing start or end, changes nothing.
	 */
	public void calculateEndDate(long diffdate) {
		int difference = (int) (diffdate / 86400);
		if (mRecordValue.ACT_START != null && mRecordValue.ACT_END != null) {
			if (diffdate >= 0) {
				if (mRecordValue.ACT_END.before(EAMGenericUtility.addDate(
						mRecordValue.ACT_START, Integer.toString(difference)))) {
					mRecordValue.ACT_END = EAMGenericUtility.addDate(
							mRecordValue.ACT_START,
							Integer.toString(difference));
				}
			}
		}
	}

	public void calculatedatewithouttime() {

	}

	/**
	 * Checks the record in a fixed order and stops at the first problem, showing the error on that
	 * field and returning false. User field problems arrive as a ShowMsg notification instead.
	 * When all checks pass, the base class required-field check decides.
	 */
	@Override
	public Boolean validateFields() {
		if (EAMGenericUtility.isStringBlank(mRecordValue.ACT_TRADE)) {
			showFieldError(ACT_TRADE,
					EAMGenericUtility.getString("Please enter data."));
			return false;
		}
		if (mRecordValue.ACT_PERSONS == null) {
			showFieldError(ACT_PERSONS,
					EAMGenericUtility.getString("Please enter data."));
			return false;
		} else if (!EAMGenericUtility.isStringBlank(mRecordValue.ACT_PERSONS)) {
			// People must parse as an integer from 1 to 99999999: "0" and "100000000" fail, and
			// text that is not an integer makes Integer.valueOf throw NumberFormatException.
			Integer personValue = Integer.valueOf(mRecordValue.ACT_PERSONS);
			if (personValue <= 0 | personValue >= 100000000) {
				showFieldError(
						ACT_PERSONS,
						EAMGenericUtility
								.getString("People required must be an integer in a range of 1 to 99999999."));
				return false;
			}
		}
		if (mRecordValue.ACT_EST == null) {
			showFieldError(ACT_EST,
					EAMGenericUtility.getString("Please enter data."));
			return false;
		} else {
			// Hours must lie from 0 up to, but not including, 10000000000: "9999999999.99" passes
			// and "-1" fails.
			Double estValue = Double.valueOf(mRecordValue.ACT_EST);
			if ((estValue < 0) | (Double.valueOf(estValue) >= 10000000000.00)) {
				showFieldError(
						ACT_EST,
						EAMGenericUtility
								.getString("Estimated Hours must be in a range of 0 to 9999999999.99"));
				return false;
			}
		}
		if (mRecordValue.ACT_START == null) {
			showFieldError(ACT_START,
					EAMGenericUtility.getString("Please enter data."));
			return false;
		}
		if (mRecordValue.ACT_END == null) {
			showFieldError(ACT_END,
					EAMGenericUtility.getString("Please enter data."));
			return false;
		}
		// User field validation runs only when the record has at least one additional field,
		// counting blank ones stored as null.
		if (mRecordValue.additionalFields != null
				&& mRecordValue.additionalFields.size() > 0) {
			HashMap<String, Object> obj = new HashMap<String, Object>();
			List<UserDefinedFields.UDF> udfFields = setListUDFData();
			String msg = mScreenConfig.userFields.validateUDFFields(udfFields,
					mRecordValue);
			if (!EAMGenericUtility.isStringBlank(msg)) {
				obj.put("MSG", msg);
				notify(obj, NotificationType.ShowMsg);
				return false;
			}

		}
		return super.validateInputForRequiredFields();
	}

	/**
	 * Returns true when a task code is set, and false when it is null or blank.
	 */
	public Boolean disableTaskInstructionPopupMenu() {
		if (!EAMGenericUtility.isStringBlank(mRecordValue.ACT_TASK)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when the work order in session data has a non-blank EVT_PPM.
	 */
	public Boolean disablePMCommentPopupMenu() {
		if (!EAMGenericUtility.isStringBlank(EAMSessionData.getInstance()
				.getR5Events().EVT_PPM)) {
			return true;
		}
		return false;
	}

	/**
	 * Always returns false when the "11.0" feature check passes. Otherwise it returns true only
	 * when the session record's HAS_CHECKLIST_ITEMS reads "true", ignoring case; a missing value
	 * gives false.
	 */
	public Boolean disableInspectionTasksPopupMenu() {
		if (EAMGenericUtility.enableFeatureForVersion("11.0"))
			return false;
		String check = (String) EAMSessionData.getInstance().getR5Activities().additionalFields
				.get("HAS_CHECKLIST_ITEMS");
		Boolean bValue = Boolean.valueOf(check);
		if (bValue == true)
			return true;
		else
			return false;
	}

	/**
	 * True only when ACTIVITY_HAS_CHECKLISTITEMS_UPDATED in the session record reads "true",
	 * ignoring case.
	 */
	public Boolean getCheckListUpdated() {
		String check = (String) EAMSessionData.getInstance().getR5Activities().additionalFields
				.get("ACTIVITY_HAS_CHECKLISTITEMS_UPDATED");
		Boolean bValue = Boolean.valueOf(check);
		if (bValue == true)
			return true;
		else
			return false;
	}

	/**
	 * Saves an edited activity, asking first when the checklist was filled in and the task changed
	 * since the last save. Yes sets ACT_CONFIRMDELETE to "true" and updates; No closes the dialog
	 * without saving. Without that condition, the record is updated at once.
	 */
	public void getTaskUpdated() {
		hasChecklistUpdated = getCheckListUpdated();
		if (hasChecklistUpdated == true && checklistDeleteConfirmed) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					EAMUtility.currentActivity);
			builder.setTitle(EAMGenericUtility.getString("EAM Mobile"));
			builder.setMessage(EAMGenericUtility
					.getString("Filled in checklist for this activity will be deleted. Continue?"));
			// The dialog cannot be cancelled, so one of the two buttons decides.
			builder.setCancelable(false);
			builder.setPositiveButton(
					EAMGenericUtility.getString("Yes"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mRecordValue.ACT_CONFIRMDELETE = String.valueOf(true);
							checklistDeleteConfirmed = false;
							updateActivity();
							dialog.dismiss();
						}

					});
			builder.setNegativeButton(EAMGenericUtility.getString("No"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			checklistDeleteConfirmed = false;
			updateActivity();
		}
	}

	/**
	 * Requests the work order's activity grid, WCJOBS_ACT_IPAD, filtered by the job number. The
	 * progress indicator shown here is hidden in QueryOnComplete, whose grid branch builds the
	 * list.
	 */
	public void getActivities() {
		EAMUtility.currentActivity.showHideProgress(true);
		EAMQuery muq = new EAMQuery();
		String jobNum = EAMUtility.getEamSession().getR5Events().EVT_CODE;

		QueryParameters queryParam = new QueryParameters();
		queryParam.addOptionalParameter("param.jobnum", jobNum, "TEXT");
		muq.delegate = this;
		muq.getGrid("WCJOBS_ACT_IPAD", "",
				GridQueryType.GridQueryTypeList, 500, 1, queryParam, "3276");
	}

	/**
	 * Opens the row at index. It records the index as position, takes the activity code from
	 * column 1 (where buildChildListView puts it), stores it as the session's selected activity
	 * and loads that record. The position is set first because the model response reads the task
	 * description from that row.
	 */
	public void getActivity(int index) {
		setPosition(index);
		String[] gridData = activityGridData.fieldValues.get(index);
		String activity = gridData[1];
		mSession.activitySelected= activity;
		getActivity();
	}

	/**
	 * Loads one activity by job number, login organization and the session's selected activity.
	 * The R5ACTIVITIES branch of QueryOnComplete replaces mRecordValue with the result.
	 */
	public void getActivity() {
		EAMUtility.currentActivity.showHideProgress(true);
		// create the query object
		EAMQuery eamQuery = new EAMQuery();
		String jobNum = EAMUtility.getEamSession().getR5Events().EVT_CODE;
		String activity = EAMUtility.getEamSession().activitySelected;
		QueryParameters queryParams = new QueryParameters();

		queryParams.addField("JOBNUM", jobNum);
		queryParams.addField("ORGANIZATIONCODE", EAMGenericUtility
				.getSessionUser().getLoginOrg());
		queryParams.addField("ACTIVITYCODE", activity);

		eamQuery.delegate = this;
		eamQuery.getModel("R5ACTIVITIES", queryParams);
	}

	/**
	 * Asks the server for the defaults of a new activity on the current work order. The
	 * GetActivityDefault branch of QueryOnComplete writes them into the existing record.
	 */
	public void getDefaultActivity() {
		EAMUtility.currentActivity.showHideProgress(true);
		// create the query object
		EAMQuery eamQuery = new EAMQuery();
		String jobNum = EAMUtility.getEamSession().getR5Events().EVT_CODE;

		QueryParameters queryParams = new QueryParameters();

		queryParams.addField("JOBNUM", jobNum);
		queryParams.addField("ORGANIZATIONCODE", EAMGenericUtility
				.getSessionUser().getLoginOrg());
		eamQuery.delegate = this;
		eamQuery.runRequest("GetActivityDefault", queryParams);
	}

	/**
	 * Stamps the work order and login organization on the record and remembers its activity code
	 * as the selected one before sending it. When a system level is set, the display levels are
	 * copied into the upload fields first. On success QueryOnComplete appends a list row built
	 * from this record, which needs the activity grid to have been loaded.
	 */
	public void addActivity() {
		EAMUtility.currentActivity.showHideProgress(true);

		// create the query object
		EAMQuery musq = new EAMQuery();

		String jobNum = EAMUtility.getEamSession().getR5Events().EVT_CODE;
		mRecordValue.ACT_EVENT = jobNum;
		mRecordValue.ACT_EVENTORG = EAMGenericUtility.getSessionData()
				.getLogInUser().getLoginOrg();

		mSession.activitySelected = mRecordValue.ACT_ACT;

		musq.delegate = this;
		if (!EAMGenericUtility.isStringBlank(this.mRecordValue.ACT_SYSLEVEL_DISP))
			updateVMRSCodeXMLPathVarToServer(this.mRecordValue);
		musq.addModel(mRecordValue);
	}

	/**
	 * Sends the edited record after the same level conversion as addActivity. On success the row
	 * at position is rebuilt from the record.
	 */
	public void updateActivity() {
		EAMUtility.currentActivity.showHideProgress(true);

		// create the query object
		EAMQuery musq = new EAMQuery();
		musq.delegate = this;
		if (!EAMGenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP)) {

			updateVMRSCodeXMLPathVarToServer(mRecordValue);
		}

		musq.updateModel(mRecordValue);
	}

	/**
	 * Copies the display levels into exactly one of three upload sets, chosen by how many levels
	 * are filled, and nulls the others. For system "S", assembly "A" and no component,
	 * SYSLEVEL_NN_C2 gets "S" and ASMLEVEL_NN_C2 gets "A", while SYSLEVEL_NN_C3 and the plain trio
	 * become null. Other mixes, such as system and component without assembly, change nothing. It
	 * reads and writes mRecordValue, and both callers pass that same object.
	 */
	public void updateVMRSCodeXMLPathVarToServer(R5ACTIVITIES activities) {

		if (!EAMGenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP)
				&& !EAMGenericUtility.isStringBlank(mRecordValue.ACT_ASMLEVEL_DISP)
				&& EAMGenericUtility
						.isStringBlank(mRecordValue.ACT_COMPLEVEL_DISP)) {
			mRecordValue.ACT_SYSLEVEL_NN_C2 = mRecordValue.ACT_SYSLEVEL_DISP;
			mRecordValue.ACT_ASMLEVEL_NN_C2 = mRecordValue.ACT_ASMLEVEL_DISP;
			mRecordValue.ACT_SYSLEVEL_NN_C3 = null;
			mRecordValue.ACT_SYSLEVEL = null;
			mRecordValue.ACT_ASMLEVEL = null;
			mRecordValue.ACT_COMPLEVEL = null;
		} else if (!EAMGenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP)
				&& EAMGenericUtility.isStringBlank(mRecordValue.ACT_ASMLEVEL_DISP)
				&& EAMGenericUtility
						.isStringBlank(mRecordValue.ACT_COMPLEVEL_DISP)) {
			mRecordValue.ACT_SYSLEVEL_NN_C3 = mRecordValue.ACT_SYSLEVEL_DISP;
			mRecordValue.ACT_SYSLEVEL_NN_C2 = null;
			mRecordValue.ACT_ASMLEVEL_NN_C2 = null;
			mRecordValue.ACT_SYSLEVEL = null;
			mRecordValue.ACT_ASMLEVEL = null;
			mRecordValue.ACT_COMPLEVEL = null;
		} else if (!EAMGenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP)
				&& !EAMGenericUtility.isStringBlank(mRecordValue.ACT_ASMLEVEL_DISP)
				&& !EAMGenericUtility
						.isStringBlank(mRecordValue.ACT_COMPLEVEL_DISP)) {
			mRecordValue.ACT_SYSLEVEL = mRecordValue.ACT_SYSLEVEL_DISP;
			mRecordValue.ACT_ASMLEVEL = mRecordValue.ACT_ASMLEVEL_DISP;
			mRecordValue.ACT_COMPLEVEL = mRecordValue.ACT_COMPLEVEL_DISP;
			mRecordValue.ACT_SYSLEVEL_NN_C3 = null;
			mRecordValue.ACT_SYSLEVEL_NN_C2 = null;
			mRecordValue.ACT_ASMLEVEL_NN_C2 = null;
		}
	}

	/**
	 * Removes the record on the server. The delete branch of QueryOnComplete only notifies and
	 * redraws; it leaves activityGridData as it is.
	 */
	public void deleteActivity() {
		EAMUtility.currentActivity.showHideProgress(true);
		// create the query object
		EAMQuery musq = new EAMQuery();
		musq.delegate = this;
		musq.removeModel(mRecordValue);
	}

	// EAMQuery Delegate Implementation

	@Override
	public void QueryOnComplete(EAMQueryResponse response) {
		// Every answer first hides the progress indicator. Success is split by request type into
		// add, sync (update) and delete. Everything else is told apart by entity name: a loaded
		// R5ACTIVITIES model, GetActivityDefault, GetActivityWarranty or the WCJOBS_ACT_IPAD grid.
		// A failure notifies only when the response carries a fault.
		EAMUtility.currentActivity.showHideProgress(false);

		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			if (response.requestType == QueryRequestType.QueryRequestTypeAdd) {
				if (response.entityName.equals("R5ACTIVITIES")) {
					// The local map shadows the field and is only passed to notify; the new list
					// row is built from the field mRecordValue. Position moves to the new last row
					// so a later update replaces that row.
					HashMap<String, Object> mRecordValue = (HashMap<String, Object>) response.data
							.get(0);
					activityGridData.addRowToGrid(getChildListViewRecord());
					setPosition(activityGridData.fieldValues.size() - 1);
					notify(mRecordValue, NotificationType.AddActivity);
				}
			} else if (response.requestType == QueryRequestType.QueryRequestTypeSync) {
				if (response.entityName.equals("R5ACTIVITIES")) {
					HashMap<String, Object> mRecordValue = (HashMap<String, Object>) response.data
							.get(0);
					// A successful update rebuilds the row at the current position when the
					// position is not negative.
					int position = getPosition();
					if (position >= 0) {
						activityGridData.updateRowInGrid(
								getChildListViewRecord(), position);
					}
					notify(mRecordValue, NotificationType.AddActivity);
				}
			} else if (response.requestType == QueryRequestType.QueryRequestTypeDelete) {
				HashMap<String, Object> mRecordValue = (HashMap<String, Object>) response.data
						.get(0);
				notify(mRecordValue,
						NotificationType.DeleteActivitySuccessful);
				this.refreshRecordView();
			} else {
				if (response.entityName.equals("R5ACTIVITIES")) {
					// Replaces the edited record with the loaded one. Session data still holds the
					// old object until setR5Activities further down.
					mRecordValue = (R5ACTIVITIES) (response.data.get(0));

					// When any level data came back, the upload fields are moved into the display
					// fields the screen edits.
					if (!EAMGenericUtility
							.isStringBlank(mRecordValue.ACT_SYSLEVEL_NN_C3)
							|| !EAMGenericUtility
									.isStringBlank(mRecordValue.ACT_SYSLEVEL_NN_C2)
							|| !EAMGenericUtility
									.isStringBlank(mRecordValue.ACT_SYSLEVEL)
							|| !EAMGenericUtility
									.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP))
						setVMRSCodeXMLPathForDisplay(mRecordValue);

					// Completed and warranty are normalized to "true" or "false": "+" and "true"
					// give "true", and anything else, including null, gives "false". A true
					// warranty also counts as decided.
					String check = mRecordValue.ACT_COMPLETED;
					if (check != null
							&& (check.equals("+") || check.equals("true"))) {
						mRecordValue.ACT_COMPLETED = String.valueOf(true);
					} else {
						mRecordValue.ACT_COMPLETED = String.valueOf(false);
					}
					check = mRecordValue.ACT_WARRANTY;
					if (check != null
							&& (check.equals("+") || check.equals("true"))) {
						mRecordValue.ACT_WARRANTY = String.valueOf(true);
						isWarrantyChecked = true;
					} else {
						mRecordValue.ACT_WARRANTY = String.valueOf(false);
					}

					// An estimate equal to zero, such as "0.00", is shown as "0".
					if (Double.valueOf(mRecordValue.ACT_EST).equals(0.00))
						mRecordValue.ACT_EST = "0";
					// The linear reference section is shown only when the record has a unit of
					// measure for it.
					if (mRecordValue.LINEARREFUOM != null) {
						hideLASection(false);
					} else {
						hideLASection(true);
					}

					// When both numeric points are present, the text fields are rebuilt from them,
					// so 5.0 becomes "5.0".
					if (mRecordValue.ACT_FROMPOINT_UPLOAD != null
							&& mRecordValue.ACT_TOPOINT_UPLOAD != null) {
						mRecordValue.ACT_FROMPOINT = mRecordValue.ACT_FROMPOINT_UPLOAD
								.toString();
						mRecordValue.ACT_TOPOINT = mRecordValue.ACT_TOPOINT_UPLOAD
								.toString();
					}

					/*
					 * Store the record in Local SessionData
					 */
					EAMSessionData.getInstance().setR5Activities(mRecordValue);
					if (mRecordValue.additionalFields != null
							&& mRecordValue.additionalFields.size() > 0) {
						// Permission flags are recomputed only when the record has additional
						// fields; otherwise the previous values stay. Delete permission is
						// recomputed only in disconnected mode.
						if (!EAMGenericUtility
								.isStringBlank((String) (mRecordValue.additionalFields
										.get("WORKORDEREXT_JTAUTH_CAN_UPDATE")))
								&& !Boolean
										.valueOf((String) (mRecordValue.additionalFields
												.get("WORKORDEREXT_JTAUTH_CAN_UPDATE")))) {
							mbJTAuthReadOnly = false;
						} else {
							mbJTAuthReadOnly = true;
						}
						if (Boolean
								.valueOf((String) (mRecordValue.additionalFields
										.get("WORKORDEREXT_HAS_DEPARTMENT_SECURITY")))) {
							mbDepartmentSecurityReadOnly = true;
						} else {
							mbDepartmentSecurityReadOnly = false;
						}
						if (Boolean
								.valueOf((String) (mRecordValue.additionalFields
										.get("WORKORDEREXT_IS_WORKREQUEST")))) {
							mbIsWorkRequest = true;
						} else {
							mbIsWorkRequest = Boolean.FALSE;
						}
						if (Boolean
								.valueOf((String) (mRecordValue.additionalFields
										.get("WORKORDEREXT_IS_COMPLETED")))) {
							mbIsWorkOrderCompleted = true;
						} else {
							mbIsWorkOrderCompleted = Boolean.FALSE;
						}
						if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
							if (!EAMGenericUtility
									.isStringBlank((String) (mRecordValue.additionalFields
											.get("WORKORDEREXT_JTAUTH_CAN_DELETE")))
									&& !Boolean
											.valueOf((String) (mRecordValue.additionalFields
													.get("WORKORDEREXT_JTAUTH_CAN_DELETE")))) {
								mbJTAuthIsDelete = false;
							} else {
								mbJTAuthIsDelete = true;
							}
						}
					}
					// The task description is read from the list row at position. It is empty when
					// there is no grid or that cell is blank.
					mRecordValue.ACT_TASK_DESC = getGridDataFieldValue("ACT_TASK_DESC");
					notify(null, NotificationType.GetActivity);
					this.refreshRecordView();
				} else if (response.entityName.equals("GetActivityDefault")) {
					HashMap<String, Object> mRecordValue = (HashMap<String, Object>) response.data
							.get(0);
					// Defaults fill the existing record. The activity code and dates are taken
					// only when present, while people, completed, header object and organization
					// are overwritten even with null.
					if ((String) (mRecordValue
							.get("ACTIVITYDEFAULT_ACTIVITYCODE")) != null) {
						this.mRecordValue.ACT_ACT = ((String) (mRecordValue
								.get("ACTIVITYDEFAULT_ACTIVITYCODE")));
					}
					if ((Date) (mRecordValue
							.get("ACTIVITYDEFAULT_ACTIVITYSTARTDATE")) != null) {
						this.mRecordValue.ACT_START = ((Date) (mRecordValue
								.get("ACTIVITYDEFAULT_ACTIVITYSTARTDATE")));
					}
					if ((Date) (mRecordValue
							.get("ACTIVITYDEFAULT_ACTIVITYENDDATE")) != null) {
						this.mRecordValue.ACT_END = ((Date) (mRecordValue
								.get("ACTIVITYDEFAULT_ACTIVITYENDDATE")));
					}
					this.mRecordValue.ACT_PERSONS = (String) (mRecordValue
							.get("ACTIVITYDEFAULT_PERSONS"));
					this.mRecordValue.ACT_COMPLETED = (String) (mRecordValue
							.get("ACTIVITYDEFAULT_COMPLETED"));
					String varTemp = (String) (mRecordValue
							.get("ACTIVITYDEFAULT_WARRANTY"));
					// Warranty becomes "true" for "+" or "true" and "false" otherwise, and
					// isWarrantyChecked follows it. A missing warranty throws NullPointerException
					// on equals; the catch stores "-" and leaves warranty undecided.
					try {
						if (!varTemp.equals("+") && !varTemp.equals("true")) {
							this.mRecordValue.ACT_WARRANTY = String
									.valueOf(false);
						} else {
							this.mRecordValue.ACT_WARRANTY = String
									.valueOf(true);
							isWarrantyChecked = true;
						}
						if (this.mRecordValue.ACT_WARRANTY.equals("true"))
							isWarrantyChecked = true;
						else
							isWarrantyChecked = false;
					} catch (Exception e) {
						this.mRecordValue.ACT_WARRANTY = "-";
						isWarrantyChecked = false;
					}

					this.mRecordValue.ACT_HEADER_OBJECT = (String) (mRecordValue
							.get("ACTIVITYDEFAULT_HEADER_OBJECT"));
					this.mRecordValue.ACT_HEADER_OBJECT_ORG = (String) (mRecordValue
							.get("ACTIVITYDEFAULT_HEADER_OBJECT_ORG"));

					String linearRefUom = (String) (mRecordValue
							.get("ACTIVITYDEFAULT_LINEARREFUOM"));
					if (linearRefUom != null) {
						this.mRecordValue.LINEARREFUOM = linearRefUom;
						hideLASection(false);
					} else {
						hideLASection(true);
					}
					/*
					 * Store the default record in Local SessionData
					 */
					EAMSessionData.getInstance().setR5Activities(
							this.mRecordValue);
					// Same permission rules as the model branch, read here straight from the
					// response map. Delete permission is not touched.
					if (!EAMGenericUtility
							.isStringBlank((String) (mRecordValue
									.get("WORKORDEREXT_JTAUTH_CAN_UPDATE")))
							&& !Boolean
									.valueOf((String) (mRecordValue
											.get("WORKORDEREXT_JTAUTH_CAN_UPDATE")))) {
						mbJTAuthReadOnly = false;
					} else {
						mbJTAuthReadOnly = true;
					}
					if (Boolean
							.valueOf((String) (mRecordValue
									.get("WORKORDEREXT_HAS_DEPARTMENT_SECURITY")))) {
						mbDepartmentSecurityReadOnly = true;
					} else {
						mbDepartmentSecurityReadOnly = false;
					}
					if (Boolean
							.valueOf((String) (mRecordValue
									.get("WORKORDEREXT_IS_WORKREQUEST")))) {
						mbIsWorkRequest = true;
					} else {
						mbIsWorkRequest = Boolean.FALSE;
					}
					if (Boolean
							.valueOf((String) (mRecordValue
									.get("WORKORDEREXT_IS_COMPLETED")))) {
						mbIsWorkOrderCompleted = true;
					} else {
						mbIsWorkOrderCompleted = Boolean.FALSE;
					}
					// Base class defaults are applied first, then all from/to point values are
					// cleared for the new activity.
					assignDefaultValues();
					setDefaultLinearAssetSection();
					notify(null, NotificationType.GetDefaultActivity);
					this.refreshRecordView();
				}

				else if (response.entityName.equals("GetActivityWarranty")) {
					HashMap<String, Object> mRecordValue = (HashMap<String, Object>) response.data
							.get(0);

					// Acts only when the server reports "true" and warranty has not been decided.
					// Listeners hear GetActivityWarranty, the record's warranty becomes "true",
					// the screen is redrawn and the user sees an alert. Any other answer changes
					// nothing.
					String varTemp = (String) (mRecordValue.get("WARRANTY"));
					if (varTemp != null && varTemp.equals("true")
							&& !isWarrantyChecked) {
						notify(null, NotificationType.GetActivityWarranty);
						this.mRecordValue.ACT_WARRANTY = String.valueOf(true);
						this.refreshRecordView();

						EAMUtility.currentActivity
								.showAlertBox(
										EAMGenericUtility
												.getString("This Equipment is under warranty."));
					}
				}

				else if (response.entityName.equals("WCJOBS_ACT_IPAD")) {
					// The column layout is loaded and kept in mChildListViewFields, because later
					// add and update rows are built from it. Then the grid rows are built and the
					// screen is told to show them.
					buildChildListView(response.gridData, mChildListViewFields = getChildListViewFields("GCJACT_IPAD"));

					notify(null, NotificationType.ShowActivities);
				}
			}
		} else {
			if (response != null) {
				if (response.fault != null) {
					// For a fault that names a user defined field, the field reference is
					// upper-cased to find its UDF. The response's field label is replaced by that
					// field's label before listeners receive the fault.
					String ref = response.getFieldReference();
					if (ref != null && response.isUserDefinedField() == true) {
						UserDefinedFields.UDF udfrecordtemp = setUDFData(ref.toUpperCase(Locale.US));
						if (udfrecordtemp != null) {
							response.setFieldLabel(udfrecordtemp.UDF_FIELDLABEL);
						}
					}
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("fault", response.getFault());
					notify(dataMap, NotificationType.Failure);
				}
			}
		}
	}

	/**
	 * Hides or shows the linear reference section and its six point fields together.
	 */
	private void hideLASection(Boolean isHidden) {
		setSectionHidden(LASecName, isHidden);
		setFieldHidden("ACT_FROMPOINT", isHidden);
		setFieldHidden("ACT_FROMREFDESC", isHidden);
		setFieldHidden("ACT_FROMGEOREF", isHidden);
		setFieldHidden("ACT_TOPOINT", isHidden);
		setFieldHidden("ACT_TOREFDESC", isHidden);
		setFieldHidden("ACT_TOGEOREF", isHidden);
	}

	/**
	 * Clears all eight from/to point values and redraws; called after the defaults for a new
	 * activity are applied.
	 */
	private void setDefaultLinearAssetSection() {
		mRecordValue.ACT_FROMPOINT = null;
		mRecordValue.ACT_FROMPOINT_UPLOAD = null;
		mRecordValue.ACT_FROMREFDESC = null;
		mRecordValue.ACT_FROMGEOREF = null;
		mRecordValue.ACT_TOPOINT = null;
		mRecordValue.ACT_TOPOINT_UPLOAD = null;
		mRecordValue.ACT_TOREFDESC = null;
		mRecordValue.ACT_TOGEOREF = null;
		this.refreshRecordView();
	}

	/**
	 * Both point description fields show the record's linear reference unit of measure.
	 */
	@Override
	public HashMap<String, String> getSpecialFieldMap() {
		HashMap<String, String> fieldMap = new HashMap<String, String>();
		fieldMap.put("ACT_FROMPOINT_DESC", mRecordValue.LINEARREFUOM);
		fieldMap.put("ACT_TOPOINT_DESC", mRecordValue.LINEARREFUOM);
		return fieldMap;
	}

	/**
	 * Reverse of updateVMRSCodeXMLPathVarToServer: moves whichever upload set came back into the
	 * display fields and nulls the upload values, so a later save derives them again. The _NN_C2
	 * set is used only when its component value is blank, the _NN_C3 set only when its assembly
	 * and component values are blank, and the plain trio only when all three are filled. Otherwise
	 * the display fields stay as loaded.
	 */
	public void setVMRSCodeXMLPathForDisplay(R5ACTIVITIES activities) {

		if (!EAMGenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL_NN_C2)
				&& !EAMGenericUtility.isStringBlank(mRecordValue.ACT_ASMLEVEL_NN_C2)
				&& EAMGenericUtility.isStringBlank(mRecordValue.ACT_COMPLEVEL_N_C2)) {
			mRecordValue.ACT_SYSLEVEL_DISP = mRecordValue.ACT_SYSLEVEL_NN_C2;
			mRecordValue.ACT_ASMLEVEL_DISP = mRecordValue.ACT_ASMLEVEL_NN_C2;
			mRecordValue.ACT_SYSLEVEL_NN_C2 = null;
			mRecordValue.ACT_ASMLEVEL_NN_C2 = null;
		} else if (!EAMGenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL_NN_C3)
				&& EAMGenericUtility.isStringBlank(mRecordValue.ACT_ASMLEVEL_N_C3)
				&& EAMGenericUtility.isStringBlank(mRecordValue.ACT_COMPLEVEL_N_C3)) {
			mRecordValue.ACT_SYSLEVEL_DISP = mRecordValue.ACT_SYSLEVEL_NN_C3;
			mRecordValue.ACT_SYSLEVEL_NN_C3 = null;
		} else if (!EAMGenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL)
				&& !EAMGenericUtility.isStringBlank(mRecordValue.ACT_ASMLEVEL)
				&& !EAMGenericUtility.isStringBlank(mRecordValue.ACT_COMPLEVEL)) {
			mRecordValue.ACT_SYSLEVEL_DISP = mRecordValue.ACT_SYSLEVEL;
			mRecordValue.ACT_ASMLEVEL_DISP = mRecordValue.ACT_ASMLEVEL;
			mRecordValue.ACT_COMPLEVEL_DISP = mRecordValue.ACT_COMPLEVEL;
			mRecordValue.ACT_SYSLEVEL = null;
			mRecordValue.ACT_ASMLEVEL = null;
			mRecordValue.ACT_COMPLEVEL = null;
		}

	}

	/**
	 * Replaces activityGridData with a grid rebuilt from the given one using only the activity,
	 * trade, start date and material list columns, and sets matching localized labels.
	 */
	public void BuildActivityList(EAMGridData vacGridData) {
		if (activityGridData == null)
			activityGridData = new EAMGridData();
		fieldLables = new String[] { EAMGenericUtility.getString("Activity"),
				EAMGenericUtility.getString("Trade"),
				EAMGenericUtility.getString("Start Date"),
				EAMGenericUtility.getString("Mat List") };

		String[] fieldNames = new String[] { LIST_ACTIVITY, LIST_TRADE,
				LIST_STARTDATE, LIST_MATLCODE };

		activityGridData = vacGridData.reBuildGridForChildListView(fieldNames);
	}

	/**
	 * Nulls the editable activity values and empties the user defined fields. Work order,
	 * organization, header object and linear reference values are kept.
	 */
	public void resetRecord() {
		mRecordValue.ACT_ACT = null;
		mRecordValue.ACT_NOTE = null;
		mRecordValue.ACT_TRADE = null;
		mRecordValue.ACT_PERSONS = null;
		mRecordValue.ACT_EST = null;
		mRecordValue.ACT_START = null;
		mRecordValue.ACT_END = null;
		mRecordValue.ACT_TASK = null;
		mRecordValue.ACT_TASKORG = null;
		mRecordValue.ACT_TASKREV = null;
		mRecordValue.ACT_MATLIST = null;
		mRecordValue.ACT_MATLISTREV = null;
		mRecordValue.ACT_COMPLETED = null;
		mRecordValue.ACT_CONFIRMDELETE = null;
		mRecordValue.ACT_DURATION = null;
		mRecordValue.ACT_SYSLEVEL_DISP = null;
		mRecordValue.ACT_ASMLEVEL_DISP = null;
		mRecordValue.ACT_COMPLEVEL_DISP = null;
		mRecordValue.ACT_COMPLOCATION = null;
		mRecordValue.ACT_RPC = null;
		mRecordValue.ACT_WAP = null;
		mRecordValue.ACT_TPF = null;
		mRecordValue.ACT_MANUFACT = null;
		mRecordValue.ACT_WARRANTY = null;
		mRecordValue.additionalFields.clear();
	}

	/**
	 * Required and read-only states follow isEnabled, with three exceptions. The task is never
	 * required, the material list is always read-only in disconnected mode, and once the record
	 * has an activity code that field is locked and optional. User defined fields receive the
	 * inverse flag.
	 */
	public void enableFields(boolean isEnabled) {
		setFieldRequired(ACT_EVENT, isEnabled);
		setFieldRequired(ACT_ACT, isEnabled);
		setFieldRequired(ACT_TRADE, isEnabled);
		setFieldRequired(ACT_TASK, false);
		setFieldRequired(ACT_PERSONS, isEnabled);
		setFieldRequired(ACT_EST, isEnabled);
		if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
			setFieldReadonly(ACT_MATLIST, true);
		} else {
			setFieldReadonly(ACT_MATLIST, !isEnabled);
		}
		setFieldReadonly(ACT_TRADE, !isEnabled);
		setFieldReadonly(ACT_PERSONS, !isEnabled);
		setFieldReadonly(ACT_NOTE, !isEnabled);
		setFieldReadonly(ACT_EST, !isEnabled);
		setFieldReadonly(ACT_TASK, !isEnabled);
		setFieldReadonly(ACT_START, !isEnabled);
		setFieldReadonly(ACT_END, !isEnabled);
		setFieldReadonly(ACT_COMPLETED, !isEnabled);

		if (mRecordValue.ACT_ACT != null) {
			setFieldRequired(ACT_ACT, false);
			setFieldReadonly(ACT_ACT, true);
		}
		enableDisableUDFFields(!isEnabled);
	}

	/**
	 * Runs the base check, then refuses on the first of department security, missing work order
	 * authorization, work request status or completed status, appending its message. A null msg is
	 * replaced by a local builder, so the text then reaches the user only through the ShowMsg
	 * notification, which is sent only when displayMsg was set.
	 */
	@Override
	public Boolean canInsert(StringBuilder msg) {
		String eventnum = EAMSessionData.getInstance().getR5Events().EVT_CODE;
		if (msg == null) {
			msg = new StringBuilder();
		}
		Boolean bCanInsert = super.canInsert(msg);
		if (bCanInsert) {
			if (mbDepartmentSecurityReadOnly) {
				bCanInsert = false;
				msg.append(EAMGenericUtility
						.getString("Permission to update this record is denied due to insufficient department security rights."));
			} else if (!mbJTAuthReadOnly) {
				bCanInsert = false;
				msg.append(EAMGenericUtility
						.getString("Work Order authorization denied for work order.")
						+ " " + eventnum);
			} else if (mbIsWorkRequest) {
				bCanInsert = false;
				msg.append(EAMGenericUtility
						.getString("Records cannot be created for the work order while status is Work Request."));
			}

			else if (mbIsWorkOrderCompleted) {
				bCanInsert = false;
				msg.append(EAMGenericUtility
						.getString("The current status of this work order does not allow additions or modifications to this page."));
			}
		}
		if (bCanInsert == false && displayMsg) {
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("MSG", msg.toString());
			notify(dataMap, NotificationType.ShowMsg);
		}
		displayMsg = false;
		return bCanInsert;
	}

	/**
	 * Same checks as canInsert, with two differences: work request status reports the
	 * completed-status message, and a deferred activity check applies even when the other checks
	 * pass. That check forces displayMsg, so its message is always shown. The event number in the
	 * authorization message comes from the session record.
	 */
	@Override
	public Boolean canUpdate(StringBuilder msg) {
		String eventnum = EAMSessionData.getInstance().getR5Activities().ACT_EVENT;
		if (msg == null) {
			msg = new StringBuilder();
		}
		Boolean bCanUpdate = super.canUpdate(msg);
		if (bCanUpdate) {
			if (mbDepartmentSecurityReadOnly) {
				bCanUpdate = false;
				msg.append(EAMGenericUtility
						.getString("Permission to update this record is denied due to insufficient department security rights."));
			} else if (!mbJTAuthReadOnly) {
				bCanUpdate = false;
				msg.append(EAMGenericUtility
						.getString("Work Order authorization denied for work order.")
						+ " " + eventnum);
			} else if (mbIsWorkRequest) {
				bCanUpdate = false;
				msg.append(EAMGenericUtility
						.getString("The current status of this work order does not allow additions or modifications to this page."));
			}

			else if (mbIsWorkOrderCompleted) {
				bCanUpdate = false;
				msg.append(EAMGenericUtility
						.getString("The current status of this work order does not allow additions or modifications to this page."));
			}
		}

		// A deferred activity cannot be updated
		if (EAMGenericUtility.equal(mRecordValue.ACT_DEFERMAINTENANCE, "+")
				|| EAMGenericUtility.equal(mRecordValue.ACT_DEFERMAINTENANCE, "true")) {
			bCanUpdate = false;
			msg.append(EAMGenericUtility
					.getString("Cannot update a deferred activity."));
			displayMsg = true;
		}
		if (bCanUpdate == false && displayMsg) {
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("MSG", msg.toString());
			notify(dataMap, NotificationType.ShowMsg);
		}
		displayMsg = false;
		return bCanUpdate;
	}

	// Escapes single quotes so a value can be embedded in a SQL string literal
	private static String escapeSqlValue(String value) {
		// For example, 10'A becomes 10''A, so the quote cannot end the SQL literal early.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Loads the first row of the local start-time table into booEvent, booAct and booStartDate and
	 * marks an activity as started. With no rows nothing changes, including isWOActStarted.
	 */
	public void getStartTime() {
		DBManager dbManager = new DBManager();
		EAMGridData startDateTime = dbManager
				.getData("select BOO_EVENT, BOO_ACT, datetime(BOO_START) as BOO_START from R5ACTIVITYSTARTTIME");
		if (startDateTime.fieldValues.size() != 0) {
			booEvent = (startDateTime.getFieldAsString("BOO_EVENT", 0));
			booAct = (startDateTime.getFieldAsString("BOO_ACT", 0));
			booStartDate = startDateTime.getFieldAsDate("BOO_START", 0);
			isWOActStarted = true;
		}
	}

	/**
	 * True when the local start-time table holds a row for exactly this work order and activity.
	 */
	public Boolean isWorkOrderActivityStarted(String event, String activity) {
		DBManager dbManager = new DBManager();
		String sql = String
				.format("select BOO_EVENT, BOO_ACT, datetime(BOO_START) as BOO_START from R5ACTIVITYSTARTTIME WHERE BOO_EVENT = '%s' AND BOO_ACT = '%s'",
						escapeSqlValue(event), escapeSqlValue(activity));
		EAMGridData startDateTime = dbManager.getData(sql);
		return startDateTime.fieldValues.size() != 0 ? Boolean.TRUE
				: Boolean.FALSE;
	}

	/**
	 * Answers from the booked-labor map filled by the last buildChildListView, keyed by activity
	 * code only. A missing entry, or any value but "+", gives false.
	 */
	private Boolean isWorkOrderActivityHasBookLabor(String event, String activity) {
		String value = mActivityHasBookedLabor.get(activity);
		if ("+".equals(value)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Inserts only when the table is empty: a row with the current organization time for this
	 * record's work order and activity, after which booAct is set and isWOActStarted is set false.
	 * When a row exists, nothing is inserted; its time is parsed into booStartDate and
	 * isWOActStarted becomes true. The yyyy-MM-dd HH:mm:ss pattern matches the datetime() text
	 * read back, and a parse failure is logged with booStartDate kept.
	 */
	public void insertStartTime() {
		EAMGridData startDateTime;
		DBManager dbManager = new DBManager();
		startDateTime = dbManager
				.getData("select datetime(BOO_START) as BOO_START from R5ACTIVITYSTARTTIME");
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateToStr = dateFormat.format(EAMGenericUtility
				.currentOrgDate());
		String sql = String.format(
				"insert into R5ACTIVITYSTARTTIME values('%s', '%s', datetime('%s'))",
				escapeSqlValue(mRecordValue.ACT_EVENT),
				escapeSqlValue(mRecordValue.ACT_ACT), dateToStr);
		if (startDateTime.fieldValues.size() == 0) {
			dbManager.executeNonQuery(sql);
			isWOActStarted = false;
			booAct = mRecordValue.ACT_ACT;
		} else {
			String[] rowdata = startDateTime.fieldValues.get(0);
			try {
				booStartDate = dateFormat.parse(rowdata[0]);
			} catch (ParseException e) {
				Logger.printStackTrace(e);
			}
			isWOActStarted = true;
		}
	}

	/**
	 * Looks only at the first start-time row. With checkCondition true it deletes that row only
	 * when it belongs to this record's work order and activity; with false it deletes it
	 * regardless. An empty table does nothing.
	 */
	public void deleteStartTime(Boolean checkCondition) {
		EAMGridData startDateTime;
		DBManager dbManager = new DBManager();
		startDateTime = dbManager
				.getData("select datetime(BOO_START) as BOO_START,BOO_EVENT,BOO_ACT  from R5ACTIVITYSTARTTIME");
		if (startDateTime.fieldValues.size() != 0) {
			String booEvent = (startDateTime.getFieldAsString("BOO_EVENT", 0));
			String booAct = (startDateTime.getFieldAsString("BOO_ACT", 0));
			if (checkCondition) {
				if (booEvent.equals(mRecordValue.ACT_EVENT)
						&& booAct.equals(mRecordValue.ACT_ACT)) {
					String sql = String
							.format("delete from R5ACTIVITYSTARTTIME where BOO_EVENT = '%s' and BOO_ACT = '%s'",
									escapeSqlValue(booEvent), escapeSqlValue(booAct));
					dbManager.executeNonQuery(sql);
				}
			} else {
				String sql = String
						.format("delete from R5ACTIVITYSTARTTIME where BOO_EVENT = '%s' and BOO_ACT = '%s'",
								escapeSqlValue(booEvent), escapeSqlValue(booAct));
				dbManager.executeNonQuery(sql);
			}
		}
	}

	/**
	 * Deletes the start-time row of the given work order and activity, if one exists.
	 */
	public void deleteStartTime(String eventCode, String activityCode) {
		DBManager dbManager = new DBManager();
		String sql = String
				.format("delete from R5ACTIVITYSTARTTIME where BOO_EVENT = '%s' and BOO_ACT = '%s'",
						escapeSqlValue(eventCode), escapeSqlValue(activityCode));
		dbManager.executeNonQuery(sql);
	}

	/**
	 * Turns a screen layout JSON into one JSON string per column: header entries first, marked
	 * IS_HEADER true, then data entries marked false. Labels of data fields whose id starts with
	 * act_, in any case, are translated through the string tables. A JSON error is printed and
	 * whatever was collected is returned, or null when the failure comes before the list exists.
	 */
	public static ArrayList<String> getChildListViewFields(String screenName) {
		ArrayList<String> currentList = null;
		try {
			JSONObject mJson = new JSONObject(
					getChildListViewJSON(screenName));
			JSONArray headerArray = mJson.getJSONArray("header");
			JSONArray dataArray = mJson.getJSONArray("data");
			int dataLength = dataArray.length();
			int headerLength = headerArray.length();
			currentList = new ArrayList<String>(dataLength + headerLength);
			JSONObject jobjects = null;
			for (int i = 0; i < headerLength; i++) {
				jobjects = headerArray.getJSONObject(i);
				jobjects.put("IS_HEADER", true);
				currentList.add(jobjects.toString());
			}
			for (int j = 0; j < dataArray.length(); j++) {
				jobjects = dataArray.getJSONObject(j);
				String fieldId = jobjects.optString("id");
				String label = jobjects.optString("lbl");
				/*
				 * For ACT_* fields, get the label from the string tables
				 */
				if (fieldId.toLowerCase(Locale.US).startsWith("act_")) {
					label = EAMGenericUtility.getString(label);
				}
				jobjects.put("lbl", label);
				jobjects.put("IS_HEADER", false);
				currentList.add(jobjects.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return currentList;
	}

	/**
	 * Prefers the screen configuration for the login user's group, and falls back to the bundled
	 * mapping file when that is blank.
	 */
	public static String getChildListViewJSON(String screenCode) {
		String screenJSON = ScreenConfig.getScreenConfigJSON(screenCode,
				EAMGenericUtility.getSessionData().getLogInUser().getGrp());
		if (EAMGenericUtility.isStringBlank(screenJSON)) {
			String filename = String.format(XML_MAPPINGS_FILE_TEMPLATE,
					screenCode);
			screenJSON = JSONUtility.readJSONFromFile(filename);
		}
		return screenJSON;
	}

	/**
	 * Builds activityGridData from the server grid. Each row is a title color, an activity code,
	 * then one JSON cell per column with id, lbl, type, IS_HEADER and value. Field names
	 * (ACT_TITLE_COLOR, ACT_ID, then the column ids) are taken while building the first row, so an
	 * empty result leaves a grid with no rows and no field names. Colors are computed only when
	 * MOBACTCL is set, and then each row also checks the local start-time table.
	 */
	public void buildChildListView(EAMGridData vacGridData,
			ArrayList<String> childListViewFields) {
		String installProValue = EAMGenericUtility
				.getInstallParameterValue("MOBACTCL");
		String[] activityColors = null;
		if (!EAMGenericUtility.isStringBlank(installProValue)) {
			// MOBACTCL is a comma list that getActivityColor reads at positions 0, 1 and 2.
			activityColors = installProValue.split(",");
		}
		activityGridData = new EAMGridData();
		List<String[]> dataList = vacGridData.fieldValues;
		ArrayList<String> fieldsList = new ArrayList<String>();
		mActivityHasBookedLabor.clear();
		fieldsList.add("ACT_TITLE_COLOR");
		fieldsList.add("ACT_ID");
		if (dataList != null && dataList.size() > 0) {

			for (int i = 0; i < dataList.size(); i++) {
				String[] gridData = new String[childListViewFields.size() + 2];
				String activityColor = null;
				String activityCode = vacGridData.getFieldAsString("ACT_ACT", i);
				String act_HasBookedLaborPlus = null;
				if (activityColors != null) {
					act_HasBookedLaborPlus = vacGridData.getFieldAsString(
							"ACT_HASBOOKLABOR", i);
					if (act_HasBookedLaborPlus == null) {
						act_HasBookedLaborPlus = "-";
					}
					mActivityHasBookedLabor.put(activityCode,
							act_HasBookedLaborPlus);
					String act_Completed = vacGridData.getFieldAsString(
							"ACT_COMPLETED", i);
					String eventCode = vacGridData.getFieldAsString("ACT_EVENT",
							i);
					Boolean bActStarted = isWorkOrderActivityStarted(eventCode,
							activityCode);
					activityColor = getActivityColor(activityColors,
							act_HasBookedLaborPlus, act_Completed, bActStarted);
				}
				gridData[0] = activityColor;
				gridData[1] = activityCode;
				Iterator<String> listIterator = childListViewFields.iterator();
				int j = 2;
				while (listIterator.hasNext()) {
					JSONObject mJSON;
					try {
						mJSON = new JSONObject((String) listIterator.next());
						String fieldId = mJSON.getString("id");
						// Column ids are collected on the first row only; every row uses the same
						// column list.
						if (i == 0) {
							fieldsList.add(fieldId);
						}
						String fieldValue = vacGridData.getFieldAsString(
								fieldId, i);
						JSONObject mJSON1 = new JSONObject();
						mJSON1.put("id", fieldId);
						mJSON1.put("lbl", mJSON.getString("lbl"));
						mJSON1.put("type", mJSON.getString("type"));
						mJSON1.put("IS_HEADER", mJSON.getBoolean("IS_HEADER"));
						mJSON1.put("value", fieldValue);
						gridData[j] = mJSON1.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					j++;
				}
				if (i == 0) {
					activityGridData.fieldName = (String[]) fieldsList
							.toArray(new String[fieldsList.size()]);
				}
				activityGridData.fieldValues.add(gridData);
			}
		}
	}

	/**
	 * Picks a color from the first three entries, so colorValues needs at least three. A completed
	 * activity gets entry 2; one with booked labor "-", not started and not completed gets entry
	 * 0; all others get entry 1, so labor "+" with completed "-" gives entry 1. Trimming removes
	 * spaces left by the comma split, so " b" becomes "b".
	 */
	private String getActivityColor(String[] colorValues,
			String act_HasBookedLaborPlus, String act_ActivityCompleted,
			Boolean bActStarted) {
		String activityColor;
		// Set the default color to Currently in progress.
		activityColor = colorValues[1];

		Boolean bActivityCompleted = "+".equalsIgnoreCase(act_ActivityCompleted)
				|| ("true").equalsIgnoreCase(act_ActivityCompleted);
		if ("-".equalsIgnoreCase(act_HasBookedLaborPlus)
				&& bActStarted.booleanValue() == false
				&& bActivityCompleted.booleanValue() == false) {
			// If Activity in Not Started
			activityColor = colorValues[0];
		} else if (bActivityCompleted.booleanValue() == true) {
			// If activity is Completed
			activityColor = colorValues[2];
		}

		return activityColor.trim();
	}

	/**
	 * Uses the given started flag without checking the local table.
	 */
	public String getActivityTitleColor(Boolean bActStarted) {
		return this.getActivityTitleColor(bActStarted, false);
	}

	/**
	 * Computes the title color for the record on screen with the rules of getActivityColor. Booked
	 * labor comes from the cached grid map and completed from ACT_COMPLETED ("true" or "+"). When
	 * bCheckActStarted is true, the started flag is replaced by a look at the local start-time
	 * table. Returns null when MOBACTCL is blank.
	 */
	public String getActivityTitleColor(Boolean bActStarted,
			Boolean bCheckActStarted) {
		String[] activityColors = null;
		String activityColor = null;
		String installProValue = EAMGenericUtility
				.getInstallParameterValue("MOBACTCL");
		if (!EAMGenericUtility.isStringBlank(installProValue)) {
			activityColors = installProValue.split(",");
		}
		if (activityColors != null) {
			Boolean actHasBookedLabour = isWorkOrderActivityHasBookLabor(
					mRecordValue.ACT_EVENT, mRecordValue.ACT_ACT);
			String act_HasBookedLaborPlus = actHasBookedLabour ? "+" : "-";
			String act_Completed = mRecordValue.ACT_COMPLETED;
			Boolean bActivityCompleted = false;
			if (("true").equalsIgnoreCase(act_Completed)
					|| "+".equalsIgnoreCase(act_Completed)) {
				bActivityCompleted = true;
			}

			if (bCheckActStarted) {
				Boolean activityStarted = isWorkOrderActivityStarted(
						mRecordValue.ACT_EVENT, mRecordValue.ACT_ACT);
				bActStarted = activityStarted;
			}
			activityColor = getActivityColor(activityColors,
					act_HasBookedLaborPlus,
					bActivityCompleted ? ("+") : ("-"), bActStarted);
		}
		return activityColor;
	}

	/**
	 * Builds a list row for the record on screen in the same layout as buildChildListView, so an
	 * add or update can place it in activityGridData. The color is computed with a start-time
	 * check, and a column whose JSON cannot be read leaves a null cell.
	 */
	private String[] getChildListViewRecord() {
		String[] gridData = new String[mChildListViewFields.size() + 2];
		int i = 2;
		Iterator<String> listIterator = mChildListViewFields.iterator();
		gridData[0] = getActivityTitleColor(false, true);
		gridData[1] = mRecordValue.ACT_ACT;
		while (listIterator.hasNext()) {
			JSONObject mJSON;
			try {
				mJSON = new JSONObject((String) listIterator.next());
				String fieldId = mJSON.getString("id");
				String fieldType = mJSON.getString("type");
				String fieldValue = "";
				Object fieldObj;
				// Ids starting with act_udf read the user defined field named by the part after
				// the first underscore, upper-cased, so act_udf01 reads UDF01. Other ids ending in
				// LEVEL get _DISP appended, so ACT_SYSLEVEL reads ACT_SYSLEVEL_DISP. These ids are
				// read by reflection from the public record field of that name, and a missing
				// field gives an empty string. The rewritten id is what goes into the cell.
				if (Boolean.valueOf(fieldId.toLowerCase(Locale.US).startsWith(
						"act_udf"))) {
					fieldObj = null;
					fieldId = fieldId.split("_")[1].toUpperCase(Locale.US);
					fieldObj = mRecordValue.additionalFields.get(fieldId);
				} else {
					fieldObj = null;
					if (fieldId.endsWith("LEVEL")) {
						fieldId += "_DISP";
					}
					try {
						Field fld = mRecordValue.getClass().getField(fieldId);
						fieldObj = fld.get(mRecordValue);
					} catch (NoSuchFieldException e) {
						fieldObj = "";
					}

				}
				fieldValue = getFieldValue(fieldObj, fieldType);
				JSONObject mJSON1 = new JSONObject();
				mJSON1.put("id", fieldId);
				mJSON1.put("lbl", mJSON.getString("lbl"));
				mJSON1.put("type", fieldType);
				mJSON1.put("IS_HEADER", mJSON.getBoolean("IS_HEADER"));
				mJSON1.put("value", fieldValue);
				gridData[i] = mJSON1.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			i++;
		}
		return gridData;
	}

	/**
	 * Turns a record value into cell text by column type. DATE values use yyyy-MM-dd HH:mm:ss.S;
	 * NUMBER and INT numbers go through doubleValue, so an Integer 3 becomes "3.0", and strings
	 * pass unchanged; any other type is cast to String. A null value gives null.
	 */
	private String getFieldValue(Object fieldObj, String fieldType) {
		Number fieldValueNumber = null;
		String fieldValue = null;
		if (fieldObj != null) {
			if ("DATE".equalsIgnoreCase(fieldType)) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.S");
				Date fieldValueDate = (Date) fieldObj;
				fieldValue = format.format(fieldValueDate);
			} else if ("NUMBER".equalsIgnoreCase(fieldType)
					|| "INT".equalsIgnoreCase(fieldType)) {
				if (fieldObj instanceof Number) {
					fieldValueNumber = (Number) fieldObj;
					fieldValue = String.valueOf(fieldValueNumber.doubleValue());
				} else if (fieldObj instanceof String) {
					fieldValue = (String) fieldObj;
				}
			} else {
				fieldValue = (String) fieldObj;
			}
		}
		return fieldValue;
	}

	/**
	 * Reads the JSON cell of the named column in the row at position and returns its value.
	 * Returns an empty string when there is no grid, no field names or a blank cell.
	 */
	private String getGridDataFieldValue(String fieldName) {
		String json = null;
		String value = "";
		if (activityGridData != null && activityGridData.fieldName != null) {
			json = activityGridData.getFieldAsString(fieldName, getPosition());
		}
		try {
			if (!EAMGenericUtility.isStringBlank(json)) {
				JSONObject mJSON = new JSONObject(json);
				value = mJSON.optString("value");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Hands the base class the live record itself, not a copy.
	 */
	@Override
	public RecordData getRecordData() {
		return mRecordValue;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
