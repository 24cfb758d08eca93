/*
 * Gives callers one entry point for running SQL against either the shared base database or the
 * current user's database. Audit rules and Flex business rules run around writes unless bypassed.
 * The two DB connections are static and shared by every DBManager; each instance only points its
 * db field at one of them, opening and copying or upgrading the file through DBAdmin when the
 * shared one is missing or closed. Transactions, execution and queries all go through db. getData
 * turns cursors into EAMGridData with an optional row limit and paging. closeConnection drops only
 * the user connection, so the next user-mode DBManager reopens it.
 */
package com.branerix.hms.housekeeping.eam.dal;

import android.content.ContentValues;
import android.database.Cursor;

import com.branerix.hms.housekeeping.eam.services.AuditTrailService;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.FlexBusinessRulesService;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DBManager {
    /**
     * Shared by every instance; set to null by closeConnection and rebuilt by setUserDatabase.
     */
    private static DB dbUser;
    private static DB dbBase;
    private DB db = null;
    /**
     * Tracked per instance, while the connection underneath is shared with other DBManager
     * objects.
     */
    boolean inTransaction = false;
    private boolean isLogin = false;
    private String error = "";
    /**
     * Copied onto each AuditTrailService and also skips the Flex checks after execution.
     */
    public Boolean bypassFlex = false;
    public boolean bypassAudit = false;

    public DBManager() {
        this(false);
    }

    public DBManager(Boolean isBase) {
        if (isBase) {
            setBaseDatabase();
        } else {
            setUserDatabase();
        }
    }

    private void setBaseDatabase() {
        // checks if static connection exists in class  level, if not creating a new connection
        if (dbBase == null || !dbBase.isOpen()) {
            Logger.log("New Connection", "New Connection For dbBase");
            DBAdmin.copyBaseDatabaseIfNeeded();
            String pathBase = DBAdmin.getDBPathBase();
            dbBase = new DB(EAMGenericUtility.getApplicationContext(), pathBase);
            dbBase.open(pathBase);
        }
        db = dbBase;
    }

    private void setUserDatabase() {
        // checks if static connection exists in class  level, if not creating a new connection
        if (dbUser == null || !dbUser.isOpen())

        {
            Logger.log("New Connection", "New Connection For dbUser");
            String path = DBAdmin.getDBPath();
            // May recopy or upgrade the user file before it is opened.
            DBAdmin.copyDatabaseIfNeeded(path);
            dbUser = new DB(EAMGenericUtility.getApplicationContext(), path);
            dbUser.open(path);
        }
        db = dbUser;
    }

    public void beginTransaction() {
        if (inTransaction) {
            // Calling begin while already in a transaction commits the earlier work first, so
            // transactions never nest through this class.
            commitTransaction();
        }

        inTransaction = true;
        error = "";
        db.beginTransaction();
    }

    public void commitTransaction() {
        inTransaction = false;

        // The flag is cleared even when there is no connection to commit on.
        if (db == null) {
            return;
        }

        db.commitTransaction();
        error = "";
    }

    public void rollbackTransaction() {
        inTransaction = false;

        if (db == null) {
            return;
        }

        db.rollbackTransaction();
        error = "";
    }

    public void deleteTable(String table) {
        try {
            db.delete(table);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    public long executeNonQuery(String query) {
        long changes = 0 ;
        try {
            AuditTrailService audit = null;
            if (!bypassAudit &&
                    EAMGenericUtility.getInstallParameterValue("MOBAUDIT").equals("YES")) {
                audit = new AuditTrailService(query);
                audit.mBypassFlex = bypassFlex;
                if (!audit.executeRules(query, null, null)) {
                    // A failed audit becomes an exception with a null message, which the catch
                    // below passes on.
                    throw new Exception((String) null);
                }
            }
            Logger.log("executeNonQuery", query);
            // When auditing is active and the audit parses the SQL as an Insert, the direct
            // execution is skipped and changes stays 0.
            if (audit == null || audit.getSQLCommandType() != SQLParser.CommandType.Insert) {
                changes = this.db.execSQL(query);
            }

            // Flex rules are checked after the SQL has run. A false IS_RULES_EXECUTED produces an
            // exception carrying ERROR_MESSAGE, which reaches the catch block.
            if (!bypassFlex && FlexBusinessRulesService.isFlexEnabled()) {
                HashMap<String, Object> validationParams = FlexBusinessRulesService.ExecuteRules(query, "");
                if (validationParams != null) {
                    boolean isRulesExecuted = (Boolean) validationParams.get("IS_RULES_EXECUTED");
                    String errorMessage = (String) validationParams.get("ERROR_MESSAGE");
                    if (!isRulesExecuted) {
                        EAMGenericUtility.throwException(new Exception(errorMessage));
                    }
                }
            }

        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            // Every failure, whether audit, SQL or Flex, is logged and then handed to
            // EAMGenericUtility.throwException.
            EAMGenericUtility.throwException(ex);
        }
        return changes;
    }

    public void executeNonQuery(String query, Object parameters[]) {
        try {
            AuditTrailService audit = null;
            if (!bypassAudit &&
                    EAMGenericUtility.getInstallParameterValue("MOBAUDIT").equals("YES")) {
                audit = new AuditTrailService(query);
                audit.mBypassFlex = bypassFlex;
                if (!audit.executeRules(query, parameters, null)) {
                    throw new Exception((String) null);
                }
            }

            if (audit == null || audit.getSQLCommandType() != SQLParser.CommandType.Insert) {
                db.execSQL(query, parameters);
            }
        } catch (Exception ex) {
            // Unlike the single-argument overload, errors here are only logged and never reach the
            // caller.
            Logger.printStackTrace(ex);
        }
    }

    public void executeNonQuery(String query, String parameters[]) throws Exception{
        try {
            AuditTrailService audit = null;
            if (!bypassAudit &&
                    EAMGenericUtility.getInstallParameterValue("MOBAUDIT").equals("YES")) {
                audit = new AuditTrailService(query);
                audit.mBypassFlex = bypassFlex;
                if (!audit.executeRules(query, parameters, null)) {
                    throw new Exception((String) null);
                }
            }
            if (audit == null || audit.getSQLCommandType() != SQLParser.CommandType.Insert) {
                // Goes through DB's cache of compiled statements; null array elements are bound as
                // SQL NULL.
                db.execSQL(query, parameters);
            }
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            Logger.log("Exception", query);
            // Despite the throws clause, every exception is caught here and logged with the query
            // and its parameters.
            Logger.log("Exception",  Arrays.deepToString(parameters));
        }
    }

    public Boolean executeNonQueryWithOutAudit(String query) {
        try {
            boolean executed = true;
            Logger.log("executeNonQuery", query);

            // Runs the SQL with no audit step; only the Flex rules are applied afterwards.
            this.db.execSQL(query);

            if (!bypassFlex && FlexBusinessRulesService.isFlexEnabled()) {
                HashMap<String, Object> validationParams = FlexBusinessRulesService.ExecuteRules(query, "");
                if (validationParams != null) {
                    boolean isRulesExecuted = (Boolean) validationParams.get("IS_RULES_EXECUTED");
                    String errorMessage = (String) validationParams.get("ERROR_MESSAGE");
                    if (!isRulesExecuted) {
                        EAMGenericUtility.throwException(new Exception(errorMessage));
                    }
                }
            }
            return executed;
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            EAMGenericUtility.throwException(ex);
        }
        // false is reached only when EAMGenericUtility.throwException returns instead of throwing.
        return false;
    }

    public Boolean executeNonQueryWithOutAudit(String query, Object parameters[]) {
        try {
            boolean executed = true;

            this.db.execSQL(query, parameters);

            if (!bypassFlex && FlexBusinessRulesService.isFlexEnabled()) {
                HashMap<String, Object> validationParams = FlexBusinessRulesService.ExecuteRules(query, "");
                if (validationParams != null) {
                    boolean isRulesExecuted = (Boolean) validationParams.get("IS_RULES_EXECUTED");
                    String errorMessage = (String) validationParams.get("ERROR_MESSAGE");
                    if (!isRulesExecuted) {
                        EAMGenericUtility.throwException(new Exception(errorMessage));
                    }
                }
            }
            return executed;
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            EAMGenericUtility.throwException(ex);
        }
        return false;
    }

    public String queryScalar(String query) {
        String value = null;
        Cursor cursor = null;
        try {
            cursor = this.db.select(query);
            cursor.moveToFirst();

            // An empty result, or any exception, leaves value null.
            if (!cursor.isAfterLast())
                value = cursor.getString(0);
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return value;
    }

    public EAMGridData getData(String query) {
        // No paging; the default 501-row limit is applied.
        return getData(query, 0, 0, true, null);
    }

    public EAMGridData getData(String query, boolean needlimit) {
        return getData(query, 0, 0, needlimit, null);
    }

    public EAMGridData getData(String query, int start, int pageSize) {
        return getData(query, start, pageSize, true, null);
    }

    /**
     * As getData(query), with the query's ? placeholders bound to args in order.
     */
    public EAMGridData getData(String query, String[] args) {
        return getData(query, 0, 0, true, args);
    }

    private EAMGridData getData(String query, int start, int pageSize, boolean needlimit, String[] args) {
        EAMGridData grid = new EAMGridData();
        // The check ignores case and matches "limit" as a whole word, so a query that already
        // has a row limit keeps it and gets no " limit 501" appended.
        if (!query.matches("(?is).*\\blimit\\b.*") && needlimit && pageSize <= 1) {
            query = query + " limit 501";
        }
        Cursor cursor = null;
        try {
            cursor = this.db.select(query, args);
            cursor.moveToFirst();

            String[] fields = new String[cursor.getColumnCount()];
            for (int i = 0; i < cursor.getColumnCount(); i++)
                fields[i] = cursor.getColumnName(i);

            grid.fieldName = fields;
            grid.moreData = false;

            // Row numbers count from 1. A start of 0 disables paging, so every fetched row is
            // added.
            int rowCount = 1;
            while (!cursor.isAfterLast()) {
                // Example: start 11 and pageSize 10 keep rows 11 through 20.
                if (start <= rowCount && rowCount < start + pageSize || start == 0) {
                    // BLOB columns are stored separately in the grid and left null in the row
                    String[] colvalue = new String[cursor.getColumnCount()];
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                            colvalue[i] = null;
                            // The blob is stored under its column name at the 0-based cursor row
                            // position, not at the grid row position.
                            grid.setFieldAsBlob(cursor.getColumnName(i), rowCount - 1, cursor.getBlob(i));
                        } else if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                            // Float columns are read as double and formatted with Java's text
                            // form; for example, 12.5 becomes "12.5".
                            colvalue[i] = String.valueOf(cursor.getDouble(i));
                        } else {
                            colvalue[i] = cursor.getString(i);
                        }
                    }
                    grid.addRowToGrid(colvalue);
                }
                // With start 11 and pageSize 10, the loop stops at row 21 and sets moreData true,
                // but only if a 21st row exists; otherwise the cursor runs out first and moreData
                // stays false.
                if (rowCount >= start + pageSize && start != 0) {
                    grid.moreData = true;
                    break;
                }
                rowCount++;

                cursor.moveToNext();
            }
        } catch (Exception ex) {
            // Errors are logged and the grid is returned with whatever rows were read before the
            // failure.
            Logger.printStackTrace(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return grid;
    }

    public EAMGridData getData(String query, String where, String[] whereAttr) {
        EAMGridData grid = new EAMGridData();
        Cursor cursor = null;
        try {

            // Here the first argument is passed to DB.select as a table name, with all columns
            // selected and no limit or paging.
            cursor = this.db.select(query, where, whereAttr);
            cursor.moveToFirst();

            String[] fields = new String[cursor.getColumnCount()];
            for (int i = 0; i < cursor.getColumnCount(); i++)
                fields[i] = cursor.getColumnName(i);

            grid.fieldName = fields;

            while (!cursor.isAfterLast()) {
                String[] colvalue = new String[cursor.getColumnCount()];
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    colvalue[i] = cursor.getString(i);
                grid.addRowToGrid(colvalue);

                cursor.moveToNext();
            }
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return grid;
    }

    public List<String[]> getListData(String query) {
        // Uses the defaulted getData, so at most 501 rows are returned.
        return getData(query).fieldValues;
    }

    public String sqlSafe(Object value) {
        if (value == null)
            return "NULL";

        String v = value.toString();
        // Doubling single quotes keeps the value inside one SQL literal. Example: it's becomes
        // 'it''s'. null gives the bare keyword NULL.
        v = v.replaceAll("'", "''");
        return "'" + v + "'";
    }

    public void closeConnection() {
        if (dbUser != null) {
            // Only the user connection is closed; the base connection stays open for other
            // instances.
            dbUser.close();
        }
        dbUser = null;
    }

    public void deleteTable(String table, String where, String[] wherAttr) {
        try {
            db.delete(table, where, wherAttr);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

    }

    public void insertTable(ContentValues values, String table) {
        try {
            db.insert(values, table);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    public void updateTable(ContentValues values, String table, String where, String[] whereAttr) {
        try {
            db.update(values, table, where, whereAttr);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    public String getError() {
        return error;
    }

    public boolean isInTransaction() {
        return inTransaction;

    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
        if (isLogin) {
            // Repoints this instance at the shared connection without opening it. If that static
            // is null, db becomes null, which commit and rollback tolerate.
            db = dbBase;
        } else {
            db = dbUser;
        }
    }
}
