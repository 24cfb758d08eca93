/*
 * Stand-in for the ksoap2 library (not served by any Maven registry), kept under stubs/ksoap2.
 * Written for this app from its callers; it holds only what the app uses.
 */
package org.ksoap2.transport;

/**
 * The HTTPS transport that keeps the connection open between calls: the same calls as
 * HttpTransportSE on an https URL, without asking the server to close the connection.
 */
public class KeepAliveHttpsTransportSE extends HttpTransportSE {
    public KeepAliveHttpsTransportSE(String url, int timeout) {
        super(url, timeout);
        closeConnection = false;
    }
}
