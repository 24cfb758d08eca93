/*
 * Runs the start-up download of system data as a fixed chain of grid queries, each started from
 * the handler of the one before. The order is server version (BCTERM), then property parameters
 * (BSORGS_PPR), then screen permissions (BCPERM), then employee departments (BCGCCV).
 * QueryOnComplete routes each response by entity name to its process method, which stores the
 * results in the session and starts the next query. The observer gets showLogin once permissions
 * are processed, or as soon as any query other than BCTERM fails; a failed BCTERM still lets the
 * chain go on.
 */
package com.branerix.hms.housekeeping.controller;

import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.eam.Controller.SyncController;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.services.DataSyncUtility;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.Query;
import com.branerix.hms.housekeeping.services.QueryEventHandler;
import com.branerix.hms.housekeeping.services.QueryParameterOperatorType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryResponse;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/*
	File:  DownloadSystemDataController.java
	
	This clsss process the system information queries
	and data sync
*/

public class DownloadSystemDataController implements QueryEventHandler {
	
	public Object delegate; //this is used by resync code 
	/**
	 * Receives the showLogin notifications through Utility.notify.
	 */
	public Object observer;
  
	public enum NotificationType {
		showLogin,
	}

	public void download() {
		getServerVersion();
	}

	private void getServerVersion() {
		Query myQuery = new Query();
		QueryParameters qParams = new QueryParameters();
		
		myQuery.delegate = this;
		// Unfiltered request for the first page of up to 1000 rows; processServerVersion reads
		// only row 0.
		myQuery.getGrid("BCTERM", "BCTERM", GridQueryType.GridQueryTypeList, 1000, 1, qParams, "");	
	}
	
	/**
	 * Works out the server version from row 0. PVS_VERSION is stored first, then a non-blank
	 * PVS_BUILD replaces it, then a non-blank PVS_PATCH replaces that, where the text "null"
	 * counts as blank. The result is also stored as the build version. With null or empty data the
	 * session keeps its earlier value, and the next query is started either way.
	 */
	private void processServerVersion(GridData gridData) {
		if (gridData != null && gridData.fieldValues.size() > 0 ) {
			String version = gridData.getFieldAsString("PVS_VERSION", 0);
			Utility.getSession().setServerVersion(version);
			
			Logger.log("Server Version", version);
		}
		
		if (gridData != null && gridData.fieldValues.size() > 0 ) {
			String buildVersion = gridData.getFieldAsString("PVS_BUILD", 0);
			if(buildVersion!=null && !buildVersion.isEmpty() && !(buildVersion.equals("null"))) {
				Utility.getSession().setServerVersion(buildVersion);
				Logger.log("Server Build Version", buildVersion);
			}
		}

		// For Patch update tracking
		if (gridData != null && gridData.fieldValues.size() > 0 ) {
			String patchVersion = gridData.getFieldAsString("PVS_PATCH", 0);
			if(patchVersion!=null && !patchVersion.isEmpty() && !(patchVersion.equals("null"))) {
				Utility.getSession().setServerVersion(patchVersion);
				Logger.log("Server Build Version", patchVersion);
			}
		}

		Utility.getSession().setServerBuildVersion(Utility.getSession().getServerVersion());

		// if the server version is a minor update, sp or patch placeholder, fall back to the base version
		if(Utility.getSession().getServerVersion().matches(".*\\.xx(\\.xx)?$")){

			// Example: PVS_VERSION "12.1" with PVS_BUILD "12.1.xx" gives "12.1.xx", which matches
			// the pattern, so both the version and the build version are reset to "12.1".
			String serverVersion=gridData.getFieldAsString("PVS_VERSION", 0);
			Utility.getSession().setServerVersion(serverVersion);
			Utility.getSession().setServerBuildVersion(serverVersion);
		}
		getPropertyParameters();  // get property parameter after obtaining server version
	}
	
	private void getPropertyParameters() {
		Query myQuery = new Query();
		QueryParameters qParams = new QueryParameters();
		
		qParams.addOptionalParameter("param.organizationcode", Utility.getSession().getLoginDetails().getProperty(), "STRING");
		// Restricts the query to the listed parameter names for the logged-in organization; the
		// quoted list is passed as-is to an IN filter.
		qParams.addFilter("parameter", "'HSKPGPREF','HSKPMOBILEONERMASSIGNMENT','NRG','NRGMOBILEDISPLAY','HSKPAPPSHIDEVIPVALUE','HSKPAPPSHOWSERVICETYPE','HSKPAPPSOCCUPIEDTOVACANT'", QueryParameterOperatorType.QueryParameterOperatorIn);
		
		myQuery.delegate = this;
		myQuery.getGrid("BSORGS_PPR", "OSCKIN", GridQueryType.GridQueryTypeList, 1000, 1, qParams, "1083");		
	}
	
	/**
	 * Copies each returned parameter/value row into the session map, replacing any earlier value
	 * for the same name. Permissions are requested even when no rows came back.
	 */
	private void processPropertyParameters(GridData gridData) {
		if (gridData != null && gridData.fieldValues.size() > 0 ) {
			for (int i=0; i<gridData.fieldValues.size(); i++) {
				String parameter = gridData.getFieldAsString("parameter", i);
				String value = gridData.getFieldAsString("value", i);
				Utility.getSession().propertyParams.put(parameter, value);
				
				Logger.log("Property Parameters", parameter+"="+value);
			}
		}
			
		getScreenPermission();
	}
	
	/**
	 * Stores the permission rows in the session as returned. showLogin is sent before the
	 * department codes are requested, so login does not wait for that last query.
	 */
	private void processScreenPermission(GridData grid) {
		if (grid != null) {
            Utility.getSession().setPermissionList(grid.fieldValues);
            Logger.log("Permission Parameters", grid.fieldValues.toString());

        }
		
		//show the login controller
		Utility.notify(observer, null, NotificationType.showLogin);

		callCodesWebService();
	}

	/**
	 * Builds [code, description] pairs for the department codes and appends an ["ALL", "All"]
	 * entry that stands for any department. The session's department list is replaced only when at
	 * least one row came back, so an empty answer leaves it unchanged.
	 */
	private void processEmployeeDepartmentData(GridData grid)
	{
		Utility.getSession().getCodesCategory();
		ArrayList<List<String>> allCodeValues = new ArrayList<List<String>>();
		if (grid != null && grid.fieldValues.size() > 0) {

			for (int k=0; k<grid.fieldValues.size(); k++) {

				List<String> codeValues = new ArrayList<String>(2);
				grid.getFieldAsString("codetypevalue", k);
				String value = grid.getFieldAsString("description", k);
				codeValues.add(grid.getFieldAsString("codevalue",k));
				codeValues.add(value);
				allCodeValues.add(codeValues);
			}
			//Adding custom code value which indicates all
			List<String> anyValueCode = new ArrayList<String>(2);
			anyValueCode.add("ALL");
			anyValueCode.add("All");
			allCodeValues.add(anyValueCode);
			Utility.getSession().getLoginDetails().setEmployeeDepartments(allCodeValues);

		}

	}
	
	private void getScreenPermission() {
		Query myQuery = new Query();
		QueryParameters qParams = new QueryParameters();
		
		qParams.addOptionalParameter("param.propertycode", Utility.getSession().getLoginDetails().getProperty(), "STRING");
		// Permissions are fetched only for the three listed functions at the logged-in property.
		qParams.addFilter("PRM_FUNCTION", "'HSRMSU','HSJOBS','OSLFND'", QueryParameterOperatorType.QueryParameterOperatorIn);
		
		myQuery.delegate = this;
		myQuery.getGrid("BCPERM", "BCPERM", GridQueryType.GridQueryTypeList, 1000, 1, qParams, "1535");		
	}
	private void callCodesWebService()
	{
		Query myQuery = new Query();
		QueryParameters qParams = new QueryParameters();
		// Only active codes of code type EMDEPT are requested.
		qParams.addFilter("codetypevalue", "'EMDEPT'", QueryParameterOperatorType.QueryParameterOperatorIn);
		qParams.addFilter("status", "ACTIVE", QueryParameterOperatorType.QueryParameterOperatorEqual);
		myQuery.delegate = this;
		myQuery.getGrid("BCGCCV", "BCGCCV", GridQueryType.GridQueryTypeList, 1000, 1, qParams, "");
	}
	
	/**
	 * Successful responses go to the process method matching their entity name; an entity name
	 * that matches none of them is ignored.
	 */
	public void QueryOnComplete(QueryResponse queryresponse) {
		if(queryresponse.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			
			if("BCTERM".equals(queryresponse.entityName)) {
				processServerVersion(queryresponse.gridData);
			}
			else if("BSORGS_PPR".equals(queryresponse.entityName)) {
				processPropertyParameters(queryresponse.gridData);
			}
			else if("BCPERM".equals(queryresponse.entityName)) {
				processScreenPermission(queryresponse.gridData);

                // syncing data as soon as the session is created
                if (Flags.IS_EAM_HOSPITALITY_EDITION == Boolean.TRUE)
                {
                    // Runs alongside the department-code query, which processScreenPermission has
                    // already started.
                    syncData(true);
                }
			}
			else if("BCGCCV".equals(queryresponse.entityName)) {
				processEmployeeDepartmentData(queryresponse.gridData);
			}
		}
		else { //error
			if(queryresponse != null && queryresponse.faultCode != null) {
				Logger.log("Download Error", queryresponse.fault);
			}
			else {
				Logger.log("Download Error", "Download Error");
			}
			
			//might send an error message to the screen
			if("BCTERM".equals(queryresponse.entityName)) {
				// A failed version query is handled like an empty one, so the remaining queries
				// still run.
				processServerVersion(null);
			}
			else {
				// Any other failure ends the chain here but still lets the user reach the login
				// screen.
				Utility.notify(observer, null, NotificationType.showLogin);
			}
		}
		
	}
	/**
	 * Session timeouts are ignored during this download.
	 */
	@Override
	public void handleSessionTimeout(String exceptionMessage) {

	}

	/**
	 * Starts a SyncController only when DataSyncUtility reports that a sync is required, passing
	 * on this controller's delegate and whether the session is new.
	 */
	public void syncData(boolean isNewSession) {

		if(DataSyncUtility.isSyncRequired()){

			SyncController controller = new SyncController();
			controller.delegate=this.delegate;
			controller.syncData(isNewSession);

		}
	}
}
