/*
 * Holds the signed-in user's identity, organization, tenant, server and locale settings in a
 * Serializable object filled through setters. getExternUser falls back to the login id when no
 * external user is set. getUserTag looks its tag up once in R5LASTLOGIN by user, organization,
 * tenant and server, and asks DBAdmin for a new tag if none is found, then caches the result.
 * Because that query is built from getId, getLoginOrg, getTenant and getServerURL, those values
 * should be set before the first getUserTag call.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.eam.dal.DBAdmin;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.utils.GlobalInfo;

import java.io.Serializable;
import java.util.Locale;

public class EAMUser implements Serializable {
	private static final long serialVersionUID = 7407967802903063119L;
	private String dbName;
	private String dateformat;
	private String decimalSymbol;
	private String desc;
	private String eamcdkey;
	private String employee;
	private String grp;
	private String grpOrg;
	private String id;
	private String ismobAdmin;
	private String lang;
	private String loginOrg;
	private String loginOrgCommon;
	private String mobOrgInstallParam;
	private String multiOrgInstallParam;
	private String password;
	private int serverOffset;
	private String serverURL;
	private String serverVersion;
	private String tenant;
	private String timeDiff;
	private String userLang;
	private String mExternUser;
	/**
	 * Null until getUserTag finds a value or setUserTag sets one; once it is non-null, no query
	 * runs again.
	 */
	private String userTag;	
	
	/**
	 * @return the mExternUser
	 */
	public String getExternUser() {
		// Returns the stored external user unless EAMGenericUtility.isStringBlank reports it
		// blank, in which case the login id is returned instead.
		if (!EAMGenericUtility.isStringBlank(mExternUser)) {
			return mExternUser;
		}
		return this.getId();
	}

	/**
	 * @param mExternUser the mExternUser to set
	 */
	public void setExternUser(String mExternUser) {
		this.mExternUser = mExternUser;
	}

	
	public String getUserTag() {
		// On the first call this reads the tag from R5LASTLOGIN. If no row exists, it takes a new
		// tag from DBAdmin. Either way the result is kept, so the database is queried only until a
		// non-null tag has been obtained.
		if (userTag == null) {
			userTag = getUserTagFromDB();
			if (userTag == null) {
				userTag = DBAdmin.getNewUserTag();
			}
		}
		return userTag;
	}
	
	private String getUserTagFromDB() {
		// Each value is escaped and placed inside a quoted SQL literal. The server URL is
		// lowercased with Locale.US and compared with lower(LST_SERVER), so a stored URL in any
		// letter case still matches. getServerURL must be non-null here, since toLowerCase is
		// called on it.
		String query = String.format("select * from R5LASTLOGIN where LST_USERID = '%s' and LST_ORG = '%s' and LST_TENANTID = '%s' and lower(LST_SERVER) = '%s'",
				escapeLiteral(getId()), escapeLiteral(getLoginOrg()), escapeLiteral(getTenant()),
				escapeLiteral(getServerURL().toLowerCase(Locale.US)));
		DBManager dbmgr = new DBManager(true);
		EAMGridData gd = dbmgr.getData(query);
		// No row means no tag is stored for this user, so null is returned and getUserTag falls
		// back to a new tag. When there are several rows, only the first row's LST_USERTAG is
		// used.
		if (gd.fieldValues.size() == 0) {
			return null;
		}
		return gd.getFieldAsString("LST_USERTAG", 0);
	}

	private static String escapeLiteral(String value) {
		// Doubles each single quote so the value can sit inside '...' in SQL: a'b becomes a''b. A
		// null value stays null, which String.format writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	public String getPassword() {
		// Fetched through GlobalInfo.getEncGlobalInfoProperty under the key eampassword on every
		// call.
		return GlobalInfo.getEncGlobalInfoProperty("eampassword");
	}

	public String getDBName() {
		return dbName;
	}

	public String getDateformat() {
		return dateformat;
	}

	public String getDecimalSymbol() {
		return decimalSymbol;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public String getEamcdkey() {
		return eamcdkey;
	}
	
	public String getEmployee() {
		return employee;
	}
	
	public String getGrp() {
		return grp;
	}
	
	public String getGrpOrg() {
		return grpOrg;
	}

	public String getId() {
		return id;
	}
	
	public String getIsmobAdmin() {
		return ismobAdmin;
	}
	
	public String getLang() {
		return lang;
	}
	
	public String getLoginOrg() {
		return loginOrg;
	}

	public String getLoginOrgCommon() {
		return loginOrgCommon;
	}

	public String getMobOrgInstallParam() {
		return mobOrgInstallParam;
	}

	public String getMultiOrgInstallParam() {
		return multiOrgInstallParam;
	}
		
	public int getServerOffset() {
		// Plain int, so it reads 0 until setServerOffset is called.
		return serverOffset;
	}
	
	public String getServerURL() {
		return serverURL;
	}
	
	public String getServerVersion() {
		return serverVersion;
	}
	
	public String getTenant() {
		// Never returns null: an unset tenant reads as an empty string, so the tenant clause in
		// the R5LASTLOGIN query compares against '' rather than the text null.
		if (tenant == null)
			return "";
		else
			return tenant;
	}
	
	public String getTimeDiff() {
		return timeDiff;
	}
	
	public String getUserLang() {
		return userLang;
	}

	public void setDBName(String dN) {
		dbName = dN;
	}

	public void setDateformat(String df) {
		dateformat = df;
	}

	public void setDecimalSymbol(String ds) {
		decimalSymbol = ds;
	}

	public void setDesc(String d) {
		desc = d;
	}

	public void setEamcdkey(String key) {
		eamcdkey = key;
	}
	
	public void setEmployee(String emp) {
		employee = emp;
	}
	
	public void setGrp(String g) {
		grp = g;
	}
		
	public void setGrpOrg(String org) {
		grpOrg = org;
	}

	public void setId(String newId) {
		id = newId;
	}

	public void setIsmobAdmin(String ismobAdmin) {
		this.ismobAdmin = ismobAdmin;
	}

	public void setLang(String l) {
		lang = l;
	}

	public void setLoginOrg(String loginOrg) {
		this.loginOrg = loginOrg;
	}

	public void setLoginOrgCommon(String loginOrgCommon) {
		this.loginOrgCommon = loginOrgCommon;
	}

	public void setMobOrgInstallParam(String mobOrgInstallParam) {
		this.mobOrgInstallParam = mobOrgInstallParam;
	}

	public void setMultiOrgInstallParam(String multiOrgInstallParam) {
		this.multiOrgInstallParam = multiOrgInstallParam;
	}
	public void setPassword(String newPassword) {
		password = newPassword;
	}

	public void setServerOffset(int so) {
		serverOffset = so;
	}

	public void setServerURL(String url) {
		serverURL = url;
	}

	public void setServerVersion(String sv) {
		serverVersion = sv;
	}

	public void setTenant(String t) {
		tenant = t;
	}

	public void setTimeDiff(String td) {
		timeDiff = td;
	}

	public void setUserLang(String dLang) {
		userLang = dLang;
	}
	
	public void setUserTag(String tag) {
		this.userTag = tag;
	}
}
