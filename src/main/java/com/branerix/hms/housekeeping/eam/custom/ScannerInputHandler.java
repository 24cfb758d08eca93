/*
 * Callback contract for delivering scanner input along with an accompanying string array.
 */
package com.branerix.hms.housekeeping.eam.custom;

public interface ScannerInputHandler 
{
	public void notifyScannerInput(String input, String srtArray[]);
}
