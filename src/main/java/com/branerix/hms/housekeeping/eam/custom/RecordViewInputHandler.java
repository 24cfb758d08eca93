/*
 * Callback contract for receiving a changed value together with an accompanying string array.
 */
package com.branerix.hms.housekeeping.eam.custom;

public interface RecordViewInputHandler 
{
	public void notifyValueChange(String input, String srtArray[]);
}
