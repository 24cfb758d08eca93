package com.branerix.hms.housekeeping.eam.services;

import android.os.AsyncTask;

import com.branerix.hms.housekeeping.utils.Logger;

/**
 * Runs a public no-argument method of an object off the UI thread. execute(target, methodName,
 * result) calls target.methodName() by name, then hands result to mOnPostExecutionDelegate on the
 * UI thread.
 */
public class ExecuteMethodInBackground extends AsyncTask<Object, Void, Enum> {

	public IExecuteMethodInBackground mOnPostExecutionDelegate;

	@Override
	protected Enum doInBackground(Object... params) {
		Object target = params[0];
		try {
			target.getClass().getMethod((String) params[1]).invoke(target);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return (Enum) params[2];
	}

	@Override
	protected void onPostExecute(Enum result) {
		if (mOnPostExecutionDelegate != null)
			mOnPostExecutionDelegate.onPostMethodExecution(result);
	}
}
