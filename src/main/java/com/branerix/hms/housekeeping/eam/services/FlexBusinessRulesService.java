/*
 * Stores, edits and runs the SQL rules kept in R5FLEXSQL, each identified by table, trigger and
 * sequence. runRequest sends a read, add, sync or delete request to a helper. Add, update and soft
 * delete also call updateQueue unless rollBackRecord is set, and a hard delete calls deleteQueue.
 * The DMLTYPE column holds the row's pending state: 'A' after an insert, then 'M' or 'N' after an
 * update and 'D' after a soft delete, and a row still at 'A' is removed outright instead of being
 * marked. The static ValidateFlexSQL and ExecuteRules test a rule and apply the active post-insert
 * or post-update rules, returning maps keyed by the constants below.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.dal.SQLParser;
import com.branerix.hms.housekeeping.eam.dal.SQLParser.CommandType;
import com.branerix.hms.housekeeping.eam.model.R5FLEXSQL;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FlexBusinessRulesService extends BaseService{

	/**
	 * Map keys shared by ValidateFlexSQL and ExecuteRules, so callers read results by these names.
	 */
	public static final String IS_VALID_FLEX_SQL ="IS_VALID_FLEX_SQL";
	public static final String IS_RULES_EXECUTED = "IS_RULES_EXECUTED";
	public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
	
	/**
	 * Process-wide flag that is read and written only through the static accessors at the end of
	 * the class.
	 */
	private static boolean isFlexEnabled= false;
	
	@Override
	public ArrayList<Object> runRequest(EAMQueryArgs args)
	{
	
		// Each successful branch returns a one-element list holding a map with the model under
		// "FLEXDATA", and every other outcome falls through to null.
		if ( args.requestType == QueryRequestType.QueryRequestTypeGetModel)
			return getFlexSQLModel(args.parameters);
		else if(args.requestType == QueryRequestType.QueryRequestTypeAdd)
		{
			// validateRecordExists returns null only when no row has the same table, trigger and
			// sequence, so an add never duplicates a key.
			if (validateRecordExists((R5FLEXSQL) args.model) == null  )
				 {
					if (addFlexSql((R5FLEXSQL)args.model))
							{
							   ArrayList<Object> list = new ArrayList<Object>();
							   HashMap<String, Object> map = new HashMap<String, Object>();
							   map.put("FLEXDATA", (R5FLEXSQL)args.model);
							   list.add(map);
							   return list;
							}
				  }
				
				
		}		else if(args.requestType == QueryRequestType.QueryRequestTypeSync)
		{
		  // A sync request is handled as an update of the existing row.
		  if (updateFlexSql((R5FLEXSQL)args.model))
			{
			   ArrayList<Object> list = new ArrayList<Object>();
			   HashMap<String, Object> map = new HashMap<String, Object>();
			   map.put("FLEXDATA", (R5FLEXSQL)args.model);
			   list.add(map);
			   return list;
			}
		}
		
		else if(args.requestType == QueryRequestType.QueryRequestTypeDelete)
		{
			 ArrayList<Object> list = new ArrayList<Object>();
			 HashMap<String, Object> map = new HashMap<String, Object>();
			  // A row still marked 'A' is deleted outright, and any other row is only marked 'D'
			  // so that the deletion can be queued.
			  if(isDmlType((R5FLEXSQL)args.model))
			  {
				if (deleteFlex((R5FLEXSQL)args.model))
				{
				   map.put("FLEXDATA", (R5FLEXSQL)args.model);
				   list.add(map);
				   return list;
				}
			  }
			  else { 
				  if (markFlexasdelete((R5FLEXSQL)args.model))
				  {
					 map.put("FLEXDATA", (R5FLEXSQL)args.model);
					 list.add(map);
					return list;
				  }			 
			  }
		}
			
		
		//if addition is successful, returns the new data structure for use. else returns null
		return null;
	}
	
	/**
	 * Reads the row by its previous sequence FLX_SEQ_OLD and returns true only when DMLTYPE is
	 * exactly "A", so no matching row gives false.
	 */
	public Boolean isDmlTypeA_oldSeq(R5FLEXSQL dmlflexsqldata){
		DBManager manager = new DBManager();
		EAMGridData data = manager.getData("select DMLTYPE from R5FLEXSQL where FLX_TABLE = " 
    						+ manager.sqlSafe(dmlflexsqldata.FLX_TABLE) + " AND FLX_TRIGGER = " + manager.sqlSafe(dmlflexsqldata.FLX_TRIGGER)
    						+ " AND FLX_SEQ = " + manager.sqlSafe(dmlflexsqldata.FLX_SEQ_OLD) );
		String trans = null;
		if(data.fieldValues.size()!=0){
			trans = data.getFieldAsString("DMLTYPE", 0);
		}
		if(!EAMGenericUtility.isStringBlank(trans) && trans.equals("A"))
			return true;
		else
			return false;
	}
	
	private Boolean updateFlexSql(R5FLEXSQL updateflexsqldata){
		
		DBManager manager = new DBManager();
		// String.valueOf lets null sequences compare as text. For example, FLX_SEQ "20" with
		// FLX_SEQ_OLD "10" on a row at 'A' takes this branch, drops the entries keyed by sequence
		// 10 and rewrites the row found by sequence 10, where both CASE arms leave DMLTYPE at 'A'.
		if( !String.valueOf(updateflexsqldata.FLX_SEQ).equals(String.valueOf(updateflexsqldata.FLX_SEQ_OLD)) &&  isDmlTypeA_oldSeq(updateflexsqldata)){
			 deleteQueueandErrorLog("R5FLEXSQL", getTableKey_Old(updateflexsqldata));
			manager.executeNonQuery(String.format("update R5FLEXSQL set FLX_TABLE=%s, FLX_TRIGGER=%s, FLX_SEQ=%s, FLX_STMT=%s, FLX_ABORTONFAILURE=%s, FLX_ACTIVE=%s, FLX_MSGFAILURE=%s, FLX_COMMENT=%s, FLX_MUSTEXIST=%s, FLX_REVERSERETURN=%s, "
        		   + "DMLTYPE = case DMLTYPE when 'A' then 'A' else %s end", 
    		   manager.sqlSafe(updateflexsqldata.FLX_TABLE), manager.sqlSafe(updateflexsqldata.FLX_TRIGGER), manager.sqlSafe(updateflexsqldata.FLX_SEQ),
    		   manager.sqlSafe(updateflexsqldata.FLX_STMT), manager.sqlSafe(updateflexsqldata.FLX_ABORTONFAILURE),
    		   manager.sqlSafe(updateflexsqldata.FLX_ACTIVE), manager.sqlSafe(updateflexsqldata.FLX_MSGFAILURE),
    		   manager.sqlSafe(updateflexsqldata.FLX_COMMENT), manager.sqlSafe(updateflexsqldata.FLX_MUSTEXIST), 
    		   manager.sqlSafe(updateflexsqldata.FLX_REVERSERETURN), manager.sqlSafe("A"))
    		   + " where FLX_TABLE = " + manager.sqlSafe(updateflexsqldata.FLX_TABLE) + " AND FLX_TRIGGER = " + manager.sqlSafe(updateflexsqldata.FLX_TRIGGER)
    		   + " AND FLX_SEQ = " + manager.sqlSafe(updateflexsqldata.FLX_SEQ_OLD) );
			
		}else{
			// Otherwise the row is located by the sequence it was loaded with, and a non-'A' row becomes 'N'
			// during a rollback or 'M' otherwise.
			String dmlstmt = rollBackRecord ? "N" : "M";
			// The row is matched by FLX_SEQ_OLD, falling back to FLX_SEQ when no old sequence was
			// loaded, while the SET clause writes the new FLX_SEQ.
			manager.executeNonQuery(String.format("update R5FLEXSQL set FLX_TABLE=%s, FLX_TRIGGER=%s, FLX_SEQ=%s, FLX_STMT=%s, FLX_ABORTONFAILURE=%s, FLX_ACTIVE=%s, FLX_MSGFAILURE=%s, FLX_COMMENT=%s, FLX_MUSTEXIST=%s, FLX_REVERSERETURN=%s, "
        		   + "DMLTYPE = case DMLTYPE when 'A' then 'A' else %s end", 
    		   manager.sqlSafe(updateflexsqldata.FLX_TABLE), manager.sqlSafe(updateflexsqldata.FLX_TRIGGER), manager.sqlSafe(updateflexsqldata.FLX_SEQ),
    		   manager.sqlSafe(updateflexsqldata.FLX_STMT), manager.sqlSafe(updateflexsqldata.FLX_ABORTONFAILURE),
    		   manager.sqlSafe(updateflexsqldata.FLX_ACTIVE), manager.sqlSafe(updateflexsqldata.FLX_MSGFAILURE),
    		   manager.sqlSafe(updateflexsqldata.FLX_COMMENT), manager.sqlSafe(updateflexsqldata.FLX_MUSTEXIST), 
    		   manager.sqlSafe(updateflexsqldata.FLX_REVERSERETURN), manager.sqlSafe(dmlstmt))
    		   + " where FLX_TABLE =" + manager.sqlSafe(updateflexsqldata.FLX_TABLE)
    		   + " and FLX_TRIGGER =" + manager.sqlSafe(updateflexsqldata.FLX_TRIGGER)
    		   + " and FLX_SEQ =" + manager.sqlSafe(updateflexsqldata.FLX_SEQ_OLD != null ? updateflexsqldata.FLX_SEQ_OLD : updateflexsqldata.FLX_SEQ));
		}
		
		// isDmlType runs after the update and looks up the new FLX_SEQ, so a row still at 'A' is
		// queued as an add and any other row as a modification.
		if (!rollBackRecord){
			if(isDmlType(updateflexsqldata))
					updateQueue("R5FLEXSQL", getTableKey(updateflexsqldata), DMLType.DMLTypeAdd,  getParamKey(updateflexsqldata));
				else
					updateQueue("R5FLEXSQL", getTableKey(updateflexsqldata), DMLType.DMLTypeModfied,  getParamKey(updateflexsqldata));
		}
		// Every path that completes returns true.
		return true;
		
	}
		
	private Boolean addFlexSql(R5FLEXSQL addflexsqldata){
		
        DBManager manager = new DBManager();
        // New rows always get DMLTYPE 'A', which later decides between a hard and a soft delete.
        manager.executeNonQuery(String.format("Insert into R5FLEXSQL (FLX_TABLE,FLX_TRIGGER,FLX_SEQ,FLX_STMT,FLX_ABORTONFAILURE,FLX_ACTIVE,FLX_MSGFAILURE,FLX_COMMENT,FLX_MUSTEXIST,FLX_REVERSERETURN,DMLTYPE) VALUES(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)", 
        		 manager.sqlSafe(addflexsqldata.FLX_TABLE), manager.sqlSafe(addflexsqldata.FLX_TRIGGER), manager.sqlSafe(addflexsqldata.FLX_SEQ),
        		 manager.sqlSafe(addflexsqldata.FLX_STMT), manager.sqlSafe(addflexsqldata.FLX_ABORTONFAILURE),
        		 manager.sqlSafe(addflexsqldata.FLX_ACTIVE),manager.sqlSafe(addflexsqldata.FLX_MSGFAILURE),
        		 manager.sqlSafe(addflexsqldata.FLX_COMMENT), manager.sqlSafe(addflexsqldata.FLX_MUSTEXIST), 
        		 manager.sqlSafe(addflexsqldata.FLX_REVERSERETURN), "'A'"));
        
        if (!rollBackRecord)
        	updateQueue("R5FLEXSQL", getTableKey(addflexsqldata), DMLType.DMLTypeAdd,  getParamKey(addflexsqldata));
    		
        return true;
	}
	
	/**
	 * Reads one row by the FLX_TABLE, FLX_TRIGGER and FLX_SEQ fields of the parameters. When
	 * nothing matches, the list still holds a single empty model.
	 */
	private static ArrayList getFlexSQLModel(QueryParameters params) {
		
		DBManager manager = new DBManager();
		ArrayList ar = new ArrayList();
		R5FLEXSQL flexsql = new R5FLEXSQL();
		EAMGridData data = manager.getData("select * from r5flexsql where FLX_TABLE ="+ manager.sqlSafe((String) params.getFields().get("FLX_TABLE")) + 
				"and FLX_TRIGGER ="+ manager.sqlSafe((String) params.getFields().get("FLX_TRIGGER")) + 
				"and FLX_SEQ ="+ manager.sqlSafe((String) params.getFields().get("FLX_SEQ")));
		
		if (data.fieldValues.size() > 0){
			flexsql.FLX_TABLE=data.getFieldAsString("FLX_TABLE", 0);
			flexsql.FLX_TRIGGER=data.getFieldAsString("FLX_TRIGGER", 0);
			flexsql.FLX_SEQ=data.getFieldAsString("FLX_SEQ", 0);
			// Keeping the loaded sequence in FLX_SEQ_OLD lets updateFlexSql find the row even
			// after the user edits FLX_SEQ.
			flexsql.FLX_SEQ_OLD=data.getFieldAsString("FLX_SEQ", 0);
			flexsql.FLX_STMT=data.getFieldAsString("FLX_STMT", 0);
			flexsql.FLX_ABORTONFAILURE=data.getFieldAsString("FLX_ABORTONFAILURE", 0);
			flexsql.FLX_ACTIVE=data.getFieldAsString("FLX_ACTIVE", 0);
			flexsql.FLX_MSGFAILURE=data.getFieldAsString("FLX_MSGFAILURE", 0);
			flexsql.FLX_REVERSERETURN=data.getFieldAsString("FLX_REVERSERETURN", 0);
			flexsql.FLX_COMMENT=data.getFieldAsString("FLX_COMMENT", 0);
			flexsql.FLX_MUSTEXIST=data.getFieldAsString("FLX_MUSTEXIST", 0);
		}
		ar.add(flexsql);
		return ar;
	}
	
	private static SQLParser ParseSQL(String SQL)
	{
		return new SQLParser(SQL);
	}
	/**
	 * Validates the FLEXSQL statement specified
	 * @param SQL The Flex SQL stmt to validate
	 * @param errorMessage errorMessage
	 * @return a map holding IS_VALID_FLEX_SQL and ERROR_MESSAGE
	 */
	
	public static HashMap<String,Object> ValidateFlexSQL(String SQL,String errorMessage)
	{	
		// The errorMessage argument is overwritten locally, and results reach the caller only
		// through the returned map.
		Boolean validFlexSQL = false;
		errorMessage = "";
		//in order to validate the SQL supplied, we execute it inside a transaction that is rolled back afterwards
		//if it generates no error, then the sql is treated as a valid flexsql
			if (SQL == null)
			{
				// A null statement is reported as invalid with an empty message and never touches
				// the database.
				return getIsValidFlexSQLReturnValue("" , validFlexSQL);
			}
			//the SQL statement specified must provide the rowid parameter
			 //for this verification, we will replace the rowid with -9988
			if (SQL.toLowerCase(Locale.US).indexOf(":rowid") < 0)
			{
				errorMessage = "No :rowid parameter specified in the sql statement";
				return getIsValidFlexSQLReturnValue(errorMessage , validFlexSQL);
						
			}
			
		
			String localSQL = SQL.replace(":rowid", "-9988").replace(":ROWID", "-9988");
			
			
			DBManager manager = new DBManager();
			// The test statement runs with bypassFlex set on its own manager.
			manager.bypassFlex = true;
			manager.beginTransaction();
			
			try
			{
			   // Any exception marks the statement invalid, and its message becomes ERROR_MESSAGE.
			   manager.executeNonQuery(localSQL);
			   validFlexSQL = true;
			}catch (Exception e){
				validFlexSQL = false;
				errorMessage = e.getMessage();
			}
		
			// The rollback runs after both success and failure, because the catch does not return
			// early.
			manager.rollbackTransaction();
			
			return getIsValidFlexSQLReturnValue(errorMessage , validFlexSQL);
	}
	
	
	
	
	// gets the rowId of the row affected by an insert or update on the specified table
	
	private static String getRowId(String tableName, CommandType stmtType, String whereClause)
	{
		// An insert reads SQLite's last_insert_rowid(), an update selects rowid using the parsed
		// where clause, and any other command gets an empty query. Only row 0 is read, so an
		// update that matches several rows yields the first row's id.
		DBManager manager = new DBManager();
		EAMGridData data = manager.getData((stmtType == CommandType.Insert) ? "select last_insert_rowid() as rowid" : (stmtType == CommandType.Update ? "select rowid from " + tableName +" where "+ whereClause : ""));
		return data.getFieldAsString("rowid", 0);
	}
	
	// returns the active FlexSQL statements for the specified table and the post trigger of the statement type
	
	private static ArrayList<R5FLEXSQL> getFlexSQL(String tableName, CommandType stmtType)
	{
		
		DBManager manager = new DBManager();
		ArrayList<R5FLEXSQL> flexdata = new ArrayList<R5FLEXSQL>();
		// An update maps to POST-UPDATE and an insert to POST-INSERT, and any other command
		// matches the empty trigger name.
		String trigger = stmtType == CommandType.Update ? "POST-UPDATE" : (stmtType == CommandType.Insert ? "POST-INSERT" : "");
		EAMGridData data = manager.getData("select * from r5flexsql where FLX_TABLE = " + manager.sqlSafe(tableName) 
				+ " and FLX_TRIGGER = " + manager.sqlSafe(trigger) + " and flx_active = '+' order by FLX_SEQ" );
		
		// Only rows with flx_active '+' are loaded, in FLX_SEQ order, so rules run in sequence
		// order. FLX_SEQ itself is not copied into the model.
		for(int i=0;i<data.fieldValues.size();i++)
		{
				R5FLEXSQL flexsql = new R5FLEXSQL();
				flexsql.FLX_TABLE=data.getFieldAsString("FLX_TABLE", i);
				flexsql.FLX_TRIGGER=data.getFieldAsString("FLX_TRIGGER", i);
				flexsql.FLX_STMT=data.getFieldAsString("FLX_STMT", i);
				flexsql.FLX_ABORTONFAILURE=data.getFieldAsString("FLX_ABORTONFAILURE", i);
				// Missing flag columns default to "-", so the later stringToBool calls never
				// receive null.
				if(flexsql.FLX_ABORTONFAILURE==null)
					flexsql.FLX_ABORTONFAILURE = "-";
				flexsql.FLX_ACTIVE = data.getFieldAsString("FLX_ACTIVE", i);
				if(flexsql.FLX_ACTIVE==null)
					flexsql.FLX_ACTIVE = "-";
				flexsql.FLX_MSGFAILURE=data.getFieldAsString("FLX_MSGFAILURE", i);
				flexsql.FLX_COMMENT=data.getFieldAsString("FLX_COMMENT", i);
				flexsql.FLX_MUSTEXIST=data.getFieldAsString("FLX_MUSTEXIST", i);
				if(flexsql.FLX_MUSTEXIST == null)
					flexsql.FLX_MUSTEXIST = "-";
				flexsql.FLX_REVERSERETURN=data.getFieldAsString("FLX_REVERSERETURN", i);
				if(flexsql.FLX_REVERSERETURN == null)
					flexsql.FLX_REVERSERETURN = "-";
				flexdata.add(flexsql);	
		}
		return flexdata;

	}
	
	/**
	 * Runs through a set of flexSQL statement for the particular table specified and executes the statements
	 * on this current registered r5 database
	 * 
	 * @param SQL the SQL statement being performed
	 * @param errorMessage errorMessage
	 * @return a map holding IS_RULES_EXECUTED, indicating if all the statements ran properly with no error, and ERROR_MESSAGE
	 */
	
	public static HashMap<String,Object> ExecuteRules(String SQL, String errorMessage)
	{
		
		// The map stays empty until a result is set, and ExecuteRules relies on this to tell
		// whether getReturnValue stopped the loop.
		HashMap<String,Object> myreturn = new HashMap<String, Object>();
		Boolean isRulesExecuted = true;
		DBManager manager = new DBManager();
		
		SQLParser parser = ParseSQL(SQL);
		// Delete statements skip all rules. The empty message is turned into "No data found." by
		// setReturnValue, so the map holds true with that text.
		if (parser.command == CommandType.Delete)
		{
			
			//Flex is not applied for delete function
			errorMessage = "";
			setReturnValue(errorMessage,myreturn,true);
			return myreturn;
		}

		List<R5FLEXSQL> flexSQL = getFlexSQL(parser.tableName, parser.command);
		String rowId = "";
		// The affected rowid is looked up only when at least one rule applies, and it is then
		// shared by every rule in the loop.
		if(flexSQL.size() > 0)
			rowId = getRowId(parser.tableName, parser.command, parser.whereClause);
		
		for(R5FLEXSQL afs : flexSQL)
		{
			try   
			{
				// Both spellings of the placeholder are replaced with the affected row's id before
				// the rule is parsed.
				String localSQL = afs.FLX_STMT.replace(":rowid", rowId).replace(":ROWID", rowId).trim();
				SQLParser innerparser = ParseSQL(localSQL);
		
				
				Boolean m_abortOnFailure = EAMGenericUtility.stringToBool(afs.FLX_ABORTONFAILURE);
				Boolean m_mustExist = EAMGenericUtility.stringToBool(afs.FLX_MUSTEXIST);
			
				Boolean isReverseReturn = EAMGenericUtility.stringToBool(afs.FLX_REVERSERETURN);
				
				long r0 = 0;
			  // Non-SELECT rules count the rows executeNonQuery reports, while SELECT rules count
			  // the rows returned. Either way a database error stops the loop with
			  // IS_RULES_EXECUTED false and the exception text.
			  if (!(innerparser.command == CommandType.Select)){
			    manager.bypassFlex = true;
			    try{
			    	r0 = manager.executeNonQuery(localSQL);
			}catch (Exception e){
				setReturnValue(e.getLocalizedMessage(), myreturn, false);
            	return myreturn;
			}
			    
			    }else{
			    	try{
			    		r0 = manager.getData(localSQL).fieldValues.size();
			    	}catch (Exception e){
			    		setReturnValue(e.getLocalizedMessage(), myreturn, false);
		            	return myreturn;
			    	}
			    }  	
				// A rule fails when it touches zero rows, or, with FLX_REVERSERETURN set, when it
				// touches any rows. For example, a SELECT returning 2 rows with reverse return and
				// abort-on-failure set ends the run with false and the rule's FLX_MSGFAILURE.
				if (r0 == 0 ){
					if (!isReverseReturn){
						myreturn = getReturnValue(null, myreturn, isRulesExecuted, afs, m_abortOnFailure, m_mustExist);
						// A non-empty map means getReturnValue recorded a result, and otherwise a
						// failing rule with neither flag set is ignored and the loop continues.
						if(myreturn.size()>0)
							return myreturn;
					}
				}else{
					if (isReverseReturn){
						myreturn = getReturnValue(null, myreturn, isRulesExecuted, afs, m_abortOnFailure, m_mustExist);
						if(myreturn.size()>0)
							return myreturn;
					}
				
				}
				
				
			}
			catch (Exception e)
            {
            	setReturnValue(e.getLocalizedMessage(), myreturn, false);
            	return myreturn;
            }

		}
		
		// Reached only when no rule stopped the run, so it reports true with the message "No data
		// found.".
		setReturnValue(null, myreturn, isRulesExecuted);
		return myreturn;
		
	}
	
	/**
	 * Abort-on-failure is checked before must-exist. With abort set the result is false with the
	 * rule's failure text, with must-exist it is true with "No data found.", and with neither the
	 * map is returned unchanged. The reassigned parameters have no effect outside this method.
	 */
	private static HashMap<String,Object>  getReturnValue(String errorMessage, HashMap<String,Object>  myreturn, Boolean isRulesExecuted, R5FLEXSQL afs, Boolean m_abortOnFailure, Boolean m_mustExist){
		if (m_abortOnFailure == true)
		{
			isRulesExecuted = false;
            errorMessage = afs.FLX_MSGFAILURE;
            setReturnValue(errorMessage, myreturn, isRulesExecuted);
            return myreturn;
		}
		else if (m_mustExist == true)
		{
			isRulesExecuted = true;
			errorMessage = "No data found.";
			setReturnValue(errorMessage, myreturn, isRulesExecuted);
            return myreturn;
		}
		return myreturn;
	}
	
	private static void setReturnValue(String errorMessage, HashMap<String,Object>  myreturn, Boolean isRulesExecuted)
	{
		// a blank message is reported as "No data found."
		String tmpErrorMessage = EAMGenericUtility.isStringBlank(errorMessage)?"No data found." : errorMessage;
        // Later calls overwrite both keys, so the map holds only the most recent result.
        myreturn.put(IS_RULES_EXECUTED,isRulesExecuted);
        myreturn.put(ERROR_MESSAGE, tmpErrorMessage);
 
        return;
	}

	/**
	 * Builds a fresh map for each validation result instead of reusing one.
	 */
	private static HashMap<String,Object> getIsValidFlexSQLReturnValue(String message,Boolean isValidflexSQL)
	{
		HashMap<String,Object> valid = new HashMap<String, Object>();
		valid.put(IS_VALID_FLEX_SQL, isValidflexSQL);
		valid.put(ERROR_MESSAGE, message);
		return valid;
	}
	
	/**
	 * Takes the highest FLX_CODE that starts with "**", drops the "**", adds one and pads the
	 * number to four digits. For example, "**0041" gives "**0042", "**9999" gives "**10000", a
	 * blank maximum gives "**0001" and an empty result gives null.
	 */
	private String generateTempFlexSQLCode(){
		
		DBManager manager = new DBManager();
		EAMGridData data = manager.getData("SELECT MAX(FLX_CODE) as FLEXCODE FROM R5FLEXSQL where flx_code like '**%'");
        int nFlexCode;
        String strTempFlexCode = "";
        
        if (data.fieldValues.size() > 0)
            strTempFlexCode = data.getFieldAsString("FLEXCODE", 0);
        else
        	return null;

        if (EAMGenericUtility.isStringBlank(strTempFlexCode))
        	return "**0001";
        else{
        	strTempFlexCode = strTempFlexCode.replace("**", "");
            // Integer.parseInt throws NumberFormatException if anything other than digits remains
            // after the prefix is removed.
            nFlexCode = Integer.parseInt(strTempFlexCode);
            nFlexCode = nFlexCode + 1;
            if (nFlexCode < 1000)
            {
                if (nFlexCode < 100)
                {
                    strTempFlexCode = nFlexCode < 10 ? "000" + String.format("%d", nFlexCode) : "00" + String.format("%d", nFlexCode);
                }
                else
                {
                    strTempFlexCode = "0" + String.format("%d", nFlexCode);
                }

            }
            else
            {
                strTempFlexCode = String.format("%d", nFlexCode);
            }
            strTempFlexCode = "**" + strTempFlexCode;
            return strTempFlexCode;  
    
        }
        
        

	}
	
	/**
	 * Returns the "already exists" fault text when the count for table, trigger and sequence is
	 * non-zero, or null otherwise. The count arrives as a string and is parsed as a double before
	 * the comparison.
	 */
	private String validateRecordExists(R5FLEXSQL recordData){
		
		DBManager manager = new DBManager();
		EAMGridData dt = manager.getData(String.format("select count(*) as Counter from r5flexsql where FLX_TABLE ="+ 
		manager.sqlSafe(recordData.FLX_TABLE) + "and FLX_TRIGGER ="+ 
		manager.sqlSafe(recordData.FLX_TRIGGER) + "and FLX_SEQ ="+ 
		manager.sqlSafe(recordData.FLX_SEQ)));

        if (dt.fieldValues.size() > 0 && Double.parseDouble(dt.getFieldAsString("Counter", 0)) != 0)
        {
            // Assigns the error field as a side effect in addition to returning the fault text.
            error = new ServiceError();
         
			error.setFault( EAMGenericUtility.getString("A Record using this value already exists"));
			error.setFaultCode("0");
			
         return error.getFault();
        }
        return null;
	}
	
	/**
	 * Same test as isDmlTypeA_oldSeq, but this one looks up the row by its current FLX_SEQ.
	 */
	public Boolean isDmlType(R5FLEXSQL dmlflexsqldata){
		
		DBManager manager = new DBManager();
		EAMGridData data = manager.getData(String.format("select DMLTYPE from R5FLEXSQL where FLX_TABLE ="+ 
		     manager.sqlSafe(dmlflexsqldata.FLX_TABLE) + " and FLX_TRIGGER ="+ 
			 manager.sqlSafe(dmlflexsqldata.FLX_TRIGGER) + " and FLX_SEQ ="+ 
			 manager.sqlSafe(dmlflexsqldata.FLX_SEQ)));
		
		String dt = null;
        if(data.fieldValues.size()>0)
        	dt = data.getFieldAsString("DMLTYPE", 0);
        
        if(dt != null && dt.compareTo("A") == 0)
        	return true;
        else
        	return false;
		
	}
	
	/**
	 * Removes the row and then calls deleteQueue for its key. Unlike the other writes, the
	 * deleteQueue call does not check rollBackRecord.
	 */
	private Boolean deleteFlex(R5FLEXSQL dmlflexsqldata){
		
		DBManager manager = new DBManager();
		manager.executeNonQuery("Delete from R5FLEXSQL where FLX_TABLE ="+ 
		     manager.sqlSafe(dmlflexsqldata.FLX_TABLE) + "and FLX_TRIGGER ="+ 
			 manager.sqlSafe(dmlflexsqldata.FLX_TRIGGER) + "and FLX_SEQ ="+ manager.sqlSafe(dmlflexsqldata.FLX_SEQ));
		deleteQueue("R5FLEXSQL", getTableKey(dmlflexsqldata));
		return true;
	}
	
	/**
	 * Builds the key from the old sequence so that entries can be found after FLX_SEQ changes. For
	 * example, table "T", trigger "POST-INSERT" and old sequence "10" give
	 * "FLX_TABLE=T^FLX_TRIGGER=POST-INSERT^FLX_SEQ=10".
	 */
	private String getTableKey_Old(R5FLEXSQL flexsqldata){
	String xt1 = "FLX_TABLE="+flexsqldata.FLX_TABLE;
	xt1 = String.format(xt1 + "^FLX_TRIGGER=%s",flexsqldata.FLX_TRIGGER);
	xt1 = String.format(xt1 + "^FLX_SEQ=%s",flexsqldata.FLX_SEQ_OLD);
	return xt1;
    }
    /**
     * Uses the same caret-separated format as getTableKey_Old, but with the current FLX_SEQ.
     */
    private String getTableKey(R5FLEXSQL flexsqldata){
 	String xt1 = "FLX_TABLE="+flexsqldata.FLX_TABLE;
 	xt1 = String.format(xt1 + "^FLX_TRIGGER=%s",flexsqldata.FLX_TRIGGER);
 	xt1 = String.format(xt1 + "^FLX_SEQ=%s",flexsqldata.FLX_SEQ);
 	   
 		return xt1;
	    }
    /**
     * Soft delete: DMLTYPE becomes 'D' and the row stays in place while a delete is queued.
     */
    private Boolean markFlexasdelete(R5FLEXSQL dmlflexsqldata){
		
		DBManager manager = new DBManager();
		manager.executeNonQuery("update R5FLEXSQL set DMLTYPE = 'D' where FLX_TABLE = " + manager.sqlSafe(dmlflexsqldata.FLX_TABLE)
				+ " AND FLX_TRIGGER = " + manager.sqlSafe(dmlflexsqldata.FLX_TRIGGER)
 				+ " AND FLX_SEQ = " + manager.sqlSafe(dmlflexsqldata.FLX_SEQ));
	
        if (!rollBackRecord)
        	updateQueue("R5FLEXSQL", getTableKey(dmlflexsqldata), DMLType.DMLTypeDelete,  getParamKey(dmlflexsqldata));
			
        return true;
	}
    
    /**
     * Produces the same text as getTableKey for the same model.
     */
    private String getParamKey(R5FLEXSQL flexsqlData)
    {
    	String xParamKey = String.format("FLX_TABLE=%s",flexsqlData.FLX_TABLE);
    	xParamKey = String.format(xParamKey + "^FLX_TRIGGER=%s",flexsqlData.FLX_TRIGGER);
    	xParamKey = String.format(xParamKey + "^FLX_SEQ=%s",flexsqlData.FLX_SEQ);
    	return xParamKey;
    }



	@Override
	public String getParamAndValuesKey(Object xModel) {
		return getParamKey((R5FLEXSQL) xModel);
	}

	@Override
	public String getTableParamAndValuesKey(Object xModel) {
		return getTableKey((R5FLEXSQL) xModel);
	}

	/**
	 * Uses the same three field names that getFlexSQLModel reads back from its parameters.
	 */
	@Override
	public QueryParameters getWebQueryParameters(Object xModel) {
		R5FLEXSQL xFlexSQLObject = (R5FLEXSQL) xModel;
		QueryParameters webQueryParams = new QueryParameters();
		webQueryParams.addField("FLX_TABLE", xFlexSQLObject.FLX_TABLE);
		webQueryParams.addField("FLX_TRIGGER", xFlexSQLObject.FLX_TRIGGER);
		webQueryParams.addField("FLX_SEQ", xFlexSQLObject.FLX_SEQ);
		return webQueryParams;
	}


	public static boolean isFlexEnabled() {
		return isFlexEnabled;
	}

	public static void setIsFlexEnabled(boolean isFlexEnabled) {
		FlexBusinessRulesService.isFlexEnabled = isFlexEnabled;
	}
}
