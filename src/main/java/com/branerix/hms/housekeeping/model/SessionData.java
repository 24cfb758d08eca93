/*
 * Holds one user's session state: login details, keystore helper, server version strings, screen
 * permissions, lookup-code maps and property and department parameters, each reached through a
 * plain getter and setter. The two parameter maps start empty and all other references start as
 * null until a caller sets them. clearSession only asks GlobalInfo to drop the stored password and
 * access-token entries and leaves every field of this object untouched.
 */
package com.branerix.hms.housekeeping.model;

import com.branerix.hms.housekeeping.utils.GlobalInfo;
import com.branerix.hms.housekeeping.utils.SecureDataKeystoreUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionData implements Serializable{

	
	/**
	 * Fixes the serialized class version so sessions written with this value read back after
	 * compatible changes.
	 */
	private static final long serialVersionUID = -578961581046152369L;
	
	/**
	 * Null until setLoginDetails is called; getters return null before that.
	 */
	private LoginDetails loginDetails =null;
	private SecureDataKeystoreUtility keystoreUtility=null;
	/**
	 * Created empty with the object, so these two maps are non-null unless a setter replaces them
	 * with null; the setters swap in the caller's map, not a copy.
	 */
	public HashMap<String, String> propertyParams = new HashMap<String, String>();
	public HashMap<String, String> employeeDepartment = new HashMap<String, String>();
	private String serverVersion;
	private String serverBuildVersion;
	private List<Permission> screenPermissions=null;
	private LOVData lovData=null;
	private HashMap<String, List<String>> codesMap=null;
	private ArrayList<String> codesCategory = null;
	/**
	 * Two maps in opposite directions, code to description and description to code; nothing here
	 * keeps them consistent, so callers must set both together.
	 */
	private HashMap<String,String> codesVsDescriptionMap = null; 
	private HashMap<String,String> descriptionVsCodesMap = null; 
	/**
	 * Each entry is a String array whose layout this class does not define or check.
	 */
	private List<String[]> permissionList =null; 
	
	
	/**
	 * Removes only the password and apiAccessToken entries held by GlobalInfo; login details,
	 * permissions and code maps stay in this object.
	 */
	public void clearSession() {
		GlobalInfo.removeGlobalInfoProperty("password");
		GlobalInfo.removeGlobalInfoProperty("apiAccessToken");

    }
	
	public ArrayList<String> getCodesCategory() {
		return codesCategory;
	}
	public HashMap<String, List<String>> getCodesMap() {
		return codesMap;
	}
	
	public HashMap<String, String> getCodesVsDescriptionMap() {
		return codesVsDescriptionMap;
	}
	public HashMap<String, String> getDescriptionVsCodesMap() {
		return descriptionVsCodesMap;
	}
	public HashMap<String, String> getEmployeeDepartment() {
		return employeeDepartment;
	}
	
	public SecureDataKeystoreUtility getKeystoreUtility() {
		return keystoreUtility;
	}
	
	public LoginDetails getLoginDetails() {
		return loginDetails;
	}
	public LOVData getLovData() {
		return lovData;
	}
	public List<String[]> getPermissionList() {
		return permissionList;
	}
	
	public List<Permission> getScreenPermissions() {
		return screenPermissions;
	}
	public String getServerBuildVersion() {
		return serverBuildVersion;
	}
	public String getServerVersion() {
		return serverVersion;
	}
	public void setCodesCategory(ArrayList<String> codesCategory) {
		this.codesCategory = codesCategory;
	}
	public void setCodesMap(HashMap<String, List<String>> codesMap) {
		this.codesMap = codesMap;
	}
	public void setCodesVsDescriptionMap(HashMap<String, String> codesVsDescriptionMap) {
		this.codesVsDescriptionMap = codesVsDescriptionMap;
	}
	public void setDescriptionVsCodesMap(HashMap<String, String> descriptionVsCodesMap) {
		this.descriptionVsCodesMap = descriptionVsCodesMap;
	}
	public void setEmployeeDepartment(HashMap<String, String> employeeDepartment) {
		this.employeeDepartment = employeeDepartment;
	}
	public void setKeystoreUtility(SecureDataKeystoreUtility keystoreUtility) {
		this.keystoreUtility = keystoreUtility;
	}
	
	public void setLoginDetails(LoginDetails loginDetails) {
		this.loginDetails = loginDetails;
	}
	
	public void setLovData(LOVData lovData) {
		this.lovData = lovData;
	}
	
	public void setPermissionList(List<String[]> permissionList) {
		this.permissionList = permissionList;
	}
	public void setScreenPermissions(List<Permission> screenPermissions) {
		this.screenPermissions = screenPermissions;
	}
	public void setServerBuildVersion(String serverBuildVersion) {
		this.serverBuildVersion = serverBuildVersion;
	}
	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}
}
