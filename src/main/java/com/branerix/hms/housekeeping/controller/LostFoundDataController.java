/*
 * Fetches, reads, updates and adds lost-and-found items through Query, and builds the pick-list
 * (LOV) definitions used by the item form. Every request method sets this controller as the query
 * delegate, so results come back through QueryOnComplete. QueryOnComplete sorts each result by
 * request type and entity name, then relays it with notify, a NotificationType and a userInfo map.
 * List loads keep two lists: the latest result, and a full list that a filtered search patches in
 * place. The search flag is set when a list request is built, and when the grid arrives it decides
 * which of the two lists the result replaces.
 */
package com.branerix.hms.housekeeping.controller;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.model.LostAndFound;
import com.branerix.hms.housekeeping.services.FilterJoinerType;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.Query;
import com.branerix.hms.housekeeping.services.QueryEventHandler;
import com.branerix.hms.housekeeping.services.QueryParameterOperatorType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponse;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LostFoundDataController extends HMSBaseController implements QueryEventHandler{

	/**
	 * Rows from the most recent grid response, filtered or not; this is the list that refreshList
	 * sends under RESULT_DATA.
	 */
	public List<LostAndFound> mListLostAndFoundList;
	/**
	 * After an unfiltered load this is the same list object as mListLostAndFoundList; after a
	 * filtered load it is kept, and only its matching entries are swapped for the newer copies.
	 */
	public List<LostAndFound> mListLostAndFoundListFull;
	
	/**
	 * Set in getLostFoundItemsList before the request goes out and read in QueryOnComplete when
	 * the grid arrives, so it reflects the most recently built request; it is true only when
	 * searchText was non-null.
	 */
	private Boolean lostFoundRefreshWithFilters = false;
	
	/**
	 * Display names that getLOVDataSource compares with LOVName to choose which pick list to
	 * build.
	 */
	public static final String TXT_LF_CONFIRMATION = "Confirmation Number";
	public static final String TXT_LF_RETURNSTATUS = "Return Status";
	public static final String TXT_LF_COUNTRY = "Country";
	public static final String TXT_LF_STATE = "State/Province";
	public static final String TXT_LF_ITEMTYPE = "Item Type";
	public static final String TXT_LF_ZIP = "Zip/Postal";
	
	/**
	 * Kept from the last getLostFoundItems call; only FOUND, LOST or ALL, in any letter case,
	 * produce a request.
	 */
	private String lostFoundType = null;
	
	/**
	 * Maps the type to a code string that becomes the last getGrid argument. One set of three
	 * codes is used when GenericUtility.enableFeature accepts the session's server build version
	 * against "3.8.2", another set otherwise. Example: type "lost" on a build the check rejects
	 * sends "903". Any other type sends no request, so no notification follows.
	 */
	public void getLostFoundItems(String room, String searchText, String lostFoundType, String confirmationNumber){
		this.lostFoundType = lostFoundType;
		if(GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.8.2").booleanValue()) {
			if(this.lostFoundType.equalsIgnoreCase("FOUND")){
				getLostFoundItemsList(room, searchText,"2479", confirmationNumber);
			}else if(this.lostFoundType.equalsIgnoreCase("LOST")){
				getLostFoundItemsList(room, searchText,"2480", confirmationNumber);
			}else if(this.lostFoundType.equalsIgnoreCase("ALL")){
				getLostFoundItemsList(room, searchText,"2483", confirmationNumber);
			}	
		}else {
			if(this.lostFoundType.equalsIgnoreCase("FOUND")){
				getLostFoundItemsList(room, searchText,"902", confirmationNumber);
			}else if(this.lostFoundType.equalsIgnoreCase("LOST")){
				getLostFoundItemsList(room, searchText,"903", confirmationNumber);
			}else if(this.lostFoundType.equalsIgnoreCase("ALL")){
				getLostFoundItemsList(room, searchText,"906", confirmationNumber);
			}
		}
		
	}
	
	/**
	 * Builds the grid query from the login property (as an optional parameter) and an equality
	 * filter on room. A confirmation number adds an equality filter on pmsconfirmationnumber.
	 * searchText adds contains filters on itemname and on description, joined as passed. An empty
	 * string is not null, so "" still adds these filters.
	 */
	private void getLostFoundItemsList(String room, String searchText, String lostFoundCode, String confirmationNumber){
		
		Query query = new Query();
		QueryParameters queryParams = new QueryParameters();
		queryParams.addOptionalParameter("parameter.org", Utility.getSession().getLoginDetails().getProperty(), "STRING");
		queryParams.addFilter("room", room, QueryParameterOperatorType.QueryParameterOperatorEqual);
		
		if(confirmationNumber != null){
			queryParams.addFilter("pmsconfirmationnumber", confirmationNumber, QueryParameterOperatorType.QueryParameterOperatorEqual, FilterJoinerType.FilterJoinerAnd, false, false, 1);
		}
		if(searchText != null){
			// Recorded here so that QueryOnComplete patches the full list instead of replacing it.
			lostFoundRefreshWithFilters = true;
			queryParams.addFilter("itemname", searchText, QueryParameterOperatorType.QueryParameterOperatorContains, FilterJoinerType.FilterJoinerOr, true, false, 2);
			queryParams.addFilter("description", searchText, QueryParameterOperatorType.QueryParameterOperatorContains, FilterJoinerType.FilterJoinerAnd, false, true, 3);
		}else{
			lostFoundRefreshWithFilters = false;
		}	
		query.delegate = this;
		// If it is 3.8.2 then pass BCLFND Grid , else OSLFND Grid 
		query.getGrid(GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(), "3.8.2").booleanValue() ? "BCLFND" : "OSLFND", "OSLFND", GridQueryType.GridQueryTypeList, 1000, 1, queryParams, lostFoundCode);
	}
	
	@Override
	public void QueryOnComplete(QueryResponse response) {
		if(response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			
			if(response.requestType == QueryRequestType.QueryRequestTypeGetModel) {
				
				if(response.entityName.equals("LostAndFound")) {
					// Only the first element of response.data is used; listeners receive it under
					// the key lfDetail.
					LostAndFound lfDetail = (LostAndFound) response.data.get(0);
					HashMap<String, Object> userInfo = new HashMap<String, Object>();
					userInfo.put("lfDetail", lfDetail);
					notify(userInfo,NotificationType.refreshDetail);
				}
			}else if(response.requestType == QueryRequestType.QueryRequestTypeSync) {
								
				if(response.entityName.equals("LostAndFound")) {
					HashMap<String, Object> userInfo = new HashMap<String, Object>();
					// Sync and add results carry no data, so the empty map only signals success.
					notify(userInfo,NotificationType.updateSuccessful);
				}
				
			}else if(response.requestType == QueryRequestType.QueryRequestTypeAdd) {
								
				if(response.entityName.equals("LostAndFound")) {
					HashMap<String, Object> userInfo = new HashMap<String, Object>();
					notify(userInfo,NotificationType.addSuccessful);
				}
				
			}else if(response.entityName.equals("OSLFND") || response.entityName.equals("BCLFND")) {
				GridData itemList = response.gridData;
				List<LostAndFound> tempMListLostAndFoundList;
				// Grid rows are converted to LostAndFound objects before either list field is
				// touched.
				tempMListLostAndFoundList = populateLostFoundItemsData(response.gridData);
				// An unfiltered load gives both fields the same list instance. A filtered load
				// replaces only the current list, and the full list keeps its rows with matching
				// items refreshed.
				if(!lostFoundRefreshWithFilters){
					mListLostAndFoundList = tempMListLostAndFoundList;
					mListLostAndFoundListFull = tempMListLostAndFoundList;
				}else{
					mListLostAndFoundList = tempMListLostAndFoundList;
					refreshFullLostFoundList();
				}
				
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("RESULT_DATA", mListLostAndFoundList);
				notify(userInfo,NotificationType.refreshList);
				return;
			}
		}else{
			if(response.faultCode != null) {
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("MSG", response.fault);
				notify(userInfo,NotificationType.ShowMsg);
			} else {
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("MSG",Utility.getResources().getString(R.string.str_error_connecting_to_server_please_try_again));
				notify(userInfo,NotificationType.ShowMsg);
			}
		}
	}
	
	/**
	 * Converts each grid row index into one LostAndFound, so an empty grid gives an empty list.
	 * Every text field passes through GenericUtility.blankIfNull except reportedFound and
	 * reportedLost, which are stored exactly as getFieldAsString returns them.
	 */
	private List<LostAndFound> populateLostFoundItemsData(GridData gridData) {
		List<LostAndFound> edr = new ArrayList<LostAndFound>();
		for (int i=0;i<gridData.fieldValues.size();i++) {
			String itemId = gridData.getFieldAsString("itemid", i);
			String itemName = gridData.getFieldAsString("itemname", i);
			String description = gridData.getFieldAsString("description", i);
			String contactFirstName = gridData.getFieldAsString("contactfirstname", i);
			String contactLastName = gridData.getFieldAsString("contactlastname", i);
			String dateFound = gridData.getFieldAsString("datefound", i);
			String dateLost = gridData.getFieldAsString("datelost", i);
			String notes = gridData.getFieldAsString("notes", i);
			String reportedFound = gridData.getFieldAsString("reportedfound", i);
			String reportedLost =  gridData.getFieldAsString("reportedlost", i);
			String roomNumber =  gridData.getFieldAsString("room", i);
			
			LostAndFound lfDetail = new LostAndFound();
			lfDetail.setItemId(GenericUtility.blankIfNull(itemId));
			lfDetail.setItemName(GenericUtility.blankIfNull(itemName));
			lfDetail.setItemDesc(GenericUtility.blankIfNull(description));
			lfDetail.setContactFirstName(GenericUtility.blankIfNull(contactFirstName));
			lfDetail.setContactLastName(GenericUtility.blankIfNull(contactLastName));
			lfDetail.setDateFound(GenericUtility.blankIfNull(dateFound));
			lfDetail.setDateLost(GenericUtility.blankIfNull(dateLost));
			lfDetail.setNotes(GenericUtility.blankIfNull(notes));
			lfDetail.setReportedFound(reportedFound);
			lfDetail.setReportedLost(reportedLost);
			lfDetail.setRoom(GenericUtility.blankIfNull(roomNumber));
			
			edr.add(lfDetail);
			
		}
		return edr;
	}
	
	/**
	 * Does nothing unless both lists exist. It collects the item ids of the filtered result, then
	 * walks the full list by index. For each entry whose id is in that collection, it inserts the
	 * filtered object found at the same position in the id list at the entry's index, then removes
	 * the old entry by object.
	 */
	private void refreshFullLostFoundList(){
		List<String> filteredItemIdsFromServer;
		if(mListLostAndFoundListFull != null && mListLostAndFoundList != null){
			filteredItemIdsFromServer = new ArrayList<String>();
			for (LostAndFound filtereditemId : mListLostAndFoundList) {
				filteredItemIdsFromServer.add(filtereditemId.itemId);
			}
			for(int i=0; i<mListLostAndFoundListFull.size(); i++){
				LostAndFound item = mListLostAndFoundListFull.get(i);
				String itemId = item.getItemId();
				if(filteredItemIdsFromServer.contains(itemId)){
					int itemIndex = filteredItemIdsFromServer.indexOf(itemId);
					mListLostAndFoundListFull.add(i, mListLostAndFoundList.get(itemIndex));
					mListLostAndFoundListFull.remove(item);
				}
			}
		}
	}
	
/**
 * Requests one item's full model by itemId and login property; QueryOnComplete sends the returned
 * LostAndFound as refreshDetail.
 */
public void getLostFoundItemDetails(String itemID)
{
	Query query = new Query();
	QueryParameters queryParams = new QueryParameters();
	queryParams.addField("itemId", itemID);
	queryParams.addField("property",Utility.getSession().getLoginDetails().getProperty());
	query.delegate = this;
	query.getModel("LostAndFound", queryParams);
}
	
 /**
  * Returns a pick-list description for the named field; an unrecognised name gives an LOVData with
  * only lovName set. lovFields, lovFieldsID and lovFieldsVisible are parallel semicolon-separated
  * lists: for example "Description;Code" pairs with "description;codevalue" and flags "+;-".
  * lovKeyField names one of the id columns. The current value, blank if null, becomes the single
  * default.
  */
 public LOVData getLOVDataSource(String LOVName, String selectedValue, String criteriaFilterValue, String criteriaFilterValue2)
 {

 	LOVData mLOVData = new LOVData();
 	mLOVData.lovName = LOVName;
 	
 	if(TXT_LF_CONFIRMATION.equals(LOVName)){
 	mLOVData.lovTitle = Utility.getResources().getString(R.string.str_confirmation_number);
 	mLOVData.lovGridName = "LVCONFIRMATIONNO";
 	mLOVData.lovUserFunction = "LVCONFIRMATIONNO";
 	mLOVData.lovGridType = "LOV";
 	mLOVData.queryParameters.addOptionalParameter("control.property", Utility.getSession().getLoginDetails().getProperty(),"text");
 	mLOVData.queryParameters.addFilter("confirmationnumber", "%@", QueryParameterOperatorType.QueryParameterOperatorContains);
 	// The confirmation-number list is narrowed to the room passed as criteriaFilterValue.
 	mLOVData.queryParameters.addFilter("room", criteriaFilterValue, QueryParameterOperatorType.QueryParameterOperatorEqual);
 	mLOVData.lovFields = "Confirmation Number;Room;Arrival Date;Departure Date;Status;Updated";
 	mLOVData.lovKeyField = "confirmationnumber";
 	mLOVData.lovFieldsID = "confirmationnumber;room;arrivaldate;departuredate;status;updated";
 	mLOVData.lovFieldsIDDataType = "string;string;date;date;string;datetime";
 	mLOVData.lovFieldsVisible = "+;+;+;+";
 	mLOVData.lovShowClearButton = true;
 	mLOVData.lovDefaultValuesList = new String[]{GenericUtility.blankIfNull(selectedValue)};
 	}
 	else if(TXT_LF_RETURNSTATUS.equals(LOVName))
 	{
 		mLOVData.lovTitle = Utility.getResources().getString(R.string.str_return_status);
 		mLOVData.lovGridName = "LVCODEVALUE";
 		mLOVData.lovUserFunction = "LVCODEVALUE";
 		mLOVData.lovGridType = "LOV";
 		mLOVData.queryParameters.addOptionalParameter("control.property", Utility.getSession().getLoginDetails().getProperty(),"text");
 		mLOVData.queryParameters.addOptionalParameter("param.codetypevalue","LOSTST","text");
 		mLOVData.lovFields = "Description;Code";
 		mLOVData.lovKeyField = "description";
 		mLOVData.lovFieldsID = "description;codevalue";
 		mLOVData.lovFieldsVisible = "+;-";
 		mLOVData.lovShowClearButton = true;
 		mLOVData.lovDefaultValuesList = new String[]{GenericUtility.blankIfNull(selectedValue)};

 	}
 	else if(TXT_LF_COUNTRY.equals(LOVName))
 	{
 		mLOVData.lovTitle = Utility.getResources().getString(R.string.str_country);
 		mLOVData.lovGridName = "LVCODEVALUE";
 		mLOVData.lovUserFunction = "LVCODEVALUE";
 		mLOVData.lovGridType = "LOV";
 		mLOVData.queryParameters.addOptionalParameter("param.codetypevalue","CONTRY","text");
 		mLOVData.queryParameters.addFilter("description", "%@", QueryParameterOperatorType.QueryParameterOperatorContains);
 		mLOVData.lovFields = "Description;Code";
 		mLOVData.lovKeyField = "description";
 		mLOVData.lovFieldsID = "description;codevalue";
 		mLOVData.lovFieldsVisible = "+;-";
 		mLOVData.lovShowClearButton = true;
 		mLOVData.lovDefaultValuesList = new String[]{GenericUtility.blankIfNull(selectedValue)};

 	}
 	else if(TXT_LF_STATE.equals(LOVName))
 	{
 		mLOVData.lovTitle = Utility.getResources().getString(R.string.str_stateprovince);
 		mLOVData.lovGridName = "LVCODEVALUE";
 		mLOVData.lovUserFunction = "LVCODEVALUE";
 		mLOVData.lovGridType = "LOV";
 		// State and province codes are scoped by criteriaFilterValue, sent as the category code.
 		mLOVData.queryParameters.addOptionalParameter("param.categorycodevalue", criteriaFilterValue,"text");
 		mLOVData.queryParameters.addOptionalParameter("param.codetypevalue","STPRCD","text");
 		mLOVData.lovFields = "Description;Code";
 		mLOVData.lovKeyField = "description";
 		mLOVData.lovFieldsID = "description;codevalue";
 		mLOVData.lovFieldsVisible = "+;-";
 		mLOVData.lovShowClearButton = true;
 		mLOVData.lovDefaultValuesList = new String[]{GenericUtility.blankIfNull(selectedValue)};

 	}
 	else if(TXT_LF_ZIP.equals(LOVName))
 	{
 		mLOVData.lovTitle = Utility.getResources().getString(R.string.str_zippostal);
 		mLOVData.lovGridName = "LVZIP";
 		mLOVData.lovUserFunction = "LVZIP";
 		mLOVData.lovGridType = "LOV";
 		// Postal codes are narrowed by the state in criteriaFilterValue and the country in
 		// criteriaFilterValue2.
 		mLOVData.queryParameters.addOptionalParameter("param.stateprovince", criteriaFilterValue, "text");
 		mLOVData.queryParameters.addOptionalParameter("param.country", criteriaFilterValue2, "text");
 		mLOVData.lovFields = "Zip/Postal;City;State;Country";
 		mLOVData.lovKeyField = "postalcode";
 		mLOVData.lovFieldsID = "postalcode;city;statedesc;countrydesc";
 		mLOVData.lovFieldsVisible = "+;+;-;-";
 		mLOVData.lovShowClearButton = true;
 		mLOVData.lovDefaultValuesList = new String[]{GenericUtility.blankIfNull(selectedValue)};
 	}
 	else if(TXT_LF_ITEMTYPE.equals(LOVName))
 	{
 		// The title is the fixed constant text, not a string resource.
 		mLOVData.lovTitle = TXT_LF_ITEMTYPE;
 		mLOVData.lovGridName = "LVCODEVALUE";
 		mLOVData.lovUserFunction = "LVCODEVALUE";
 		mLOVData.lovGridType = "LOV";
 		mLOVData.queryParameters.addOptionalParameter("param.categorycodevalue", criteriaFilterValue, "text");
 		mLOVData.queryParameters.addOptionalParameter("param.codetypevalue","LOSTTY","text");
 		mLOVData.lovFields = "Description;Code";
 		mLOVData.lovKeyField = "description";
 		mLOVData.lovFieldsID = "description;codevalue";
 		mLOVData.lovFieldsVisible = "+;-";
 		mLOVData.lovShowClearButton = true;
 		mLOVData.lovDefaultValuesList = new String[]{GenericUtility.blankIfNull(selectedValue)};
 	}
 	
 	return mLOVData;

 }	
	
/**
 * Sends the edited item as an update; QueryOnComplete reports a successful LostAndFound sync as
 * updateSuccessful.
 */
public void syncLostFoundWS(LostAndFound lfDetail){
	
	Query query = new Query();
	query.delegate = this;
	query.updateModel(lfDetail);
}	

/**
 * Sends a new item; QueryOnComplete reports a successful LostAndFound add as addSuccessful.
 */
public void addLostFoundWS(LostAndFound lfDetail){
	
	Query query = new Query();
	query.delegate = this;
	query.addModel(lfDetail);
}	

	/**
	 * Each constant tags one kind of result that QueryOnComplete sends through notify.
	 */
	public enum NotificationType {
		ShowMsg, refreshList, refreshDetail,updateSuccessful, addSuccessful, 
	}
	
	
}
