/*
 * Loads the logged-in user's group permissions from the local database once and serves
 * per-function lookups from a static cache. The first lookup fills the map, and Reset clears it so
 * the next lookup queries the database again.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;

import java.util.HashMap;

public class PermissionsController {

    private static String SQL_FUNCTION_PERMISSIONS = "select * from r5permissions where PRM_GROUP = '%s'";
    private static HashMap<String,FunctionPermissions> permissions = null;


    /**
     * Returns the cached entry for a function. When the group has no row for it, a new
     * FunctionPermissions carrying only the function name is returned, and that fallback is not
     * cached.
     */
    public static FunctionPermissions getPermissions(String function) {

        if(permissions == null) {
            permissions = getPermissions();
        }

        if(permissions.containsKey(function)) {
            return permissions.get(function.toString());
        } else {
            FunctionPermissions functionPermissions = new FunctionPermissions();
            functionPermissions.function = function;
            return functionPermissions;
        }


    }


    //returns user's permissions for each function
    private static HashMap<String,FunctionPermissions> getPermissions()
    {


        DBManager dbManager = new DBManager();

        String group = EAMUtility.getEamSession().getLogInUser().getGrp();
        // escape quotes so the group value stays inside the SQL string literal
        if (group != null) {
            group = group.replace("'", "''");
        }

        EAMGridData permResult = dbManager.getData(String.format(SQL_FUNCTION_PERMISSIONS, group));

        // Assigns the static field directly, so the cache is set here as well as by the caller.
        permissions = new HashMap<String,FunctionPermissions>();

        // Each flag is true only when its column holds exactly its marker (? for select, + for
        // insert, * for update, X for delete); any other value, including null, gives false. With
        // duplicate PRM_FUNCTION rows, the last one stays in the map.
        for(int i=0; i<permResult.fieldValues.size(); i++) {

            FunctionPermissions perm = new FunctionPermissions();


            perm.function = permResult.getFieldAsString("PRM_FUNCTION", i);
            perm.select = "?".equals(permResult.getFieldAsString("PRM_SELECT", i));
            perm.insert = "+".equals(permResult.getFieldAsString("PRM_INSERT", i));
            perm.update = "*".equals(permResult.getFieldAsString("PRM_UPDATE", i));
            perm.delete = "X".equals(permResult.getFieldAsString("PRM_DELETE", i));

            permissions.put(perm.function, perm);
        }
        return permissions;
    }

    public static void Reset() {
        permissions = null;
    }

}
