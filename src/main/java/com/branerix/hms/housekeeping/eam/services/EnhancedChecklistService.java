/*
 * Serves checklist reads and writes for work-order activities against a local database and records
 * write changes in a queue. runRequest is the single entry point: it routes reads by request name
 * and writes by the runtime class of args.model. Handlers that touch the database open their own
 * DBManager and pass every value through sqlSafe. The write handlers share the inherited
 * rollBackRecord flag, which selects a path without queueing, and the inherited error field, which
 * they set or check and then signal by returning null. cleanUpKeys is a separate static pass that
 * merges lines with negative checklist codes into matching positive-coded lines.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5ACTCHECKLISTS;
import com.branerix.hms.housekeeping.eam.model.R5CHECKLISTCREATEWO;
import com.branerix.hms.housekeeping.eam.model.R5CHECKLISTPERFORM;
import com.branerix.hms.housekeeping.eam.model.R5CHECKLISTREVIEW;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Extends BaseService, from which rollBackRecord, error, updateQueue and deleteQueue are
 * inherited, and overrides its request and key hooks.
 */
public class EnhancedChecklistService extends BaseService {

	/**
	 * Read once from the session when the service is constructed; the perform and review handlers
	 * compare the signer's code and password with these two values, so an instance keeps whatever
	 * credentials were in the session at construction.
	 */
	private String loginUser = EAMGenericUtility.getSessionData().getLogInUser()
			.getId();
	private String password = EAMGenericUtility.getSessionData().getLogInUser()
			.getPassword();

	/**
	 * Checks run in order and the first match wins: named reads first, then the model's class
	 * name. A table name such as R5CHECKLISTPERFORM counts as a read only when the request type is
	 * not QueryRequestTypeSync, so a sync request with that name falls through to the model
	 * checks. R5CHECKLISTCREATEWO is a read whatever the request type. Returns null when nothing
	 * matches or a handler fails.
	 */
	@Override
	public ArrayList<Object> runRequest(EAMQueryArgs args) {
		if (args.requestName.equals("GetWorkOrderActivityCheckListDefault")) {
			QueryParameters queryParams = args.parameters;
			// JOBNUM and ACTIVITYCODE come from the plain fields; a blank ACTIVITYCODE makes the
			// helper choose the activity itself.
			ArrayList account = getWorkOrderActivityCheckListDefaultForWorkOrder(
					(String) queryParams.getFields().get("JOBNUM"),
					(String) queryParams.getFields().get("ACTIVITYCODE"));
			if (account != null) {
				return account;
			}
		} else if (args.requestName.equals("GetEnhancedCheckListPerform")
				|| (args.requestName.equals("R5CHECKLISTPERFORM") && args.requestType != QueryRequestType.QueryRequestTypeSync)) {
			return GetEnhancedCheckListPerform(args.parameters);

		} else if (args.requestName.equals("GetEnhancedCheckListReview")
				|| (args.requestName.equals("R5CHECKLISTREVIEW") && args.requestType != QueryRequestType.QueryRequestTypeSync)) {
			return GetEnhancedCheckListReview(args.parameters);

		} else if (args.requestName.equals("GetEnhancedChecklistCreateWO")
				|| (args.requestName.equals("R5CHECKLISTCREATEWO"))) {
			return GetEnhancedCheckListCreateWO(args.parameters);
		} else if (args.requestName.equals("GetEnhancedCheckList")
				|| (args.requestName.equals("R5ACTCHECKLISTS") && args.requestType != QueryRequestType.QueryRequestTypeSync)) {
			return GetEnhancedCheckList(args.parameters);

		} else if (args.requestName.equals("WCJACK_IPAD")) {
			// Unlike the other reads, which return one model or map per row, this wraps the whole
			// grid of checklist lines as the single element of the list.
			ArrayList arrayList = new ArrayList();
			arrayList.add(GetEnhancedCheckLists(args.parameters));

			return arrayList;
		} else if (args.model != null
				&& args.model.getClass().toString()
						.contains("R5CHECKLISTCREATEWO")) {
			return createFollowUpWorkOrderWithObject((R5CHECKLISTCREATEWO) args.model);
		} else if (args.model != null
				&& args.model.getClass().toString().contains("R5ACTCHECKLISTS")) {
			return syncWorkOrderActivityCheckList2WithObject(
					(R5ACTCHECKLISTS) args.model, args.parameters);
		} else if (args.model != null
				&& args.model.getClass().toString()
						.contains("R5CHECKLISTPERFORM")) {
			return performWorkOrderActivityCheckListWithObject((R5CHECKLISTPERFORM) args.model);

		} else if (args.model != null
				&& args.model.getClass().toString()
						.contains("R5CHECKLISTREVIEW")) {
			return reviewWorkOrderActivityCheckListWithObject((R5CHECKLISTREVIEW) args.model);
		}
		return null;
	}

	/**
	 * Signs an activity as performed. Outside rollback, the signer's code and password must equal
	 * the session's and the activity row must exist; the performed date, signer and signature type
	 * are then set, any earlier review stamp is cleared so the activity has to be reviewed again,
	 * and the perform queue entry is replaced. Returns a one-element list holding a
	 * JOBNUM/ACTIVITYCODE map, or null with error set.
	 */
	private ArrayList performWorkOrderActivityCheckListWithObject(
			R5CHECKLISTPERFORM checklistperform) {

		String userCode = checklistperform.USERCODE;
		String passWord = checklistperform.PASSWORD;
		String signatureTyoe = checklistperform.SIGNATURETYPE;
		String jobNum = checklistperform.JOBNUM;
		String activityCode = checklistperform.ACTIVITYCODE;
		DBManager dbManager = new DBManager();

		// The rollback path writes the stamp directly, with no credential check, no existence
		// check and no queue change, and it leaves the review columns as they are.
		if (rollBackRecord) {

			String sSQL = "update R5ACTIVITIES set ACT_PERFORMED = '"
					+ EAMGenericUtility.getDt_Str(EAMGenericUtility
							.currentDate())
					+ "', ACT_PERFORMEDBY = "
					+ dbManager.sqlSafe(userCode)
					+ ", "
					+ "ACT_PERFORMEDTYPE = "
					+ dbManager.sqlSafe(signatureTyoe)
					+ " where ACT_event = "
					+ dbManager.sqlSafe(jobNum) + " and ACT_ACT = " + dbManager.sqlSafe(activityCode);

			dbManager.executeNonQuery(sSQL);

			ArrayList arrayList = new ArrayList();
			HashMap map = new HashMap();
			map.put("JOBNUM", jobNum);
			map.put("ACTIVITYCODE", activityCode);
			arrayList.add(map);
			return arrayList;
		}

		boolean isValidUser = false;
		// A null USERCODE makes this equals call throw a NullPointerException; so does a null
		// PASSWORD when the code matches.
		if (userCode.equals(loginUser) && passWord.equals(password)) {
			isValidUser = true;
		}
		if (isValidUser) {
			// The activity row is looked up first so that a missing activity reports an error
			// instead of an update that touches no rows.
			String sSQL = "select * from r5activities where "
					+ " act_event = " + dbManager.sqlSafe(jobNum) + " and act_act = "
					+ dbManager.sqlSafe(activityCode);

			EAMGridData activityGriddata = dbManager.getData(sSQL);
			if (activityGriddata.fieldValues.size() > 0) {

				sSQL = "update R5ACTIVITIES set ACT_PERFORMED = '"
						+ EAMGenericUtility.getDt_Str(EAMGenericUtility
								.currentDate())
						+ "', ACT_PERFORMEDBY = "
						+ dbManager.sqlSafe(userCode)
						+ ", "
						+ "ACT_PERFORMEDTYPE = "
						+ dbManager.sqlSafe(signatureTyoe)
						+ ", ACT_REVIEWED = NULL, ACT_REVIEWEDBY = NULL, ACT_REVIEWEDTYPE = NULL where ACT_event = "
						+ dbManager.sqlSafe(jobNum) + " and ACT_ACT = " + dbManager.sqlSafe(activityCode);

				dbManager.executeNonQuery(sSQL);
				// A non-null inherited error stops the handler here, before the queue is changed,
				// and the caller gets null.
				if (error != null) {
					return null;
				}
				// Any queued perform entry under the activity key is removed before updateQueue
				// records the modification again under the same key.
				deleteQueue("R5CHECKLISTPERFORM",
						getTableKeyWithEvent(jobNum, activityCode, "02"));
				updateQueue("R5CHECKLISTPERFORM",
						getTableKeyWithEvent(jobNum, activityCode, "01"),
						DMLType.DMLTypeModfied,
						getTableKeyWithEvent(jobNum, activityCode, "01"));
				ArrayList arrayList = new ArrayList();
				HashMap map = new HashMap();
				map.put("JOBNUM", jobNum);
				map.put("ACTIVITYCODE", activityCode);
				arrayList.add(map);
				return arrayList;
			} else {
				// The credentials matched but no activity row exists for this job and activity.
				error = new ServiceError();
				error.setFault(EAMGenericUtility
						.getString("Error processing the request."));
				return null;
			}
		}

		error = new ServiceError();
		error.setFault(EAMGenericUtility
				.getString("Invalid User ID or Password"));
		return null;
	}

	/**
	 * Same flow as the perform handler, applied to the reviewed columns: the perform stamp is left
	 * alone, and the queue entry is only updated, with no deleteQueue call first.
	 */
	private ArrayList reviewWorkOrderActivityCheckListWithObject(
			R5CHECKLISTREVIEW checklistreview) {
		String userCode = checklistreview.USERCODE;
		String passWord = checklistreview.PASSWORD;
		String signatureTyoe = checklistreview.SIGNATURETYPE;
		String jobNum = checklistreview.JOBNUM;
		String activityCode = checklistreview.ACTIVITYCODE;
		DBManager dbManager = new DBManager();

		if (rollBackRecord) {

			// The rollback path skips the credential check, the existence check and the queue,
			// writing the review stamp as given.
			String sSQL = "update R5ACTIVITIES set ACt_REVIEWED = '"
					+ EAMGenericUtility.getDt_Str(EAMGenericUtility
							.currentDate())
					+ "', ACt_REVIEWEDBY = "
					+ dbManager.sqlSafe(userCode)
					+ ", "
					+ "ACT_REVIEWEDTYPE = "
					+ dbManager.sqlSafe(signatureTyoe)
					+ " where ACT_event = "
					+ dbManager.sqlSafe(jobNum) + " and ACT_ACT = " + dbManager.sqlSafe(activityCode);

			dbManager.executeNonQuery(sSQL);

			ArrayList arrayList = new ArrayList();
			HashMap map = new HashMap();
			map.put("JOBNUM", jobNum);
			map.put("ACTIVITYCODE", activityCode);
			arrayList.add(map);
			return arrayList;
		}

		boolean isValidUser = false;
		if (userCode.equals(loginUser) && passWord.equals(password)) {
			isValidUser = true;
		}
		if (isValidUser) {
			String sSQL = "select * from r5activities where "
					+ " act_event = " + dbManager.sqlSafe(jobNum) + " and act_act = "
					+ dbManager.sqlSafe(activityCode);

			EAMGridData activityGriddata = dbManager.getData(sSQL);
			if (activityGriddata.fieldValues.size() > 0) {

				sSQL = "update R5ACTIVITIES set ACt_REVIEWED = '"
						+ EAMGenericUtility.getDt_Str(EAMGenericUtility
								.currentDate())
						+ "', ACt_REVIEWEDBY = "
						+ dbManager.sqlSafe(userCode)
						+ ", "
						+ "ACT_REVIEWEDTYPE = "
						+ dbManager.sqlSafe(signatureTyoe)
						+ " where ACT_event = "
						+ dbManager.sqlSafe(jobNum) + " and ACT_ACT = " + dbManager.sqlSafe(activityCode);

				dbManager.executeNonQuery(sSQL);
				if (error != null) {
					return null;
				}
				// The review entry is queued under the same ECL_EVENT/ECL_ACT key text that the
				// perform handler uses.
				updateQueue("R5CHECKLISTREVIEW",
						getTableKeyWithEvent(jobNum, activityCode, "02"),
						DMLType.DMLTypeModfied,
						getTableKeyWithEvent(jobNum, activityCode, "02"));
				ArrayList arrayList = new ArrayList();
				HashMap map = new HashMap();
				map.put("JOBNUM", jobNum);
				map.put("ACTIVITYCODE", activityCode);
				arrayList.add(map);
				return arrayList;
			} else {
				error = new ServiceError();
				error.setFault(EAMGenericUtility
						.getString("Error processing the request."));
				return null;
			}
		}

		error = new ServiceError();
		error.setFault(EAMGenericUtility
				.getString("Invalid User ID or Password"));
		return null;
	}

	/**
	 * Builds one map that describes the checklist signing state of an activity. When no activity
	 * code is given, the lowest code with checklist lines is chosen, first among activities that
	 * still have a line with no ACK_UPDATEDBY, then among all activities with lines, then among
	 * activities whose task has task checklists and an active-checklist flag of +. Optional values
	 * enter the map only when non-blank, while both signer user codes are always present.
	 */
	private ArrayList getWorkOrderActivityCheckListDefaultForWorkOrder(
			String jobNum, String requestedActivityCode) {
		ArrayList arrayList = new ArrayList();
		String activityCode; // ACTIVITYCODE
		String performedBySignatureType; // performed by signature type
		String reviewedBySignatureType; // reviewed by signature type
		String taskDescription; // task description (on activity)
		String performedByType; // Performed By Signature Type
		String reviewedByType; // Reviewed By Signature Type
		String taskCode; // ACT_TASK
		String taskRevision; // ACT_TASKREV
		// When the activity row is missing, both signer codes still end up as empty strings in the
		// map, whatever their starting value here.
		String reviewedByUser = "";
		String performedByUser = null;
		DBManager dbManager = new DBManager();

		if (EAMGenericUtility.isStringBlank(requestedActivityCode)) {
			// MIN without GROUP BY returns one row even when nothing matches, with a null
			// ACTIVITYCODE, so the blank check below, not the row count, decides whether to fall
			// back.
			String sSQL = "SELECT MIN(act_act) as ACTIVITYCODE from " + 
					"r5activities, r5actchecklists where act_event = ack_event and act_act = ack_act " +
					"and act_event = " + dbManager.sqlSafe(jobNum) + " and ack_updatedby is NULL";
			EAMGridData temp = dbManager.getData(sSQL);

			activityCode = temp.getFieldAsString("ACTIVITYCODE", 0);
			if (EAMGenericUtility.isStringBlank(activityCode)) {
				sSQL = "select MIN(act_act) as ACTIVITYCODE from " +
						"r5activities, r5actchecklists where act_event = ack_event and act_act = ack_act " +
						"and act_event = " + dbManager.sqlSafe(jobNum);

				temp = dbManager.getData(sSQL);
				activityCode = temp.getFieldAsString("ACTIVITYCODE", 0);
				if (EAMGenericUtility.isStringBlank(activityCode)) {
					// Last fallback: the activity only needs a task with task checklist rows and
					// TSK_ACTIVECHECKLIST '+'; no activity checklist lines are needed yet.
					sSQL = "SELECT MIN(act_act) as ACTIVITYCODE "
							+ "FROM r5activities act "
							+ "JOIN r5taskchecklists tl ON act.ACT_TASK = tl.TCH_TASK "
							+ "JOIN r5tasks ts ON act.ACT_TASK = ts.TSK_CODE AND ts.TSK_ACTIVECHECKLIST = '+' "
							+ "WHERE act.ACT_EVENT =" + dbManager.sqlSafe(jobNum);

					temp = dbManager.getData(sSQL);
					activityCode = temp.getFieldAsString("ACTIVITYCODE", 0);
					if (EAMGenericUtility.isStringBlank(activityCode)) {
						// With every fallback empty, the code becomes "", and the later queries
						// for this activity then match no rows, so most optional keys are left out
						// of the map.
						activityCode = "";
					}
				}
			}
		} else {
			activityCode = requestedActivityCode;
		}

		// retrieve signature types
		String sSQL = "select UCO_CODE from r5ucodes where UCO_RENTITY = 'ESTP' AND uco_rcode = 'PB01'";
		EAMGridData tempGridData = dbManager.getData(sSQL);
		if (tempGridData.fieldValues.size() > 0) {
			performedBySignatureType = tempGridData.getFieldAsString("UCO_CODE", 0);
		} else {
			performedBySignatureType = null;
		}
		// The PB01 and RB01 rows of entity ESTP supply the default performed and reviewed
		// signature types; when several rows match, only the first is used, and when none does the
		// value is null and is not put in the map.
		sSQL = "select UCO_CODE from r5ucodes where UCO_RENTITY = 'ESTP' AND uco_rcode = 'RB01'";
		tempGridData = dbManager.getData(sSQL);
		if (tempGridData.fieldValues.size() > 0) {
			reviewedBySignatureType = tempGridData.getFieldAsString("UCO_CODE", 0);
		} else {
			reviewedBySignatureType = null;
		}
		// The task description is found only when the activity's task and revision match a task
		// whose active-checklist flag is +.
		sSQL = "select TSK_DESC from r5activities, r5tasks where "
				+ " act_event = "
				+ dbManager.sqlSafe(jobNum)
				+ " and act_task=tsk_code and act_taskrev = tsk_revision and tsk_activechecklist='+' and act_act = "
				+ dbManager.sqlSafe(activityCode);
		tempGridData = dbManager.getData(sSQL);
		if (tempGridData.fieldValues.size() > 0) {
			taskDescription = tempGridData.getFieldAsString("TSK_DESC", 0);
		} else {
			taskDescription = null;
		}

		sSQL = "select * from r5activities where "
				+ " act_event = " + dbManager.sqlSafe(jobNum)
				+ " and act_act = " + dbManager.sqlSafe(activityCode);
		tempGridData = dbManager.getData(sSQL);
		// An existing activity row gives the current signers; a null column read here is mapped to
		// "" further down.
		if (tempGridData.fieldValues.size() > 0) {
			performedByUser = tempGridData.getFieldAsString("ACT_PERFORMEDBY",
					0);
			performedByType = tempGridData.getFieldAsString("ACT_PERFORMEDTYPE",
					0);
			reviewedByUser = tempGridData.getFieldAsString("ACT_REVIEWEDBY", 0);
			reviewedByType = tempGridData.getFieldAsString("ACT_REVIEWEDTYPE",
					0);

		} else {
			performedByType = null;
			reviewedByType = null;
		}

		// Repeats the task join to get the task code and revision; String.format only splices in
		// the values that sqlSafe has already prepared.
		sSQL = String
				.format("select ACT_TASK, ACT_TASKREV, TSK_DESC from r5activities, r5tasks where "
						+ " act_event = %s and act_task=tsk_code and act_taskrev = tsk_revision and tsk_activechecklist='+' and act_act = %s",
						dbManager.sqlSafe(jobNum), dbManager.sqlSafe(activityCode));
		tempGridData = dbManager.getData(sSQL);
		if (tempGridData.fieldValues.size() > 0) {
			taskCode = tempGridData.getFieldAsString("ACT_TASK", 0);
			taskRevision = tempGridData.getFieldAsString("ACT_TASKREV", 0);
		} else {
			taskCode = null;
			taskRevision = null;
		}

		// Department security and the JTAUTH permissions come from BaseSecurityService for this
		// job; a null from getDeptSecurity would throw at the equals check below.
		BaseSecurityService baseSecurityService = new BaseSecurityService(jobNum);
		String issurdsec = baseSecurityService.getDeptSecurity();

		HashMap mapper = new HashMap();
		if (!EAMGenericUtility.isStringBlank(activityCode)) {
			mapper.put("ACTIVITYCODE", activityCode);
		}
		if (!EAMGenericUtility.isStringBlank(taskDescription)) {
			mapper.put("TASKDESCRIPTION", taskDescription);
		}
		if (!EAMGenericUtility.isStringBlank(performedByType)) {
			mapper.put("PERFORMEDBYSIGNATURETYPE", performedByType);
		}
		if (!EAMGenericUtility.isStringBlank(reviewedByType)) {
			mapper.put("REVIEWEDBYSIGNATURETYPE", reviewedByType);
		}
		if (!EAMGenericUtility.isStringBlank(performedBySignatureType)) {
			mapper.put("PBSIGNATURETYPE", performedBySignatureType);
		}
		if (!EAMGenericUtility.isStringBlank(reviewedBySignatureType)) {
			mapper.put("RBSIGNATURETYPE", reviewedBySignatureType);
		}
		if (!EAMGenericUtility.isStringBlank(taskRevision)) {
			mapper.put("TASKREVISION", taskRevision);
		}
		if (!EAMGenericUtility.isStringBlank(taskCode)) {
			mapper.put("TASKCODE", taskCode);
		}
		mapper.put("PERFORMEDBYUSERCODE", "");
		if (performedByUser != null) {
			mapper.put("PERFORMEDBYUSERCODE", performedByUser);
		}
		mapper.put("REVIEWEDBYUSERCODE", "");
		if (reviewedByUser != null) {
			mapper.put("REVIEWEDBYUSERCODE", reviewedByUser);
		}
		// Only the exact string + sets HAS_DEPARTMENT_SECURITY to true; any other value, including
		// an empty one, gives false.
		if (issurdsec.equals("+")) {
			mapper.put("HAS_DEPARTMENT_SECURITY", "true");
		} else {
			mapper.put("HAS_DEPARTMENT_SECURITY", "false");
		}

		// Updating is allowed unless JTA_UPDATE is exactly "false": a null map, a blank value or
		// any other text, such as "true" or "FALSE", yields "true".
		HashMap<String, Object> retval = baseSecurityService.getJAUTHSecurity();
		if (retval == null
				|| EAMGenericUtility.isStringBlank((String) retval
						.get("JTA_UPDATE"))
				|| !((String) retval.get("JTA_UPDATE")).equals("false")) {
			mapper.put("JTAUTH_CAN_UPDATE", "true");
		} else {
			mapper.put("JTAUTH_CAN_UPDATE", "false");
		}
		arrayList.add(mapper);
		return arrayList;
	}

	/**
	 * Writes one checklist line sent by the client. Whether a row with this code exists decides
	 * between inserting every column with DMLTYPE 'M' and updating the answer columns. On the
	 * normal path it then queues the line, maintains the chain of repeated occurrences and clears
	 * the activity's perform and review stamps, so a changed answer means the activity has to be
	 * signed again.
	 */
	private ArrayList syncWorkOrderActivityCheckList2WithObject(
			R5ACTCHECKLISTS actchecklists, QueryParameters parameters) {
		DBManager dbManager = new DBManager();
		String sSQL;
		Date date_Str = EAMGenericUtility.currentOrgDate();
		String serverDateTime = EAMGenericUtility.date_SimpleFormat(date_Str);
		Date updated;
		// Only the row count of this lookup is used, to choose between insert and update.
		EAMGridData actChecklistCode = dbManager
				.getData("select * from r5actchecklists where ack_code ="
						+ dbManager.sqlSafe(actchecklists.ACK_CODE) + " ");

		// The SET list also writes ack_code back to the same value it matches on; DMLTYPE keeps
		// 'A' and turns any other value, including null, into 'M'.
		sSQL = "Update "
				+ "R5ACTCHECKLISTS"
				+ " set "
				+ "ack_code="
				+ dbManager.sqlSafe(actchecklists.ACK_CODE)
				+ ", "
				+ "ack_completed="
				+ dbManager.sqlSafe(actchecklists.ACK_COMPLETED)
				+ ", "
				+ "ack_updated="
				+ dbManager.sqlSafe(actchecklists.ACK_UPDATED)
				+ ", "
				+ "ack_desc="
				+ dbManager.sqlSafe(actchecklists.ACK_DESC)
				+ ", "
				+ "ack_notes="
				+ dbManager.sqlSafe(actchecklists.ACK_NOTES)
				+ ", "
				+ "ack_updatecount="
				+ dbManager.sqlSafe(actchecklists.ACK_UPDATECOUNT)
				+ ", "
				+ "ack_sequence= "
				+ dbManager.sqlSafe(actchecklists.ACK_SEQUENCE)
				+ ", "
				+ "ack_updatedby="
				+ dbManager.sqlSafe(actchecklists.ACK_UPDATEDBY)
				+ ", "
				+ "ack_yes = "
				+ dbManager.sqlSafe(actchecklists.ACK_YES)
				+ ","
				+ "ack_no = "
				+ dbManager.sqlSafe(actchecklists.ACK_NO)
				+ ","
				+ "ack_finding = "
				+ dbManager.sqlSafe(actchecklists.ACK_FINDING)
				+ ","
				+ "ack_value = "
				+ dbManager.sqlSafe(actchecklists.ACK_VALUE)
				+ ","
				+ "ack_uom = "
				+ dbManager.sqlSafe(actchecklists.ACK_UOM)
				+ ", "
				+ " ack_finaloccurrence = "
				+ dbManager.sqlSafe(actchecklists.ACK_FINALOCCURRENCE)
				+ ", "
				+ "ack_followup = "
				+ dbManager.sqlSafe(actchecklists.ACK_FOLLOWUP)
				+ ","
				+ "DMLTYPE= case DMLTYPE when 'A' then 'A' else 'M' end ";
		// ack_mobiledateupdated is written only when the 11.4 feature check passes; the where
		// clause is appended after it so the SET list stays in one piece.
		if (EAMGenericUtility.enableFeatureForVersion("11.4")) {
			sSQL += ",ack_mobiledateupdated = "
					+ dbManager
							.sqlSafe(EAMGenericUtility
									.date_SimpleFormat(actchecklists.ACK_MOBILEDATEUPDATED));
		}
		sSQL += " where ack_code=" + dbManager.sqlSafe(actchecklists.ACK_CODE);
		// No existing row with this code: insert the full line from the model, marking it 'M'.
		if (actChecklistCode.fieldValues.size() == 0) {
			// INSERT NEW CHECKLIST ENTRY
			dbManager
					.executeNonQuery("INSERT INTO [R5ACTCHECKLISTS] ([ACK_CODE], [ACK_EVENT], [ACK_ACT], [ACK_DESC], [ACK_SEQUENCE], [ACK_COMPLETED], [ACK_NOTES], [ACK_UPDATED], [ACK_UPDATEDBY], [ACK_UPDATECOUNT], [DMLTYPE], [ACK_LOTO], [ACK_OCCURRENCE], [ACK_POINT], [ACK_OBJECT], [ACK_OBJECT_ORG], [ACK_YES], [ACK_NO], [ACK_FINDING], [ACK_VALUE], [ACK_UOM], [ACK_FINALOCCURRENCE], [ACK_FOLLOWUP], [ACK_FOLLOWUPEVENT], [ACK_FOLLOWUPACT], [ACK_REQUIREDTOCLOSE], [ACK_SYSLEVEL], [ACK_ASMLEVEL], [ACK_COMPLEVEL], [ACK_COMPLOCATION], [ACK_CONDITION], [ACK_READING], [ACK_ASPECT], [ACK_POINTTYPE], [ACK_TASK], [ACK_MATLIST], [ACK_TYPE], [ACK_PARENTKEY], [ACK_POSSIBLEFINDINGS], [ACK_TASKCHECKLISTCODE], [ACK_OBJECTLEVEL]) VALUES ("
							+ dbManager.sqlSafe(actchecklists.ACK_CODE)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_EVENT)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_ACT)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_DESC)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_SEQUENCE)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_COMPLETED)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_NOTES)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_UPDATED)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_UPDATEDBY)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_UPDATECOUNT)
							+ ", "
							+ "'M'"
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_LOTO)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_OCCURRENCE)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_POINT)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_OBJECT)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_OBJECT_ORG)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_YES)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_NO)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_FINDING)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_VALUE)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_UOM)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_FINALOCCURRENCE)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_FOLLOWUP)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_FOLLOWUPEVENT)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_FOLLOWUPACT)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_REQUIREDTOCLOSE)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_SYSLEVEL)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_ASMLEVEL)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_COMPLEVEL)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_COMPLOCATION)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_CONDITION)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_READING)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_ASPECT)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_POINTTYPE)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_TASK)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_MATLIST)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_TYPE)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_PARENTKEY)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_POSSIBLEFINDINGS)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_TASKCHECKLISTCODE)
							+ ", "
							+ dbManager.sqlSafe(actchecklists.ACK_OBJECTLEVEL)
							+ ")");
		} else {
			// PERFORM AN UPDATE
			dbManager.executeNonQuery(sSQL);
		}

		if (!rollBackRecord) {
			// The table key uses ACK_ column names and the parameter key uses ECL_ names, for
			// example "ACK_CODE=105^ACK_EVENT=2001^ACK_ACT=10" against
			// "ACK_CODE=105^ECL_EVENT=2001^ECL_ACT=10".
			updateQueue("R5ACTCHECKLISTS", getTableParamKey1(actchecklists),
					DMLType.DMLTypeModfied, getParamKey1(actchecklists));
			ArrayList arrayList = new ArrayList();
			HashMap map = new HashMap();
			map.put("CHECKLISTCODE", actchecklists.ACK_CODE);
			arrayList.add(map);
			// removing un-occurred occurrence checklists
			Boolean finaloccurrence = false;
			String soccurrence = "";
			int occurrence = 0;
			if (!EAMGenericUtility.isStringBlank(actchecklists.ACK_OCCURRENCE)) {
				soccurrence = actchecklists.ACK_OCCURRENCE;
				occurrence = Integer.parseInt(soccurrence);
				if (!EAMGenericUtility
						.isStringBlank(actchecklists.ACK_FINALOCCURRENCE)) {
					String sfinaloccurrence = actchecklists.ACK_FINALOCCURRENCE;
					if (sfinaloccurrence.equals("+")) {
						finaloccurrence = true;
					}
				}
			}
			// A blank or zero occurrence marks a line that does not repeat, so the occurrence
			// chain is left alone.
			if (occurrence > 0) {
				String resultant = "";
				if (finaloccurrence) {
					// At the final occurrence, later occurrences of the same event, activity,
					// object, organisation and sequence that were never answered (ack_updated
					// null) are deleted.
					sSQL = "delete from R5ACTCHECKLISTS where ack_event = "
							+ dbManager.sqlSafe(actchecklists.ACK_EVENT)
							+ " and ack_act="
							+ dbManager.sqlSafe(actchecklists.ACK_ACT)
							+ " "
							+ " and ack_object = "
							+ dbManager.sqlSafe(actchecklists.ACK_OBJECT)
							+ " "
							+ " and ack_object_org = "
							+ dbManager.sqlSafe(actchecklists.ACK_OBJECT_ORG)
							+ " "
							+ "and ack_sequence = "
							+ dbManager.sqlSafe(actchecklists.ACK_SEQUENCE)
							+ " "
							+ "and ack_occurrence > '"
							+ occurrence
							+ "' "
							+ "and ack_updated is null";

					dbManager.executeNonQuery(sSQL);
				} else {
					// At any other occurrence, the next one is created, but only if no later
					// occurrence of the same line exists yet.
					sSQL = "select * from R5ACTCHECKLISTS where ack_event = "
							+ dbManager.sqlSafe(actchecklists.ACK_EVENT)
							+ " "
							+ "and ack_act="
							+ dbManager.sqlSafe(actchecklists.ACK_ACT)
							+ " "
							+ "and ack_object = "
							+ dbManager.sqlSafe(actchecklists.ACK_OBJECT)
							+ " "
							+ "and ack_object_org = "
							+ dbManager.sqlSafe(actchecklists.ACK_OBJECT_ORG)
							+ " "
							+ "and ack_sequence = "
							+ dbManager.sqlSafe(actchecklists.ACK_SEQUENCE)
							+ " "
							+ "and ack_occurrence > '" + occurrence + "'";

					EAMGridData temp = dbManager.getData(sSQL);
					// A positive parent key prefixes the new code with a minus sign; parseInt
					// throws for a non-numeric parent key. Example: ACK_PARENTKEY "57" at
					// occurrence 2 gives newocc 3 and code "-573", so lines like this are among
					// those cleanUpKeys selects.
					if (!EAMGenericUtility
							.isStringBlank(actchecklists.ACK_PARENTKEY)
							&& Integer.parseInt(actchecklists.ACK_PARENTKEY) > 0) {
						resultant = "-";
					}

					int newocc = occurrence + 1;
					if (temp.fieldValues.size() == 0) {
						// The clone copies the definition columns from the current occurrence,
						// sets ACK_UPDATECOUNT to 0 and DMLTYPE to 'N', and leaves the answer
						// columns such as ACK_YES, ACK_VALUE, ACK_COMPLETED and ACK_UPDATED unset.
						sSQL = "INSERT "
								+ "INTO "
								+ "R5ACTCHECKLISTS (ACK_CODE, "
								+ "ACK_EVENT, "
								+ "ACK_ACT, "
								+ "ACK_DESC, "
								+ "ACK_SEQUENCE,"
								+ "ACK_UPDATECOUNT,"
								+ "DMLTYPE,"
								+ "ACK_LOTO,"
								+ "ACK_OCCURRENCE, "
								+ "ACK_POINT, "
								+ "ACK_OBJECT, "
								+ "ACK_OBJECT_ORG, "
								+ "ACK_UOM, ACK_REQUIREDTOCLOSE, ACK_SYSLEVEL, "
								+ "ACK_ASMLEVEL, ACK_COMPLEVEL,ACK_COMPLOCATION,"
								+ "ACK_CONDITION,ACK_READING,ACK_ASPECT,ACK_POINTTYPE,"
								+ "ACK_TASK,ACK_MATLIST,ACK_TYPE,ACK_PARENTKEY,"
								+ "ACK_POSSIBLEFINDINGS,ACK_TASKCHECKLISTCODE,"
								+ "ACK_OBJECTLEVEL) SELECT "
								+ dbManager.sqlSafe(resultant
										+ actchecklists.ACK_PARENTKEY + newocc)
								+ ","
								+ " ACK_EVENT,"
								+ " ACK_ACT, "
								+ "ACK_DESC, "
								+ "ACK_SEQUENCE,"
								+ "0 AS ACK_UPDATECOUNT,"
								+ "'N' AS DMLTYPE,"
								+ "ACK_LOTO,"
								+ "'"
								+ newocc
								+ "' AS ACK_OCCURRENCE, "
								+ "ACK_POINT,"
								+ " ACK_OBJECT, "
								+ "ACK_OBJECT_ORG,"
								+ "ACK_UOM,ACK_REQUIREDTOCLOSE,"
								+ "ACK_SYSLEVEL,"
								+ "ACK_ASMLEVEL,ACK_COMPLEVEL,"
								+ "ACK_COMPLOCATION,ACK_CONDITION, ACK_READING, ACK_ASPECT, "
								+ "ACK_POINTTYPE, ACK_TASK, ACK_MATLIST, ACK_TYPE, ACK_PARENTKEY ,"
								+ "ACK_POSSIBLEFINDINGS,ACK_TASKCHECKLISTCODE,ACK_OBJECTLEVEL from R5ACTCHECKLISTS WHERE "
								+ "ACK_EVENT = "
								+ dbManager.sqlSafe(actchecklists.ACK_EVENT)
								+ " AND ACK_ACT = "
								+ dbManager.sqlSafe(actchecklists.ACK_ACT)
								+ " "
								+ "AND ACK_OBJECT = "
								+ dbManager.sqlSafe(actchecklists.ACK_OBJECT)
								+ " AND ACK_OBJECT_ORG = "
								+ dbManager.sqlSafe(actchecklists.ACK_OBJECT_ORG)
								+ " "
								+ "AND ACK_SEQUENCE = "
								+ dbManager.sqlSafe(actchecklists.ACK_SEQUENCE)
								+ " "
								+ "AND ACK_OCCURRENCE = '" + occurrence + "'";

						dbManager.executeNonQuery(sSQL);
					}
				}
			}
			// Runs after every normal-path save, whether or not the occurrence chain changed.
			clearPerformByReviewByFields(actchecklists.ACK_EVENT,
					actchecklists.ACK_ACT);
			return arrayList;
		}
		// On the rollback path nothing is queued and the signer fields are left as they are. Later
		// unanswered occurrences are removed only when the incoming row carries ACK_UPDATED, a
		// non-blank occurrence and the final occurrence mark.
		ArrayList arrayList = new ArrayList();
		HashMap map = new HashMap();
		map.put("CHECKLISTCODE", actchecklists.ACK_CODE);
		arrayList.add(map);
		updated = actchecklists.ACK_UPDATED;
		Boolean removeocc = false;
		String soccurrence = "";
		int occurrence = 0;
		if (!EAMGenericUtility.isStringBlank(actchecklists.ACK_OCCURRENCE)) {
			soccurrence = actchecklists.ACK_OCCURRENCE;
			occurrence = Integer.parseInt(soccurrence);
			if (!EAMGenericUtility
					.isStringBlank(actchecklists.ACK_FINALOCCURRENCE)) {
				String sfinaloccurrence = actchecklists.ACK_FINALOCCURRENCE;
				if (sfinaloccurrence.equals("+")) {
					removeocc = true;
				}
			}
			// Both conditions are needed; with occurrence "0" and the final mark, every unanswered
			// occurrence above 0 on the same line is deleted.
			if (updated != null && removeocc) {
				sSQL = "delete from R5ACTCHECKLISTS where ack_event = "
						+ dbManager.sqlSafe(actchecklists.ACK_EVENT)
						+ " and ack_act="
						+ dbManager.sqlSafe(actchecklists.ACK_ACT)
						+ " "
						+ "and ack_object = "
						+ dbManager.sqlSafe(actchecklists.ACK_OBJECT)
						+ " "
						+ "and ack_object_org = "
						+ dbManager.sqlSafe(actchecklists.ACK_OBJECT_ORG)
						+ " "
						+ "and ack_sequence = "
						+ dbManager.sqlSafe(actchecklists.ACK_SEQUENCE)
						+ " "
						+ "and ack_occurrence > '"
						+ occurrence
						+ "' "
						+ "and ack_updated is null";

				dbManager.executeNonQuery(sSQL);
			}
		}
		return arrayList;
	}

	/**
	 * Stamps ACT_PERFORMED and ACT_REVIEWED with the current date while nulling both signers and
	 * signature types, then drops the queued perform and review entries for the activity, so no
	 * stale signature is sent after the checklist has changed.
	 */
	private void clearPerformByReviewByFields(String jobNumber,
			String activityCode) {
		DBManager dbManager = new DBManager();

		String date = EAMGenericUtility.getDt_Str(EAMGenericUtility
				.currentDate());

		String sSQL = "update R5ACTIVITIES set ACT_PERFORMED = '" + date
				+ "', ACt_REVIEWED = '" + date
				+ "', ACT_PERFORMEDBY = null, ACT_PERFORMEDTYPE = null, "
				+ "ACt_REVIEWEDBY = null, ACT_REVIEWEDTYPE = null where ACT_event = "
				+ dbManager.sqlSafe(jobNumber) + " and ACT_ACT = " + dbManager.sqlSafe(activityCode);

		dbManager.executeNonQuery(sSQL);

		deleteQueue("R5CHECKLISTPERFORM",
				getTableKeyWithEvent(jobNumber, activityCode, "01"));
		deleteQueue("R5CHECKLISTREVIEW",
				getTableKeyWithEvent(jobNumber, activityCode, "02"));
	}

	/**
	 * Builds a perform model from the activity named by ECL_EVENT and ECL_ACT, or returns an empty
	 * list when that row is missing. A blank signer becomes "", and PASSWORD is filled from the
	 * current session rather than read from the row.
	 */
	private ArrayList GetEnhancedCheckListPerform(QueryParameters queryParams) {
		HashMap<String, Object> fields = queryParams.getFields();
		String jobNum = (String) fields.get("ECL_EVENT");
		String activityCode = (String) fields.get("ECL_ACT");

		DBManager manager = new DBManager();
		String query = " SELECT * FROM R5ACTIVITIES where " + "ACT_EVENT = "
				+ manager.sqlSafe(jobNum) + " and " + "ACT_ACT = " + manager.sqlSafe(activityCode);

		ArrayList arrayList = new ArrayList();
		EAMGridData grid = manager.getData(query);
		if (grid.fieldValues.size() > 0) {
			R5CHECKLISTPERFORM checklistperform = new R5CHECKLISTPERFORM();
			checklistperform.JOBNUM = jobNum;
			checklistperform.ACTIVITYCODE = activityCode;

			if (EAMGenericUtility.isStringBlank(grid.getFieldAsString(
					"ACT_PERFORMEDBY", 0))) {
				checklistperform.USERCODE = "";
			} else {

				checklistperform.USERCODE = grid.getFieldAsString(
						"ACT_PERFORMEDBY", 0);
			}

			checklistperform.PASSWORD = EAMGenericUtility.getSessionData()
					.getLogInUser().getPassword();
			checklistperform.SIGNATURETYPE = grid.getFieldAsString(
					"ACT_PERFORMEDTYPE", 0);

			arrayList.add(checklistperform);
		}

		return arrayList;
	}

	/**
	 * Only queues the create-work-order request under the activity key; no table row is written
	 * here. Returns the JOBNUM/ACTIVITYCODE map like the signing handlers.
	 */
	private ArrayList createFollowUpWorkOrderWithObject(
			R5CHECKLISTCREATEWO checklistcreatewo) {
		String jobNum = checklistcreatewo.JOBNUM;
		String activityCode = checklistcreatewo.ACTIVITYCODE;

		updateQueue("R5CHECKLISTCREATEWO",
				getTableKeyWithEvent(jobNum, activityCode, "03"),
				DMLType.DMLTypeModfied,
				getTableKeyWithEvent(jobNum, activityCode, "03"));
		ArrayList arrayList = new ArrayList();
		HashMap map = new HashMap();
		map.put("JOBNUM", jobNum);
		map.put("ACTIVITYCODE", activityCode);
		arrayList.add(map);
		return arrayList;
	}

	/**
	 * Mirror of the perform read for the reviewed columns: a blank reviewer becomes "", and the
	 * password comes from the session.
	 */
	private ArrayList GetEnhancedCheckListReview(QueryParameters queryParams) {
		HashMap<String, Object> fields = queryParams.getFields();
		String jobNum = (String) fields.get("ECL_EVENT");
		String activityCode = (String) fields.get("ECL_ACT");

		DBManager manager = new DBManager();
		String query = " SELECT * FROM R5ACTIVITIES where " + "ACT_EVENT = "
				+ manager.sqlSafe(jobNum) + " and " + "ACT_ACT = " + manager.sqlSafe(activityCode);

		ArrayList arrayList = new ArrayList();
		EAMGridData grid = manager.getData(query);
		if (grid.fieldValues.size() > 0) {
			R5CHECKLISTREVIEW checklistreview = new R5CHECKLISTREVIEW();
			checklistreview.JOBNUM = jobNum;
			checklistreview.ACTIVITYCODE = activityCode;

			if (EAMGenericUtility.isStringBlank(grid.getFieldAsString(
					"ACT_REVIEWEDBY", 0))) {
				checklistreview.USERCODE = "";
			} else {

				checklistreview.USERCODE = grid.getFieldAsString(
						"ACT_REVIEWEDBY", 0);
			}

			checklistreview.PASSWORD = EAMGenericUtility.getSessionData()
					.getLogInUser().getPassword();
			checklistreview.SIGNATURETYPE = grid.getFieldAsString(
					"ACT_REVIEWEDTYPE", 0);

			arrayList.add(checklistreview);
		}

		return arrayList;
	}

	/**
	 * Built from the request fields alone, with no database read, so one model is returned even
	 * for an activity that does not exist.
	 */
	private ArrayList GetEnhancedCheckListCreateWO(QueryParameters queryParams) {
		HashMap<String, Object> fields = queryParams.getFields();
		String jobNum = (String) fields.get("ECL_EVENT");
		String activityCode = (String) fields.get("ECL_ACT");

		ArrayList arrayList = new ArrayList();
		R5CHECKLISTCREATEWO checklistcreatewo = new R5CHECKLISTCREATEWO();
		checklistcreatewo.JOBNUM = jobNum;
		checklistcreatewo.ACTIVITYCODE = activityCode;
		arrayList.add(checklistcreatewo);

		return arrayList;
	}

	/**
	 * Only the first element of param.workordernum and param.activitytrade is used; a missing key
	 * or an empty list throws.
	 */
	private EAMGridData GetEnhancedCheckLists(QueryParameters queryParameter) {
		HashMap<String, Object> param = queryParameter.getOptionalParameters();
		ArrayList<String> wonums = (ArrayList<String>) param
				.get("param.workordernum");
		ArrayList<String> act = (ArrayList<String>) param
				.get("param.activitytrade");
		String _wonums = wonums.get(0);
		String _act = act.get(0);

		DBManager manager = new DBManager();
		String q1 = "select * from R5actchecklists where ACK_EVENT =" + manager.sqlSafe(_wonums)
				+ " AND ACK_ACT = " + manager.sqlSafe(_act) + " and ack_updated is not null";

		EAMGridData grid = manager.getData(q1);

		grid.fieldValues.size();

		// Lines without a route sequence are ordered by object level (with # when null), object
		// and organisation, while lines with one all share '#'; within that the order is by
		// sequence, then occurrence. The left join leaves equipmentdescription null when no object
		// matches.
		String query = "select cl.*, ob.OBJ_DESC as equipmentdescription, "
				+ "ACK_FOLLOWUPEVENT || '-' || ACK_FOLLOWUPACT AS ACK_FOLLOWUPWOACT, "
				+ "CASE WHEN ack_routesequence IS NULL THEN COALESCE(ack_objectlevel,'#') || ack_object || ack_object_org ELSE '#' END AS ack_order "
				+ "FROM R5actchecklists cl LEFT OUTER JOIN R5OBJECTS ob ON ACK_OBJECT = OBJ_CODE and ACK_OBJECT_ORG = obj_org "
				+ "WHERE ACK_EVENT =" + manager.sqlSafe(_wonums) + " AND ACK_ACT = " + manager.sqlSafe(_act)
				+ "  ORDER BY ack_order, ack_sequence, ack_occurrence";

		return manager.getData(query);
	}

	/**
	 * Reads one checklist line by code, taken from checklistcode or, when that key is absent, from
	 * ACK_CODE; both branches build the same query. Returns an empty list when no row matches.
	 */
	private ArrayList GetEnhancedCheckList(QueryParameters parameters) {
		HashMap fields = parameters.getFields();
		String ACK_CODE = (String) fields.get("checklistcode");
		String query = "";
		DBManager manager = new DBManager();

		if (ACK_CODE == null) {
			ACK_CODE = (String) fields.get("ACK_CODE");
			query = " SELECT * FROM R5actchecklists where " + "ACK_CODE = "
					+ manager.sqlSafe(ACK_CODE);
		} else {
			query = " SELECT * FROM R5actchecklists where " + "ACK_CODE = "
					+ manager.sqlSafe(ACK_CODE);
		}

		ArrayList arrayList = new ArrayList();
		EAMGridData grid = manager.getData(query);
		if (grid.fieldValues.size() > 0) {
			R5ACTCHECKLISTS checklist = new R5ACTCHECKLISTS();

			String sequence = grid.getFieldAsString("ACK_SEQUENCE", 0);
			String code = grid.getFieldAsString("ACK_CODE", 0);
			String desc = grid.getFieldAsString("ACK_DESC", 0);
			// Answer fields go through getValue, so blank notes, answers and findings reach the
			// model as null, while code, description and the key columns keep their raw text.
			String notes = getValue(grid.getFieldAsString("ACK_NOTES", 0));
			String completed = getValue(grid.getFieldAsString("ACK_COMPLETED",0));
			String updatecount = grid
					.getFieldAsString("ACK_UPDATECOUNT", 0);
			String object = grid.getFieldAsString("ACK_OBJECT", 0);
			String followup = getValue(grid.getFieldAsString("ACK_FOLLOWUP", 0));
			String yes = getValue(grid.getFieldAsString("ACK_YES", 0));
			String no = getValue(grid.getFieldAsString("ACK_NO", 0));
			String finding = getValue(grid.getFieldAsString("ACK_FINDING", 0));
			String value = getValue(grid.getFieldAsString("ACK_VALUE", 0));
			String uom = getValue(grid.getFieldAsString("ACK_UOM", 0));
			String type = grid.getFieldAsString("ACK_TYPE", 0);
			String possibleFindings = getValue(grid.getFieldAsString("ACK_POSSIBLEFINDINGS", 0));
			String event = grid.getFieldAsString("ACK_EVENT", 0);
			String eventOrg = grid.getFieldAsString("ACK_EVENTORG", 0);
			String act = grid.getFieldAsString("ACK_ACT", 0);
			String followUp = grid.getFieldAsString("ack_followupwoact", 0);

			String occurrence = grid.getFieldAsString("ACK_OCCURRENCE", 0);

			String finaloccurrence  = grid.getFieldAsString("ACK_FINALOCCURRENCE", 0);
				
			checklist.ACK_SEQUENCE = sequence;
			checklist.ACK_CODE = code;
			checklist.ACK_DESC = desc;
			checklist.ACK_NOTES = notes;
			checklist.ACK_COMPLETED = completed;
			// ACK_UPDATECOUNT is carried in ACK_RECORDID and the ack_followupwoact value in
			// ACK_FOLLOWUPEVENT.
			checklist.ACK_RECORDID = updatecount;
			checklist.ACK_OBJECT = object;
			checklist.ACK_FOLLOWUP = followup;
			checklist.ACK_YES = yes;
			checklist.ACK_NO = no;
			checklist.ACK_FINDING = finding;
			checklist.ACK_VALUE = value;
			checklist.ACK_UOM = uom;
			checklist.ACK_TYPE = type;
			checklist.ACK_POSSIBLEFINDINGS = possibleFindings;
			checklist.ACK_EVENT = event;
			checklist.ACK_EVENTORG = eventOrg;
			checklist.ACK_ACT = act;
			checklist.ACK_FOLLOWUPEVENT = followUp;
			checklist.ACK_OCCURRENCE = occurrence;
			checklist.ACK_FINALOCCURRENCE = finaloccurrence;
			// Exactly one of the two date fields is filled, depending on the 11.4 feature check.
			if (EAMGenericUtility.enableFeatureForVersion("11.4"))
				checklist.ACK_MOBILEDATEUPDATED = grid.getFieldAsDate(
						"ACK_MOBILEDATEUPDATED", 0);
			else
				checklist.ACK_UPDATED = grid.getFieldAsDate("ACK_UPDATED", 0);

			arrayList.add(checklist);
		}

		return arrayList;
	}

	/**
	 * Maps text that isStringBlank judges blank to null and passes every other value unchanged.
	 */
	private String getValue(String value1) {
		if (EAMGenericUtility.isStringBlank(value1)) {
			return null;
		} else {
			return value1;
		}

	}

	private String getTableKey(R5ACTCHECKLISTS obj) {

		String key = getParamKey1(obj);

		return key;
	}

	/**
	 * Example: code 105, event 2001, activity 10 give "ACK_CODE=105^ECL_EVENT=2001^ECL_ACT=10"; a
	 * null field is concatenated as the text "null".
	 */
	private String getParamKey1(R5ACTCHECKLISTS checklist) {
		String key = "";

		key = "ACK_CODE=" + checklist.ACK_CODE + "^ECL_EVENT="
				+ checklist.ACK_EVENT + "^" + "ECL_ACT=" + checklist.ACK_ACT;

		return key;
	}

	/**
	 * Same fields as getParamKey1 under ACK_ names, for example
	 * "ACK_CODE=105^ACK_EVENT=2001^ACK_ACT=10".
	 */
	private String getTableParamKey1(R5ACTCHECKLISTS checklist) {
		String key = "";

		key = "ACK_CODE=" + checklist.ACK_CODE + "^ACK_EVENT="
				+ checklist.ACK_EVENT + "^" + "ACK_ACT=" + checklist.ACK_ACT;

		return key;
	}

	/**
	 * Gives "ECL_EVENT=2001^ECL_ACT=10" for job 2001 and activity 10; getParamKey3 and
	 * getParamKey4 build the same text for the review and create-work-order models.
	 */
	private String getParamKey2(R5CHECKLISTPERFORM checklistperform) {
		String key = "";

		key = "ECL_EVENT=" + checklistperform.JOBNUM + "^" + "ECL_ACT="
				+ checklistperform.ACTIVITYCODE;

		return key;
	}

	private String getParamKey3(R5CHECKLISTREVIEW checklistreview) {
		String key = "";

		key = "ECL_EVENT=" + checklistreview.JOBNUM + "^" + "ECL_ACT="
				+ checklistreview.ACTIVITYCODE;

		return key;
	}

	private String getParamKey4(R5CHECKLISTCREATEWO checklistcreatewo) {
		String key = "";

		key = "ECL_EVENT=" + checklistcreatewo.JOBNUM + "^" + "ECL_ACT="
				+ checklistcreatewo.ACTIVITYCODE;

		return key;
	}

	/**
	 * Builds "ECL_EVENT=<job>^ECL_ACT=<activity>", the same text that getParamKey2 to getParamKey4
	 * give for a model with those values.
	 */
	private String getTableKeyWithEvent(String jobNum, String activityCode,
			String TypeCode) {
		String key = "";

		key = key + "ECL_EVENT=" + jobNum + "^" + "ECL_ACT=" + activityCode;
		return key;
	}

	private String getTableKey2WithEvent(String checkListCode) {
		String key = "";

		key = key + "ACK_CODE=" + checkListCode;
		return key;
	}

	/**
	 * Class names are tested by substring in the order ACTCHECKLISTS, PERFORM, REVIEW, CREATEWO;
	 * any other class gives null.
	 */
	@Override
	public String getParamAndValuesKey(Object obj) {

		if (obj.getClass().toString().contains("R5ACTCHECKLISTS")) {
			R5ACTCHECKLISTS checklist = (R5ACTCHECKLISTS) obj;

			return getParamKey1(checklist);
		} else if (obj.getClass().toString().contains("R5CHECKLISTPERFORM")) {
			R5CHECKLISTPERFORM checklistperform = (R5CHECKLISTPERFORM) obj;

			return getParamKey2(checklistperform);
		} else if (obj.getClass().toString().contains("R5CHECKLISTREVIEW")) {
			R5CHECKLISTREVIEW checklistreview = (R5CHECKLISTREVIEW) obj;

			return getParamKey3(checklistreview);
		} else if (obj.getClass().toString().contains("R5CHECKLISTCREATEWO")) {
			R5CHECKLISTCREATEWO checklistcreatewo = (R5CHECKLISTCREATEWO) obj;
			return getParamKey4(checklistcreatewo);
		}

		return null;
	}

	/**
	 * Differs from getParamAndValuesKey only for checklist lines, which get the key with ACK_
	 * names.
	 */
	@Override
	public String getTableParamAndValuesKey(Object obj) {

		if (obj.getClass().toString().contains("R5ACTCHECKLISTS")) {
			R5ACTCHECKLISTS checklist = (R5ACTCHECKLISTS) obj;

			return getTableParamKey1(checklist);
		} else if (obj.getClass().toString().contains("R5CHECKLISTPERFORM")) {
			R5CHECKLISTPERFORM checklistperform = (R5CHECKLISTPERFORM) obj;

			return getParamKey2(checklistperform);
		} else if (obj.getClass().toString().contains("R5CHECKLISTREVIEW")) {
			R5CHECKLISTREVIEW checklistreview = (R5CHECKLISTREVIEW) obj;

			return getParamKey3(checklistreview);
		} else if (obj.getClass().toString().contains("R5CHECKLISTCREATEWO")) {
			R5CHECKLISTCREATEWO checklistcreatewo = (R5CHECKLISTCREATEWO) obj;
			return getParamKey4(checklistcreatewo);
		}

		return null;
	}

	/**
	 * Builds the fields that the matching read expects: checklistcode for GetEnhancedCheckList,
	 * and ECL_EVENT and ECL_ACT for the perform and review reads. A create-work-order model gets
	 * an empty parameter set; other classes get null.
	 */
	@Override
	public QueryParameters getWebQueryParameters(Object obj) {

		if (obj.getClass().toString().contains("R5ACTCHECKLISTS")) {
			QueryParameters webQueryParams = new QueryParameters();
			R5ACTCHECKLISTS checklist = (R5ACTCHECKLISTS) obj;
			webQueryParams.addField("checklistcode", checklist.ACK_CODE);

			return webQueryParams;

		} else if (obj.getClass().toString().contains("R5CHECKLISTPERFORM")) {
			QueryParameters webQueryParams = new QueryParameters();
			R5CHECKLISTPERFORM checklistperform = (R5CHECKLISTPERFORM) obj;
			webQueryParams.addField("ECL_EVENT", checklistperform.JOBNUM);
			webQueryParams.addField("ECL_ACT", checklistperform.ACTIVITYCODE);

			return webQueryParams;
		} else if (obj.getClass().toString().contains("R5CHECKLISTREVIEW")) {
			QueryParameters webQueryParams = new QueryParameters();
			R5CHECKLISTREVIEW checklistreview = (R5CHECKLISTREVIEW) obj;
			webQueryParams.addField("ECL_EVENT", checklistreview.JOBNUM);
			webQueryParams.addField("ECL_ACT", checklistreview.ACTIVITYCODE);

			return webQueryParams;
		} else if (obj.getClass().toString().contains("R5CHECKLISTCREATEWO")) {
			QueryParameters webQueryParams = new QueryParameters();

			return webQueryParams;
		}

		return null;
	}

	/**
	 * For each line with a negative code and a positive occurrence, looks for a positive-coded
	 * line with the same event, activity, sequence and occurrence. When one exists, that line is
	 * deleted and its code and parent key pass to the negative line; for example -573 becomes 812
	 * and takes 812's parent key. Unless the negative line's DMLTYPE is N in any case, queue keys
	 * and parameters that contain the old code are then rewritten.
	 */
	public static void cleanUpKeys() {
		DBManager dbManager = new DBManager();
		String sql = "select * from r5actchecklists where ack_code < 0 and ack_occurrence > 0";
		EAMGridData checkListsToUpdate = dbManager.getData(sql);
		for (int i = 0; i < checkListsToUpdate.fieldValues.size(); i++) {
			String eventCode = checkListsToUpdate.getFieldAsString(
					"ACK_EVENT", i);
			String activityCode = checkListsToUpdate
					.getFieldAsString("ACK_ACT", i);
			String sequenceNumber = checkListsToUpdate.getFieldAsString(
					"ACK_SEQUENCE", i);
			String occurrenceNumber = checkListsToUpdate.getFieldAsString(
					"ACK_OCCURRENCE", i);
			String checkListNumber = checkListsToUpdate.getFieldAsString(
					"ACK_CODE", i);
			String type = checkListsToUpdate.getFieldAsString("DMLTYPE", i);
			// Object and organisation are not part of this match, unlike the occurrence queries in
			// the sync handler; only the first matching row is used.
			String matchingOccSql = String
					.format("select * from r5actchecklists where ack_event = %s and ack_act = %s and ack_sequence = %s and ack_occurrence = %s and ack_code > 0",
							dbManager.sqlSafe(eventCode), dbManager.sqlSafe(activityCode),
							dbManager.sqlSafe(sequenceNumber),
							dbManager.sqlSafe(occurrenceNumber));
			EAMGridData checkListsWithMatching = dbManager
					.getData(matchingOccSql);
			if (checkListsWithMatching.fieldValues.size() > 0) {
				String checkListNumber_bad = checkListsWithMatching
						.getFieldAsString("ack_code", 0);
				String parentKey = checkListsWithMatching.getFieldAsString(
						"ack_parentkey", 0);

				// remove bad entry and change this checklist key
				String sql_remove = String.format(
						"delete from r5actchecklists where ack_code = %s",
						dbManager.sqlSafe(checkListNumber_bad));
				// The positive row is deleted before the rename; renaming first would leave two
				// rows sharing that code.
				dbManager.executeNonQuery(sql_remove);
				sql_remove = String
						.format("update r5actchecklists set ack_code = %s, ack_parentkey = %s where ack_code = %s",
								dbManager.sqlSafe(checkListNumber_bad), dbManager.sqlSafe(parentKey),
								dbManager.sqlSafe(checkListNumber));
				dbManager.executeNonQuery(sql_remove);

				if (!"N".equalsIgnoreCase(type)) {
					// %% in the format string yields a single % in SQL, so LIKE finds entries
					// containing the old code anywhere, and REPLACE swaps each instance of it, for
					// example "ACK_CODE=-573^..." into "ACK_CODE=812^...".
					sql_remove = String
							.format("UPDATE R5QUEUE SET QUE_TABLEKEY = REPLACE(QUE_TABLEKEY,%s,%s) WHERE QUE_TABLEKEY LIKE '%%' || %s || '%%' ",
									dbManager.sqlSafe(checkListNumber), dbManager.sqlSafe(checkListNumber_bad),
									dbManager.sqlSafe(checkListNumber));
					dbManager.executeNonQuery(sql_remove);
					sql_remove = String
							.format("UPDATE R5QUEUE SET QUE_PARAMETERS = REPLACE(QUE_PARAMETERS,%s,%s) WHERE QUE_PARAMETERS LIKE '%%' || %s || '%%' ",
									dbManager.sqlSafe(checkListNumber), dbManager.sqlSafe(checkListNumber_bad),
									dbManager.sqlSafe(checkListNumber));
					dbManager.executeNonQuery(sql_remove);
				}
			}
		}
	}
}
