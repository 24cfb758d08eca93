package com.branerix.hms.housekeeping.eam.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class DB {
    private SQLiteDatabase database = null;
    /**
     * Compiled statements keyed by their exact SQL text, so only byte-identical queries share an
     * entry.
     */
    private HashMap<String, SQLiteStatement> compiledSqlStatements = new HashMap<String, SQLiteStatement>();
    /**
     * The same statements in the order they were compiled; index 0 is always the oldest and is the
     * one evicted.
     */
    private ArrayList<SQLiteStatement> indexescompiledSqlStatements = new ArrayList<SQLiteStatement>();
    private SQLiteHelper dbHelper;


    public DB(Context context, String path) throws SQLException {

        dbHelper = new SQLiteHelper(context, path);
        dbHelper.getWritableDatabase();
    }

    public void beginTransaction() {
        // A nested begin is passed straight to SQLite, and only commitTransaction marks the work
        // successful.
        database.beginTransaction();
    }

    public void close() throws SQLException {
        dbHelper.close();
    }

    public void commitTransaction() {
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void rollbackTransaction() {
        // Ending without setTransactionSuccessful discards every change made since
        // beginTransaction.
        database.endTransaction();
    }

    public void delete(String tablename) throws SQLException {
        Logger.log("DB  delete", tablename);
        this.database.delete(tablename, null, null);
    }

    public long execSQL(String query) {
        Logger.log("DB  execSQL", query);
        this.database.execSQL(query);
        // The count comes from a separate statement on the same connection, so it reflects the
        // statement just run.
        return getChangesCount();
    }

    public long getChangesCount() {
        // changes() reports the rows modified by the most recent INSERT, UPDATE or DELETE on this
        // connection; the statement is compiled fresh and closed on each call.
        SQLiteStatement sqLiteStatement = database.compileStatement("SELECT changes()");
        try {
            return sqLiteStatement.simpleQueryForLong();
        } finally {
            sqLiteStatement.close();
        }
    }

    public void execSQL(String query, Object[] parameters) {
        this.database.execSQL(query, parameters);
    }

    private SQLiteStatement getSqlStatement(String query) {
        if (compiledSqlStatements.containsKey(query)) {
            return compiledSqlStatements.get(query);
        } else {
            // Cache miss: the statement is compiled once, then recorded in both the map and the
            // ordered list.
            SQLiteStatement sqlStatement = database.compileStatement(query);
            compiledSqlStatements.put(query, sqlStatement);
            indexescompiledSqlStatements.add(sqlStatement);
            // keep at most 100 cached statements, dropping the oldest one
            if (compiledSqlStatements.size() > 100) {
                SQLiteStatement sqlStatementToRemove = indexescompiledSqlStatements.get(0);
                compiledSqlStatements.values().remove(sqlStatementToRemove);
                indexescompiledSqlStatements.remove(0);
                sqlStatementToRemove.close();
            }
            return sqlStatement;
        }
    }

    private void bindArguments(SQLiteStatement sqlStatement, String[] parameters) {
        for (int i = 0; i < parameters.length; i++) {
            String parameter = parameters[i];
            // SQLite bind indexes are 1-based, so parameters[0] binds to the first "?". A null
            // element is bound as SQL NULL rather than as a string.
            if (parameter == null) {
                sqlStatement.bindNull(i + 1);
            } else {
                sqlStatement.bindString(i + 1, parameter);
            }
        }
    }

    public void execSQL(String query, String[] parameters) throws Exception {
        try {
            SQLiteStatement sqlStatement = getSqlStatement(query);
            bindArguments(sqlStatement, parameters);
            sqlStatement.execute();
            // The bindings are cleared after a successful run so the next user of this cached
            // statement does not inherit these values.
            sqlStatement.clearBindings();
        } catch (Exception e) {
            e.printStackTrace();
            // The stack trace is printed and the original exception is passed on unchanged.
            throw e;
        }
    }

    public long insert(ContentValues values, String databaseName) throws SQLException {

        // Android's insert returns the new row id, or -1 when the insert fails.
        return this.database.insert(databaseName, null, values);

    }

    public void open() throws SQLException {
        open(DBAdmin.getDBPath());

    }

    public void open(String path) throws SQLException {
        open(path, SQLiteHelper.DB_PASSWORD);
    }

    public Boolean isOpen() {
        Boolean isopen =false;
        if(database !=null ) {
            // isOpen returns false before any open call, because database is still null.
            isopen = database.isOpen();
        }
        return isopen;
    }

    public void open(String path, String password) throws SQLException {
        database = dbHelper.openDataBase(path, password);
        // Disabling sync and keeping the journal and temp tables in memory favours speed over
        // durability. cache_size is measured in pages.
        applyPragma("PRAGMA synchronous = OFF");
        applyPragma("PRAGMA journal_mode = MEMORY");
        applyPragma("PRAGMA cache_size = 4000");
        applyPragma("PRAGMA temp_store=MEMORY");
    }

    private void applyPragma(String pragma) {
        Cursor cursor = database.rawQuery(pragma, null);
        try {
            cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public Cursor select(String sql) throws SQLException {

        Cursor mCursor = this.database.rawQuery(sql, null);
        // getCount forces the query to run here, before the cursor is returned.
        String message = String.format("DB  Select (%d)", mCursor.getCount());
        return mCursor;
    }

    public Cursor select(String sql, String[] args) throws SQLException {
        return this.database.rawQuery(sql, args);
    }

    public Cursor select(String tablename, String where, String[] whereAttr ) throws SQLException {

        // Null columns selects every column of the table.
        Cursor mCursor = this.database.query(tablename, null, where, whereAttr, null, null, null );
        return mCursor;
    }

    public void delete(String tablename, String where, String[] whereAttr ) throws SQLException {
        Logger.log("DB  delete", tablename );
        this.database.delete(tablename, where, whereAttr );
    }

    public long update(ContentValues values, String databaseName, String where, String[] whereAttr) throws SQLException {
        Logger.log("DB  Update", databaseName );
        // Returns the number of rows updated.
        return this.database.update( databaseName, values, where, whereAttr );
    }

}
