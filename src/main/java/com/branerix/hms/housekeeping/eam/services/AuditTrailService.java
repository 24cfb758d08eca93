/*
 * Runs one insert, update or delete statement and records what it changed in the audit tables.
 * Initialize parses the statement, resolves the user and the table's identity column, and sets
 * mRbAuditFlag from the table's audit attributes. executeRules then snapshots the highest identity
 * value and the rows the where clause matches, runs the statement, and reads the affected rows
 * again. generateAuditRecords pairs old and new rows by identity, and buildAudit appends one
 * select per changed audited column to mRsbAuditSQL, which addAudit runs as a single insert into
 * R5AudValues after each row. Comment rows of R5ADDETAILS are also written to R5DetailAudit.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.dal.SQLParser;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps all per-statement state in fields, so an instance handles one statement at a time;
 * executeRules rebuilds the parser, database manager, user and identity column for each statement
 * it is given.
 */
public class AuditTrailService extends BaseService {

    /**
     * Parsed form of the statement; its command, tableName, whereClause and originalSQL drive
     * every query built here.
     */
    private SQLParser mRoSQLParser;
    /** The arguments of the statement's ? placeholders, or null. */
    private Object[] mRoArgs;
    /**
     * Rows matched by the where clause before an update or delete runs; only fetched for those two
     * commands.
     */
    private EAMGridData mRalsOldRecords;
    /**
     * Rows read after the statement ran: those above mRiMaxRowId for an insert, or those whose
     * identity is in mRalsOldRecords for an update or delete.
     */
    private EAMGridData mRalsNewRecords;
    /**
     * Column that identifies a row, from getIdentityColumnName; it links old rows to new ones and
     * fills AVA_PARENTROWID.
     */
    private String mRsIdentityColumn;
    /**
     * Highest identity value before the statement ran; an insert's new rows are those above it.
     */
    private int mRiMaxRowId;
    /**
     * Accumulated R5AudValues insert for the current row; null or blank means no column has been
     * added yet.
     */
    private String mRsbAuditSQL;
    private String mRsUserId;
    /**
     * Decision, carried between steps, whether auditing continues; several steps clear it when
     * there is nothing to compare or a step fails.
     */
    private Boolean mRbAuditFlag;
    /**
     * Database access, recreated by every Initialize; audit writes go through its
     * executeNonQueryWithOutAudit.
     */
    private DBManager mDBQuery;
    /**
     * Copied into the database manager at each Initialize, so a value set after construction only
     * takes effect on the next executeRules.
     */
    public Boolean mBypassFlex;

    public final String mCONST_R5ADDETAILS                                = "R5ADDETAILS";
    public final String mCONST_R5PROPERTYVALUES                           = "R5PROPERTYVALUES";
    public final String mCONST_ADD_TEXT                                   = "ADD_TEXT";
    public final String mCONST_PRV_DVALUE                                 = "PRV_DVALUE";
    public final String mCONST_PRV_NVALUE                                 = "PRV_NVALUE";
    public final String mCONST_PRV_VALUE                                  = "PRV_VALUE";
    public final String mCONST_APK_SEQNO                                  = "APK_SEQNO";
    public final String mCONST_APK_COLUMN                                 = "APK_COLUMN";
    public final String mCONST_AVA_PRIMARYKEY                             = "AVA_PRIMARYKEY";
    public final String mCONST_AVA_SECONDARYKEY                           = "AVA_SECONDARYKEY";
    public final String mCONST_AAT_COLUMN                                 = "AAT_COLUMN";
    public final String mCONST_AAT_CODE                                   = "AAT_CODE";
    public final String mCONST_AAT_INSERT                                 = "AAT_INSERT";
    public final String mCONST_AAT_UPDATE                                 = "AAT_UPDATE";
    public final String mCONST_AAT_DELETE                                 = "AAT_DELETE";
    public final String mCONST_AAT_TABLE                                  = "AAT_TABLE";

    /**
     * The %@ placeholders in these templates are filled in order by EAMGenericUtility.Format.
     */
    public final String mCONST_SQL_SELECT_AUDITATTRIBUTES                 = "select rowid,* from R5AudAttribs where aat_table = %@";

    public final String mCONST_SQL_INSERT_AUDITVALUES_INSERT              = "Insert Into R5AudValues (AVA_ATTRIBUTE,AVA_TABLE,AVA_PRIMARYID,AVA_SECONDARYID,AVA_FROM,AVA_TO,AVA_CHANGED,AVA_MODIFIEDBY,AVA_FUNCTION, AVA_UPDATED, AVA_INSERTED, AVA_DELETED, AVA_PARENTROWID) ";
    public final String mCONST_SQL_INSERT_AUDITVALUES_SELECT              = "Select %@,'%@','%@','%@', %@, %@, '%@', %@,'','%@','%@','%@',%@";
    public final String mCONST_SQL_SELECT_AUDITKEYS                       = "select * from R5AuditPK Where apk_table = '%@'";

    public final String mCONST_SQL_SELECT_MAXID                           = "Select max(%@) As %@ From %@";
    /**
     * Reads the rows an insert added, given the identity column and the previous maximum (%ld).
     */
    public final String mCONST_SQL_SELECTralsNewRecords1                  = "Select rowid,* From %@ Where %@ > %ld";
    /**
     * Rereads updated or deleted rows by a comma list of identities from getRowIDs.
     */
    public final String mCONST_SQL_SELECTralsNewRecords2                  = "Select rowid,* From %@ Where %@ in (%@)";
    public final String mCONST_SQL_SELECTralsOldRecords1                  = "Select rowid,* From %@";
    public final String mCONST_SQL_SELECTralsOldRecords2                  = "Select rowid,* From %@ Where %@";

    public final String mCONST_SQL_INSERT_AUDITCOMMENTS                   = "Insert Into R5DetailAudit "
            + "(DTA_ENTITY, DTA_RENTITY, DTA_TYPE, DTA_CODE, DTA_LANG, DTA_LINE, DTA_PRINT, DTA_UPDATED, DTA_UPDUSER, DTA_DELETED, DTA_DELUSER, DTA_DATE, DTA_TEXT, DTA_PARENTROWID) "
            + "VALUES (%@, %@, %@, %@, %@, %@,'+', %@, %@, %@, %@, %@, %@, %@)";

    /**
     * The aliases CustomField and COMMENT are the column names checkCustomFieldOrComentAudit
     * reads; the row is returned when either flag is '+'.
     */
    public final String mCONST_SQL_SELECT_AUDITCUSTOMFIELDANDCOMMENT      = "Select ENT_TABLE, ENT_RENTITY, ENT_CAAUDIT as CustomField, Ent_ftAudit as COMMENT From R5Entities "
            + "Where (Ent_caAudit = '+' or Ent_ftAudit = '+') AND ENT_RENTITY = '%@'";

    /**
     * The table name is quoted in the template and escaped with escapeQuotes by getAuditAttribute.
     */
    public final String mCONST_SQL_SELECTrdtbAuditAttributes              = "Select rowid,* From R5AudAttribs WHERE AAT_TABLE = '%@'";

    /**
     * Parses the statement and evaluates the audit flag once; executeRules repeats this for the
     * statement it runs.
     */
    public AuditTrailService(String psSQL) {
        Initialize(psSQL);
    }

    /**
     * A failing statement surfaces here as false, because executeOriginalSQLwithArgumentsInArray
     * rethrows; preAudit and audit catch their own exceptions, so audit failures still return
     * true.
     */
    public Boolean executeRules(String psSQL, Object[] objects, String message) {
        try {
            Initialize(psSQL);
            // Must be set before preAudit, whose old-row query takes its where arguments from
            // these values.
            mRoArgs = objects;
            Logger.log("", "Entering Execute - clsAuditTrail.Execute");

            //preaudit code
            preAudit();

            //Run the actual command first
            executeOriginalSQLwithArgumentsInArray(objects);

            //post audit code

            audit();

        } catch (Exception e) {
            e.getMessage();
            return false;
        }
        Logger.log("", "Exiting Execute - clsAuditTrail.Execute");

        return true;

    }

    /**
     * Exposes the command the parser found, such as Insert, Update or Delete.
     */
    public SQLParser.CommandType getSQLCommandType() {
        return mRoSQLParser.command;
    }

    /**
     * Sets mRbAuditFlag to true when R5AudAttribs has rows for the table, or when the table is
     * R5ADDETAILS, whose comments are audited without attribute rows.
     */
    private Boolean checkAudit() {
        Logger.log("", "Entering CheckAudit - clsAuditTrail.CheckAudit");

        EAMGridData ralsAuditAttributes = getAuditAttribute(mRoSQLParser.tableName);

        // A table with no attribute rows is audited only when its name equals R5ADDETAILS exactly.
        if (ralsAuditAttributes.fieldValues.size() == 0) {

                if (!mRoSQLParser.tableName.equals(mCONST_R5ADDETAILS)) {
                    mRbAuditFlag = false;
                }
                else {
                    mRbAuditFlag = true;
                }
        }
        else {
            mRbAuditFlag = true;
        }



        Logger.log("", "Exiting CheckAudit - clsAuditTrail.CheckAudit");

        return mRbAuditFlag;
    }

    /**
     * Runs only while the flag is set; any exception here clears it, and the statement still runs
     * afterwards.
     */
    private void preAudit() {
        Logger.log("", "Entering PreAudit - clsAuditTrail.PreAudit");
        try {
            if (mRbAuditFlag) {

                // The maximum must be read before the insert runs, or the new rows could not be
                // told apart from existing ones.
                getMaxRowId();
                getOldRecords();

            }
        } catch (Exception e) {
            mRbAuditFlag = false;
            Logger.printStackTrace(e);

        }
        Logger.log("", "Exiting PreAudit - clsAuditTrail.PreAudit");

    }

    /**
     * Calls checkAudit again, so the flag is recomputed from the attribute table here, replacing
     * what preAudit left in it.
     */
    private void audit() {
        Logger.log("", "Entering Audit clsAuditTrail.Audit");
        try {
            if (checkAudit()) {
                getNewRecords();
                generateAuditRecords();
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
            mRbAuditFlag = false;

        }
        Logger.log("", "Exiting Audit clsAuditTrail.Audit");

    }

    /**
     * Classifies columns: plain ones, comment text of R5ADDETAILS, and the value columns of
     * R5PROPERTYVALUES.
     */
    private enum FieldType {
        FieldTypeNormal, FieldTypeComment, FieldTypeCustom
    }

    /**
     * Upper-cases the table name with a fixed locale so the comparison does not depend on the
     * device language.
     */
    private FieldType getTableType() {

        String lsCheckString = mRoSQLParser.tableName.toUpperCase(Locale.US);

        if (lsCheckString.equals(mCONST_R5ADDETAILS)) {
            return FieldType.FieldTypeComment;
        }

        else if (lsCheckString.equals(mCONST_R5PROPERTYVALUES)) {
            return FieldType.FieldTypeCustom;

        }

        else {
            return FieldType.FieldTypeNormal;
        }


    }

    /**
     * In R5PROPERTYVALUES only PRV_DVALUE, PRV_NVALUE and PRV_VALUE are custom; any other column
     * there falls through to the default case and is Normal.
     */
    private FieldType GetFieldType(String psColumn) {

        switch (getTableType()) {
            case FieldTypeComment:
                return FieldType.FieldTypeComment;
            case FieldTypeCustom: {
                if (psColumn.equals(mCONST_PRV_DVALUE) || psColumn.equals(mCONST_PRV_NVALUE) || psColumn.equals(mCONST_PRV_VALUE)) {
                    return FieldType.FieldTypeCustom;
                }
            }
            default:
                return FieldType.FieldTypeNormal;
        }

    }

    /**
     * Writes one R5DetailAudit row when the comment text differs; it returns early unless the
     * entity's ENT_FTAUDIT flag is '+'.
     */
    private void addCommentAudit(HashMap<String, String> roNewData, HashMap<String, String> roOldData) {
        Logger.log("", "Entering AddCommentAudit clsAuditTrail.AddCommentAudit");

        SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

        if (!checkCustomFieldOrComentAudit(roNewData.get("ADD_RENTITY"), "COMMENT")) {
            return;
        }

        String lsNewValue = roNewData == null ? "" : roNewData.get("ADD_TEXT");
        String lsOldValue = roOldData == null ? "" : roOldData.get("ADD_TEXT");

        // With no row in the first map, nothing is written.
        if (roNewData != null) {

            if (!lsNewValue.equals(lsOldValue)) {

                String lsDUPDATED = null;
                String lsDUPDUSER = null;
                String lsDDELETED = null;
                String lsDDELUSER = null;

                // For an update the updated date and user are set and the deleted fields receive
                // the text NULL; for a delete both pairs are set; for other commands all four stay
                // null.
                if (mRoSQLParser.command == SQLParser.CommandType.Update) {
                    lsDUPDATED = sdfDate.format(new Date());
                    lsDUPDUSER = EAMGenericUtility.Format("%@", mRsUserId);
                    lsDDELETED = "NULL";
                    lsDDELUSER = "NULL";

                } else if (mRoSQLParser.command == SQLParser.CommandType.Delete) {
                    lsDUPDATED = sdfDate.format(new Date());
                    lsDUPDUSER = EAMGenericUtility.Format("%@", mRsUserId);
                    lsDDELETED = sdfDate.format(new Date());
                    lsDDELUSER = mRsUserId;
                }

                // The row's ADD_ fields and the identity of the row in the first map fill the
                // insert; ADD_LINE and the identity go in without sqlSafe.
                String lsSQL = EAMGenericUtility.Format(mCONST_SQL_INSERT_AUDITCOMMENTS, mDBQuery.sqlSafe(roNewData.get("ADD_ENTITY")),
                        mDBQuery.sqlSafe(roNewData.get("ADD_RENTITY")),
                        mDBQuery.sqlSafe(roNewData.get("ADD_TYPE")), mDBQuery.sqlSafe(roNewData.get("ADD_CODE")),
                        mDBQuery.sqlSafe(roNewData.get("ADD_LANG")), roNewData.get("ADD_LINE"),
                        mDBQuery.sqlSafe(lsDUPDATED), mDBQuery.sqlSafe(lsDUPDUSER), mDBQuery.sqlSafe(lsDDELETED), mDBQuery.sqlSafe(lsDDELUSER),
                        mDBQuery.sqlSafe(sdfDate.format(new Date())),
                        mDBQuery.sqlSafe(roNewData.get("ADD_TEXT")),
                        roNewData.get(mRsIdentityColumn));

                mDBQuery.executeNonQueryWithOutAudit(lsSQL);

            }
        }

        Logger.log("", "Exiting AddCommentAudit - clsAuditTrail.AddCommentAudit");

    }

    /**
     * Appends one select to mRsbAuditSQL for a single audited column whose value changed;
     * unchanged values and a null old value add nothing.
     */
    private void buildAudit(HashMap<String, String> roAuditAttribute, HashMap<String, String> roOldData, HashMap<String, String> roNewData) {
        Logger.log("", "Entering BuildAudit clsAuditTrail.BuildAudit");

        String lsInsertColumn;
        String lsUpdateColumn;
        String lsDeleteColumn;

        String lsPK;
        String lsSK;

        EAMGridData ralsKeys;

        // With no row for a side, its value is the empty string; e.g. an insert compares "" with
        // the new value and skips the column if it is also empty.
        String lsNewValue = roNewData == null ? "" : roNewData.get(roAuditAttribute.get(mCONST_AAT_COLUMN));
        String lsOldValue = roOldData == null ? "" : roOldData.get(roAuditAttribute.get(mCONST_AAT_COLUMN));

        if (lsOldValue == null) return;
        if (lsOldValue.equals(lsNewValue)) return;

        // The three flags fill AVA_INSERTED, AVA_UPDATED and AVA_DELETED with '+' for the command
        // that ran and '-' otherwise.
        if (mRoSQLParser.command == SQLParser.CommandType.Update) {

            lsInsertColumn = "-";
            lsUpdateColumn = "+";
            lsDeleteColumn = "-";

        } else if (mRoSQLParser.command == SQLParser.CommandType.Insert) {

            lsInsertColumn = "+";
            lsUpdateColumn = "-";
            lsDeleteColumn = "-";


            //Change the value of hash key to oldvalue, since oldvalue has
            //empty in it
            roOldData = roNewData;

        } else if (mRoSQLParser.command == SQLParser.CommandType.Delete) {
            lsInsertColumn = "-";
            lsUpdateColumn = "-";
            lsDeleteColumn = "+";


        } else {

            lsInsertColumn = "-";
            lsUpdateColumn = "-";
            lsDeleteColumn = "-";

            roOldData = null;

        }

        // Custom values are audited only when the entity's ENT_CAAUDIT flag is '+'.
        if (GetFieldType(roAuditAttribute.get(mCONST_AAT_COLUMN)) == FieldType.FieldTypeCustom) {
            if (!checkCustomFieldOrComentAudit(roOldData.get("PRV_RENTITY"), "CustomField")) return;

            // A custom value that is now blank is recorded as a delete
            if (EAMGenericUtility.isStringBlank(lsNewValue)) {

                lsInsertColumn = "-";
                lsUpdateColumn = "-";
                lsDeleteColumn = "+";

            }

        } else if (GetFieldType(roAuditAttribute.get(mCONST_AAT_COLUMN)) == FieldType.FieldTypeComment) {

            if (!checkCustomFieldOrComentAudit(roOldData.get("ADD_RENTITY"), "COMMENT")) return;

        }

        //Get the primary key
        String lsSQL = EAMGenericUtility.Format("SELECT APK_COLUMN FROM R5AUDITPK WHERE APK_TABLE = '%@' ORDER BY APK_SEQNO ", escapeQuotes(mRoSQLParser.tableName));
        ralsKeys = mDBQuery.getData(lsSQL);

        lsPK = "";
        lsSK = "";

        if (ralsKeys != null) {
            if (ralsKeys.fieldValues.size() > 0) {
                lsPK = roOldData.get(ralsKeys.getFieldAsString(mCONST_APK_COLUMN, 0));

                if (ralsKeys.fieldValues.size() > 1) {

                    lsSK = roOldData.get(ralsKeys.getFieldAsString(mCONST_APK_COLUMN, 1));

                    if (GetFieldType(roAuditAttribute.get(mCONST_AAT_COLUMN)) == FieldType.FieldTypeCustom) {
                        if (roNewData != null) {
                            // For custom values the secondary key becomes "<second key value>
                            // <PRV_CODE>", taking the code from the new row when there is one.
                            lsSK = EAMGenericUtility.Format("%@ %@", roOldData.get(ralsKeys.getFieldAsString(mCONST_APK_COLUMN, 1)), roNewData.get("PRV_CODE"));
                        } else {
                            lsSK = EAMGenericUtility.Format("%@ %@", roOldData.get(ralsKeys.getFieldAsString(mCONST_APK_COLUMN, 1)), roOldData.get("PRV_CODE"));
                        }
                    }
                }
            }

        }

        //Audit sql is empty, so insert
        if (EAMGenericUtility.isStringBlank(mRsbAuditSQL)) {
            mRsbAuditSQL = mCONST_SQL_INSERT_AUDITVALUES_INSERT;
        } else {
            mRsbAuditSQL = String.format("%s %s", mRsbAuditSQL, "UNION ");
        }

        SimpleDateFormat sdfCurrentDate = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

        // Table, keys and change date are quoted in the template and escaped here by doubling
        // single quotes; old value, new value and user go through sqlSafe, with no quotes in the
        // template.
        mRsbAuditSQL = String.format("%s%s", mRsbAuditSQL, EAMGenericUtility.Format(mCONST_SQL_INSERT_AUDITVALUES_SELECT,
                roAuditAttribute.get(mCONST_AAT_CODE),
                escapeQuotes(mRoSQLParser.tableName),
                escapeQuotes(lsPK),
                escapeQuotes(lsSK),
                mDBQuery.sqlSafe(lsOldValue),
                mDBQuery.sqlSafe(lsNewValue),
                String.format("%s", sdfCurrentDate.format(EAMGenericUtility.currentOrgDate())),
                mDBQuery.sqlSafe(mRsUserId), lsUpdateColumn,
                lsInsertColumn,
                lsDeleteColumn,
                roOldData.get(mRsIdentityColumn)));
        Logger.log("", "Exiting BuildAudit clsAuditTrail.BuildAudit");

    }

    /**
     * Runs the accumulated insert once for the current row and resets it, so the next row starts a
     * new statement.
     */
    private void addAudit() {
        Logger.log("", "Entering AddAudit clsAuditTrail.AddAudit");

        if (!EAMGenericUtility.isStringBlank(mRsbAuditSQL)) {

            mDBQuery.executeNonQueryWithOutAudit(mRsbAuditSQL);
            mRsbAuditSQL = null;

        }

        Logger.log("", "Exiting AddAudit clsAuditTrail.AddAudit");


    }

    /**
     * Any failure here clears the audit flag instead of propagating, so the constructor never
     * throws from this step.
     */
    private void Initialize(String psSQL) {

        Logger.log("", "Entering Initialize clsAuditTrail.Initialize");

        try {

            mDBQuery = new DBManager();
            mDBQuery.bypassFlex = mBypassFlex;

            mRoSQLParser = new SQLParser(psSQL);

            //Init user
            mRsUserId = EAMSessionData.getInstance().getLogInUser().getId();

            mRsIdentityColumn = getIdentityColumnName(mRoSQLParser.tableName);

            // Its result is stored in mRbAuditFlag, which preAudit reads.
            checkAudit();

        } catch (Exception e) {
            mRbAuditFlag = false;
        }

        Logger.log("", "Exiting Initialize clsAuditTrail.Initialize");

    }


    /**
     * Stores the identity column's current maximum, or 0 when the query returns nothing; e.g. a
     * maximum of 41 lets getNewRecords find inserted rows 42 and 43.
     */
    private void getMaxRowId() {
        Logger.log("", "Entering GetMaxRowId clsAuditTrail.GetMaxRowId");

        String lsSQL;
        EAMGridData ralsMaxRecordID;
        lsSQL = EAMGenericUtility.Format(mCONST_SQL_SELECT_MAXID, mRsIdentityColumn, mRsIdentityColumn, mRoSQLParser.tableName);


        ralsMaxRecordID = mDBQuery.getData(lsSQL);

        if (ralsMaxRecordID != null) {
            if (ralsMaxRecordID.fieldValues.size() > 0) {
                mRiMaxRowId = Integer.parseInt(ralsMaxRecordID.getFieldAsString(mRsIdentityColumn, 0));
            } else {
                mRiMaxRowId = 0;
            }
        } else {
            mRiMaxRowId = 0;
        }

        Logger.log("", "Exiting GetMaxRowId clsAuditTrail.GetMaxRowId");
    }

    /**
     * For an insert it selects rows above the stored maximum; for an update or delete it rereads
     * the old rows by identity.
     */
    private void getNewRecords() {

        Logger.log("", "Entering GetNewRecords clsAuditTrail.GetNewRecords");

        String lsSQL;

        if (mRoSQLParser.command == SQLParser.CommandType.Insert) {
            lsSQL = EAMGenericUtility.Format(mCONST_SQL_SELECTralsNewRecords1, mRoSQLParser.tableName, mRsIdentityColumn, Long.valueOf(mRiMaxRowId));
            mRalsNewRecords = mDBQuery.getData(lsSQL);
            if (mRalsNewRecords.fieldValues.size() == 0) {
                mRbAuditFlag = false;
            }
        } else if (mRoSQLParser.command == SQLParser.CommandType.Update || mRoSQLParser.command == SQLParser.CommandType.Delete) {

            // The identity list is only built when old rows exist, since an empty IN list would
            // not be valid SQL.
            if (mRalsOldRecords.fieldValues.size() > 0) {
                lsSQL = EAMGenericUtility.Format(mCONST_SQL_SELECTralsNewRecords2, mRoSQLParser.tableName, mRsIdentityColumn, getRowIDs());
                mRalsNewRecords = mDBQuery.getData(lsSQL);
            }
            if (mRalsNewRecords != null) {
                if (mRalsNewRecords.fieldValues.size() == 0) {
                    mRbAuditFlag = false;
                }
            }
        }

        // When a result set came back, the flag is set from whether its columns include every
        // configured audit key.
        if (mRalsNewRecords != null) {
            mRbAuditFlag = checkKeys(mRalsNewRecords.fieldName);
        }

        Logger.log("", "Exiting GetNewRecords clsAuditTrail.GetNewRecords");

    }

    /**
     * Captures the rows the statement will touch, using its own where clause and arguments;
     * without a where clause the whole table is read.
     */
    private void getOldRecords() {

        Logger.log("", "Entering GetOldRecords clsAuditTrail.GetOldRecords");
        String lsSQL = null;

        if (mRoSQLParser.command == SQLParser.CommandType.Update || mRoSQLParser.command == SQLParser.CommandType.Delete) {
            if (EAMGenericUtility.isStringBlank(mRoSQLParser.whereClause)) {
                lsSQL = EAMGenericUtility.Format(mCONST_SQL_SELECTralsOldRecords1, mRoSQLParser.tableName);
            } else {
                lsSQL = EAMGenericUtility.Format(mCONST_SQL_SELECTralsOldRecords2, mRoSQLParser.tableName, mRoSQLParser.whereClause);
            }

            mRalsOldRecords = mDBQuery.getData(lsSQL, getWhereArgs());

        }
        // No matching rows leave nothing to compare, so auditing stops.
        if (mRalsOldRecords != null) {
            if (mRalsOldRecords.fieldValues.size() == 0) {
                mRbAuditFlag = false;
            }
            else {
                mRbAuditFlag = checkKeys(mRalsOldRecords.fieldName);
            }
        }

        Logger.log("", "Exiting GetOldRecords clsAuditTrail.GetOldRecords");

    }

    /**
     * The arguments of the where clause's placeholders: the statement's last ones, after those of
     * an update's SET list. Null when the statement has none.
     */
    private String[] getWhereArgs() {
        if (mRoArgs == null || EAMGenericUtility.isStringBlank(mRoSQLParser.whereClause)) {
            return null;
        }
        String where = mRoSQLParser.whereClause;
        // Counts placeholders as the length lost when every ? is removed, e.g. "c=? AND d=?" loses
        // 2.
        String[] whereArgs = new String[where.length() - where.replace("?", "").length()];
        for (int i = 0; i < whereArgs.length; i++) {
            Object arg = mRoArgs[mRoArgs.length - whereArgs.length + i];
            whereArgs[i] = arg == null ? null : String.valueOf(arg);
        }
        return whereArgs;
    }

    /**
     * Compares each affected row against every audit attribute of the table and flushes the
     * collected values after each row.
     */
    private void generateAuditRecords() {

        Logger.log("", "Entering GenerateAuditRecords clsAuditTrail.GenerateAuditRecords");

        if (!mRbAuditFlag) return;

        // Attributes are read again here because buildAudit needs each row's AAT_CODE, AAT_COLUMN
        // and command flags.
        EAMGridData ralsAuditAttributes = getAuditAttribute(mRoSQLParser.tableName);

        //Auditvalues sql is empty
        mRsbAuditSQL = null;

        if (mRoSQLParser.command == SQLParser.CommandType.Insert) {

            if (mRalsNewRecords != null) {
                for (int i = 0; i < mRalsNewRecords.fieldValues.size(); i++) {

                    if (ralsAuditAttributes != null) {

                        for (int j = 0; j < ralsAuditAttributes.fieldValues.size(); j++) {
                            // For an insert the attribute's AAT_INSERT flag decides, and the old
                            // row is null.
                            if (isAuditColumn(ralsAuditAttributes.getFieldAsString(mCONST_AAT_INSERT, j),
                                    ralsAuditAttributes.getFieldAsString(mCONST_AAT_TABLE, j))) {
                                buildAudit(getRowAsDictionary(ralsAuditAttributes, j), null,
                                        getRowAsDictionary(mRalsNewRecords, i));
                            }
                        }
                    }

                    addAudit();
                }
            }

            Logger.log("", "Exiting GenerateAuditRecords clsAuditTrail.GenerateAuditRecords");

        } else if (mRoSQLParser.command == SQLParser.CommandType.Update || mRoSQLParser.command == SQLParser.CommandType.Delete) {


            if (mRalsOldRecords != null) {
                for (int i = 0; i < mRalsOldRecords.fieldValues.size(); i++) {

                    // Old and new rows are paired by identity; a deleted row finds no match and so
                    // compares against null.
                    int liIndex = Integer.parseInt(mRalsOldRecords.getFieldAsString(mRsIdentityColumn, i));

                    HashMap<String, String> roNewData = findMatch(liIndex);

                    if (ralsAuditAttributes != null) {
                        for (int j = 0; j < ralsAuditAttributes.fieldValues.size(); j++) {
                            // A delete checks AAT_DELETE and an update AAT_UPDATE.
                            if (isAuditColumn(ralsAuditAttributes.getFieldAsString(mRoSQLParser.command == SQLParser.CommandType.Delete ? mCONST_AAT_DELETE : mCONST_AAT_UPDATE, j),
                                    ralsAuditAttributes.getFieldAsString(mCONST_AAT_TABLE, j))) {
                                buildAudit(getRowAsDictionary(ralsAuditAttributes, j),
                                        getRowAsDictionary(mRalsOldRecords, i), roNewData);
                            }
                        }
                    }
                    addAudit();

                    // Comment tables also get a detail row; the old row is passed as
                    // addCommentAudit's first parameter and the matched new row as its second.
                    if (getTableType() == FieldType.FieldTypeComment) {
                        addCommentAudit(getRowAsDictionary(mRalsOldRecords, i), roNewData);
                    }


                }

            }

            Logger.log("", "Exiting GenerateAuditRecords clsAuditTrail.GenerateAuditRecords");

        } else {
            Logger.log("", "Exiting GenerateAuditRecords clsAuditTrail.GenerateAuditRecords");
        }

    }

    /**
     * A blank flag counts as '-'; attribute rows whose AAT_TABLE is R5PROPERTYVALUES are audited
     * regardless of the flag.
     */
    private Boolean isAuditColumn(String psAudit, String psTableName) {

        if (EAMGenericUtility.isStringBlank(psAudit)) {
            psAudit = "-";
        }

        if (psTableName.equals(mCONST_R5PROPERTYVALUES)) {
            return true;
        } else if (psAudit.equals("+")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Linear scan of the new rows for the given identity; returns null when none matches, as for a
     * deleted row.
     */
    private HashMap<String, String> findMatch(int piCriteria) {

        int lsNewRows;
        HashMap<String, String> rowNewData = null;

        if (mRalsNewRecords != null) {

            for (int i = 0; i < mRalsNewRecords.fieldValues.size(); i++) {
                lsNewRows = Integer.parseInt(mRalsNewRecords.getFieldAsString(mRsIdentityColumn, i));
                if (lsNewRows == piCriteria) {
                    return getRowAsDictionary(mRalsNewRecords, i);
                }
            }
        }

        return rowNewData;

    }

    /**
     * Runs the statement with its bound arguments when there are any; it goes through the
     * non-auditing path, and any failure is logged and rethrown unchecked.
     */
    private void executeOriginalSQLwithArgumentsInArray(Object[] array) {
        Logger.log("", "Entering ExecuteOriginalSQL clsAuditTrail.ExecuteOriginalSQL");

        try {

            if (array != null) {
                mDBQuery.executeNonQueryWithOutAudit(mRoSQLParser.originalSQL, array);
            } else {
                mDBQuery.executeNonQueryWithOutAudit(mRoSQLParser.originalSQL);
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new RuntimeException(e);
        }

        Logger.log("", "Exiting ExecuteOriginalSQL clsAuditTrail.ExecuteOriginalSQL");
    }

    /**
     * Returns "" for a missing map or value; for PRV_VALUE on R5PROPERTYVALUES it takes the first
     * non-null of the date, number and text values, in that order.
     */
    private String getValue(HashMap<String, String> hash, String psKey) {
        String lsValue = "";
        String lsCheck = "";

        if (hash == null) return lsCheck;

        if (getTableType() == FieldType.FieldTypeCustom && psKey.equals(mCONST_PRV_VALUE)) {

            if (hash.get(mCONST_PRV_DVALUE) != null) {
                lsCheck = hash.get(mCONST_PRV_DVALUE);
            } else if (hash.get(mCONST_PRV_NVALUE) != null) {
                lsCheck = hash.get(mCONST_PRV_NVALUE);
            } else if (hash.get(mCONST_PRV_VALUE) != null) {
                lsCheck = hash.get(mCONST_PRV_VALUE);
            } else {
                lsCheck = "";
            }

        } else {
            lsCheck = hash.get(psKey);
        }

        lsValue = lsCheck == null ? "" : lsCheck;

        return lsValue;
    }

    /**
     * Joins the old rows' identity values with commas, e.g. "5,9,12", for the IN clause of the
     * new-row query.
     */
    private String getRowIDs() {

        int i;
        String lsRows = "";

        for (i = 0; i < mRalsOldRecords.fieldValues.size(); i++) {
            if (EAMGenericUtility.isStringBlank(lsRows)) {
                lsRows = mRalsOldRecords.getFieldAsString(mRsIdentityColumn, i);
            } else {
                lsRows = EAMGenericUtility.Format("%@,%@", lsRows, mRalsOldRecords.getFieldAsString(mRsIdentityColumn, i));
            }
        }

        return lsRows;
    }

    /**
     * Drops the parsed statement and both row snapshots.
     */
    private void cleanUp() {
        Logger.log("", "Entering CleanUp clsAuditTrail.CleanUp");

        mRoSQLParser = null;
        mRalsOldRecords = null;
        mRalsNewRecords = null;

        Logger.log("", "Exiting CleanUp clsAuditTrail.CleanUp");
    }

    /**
     * Uses SQLite's rowid unless the table is one of those listed, which have their own id column.
     */
    private String getIdentityColumnName(String psTableName) {

        Logger.log("", "Entering GetIdentityColumnName AuditTrailService.GetIdentityColumnName");

        String lsRow;

        lsRow = "rowid";

        if (psTableName.equals("R5ERRORLOG")) {
            lsRow = "ERL_ID";
        } else if (psTableName.equals("R5PRINTLABELS")) {
            lsRow = "PRL_ID";
        } else if (psTableName.equals("R5QUEUE")) {
            lsRow = "QUE_ID";
        } else if (psTableName.equals("R5TRACKINGDATA")) {
            lsRow = "TKD_TRANSID";
        } else if (psTableName.equals("R5TRACKINGREPORTS")) {
            lsRow = "TRE_REQID";
        }

        Logger.log("", "Exiting GetIdentityColumnName AuditTrailService.GetIdentityColumnName");

        return lsRow;
    }

    /**
     * True when every APK_COLUMN configured for the table is among the given column names; no
     * configured keys, or a null result, also give true.
     */
    private Boolean checkKeys(String[] laColumnData) {

        EAMGridData rdtbKeys;

        String lsSQL;

        List<String> remainingDataList = new ArrayList<>();

        // Copied into a list so contains can be used for the lookup.
        for(String columnName: laColumnData) {
            remainingDataList.add(columnName);
        }

        lsSQL = EAMGenericUtility.Format(mCONST_SQL_SELECT_AUDITKEYS, escapeQuotes(mRoSQLParser.tableName));

        rdtbKeys = mDBQuery.getData(lsSQL);


        if (rdtbKeys != null) {

            for (int i = 0; i < rdtbKeys.fieldValues.size(); i++) {
                if (!remainingDataList.contains(rdtbKeys.getFieldAsString(mCONST_APK_COLUMN, i))) {
                    return false;
                }
            }
        }

        return true;

    }

    /**
     * psCheckColumn picks which alias to read, CustomField or COMMENT; e.g. ENT_CAAUDIT '+' with
     * ENT_FTAUDIT '-' passes a CustomField check but fails a COMMENT check.
     */
    private Boolean checkCustomFieldOrComentAudit(String psTableName, String psCheckColumn) {

        EAMGridData rdtbCheckSQL;
        String lsSQL;
        String lsCheckValue;

        lsSQL = EAMGenericUtility.Format(mCONST_SQL_SELECT_AUDITCUSTOMFIELDANDCOMMENT, escapeQuotes(psTableName));
        rdtbCheckSQL = mDBQuery.getData(lsSQL);

        if (rdtbCheckSQL != null) {

            if (rdtbCheckSQL.fieldValues.size() > 0) {
                lsCheckValue = rdtbCheckSQL.getFieldAsString(psCheckColumn, 0);
                return isPositive(lsCheckValue);
            } else {
                return false;
            }

        } else {
            return false;
        }


    }

    /**
     * Only an exact "+" counts; any other text, including lower-level variants with spaces, is
     * false.
     */
    private Boolean isPositive(String psCheckValue) {

        if (psCheckValue.equals("+")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the R5AudAttribs rows for the table, as read by checkAudit and generateAuditRecords.
     */
    private EAMGridData getAuditAttribute(String psTableName) {

        String lsSQL;

        lsSQL = EAMGenericUtility.Format(mCONST_SQL_SELECTrdtbAuditAttributes, escapeQuotes(psTableName));

        return mDBQuery.getData(lsSQL);

    }

    /**
     * Doubles single quotes for use inside a quoted SQL literal, e.g. it's becomes it''s; null
     * stays null.
     */
    private String escapeQuotes(String psValue) {
        return psValue == null ? null : psValue.replace("'", "''");
    }

    /**
     * Returns null when the table is null or the row index is out of range; otherwise a map from
     * each column name to that row's value as a string.
     */
    private HashMap<String, String> getRowAsDictionary(EAMGridData rdtbDataTable, int row) {


        HashMap<String, String> hashRowAsDictionary = null;

        if (rdtbDataTable != null && rdtbDataTable.fieldValues.size() > row) {
            hashRowAsDictionary = new HashMap<String, String>();

            for (String columnName : rdtbDataTable.fieldName) {
                hashRowAsDictionary.put(columnName, rdtbDataTable.getFieldAsString(columnName,row));
            }
        }

        return hashRowAsDictionary;

    }

    /**
     * True only when the install parameter MOBAUDIT is exactly "YES".
     */
    public Boolean getAuditFlag(){
        Boolean bAuditFlag = false;

        String actualAuditFlag = EAMGenericUtility.getInstallParameterValue("MOBAUDIT");


        if (actualAuditFlag.equals("YES")) {
            bAuditFlag = true;
        }

        return bAuditFlag;
    }

    /**
     * These hooks return null; this service is driven through executeRules instead.
     */
    @Override
    public String getParamAndValuesKey(Object o) {
        return null;
    }

    @Override
    public String getTableParamAndValuesKey(Object o) {
        return null;
    }

    @Override
    public QueryParameters getWebQueryParameters(Object o) {
        return null;
    }

    @Override
    public ArrayList<Object> runRequest(EAMQueryArgs eamQueryArgs) {
        return null;
    }
}
