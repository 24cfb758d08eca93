/*
 * Reads and writes screen-layout rows of the R5CONFIGSETTINGS table in the local database,
 * dispatching on request type or name in runRequest. Lookups build SQL from sqlSafe-quoted values,
 * run it through DBManager, and copy the first result row into the shared _currentRecord field
 * through readQueryResult. runRequest then wraps that field in a one-element list, so each lookup
 * must finish before its result is read. Writes also build a key string from code, group and user
 * and pass it to the queue calls in disconnected mode. Results are an ArrayList<Object>, or null
 * when nothing matched.
 */
package com.branerix.hms.housekeeping.eam.services;

import android.util.Log;

import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5CONFIGSETTINGS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ScreenDesignerService extends BaseService{

	
	/**
	 * Holds the last row read by readQueryResult. It persists across calls on the same instance
	 * and is replaced, not merged, by each successful lookup.
	 */
	R5CONFIGSETTINGS _currentRecord;
	
	/**
	 * Request type is checked before request name, so a GetGroupsList or GetScreenDesign request
	 * whose type is Add, Sync or Delete runs the write instead. Writes return a list holding only
	 * true, and any branch that finds nothing falls through to null.
	 */
	public ArrayList<Object> runRequest(EAMQueryArgs args) {
		
		if(args.requestType==QueryRequestType.QueryRequestTypeAdd)
		{	
			if(addScreenConfig((R5CONFIGSETTINGS)args.model))
			{
				ArrayList<Object> configSetList = new ArrayList<Object>();
				configSetList.add(true);
				return configSetList;
			}
			
		}
		else if(args.requestType==QueryRequestType.QueryRequestTypeSync)
		{
			if(syncScreenConfig((R5CONFIGSETTINGS) args.model))
			{
				ArrayList<Object> configSetList = new ArrayList<Object>();
				configSetList.add(true);
				return configSetList;
			}
				
			}
		
		else if(args.requestType==QueryRequestType.QueryRequestTypeDelete)
		{
			
			if(deleteScreenConfig((R5CONFIGSETTINGS)args.model))
			{
				ArrayList<Object> configSetList = new ArrayList<Object>();
				configSetList.add(true);
				return configSetList;
			}
			
		}
		else if(args.requestName.compareTo("GetGroupsList")==0)
		{
			
			return getGroupList(args);
			
		}
		
		else if (args.requestName.equals("GetScreenDesign"))
		{
			String loggedInUserId = (String) args.parameters.getFields().get("CFS_USER");
			String code = (String) args.parameters.getFields().get("CFS_CODE");
			String group = (String) args.parameters.getFields().get("CFS_GROUP");
			
			// A specific user on SYNCON_IPAD gets the three-level user fallback. User '*' or any
			// other code goes to the group lookup; for example, user '*' with SYNCON_IPAD reads
			// the group's user '*' row.
			if(! loggedInUserId.equals("*") && code.equals("SYNCON_IPAD"))
			{
				 if(getScreenConfigForUserAndGroup(code, group, loggedInUserId))
				 {
					 if(_currentRecord ==null)
						 return null;
					 ArrayList<Object> filterList = new ArrayList<Object>();
					 filterList.add(_currentRecord);
					return filterList;
				 }
					
			}
			else
			{
				if(getScreenConfigforGroup(code, group))
					{
						if(_currentRecord ==null)
							 return null;
						 ArrayList<Object> filterList = new ArrayList<Object>();
						 filterList.add(_currentRecord);
						return filterList;
					}
			}
		}
		else if(args.requestType==QueryRequestType.QueryRequestTypeGetModel) {
			return getScreenDesigner(args);
		}
		
		
		return null;
	}

	
//GetModel
	private ArrayList<Object> getScreenDesigner(EAMQueryArgs args) {
	
		R5CONFIGSETTINGS configuration = null;
		ArrayList<Object> filterList = new ArrayList<Object>();
		
		DBManager dbManager=new DBManager();
		// Matches user, code and group exactly, with no comptype filter. Only row 0 is copied, so
		// any further matching rows are ignored.
		EAMGridData gridData = dbManager.getData("Select * from R5CONFIGSETTINGS "+ "WHERE "+
		"CFS_USER="+dbManager.sqlSafe((String) args.parameters.getFields().get("CFS_USER"))+
		" AND CFS_CODE = " + dbManager.sqlSafe((String) args.parameters.getFields().get("CFS_CODE"))+ 
		" AND CFS_GROUP = " + dbManager.sqlSafe((String)args.parameters.getFields().get("CFS_GROUP")));
		
		// An empty result gives null, not an empty list.
		if(gridData.fieldValues.size()>0)
		{
			configuration = new R5CONFIGSETTINGS();
			configuration.CFS_CODE= gridData.getFieldAsString("CFS_CODE", 0);
			configuration.CFS_USER = gridData.getFieldAsString("CFS_USER", 0);
			configuration.CFS_GROUP = gridData.getFieldAsString("CFS_GROUP", 0);
			configuration.CFS_COMPTYPE = gridData.getFieldAsString("CFS_COMPTYPE", 0);
			configuration.CFS_CONFIG = gridData.getFieldAsString("CFS_CONFIG", 0);
			configuration.CFS_DESK = gridData.getFieldAsString("CFS_DESK", 0);
			configuration.CFS_UPDATED = gridData.getFieldAsDate("CFS_UPDATED", 0);
			configuration.CFS_USERTAG = gridData.getFieldAsString("CFS_USERTAG", 0);
			configuration.CFS_XMLCONFIG = gridData.getFieldAsString("CFS_XMLCONFIG", 0);
			
			filterList.add(configuration);
			return filterList;
		}
		else
		{
			return null;
		}
		
		
	}
	
	/**
	 * Tries three queries in turn, all with comptype 'S': the exact user in the group, then user
	 * '*' in the group, then user '*' in group '*'. For example, user U7 in group G1 with no row
	 * of its own, but with a G1 default, gets the G1 row. It returns false only when all three
	 * miss; on a hit, readQueryResult fills _currentRecord.
	 */
	private boolean getScreenConfigForUserAndGroup(String code,String group,String user)
	{
		String sql ="";		
		EAMGridData gridData=null;
		DBManager dbManager=null;
		if(code.equals("SYNCON_IPAD"))
		{

			dbManager=new DBManager();
			sql="SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbManager.sqlSafe(code) + " AND CFS_GROUP = " + dbManager.sqlSafe(group) + " AND CFS_USER = " + dbManager.sqlSafe(user) 
					+ " AND CFS_COMPTYPE = 'S'";
			Log.d("1",sql);
			gridData=dbManager.getData(sql);
			if(gridData.fieldValues.size() >0)
			{
				readQueryResult(gridData);
			}
			else
			{
				sql="SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbManager.sqlSafe(code) + " AND CFS_GROUP = " + dbManager.sqlSafe(group) + " "
						+ "AND CFS_USER = '*' AND CFS_COMPTYPE = 'S'";
				Log.d("2",sql);
				gridData=dbManager.getData(sql);
				if(gridData.fieldValues.size() >0)
				{
					readQueryResult(gridData);
				}
				else
				{
					sql="SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbManager.sqlSafe(code) + " AND CFS_GROUP = '*'" +
							" AND CFS_USER = '*' AND CFS_COMPTYPE = 'S'";
					Log.d("3",sql);
					gridData=dbManager.getData(sql);	
					if(gridData.fieldValues.size() >0)
					{
						readQueryResult(gridData);	
					}
					else
						return false;
				}
			}		
		}
		
		
		return true;		
	}
	
	
	//user code is ignored
	private boolean getScreenConfigforGroup(String code, String group) {
		{
			String sql="";
			DBManager dbManager=new DBManager();
			
			// SYNCON_IPAD rows are stored per user with comptype 'S', so the group default is the
			// user '*' row. Other codes use comptype 'U' with any user, since addScreenConfig
			// stores them with user '*'.
			if(code.equals("SYNCON_IPAD"))
			
				sql="SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbManager.sqlSafe(code) + " AND CFS_GROUP = " + dbManager.sqlSafe(group) 
							+ " AND CFS_COMPTYPE = 'S' AND CFS_USER='*'";
			else
				sql="SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbManager.sqlSafe(code) + " AND CFS_GROUP = " + dbManager.sqlSafe(group) + 
				" AND CFS_COMPTYPE = 'U'" ;			
			
			EAMGridData gridData=dbManager.getData(sql);
			
			if(!code.equals("SYNCON_IPAD"))
			{
				if(gridData.fieldValues.size() >0)
				{
					readQueryResult(gridData);
					// When the group has its own row, the group '*' row for the same code is still
					// read, and its XML is attached as systemFieldConfig so callers get both the
					// group layout and the base one. This must follow readQueryResult, which
					// creates the object being set.
					sql = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbManager.sqlSafe(code) + " AND CFS_GROUP = '*' AND CFS_COMPTYPE = 'U'" ;
					gridData = dbManager.getData(sql);
					if(gridData.fieldValues.size() > 0)
					{
						_currentRecord.systemFieldConfig = gridData.getFieldAsString("CFS_XMLCONFIG", 0);						
					}
				}
				else
				{
					// With no group row, the group '*' row itself becomes the record, and
					// systemFieldConfig stays unset.
					sql = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbManager.sqlSafe(code) + " AND CFS_GROUP = '*' AND CFS_COMPTYPE = 'U'" ;
					gridData = dbManager.getData(sql);
					if(gridData.fieldValues.size() > 0)
					{						
						readQueryResult(gridData);
					}
					else
						return false;
				}
			}
			else
			{
				if(gridData.fieldValues.size() >0)
				{
					readQueryResult(gridData);				
				}
				else
				{
					// This fallback keeps the user '*' condition in group '*', and only the
					// first row is read.
					sql = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbManager.sqlSafe(code) + " AND CFS_GROUP = '*' AND CFS_USER = '*' AND CFS_COMPTYPE = 'S'" ;
					gridData = dbManager.getData(sql);
					if(gridData.fieldValues.size() > 0)
					{
						readQueryResult(gridData);						
					}
					else
						return false;
				}
			}
			return true;
		}
		
		
		
	}
	
	private void readQueryResult(EAMGridData gridData)
	{
		
		 // A fresh object is built each time, so a record handed out earlier is not changed by
		 // later lookups.
		 _currentRecord = new R5CONFIGSETTINGS();

		 _currentRecord.CFS_CODE = gridData.getFieldAsString("CFS_CODE", 0);
		 _currentRecord.CFS_COMPTYPE = gridData.getFieldAsString("CFS_COMPTYPE", 0);
		 _currentRecord.CFS_CONFIG = gridData.getFieldAsString("CFS_CONFIG", 0);
		 _currentRecord.CFS_DESK = gridData.getFieldAsString("CFS_DESK", 0);
		 _currentRecord.CFS_GROUP = gridData.getFieldAsString("CFS_GROUP", 0);
		 _currentRecord.CFS_USER = gridData.getFieldAsString("CFS_USER", 0);
		 _currentRecord.CFS_USERTAG = gridData.getFieldAsString("CFS_USERTAG", 0);
		 _currentRecord.CFS_UPDATED = gridData.getFieldAsDate("CFS_UPDATED", 0);
		 _currentRecord.CFS_XMLCONFIG = gridData.getFieldAsString("CFS_XMLCONFIG", 0);
	}
	
	
	/**
	 * Each row becomes one "code,desc" string, for example "G1,Front desk", and an empty table
	 * yields null rather than an empty list. GROUPTYPE 'TO' also drops the '*' group, while other
	 * or blank values keep it; 'CUSTOMCREATE' is excluded in both cases.
	 */
	private ArrayList<Object> getGroupList(EAMQueryArgs queryArgs)
	{
		DBManager dbManager=null;
		String sql = "";
		ArrayList<Object> filterList = null;
		String groupType = (String) queryArgs.parameters.getFields().get("GROUPTYPE");
		
		filterList = new ArrayList<Object>();
		//if type = TO only eligible groups should be displayed
		if(!EAMGenericUtility.isStringBlank(groupType) && groupType.equals("TO"))
		{
			sql = "SELECT UGR_CODE AS CODE,UGR_DESC AS DESC FROM R5GROUPS WHERE UGR_CODE <> 'CUSTOMCREATE' AND UGR_CODE <> '*' ORDER BY CODE";
		}
		else
		{
			sql = "SELECT UGR_CODE AS CODE,UGR_DESC AS DESC FROM R5GROUPS WHERE UGR_CODE <> 'CUSTOMCREATE' ORDER BY CODE";
		}
		dbManager = new DBManager();
		EAMGridData gridData = dbManager.getData(sql);
		if(gridData.fieldValues.size() != 0)
		{
			for(int i =0;i<gridData.fieldValues.size();i++)
			{
				String code = gridData.getFieldAsString("CODE", i);
				String desc = gridData.getFieldAsString("DESC", i);
				filterList.add(code+","+desc);
			}
			return filterList;
		}
		return null;
		
	}
	
	
	/**
	 * Codes other than SYNCON_IPAD are saved as comptype 'U', with the user forced to '*' on the
	 * caller's object, so the queue key built after the insert also carries '*'. CFS_CONFIG and
	 * CFS_DESK are written as 1, CFS_USERTAG as 0, and DMLTYPE as 'A'.
	 */
	private boolean addScreenConfig(R5CONFIGSETTINGS sc)
	{				
		
		DBManager dbmanager = new DBManager();
		String comp = "";
		
		if(sc.CFS_CODE.equals("SYNCON_IPAD"))
			comp = "S";
		else
		{
			comp = "U";
			sc.CFS_USER = "*";
		}
		
		String sql="insert into R5CONFIGSETTINGS (CFS_CODE, CFS_GROUP, CFS_USER, CFS_COMPTYPE, CFS_CONFIG, CFS_DESK, CFS_XMLCONFIG, "
				+"CFS_UPDATED, CFS_USERTAG, DMLTYPE) values("+
				dbmanager.sqlSafe(sc.CFS_CODE)+ ", " +dbmanager.sqlSafe(sc.CFS_GROUP)+ ", " +dbmanager.sqlSafe(sc.CFS_USER)+ ", " +dbmanager.sqlSafe(comp)+ ", 1, 1" +
				", " +dbmanager.sqlSafe(sc.CFS_XMLCONFIG)+ ", " +dbmanager.sqlSafe(EAMGenericUtility.date_SimpleFormat(sc.CFS_UPDATED))+
				", 0, 'A')";
		
		dbmanager.executeNonQuery(sql);
		
		String tableWzSetRootPath = getTableParamAndValuesKey(sc);
		String paramValPairList = getParamAndValuesKey(sc); 
		if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
			updateQueue("R5CONFIGSETTINGS",tableWzSetRootPath,DMLType.DMLTypeAdd,paramValPairList);
		
		// Saving a group-level SYNCON_IPAD row (user '*', group not '*') removes that group's
		// per-user rows, so users fall back to the new group default.
		if(sc.CFS_CODE.equals("SYNCON_IPAD") && sc.CFS_USER.equals("*") && ! sc.CFS_GROUP.equals("*") )
			deleteUserProfileOnGroupChanges(sc);
		
		return true;
	}
	
	/**
	 * Updates only the XML, timestamp and DMLTYPE of the row matching code, group and user.
	 * DMLTYPE is 'M', or 'N' when the inherited rollBackRecord flag is set, and in that case no
	 * queue entry is written.
	 */
	public boolean syncScreenConfig(R5CONFIGSETTINGS sc)
	{
		Log.d("entering sync ","");
		
		String valDmlType = "M";
		DBManager dbManager = new DBManager();
		
		if(rollBackRecord)
			valDmlType = "N";
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateCfsUpdate = EAMGenericUtility.date_SimpleFormat(sc.CFS_UPDATED);
		
		
		String sql=String.format("Update R5CONFIGSETTINGS set CFS_XMLCONFIG=%s, CFS_UPDATED=%s, DMLTYPE=%s "+
								"WHERE CFS_CODE=%s and CFS_GROUP=%s and CFS_USER=%s" , 
								dbManager.sqlSafe(sc.CFS_XMLCONFIG),
								dbManager.sqlSafe(dateCfsUpdate),
								dbManager.sqlSafe(valDmlType),
								dbManager.sqlSafe(sc.CFS_CODE),
								dbManager.sqlSafe(sc.CFS_GROUP),
								dbManager.sqlSafe(sc.CFS_USER));

		Log.d("sql",sql);
		dbManager.executeNonQuery(sql);
		
		if(sc.CFS_CODE.equals("SYNCON_IPAD") && sc.CFS_USER.equals("*") && ! sc.CFS_GROUP.equals("*") )
			deleteUserProfileOnGroupChanges(sc);
		
		
		if(!rollBackRecord)
		{
			String tableWzSetRootPath = getTableParamAndValuesKey(sc);
			String paramValPairList = getParamAndValuesKey(sc); 
			if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
				updateQueue("R5CONFIGSETTINGS",tableWzSetRootPath,DMLType.DMLTypeModfied,paramValPairList);
			
			
			// This queue call runs whenever an upgrade is needed, whatever the connection mode.
			if(EAMGenericUtility.needsUpgrade())
				updateQueue("R5CONFIGSETTINGS",tableWzSetRootPath,DMLType.DMLTypeModfied,paramValPairList);
		}
		
		
		return true;
		
	}
	
	/**
	 * The delete matches only code and group, so the rows of every user in that group are removed.
	 * The queue entry removed is the one keyed by the model's user.
	 */
	private boolean deleteScreenConfig(R5CONFIGSETTINGS sc)
	{
		DBManager dbmanager = new DBManager();
		dbmanager.executeNonQuery("DELETE FROM R5CONFIGSETTINGS WHERE CFS_CODE = " 
									+ dbmanager.sqlSafe(sc.CFS_CODE) + " AND CFS_GROUP = " + dbmanager.sqlSafe(sc.CFS_GROUP));
		
		String tableWzSetRootPath = getTableParamAndValuesKey(sc);
		deleteQueue("R5CONFIGSETTINGS",tableWzSetRootPath);		
		
		return true;
	}
	
	/**
	 * Keeps the group's '*' row and deletes every other user's SYNCON_IPAD row for that group.
	 */
	private boolean deleteUserProfileOnGroupChanges(R5CONFIGSETTINGS sc)
	{
		DBManager dbmanager = new DBManager();
		dbmanager.executeNonQuery("DELETE FROM R5CONFIGSETTINGS WHERE CFS_CODE = 'SYNCON_IPAD'" 
									+ " AND CFS_GROUP = " + dbmanager.sqlSafe(sc.CFS_GROUP) + " AND CFS_USER <> '*'");
		
		return true;
	}
	
	/**
	 * Joins the key fields with '^'; for example, code SYNCON_IPAD, group G1 and user U7 give
	 * "CFS_CODE=SYNCON_IPAD^CFS_GROUP=G1^CFS_USER=U7". getTableParamAndValuesKey builds the same
	 * string.
	 */
	public String getParamAndValuesKey(Object model)
	{
		R5CONFIGSETTINGS sc = (R5CONFIGSETTINGS)model;
		
		String paramVals = "";
		paramVals = "CFS_CODE="+sc.CFS_CODE+"^"+"CFS_GROUP="+sc.CFS_GROUP+"^"+"CFS_USER="+sc.CFS_USER;
		return paramVals;
	}
	
	public String getTableParamAndValuesKey(Object model)
	{
		R5CONFIGSETTINGS sc = (R5CONFIGSETTINGS)model;
		
		String paramVals = "";
		paramVals = "CFS_CODE="+sc.CFS_CODE+"^"+"CFS_GROUP="+sc.CFS_GROUP+"^"+"CFS_USER="+sc.CFS_USER;
		return paramVals;
	}
	
	/**
	 * Carries the same three key fields as the key strings, as named query parameters.
	 */
	public QueryParameters getWebQueryParameters(Object model)
	{
		R5CONFIGSETTINGS sc = (R5CONFIGSETTINGS)model;
		QueryParameters parms =new  QueryParameters();
		parms.addField("CFS_CODE",sc.CFS_CODE);
		parms.addField("CFS_GROUP",sc.CFS_GROUP);
		parms.addField("CFS_USER",sc.CFS_USER);
		return parms;
	}
	/**
	 * Tries the exact user and group first, then group '*' with any user, comptype 'S' only. If
	 * both miss, null is returned.
	 */
	public R5CONFIGSETTINGS getSyncConfigforUpgrade(String code, String group,String user) {
		
		String sql ="";		
		EAMGridData gridData=null;
		DBManager dbManager=null;
		dbManager=new DBManager();
		if(code.equals("SYNCON_IPAD"))
		{
		
			sql="SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = "+ dbManager.sqlSafe(code) + " AND CFS_GROUP="+dbManager.sqlSafe(group)+" and CFS_USER=" +dbManager.sqlSafe(user) +" AND CFS_COMPTYPE = 'S'";			
		
		}
		
		gridData=dbManager.getData(sql);
		if(gridData.fieldValues.size() >0)
		{
			readQueryResult(gridData);
		}
		else
		{
			// Cleared before the fallback, so a miss on both queries returns null instead of a
			// record left from an earlier lookup.
			_currentRecord = null;
			sql="SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbManager.sqlSafe(code) + " AND CFS_GROUP = '*'" +
					" AND CFS_COMPTYPE = 'S'";			
			
			gridData=dbManager.getData(sql);	
			if(gridData.fieldValues.size() >0)
			{
				readQueryResult(gridData);	
			}
			
		}
		return _currentRecord;
	}
	
	
	
	
}
