/*
 * Gives each controller one observer that receives both its notifications, through Utility.notify,
 * and its session timeouts. It also supplies default hooks for list-of-values, picker and record
 * data that return null or do nothing until a subclass overrides them.
 */
package com.branerix.hms.housekeeping.controller;

import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.model.RecordData;

import java.util.HashMap;

/**
 * File : HMSBaseController.java
 * 
 * This class is the base class for the controllers of this app
 * 
 * */

public abstract class HMSBaseController  {

	public AdvanceLoginSessionTimeoutHandler observer;

	public void notify(HashMap<String, Object> userInfo, Enum notificationType) {
		Utility.notify(observer, userInfo, notificationType);
	}

	/**
	 * Needs observer to be set beforehand, since it is called directly.
	 */
	public void handleSessionTimeout(String exceptionMessage){
		observer.handleSessionTimeoutAdvanceLogin(exceptionMessage);
	}

	// Methods for handling HMS GridData
	public GridData getLOVDBData(String fieldName) {
		return null;
	}

	public LOVData getLOVDataSource(String fieldName) {
		return null;
	}

	public HashMap<String, Object> getPickerData(String fieldName) {
		return null;
	}

	public RecordData getRecordData() {
		return null;
	}

	public void updateFieldValue(String value, String[] fieldNamesArray) {

	}

	public enum RecordViewNotificationType {
		refreshRecordView,
		showRecordViewError
	}

}
