package com.branerix.hms.housekeeping.eam.utils;

import android.os.AsyncTask;

import com.branerix.hms.housekeeping.eam.services.ReachabilityTest;
import com.branerix.hms.housekeeping.utils.Logger;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Checks in the background that the EAM server of the session user accepts connections, then
 * reports to observer on the UI thread with the execute arguments and the outcome.
 */
public class ConnectionCheck extends AsyncTask<Object, Void, Boolean> {

	private static final int CONNECT_TIMEOUT = 10000;

	public ConnectionHandler observer;
	private Object[] mParams;

	@Override
	protected Boolean doInBackground(Object... params) {
		mParams = params;
		if (!ReachabilityTest.isEAMServerAvailable())
			return false;
		Socket socket = new Socket();
		try {
			URL url = new URL(EAMGenericUtility.getSessionUser().getServerURL().trim());
			int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
			socket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT);
			return true;
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (observer != null)
			observer.connectionCheck(mParams, result);
	}
}
