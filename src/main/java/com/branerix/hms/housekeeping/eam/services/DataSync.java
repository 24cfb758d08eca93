/*
 * Downloads the server data grids listed in r5listentity into local tables and reports progress
 * and a final SyncStatus to a DataSyncEventHandler. getNextGrid takes rows off listEntities, skips
 * grids that are up to date or not needed, and records each chosen grid in gridInfoCollection.
 * QueryOnComplete receives each page and hands it to a DataHandler AsyncTask, which writes it in
 * one transaction; it then requests the next page or the next grid. gridInfoCollection,
 * moreGridsToProcess and dbOperationProcessCount are shared across threads under the instance
 * lock, and checkComplete uses markedCompleted so it reports completion only once.
 */
package com.branerix.hms.housekeeping.eam.services;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.SQLUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.FilterJoinerType;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.QueryParameterOperatorType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.Logger;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class DataSync implements EAMQueryEventHandler {

    /**
     * Page size for each getGrid request. Each request asks for up to 5000 rows, and the next page
     * starts at the previous page's currentPosition + 1.
     */
    private static final int NUMBEROFROWS = 5000;
    /**
     * Grid rows still to consider. getNextGrid always reads row 0 and removes it, whether the grid
     * is taken or skipped, so the size only shrinks; notifyProgress counts what is left here.
     */
    private EAMGridData listEntities;
        
    private DBManager dbManager;
    /**
     * Grids requested but not yet fully written, keyed by LET_DATAGRID. Each value is the map
     * built in getNextGrid, plus LET_RECORDS and LET_INITALREQUEST added while pages are written.
     * The map must be empty before checkComplete can finish a successful sync.
     */
    private HashMap<String, HashMap<String, String>> gridInfoCollection;
    /**
     * Primary key column names per table, loaded from R5SYSCOLUMNS. If a table is missing here,
     * populateTable writes none of its rows and sets the status to Failure.
     */
    private HashMap<String, ArrayList<String>> primaryKeysCollection;
    /**
     * R5USERORGANIZATION rows for the login user. getOrgsForGrid loads them on first use and
     * reuses them for every later grid.
     */
    private EAMGridData orgs;
    /**
     * Server last-updated dates keyed by table name. Only the BCMTU_IPAD response sets this map;
     * while it is null, getNextGrid has no server date and downloads every grid it reaches.
     */
    private HashMap<String, String> gridsServerLastUpdated;
    
    /**
     * Sync configuration text, read only in disconnected mode. markDownloadCompleted stores it as
     * SYNCON_IPAD, so the next run can compare its filters against it.
     */
    private String syncConfig;
    private HashMap<String, Object> syncConfigGridFilters;    
    /**
     * Filters parsed from the SYNCON_IPAD stored by the previous run. When nothing is stored, this
     * is the same map as syncConfigGridFilters.
     */
    private HashMap<String, Object> syncConfigGridFiltersOld;
    
    /**
     * Receives progress and the final status. It must be set before a download starts, because the
     * entry points' catch blocks call it directly.
     */
    public DataSyncEventHandler delegate;
    private long startTime = 0;
    /**
     * Number of grid rows loaded at start. notifyProgress subtracts the grids still queued or in
     * progress from it.
     */
    private int totalGrids;
    /**
     * Starts as Success. Any other value makes the next checkComplete report at once, even while
     * writes are still pending.
     */
    private SyncStatus syncStatus = SyncStatus.Success;
    /**
     * Decided by getListEntities in disconnected mode. It switches populateTable to plain inserts,
     * leads downloadData to drop indexes, and starts a second download chain in QueryOnComplete.
     */
    private boolean initalSync = false;
    /**
     * Pages handed to a DataHandler but not yet written. QueryOnComplete increments it before
     * execute and populateTable decrements it, so checkComplete waits for writes in flight.
     */
    private int dbOperationProcessCount = 0;
    /**
     * Cleared when getNextGrid finds no more grids. It is one of the three conditions
     * checkComplete needs for success.
     */
    private boolean moreGridsToProcess = true;
    /**
     * True during downloadSyncConfig, which makes markDownloadCompleted return without doing
     * anything.
     */
    private boolean downloadSyncConfig = false;
    /**
     * Statements from buildSql, cached per grid name. fieldNamesCache keeps that first page's
     * field order, so later pages bind values in the same order as the cached statements.
     */
    private HashMap<String, Object> sqlCache = new HashMap<>();
    private HashMap<String, Object> fieldNamesCache = new HashMap<>();
    /**
     * Maps an original grid name to the NEW_ name used with the prepare service. It stays null
     * until downloadData(String) calls setUpgradedGrids.
     */
    private HashMap<String, String> mUpgradedGrids = null;
    /**
     * Reverse of mUpgradedGrids. getGridName uses it to turn a NEW_ response name back into the
     * original name.
     */
    private HashMap<String, String> mOldNewGridMap = null;
    /**
     * Set when checkComplete reports to the delegate, so later checkComplete calls do not report
     * again.
     */
    private boolean markedCompleted = false;
    /**
     * Makes sure the extra download chain during initial sync is started only once.
     */
    private boolean additionalProcess = false;
    
    /**
     * Per grid, a list of one-entry maps from counter id to value. Counters 1 to 4 hold uptime
     * timestamps and counter 5 holds a page's record count.
     */
    private HashMap<String, Object> performanceData = new HashMap<>();

    /**
     * Status passed to dataSyncOnComplete. handleFailure and populateTable choose the value:
     * TimeOut for the three connection exceptions, Aborted for other exceptions, and Failure for a
     * reply without an exception or a failed write.
     */
    public enum SyncStatus {
        Success,
        Failure,
        Aborted,
        TimeOut
    }   
    
// <editor-fold defaultstate="collapsed" desc=" Logger ">
    private void log(String message) {
        // Every message from this class is logged under the tag "Data Sync".
        Logger.log("Data Sync", message);
    }
// </editor-fold>
    
    private boolean isInitialSync() {
        // check if r5entitylist has any records > 0
        // check if data spy and bccnfg is not used to check for initial sync
        DBManager dm = new DBManager();
        dm.bypassFlex = Boolean.TRUE;
        // Counts grids, other than the two configuration grids, that already have a last-updated
        // date. populateTable writes that date only after a grid's last page, so any such row
        // makes the sync incremental.
        EAMGridData entityListData = dm.getData(
                "select count(*) as cnt from r5listentity where let_seqno > 0  " +
                        "and let_datagrid NOT IN ('BCCNFG_IPAD', 'BCDSPY_IPAD') " +
                        "and let_updated is not null");
        int count = Integer.parseInt(entityListData.getFieldAsString("cnt", 0));
        if (count > 0) { // it is incremental sync
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds parameterised SELECT, INSERT, UPDATE and DELETE statements for a grid's table,
     * together with SELECTCLAUSE and MATCHINGFIELDS, and NOTUSED when a field name contains
     * _NOTUSED. A page with no rows returns an empty map, and that empty map is what populateTable
     * caches.
     */
    private HashMap<String,Object> buildSql(String tableName, EAMGridData data, ArrayList<String> primaryColumns) {
        ArrayList<String> matchingFields = new ArrayList<String>();
        HashMap<String,Object> result = new HashMap<String,Object>();
        
        if (data.fieldValues.size() == 0) { return result; }
        
        // The column count comes from the first row, so every row is expected to have at least as
        // many values as the field name list.
        int totCols = data.fieldValues.get(0).length;
        
        // check for not_applicable fields - remove them from the grid fields
        EAMGridData columns = new DBManager().getData(String.format("pragma table_info('%s')", tableName), false);
        
        HashMap<String,String> columnData = new HashMap<String,String>();
        for (int i = 0; i < columns.fieldValues.size(); i++) {
            String colName = columns.getFieldAsString("name", i).toLowerCase(Locale.US);
            columnData.put(colName, colName);
        }
        
        String selectWhereClause = "";
        String insertFields = "";
        String insertTokens = "";
        String updateString = "";
        
        // Example: grid fields A, B and X against local columns a and b give INSERT INTO t ( A,B )
        // VALUES ( ?,? ) and SET A = ? , B = ?. X is skipped, and MATCHINGFIELDS becomes [a, b],
        // which is the order getFieldsData binds values in.
        for (int i = 0; i < totCols; i++) {
            String colName = data.fieldName[i];
            if (columnData.get(colName.toLowerCase(Locale.US)) == null) {
                continue;    // field not in local table for grid, so ignore
            }
            // MATCHINGFIELDS keeps lowercase names for value lookup, while the SQL text keeps the
            // grid's own spelling.
            matchingFields.add(data.fieldName[i].toLowerCase(Locale.US));

            if (insertFields.equals("")) {
                insertFields = colName;
                insertTokens = "?";
            } else {
                insertFields = String.format("%s,%s", insertFields, colName);
                insertTokens = String.format("%s,%s", insertTokens, "?");
            }
            
            if (updateString.equals("")) {
                updateString = String.format(" %s = ? ", colName);
            } else {
                updateString = String.format("%s , %s = ? ", updateString, colName);
            }
            // The value in this column later marks a row for deletion rather than writing. If
            // several fields contain _NOTUSED, the last one overwrites the earlier ones.
            if (colName.toUpperCase(Locale.US).indexOf("_NOTUSED") >= 0) {
                result.put("NOTUSED", String.format("%s", colName));
            }
        }
        
        // The WHERE clause follows the key order from R5SYSCOLUMNS. For example, keys K1 and K2
        // give "K1=?  AND K2=?". With no keys the clause stays empty, and populateTable returns
        // before running any of these statements.
        if (primaryColumns != null) {
            selectWhereClause = "";
            for (String colName : primaryColumns) {
                if (selectWhereClause.equals("")) {
                    selectWhereClause = String.format("%s=? ", colName);
                } else {
                    selectWhereClause = String.format("%s AND %s=?", selectWhereClause, colName);
                }
            }
        }
        
        // In UPDATE, the placeholders are all matching fields followed by the key columns. That is
        // why populateTable joins the field values and the key values with concatArray.
        result.put("SELECT", String.format("SELECT * FROM %s WHERE %s", tableName, selectWhereClause));
        result.put("INSERT", String.format("INSERT INTO %s ( %s ) VALUES ( %s )", tableName, insertFields, insertTokens));
        result.put("UPDATE", String.format("UPDATE %s SET %s WHERE %s ", tableName, updateString, selectWhereClause));
        result.put("DELETE", String.format("DELETE FROM %s WHERE %s ", tableName, selectWhereClause));
        // Trimmed clause that populateTable passes to dbManager.getData with the key values, to
        // check whether a row already exists.
        result.put("SELECTCLAUSE", selectWhereClause.trim());
        result.put("MATCHINGFIELDS", matchingFields);
        
        return result;
    }

    /**
     * Returns a new array with a's elements followed by b's. It builds the UPDATE bind values:
     * field values first, then key values.
     */
    private String[] concatArray(String[] a, String[] b) {
        String[] c = new String[a.length + b.length];
        for (int i = 0; i < a.length; i++) {
            c[i] = a[i];
        }
        for (int i = 0; i < b.length; i++) {
            c[a.length+i] = b[i];
        }
        return c;
    }
    
    /**
     * Counts the grids a download would consider in the current connection mode, leaving out
     * BCCNFG_IPAD. Connected mode counts only rows marked let_connectedmode '+'. This also
     * replaces the shared dbManager.
     */
    public int downloadCount() {
        
        dbManager = new DBManager();
        dbManager.bypassFlex = Boolean.TRUE;
        
        return Integer.parseInt(
             Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode ?
             dbManager.queryScalar("select count(*) from r5listentity where let_seqno > 0 and let_connectedmode = '+'  " +
                    "and let_datagrid <> 'BCCNFG_IPAD'") :
             dbManager.queryScalar("select count(*) from r5listentity where let_seqno > 0 and  let_datagrid <> 'BCCNFG_IPAD'"));
        
    }
       
    public void prepareMobileDownloading() {        
        // The && short-circuits, so in connected mode the settings table is not read and the
        // global service flag keeps its previous value.
        Boolean isPrepareWSExist = Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode && isPrepareMobileDownloadingWSExists().booleanValue();
        // The download then starts from QueryOnComplete: with the returned session on success, or
        // with an empty session on failure.
        if (isPrepareWSExist) {
            callPrepareMobileDownloadingWS();            
        }
        else {            
            downloadData();
        }
    }
    
    
    /**
     * Builds the map from original grid names to NEW_ names, then the reverse map. Both maps must
     * stay in step, because responses arrive under the NEW_ name and getGridName must map them
     * back to the gridInfoCollection key.
     */
    private void setUpgradedGrids()
    {
        mUpgradedGrids = new HashMap<>();
        mUpgradedGrids.put("WCJOBS_IPAD", "NEW_WCJOBS_IPAD");
        mUpgradedGrids.put("WCMATL_IPAD", "NEW_WCMATL_IPAD");
        mUpgradedGrids.put("WCBKEV", "NEW_WCBKEV_IPAD");
        mUpgradedGrids.put("WCACTJ_IPAD", "NEW_WCACTJ_IPAD");
        mUpgradedGrids.put("BCCOMWO", "NEW_BCCOMWO_IPAD");
        mUpgradedGrids.put("WCTRAN", "NEW_WCTRAN_IPAD");
        mUpgradedGrids.put("WCTRAL", "NEW_WCTRAL_IPAD");
        mUpgradedGrids.put("OCJOBHWO_IPAD", "NEW_OCJOBHWO_IPAD");
        mUpgradedGrids.put("BCCOMOBJWO", "NEW_BCCOMOBJWO_IPAD");
        mUpgradedGrids.put("BCPROMOBJWO", "NEW_BCPROMOBJWO_IPAD");
        mUpgradedGrids.put("ICRSLT", "NEW_ICRSLT_IPAD");
        mUpgradedGrids.put("WCJOBDEL", "NEW_WCJOBDEL_IPAD");
        mUpgradedGrids.put("WCJOBDEL_MEC", "NEW_WCJOBDEL_MEC_IPAD");
        mUpgradedGrids.put("WCATCP_IPAD", "NEW_WCATCP_IPAD");        
        mUpgradedGrids.put("WCMISC_IPAD", "NEW_WCMISC_IPAD");
        mUpgradedGrids.put("BCDOCWO_IPAD", "NEW_BCDOCWO_IPAD");
        
        mUpgradedGrids.put("BCCOMOBJHISTWO_IPAD", "NEW_BCCOMOBJHISTWO_IPAD");
        
        // MEC changes
        mUpgradedGrids.put("WCMECS_MEC_IPAD", "NEW_WCMECS_MEC_IPAD");
        mUpgradedGrids.put("WCBKEV_MEC_IPAD", "NEW_WCBKEV_MEC_IPAD");
        mUpgradedGrids.put("WCTRAN_MEC_IPAD", "NEW_WCTRAN_MEC_IPAD");
        mUpgradedGrids.put("WCTRAL_MEC_IPAD", "NEW_WCTRAL_MEC_IPAD");
        mUpgradedGrids.put("BCCOMOBJWO_MEC_IPAD", "NEW_BCCOMOBJWO_MEC_IPAD");
        mUpgradedGrids.put("WCMISC_MEC_IPAD", "NEW_WCMISC_MEC_IPAD");
        mUpgradedGrids.put("ICRSLT_MEC_IPAD", "NEW_ICRSLT_MEC_IPAD");
        mUpgradedGrids.put("BCDOCOBJWO_MEC_IPAD", "NEW_BCDOCOBJWO_MEC_IPAD");
        mUpgradedGrids.put("WCACTJ_FULL_IPAD", "NEW_WCACTJ_FULL_IPAD");
        
        setOldGridFortheNewGrid();
    }
    
    /**
     * Reverse of mUpgradedGrids. Every entry added there needs its matching entry here, or
     * responses for that grid will not find their gridInfoCollection entry.
     */
    private void setOldGridFortheNewGrid()
    {
        mOldNewGridMap = new HashMap<>();
        mOldNewGridMap.put("NEW_WCJOBS_IPAD", "WCJOBS_IPAD");
        mOldNewGridMap.put("NEW_WCMATL_IPAD", "WCMATL_IPAD");
        mOldNewGridMap.put("NEW_WCBKEV_IPAD", "WCBKEV");
        mOldNewGridMap.put("NEW_WCACTJ_IPAD", "WCACTJ_IPAD");
        mOldNewGridMap.put("NEW_BCCOMWO_IPAD", "BCCOMWO");
        mOldNewGridMap.put("NEW_WCTRAN_IPAD", "WCTRAN");
        mOldNewGridMap.put("NEW_WCTRAL_IPAD", "WCTRAL");
        mOldNewGridMap.put("NEW_OCJOBHWO_IPAD", "OCJOBHWO_IPAD");
        mOldNewGridMap.put("NEW_BCCOMOBJWO_IPAD", "BCCOMOBJWO");
        mOldNewGridMap.put("NEW_BCPROMOBJWO_IPAD", "BCPROMOBJWO");
        mOldNewGridMap.put("NEW_ICRSLT_IPAD", "ICRSLT");
        mOldNewGridMap.put("NEW_WCJOBDEL_IPAD", "WCJOBDEL");
        mOldNewGridMap.put("NEW_WCJOBDEL_MEC_IPAD", "WCJOBDEL_MEC");
        mOldNewGridMap.put("NEW_WCATCP_IPAD", "WCATCP_IPAD");        
        mOldNewGridMap.put("NEW_WCMISC_IPAD", "WCMISC_IPAD");
        mOldNewGridMap.put("NEW_BCDOCWO_IPAD", "BCDOCWO_IPAD");
        
        mOldNewGridMap.put("NEW_BCCOMOBJHISTWO_IPAD", "BCCOMOBJHISTWO_IPAD");
        
        // MEC changes
        mOldNewGridMap.put("NEW_WCMECS_MEC_IPAD", "WCMECS_MEC_IPAD");
        mOldNewGridMap.put("NEW_WCBKEV_MEC_IPAD", "WCBKEV_MEC_IPAD");
        mOldNewGridMap.put("NEW_WCTRAN_MEC_IPAD", "WCTRAN_MEC_IPAD");
        mOldNewGridMap.put("NEW_WCTRAL_MEC_IPAD", "WCTRAL_MEC_IPAD");
        mOldNewGridMap.put("NEW_BCCOMOBJWO_MEC_IPAD", "BCCOMOBJWO_MEC_IPAD");
        mOldNewGridMap.put("NEW_WCMISC_MEC_IPAD", "WCMISC_MEC_IPAD");
        mOldNewGridMap.put("NEW_ICRSLT_MEC_IPAD", "ICRSLT_MEC_IPAD");
        mOldNewGridMap.put("NEW_BCDOCOBJWO_MEC_IPAD", "BCDOCOBJWO_MEC_IPAD");
        mOldNewGridMap.put("NEW_WCACTJ_FULL_IPAD", "WCACTJ_FULL_IPAD");
    }
    
    /**
     * Example: NEW_WCBKEV_IPAD becomes WCBKEV. Names without the NEW_ prefix, or not in the map,
     * come back unchanged, including when the map has not been built.
     */
    private String getGridName(String gridName)
    {
        if(gridName.startsWith("NEW_"))
        {
            if(mOldNewGridMap != null && mOldNewGridMap.containsKey(gridName))
            {
                gridName = mOldNewGridMap.get(gridName);
            }
        }
        return gridName;
    }

    /**
     * Starts a full download. It resets the finished flags in app settings, loads the key columns
     * and the grid list, and in disconnected mode reads the current and previous sync
     * configuration. Initial sync drops indexes and starts the first grid at once. Incremental
     * sync first requests BCMTU_IPAD, and its reply starts the grid chain. Any exception reports
     * Aborted to the delegate.
     */
    public void downloadData() {
        
        try {
            
            log("Start download data...");
            
            if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
                // set the sync status to not started simultaneous sync conn and disc sync
                EAMGenericUtility.setAppSetting("SYNSTDISC", "0");
                EAMGenericUtility.setAppSetting("SYNSTCONN", "0");
            }
            else {
                EAMGenericUtility.setAppSetting("SYNSTCONN", "0");   
            }    
            this.downloadSyncConfig = false;
            startTime = System.currentTimeMillis();  
            gridInfoCollection = new HashMap<>();

            dbManager = new DBManager();
            dbManager.bypassFlex = Boolean.TRUE;  
            // This must follow the dbManager assignment, because getPrimaryKeysforTables reads
            // through that field.
            primaryKeysCollection = getPrimaryKeysforTables();  // get the primary keys for tables
            
            // In disconnected mode, getListEntities also sets initalSync, so it must run before
            // the initial/incremental branch below.
            listEntities = getListEntities(false);
            
            totalGrids = listEntities.fieldValues.size();
            log(String.format("Total number of grids to download %d", totalGrids));
            
            // for disconnected mode check if sync configuration exists and process it
            if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
                DataSyncUtility.cleanUpTables();
                syncConfig = DataSyncUtility.getSyncConfig();
                syncConfigGridFilters = DataSyncUtility.parseSynConfig(syncConfig);
                // get the old configuration
                String oldSyncConfig = EAMGenericUtility.getAppSetting("SYNCON_IPAD");
                // When no previous configuration is stored, both filter maps are the same object,
                // and getNextGrid compares the current filters with themselves.
                this.syncConfigGridFiltersOld = syncConfigGridFilters;
                if (oldSyncConfig != null) {
                    this.syncConfigGridFiltersOld = DataSyncUtility.parseSynConfig(oldSyncConfig);
                }
            }
            
            if (this.initalSync) {
                
                log("Initial Sync");
                // drop all the indexes
                DataSyncUtility.dropIndexes();
                // The first request has an empty session ID. Later requests pass on the ID
                // returned with each reply.
                downloadNextEntity("");
            } else {
                log("Incremental Sync");
                // get the last updated dates for grids from the server
                downloadGridLastUpdated();                
            }
            
         } catch (Exception ex) {
            Logger.printStackTrace(ex);
            log("Download data Failed!");
            syncStatus = SyncStatus.Aborted;
            delegate.dataSyncOnComplete(syncStatus);                
        }
    }

    /**
     * Replaces gridsServerLastUpdated with TABLENAME to LASTUPDATED pairs. If a table name
     * repeats, the last row's date wins.
     */
    private void processGridLastUpdated(EAMGridData data) {
        
        this.gridsServerLastUpdated = new HashMap<>();
        String sDate = "";
        for (int i = 0; i < data.fieldValues.size(); i++) {
            String gName = data.getFieldAsString("TABLENAME", i);
            sDate = data.getFieldAsString("LASTUPDATED", i);
            this.gridsServerLastUpdated.put(gName, sDate);
        }
    }
    
    /**
     * Downloads only BCDSPY_IPAD and BCCNFG_IPAD, using the same grid chain but without sync
     * configuration or server dates. markDownloadCompleted returns early for this run, so indexes,
     * settings and clean-ups are left as they are.
     */
    public void downloadSyncConfig() {
        try {
            log("Start download sync configuration...");
            this.downloadSyncConfig = true;
            this.startTime = System.currentTimeMillis();

            this.gridInfoCollection = new HashMap<>();
            // get the primary keys for tables
            this.dbManager = new DBManager();
            this.dbManager.bypassFlex = Boolean.TRUE;
            this.primaryKeysCollection = getPrimaryKeysforTables();

            this.listEntities = getListEntities(true);
            this.totalGrids = this.listEntities.fieldValues.size();

            log(String.format("Total number of grids to download %d", totalGrids));

            downloadNextEntity("");
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            log("Download Sync Config Failed!");
            syncStatus = SyncStatus.Aborted;
            delegate.dataSyncOnComplete(syncStatus);
        }
    }
    
    /**
     * Sends one page request. terminateSession is false so later pages and grids can reuse the
     * session, and the reply comes back to QueryOnComplete through the delegate. Counter 1 is
     * recorded under the original name before any NEW_ rename, which is the name the other
     * counters use.
     */
    private void downloadGrid(String gridName, int rowPosition, QueryParameters parameters, String sessionID) {
        EAMQuery eamQuery = new EAMQuery();
        eamQuery.terminateSession = false;
        eamQuery.sessionID = sessionID;
        eamQuery.connectionMode = ConnectionMode.ConnectedMode;
        eamQuery.delegate = this;

        this.setPerformanceCounter(gridName, "1");

        if (Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS) {
            if (mUpgradedGrids != null && mUpgradedGrids.containsKey(gridName)) {
                gridName = mUpgradedGrids.get(gridName);
            }
        }

        String suffix = gridName;
        log(String.format("%s - Dowloading grid with SessionID: %s", suffix, sessionID));
        // rowPosition is 0 for a grid's first page and currentPosition + 1 for each later page.
        eamQuery.getGrid(suffix, suffix, GridQueryType.GridQueryTypeList, NUMBEROFROWS, rowPosition, parameters, null);
    }
        
    /**
     * The service counts as present only when CFS_XMLCONFIG equals YES, ignoring case. The global
     * flag is updated only when the row exists; with no row the method returns false, but the flag
     * keeps any earlier value.
     */
    public Boolean isPrepareMobileDownloadingWSExists()
    {        
        DBManager dbManager = new DBManager();
        dbManager.bypassFlex = Boolean.TRUE;

        String select = "SELECT CFS_XMLCONFIG FROM R5CONFIGSETTINGS WHERE CFS_CODE = 'DLSRVC_IPAD'";
        Boolean isExists = false;
        EAMGridData gridData = dbManager.getData(select);  
        if (gridData.fieldValues.size() > 0 )
        {
            isExists = "YES".equalsIgnoreCase(gridData.getFieldAsString("CFS_XMLCONFIG", 0));
            Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS = isExists;
        }
                
        return isExists;
    }
        
    /**
     * Calls the PrepareMobileDownloading service with the target table, its session and
     * created-date columns, the insert and select column lists, the data spy, and an evt_org
     * filter for the login organisation. QueryOnComplete reads SESSION from the reply and starts
     * the download with it.
     */
    public void callPrepareMobileDownloadingWS()
    {        
        EAMQuery prepareMobileDownloadingEAMQuery = new EAMQuery();
        QueryParameters prepareMobileDownloadingParams = new QueryParameters();
        prepareMobileDownloadingParams.addField("GRIDID", "3497");
        prepareMobileDownloadingParams.addField("DATASPY", DataSyncUtility.getWorkOrderDatspyId());
        prepareMobileDownloadingParams.addField("TABLENAME", "R5MOBILEFILTEREDWOS");
        prepareMobileDownloadingParams.addField("sessioncolumn", "MFW_SESSIONID");
        prepareMobileDownloadingParams.addField("DateCreatedColumn", "MFW_CREATED");
        prepareMobileDownloadingParams.addField("InsertColumns", "MFW_EVENT,MFW_LASTUPDATED,MFW_OBJECT,MFW_OBJECT_ORG");
        prepareMobileDownloadingParams.addField("SelectColumns", "evt_code,evt_updated,evt_object,evt_object_org");
        prepareMobileDownloadingParams.addFilter("evt_org", EAMGenericUtility.getSessionUser().getLoginOrg(), QueryParameterOperatorType.QueryParameterOperatorEqual);
        
        prepareMobileDownloadingEAMQuery.delegate = this;
        prepareMobileDownloadingEAMQuery.connectionMode = ConnectionMode.ConnectedMode;
        prepareMobileDownloadingEAMQuery.runRequest("PrepareMobileDownloading", prepareMobileDownloadingParams);
    }
    
    /**
     * Tells the server the download for this session is finished, naming the same table and
     * columns. On a successful reply, QueryOnComplete clears the global session ID and the service
     * flag.
     */
    public void afterDownloadCompleted(String sessionId)
    {       
        EAMQuery prepareMobileDownloadingEAMQuery = new EAMQuery();     
        QueryParameters prepareMobileDownloadingParams = new QueryParameters();
        prepareMobileDownloadingParams.addField("TABLENAME", "R5MOBILEFILTEREDWOS");
        prepareMobileDownloadingParams.addField("sessioncolumn", "MFW_SESSIONID");
        prepareMobileDownloadingParams.addField("DateCreatedColumn", "MFW_CREATED");
        prepareMobileDownloadingParams.addField("SESSION", sessionId);
        prepareMobileDownloadingParams.addField("is_downalod_complete", "true");
        
        prepareMobileDownloadingEAMQuery.delegate = this;
        prepareMobileDownloadingEAMQuery.connectionMode = ConnectionMode.ConnectedMode;
        prepareMobileDownloadingEAMQuery.runRequest("AfterDownloadCompleted", prepareMobileDownloadingParams);
    }
    
    /**
     * Reports the grids done as totalGrids minus the grids still queued and the grids in progress.
     * Example: 40 grids, 30 queued and 2 in progress give 8. Nothing is reported once listEntities
     * is empty.
     */
    private void notifyProgress() {
        
        int gridCollCount;
        // Lock needed because DataHandler tasks remove entries from gridInfoCollection on their
        // own thread.
        synchronized (this) {
            gridCollCount = gridInfoCollection.size();
        }
        int listEntityCount = listEntities.fieldValues.size();
        int current = gridCollCount + listEntityCount;
        
        if (listEntityCount > 0) {            
            current = totalGrids - current;
            delegate.dataSyncProgress(current);
        }
    }

    /**
     * Moves a download chain on. It takes the next grid and sends its first page, or, when none is
     * left, clears moreGridsToProcess and lets checkComplete decide whether to finish.
     */
    private void downloadNextEntity(String sessionID) {
        notifyProgress();
        
        HashMap<String, String> grid = getNextGrid();
        if (grid == null) {            
            moreGridsToProcess = false;
            checkComplete();
        } else {
            String gridName = grid.get("LET_DATAGRID");
            // getParameters builds a new QueryParameters on each call, so the request below gets a
            // second, separately built copy.
            if (getParameters(grid) != null) {
                downloadGrid(gridName, 0, getParameters(grid), sessionID);
            } else {
                // A null parameter set drops the grid without a request, and the method recurses
                // to the next grid.
                String gName = grid.get("LET_DATAGRID");
                log(String.format("Skipping grid %s - No parameters set", gName));
                synchronized (this) {
                    gridInfoCollection.remove(gName);
                }
                downloadNextEntity(sessionID);
            }
        }
    }
    
    /**
     * Final local work after every grid is written; checkComplete calls it at most once. It
     * recreates indexes, refreshes the user's employee, runs clean-ups and sync deletes, updates
     * globals, marks the sync finished, and stores the sync configuration for the next comparison.
     */
    private void markDownloadCompleted() {
        if (downloadSyncConfig) {
            return;
        }
                
        // create all the indexes
        DataSyncUtility.createIndexes();
        // update rollup employee for the user
        EAMGenericUtility.getSessionData().getLogInUser().setEmployee(SQLUtility.getEmployeeForUser(EAMGenericUtility.getSessionData().getLogInUser().getId()));
        // on initial sync set the BCDELETE last updated date to the minimum date of all the grids
        if (this.initalSync && Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
            // Initial sync leaves BCDELETE out of the grid list, so its date is set from the other
            // grids here. The next incremental sync then requests it from that date.
            updateBCDeleteLastUpdatedDate();
        }
        // clean up the wo table
        new WorkOrderService().cleanUpWorkOrders();
        //Clean up physical Inventory    
        new PhysicalInventoryService().cleanUpPhysicalInventory();
        //clean up keys in enhanced checklist entry
        EnhancedChecklistService.cleanUpKeys();
        // run sync delete for tables on which it is set to ON
        DataSyncUtility.runSyncDeleteGridData();
        // update the global variables
        DataSyncUtility.updateGlobalVariables();

        if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
            //update the sync status
            EAMGenericUtility.setAppSetting("SYNSTDISC", "1");
            EAMGenericUtility.setAppSetting("SYNSTCONN", "1");
        }
        else {    
             EAMGenericUtility.setAppSetting("SYNSTCONN", "1");   
        }
        // syncConfig is only set in disconnected mode, so connected runs leave the stored
        // configuration unchanged.
        if (this.syncConfig != null) {
            EAMGenericUtility.setAppSetting("SYNCON_IPAD", this.syncConfig);          
        }
    }
    
    /**
     * Decides whether to report the end of the sync. It runs after each written page, after each
     * failure, and when the grid list runs out.
     */
    private void checkComplete() {        
        synchronized (this) {
            try {
                log(String.format("Check if sync is done. Number of grids in queue to be processed: %s", Arrays.deepToString(gridInfoCollection.keySet().toArray())));

                // A non-Success status is reported right away, even while other grids are still
                // downloading or being written.
                if (syncStatus != SyncStatus.Success) {
                    if (markedCompleted) {
                        return;
                    }
                    markedCompleted = true;
                    delegate.dataSyncOnComplete(syncStatus);
                    return;
                }
                // Success needs all three: no grid in progress, no grid left in the list, and no
                // DataHandler write pending.
                if (gridInfoCollection.size() == 0 && !moreGridsToProcess) {
                    if (!this.markedCompleted) {
                        if (dbOperationProcessCount == 0) {                            
                            this.markedCompleted = true;
                            // markDownloadCompleted runs while holding the instance lock, so
                            // background tasks wait on this lock until it finishes.
                            markDownloadCompleted();
                            log(String.format("Downloaded completed in %d seconds", (System.currentTimeMillis() - startTime) / 1000));
                            delegate.dataSyncOnComplete(syncStatus);
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception here, including one from markDownloadCompleted, becomes Aborted
                // unless the delegate has already been told.
                if (this.markedCompleted) {
                    return;
                }
                this.markedCompleted = true;
                syncStatus = SyncStatus.Aborted;
                Logger.printStackTrace(ex);
                delegate.dataSyncOnComplete(syncStatus);
            }
            

        }
    }

    
    /**
     * Selects the grid rows to download, ordered by let_seqno except for the configuration pair.
     * Connected mode takes only rows marked let_connectedmode '+'. Disconnected mode first decides
     * initalSync and, on initial sync, leaves out BCDELETE. Only the syncConfig query includes
     * BCDSPY_IPAD and BCCNFG_IPAD.
     */
    private EAMGridData getListEntities(boolean syncConfig) {
        String sql = "";        
        
        if (syncConfig) {
            sql = "select LET_DATAGRID,LET_SEQNO,LET_DELINSUPD,LET_FILTER,LET_TABLENAME,LET_ORGKEY,LET_FILTERPARAMS," +
                    "LET_CONNECTEDMODE,LET_MASTERTABLE, LET_UPDATED from r5listentity where let_datagrid IN ('BCDSPY_IPAD', 'BCCNFG_IPAD')";
        }
        else if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
            sql = "select  LET_DATAGRID,LET_SEQNO,LET_DELINSUPD,LET_FILTER,LET_TABLENAME,LET_ORGKEY," +
                    "LET_FILTERPARAMS,LET_CONNECTEDMODE,LET_MASTERTABLE, LET_UPDATED from r5listentity where let_seqno > 0  and" +
                    " let_connectedmode = '+'  and let_datagrid NOT IN('BCCNFG_IPAD', 'BCDSPY_IPAD') order by let_seqno";
        } 
        else {
            // Side effect: initalSync is changed only on this path, so connected and configuration
            // runs keep its previous value.
            this.initalSync = this.isInitialSync();
            if (this.initalSync) { // it is initial sync
                sql = "select  LET_DATAGRID,LET_SEQNO,LET_DELINSUPD,LET_FILTER,LET_TABLENAME,LET_ORGKEY," +
                        "LET_FILTERPARAMS,LET_CONNECTEDMODE,LET_MASTERTABLE, LET_UPDATED  from r5listentity" +
                        " where let_seqno > 0 and  let_datagrid not in ( 'BCCNFG_IPAD', 'BCDELETE', 'BCDSPY_IPAD')" +
                        " order by let_seqno";
            }
            else { // it is incremental sync 
                sql = "select  LET_DATAGRID,LET_SEQNO,LET_DELINSUPD,LET_FILTER,LET_TABLENAME,LET_ORGKEY," +
                        "LET_FILTERPARAMS,LET_CONNECTEDMODE,LET_MASTERTABLE, LET_UPDATED  from r5listentity where" +
                        " let_seqno > 0 and  let_datagrid not in ( 'BCCNFG_IPAD', 'BCDSPY_IPAD')" +
                        " order by let_seqno";
            }
        }
        return dbManager.getData(sql);
    }
    
    
    /**
     * Requests BCMTU_IPAD from row position 1. Its reply fills gridsServerLastUpdated and then
     * starts two grid chains. BCMTU_IPAD is never put in gridInfoCollection.
     */
    private void downloadGridLastUpdated() {        
        
        log("Download Last Updated dates for incremental sync");
        EAMQuery eamQuery = new EAMQuery();
        eamQuery.connectionMode = ConnectionMode.ConnectedMode;        
        downloadGrid("BCMTU_IPAD", 1, new QueryParameters(), "");
    }
        
    /**
     * Looks at the first queued row and decides whether to download it. A skipped row is removed
     * and the method recurses. A chosen row is copied into a map, registered in gridInfoCollection
     * and removed from the queue. Returns null when the queue is empty.
     */
    private HashMap<String,String> getNextGrid() {
        
        synchronized (this) {

            log(String.format("Number of grids left for download: %d", listEntities.fieldValues.size()));

            String sDate = null;
            String mServerDt = null;
            HashMap<String, String> grid = null;
            
            if (listEntities.fieldValues.size() > 0) {
                // DataGrid, Tablename, Master Table, filter, lastupdated
                String gName = listEntities.getFieldAsString("LET_DATAGRID", 0);
                String tName = listEntities.getFieldAsString("LET_TABLENAME", 0);
                String mTName = listEntities.getFieldAsString("LET_MASTERTABLE", 0);
                String filter = listEntities.getFieldAsString("LET_FILTER", 0);

                String locDate = listEntities.getFieldAsString("LET_UPDATED", 0);
                String delinsupd = listEntities.getFieldAsString("LET_DELINSUPD", 0);

                // A grid never stored locally falls back to 01/01/1900, the same default
                // getParameters uses.
                if (locDate == null) {
                    locDate = "01/01/1900";
                }
                
                // Dates are looked up by the grid's table and its master table, not by grid name.
                if (this.gridsServerLastUpdated != null) {
                    sDate = this.gridsServerLastUpdated.get(tName);
                    mServerDt = this.gridsServerLastUpdated.get(mTName);
                }

                // Flag 6 always resets the local date. On the first page, populateTable also
                // deletes the table's rows with dmltype 'N' before writing.
                if (delinsupd.equals("6")) {
                    log(String.format("%s - Delinsupd flag is 6 - Download all data for grid", gName));
                    locDate = "01/01/1900";
                }

                if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
                    // sync configuration filter changed: clear the grid data and download everything again
                    if (DataSyncUtility.checkIfSyncConfigChangedForGridFilter(filter, syncConfigGridFilters, syncConfigGridFiltersOld)) {
                        // The grid's local data is cleared before the date reset, so the full
                        // download repopulates it.
                        DataSyncUtility.clearDataForGrid(gName, tName);
                        locDate = "01/01/1900";
                    }
                }

                // Version-gated grids are removed and the next row is tried recursively; a run of
                // skipped rows recurses once per row.
                if ((gName.equals("OCINVP_IPAD") || gName.equals("OCINVR_IPAD") || gName.equals("OCINVDEL_IPAD")) && !EAMGenericUtility.enableFeatureForVersion("10.1.2")) {
                    log(String.format("%s - Skip Grid - not needed for this version", gName));
                    listEntities.fieldValues.remove(0);
                    notifyProgress();
                    return this.getNextGrid();
                }

                if ((gName.equals("WCATCP_IPAD") || gName.equals("WCTSKCP_IPAD")) && !EAMGenericUtility.enableFeatureForVersion("10.1.1")) {
                    log(String.format("%s - Skip Grid - not needed for this version", gName));
                    listEntities.fieldValues.remove(0);
                    notifyProgress();
                    return this.getNextGrid();
                }

                if (gName.equals("SCPARTCON") && !EAMGenericUtility.enableFeatureForVersion("11.0")) {
                    log(String.format("%s - Skip Grid - not needed for this version", gName));
                    listEntities.fieldValues.remove(0);
                    notifyProgress();
                    return this.getNextGrid();
                }

                Date localDate = EAMGenericUtility.parseDate(locDate);
                Date serverDate = EAMGenericUtility.parseDate(sDate);
                Date masterDate = EAMGenericUtility.parseDate(mServerDt);

                // BCDELETE without a last updated date starts from the current date
                if (gName.equals("BCDELETE")) {
                    // This also applies when the local date was reset above by flag 6 or a
                    // configuration change, because those use the same default.
                    Date defaultDate = EAMGenericUtility.parseDate("01/01/1900");
                    if (localDate != null && localDate.equals(defaultDate)) {
                        localDate = EAMGenericUtility.currentDate();
                    }
                }
                
                // A missing table date takes the master table's date. When DiffInDate(serverDate,
                // masterDate) is positive, the master date replaces it as well.
                if (masterDate != null) { // if grid has a master table
                    if(serverDate == null) {
                        serverDate = masterDate;
                    }

                    long mDtDiff = EAMGenericUtility.DiffInDate(serverDate, masterDate);

                    if (mDtDiff > 0) {
                        serverDate = masterDate;
                    }
                }

                // check with server last updated date if old do not download
                if (serverDate != null) {
                    // A positive DiffInDate(serverDate, localDate) treats the grid as up to date,
                    // and it is skipped without a request.
                    long diff = EAMGenericUtility.DiffInDate(serverDate, localDate);                    
                    if (diff > 0) {
                        log(String.format(" %s - Skip Grid - server dt: %s local dt: %s master table dt: %s", gName, sDate, locDate, mServerDt));
                        listEntities.fieldValues.remove(0);    // already up to date. Do not download
                        notifyProgress();
                        return this.getNextGrid();
                    }
                }
                
                log(String.format("%s - Downloading Grid - server dt: %s local dt: %s master table dt: %s", gName, sDate, locDate, mServerDt));

                grid = new HashMap<>();
                // The chosen grid's values are copied so later pages and DataHandler can read them
                // after the row has left listEntities.
                grid.put("LET_DATAGRID", listEntities.getFieldAsString("LET_DATAGRID", 0));
                grid.put("LET_TABLENAME", listEntities.getFieldAsString("LET_TABLENAME", 0));
                grid.put("LET_FILTER", listEntities.getFieldAsString("LET_FILTER", 0));
                
                // LET_UPDATED is reformatted as MM/dd/yyyy HH:mm:ss and becomes
                // parameter.lastupdated in getParameters. Without a parsed date it stays
                // 01/01/1900.
                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
                if (localDate != null) {
                    grid.put("LET_UPDATED", df.format(localDate));
                } else {
                    grid.put("LET_UPDATED", "01/01/1900");
                }
                grid.put("LET_MASTERTABLE", listEntities.getFieldAsString("LET_MASTERTABLE", 0));
                grid.put("LET_DELINSUPD", listEntities.getFieldAsString("LET_DELINSUPD", 0));
                grid.put("LET_ORGKEY", listEntities.getFieldAsString("LET_ORGKEY", 0));
                
                // Captured when the grid is chosen, before any page downloads. populateTable
                // stores it in R5LISTENTITY after the last page.
                grid.put("LET_UPDATEDNEW", DataSyncUtility.newUpdatedDate());

                // Registering the grid here is what lets replies and DataHandler find it by name.
                // It is removed when its last page is written or when it fails.
                gridInfoCollection.put(listEntities.getFieldAsString("LET_DATAGRID", 0), grid);

                // remove first item
                listEntities.fieldValues.remove(0);
            }
            return grid;
        }
    }
    
    /**
     * Sets BCDELETE's let_updated to the smallest stored date of the other grids, ignoring NULL
     * and '1/1/1900'. If no grid qualifies, SQL MIN gives NULL, and getNextGrid later turns that
     * into the current date for BCDELETE.
     */
    private void updateBCDeleteLastUpdatedDate() {

        DBManager dbManager = new DBManager();
        dbManager.bypassAudit = true;
        dbManager.bypassFlex = Boolean.TRUE;
        String query = "UPDATE r5listentity SET let_updated = ( "
                + "SELECT MIN( let_updated ) FROM r5listentity WHERE let_updated IS NOT NULL AND "
                + "let_updated <> '1/1/1900' AND let_datagrid <> 'BCDELETE' ) WHERE let_datagrid = 'BCDELETE'";
        dbManager.executeNonQuery(query);
    }

    
    /**
     * Builds request parameters, starting from the sync configuration filters named in LET_FILTER.
     * It then adds grid-specific filters, the lastupdated date, the prepare-service session for
     * upgraded grids, and an organisation filter. Returns null when the filter lookup returns
     * null, or when BCMAPCONSENT_IPAD has no consent web service.
     */
    private QueryParameters getParameters(HashMap<String, String> grid) {
        
        QueryParameters parameters = new QueryParameters();
        String locDate = grid.get("LET_UPDATED");
        String filter = grid.get("LET_FILTER");
        String gName = grid.get("LET_DATAGRID");

        if (filter != null && !filter.equals("")) {
            parameters = DataSyncUtility.getParametersFromSyncConfigFilters(filter, this.syncConfigGridFilters);
        }

        if (parameters != null) {

            // BCCNFG_IPAD gets three extra filters, numbered 1 to 3: CFS_COMPTYPE equal to S,
            // CFS_GROUP not equal to *, and CFS_COMPTYPE equal to U.
            if (gName.equals("BCCNFG_IPAD")) {
                parameters.addFilter("CFS_COMPTYPE", "S", QueryParameterOperatorType.QueryParameterOperatorEqual, FilterJoinerType.FilterJoinerOr, true, true, 1);
                parameters.addFilter("CFS_GROUP", "*", QueryParameterOperatorType.QueryParameterOperatorNotEqual, FilterJoinerType.FilterJoinerAnd, true, false, 2);
                parameters.addFilter("CFS_COMPTYPE", "U", QueryParameterOperatorType.QueryParameterOperatorEqual, FilterJoinerType.FilterJoinerAnd, false, true, 3);
            }

            if (EAMGenericUtility.isStringEqual(gName, "BCUSER")) {
                parameters.addFilter("USR_CODE", EAMGenericUtility.getSessionData().getLogInUser().getId(), QueryParameterOperatorType.QueryParameterOperatorEqual, FilterJoinerType.FilterJoinerAnd, true, true, 1);
            }

            if (locDate == null || locDate.equals("")) {
                locDate = "01/01/1900";
            }
            // lastupdated is always sent as a DATETIME; a missing or empty date becomes
            // 01/01/1900.
            parameters.addOptionalParameter("parameter.lastupdated", locDate, "DATETIME");

            if (Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS) {
                // gName here is the original grid name, which is the key in mUpgradedGrids, so
                // upgraded grids get the session on every page.
                if (mUpgradedGrids != null && mUpgradedGrids.containsKey(gName)) {
                    parameters.addOptionalParameter("parameter.mfw_sessionid", Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_SESSIONID, "STRING");
                }
            }

            // do not download the data for BCMAPCONSENT if mapconsent ws does not exist.
            if (EAMGenericUtility.isStringEqual("BCMAPCONSENT_IPAD", gName)) {
                Boolean isAuthWebServiceExists = EAMGenericUtility.isMapsConsentWebserviceExists();
                if (!isAuthWebServiceExists) {
                    return null;
                }

                // The map consent grid also sends the app ID, the device ID and the product name.
                parameters.addOptionalParameter("parameter.appid", EAMGenericUtility.getAPPID(), "STRING");
                parameters.addOptionalParameter("parameter.deviceid", Variables.DEVICE_ID, "STRING");
                parameters.addOptionalParameter("parameter.product", "GOOGLE", "STRING");
            }

            String orgKey = grid.get("LET_ORGKEY");
            if (orgKey != null && !orgKey.equals("")) {
                // STR_ORG and EVT_ORG filter on the login organisation. Any other key filters with
                // IN on the user's organisation list, for example 'A','B'.
                if (orgKey.equals("STR_ORG") || orgKey.equals("EVT_ORG")) {
                    parameters.addFilter(orgKey, EAMGenericUtility.getSessionData().getLogInUser().getLoginOrg() , QueryParameterOperatorType.QueryParameterOperatorEqual, FilterJoinerType.FilterJoinerAnd, true, true, 1);
                } else {
                    parameters.addFilter(orgKey, getOrgsForGrid(), QueryParameterOperatorType.QueryParameterOperatorIn, FilterJoinerType.FilterJoinerAnd, true, true, 1);
                }
            }
        }
        return parameters;
    }
    
    /**
     * Returns the user's organisations as a quoted, comma-separated list for an IN filter; rows A
     * and B give 'A','B'. The rows are the common organisations plus the login organisation. No
     * rows gives an empty string.
     */
    private String getOrgsForGrid() {
        if (this.orgs == null) {
            this.orgs = dbManager.getData(String.format("SELECT * FROM R5USERORGANIZATION WHERE UOG_USER = '%s' AND " +
                    "( UOG_COMMON = '+' OR UOG_ORG = '%s')",
                    EAMGenericUtility.getSessionData().getLogInUser().getId(),                    
                    EAMGenericUtility.getSessionData().getLogInUser().getLoginOrg()));
        }

        String orgs = "";

        for (int i = 0; i < this.orgs.fieldValues.size(); i++) {
            String org = this.orgs.getFieldAsString("UOG_ORG", i);

            if (orgs.equals("")) {
                orgs = orgs + "'" + org + "'";
            } else {
                orgs = orgs + "," + "'" + org + "'";
            }
        }
        return orgs;
    }
    
    /**
     * Groups primary key columns by table. Within a table the keys keep the order the query
     * returns, and that order drives both buildSql's WHERE clause and the key values populateTable
     * binds.
     */
    private HashMap<String, ArrayList<String>> getPrimaryKeysforTables() {

        EAMGridData keys = dbManager.getData("SELECT * FROM R5SYSCOLUMNS where PRIMARY_KEY = '+' order by table_NAME");

        HashMap<String, ArrayList<String>> hash = new HashMap<>();

        for (int i = 0; i < keys.fieldValues.size(); i++) {
            String tableName = keys.getFieldAsString("TABLE_NAME", i);
            ArrayList<String> tkeys = hash.get(tableName);
            String pkName = keys.getFieldAsString("COLUMN_NAME", i);

            if (tkeys == null) {
                tkeys = new ArrayList<>();
                tkeys.add(pkName);
                hash.put(tableName, tkeys);
            } else {
                tkeys.add(pkName);
            }
        }
        return hash;
    }
        
    /**
     * Stores version and build joined by ^ in R5LASTLOGIN for the login user's tag; version V and
     * build B store V^B.
     */
    private void saveEAMVersion(String servVersion, String build) {
        DBManager dbMgr = new DBManager(Boolean.TRUE);
        dbMgr.bypassAudit = true;
        dbMgr.bypassFlex = Boolean.TRUE;
        String sql = String.format("update R5LASTLOGIN set LST_EWSVERSION = ? where LST_USERTAG = %s ", 
                EAMGenericUtility.getSessionData().getLogInUser().getUserTag());
        dbMgr.executeNonQuery(sql, (Object[]) new String[] { servVersion + "^" + build });
    }
    
    // EAMQuery Delegate methods
                
    
    @Override
    public void QueryOnComplete(EAMQueryResponse response) {        
        // Callback for every server reply. Successful replies are routed by entity name: BCTERM
        // saves the server version, BCMTU_IPAD saves server dates, PrepareMobileDownloading starts
        // the download, AfterDownloadCompleted resets the service globals, and any other grid is
        // queued for a DataHandler. The method then requests the next page or the next grid.
        // Failures go to handleFailure, except a failed PrepareMobileDownloading.
        try
        {
           Boolean isPrepareMobileDownloading = "PrepareMobileDownloading".equalsIgnoreCase(response.entityName);
        
            if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
                if (response != null && response.gridData != null && response.gridData.fieldValues != null) {
                    log(String.format("%s - Response received for grid. Number of records downloaded: %d", response.entityName, response.gridData.fieldValues.size()));
                }
                String gName ;
                String sessionId ;

                EAMGridData gridData = response.gridData;               
           
                // BCTERM rows are not written to a table. The grid is removed from
                // gridInfoCollection at once, and only the first row's version and build are kept.
                if (response.entityName.equals("BCTERM")) {
                    log(String.format("%s - Updating Server version information", response.entityName));
                    
                    gName = getGridName(response.entityName);                   
                    synchronized (this) {
                        gridInfoCollection.remove(gName);
                    }

                    Variables.SERV_EAM_VERSION = response.gridData.getFieldAsString("PVS_VERSION", 0);
                    EAMGenericUtility.getSessionData().serverVersion = response.gridData.getFieldAsString("PVS_VERSION", 0);
                    EAMGenericUtility.getSessionData().serverBuild = response.gridData.getFieldAsString("PVS_BUILD", 0);
                    saveEAMVersion(EAMGenericUtility.getSessionData().serverVersion, EAMGenericUtility.getSessionData().serverBuild);
                } else if (response.entityName.equals("BCMTU_IPAD")) {                   
                    // After storing the dates, control falls through to the code below, which
                    // starts two grid chains.
                    processGridLastUpdated(response.gridData);
                } else if (isPrepareMobileDownloading) {   
                    // The return skips the page and next-grid logic, because downloadData(String)
                    // starts the whole download from the beginning.
                    sessionId = (String) ((HashMap) response.data.get(0)).get("SESSION");
                    downloadData(sessionId);
                    return;
                } else if ("AfterDownloadCompleted".equalsIgnoreCase(response.entityName)) {
                    Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_SESSIONID = null;
                    Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS = Boolean.FALSE;
                    return;
                } else {

                    synchronized (gridData) {

                        // Mapping NEW_ names back gives the key DataHandler uses to find the grid
                        // in gridInfoCollection.
                        gName = getGridName(response.entityName);

                        this.setPerformanceCounter(gName, "2");                        
                                      
                        log(String.format("%s - Initializing dataHandler", gName));
                        
                        DataHandler dataHandler = new DataHandler();
                        dataHandler.initailSync = this.initalSync;
                        // Each page gets its own DataHandler, whose queue holds one item: [grid
                        // name, page data].
                        ArrayList<Object> al = new ArrayList<>();
                        al.add(gName);   // Add grid name
                        al.add(gridData);   // Add Gridata
                        dataHandler.dataQueue.add(al);                        
                        synchronized (this) {
                            // The counter goes up before execute, so checkComplete cannot see zero
                            // between this reply and the write.
                            dbOperationProcessCount++;
                        }

                        log(String.format("%s - Calling dataHandler execute", gName));
                        dataHandler.execute();
                    }
                }

                gName = getGridName(response.entityName);
                                
                sessionId = response.sesionID;
                // Each non-blank session ID is added once to Variables.SESSION_LIST.
                if(!EAMGenericUtility.isStringBlank(sessionId)) {
                    if(!Variables.SESSION_LIST.contains(sessionId))
                        Variables.SESSION_LIST.add(sessionId);
                }
                // get the next record set                
                if (gridData != null && gridData.moreData == true) {
                    log(String.format("%s - More data available for grid", gName));

                    HashMap<String, String> grid;
                    synchronized (this) {
                        grid = gridInfoCollection.get(gName);
                    }

                    // A grid already removed, for example after a failed write, gets no further
                    // pages.
                    if (grid != null) {
                        downloadGrid(gName, gridData.currentPosition + 1, getParameters(grid), sessionId);
                    }
                } else {
                    if (gName.equals("BCMTU_IPAD")) {
                        // Each call takes a grid and sends its request, so two grid chains run
                        // side by side, and each later reply continues its own chain.
                        downloadNextEntity("");
                        downloadNextEntity("");
                    } else {
                        // Initial sync starts with a single chain, so the first grid to finish
                        // starts a second one, once, giving two chains as in incremental sync.
                        if (this.initalSync && !additionalProcess) {                        
                            downloadNextEntity("");
                            additionalProcess = true;                        
                        }                        
                        downloadNextEntity(sessionId);
                    }
                }
            } else {
                if (isPrepareMobileDownloading) {                
                    // Without a session, downloadData("") still builds the upgraded grid maps and
                    // stores an empty session ID.
                    downloadData("");
                } else {
                    handleFailure(response);
                }
            } 
        }
        catch(Exception e)
        {
            // Any exception in this handler, including one thrown while starting the next request,
            // is handled like a failed reply.
            Logger.printStackTrace(e);
            handleFailure(response);
        }
                    
    }
    
    /**
     * Stores the prepare-service session globally (blank becomes ""), builds the upgraded grid
     * maps, then runs the normal download. downloadGrid and getParameters read these to request
     * NEW_ grids with parameter.mfw_sessionid.
     */
    private void downloadData(String sessionId) {
        Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_SESSIONID = EAMGenericUtility.isStringBlank(sessionId) ? "" : sessionId;
        setUpgradedGrids();
        downloadData();        
    }
    
    /**
     * Sets the status from the failure, drops the grid from gridInfoCollection under its reply
     * name, and runs checkComplete, which reports the non-Success status.
     */
    private void handleFailure(EAMQueryResponse response) {
        if (response.exception != null) {
            Logger.printStackTrace(response.exception);
            // Classes are compared exactly, so a subclass of these three exceptions gives Aborted,
            // not TimeOut.
            if (response.exception.getClass() == SocketTimeoutException.class || response.exception.getClass() == HttpHostConnectException.class || response.exception.getClass() == ConnectTimeoutException.class) {
                syncStatus = SyncStatus.TimeOut;
            } else {
                syncStatus = SyncStatus.Aborted;
            }
        } else {

            // A reply without an exception continues the chain with the next grid before Failure
            // is recorded.
            downloadNextEntity(response.sesionID);
            syncStatus = SyncStatus.Failure;
        }
        log(String.format("%s - Failed to receive response for grid", response.entityName));
        
        synchronized (this) {
            gridInfoCollection.remove(response.entityName);
        }
        checkComplete();
    }

// <editor-fold defaultstate="collapsed" desc=" Performance Data Analysis Methods ">
        
    private void setPerformanceCounter(String gName, String counter) {
        // Appends {counter: uptime millis} to the grid's list, creating the list on first use.
        // Counter 1 is recorded before each request, 2 on its reply, and 3 and 4 around each page
        // write.
        synchronized (performanceData) {
        ArrayList pData = (ArrayList) this.performanceData.get(gName);
        if (pData == null) {
            pData = new ArrayList();
            this.performanceData.put(gName, pData);
        }

        HashMap<String, String> data = new HashMap<>();
        data.put(counter, Long.toString((SystemClock.uptimeMillis())));
        pData.add(data);
        }
    }
    
    /**
     * Records a plain value, not a time. It relies on the list that downloadGrid's counter 1
     * created for the same grid before any page arrived.
     */
    private void setPerformanceCounter2(String gName, String counter, String value) {
        synchronized (performanceData) {
        ArrayList pData = (ArrayList) this.performanceData.get(gName);
        HashMap<String, String> data = new HashMap<>();
        data.put(counter, value);
        pData.add(data);
        }
    }
    
    /**
     * Takes the first entry for each of counters 1 to 5 and removes them, so the next page's
     * report uses newer entries. It logs WS time (2 minus 1), DB time (4 minus 3) and the count.
     * Example: 1=1000, 2=1800, 3=1810, 4=2300, 5=5000 logs WS Time 800, DB Time 490, Count 5000.
     */
    private void printPerformanceCounter(String gName) {
        synchronized (performanceData) {
            ArrayList pData = (ArrayList) this.performanceData.get(gName);

            String pCounter1 = null;
            String pCounter2 = null;
            String pCounter3 = null;
            String pCounter4 = null;
            String pCounter5 = null;

            HashMap<String, String> pCounter1Data = null;
            HashMap<String, String> pCounter2Data = null;
            HashMap<String, String> pCounter3Data = null;
            HashMap<String, String> pCounter4Data = null;
            HashMap<String, String> pCounter5Data = null;

            for (HashMap<String, String> pData1 : (ArrayList<HashMap<String, String>>) pData) {
                Object[] o = pData1.keySet().toArray();
                // Each map holds exactly one key, so its first key is the counter id.
                String c = (String) o[0];

                if (c.equals("1") && pCounter1 == null) {
                    pCounter1 = (String) pData1.get(c);
                    pCounter1Data = pData1;
                } else if (c.equals("2") && pCounter2 == null) {
                    pCounter2 = (String) pData1.get(c);
                    pCounter2Data = pData1;
                } else if (c.equals("3") && pCounter3 == null) {

                    pCounter3 = (String) pData1.get(c);
                    pCounter3Data = pData1;
                } else if (c.equals("4") && pCounter4 == null) {
                    pCounter4 = (String) pData1.get(c);
                    pCounter4Data = pData1;
                } else if (c.equals("5") && pCounter5 == null) {
                    pCounter5 = (String) pData1.get(c);
                    pCounter5Data = pData1;
                }

                // The search stops at the first complete set, leaving later pages' entries in the
                // list.
                if (pCounter1 != null && pCounter2 != null && pCounter3 != null && pCounter4 != null && pCounter5 != null) {
                    break;
                }
            }

            // Remove found values so that another process does not use data from here
            pData.remove(pCounter1Data);
            pData.remove(pCounter2Data);
            pData.remove(pCounter3Data);
            pData.remove(pCounter4Data);
            pData.remove(pCounter5Data);

            log("Performance Metric for " + gName + " - WS Time: " + Long.toString(Long.parseLong(pCounter2) - Long.parseLong(pCounter1))
                    + "; DB Time: " + Long.toString(Long.parseLong(pCounter4) - Long.parseLong(pCounter3))
                    + "; Count: " + pCounter5);
        }
    }
    
// </editor-fold>
    
    public interface DataSyncEventHandler {
        /**
         * dataSyncOnComplete receives the final status. dataSyncProgress receives the number of
         * grids done, as computed by notifyProgress.
         */
        public void dataSyncOnComplete(SyncStatus ss);        
        public void dataSyncProgress(int Completed);
    }

    /**
     * Writes downloaded pages to local tables on an AsyncTask background thread. After each queue
     * item it publishes progress, and onProgressUpdate runs checkComplete on the main thread.
     */
    protected class DataHandler extends AsyncTask<String, Void, String> {
        
        public ArrayList<ArrayList> dataQueue = new ArrayList<>();        
       
        private DBManager dbManager;
        public boolean initailSync;

        /**
         * Drains dataQueue with a new DBManager for each item. The loop body runs at least once;
         * processQueueItem does nothing when the queue is empty.
         */
        @Override
        protected String doInBackground(String... params) {
            
            do {
                
                dbManager = new DBManager();
                dbManager.bypassFlex = Boolean.TRUE;
                
                processQueueItem();

            } while (dataQueue.size() > 0);

            return null;
        }

        /**
         * The head item is written before it is removed. populateTable has already decremented
         * dbOperationProcessCount by the time publishProgress leads to checkComplete.
         */
        private void processQueueItem() {

            if (dataQueue.size() > 0) {
                @SuppressWarnings("unchecked")
                ArrayList<Object> data = (ArrayList<Object>)dataQueue.get(0);
                populateTable((String) data.get(0), (EAMGridData) data.get(1));                
                dataQueue.remove(0);
                publishProgress();
            }
        }
        
        /**
         * Returns values in fieldsArr order, which is the cached MATCHINGFIELDS order. Blank
         * values become null, so they are bound as SQL NULL.
         */
        private String[] getFieldsData(EAMGridData gridData, int rowNum, ArrayList<String> fieldsArr) {
            
            String[] fieldvalues = new String[fieldsArr.size()];
            for(int i = 0 ; i < fieldsArr.size() ; i++)
            {
                if(EAMGenericUtility.isStringBlank(gridData.getFieldAsString(fieldsArr.get(i), rowNum)))
                    fieldvalues[i] = null;
                else
                    fieldvalues[i] = gridData.getFieldAsString(fieldsArr.get(i), rowNum);
            }
            return fieldvalues;
        }
        

                
        /**
         * Runs on the main thread after each written item, so completion is checked there rather
         * than on the background thread.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);            
                    
            checkComplete();
        }

        
        /**
         * Nothing extra runs at the end of the task; completion was already checked in
         * onProgressUpdate.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);                        
        }
        
        
        /**
         * Runs each value through DBManager.sqlSafe, using one DBManager for the whole array.
         */
        private Object[] formatValues(String[] sqlData) {                  
            // Format strings        
            String[] formattedSQLData = new String [sqlData.length];

            // Create an instance instead of many
            DBManager dbManager = new DBManager();     
            dbManager.bypassFlex = Boolean.TRUE;

            for(int i = 0; i < sqlData.length; i++) {
                formattedSQLData[i] = dbManager.sqlSafe(sqlData[i]);
            }

            return formattedSQLData;

        }
        
        /**
         * Writes one page of a grid inside one transaction. On initial sync rows are inserted
         * directly, except for R5ADDETAILS. Otherwise each row is looked up by key and then
         * inserted, updated, or deleted when its _NOTUSED value is '+'. After the last page it
         * stores the new date and releases the grid. Table clean-ups run on every page.
         */
        public void populateTable(String gName, EAMGridData gridData) {
       
            try {
        
                setPerformanceCounter(gName, "3");

                log(String.format("%s - Start populating data", gName));

                // populate table
                HashMap<String, String> grid;
                synchronized (DataSync.this) {
                    grid = gridInfoCollection.get(gName);
                }
                String tName = grid.get("LET_TABLENAME");
                // A missing LET_INITALREQUEST marks the grid's first page, treated as "+".
                String initialRequest = grid.get("LET_INITALREQUEST");

                String delinsupd = grid.get("LET_DELINSUPD");
                // Running total across pages: pages of 5000 and 1200 rows give "5000", then
                // "6200".
                String records = grid.get("LET_RECORDS");
                String numberOfRecords = records == null ? String.format(Locale.US, "%d", gridData.fieldValues.size()) : 
                        String.format(Locale.US, "%d", Integer.parseInt(records) + gridData.fieldValues.size());
                grid.put("LET_RECORDS", numberOfRecords);                                                 
                setPerformanceCounter2(gName, "5", Long.toString(gridData.fieldValues.size()));                

                if (initialRequest == null) {
                    initialRequest = "+";
                }
                log(String.format("%s - Table update started for %s. Number of records: %d. Total records downloaded: %s. InitialSync: %b", gName, tName, gridData.fieldValues.size(), numberOfRecords, initalSync));                                
                ArrayList<String> primaryColumns = primaryKeysCollection.get(tName);                               
                
                HashMap<String, Object> fields;
                
                // On a cache hit the page takes the first page's field names, so columns must come
                // in the same order on every page of a grid.
                if (sqlCache.containsKey(gName)) {
                    fields = (HashMap<String, Object>) sqlCache.get(gName);
                    gridData.fieldName = (String[]) fieldNamesCache.get(gName);
                }
                else {
                    fields = buildSql(tName, gridData, primaryColumns);
                    sqlCache.put(gName, fields);                    
                    fieldNamesCache.put(gName, gridData.fieldName);
                }
                
                String selectSql = (String) fields.get("SELECT");
                String insertSql = (String) fields.get("INSERT");
                String updateSql = (String) fields.get("UPDATE");
                String deleteSql = (String) fields.get("DELETE");
                String notUsedField = (String) fields.get("NOTUSED");
                String selectClause = (String) fields.get("SELECTCLAUSE");
                ArrayList<String> matchingFields = (ArrayList<String>) fields.get("MATCHINGFIELDS");
                
                // With no key columns, nothing is written. The grid is released, the counter
                // decremented, and Failure set. buildSql's result has still been cached above.
                if (primaryColumns == null) {                    
                    
                    log(String.format("%s - WARNING!!! No Keys found for the table %s. Skip populating data for table",
                            gName,
                            tName));
                    syncStatus = SyncStatus.Failure;
                    Logger.printStackTrace(new Exception(String.format("%s - WARNING!!! No Keys found for the table %s. Skip populating data for table",
                            gName,
                            tName)));
                    
                    synchronized (DataSync.this) {
                        dbOperationProcessCount--;
                        gridInfoCollection.remove(gName);                
                    }
                    return;
                }

                
                // One transaction per page, so a page's rows and its clean-up queries are
                // committed together.
                dbManager.beginTransaction();
                dbManager.bypassAudit = true;

                // On the first page of a flag-6 grid, existing dmltype 'N' rows are deleted;
                // R5CONFIGSETTINGS uses its own condition. Setting "-" keeps later pages of the
                // same grid from deleting again.
                if (delinsupd.equals("6") && initialRequest.equals("+")) {

                    if (tName.equals("R5CONFIGSETTINGS")) {
                        dbManager.executeNonQuery("delete from r5configsettings where (cfs_comptype = 'S') or (cfs_comptype = 'U' and cfs_group != '*' and dmltype = 'N' )");
                    } else {
                        String cmd = String.format("delete from %s where dmltype = 'N'", tName);
                        dbManager.executeNonQuery(cmd);
                    }

                    grid.put("LET_INITALREQUEST", "-");
                }

                for (int j = 0; j < gridData.fieldValues.size(); j++) {                               
                    String deleteFlag = gridData.getFieldAsString(notUsedField, j);

                    // '+' in the _NOTUSED field marks a row for deletion. On initial sync such
                    // rows are simply not inserted.
                    boolean noSubstitution = deleteFlag != null && deleteFlag.equals("+");

                    if (DataSync.this.initalSync && !tName.equals("R5ADDETAILS")) { // For R5ADDETAILS always select since no delete
                        if (noSubstitution == false) {
                            // Ignore fields that are Not Applicable values
                            String sql = String.format("%s", insertSql);
                            // Values are bound in MATCHINGFIELDS order, which matches the column
                            // list of the cached INSERT.
                            dbManager.executeNonQuery(sql, getFieldsData(gridData, j, matchingFields));
                        }
                    } else {                    
                        // Key values are read in primaryColumns order, the same order as the
                        // placeholders in SELECTCLAUSE, UPDATE and DELETE.
                        String[] sortedKeyData = new String[primaryColumns.size()];

                        for (int i = 0; i < primaryColumns.size(); i++) {
                            sortedKeyData[i] = gridData.getFieldAsString(primaryColumns.get(i), j);
                        }

                        String sql = String.format(String.format("%s", selectSql), formatValues(sortedKeyData));
                        
                        EAMGridData existing = dbManager.getData(tName, selectClause, sortedKeyData);

                        // Not found and not flagged: insert. Found and not flagged: update.
                        // Flagged: delete by key, whether or not a row was found.
                        if (existing.fieldValues.size() == 0 && noSubstitution == false) {
                            sql = String.format("%s", insertSql);
                            dbManager.executeNonQuery(sql, getFieldsData(gridData, j, matchingFields));
                            
                        } else {                        
                            if (noSubstitution == false) {
                                
                                sql = String.format("%s", updateSql);
                                // Field values followed by key values, matching UPDATE's SET
                                // placeholders and then its WHERE placeholders.
                                String[] fieldsData = concatArray(getFieldsData(gridData, j, matchingFields), sortedKeyData);
                                sql = String.format(sql, (Object[]) fieldsData);
                                dbManager.executeNonQuery(sql, fieldsData);
                                
                            } else {
                                sql = String.format("%s", deleteSql);
                                dbManager.executeNonQuery(sql, sortedKeyData);
                            }
                        }
                    }
                }

                // Counter 4 closes the DB timing that counter 3 opened, and the report is printed
                // per page.
                setPerformanceCounter(gName, "4");
                printPerformanceCounter(gName);

                // End populating data for grid
                if (gridData.moreData == false) {
                    // set the last updated date for the grid

                    String sql = String.format("UPDATE R5LISTENTITY SET LET_UPDATED = '%s' WHERE LET_DATAGRID = '%s' ", grid.get("LET_UPDATEDNEW"), gName);
                    // Only the last page stores the date captured in getNextGrid, so a grid
                    // stopped partway keeps its old LET_UPDATED for the next comparison.
                    dbManager.executeNonQuery(sql);
                }
                
                // Call Special rules
                // Clean up - delete miscellaneous cost entries split on type for manhours
                if (tName.equals("R5MISCCOSTS")) {

                    // Deletes 'A' rows with MIS% codes whose alias matches an 'N' row with a split
                    // other than 'N'. This must run before the next statement, which deletes those
                    // 'N' rows.
                    String query = "delete from R5MISCCOSTS where MIS_CODE LIKE 'MIS%' and mis_alias in "
                            + "(select mis_alias from R5MISCCOSTS b, r5events e where mis_event=evt_code and "
                            + "mis_split<>'N' and b.DMLTYPE='N') and DMLTYPE='A'";
                    dbManager.executeNonQuery(query);

                    // Delete NEW without split
                    query = "Delete from R5MISCCOSTS where dmltype = 'N' AND MIS_CODE LIKE 'MIS%'";
                    dbManager.executeNonQuery(query);
                } 
                else if (tName.equals("R5ACTCHECKLISTS")) {
                        
                    // Clean up - not needed in mobile
                    dbManager.executeNonQuery("Delete from R5ACTCHECKLISTS where dmltype = 'N' AND ACK_CODE LIKE '-%'");
                }
                else if (tName.equals("R5BOOKEDHOURS")) {
                
                    // Deletes 'A' rows with negative boo_acd whose alias matches an 'N' row with
                    // split hours other than 'N'.
                    String delQuery = "delete from R5bookedhours where boo_acd < 0 and " +
                            "boo_alias in (select boo_alias from r5bookedhours b, r5events e where " +
                            "boo_event=evt_code and boo_splithours<>'N' and b.DMLTYPE='N') " +
                            "and DMLTYPE='A'";
                    dbManager.executeNonQuery(delQuery);
                }
                else if(tName.equalsIgnoreCase("R5TRANSLINES")) { 
                    
                    // clean up the route parent transactions and their lines
                    String sqlSelect = "delete from r5translines where trl_trans in (select tra_code from " +
                            "r5transactions where tra_routeparent in ( "
                            + "select tra_code from r5transactions where tra_routeparent=tra_code) and " +
                            "dmltype='A') and dmltype='A'";
                    
                    // The lines are deleted first, because their subquery finds the transactions
                    // in r5transactions, and the next statement deletes those transactions.
                    dbManager.executeNonQuery(sqlSelect);                    
                    sqlSelect = "delete from r5transactions where tra_routeparent in ( "
                            + "select tra_code from r5transactions where tra_routeparent=tra_code and " +
                            "dmltype='N') and dmltype='A'";
                    
                    dbManager.executeNonQuery(sqlSelect);
                }
                dbManager.commitTransaction();
                log(String.format("%s - Finished Populating data", gName));

                // The lock is taken only after the commit: the main thread may hold it while it
                // waits for the database.
                if (gridData.moreData == false) {
                    synchronized (DataSync.this) {
                        gridInfoCollection.remove(gName);                
                    }
                }

            } catch (Exception ex) {
                // A failure commits whatever part of the page was written. It also releases the
                // grid even if more pages remain, so QueryOnComplete requests no further pages for
                // it.
                syncStatus = SyncStatus.Failure;
                log(String.format("MOBILEERROR - %s - Failed to Populate data.", gName));
                    
                Logger.printStackTrace(ex);
                if (dbManager.isInTransaction()) {
                    dbManager.commitTransaction();
                }

                synchronized (DataSync.this) {                
                        gridInfoCollection.remove(gName);
                }
            }
            // Final decrement, done under the lock so checkComplete reads a consistent count.
            synchronized (DataSync.this) {
                log(String.format("Number of grids in queue yet to be processed: %s", Arrays.deepToString(gridInfoCollection.keySet().toArray())));
                dbOperationProcessCount--;
            }
        }
    }

}
