/*
 * Loads the messages for one reservation stay as a grid and hands them to listeners.
 * getGuestMessages sends the request with this controller as delegate. QueryOnComplete turns a
 * successful BCRMHSKP_MSG grid into Message objects and sends them as refreshList under
 * RESULT_DATA; on failure it sends ShowMsg.
 */
package com.branerix.hms.housekeeping.controller;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.Message;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.Query;
import com.branerix.hms.housekeeping.services.QueryEventHandler;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryResponse;
import com.branerix.hms.housekeeping.services.QueryResponseType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageController extends HMSBaseController implements QueryEventHandler {

	/**
	 * Both the stay id and the login property code go out as optional string parameters, and the
	 * result comes back through QueryOnComplete.
	 */
	public void getGuestMessages(String stayId){
		Query query = new Query();
		QueryParameters queryParams = new QueryParameters();
		queryParams.addOptionalParameter("parameter.reservationstayid",stayId,"STRING");
		queryParams.addOptionalParameter("parameter.propertycode", Utility.getSession().getLoginDetails().getProperty(),"STRING");
		query.delegate = this;
		query.getGrid("BCRMHSKP_MSG", "BCRMHSKP_MSG", GridQueryType.GridQueryTypeList, 200, 1, queryParams, "");

	}

	@Override
	public void QueryOnComplete(QueryResponse response) {
		// A successful response for any other entity is ignored. On failure, the server's fault
		// text is shown when a fault code is present, otherwise the localised connection error.
		if(response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			if(response.entityName.equals("BCRMHSKP_MSG")) {
				List<Message> mListMessages = populateMessageList(response.gridData);
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("RESULT_DATA", mListMessages);
				notify(userInfo,NotificationType.refreshList);
				return;
			}
		}else{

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
	 * Builds one Message per grid row and copies the text fields as returned. The completed,
	 * cancelled and urgent columns become booleans, where null or any value other than "+" gives
	 * false; an empty grid gives an empty list.
	 */
	private List<Message> populateMessageList(GridData gridData) {
		List<Message> mList = new ArrayList<Message>();
		Message message;
		for (int i=0;i<gridData.fieldValues.size();i++) {
			message = new Message();
			message.setTopic(gridData.getFieldAsString("topic", i));
			message.setMessage(gridData.getFieldAsString("reservationmessage", i));
			message.setTypeCode_desc(gridData.getFieldAsString("typecode_display", i));
			message.setToGuest(gridData.getFieldAsString("toguest", i));
			message.setFromGuest(gridData.getFieldAsString("fromguest", i));
			message.setPhone(gridData.getFieldAsString("phone", i));

			String completed = gridData.getFieldAsString("completed", i);
			// "+" marks a true flag
			boolean completed_b=false;
			if("+".equals(completed))
			{
				completed_b = true;
			}

		
			message.setCompleted(completed_b);
			
			String cancelled = gridData.getFieldAsString("cancelled", i);
			boolean cancelled_b=false;
			if("+".equals(cancelled))
			{
				cancelled_b = true;
			}
			
			message.setCancelled(cancelled_b);	
						
			
			
			message.setReminderDate(gridData.getFieldAsString("reminderdate", i));
			message.setReceivedDate(gridData.getFieldAsString("receiveddate", i));
			
			String urgent = gridData.getFieldAsString("urgent", i);
			boolean urgent_b=false;
			if("+".equals(urgent))
			{
				urgent_b = true;
			}

		
			message.setUrgent(urgent_b);
			message.setDepartmentCode_Desc(gridData.getFieldAsString("departmentcode_display", i));

			mList.add(message);
		}
		return mList;
	}

	/**
	 * Kinds of result this controller sends through notify.
	 */
	public enum NotificationType {
		ShowMsg, refreshList
	}

}
