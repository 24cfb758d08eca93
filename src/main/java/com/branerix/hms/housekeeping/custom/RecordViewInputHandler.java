/*
 * Callback through which a named field reports a changed value along with string parameters.
 */
package com.branerix.hms.housekeeping.custom;

public interface RecordViewInputHandler {
	public void notifyValueChange(String fieldName,String[] params);
}
