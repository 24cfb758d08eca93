/*
 * Maintains the local synchronization database: it creates and drops lookup indexes, empties
 * synchronized tables, applies deletions reported by the server, and turns a stored sync
 * configuration into per-grid query parameters. The configuration path runs from getSyncConfig,
 * which picks the most specific r5configsettings row, through parseSynConfig and
 * parseSynConfigFilters, which build a map from grid name to its DOWN flag and optional LOV
 * object. getParametersFromSyncConfigFilters then expands those LOV values into optional query
 * parameters. Each database method creates its own DBManager, and table names, column names and
 * session values written into SQL text go through quoteIdentifier or quoteLiteral. isSyncRequired
 * reads and clears the one-shot full-sync flag in Variables.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.EAMUser;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncUtility {

	/**
	 * This key is one of the single-valued keys in isMultipleParameter. It is therefore added
	 * without a numeric suffix, which is what lets getWorkOrderDatspyId look it up by this exact
	 * name.
	 */
	public static final String WORKORDER_DATASPY_PARAMETER_NAME = "parameter.dataspy";

	private static void log(String text) {
		// Every message from this class is logged under the same "Data Sync" category.
		Logger.log("Data Sync", text);
	}

	/**
	 * Doubles each embedded single quote and wraps the result in single quotes. For example,
	 * O'Neil becomes 'O''Neil', so the value stays one SQL string literal. The argument must not
	 * be null, because String.replace is called on it.
	 */
	private static String quoteLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Trims the name, doubles each embedded double quote and wraps the result in double quotes.
	 * For example, " R5EVENTS " becomes "R5EVENTS". The surrounding quotes keep the name a single
	 * SQL identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.trim().replace("\"", "\"\"") + "\"";
	}

	/**
	 * Drop the local lookup indexes
	 */
	public static void dropIndexes() {
		log("Drop Indexes");

		DBManager dbMgr = new DBManager();
		dbMgr.bypassAudit = true;

		// IF EXISTS makes dropping an index that is already gone a no-op, so this method can run
		// repeatedly. The index names here pair with the ones created in createIndexes.
		final String DROPSTR = "DROP INDEX  IF EXISTS ";

		dbMgr.executeNonQuery(DROPSTR + "R5IDX_APO1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_CST1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_EVT1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_EVT2");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_EVH1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_OBJ1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_OBJ2");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_MET1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_PAR1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_REA1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_STW1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_UOG1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_WCV1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_STO1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_MFP1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_MFP2");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_CAT1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_CAT2");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_CRF1");
		dbMgr.executeNonQuery(DROPSTR + "R5IDX_CRF2");

	}

	/**
	 * Create the local lookup indexes if they do not exist
	 */
	public static void createIndexes() {
		log("Create Indexes if necessary");

		DBManager dbMgr = new DBManager();
		dbMgr.bypassAudit = true;

		// IF NOT EXISTS lets this run after dropIndexes or on a database that already has the
		// indexes, without failing on existing ones.
		final String CREATESTR = "CREATE INDEX IF NOT EXISTS ";

		dbMgr.executeNonQuery(CREATESTR + "R5IDX_APO1 ON R5ASPECTPOINTS (APO_OBJECT,APO_OBJECT_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_CST1 ON R5COSTCODES (CST_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_EVT1 ON R5EVENTS (EVT_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_EVT2 ON R5EVENTS (EVT_PERSON)");
		dbMgr.executeNonQuery(CREATESTR
				+ "R5IDX_EVH1 ON R5EVENTsHIST ( EVT_OBJECT,EVT_OBJECT_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_OBJ1 ON R5OBJECTS (OBJ_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_OBJ2 ON R5OBJECTS (OBJ_PERSON)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_MET1 ON R5METERS (MET_OBJECT,MET_OBJECT_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_PAR1 ON R5PARTS (PAR_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_REA1 ON R5READINGS (REA_OBJECT,REA_OBJECT_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_STW1 ON R5STANDWORKS (STW_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_UOG1 ON R5USERORGANIZATION (UOG_USER)");
		dbMgr.executeNonQuery(CREATESTR
				+ "R5IDX_WCV1 ON R5WARCOVERAGES (WCV_OBJECT,WCV_OBJECT_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_STO1 ON R5STOCK (STO_PART,STO_PART_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_MFP1 ON R5PARTMFGS (MFP_PART,MFP_PART_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_MFP2 ON R5PARTMFGS (MFP_MANUFACTPART)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_CAT1 ON R5CATALOGUE (CAT_PART,CAT_PART_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_CAT2 ON R5CATALOGUE (CAT_REF)");
		dbMgr.executeNonQuery(CREATESTR
				+ "R5IDX_CRF1 ON R5CATALOGREFERENCES (CRF_PART,CRF_PART_ORG)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_CAT2 ON R5CATALOGUE (CAT_REF)");
		dbMgr.executeNonQuery(CREATESTR + "R5IDX_CRF2 ON R5CATALOGREFERENCES (CRF_REFERENCE)");

	}

	/**
	 * Clear all pending deletes
	 */
	public static void cleanUpTables() {
		log("Clean up delete tables");
		DBManager dbMgr = new DBManager();
		dbMgr.bypassAudit = true;

		// Only these three deletion tables are emptied. The synchronized data tables themselves
		// are left untouched.
		dbMgr.executeNonQuery("DELETE FROM R5EVENTSDEL");
		dbMgr.executeNonQuery("DELETE FROM R5ASSETINVENTORYDEL");
		dbMgr.executeNonQuery("DELETE FROM R5STOCKTAKESDEL");
	}

	public static void parseSynConfigFilters(JSONArray filters, HashMap<String, Object> existing) {

		// Each array element must hold string DOWN and FUNC fields. If either is missing, the
		// JSONException is printed and only that element is skipped. A later element with the same
		// FUNC replaces the earlier entry in existing.
		for (int i = 0; i < filters.length(); i++) {
			try {
				String isDown = filters.getJSONObject(i).getString("DOWN");
				String grid = filters.getJSONObject(i).getString("FUNC");
				JSONObject LOV = null;
				// LOV is optional. When it is absent, the exception is swallowed and the filter
				// map gets no "LOV" key, which getParametersFromSyncConfigFilters treats as "no
				// parameters".
				try {
					LOV = filters.getJSONObject(i).getJSONObject("LOV");

				} catch (JSONException e1) {
				}
				HashMap<String, Object> filter = new HashMap<>();
				filter.put("DOWN", isDown);
				if (LOV != null)
					filter.put("LOV", LOV);
				existing.put(grid, filter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static QueryParameters getSyncConfigParametersforGrid(String grid) {

		// Reads the configuration from the database and parses it again on every call, so each
		// caller sees the current stored setting.
		return getParametersFromSyncConfigFilters(grid,
				DataSyncUtility.parseSynConfig(getSyncConfig()));
	}

	/**
	 * 
	 * @param grid
	 * @param currentFilters
	 *            -- Get filters from
	 *            DataSyncUtility.parseSynConfig(DataSyncUtility.getSyncConfig())
	 * @return the grid's query parameters, or null if download is disabled for the grid
	 */
	public static QueryParameters getParametersFromSyncConfigFilters(String grid,
			HashMap<String, Object> currentFilters) {

		QueryParameters parameters = new QueryParameters();

		// The outcome has three cases. A grid with no entry yields an empty QueryParameters
		// object. An entry whose DOWN is not "Y" yields null. Otherwise each LOV value becomes
		// optional parameters.
		HashMap<String, Object> filter = (currentFilters == null) ? null
				: (HashMap<String, Object>) currentFilters.get(grid);

		if (filter != null) {
			String isDown = (String) filter.get("DOWN");
			if (isDown.equals("Y")) {
				JSONObject LOV = (JSONObject) filter.get("LOV");
				if (LOV != null) {
					Iterator<String> iter = LOV.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						try {
							String val = LOV.getString(key);
							// An empty LOV value adds nothing for that key.
							if (!val.equals("")) {

								String[] values = val.split(",");

								for (int i = 0; i < values.length; i++) {
									String keysuffix = "";
									// A multi-valued key gets a 1-based suffix per comma-separated
									// value. For example, a key K with value "A, B" adds K1 = A
									// and K2 = B, because each piece is trimmed. Single-valued
									// keys keep the bare key name.
									if (isMultipleParameter(key)) {
										keysuffix = String.format("%d", i + 1);
									}
									String value = values[i].trim();
									// For lastdays and qty, a value of "N" adds no parameter at
									// all. Any other value is added under the bare key.
									if (key.equals("parameter.lastdays") || key.equals("parameter.qty")) {
										keysuffix = "";
										boolean isAll = values[i].trim().equals("N");
										if (!isAll) {
											value = values[i].trim();
											parameters.addOptionalParameter(
													String.format("%s%s", key, keysuffix), value,
													"text");
										}

									} else {
										parameters.addOptionalParameter(
												String.format("%s%s", key, keysuffix), value,
												"text");
									}

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			} else {
				log(String.format("%s - Download disabled for grid in sync config", grid));
				parameters = null;
			}
		} else {

			log(String.format("%s - No sync config filters found for grid in sync config", grid));
		}

		return parameters;

	}

	/**
	 * 
	 * @param key
	 * @return true if the parameter can hold several numbered values
	 */
	public static boolean isMultipleParameter(String key) {
		// Returns false for exactly the five listed keys and true for every other key. Those five
		// are the keys getParametersFromSyncConfigFilters adds without a numeric suffix.
		return (!(key.equals("parameter.lastdays") || key.equals("parameter.qty")
				|| key.equals("parameter.woequip") || key.equals("parameter.womrc")
				|| key.equals(WORKORDER_DATASPY_PARAMETER_NAME)));
	}

	/**
	 * 
	 * @param syncConfigStr
	 * @return Hash Map AND JSON OBJECT of filters
	 */
	public static HashMap<String, Object> parseSynConfig(String syncConfigStr) {
		try {
			// Wrap String to Array
			if (syncConfigStr == null)
				return new HashMap<String, Object>();
			// The stored text is a JSON array. Wrapping it as the value of a SYNCCONFIG field lets
			// it be parsed through JSONObject and read back as a JSONArray.
			String configJson = "{ \"SYNCCONFIG\" : " + syncConfigStr + "}";
			JSONObject config = new JSONObject(configJson);
			HashMap<String, Object> filterMap = new HashMap<String, Object>();
			JSONArray arr = (JSONArray) config.get("SYNCCONFIG");
			// Only the first config record is processed
			JSONObject syncConfig = (JSONObject) arr.get(0);
			// FILTERS, SYSTABLEFILTERS and USERTABLEFILTERS must all be present. Any missing
			// piece, an empty array or malformed text lands in the catch, and the method returns
			// null instead of a map.
			JSONObject filters = (JSONObject) syncConfig.getJSONObject("FILTERS");
			JSONArray systblfilters = filters.getJSONObject("SYSTABLEFILTERS")
					.getJSONArray("FILTER");
			JSONArray usertblfilters = filters.getJSONObject("USERTABLEFILTERS")
					.getJSONArray("FILTER");
			parseSynConfigFilters(systblfilters, filterMap);
			// User table filters are parsed second. A grid that appears in both lists therefore
			// ends up with its user-table entry.
			parseSynConfigFilters(usertblfilters, filterMap);
			return filterMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String newUpdatedDate() {

		// Apply the user's time difference as an offset in seconds
		EAMUser user = EAMGenericUtility.getSessionData().getLogInUser();
		// The user's time difference is negated and then applied as seconds. For example, a
		// TimeDiff of "3600" shifts the current time back one hour, and a blank value applies no
		// shift.
		long timediffinmilliseconds = !EAMGenericUtility.isStringBlank(user.getTimeDiff())
				? Long.valueOf(user.getTimeDiff()) * -1 : 0;

		Date currentUTCDate = new Date();
		int timeinseconds = Integer.parseInt(Long.toString(timediffinmilliseconds));
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentUTCDate);
		cal.add(Calendar.SECOND, timeinseconds);

		return EAMGenericUtility.date_SimpleFormat(cal.getTime());
	}

	/**
	 * Clear all synchronized data
	 */
	public static void clearData() {
		log("Clearing all data");
		DBManager dbmgr = new DBManager();
		dbmgr.bypassAudit = true;

		// The entity list is read before anything is deleted, because its rows supply the table
		// names to empty. The three excluded grids keep their tables' data.
		String sql = "select * from r5listentity where let_datagrid not in ('BCTERM','BCCNFG_IPAD','BCDSPY_IPAD')";

		EAMGridData entities = dbmgr.getData(sql);

		dbmgr.executeNonQuery("delete from R5ACTIVITYSTARTTIME");
		dbmgr.executeNonQuery("delete from R5QUEUE");
		dbmgr.executeNonQuery("delete from R5ERRORLOG");

		for (int i = 0; i < entities.fieldValues.size(); i++) {
			String tablename = entities.getFieldAsString("LET_TABLENAME", i);
			if (tablename != null && !tablename.equals("")) {
				dbmgr.executeNonQuery(String.format("delete from %s", quoteIdentifier(tablename)));
			}

		}

		// After the tables are emptied, every entity's last-updated marker is reset to null.
		dbmgr.executeNonQuery("update r5listentity set let_updated = null");
	}

	public static String getSyncConfig() {
		String strconfig = null;
		DBManager dbmgr = new DBManager();
		EAMGridData dt;

		// Check if user specific one present
		dt = dbmgr.getData(String.format(
				"select * from r5configsettings where cfs_code = 'SYNCON_IPAD' and cfs_group = %s and cfs_user=%s",
				quoteLiteral(String.valueOf(EAMGenericUtility.getSessionData().getLogInUser().getGrp())),
				quoteLiteral(String.valueOf(EAMGenericUtility.getSessionData().getLogInUser().getId()))));
		if (dt.fieldValues.size() > 0) {
			strconfig = dt.getFieldAsString("CFS_XMLCONFIG", 0);
		} else {

			// Check if group specific one present
			dt = dbmgr.getData(String.format(
					"select * from r5configsettings where cfs_code = 'SYNCON_IPAD' and cfs_group = %s",
					quoteLiteral(String.valueOf(EAMGenericUtility.getSessionData().getLogInUser().getGrp()))));

			if (dt.fieldValues.size() > 0) {
				strconfig = dt.getFieldAsString("CFS_XMLCONFIG", 0);
			} else {
				// Get default if group is not specified
				dt = dbmgr.getData(
						"select * from r5configsettings where cfs_code = 'SYNCON_IPAD' and cfs_group = '*'");
				if (dt.fieldValues.size() > 0) {
					strconfig = dt.getFieldAsString("CFS_XMLCONFIG", 0);
				}
			}
		}
		return strconfig;
	}

	/**
	 * 
	 * @param grid
	 *            Grid name (BCWFDO_IPAD) for example
	 * @param existingFilter
	 *            User existing Filter Obtained By parseSynConfig
	 * @param currentFilter
	 *            Latest filter information
	 * 
	 */
	public static boolean checkIfSyncConfigChangedForGridFilter(String grid,
			HashMap<String, Object> existingFilter, HashMap<String, Object> currentFilter) {

		// An empty grid name is reported as unchanged, without looking at either map.
		if (EAMGenericUtility.isEmptyString(grid))
			return false; // No grid found

		HashMap<String, Object> currentFltr = (existingFilter.get(grid) != null
				? (HashMap<String, Object>) existingFilter.get(grid)
				: null);
		
		HashMap<String, Object> newFltr = (currentFilter.get(grid) != null
				? (HashMap<String, Object>) currentFilter.get(grid)
				: null);

		// A grid that has filters in only one of the two maps counts as changed.
		if ((currentFltr == null && newFltr != null) || 
				(currentFltr != null && newFltr == null))
			return true;

		// Compare each Filter Now
		if (currentFltr != null && newFltr != null) {

			if (currentFltr.size() != newFltr.size())
				return true;

			// Keys are taken from the old filter only. The size check above is what catches a key
			// that exists only in the new filter. The DOWN flag is compared with equals, and the
			// LOV object is compared key by key.
			for (String key : currentFltr.keySet()) {
				Object oldVal = currentFltr.get(key);
				if (oldVal instanceof JSONObject) {

					// Compare Inner LOV Key Values
					JSONObject oldlov = (JSONObject) currentFltr.get(key);
					JSONObject newlov = (JSONObject) newFltr.get(key);

					// The LOVs count as changed if their key counts differ, if a key is missing
					// from the new LOV, or if a key's string value differs. For example, an old
					// value "ORG1" against a new "ORG1,ORG2" counts as changed.
					if (oldlov.length() != newlov.length())
						return true;

					Iterator<?> iter = oldlov.keys();
					while (iter.hasNext()) {
						String innerKey = (String) iter.next();
						try {
							String val = oldlov.getString(innerKey);
							if (!newlov.has(innerKey))
								return true; // Inner key not found .
							if (!newlov.getString(innerKey).equals(val)) {
								return true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {

					if (newFltr.get(key) == null)
						return true;
					if (!newFltr.get(key).equals(oldVal))
						return true;

				}
			}
		}

		// Finally no change
		return false;
	}

	/**
	 * clear data for grid
	 * 
	 * @param grid
	 *            grid whose rows are removed
	 * @param tname
	 *            table holding the grid's data
	 */
	public static void clearDataForGrid(String grid, String tname) {
		log(String.format("%s - Clear data for grid in table %s", grid, tname));
		DBManager dbmgr = new DBManager();
		dbmgr.bypassAudit = true;
		// Only rows whose DMLTYPE is 'N' or null are deleted, so rows carrying any other DMLTYPE
		// value survive. The grid-specific clauses below narrow the delete further for grids that
		// share a table.
		String query = String.format(
				"DELETE FROM %s  WHERE (DMLTYPE='N' OR DMLTYPE IS NULL) ", quoteIdentifier(tname));
		if (grid.equals("BCCOMST")) {
			query += "AND ADD_RENTITY='STWO'";
		} else if (grid.equals("BCCOMTSK")) {
			query += "AND ADD_RENTITY='TASK'";
		} else if (grid.equals("BCCOMWO")) {
			query += "AND ADD_RENTITY='EVNT' AND SUBSTR(ADD_CODE,0,6) IN (SELECT EVT_CODE FROM R5EVENTS)";
		} else if (grid.equals("BCCOMOBJ")) {
			query += "AND ADD_RENTITY='OBJ' AND ADD_FLAG='+'";
		} else if (grid.equals("BCCOMOBJWO")) {
			query += "AND ADD_RENTITY='OBJ' AND ADD_FLAG='-'";
		} else if (grid.equals("BCDOCWO_IPAD")) {
			query += "AND DOC_RENTITY='EVNT'";
		} else if (grid.equals("BCDOCOBJ_IPAD")) {
			query += "AND DOC_RENTITY='OBJ'";
		} else if (grid.equals("OCJOBH_IPAD")) {
			query += "AND EVT_FLAG='+' ";
		} else if (grid.equals("OCJOBHWO_IPAD")) {
			query += "AND EVT_FLAG='-' ";
		} else if (grid.equals("OCOBJC_FULL_IPAD")) {
			query += "AND OBJ_OBRTYPE IN('A','S','P')";
		} else if (grid.equals("OCCATLOC_FULL_IPAD")) {
			query += "AND OBJ_OBRTYPE IN('C','L')";
		} else if (grid.equals("BCPROMWO")) {
			query += "AND PRV_RENTITY='EVNT' AND PRV_CODE <> '*' ";
		} else if (grid.equals("BCPROMV_IPAD")) {
			query += "AND PRV_CODE = '*' ";
		} else if (grid.equals("BCPROMOBJ")) {
			query += "AND PRV_RENTITY='OBJ' AND PRV_FLAG='+'";
		} else if (grid.equals("BCPROMOBJWO")) {
			query += "AND PRV_RENTITY='OBJ' AND PRV_FLAG='-'";
		} else if (grid.equals("BCPROMST")) {
			query += "AND PRV_RENTITY='SWCF'";
		} else if (grid.equals("BCPROMTSK")) {
			query += "AND PRV_RENTITY='TASK'";
		} else if (grid.equals("BCCOMOBJHIST_IPAD")) {
			query += "AND ADD_RENTITY='EVNT' AND NOT(LIKE('%#%',ADD_CODE)) "
					+ "AND ADD_CODE NOT IN (SELECT EVT_CODE FROM R5EVENTS)";
		} else if (grid.equals("BCCOMOBJHISTWO_IPAD")) {
			// The 1=2 condition matches no rows, so nothing is deleted for this grid.
			query += "AND 1=2";

		} else if (grid.equals("WCTRAN")) {
			query += "AND TRA_RTYPE='I'";
		} else if (grid.equals("SCPHYS_FULL_IPAD")) {
			query += " AND TRA_RTYPE='STTK'";
		} else if (grid.contains("_MEC")) {
			query += "AND 1=2";
		}

		dbmgr.executeNonQuery(query);

	}

	/**
	 * Check whether static data needs to be synchronized from the server. A value of 1 in
	 * SYNSTCONN (connected mode) or SYNSTDISC (disconnected mode) disables it; a pending full
	 * sync request always forces it.
	 */
	public static boolean isSyncRequired() {
		// The relevant setting is chosen by connection mode. A setting of "1" turns the sync off,
		// and any other value or a missing setting leaves it on.
		Boolean needsync = true;
		if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
			String setting = EAMGenericUtility.getAppSetting("SYNSTCONN");
			if (setting != null && setting.equals("1"))
				needsync = false;

		} else {
			String setting = EAMGenericUtility.getAppSetting("SYNSTDISC");
			if (setting != null && setting.equals("1"))
				needsync = false;
		}
		// A pending full-sync request overrides the setting. The flag is cleared here, so the
		// forced sync happens only on the first call after it was set.
		if (Variables.IS_INITIATE_FULL_SYNC) {
			Variables.IS_INITIATE_FULL_SYNC = false;
			needsync = true;
		}
		return needsync;
	}

	/**
	 * Apply the deletions recorded in R5MOBILESYNCDELETE to the local tables
	 */
	public static void runSyncDeleteGridData() {
		log("Run sync delete to clean up data deleted on the server.");

		DBManager dbmgr = new DBManager();
		dbmgr.bypassAudit = true;
		EAMGridData dt = dbmgr.getData("Select * FROM R5MOBILESYNCDELETE ORDER BY MSD_TABLENAME",
				false);
		String query;
		// All deletions and the removal of their R5MOBILESYNCDELETE rows run inside one
		// transaction that is committed only after the loop.
		dbmgr.beginTransaction();
		for (int i = 0; i < dt.fieldValues.size(); i++) {
			String keystr = dt.getFieldAsString("MSD_KEYS", i);
			String tablename = dt.getFieldAsString("MSD_TABLENAME", i);
			// Keys and values are separated by line breaks
			String sx = "\n";
			if (!Boolean.valueOf(keystr.contains(sx)))
				sx = (char) 13 + "";
			String[] keys = keystr.split(sx);
			String[] vals = dt.getFieldAsString("MSD_VALUES", i).split(sx, -1);
			// For example, keys "EVT_CODE\nEVT_ORG" with values "1001\nORG1" produce DELETE FROM
			// "R5EVENTS" WHERE "EVT_CODE" = '1001' AND "EVT_ORG" = 'ORG1'.
			query = "DELETE FROM " + String.format(" %s WHERE ", quoteIdentifier(tablename));
			for (int s = 0; s < keys.length; s++) {
				query += (s == 0 ? "" : "AND") + " " + quoteIdentifier(keys[s]) + " = "
						+ quoteLiteral(vals[s].trim()) + " ";
			}
			dbmgr.executeNonQuery(query);
			// The processed deletion row is removed by its MSD_PK, so it is not applied again.
			dbmgr.executeNonQuery(String.format("DELETE FROM R5MOBILESYNCDELETE WHERE MSD_PK = %s",
					quoteLiteral(String.valueOf(dt.getFieldAsString("MSD_PK", i)))));
		}
		dbmgr.commitTransaction();
	}

	public static void getLoginOrgTimeZone() {
		String query = String.format(
				"SELECT ORG_TIMEZONE FROM r5organization WHERE org_code = %s ",
				quoteLiteral(String.valueOf(EAMGenericUtility.getSessionData().getLogInUser().getLoginOrg())));
		DBManager dbmgr = new DBManager();
		dbmgr.bypassAudit = true;

		EAMGridData dt = dbmgr.getData(query);
		String timezone;
		// The offset defaults to 0 when the organization has no row or its ORG_TIMEZONE is empty.
		// A non-empty value must parse as an int, or parseInt throws.
		int serveroffset = 0;
		if (dt.fieldValues.size() > 0) {
			timezone = dt.getFieldAsString("ORG_TIMEZONE", 0);
			if (!EAMGenericUtility.isEmptyString(timezone))
				serveroffset = Integer.parseInt(timezone);
		}

		// The same offset is stored both on the session user and in the current R5LASTLOGIN row.
		EAMGenericUtility.getSessionData().getLogInUser().setServerOffset(serveroffset);
		query = String.format(
				"update R5LASTLOGIN set LST_SERVEROFFSET = %s WHERE LST_CURRENT = '1'",
				Integer.toString(serveroffset));
		dbmgr.setIsLogin(true);
		dbmgr.executeNonQuery(query);
	}

	public static void updateGlobalVariables() {
		getLoginOrgTimeZone();
	}

	public static String getWorkOrderDatspyId() {
		String dataspyId = null;

		// WCJOBS is the grid whose sync configuration can carry the work order dataspy parameter.
		// A null result means download is disabled for it, which leads to the default id below.
		QueryParameters params = getSyncConfigParametersforGrid("WCJOBS");

		if (params != null) {
			HashMap<String, Object> parametersMap = params.getOptionalParameters();
			if (parametersMap != null && parametersMap.size() > 0) {
				// The dataspy key is single-valued, so it is stored under its exact name with no
				// suffix. Only the first stored value is used.
				ArrayList<String> dataspyIds = (ArrayList<String>) parametersMap
						.get(WORKORDER_DATASPY_PARAMETER_NAME);
				if (dataspyIds != null) {
					dataspyId = dataspyIds.get(0);
				}
			}
		}

		// The default id is used when no configured value exists or when the configured value is
		// blank.
		if (EAMGenericUtility.isStringBlank(dataspyId)) {
			dataspyId = getDefaultWODataspyId();
		}

		return dataspyId;
	}

	public static String getDefaultWODataspyId() {
		return "3563";
	}
}
