package com.branerix.hms.housekeeping.eam.utils;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.dal.SQLiteHelper;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;

/**
 * Lookups in the user database that several controllers share.
 */
public class SQLUtility
{
    /**
     * The employee (PER_CODE) linked to an EAM user in R5PERSONNEL, or null when there is none.
     */
    public static String getEmployeeForUser(String userId)
    {
        EAMGridData gridData = new DBManager().getData(SQLiteHelper.TABLE_R5PERSONNEL,
                SQLiteHelper.COLUMN_PER_USER + " = ?", new String[]{userId});
        if (gridData.fieldValues.size() > 0)
        {
            return gridData.getFieldAsString(SQLiteHelper.COLUMN_PER_CODE, 0);
        }
        return null;
    }
}
