/*
 * Serves EAMQuery requests from the local database when the server is not used. runRequest names
 * the entity from the request name or the model's class, lets getService map that name to a
 * BaseService subclass, and runs it. A Sync or Delete request is archived first by
 * DataRollBackService, and that archive is later linked to the queue row the service writes. A
 * Rollback request is handed to DataRollBackService instead of the service. A location add
 * bypasses the services and is written directly by addLocation. Errors and exceptions come back in
 * the response, never thrown.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5LBSDATA;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Answers EAMQuery requests in disconnected mode from the local database. The request name, or the
 * model's class name when there is none, picks the local service. Before a local change is made,
 * the record is archived so it can be rolled back.
 */
public class LocalService {

	/**
	 * Millisecond precision, used for every LBS date column.
	 */
	private static final String LBS_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	public EAMQueryResponse runRequest(EAMQueryArgs args) {
		EAMQueryResponse response = new EAMQueryResponse();
		response.requestType = args.requestType;
		response.requestObject = args.model;
		response.sesionID = "";
		response.entityName = args.requestName;
		// A model of class R5ADDETAILS with no request name gives "R5ADDETAILS", which getService
		// maps to CommentsService.
		if (EAMGenericUtility.isStringBlank(response.entityName) && args.model != null)
			response.entityName = args.model.getClass().getSimpleName();

		try {
			ArrayList<Object> data = null;
			BaseService service = null;
			// Location adds never reach getService, and the stored model itself is the result.
			if (args.model instanceof R5LBSDATA && args.requestType == QueryRequestType.QueryRequestTypeAdd) {
				addLocation((R5LBSDATA) args.model);
				data = new ArrayList<Object>(Arrays.asList((Object) args.model));
			} else {
				service = getService(response.entityName);
				if (service == null) {
					response.responseType = QueryResponseType.QueryResponseTypeFailure;
					// An entity with no local service is reported as a failure, with a message in
					// the user's language.
					response.fault = EAMGenericUtility.getString("This request is not available offline.");
					return response;
				}
				DataRollBackService rollBackService = new DataRollBackService();
				if (args.requestType == QueryRequestType.QueryRequestTypeRollback) {
					// The service is passed along so DataRollBackService can write the archived
					// record back through it.
					data = rollBackService.rollbackObject(args.model, service);
				} else {
					if (args.requestType == QueryRequestType.QueryRequestTypeSync
							|| args.requestType == QueryRequestType.QueryRequestTypeDelete)
						rollBackService.runBackUpForService(service, args.model);
					data = service.runRequest(args);
				}
			}

			// A service that finds nothing returns null without an error: that is an empty success.
			if (data == null && service.error != null) {
				response.responseType = service.error.getResponseType();
				response.fault = service.error.getFault();
				response.faultCode = service.error.getFaultCode();
			} else {
				response.responseType = QueryResponseType.QueryResponseTypeSuccess;
				response.data = data != null ? data : new ArrayList<Object>();
				// gridData is set only for GetGrid, and only when the first item is an
				// EAMGridData.
				if (args.requestType == QueryRequestType.QueryRequestTypeGetGrid && response.data.size() > 0
						&& response.data.get(0) instanceof EAMGridData)
					response.gridData = (EAMGridData) response.data.get(0);
			}
		} catch (Exception e) {
			// Any exception, including a class cast of a wrong model inside a service, becomes a
			// failure response with the exception attached.
			Logger.printStackTrace(e);
			response.responseType = QueryResponseType.QueryResponseTypeFailure;
			response.fault = e.getLocalizedMessage();
			response.exception = e;
		}
		return response;
	}

	/**
	 * Names are matched exactly and with case. A new service is made per request, so its error and
	 * rollBackRecord fields start unset.
	 */
	private static BaseService getService(String entity) {
		if (isOneOf(entity, "R5EVENTS", "R5EVENTSMEC", "GetWorkOrderDefault"))
			return new WorkOrderService();
		if (isOneOf(entity, "R5ACTIVITIES", "GetActivity", "GetActivityDefault", "GetActivityWarranty"))
			return new ActivitiesService();
		if (isOneOf(entity, "R5ACTCHECKLISTS", "R5CHECKLISTPERFORM", "R5CHECKLISTREVIEW", "R5CHECKLISTCREATEWO",
				"GetWorkOrderActivityCheckListDefault", "GetEnhancedCheckListPerform", "GetEnhancedCheckListReview",
				"GetEnhancedChecklistCreateWO", "GetEnhancedCheckList", "WCJACK_IPAD"))
			return new EnhancedChecklistService();
		if (isOneOf(entity, "R5ADDETAILS", "GetComment"))
			return new CommentsService();
		if (isOneOf(entity, "R5CONFIGSETTINGS", "GetScreenDesign", "GetGroupsList"))
			return new ScreenDesignerService();
		if (isOneOf(entity, "R5FLEXSQL"))
			return new FlexBusinessRulesService();
		if (isOneOf(entity, "GetCustomFields"))
			return new CustomFieldService();
		return null;
	}

	private static boolean isOneOf(String entity, String... names) {
		// A null entity matches no name, so it gets no service.
		return Arrays.asList(names).contains(entity);
	}

	/**
	 * Keeps a location record until LBSDataUploadService sends it. An empty event or object is
	 * stored as the text "null", which is how that reader recognises it.
	 */
	private static void addLocation(R5LBSDATA location) {
		// A new formatter is made on each call, using the default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(LBS_DATE_FORMAT);
		DBManager dbManager = new DBManager();
		dbManager.bypassAudit = true;
		// bypassAudit is set because this insert is not recorded in R5QUEUE. A null event or
		// object becomes the text "null" through String.valueOf.
		dbManager.executeNonQuery("INSERT INTO R5LBSDATA (LBS_USER, LBS_CREATED_BY, LBS_DATE, LBS_DEVICEID, LBS_EVENT, LBS_EVENT_ORG, LBS_EVENT_START, LBS_EVENT_STOP, LBS_LATITUDE, LBS_LONGITUDE, LBS_OBJECT, LBS_OBJECT_ORG) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { location.LBS_USER, location.LBS_CREATED_BY, formatDate(dateFormat, location.LBS_DATE),
						location.LBS_DEVICEID, String.valueOf(location.LBS_EVENT), location.LBS_EVENT_ORG,
						formatDate(dateFormat, location.LBS_EVENT_START), formatDate(dateFormat, location.LBS_EVENT_STOP),
						location.LBS_LATITUDE, location.LBS_LONGITUDE, String.valueOf(location.LBS_OBJECT),
						location.LBS_OBJECT_ORG });
	}

	private static String formatDate(SimpleDateFormat dateFormat, Date date) {
		// A null date is stored as SQL NULL, not as text.
		return date == null ? null : dateFormat.format(date);
	}
}
