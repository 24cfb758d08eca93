/*
 * Keeps one shared store for the whole process, holding the signed-in user, screen state, and the
 * record objects currently being viewed or edited, so that separate parts of the app can share
 * them without passing arguments. getInstance creates this object lazily, and every later call
 * returns the same one. A value stored through a setter is therefore what every other caller's
 * getter returns until something overwrites it. Almost every member is a plain field with a getter
 * and setter. Setters store the reference they are given without checking it, so changes a caller
 * makes to a stored list or record are visible to everyone.
 */
package com.branerix.hms.housekeeping.eam.model;

import android.net.Uri;

import com.branerix.hms.housekeeping.eam.services.EAMLOVData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class EAMSessionData implements Serializable {
	private static final long serialVersionUID = -410284283214613594L;
	/**
	 * Null until the first getInstance call, then that one object; being static, it keeps every
	 * stored value for as long as the class stays loaded.
	 */
	private static EAMSessionData instance = null;

	private String action;
	private String fileType;
	private Uri fileUri;
	private String ActivityCode = null;
	/**
	 * Rows as string arrays, stored and returned by reference.
	 */
	private List<String[]> listData = null;
	private EAMUser logInUser = null;
	private EAMLOVData lovData = null;
	private String[] lovVal;
	private R5ACTIVITIES r5Activities = null;
	private R5ADDCOSTS r5addcosts = null;
	private R5ADDETAILS r5AddDetails = null;
	private R5EVENTPOINTS r5EventPoints = null;
	private R5ASSETCNA r5Assetcna = null;
	private R5EVENTS r5Events = null;
	private R5EVENTSHOSPITALITY mR5EVENTSHOSPITALITY = null;
	private R5INSPECTIONTASKS r5InspectionTasks = null;
	private R5ISSUERETURNTRANSACTIONS r5IRTrans = null;
	private R5MATLPARTS r5MatlParts = null;
	private R5MISCCOSTS r5MiscCosts = null;
	private R5OBJECTS r5objects = null;
	private R5POSITIONEQUIPMENT r5PositionEquipment = null;
	private R5SYSTEMEQUIPMENT r5SystemEquipment =null;
	private R5LOCATION r5Location = null;
	/**
	 * Independent of r5InspectionTasks: this field holds a list and that one holds a single
	 * record, and setting one never changes the other.
	 */
	private List<R5INSPECTIONTASKS> r5Tasks =null;
	private R5ACTCHECKLISTS r5actChkList =null;
	private R5CONFIGSETTINGS r5configsettings =null;
	private R5ASSETINVENTORYPARAMS r5assetinventoryparams =null;
	private R5ASSETINVENTORYRESULTS r5assetinventoryresults=null;
	private R5STRUCTURES r5structures=null;
	/**
	 * Null until getLocalizedStrings or setLocalizedStrings is first called.
	 */
	private HashMap<String, String> localizedStrings;
	private String selectBCode = null;
	/**
	 * Public, and written straight to the field without any setter.
	 */
	public String serverBuild = "";
	public String serverVersion = "";
	/**
	 * Public and also reachable through getisRecordChanged and setisRecordChanged, so a direct
	 * field write and a setter write change the same value.
	 */
	public Boolean isRecordChanged = false;
	private Boolean isSelectedYES = false;
	/**
	 * Public and also reachable through getActivitySelected and setActivitySelected; it starts as
	 * an empty string, not null.
	 */
	public String activitySelected="";
	private Boolean isPMWorkOrderDisplayed=false;
	/**
	 * Starts true, so a fresh session counts as logged out until setIsLoggedout(false) is called.
	 */
	private Boolean isLoggedOut =true;
	private R5EVENTSMEC r5Eventsmec=null;
	private R5TRANSACTIONS r5transactions=null;
	private R5STOCKTAKELINES R5stocktakelines=null;
	private R5FLEXSQL r5flexSql=null;

	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private EAMSessionData() {
	}

	public static EAMSessionData getInstance() {
		// The first call creates the object, and each later call skips this and returns the one
		// already stored.
		if (instance == null)
			instance = new EAMSessionData();
		return instance;
	}

	public boolean getIsLoggedout() {
		return (isLoggedOut );
	}
	
	public void setIsLoggedout(boolean isLoggedout) {
			isLoggedOut = isLoggedout;
	}
	
	public HashMap<String, String> getLocalizedStrings() {
		// Never returns null: if no map has been set, or null was passed to setLocalizedStrings,
		// an empty HashMap is created and kept. Entries a caller puts into the returned map
		// therefore stay in the session.
		if (localizedStrings == null)
			localizedStrings = new HashMap<String, String>();
		return localizedStrings;
	}
	
	public void clearSession() {
	}

	public String getAction() {
		return action;
	}

	public String getActivitySelected() {
		return activitySelected;
	}

	public String getFileType() {
		return fileType;		
	}
	
	public Uri getFileUri() {
		return fileUri;
	}
	
	public String getLastActivityCode() {
		// Backed by the ActivityCode field, which only setLastActivityCode writes; it is null
		// until then.
		return ActivityCode;
	}

	public List<String[]> getListData() {
		return listData;
	}

	public EAMUser getLogInUser() {
		return logInUser;
	}

	public EAMLOVData getLovData() {
		return lovData;
	}

	public String[] getLovVal() {
		return lovVal;
	}
	
	public R5ACTCHECKLISTS getR5ActCheckLists() {
		return r5actChkList;
	}
	
	public R5ACTIVITIES getR5Activities() {
		return r5Activities;
	}
	
	public R5ADDCOSTS getR5AddCosts() {
		return r5addcosts;
	}

	public R5ADDETAILS getR5AddDetails() {
		return r5AddDetails;
	}

	public R5ASSETCNA getR5Assetcna() {
		return r5Assetcna;
	}
	
	public R5CONFIGSETTINGS getR5ConfigSettings(){
		return r5configsettings;
	}
	
	public R5EVENTSHOSPITALITY getR5EVENTSHOSPITALITY() {
		return mR5EVENTSHOSPITALITY;
	}
	
	public R5EVENTPOINTS getR5EventPoints() {
		return r5EventPoints;
	}
	
	public R5EVENTS getR5Events() {
		return r5Events;
	}
	
	public R5EVENTSMEC getR5Eventsmec() {
		// Paired with setR5EventsMEC; both use the r5Eventsmec field.
		return r5Eventsmec;
	}
	
	public R5ISSUERETURNTRANSACTIONS getR5IRPTrans() {
		// Paired with setR5IRParts; both read and write r5IRTrans.
		return r5IRTrans;
	}

	public R5INSPECTIONTASKS getR5InspectionTasks() {
		return r5InspectionTasks;
	}
	
	public List<R5INSPECTIONTASKS> getR5ListTasks() {
		// Returns the same list object that was passed to setR5ListTasks, or null if none was set.
		return r5Tasks;
	}

	public R5LOCATION getR5Location() {
		return r5Location;
	}

	public R5MATLPARTS getR5MatlParts() {
		return r5MatlParts;
	}
	
	public R5MISCCOSTS getR5MiscCosts() {
		return r5MiscCosts;
	}

	public R5POSITIONEQUIPMENT getR5PositionEquipment() {
		return r5PositionEquipment;
	}

	public R5SYSTEMEQUIPMENT getR5SystemEquipment() {
		return r5SystemEquipment;
	}

	public R5ASSETINVENTORYPARAMS getR5assetinventoryparams()
	{
		return r5assetinventoryparams;
	}

	public R5ASSETINVENTORYRESULTS getR5assetinventoryresults()
	{
		return r5assetinventoryresults;
	}

	public R5FLEXSQL getR5flexSql(){
		return r5flexSql;
	}
	public R5OBJECTS getR5objects()
	{
		return r5objects;
	}

	public R5STOCKTAKELINES getR5stacktokelines()
	{
		// Paired with setR5stocktakelines; both use the R5stocktakelines field.
		return R5stocktakelines;
	}

	public R5STRUCTURES getR5structures()
	{
		return r5structures;
	}

	public R5TRANSACTIONS getR5transactions()
	{
		return r5transactions;
	}

	/**
	 * These Boolean getters return whatever the matching setter stored, including null; unboxing a
	 * null result to boolean throws NullPointerException.
	 */
	public Boolean getisPMWorkOrderDisplayed() { return isPMWorkOrderDisplayed; }

	public Boolean getisRecordChanged() {
		return isRecordChanged;
	}

	public Boolean getisSelectedYES() {
		return isSelectedYES;
	}

	public String getselectedBinCode() {
		// Backed by selectBCode, written by setselectedBinCode; null until set.
		return selectBCode;
	}


	public void setAction(String acn) {
		action = acn;
	}

	public void setActivitySelected(String ac) {
		activitySelected = ac;
	}

	public void setFileType(String ft) {
		fileType = ft;
	}

	public void setFileUri(Uri fp) {
		fileUri = fp;
	}
	
	public void setLastActivityCode(String actCode) {
		ActivityCode = actCode;
	}
	
	public void setListData(List<String[]> sl) {
		listData = sl;
	}

	public void setLocalizedStrings(HashMap<String, String> locStr) {
		// Replaces the whole map by reference; passing null makes the next getLocalizedStrings
		// call start a new empty map.
		localizedStrings = locStr;
	}
	
	public void setLogInUser(EAMUser eu) {
		// The stored EAMUser is shared, so later changes to its fields show through getLogInUser.
		logInUser = eu;
	}
	
	public void setLovData(EAMLOVData ed) {
		lovData = ed;
	}
	
	public void setLovVal(String[] lovdes) {
		lovVal = lovdes;
	}
	
	public void setR5ActCheckLists(R5ACTCHECKLISTS chkLst) {
		r5actChkList = chkLst;
	}
	
	public void setR5Activities(R5ACTIVITIES actDetail) {
		r5Activities = actDetail;
	}

	public void setR5AddCosts(R5ADDCOSTS ac) {
		r5addcosts = ac;
	}

	public void setR5AddDetails(R5ADDETAILS r5ad) {
		r5AddDetails = r5ad;
	}
	
	public void setR5Assetcna(R5ASSETCNA r5ac) {
		r5Assetcna = r5ac;
	}
	
	public void setR5ConfigSettings(R5CONFIGSETTINGS settings){
		r5configsettings = settings;
	}
	
	public void setR5EVENTSHOSPITALITY(R5EVENTSHOSPITALITY d) {
		mR5EVENTSHOSPITALITY = d;
	}
	
	public void setR5EventPoints(R5EVENTPOINTS r5ep) {
		r5EventPoints = r5ep;
	}
	
	public void setR5Events(R5EVENTS r5ev) {
		r5Events = r5ev;
	}

	public void setR5EventsMEC(R5EVENTSMEC r5evmec) {
		r5Eventsmec = r5evmec;
	}
	
	public void setR5IRParts(R5ISSUERETURNTRANSACTIONS r5ep) {
		r5IRTrans = r5ep;
	}
	
	public void setR5InspectionTasks(R5INSPECTIONTASKS r5it) {
		r5InspectionTasks = r5it;
	}
	
	public void setR5ListTasks(List<R5INSPECTIONTASKS> r5it) {
		// Keeps the caller's list itself, so adding to or removing from it later changes what
		// getR5ListTasks returns.
		r5Tasks = r5it;
	}
	
	public void setR5Location(R5LOCATION r5it) {
		r5Location = r5it;
	}

	public void setR5MatlParts(R5MATLPARTS r5mp) {
		r5MatlParts = r5mp;
	}
	
	public void setR5MiscCosts(R5MISCCOSTS r5mc) {
		r5MiscCosts = r5mc;
	}
	public void setR5PositionEquipment(R5POSITIONEQUIPMENT r5ean) {
		r5PositionEquipment = r5ean;
	}
	
	public void setR5SystemEquipment(R5SYSTEMEQUIPMENT r5ean) {
		r5SystemEquipment = r5ean;
	}
	public void setR5assetinventoryparams(R5ASSETINVENTORYPARAMS r5aip)
	{
		r5assetinventoryparams = r5aip;
	}

	public void setR5assetinventoryresults(R5ASSETINVENTORYRESULTS r5air)
	{
		r5assetinventoryresults = r5air;
	}

	public void setR5stocktakelines(R5STOCKTAKELINES R5sl)
	{
		R5stocktakelines = R5sl;
	}

	public void setR5objects(R5OBJECTS r5obj)
	{r5objects=r5obj; }

	public void setR5flexSql(R5FLEXSQL fsq)
	{r5flexSql=fsq;}

	public void setR5structures(R5STRUCTURES r5str)
	{
		r5structures = r5str;
	}

	public void setR5transactions(R5TRANSACTIONS r5trans)
	{ r5transactions = r5trans;}
	public void setisPMWorkOrderDisplayed(Boolean displayed){ isPMWorkOrderDisplayed = displayed ; }

	public void setisRecordChanged(Boolean isTrue) {
		isRecordChanged=isTrue;
	}

	public void setisSelectedYES(Boolean isYtRue) {
		isSelectedYES=isYtRue;
	}

	public void setselectedBinCode(String bCode) {
		selectBCode = bCode;
	}

}
