/*
 * Callback that receives an enum result once a background method finishes.
 */
package com.branerix.hms.housekeeping.eam.services;

public interface IExecuteMethodInBackground {

	public void onPostMethodExecution(Enum result);
}
