/*
 * Lists, reads, adds and updates guest notes for a reservation stay, and builds the note category
 * pick list. Each request method sets this controller as the Query delegate, so results arrive in
 * QueryOnComplete. QueryOnComplete reports a note model as refreshDetail, add and sync successes
 * as addSuccessful and updateSuccessful, and a BCRMHSKP_NOTE grid as refreshList of Note objects;
 * failures become ShowMsg. No state is kept between calls.
 */
package com.branerix.hms.housekeeping.controller;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.model.Note;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.Query;
import com.branerix.hms.housekeeping.services.QueryEventHandler;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponse;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteController extends HMSBaseController implements QueryEventHandler {

	/**
	 * LOV name recognised by getLOVDataSource.
	 */
	public final static String TXT_LF_CATEGORY = "Category";

	/**
	 * Only the stay id is sent; unlike the message and lost-and-found loads, no property parameter
	 * is added.
	 */
	public void getGuestNotes(String stayId){
		Query query = new Query();
		QueryParameters queryParams = new QueryParameters();
		queryParams.addOptionalParameter("parameter.reservationstayid",stayId,"STRING");
		query.delegate = this;
		query.getGrid("BCRMHSKP_NOTE", "BCRMHSKP_NOTE", GridQueryType.GridQueryTypeList, 200, 1, queryParams, "");
		
	}

	@Override
	public void QueryOnComplete(QueryResponse response) {
		// The request-type chain and the grid-name check are separate tests, so a grid response is
		// matched by entity name whatever its request type.
		if(response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			
			if(response.requestType == QueryRequestType.QueryRequestTypeGetModel) {
				
				if(response.entityName.equals("Note")) {
					// Only the first element of response.data is used, sent under the key
					// NoteDetail.
					Note note = (Note) response.data.get(0);
					HashMap<String, Object> userInfo = new HashMap<String, Object>();
					userInfo.put("NoteDetail", note);
					notify(userInfo,NotificationType.refreshDetail);
				}
			}else if(response.requestType == QueryRequestType.QueryRequestTypeAdd) {
								
				if(response.entityName.equals("Note")) {
					HashMap<String, Object> userInfo = new HashMap<String, Object>();
					notify(userInfo,NotificationType.addSuccessful);
				}
				
			}else if(response.requestType == QueryRequestType.QueryRequestTypeSync) {
				if(response.entityName.equals("Note")) {
					HashMap<String, Object> userInfo = new HashMap<String, Object>();
					notify(userInfo,NotificationType.updateSuccessful);
				}
			}
			
			if(response.entityName.equals("BCRMHSKP_NOTE")) {
				List<Note> mListNotes = populateNoteList(response.gridData);
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("RESULT_DATA", mListNotes);
				notify(userInfo,NotificationType.refreshList);
				return;
			}
		}else{
			// On failure, the server's fault text is shown when a fault code exists, otherwise the
			// localised connection error.
			if(response != null && response.faultCode != null) {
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
	 * Builds one Note per grid row, copying values exactly as getFieldAsString returns them with
	 * no blank-for-null step; an empty grid gives an empty list.
	 */
	private List<Note> populateNoteList(GridData gridData) {
		List<Note> mList = new ArrayList<Note>();
		Note note;
		for (int i=0;i<gridData.fieldValues.size();i++) {
			
			note = new Note();
			
			note.setCategoryCodeDesc(gridData.getFieldAsString("categorycode_desc", i));
			note.setSourceDesc(gridData.getFieldAsString("source_desc", i));
			note.setNote(gridData.getFieldAsString("note", i));
			note.setCommentID(gridData.getFieldAsString("commentid", i));
			note.setSource(gridData.getFieldAsString("source", i));
			note.setCategoryCode(gridData.getFieldAsString("categorycode", i));
			
			mList.add(note);
		}
		return mList;
	}
	
	/**
	 * Only the Category name is recognised; any other name returns an LOVData with just lovName
	 * set. The category list is a code-value list filtered by the login property and a fixed code
	 * type, with the current value, blank if null, as its single default.
	 */
	public LOVData getLOVDataSource(String LOVName, String selectedValue, String criteriaFilterValue, String criteriaFilterValue2)
	{

		LOVData mLOVData = new LOVData();
		mLOVData.lovName = LOVName;
		
 if(TXT_LF_CATEGORY.equals(LOVName)) {
			
 				mLOVData.lovTitle = Utility.getResources().getString(R.string.str_category);
				mLOVData.lovGridName = "LVCODEVALUE2";
				mLOVData.lovUserFunction = "LVCODEVALUE2";
				mLOVData.lovGridType = "LOV";
				mLOVData.queryParameters.addOptionalParameter("control.property", Utility.getSession().getLoginDetails().getProperty(),"text");
		 		mLOVData.queryParameters.addOptionalParameter("param.codetypevalue","COMCAT","text");
				mLOVData.lovFields = "Description;Code";
				mLOVData.lovKeyField = "description";
				mLOVData.lovFieldsID = "description;codevalue";
				mLOVData.lovFieldsIDDataType = "string;string";
				mLOVData.lovFieldsVisible = "+;-";
				mLOVData.lovShowClearButton = true;
				mLOVData.lovDefaultValuesList = new String[]{GenericUtility.blankIfNull(selectedValue)};
			}
		
		
		return mLOVData;

	}
	
	/**
	 * Sends a new note; QueryOnComplete reports a successful Note add as addSuccessful.
	 */
	public void addNotesWS(Note inNote){
		
		Query query = new Query();
		query.delegate = this;
		query.addModel(inNote);
	}	
	
	/**
	 * Sends an edited note; QueryOnComplete reports a successful Note sync as updateSuccessful.
	 */
	public void syncNotesWS(Note inNote){
		
		Query query = new Query();
		query.delegate = this;
		query.updateModel(inNote);
	}	
	/**
	 * Fetches one note by comment id; QueryOnComplete sends the returned model as refreshDetail.
	 */
	public void getNoteDetail(String commentID)
	{
		
		Query query = new Query();
		QueryParameters queryParams = new QueryParameters();
		queryParams.addField("commentID",commentID);
		query.delegate = this;
		query.getModel("Note", queryParams);
		
	}
	/**
	 * Kinds of result this controller sends through notify.
	 */
	public enum NotificationType {
		ShowMsg, refreshList,refreshDetail, addSuccessful, updateSuccessful
	}

}
