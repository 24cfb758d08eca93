/*
 * Converts sync filter settings between JSON text and lists of SyncConfigData records.
 * parseSyncConfig reads the first element's FILTERS object, then passes the SYSTABLEFILTERS array
 * and the USERTABLEFILTERS array through dataToModel and joins the results. createJSONString goes
 * the other way. It writes each record as a FUNC/DOWN object with an optional LOV object. A record
 * goes to the user-table array when its gridName is one of six fixed names, and to the
 * system-table array otherwise.
 */
package com.branerix.hms.housekeeping.eam.custom;

import android.util.Log;

import com.branerix.hms.housekeeping.eam.model.SyncConfigData;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncConfigParser {
	public ArrayList parseSyncConfig(String data) throws JSONException {
		ArrayList filters = new ArrayList();
		try {
			JSONObject jsonObj = null;
			// Wrapping the text under a SYNCCONFIG key lets a top-level JSON array be parsed
			// through JSONObject. The input is expected to be an array whose first element holds
			// FILTERS.
			data = "{ \"SYNCCONFIG\" : " + data + "}";
			jsonObj = new JSONObject(data);
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonFilter = null;

			jsonFilter = ((JSONObject) ((JSONArray) jsonObj
					.get("SYNCCONFIG")).get(0));
			JSONArray sysFilter = jsonFilter.getJSONObject("FILTERS")
					.getJSONObject("SYSTABLEFILTERS").getJSONArray("FILTER");
			JSONArray userFilter = jsonFilter.getJSONObject("FILTERS")
					.getJSONObject("USERTABLEFILTERS").getJSONArray("FILTER");

			jsonObj = new JSONObject(data);
			ArrayList<String> listColumnNames = new ArrayList<String>();
			ArrayList<String> newColumnNames = new ArrayList<String>();

			// The system filters are added first, so they come before the user filters in the
			// returned list.
			filters.addAll(dataToModel(sysFilter));
			filters.addAll(dataToModel(userFilter));
		} catch (JSONException e) {
			Logger.printStackTrace(e);
		}
		return filters;
	}

	/**
	 * Each array element becomes one SyncConfigData: gridName comes from FUNC and download from
	 * DOWN, and a non-null LOV object is copied key by key into parameterData. A JSONException
	 * stops the loop and returns the records built so far.
	 */
	public ArrayList dataToModel(JSONArray arrray) {
		ArrayList data = new ArrayList();
		JSONArray jsonData = new JSONArray();
		try {
			for (int k = 0; k < arrray.length(); k++) {
				SyncConfigData dataO = new SyncConfigData();
				JSONObject jsonObject = (JSONObject) arrray.get(k);
				dataO.gridName = jsonObject.getString("FUNC");
				dataO.download = jsonObject.getString("DOWN");
				// isNull is true both for a missing LOV key and for an explicit JSON null, so
				// either case leaves parameterData null.
				if (jsonObject.isNull("LOV")) {
					dataO.parameterData = null;
				} else {
					JSONObject jsonObjectLOV = jsonObject.getJSONObject("LOV");
					if (jsonObjectLOV != null) {
						HashMap map = new HashMap();
						Iterator<String> keysItr = null;
						keysItr = jsonObjectLOV.keys();
						while (keysItr.hasNext()) {
							String key = keysItr.next();
							map.put(key, jsonObjectLOV.get(key));
						}
						if (dataO.parameterData == null)
							dataO.parameterData = new HashMap<String, Object>();
						dataO.parameterData.putAll(map);
					}
				}

				jsonData.put(dataO);
				data.add(dataO);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Builds the text by string concatenation. Every value is written through %s inside quotes, so
	 * LOV values of any type come out as JSON strings.
	 */
	public String createJSONString(ArrayList<Object> userUpdatedValues) {
		String jsonString = "[{\n\"FILTERS\":{", userTable = "\n\"USERTABLEFILTERS\":{\n\"FILTER\":[\n", sysTable = "\n\"SYSTABLEFILTERS\":{\n\"FILTER\":[\n";
		// Grid names in this list are written under USERTABLEFILTERS, and every other grid name
		// under SYSTABLEFILTERS.
		List<String> exclusiveTable = Arrays.asList("WCJOBS", "ICMONT",
				"ICRSLT", "BCCOMOBJWO", "OCJOBHWO", "BCCOMOBJHISTWO");

		for (int i = 0; i < userUpdatedValues.size(); i++) {
			SyncConfigData sConfig = (SyncConfigData) userUpdatedValues.get(i);

			String filterString = "{\n";
			filterString += String.format("\"FUNC\":\"%s\",", sConfig.gridName);
			filterString += "\n";
			filterString += String.format("\"DOWN\":\"%s\"", sConfig.download);

			if (sConfig.parameterData != null
					&& sConfig.parameterData.size() > 0) {
				filterString += ",\n";
				filterString += "\"LOV\":\n";
				filterString += "{\n";
				List<Object> newKeys = Arrays.asList(sConfig.parameterData
						.keySet().toArray());
				for (int j = 0; j < newKeys.size(); j++) {
					String key = (String) newKeys.get(j);
					filterString += String.format("\"%s\":\"%s\"", key,
							sConfig.parameterData.get(key));
					// A comma separates LOV entries but does not follow the last one. For example,
					// keys A and B give "A":"x", then "B":"y".
					if (j < (newKeys.size() - 1))
						filterString += ",";
					filterString += "\n";
				}
				filterString += "}\n";
			}
			// Every filter ends with a comma, and the final comma is cut off when each array is
			// closed below.
			filterString += "},";
			if (exclusiveTable.contains(sConfig.gridName))
				userTable += filterString;
			else
				sysTable += filterString;

		}
		// Drop the trailing separator before closing each filter array
		userTable = userTable.substring(0, userTable.length() - 1) + "]\n}\n";
		// When a table received no filters, the character cut off is the header's final newline.
		// The array then still closes as an empty [].
		sysTable = sysTable.substring(0, sysTable.length() - 1) + "]\n}\n";

		// The system-table block comes first, then a comma and the user-table block, then the
		// FILTERS object, the wrapping object and the outer array are closed.
		jsonString += sysTable + ",";
		jsonString += userTable;
		jsonString += "}\n}\n]";
		Log.d("Config value is", jsonString);
		return jsonString;
	}
}
