package com.branerix.hms.housekeeping.eam.dal;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens, checks and copies the app's SQLite files. Tables and data come from a bundled asset, not
 * from onCreate.
 */
public class SQLiteHelper extends SQLiteOpenHelper{
	public static String DB_PASSWORD = "<DB_PASSWORD>";
	public static String BASE_DB_NAME = "EAMMobileBase.sqlite";
 
    public static final String TABLE_R5PERSONNEL = "R5PERSONNEL";
    public static final String TABLE_R5UCODES = "R5UCODES";
    public static final String TABLE_R5AUTH = "R5AUTH";
    public static final String TABLE_R5INSTALL = "R5INSTALL";
    public static final String TABLE_R5JOBTYPEAUTH = "R5JOBTYPEAUTH";
 
    public static final String COLUMN_PER_CODE = "PER_CODE"; 
    public static final String COLUMN_PER_DESC = "PER_DESC"; 
    public static final String COLUMN_PER_USER = "PER_USER"; 
    public static final String COLUMN_PER_ORG = "PER_ORG";
    public static final String COLUMN_PER_TRADE = "PER_TRADE";
    public static final String COLUMN_PER_MRC = "PER_MRC";
    public static final String COLUMN_PER_DMLTYPE = "DMLTYPE";
    public static final String COLUMN_PER_NOTUSED = "PER_NOTUSED";
    
    public static final String COLUMN_AUT_STATUS = "AUT_STATUS";
    public static final String COLUMN_AUT_STATNEW = "AUT_STATNEW";
    public static final String COLUMN_AUT_ENTITY = "AUT_ENTITY";
    public static final String COLUMN_AUT_RENTITY = "AUT_RENTITY";
    public static final String COLUMN_AUT_GROUP = "AUT_GROUP";
    public static final String COLUMN_AUT_USER = "AUT_USER";
    public static final String COLUMN_AUT_TYPE = "AUT_TYPE";
    public static final String COLUMN_AUT_DMLTYPE = "DMLTYPE";
    
    public static final String COLUMN_INS_CODE = "INS_CODE";
    public static final String COLUMN_INS_DESC = "INS_DESC";
    public static final String COLUMN_INS_DMLTYPE = "DMLTYPE";    
    
    public static final String COLUMN_JTA_GROUP = "JTA_GROUP";
    public static final String COLUMN_JTA_JOBTYPE = "JTA_JOBTYPE";
    public static final String COLUMN_JTA_UPDATE = "JTA_UPDATE";
    public static final String COLUMN_JTA_INSERT = "JTA_INSERT";
    public static final String COLUMN_JTA_DELETE = "JTA_DELETE";
    public static final String COLUMN_JTA_DMLTYPE = "DMLTYPE";
    public static final String COLUMN_JTA_STATUS = "JTA_STATUS";
    
    public static final String COLUMN_UCO_SYSTEM = "UCO_SYSTEM";        
    public static final String COLUMN_UCO_ENTITY = "UCO_ENTITY";
    public static final String COLUMN_UCO_RENTITY = "UCO_RENTITY";    
    public static final String COLUMN_UCO_CODE = "UCO_CODE";
    public static final String COLUMN_UCO_DESC = "UCO_DESC";
    public static final String COLUMN_UCO_RCODE = "UCO_RCODE";
    public static final String COLUMN_UCO_DMLTYPE = "DMLTYPE";    

    
    private final Context myContext;
    private SQLiteDatabase myDataBase; 
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     * @param DBName 
     */
    public SQLiteHelper(Context context, String DBName) {
 
        // The version is always 1, so onUpgrade and onDowngrade only run for a file that carries
        // another user_version.
        super(context, DBName, null, 1);
        this.myContext = context;
    }   
    
	/**
	 * Left empty because the tables arrive by copying the asset over the database file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//Empty method
	}  
		
	/**
	 * Check Database and then DB path contains the database file of the Application
	 * return true if it exists, false if it does not
	 */
	public boolean checkDataBase(){

	    SQLiteDatabase checkDB = null;

	    try {
	    	// Opening read-only only tests that a readable database exists at the default path.
	    	// The handle is closed straight away.
	    	checkDB = SQLiteDatabase.openDatabase(DBAdmin.getDBPath(), null,SQLiteDatabase.OPEN_READONLY);
	    } catch (SQLiteException e) {
	    	//database doesn't exist
		} 
	    if (checkDB != null) {
	        checkDB.close();
	    } 
	    return checkDB == null ? false : true;
	}

	@Override
	public synchronized void close() 
	{
	    if (myDataBase != null)
	        myDataBase.close();
	    super.close();
	    // Clearing the reference after closing lets a later close skip the handle instead of
	    // closing it twice.
	    myDataBase = null;
	}

	/**
	 * Copies the EAMMobile.sqlite asset to the base database path.
	 * 
	 * @throws IOException
	 * */
	private void copyDataBase() throws IOException{
	    copyDataBase("EAMMobile.sqlite", DBAdmin.getDBPathBase());
	}
	 
	/**
	 * Copies your database from your local assets-folder to the database path system folder,
	 * from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 * If the destination file does not exist yet, a writable database is created first.
	 * 
	 * @param DBName
	 * @param destPath
	 * @throws IOException
	 */
	public void copyDataBase(String DBName, String destPath) throws IOException
	{
		InputStream myInput = null;
		OutputStream myOutput = null;
		try {
			//Open Local DB File as input stream
			myInput = myContext.getAssets().open(DBName);

			//Open An empty DB file as output.
			if (! new File(destPath).exists()) myDataBase = this.getWritableDatabase();

			// FileOutputStream truncates an existing file, so the asset fully replaces whatever
			// was at destPath.
			myOutput = new FileOutputStream(destPath);

			//Transfer DB file contents from input to output stream
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the asset, which ends the copy.
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
		} catch (IOException ioe) {
			Logger.printStackTrace(ioe);
			throw ioe;
		} finally {
			if (myInput != null) myInput.close();
			if (myOutput != null) myOutput.close();
			// Releases any handle left from the getWritableDatabase call above once the copy is
			// done.
			if (myDataBase != null) myDataBase.close();
		}
	}

	/**
     * Creates a empty database on the system and rewrites it with your own database.
     * @throws IOException
     */
    public void createDataBase() throws IOException{
    	// Copies only when no database opens at the default path, so an existing file is never
    	// overwritten here.
    	boolean dbExist = checkDataBase();
    	if(!dbExist){
    		@SuppressWarnings("unused")
    		SQLiteDatabase db = this.getWritableDatabase();
    		try {
    			copyDataBase();
    		} catch (IOException e) {
                  // Turns the checked IOException into an Error, so callers that catch IOException
                  // will not see it.
                  throw new Error("Error copying database");
              }  
    	}
     }
    
    public static void decrypt(String DBName, String password) {
    }
    
    public void encrypt(String DBName, String password) {
    }
    


    /* ===========================================================
        *     On open event of sqlite database
        * =========================================================== */
    @Override
    public void onOpen(SQLiteDatabase db) {
    	super.onOpen(db);
    	// With write-ahead logging off, committed data stays in the main file, which is the file
    	// copyDataBase streams byte for byte.
    	db.disableWriteAheadLogging();
    }

    /* ===========================================================
     *     Other DB methods for SQL Query execution
     * =========================================================== */
    /**
     * Open the database that is the default database path of the application.
     */
    public SQLiteDatabase openDataBase() throws SQLException
    {
    	return openDataBase(DBAdmin.getDBPath());
    }
    
	/**
     * Open the database at the given path.
	 * @param myPath
	 * @return
	 * @throws SQLException
	 */
	public SQLiteDatabase openDataBase(String myPath) throws SQLException
    {  
    	return openDataBase(myPath, DB_PASSWORD);                               
    }
   
    public SQLiteDatabase openDataBase(String myPath, String password) throws SQLException
    {  
    	try {
	        myDataBase = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READWRITE);
	        this.getWritableDatabase();
    	} catch(SQLException ex) {
    		// SQLite reports this message when a file's header is not one it can read. Any other
    		// SQLException is passed on to the caller.
    		if (ex.getMessage().contains("file is encrypted or is not a database")) {
    			//Any local DB file other than the base DB is deleted and copied again
    			String fileName = myPath.substring(myPath.lastIndexOf("/") + 1);
    			File dbFile = myContext.getDatabasePath(fileName);
    			if (dbFile.exists()) {
    				if (EAMGenericUtility.isStringEqual(DBAdmin.BASE_DB_NAME, fileName)) {
    					this.encrypt(fileName, DB_PASSWORD);
    				} else {
    					dbFile.delete();
    					DBAdmin.copyDatabaseIfNeeded(myPath);
    					myDataBase = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READWRITE);
    					return myDataBase;
    				}
    			}
    		}
    		throw ex;
    	}
    	// This is the handle opened on the given path.
    	return myDataBase;
    }
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DBAdmin.getDBPathBase();
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DBAdmin.getDBPathBase();
	}	
}
