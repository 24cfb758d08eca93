package com.branerix.hms.housekeeping.eam.dal;

import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.Arrays;
import java.util.Locale;

/**
 * Splits one SQL statement into table, command, where and from parts by keyword search. A failure
 * in any step leaves isParsed false rather than throwing.
 */
public class SQLParser {
	private String[] CONST_RESERVEWORDS = new String[] { "select", "insert", "delete", "update", "into", "from", "set" };
	private String[] CONST_COMMANDS = new String[] { "select", "insert", "delete", "update" };

	public SQLParser(String sqlString) {
		originalSQL = sqlString;
		parseSQL(originalSQL);
	}

	public String tableName = "";
	public String whereClause = "";
	public String originalSQL = "";
	public CommandType command;
	/**
	 * Starts true and is only ever set to false, by a step that finds nothing or by a caught
	 * exception.
	 */
	public Boolean isParsed = true;
	public String fromClause = "";

	public enum CommandType {
		Insert, Update, Delete, Select, Unknown
	}

	private String preProcessString(String sql) {
		String sqlString = sql;
	    //Remove Line Separators
	    sqlString=sqlString.replace("\n", " ").trim();
	    originalSQL=sqlString.trim();
	    int index = 0;
	    // Masks quoted literals with x so that keywords inside them, as in 'a from b', are not
	    // matched. Escaped '' pairs become xx first so they don't open a literal.
	    String tmpStr = sqlString.replace("''", "xx");
	    // After replacing the above string then total
	    // apostrophe's remaining should be pair.
	    if (tmpStr.contains("\'")) {
	          index = tmpStr.indexOf("\'");

	          // Each pass masks the first literal left, so the loop ends once no apostrophe
	          // remains.
	          while (index > 0) {
	                // find the closing apostrophe
	                int ltrIndex = tmpStr.indexOf("\'", index + 1);
	                // if no closing quote, mask the rest of the string
	                if (ltrIndex < 0) {
	                      String strRep = tmpStr.substring(index);
	                      String toReplace = EAMGenericUtility.padRight("x", strRep.length() + 1);
	                      tmpStr = tmpStr.substring(0, index) + toReplace;
	                } else {
	                      String strRep = tmpStr.subSequence(index, ltrIndex).toString();
	                      String toReplace = EAMGenericUtility.padRight("x", strRep.length() + 1);
	                      tmpStr = tmpStr.substring(0, index) + toReplace + tmpStr.substring(ltrIndex + 1, tmpStr.length());
	                }
	                index = tmpStr.indexOf("\'");
	          }
	    }
	    return tmpStr;
	}

	private String parseWhereClause(String sqlStr) {
		String where = "";
		String wherStr = " where ";		
		// The index is found in the masked string but applied to originalSQL, so the returned
		// clause keeps its literal values.
		int windex = sqlStr.toLowerCase(Locale.US).indexOf(wherStr);
		if(windex < 0) return "";			
		where = originalSQL.substring(windex + wherStr.length()).trim();
		return where;
	}

	/*
	 * Returns Table Name based on query keywords. For a qualified table
	 * name such as ETS.EAMUSER, EAMUSER is returned.
	 */
	private String parseTableName(String sql) {
		// Returns the first token that is not a reserved word, read after from for a select.
		// For example, "delete from ets.eamuser where ..." gives EAMUSER.
		String lowerSql = sql.toLowerCase(Locale.US);
		int fromPos = lowerSql.indexOf(" from ");
		if (lowerSql.startsWith("select ") && fromPos > 0) sql = sql.substring(fromPos);
		String[] splitQueryArray =sql.split(" ");
		String tbName = "";
		for (String s : splitQueryArray) {
			if ((s == null || s.trim().isEmpty()) ||
				(Arrays.asList(CONST_RESERVEWORDS).contains(s.toLowerCase(Locale.US))))
				continue;

			tbName = s;
			if(s.contains(".")) {
				final String split = s.trim();
				String str[] = split.split("\\.");
				tbName = str[str.length - 1];						
			}
			return tbName.toUpperCase(Locale.US);
		}
		isParsed = false;

		return "";
	}

	private CommandType parseCommandType(String sql) {
		for (String s : sql.split(" ")) {
			if ((s != null && s.trim() != "") && 
				(Arrays.asList(CONST_COMMANDS).contains(s.toLowerCase(Locale.US)))) 
			{
				String str = s.trim().toLowerCase(Locale.US);
				switch (str) {
					case "select":
						return CommandType.Select;
					case "insert":
						return CommandType.Insert;
					case "update":
						return CommandType.Update;
					case "delete":
						return CommandType.Delete;
				}
			}
		}

		isParsed = false;
		return CommandType.Unknown;
	}

	private void parseSQL(String sql) {
		try {
			// Every step below reads the masked string, so keywords only match outside literals.
			String maskedSQL = preProcessString(sql);
			String finalSQL = maskedSQL.replace("[", "").replace("]", "").replace("(", " (").trim();
			// Same length as originalSQL, so indexes found in it apply there.
			String alignedSQL = maskedSQL.replace("[", " ").replace("]", " ").replace("(", " ");
			this.tableName = parseTableName(finalSQL);
			this.command = parseCommandType(finalSQL);
			this.whereClause = parseWhereClause(alignedSQL);
			this.fromClause = parseFromClause(alignedSQL);
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
			this.tableName = "";
			this.command = CommandType.Unknown;
			this.whereClause = "";
			this.fromClause = "";
			this.isParsed = false;
		}

	}

	private String parseFromClause(String sql)
	{
		String fromClause = "";
	    int whereIndex = sql.toLowerCase(Locale.US).indexOf(" where ");
	    // Takes the last " from " before where, or the last one when there is no where.
	    int fromIndex = whereIndex > 0 ? sql.toLowerCase(Locale.US).lastIndexOf(" from ", whereIndex)
	          : sql.toLowerCase(Locale.US).lastIndexOf(" from ");
	    if( whereIndex > 0)
	    {
	          if( (fromIndex < whereIndex) & (fromIndex > 0)) {
	        	  //Plus 5 to skip ' from'
	                fromClause = originalSQL.substring(fromIndex + 5, whereIndex).trim();
	          }
	    }else if(fromIndex > 0) {
	          // Same +5 offset as above. With no where, the clause runs to the end of the
	          // statement.
	          fromClause = originalSQL.substring(fromIndex + 5).trim();
	    }
	    return fromClause;
	}

}
