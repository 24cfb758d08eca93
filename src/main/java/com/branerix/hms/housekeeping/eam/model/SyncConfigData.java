/*
 * Sync settings for one grid: an enabled flag, a download value and named parameters.
 */
package com.branerix.hms.housekeeping.eam.model;

import java.util.HashMap;

public class SyncConfigData {
    public String gridName;
    public Boolean isEnabled;
    public String download;
    public HashMap<String, Object> parameterData;
}
