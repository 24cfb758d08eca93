/*
 * Callback contract through which version-check results reach the caller.
 */
package com.branerix.hms.housekeeping.eam.VerMisMatch;

public interface IVersionMismatchCallbackDelegate {

	void callbackdelegateSuccessMethod(Object pResult);
	void callbackdelegateFailedMethod(Object pResult);
	
}
