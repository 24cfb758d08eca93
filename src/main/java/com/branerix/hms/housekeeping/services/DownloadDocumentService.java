/*
 * Logs in to the server named in GlobalInfo with form POSTs, then fetches a document using the
 * session cookie and optionally saves it to a file. downloadDocument reads the server address and
 * credentials, posts them first to logindisp and then to login, keeping the JSESSIONID each reply
 * sets. The final VIEWUDOC request sends that id and streams the body to the given path.
 * connectToURL carries state between calls in fields: mSessionID feeds the next request's cookie,
 * and mSaasCookie holds a load-balancer cookie that, once found, is reused for the rest of the
 * sequence. The calls must run in this order, because each request's cookie comes from the
 * previous reply.
 */
package com.branerix.hms.housekeeping.services;

import android.util.Log;

import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.GlobalInfo;
import com.branerix.hms.housekeeping.utils.WSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Logs in to the configured server and downloads documents from it.
 */
public final class DownloadDocumentService implements HostnameVerifier {

    private static final String TAG = "com.branerix.hms.housekeeping.services.DownloadDocumentService";
    private boolean mUnitTestMode = false;
    /**
     * Session id taken from the last reply's Set-Cookie header; it is sent as JSESSIONID whenever
     * hasCookie is true.
     */
    private String mSessionID = null;
    private String mSaasCookie = null;
    private boolean mCheckHostName = true;
    private String mServerName = "";
    private String mConnectionID = "";
    private String mUserID = "";
    private String mPassword = "";
    private byte[] mBytes = null;
    /**
     * Static, so the certificate fetch happens at most once per process across all instances, even
     * if a later download targets another host.
     */
    private static boolean certDownloaded = false;

    /**
     * "&"
     */
    private final static String AMPERSAND = "&";

    /**
     * "="
     */
    private final static String EQUALS = "=";

    /**
     * Logs in to the server and downloads the given document.
     *
     * @param documentName           Name of the document to be downloaded
     * @param downloadedFileFilePath Parameter to download file to the path specified. It can be null.
     * @return the absolute path of the downloaded file, or the session id if no path was given
     * @throws Exception
     */
    public String downloadDocument(final String documentName, final String downloadedFileFilePath) throws Exception {
        // Empty when no serverAddress is set; the URL built next then has no scheme, and new URL
        // throws MalformedURLException.
        mServerName = getServerNameAndCredentials();
        // Clears a load-balancer cookie left from an earlier download, so the first request sends
        // none and a fresh one can be picked up from its reply.
        mSaasCookie = null;
        // login display (hit for LB cookie)
        URL urlBaseDisplay = new URL(mServerName + "/web/base/logindisp");
        String dataString = getLoginDataString();
        // No session cookie is sent here; the JSESSIONID in the reply becomes the session used by
        // the login post.
        mSessionID = connectToURL(urlBaseDisplay, dataString, false, null);

        // login
        URL url = new URL(mServerName + "/web/base/login");
        // Sends the same credentials with the first session id; the id returned here replaces it
        // and is the one sent with the download request.
        mSessionID = connectToURL(url, dataString, true, null);

        final String encodedName = URLEncoder.encode(documentName, "UTF-8");
        // Encoding keeps spaces, & and = in the name from breaking the query, e.g. "a b&c" becomes
        // a+b%26c.
        url = new URL(mServerName + "/web/base/VIEWUDOC?filename=" + encodedName);

        // Empty data skips writing a body, so this POST carries only the cookies.
        String dataAreaText = connectToURL(url, "", true, downloadedFileFilePath);
        return dataAreaText;
    }

    /**
     * Opens one POST with the current cookies, writes dataString if it is non-blank and reads the
     * reply. It returns the absolute file path when downloadFilePath is given, otherwise the
     * JSESSIONID the reply set, or "" if it set none. If the server name starts with neither http:
     * nor https:, nothing is sent and the result is "" (or null when a path was given). Any
     * exception is logged and rethrown after the streams are closed.
     */
    private String connectToURL(final URL urlConBase, final String dataString,
                                final boolean hasCookie, final String downloadFilePath) throws Exception, IOException {

        String returnValue = null;
        String requestCookie = "";
        HttpURLConnection urlConnection = null;
        OutputStreamWriter osw = null;
        InputStream is = null;
        try {
            // The scheme is checked on the configured server name, not on urlConBase; the https
            // branch differs only by the one-time certificate step.
            if (getServerName() != null && getServerName().startsWith("https:")) {
                // For a host h this gives "h/web/base" for the certificate call; any port in the
                // URL is left out.
                String sHost = urlConBase.getHost() + "/web/base";
                if (!certDownloaded) {
                    WSUtils.getHttpsCertificate(sHost);
                    certDownloaded = true;
                }
                urlConnection = (HttpURLConnection) urlConBase.openConnection();
                urlConnection.setRequestMethod("POST");
                // Asks the server to close the connection after this reply instead of keeping it
                // alive.
                urlConnection.setRequestProperty("Connection", "close");

            } else if (getServerName() != null && getServerName().startsWith("http:")) {
                urlConnection = (HttpURLConnection) urlConBase.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Connection", "close");

            }

            if (urlConnection != null) {
                if (hasCookie) {
                    // E.g. session abc with load-balancer cookie NSC_int_x=1 gives the header
                    // "JSESSIONID=abc;NSC_int_x=1"; without hasCookie only the load-balancer
                    // cookie, or an empty value, is sent.
                    requestCookie = "JSESSIONID=" + mSessionID + ";";
                }

                if (getSaasCookie() != null) {
                    requestCookie += getSaasCookie();
                }
                urlConnection.addRequestProperty("Cookie", requestCookie);
                urlConnection.setConnectTimeout(120000);
                urlConnection.setReadTimeout(120000);
                urlConnection.setUseCaches(false);
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                if (!GenericUtility.isStringBlank(dataString)) {
                    // Write the request string
                    osw = new OutputStreamWriter(urlConnection.getOutputStream());
                    osw.write(dataString);
                    osw.flush();
                }
                // Get the input stream
                is = urlConnection.getInputStream();

                // getInputStream above throws on an error status, so this runs only for successful
                // replies; requestCookie now holds the reply's JSESSIONID for the return value.
                requestCookie = getJSESSIONID(urlConnection);

                // keep the SAAS load balancer cookie if the server sent one
                mSaasCookie = getSaasLoadBalancerCookie(urlConnection);

                if (downloadFilePath != null) {
                    File file = new File(downloadFilePath);
                    // Passing false truncates any existing file at the path rather than appending
                    // to it.
                    FileOutputStream fos = new FileOutputStream(file, false);
                    try {
                        byte[] buf = new byte[8192];

                        int iRead = 0;
                        // Copies the body in 8 KB chunks until read returns -1 at the end of the
                        // stream.
                        while ((iRead = is.read(buf)) != -1) {
                            fos.write(buf, 0, iRead);
                        }
                    } finally {
                        fos.close();
                    }
                    // Makes the file readable by everyone, not only its owner.
                    file.setReadable(true, false);
                    returnValue = file.getAbsolutePath();
                }
            }
        } catch (final Exception ex) {
            // mUnitTestMode only picks the log sink; in both cases the exception is rethrown
            // unchanged.
            if (!this.mUnitTestMode) {
                Log.e(TAG, String.valueOf(ex.getMessage()));
            } else {
                System.out.println(ex.getMessage());
            }
            throw ex;
        } finally {
            // Closes the streams on both success and failure, before either return below.
            if (osw != null) {
                osw.close();
            }
            if (is != null) {
                is.close();
            }

        }

        if (downloadFilePath != null) {
            return returnValue;
        }
        return requestCookie;
    }

    /**
     * Builds tenant=<id>&userid=<user>&password=<pw> with each value URL-encoded, e.g. user "a b"
     * gives userid=a+b; a null credential from GlobalInfo makes URLEncoder throw.
     */
    private String getLoginDataString() throws UnsupportedEncodingException {
        StringBuilder paramBuilder = new StringBuilder();

        String uID = "userid";
        String pID = "password";

        paramBuilder.append("tenant").append(EQUALS).append(URLEncoder.encode(mConnectionID, "UTF-8"))
                .append(AMPERSAND).append(URLEncoder.encode(uID, "UTF-8")).append(EQUALS)
                .append(URLEncoder.encode(mUserID, "UTF-8")).append(AMPERSAND)
                .append(URLEncoder.encode(pID, "UTF-8")).append(EQUALS)
                .append(URLEncoder.encode(mPassword, "UTF-8"));

        return paramBuilder.toString();
    }

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        // Accepts a host only while mCheckHostName is true and the hostname equals getServerName()
        // exactly; otherwise returns false.
        if (mCheckHostName) {
            return hostname.equals(getServerName());
        } else {
            return false;
        }

    }

    /**
     * Reads the server address and the login credentials from the global info.
     *
     * @return the trimmed server address, or an empty string if none is set
     */
    private String getServerNameAndCredentials() {
        // Credentials are refreshed only when an address is set; otherwise the fields keep their
        // earlier values.
        String returnValue = "";

        if (!GenericUtility.isStringBlank((String) GlobalInfo.getGlobalInfoProperty("serverAddress"))) {
            returnValue = ((String) GlobalInfo.getGlobalInfoProperty("serverAddress")).trim();
            this.setConnectionID((String) GlobalInfo.getGlobalInfoProperty("connectionID"));
            this.setUserID((String) GlobalInfo.getGlobalInfoProperty("userName"));
            // The password is read through getEncGlobalInfoProperty, unlike the other values read
            // here.
            this.setPassword(GlobalInfo.getEncGlobalInfoProperty("password"));
        }

        return returnValue;
    }

    /**
     * Scans every Set-Cookie header, and the last JSESSIONID cookie wins; e.g. "JSESSIONID=abc;
     * Path=/" gives "abc", and "" is returned when none is set.
     */
    private String getJSESSIONID(final URLConnection urlConnection) {
        String sessionName = "";
        Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            if ("Set-Cookie".equals(entry.getKey())) {
                for (String sCurrCookie : entry.getValue()) {
                    if (sCurrCookie.startsWith("JSESSIONID")) {
                        sessionName = sCurrCookie.split("=")[1];
                        int index = sessionName.indexOf(";");
                        if (index > -1) {
                            sessionName = sessionName.substring(0, index);
                        }
                    }
                }
            }
        }
        return sessionName;
    }

    /**
     * Returns the stored SAAS load balancer cookie, or else looks for an
     * "NSC_int" cookie in the Set-Cookie headers and returns it as name=value,
     * without the attributes after ";".
     *
     * @param urlConnection URL connection with response to get the cookie from
     * @return the cookie string, or null if none was found
     */
    private String getSaasLoadBalancerCookie(final URLConnection urlConnection) {
        String value = null;

        // Once found, the cookie is kept for the rest of the download, since downloadDocument
        // clears it only at the start of each run.
        if (mSaasCookie != null) {
            return mSaasCookie;
        }

        String cookieName = "";
        String cookieValue = "";
        Map<String, List<String>> headerFields = urlConnection.getHeaderFields();

        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            if ("Set-Cookie".equals(entry.getKey())) {
                for (String sCurrCookie : entry.getValue()) {
                    // E.g. "NSC_int_ab=12ef; path=/" gives "NSC_int_ab=12ef"; if several cookies
                    // match, the last one wins.
                    if (sCurrCookie.startsWith("NSC_int")) {
                        String[] split = sCurrCookie.split("=");
                        cookieName = split[0];
                        cookieValue = split[1];

                        int index = cookieValue.indexOf(";");
                        if (index > -1) {
                            cookieValue = cookieValue.substring(0, index);
                        }

                        value = cookieName + "=" + cookieValue;
                    }
                }
            }
        }
        return value;
    }

    private String getServerName() {
        return mServerName;
    }

    private void setConnectionID(final String connectionID) {
        mConnectionID = connectionID;
    }

    private void setUserID(final String aUserID) {
        mUserID = aUserID;
    }

    private void setPassword(final String aPassword) {
        mPassword = aPassword;
    }

    private String getSaasCookie() {
        return mSaasCookie;
    }

    public boolean isCheckHostName() {
        return mCheckHostName;
    }

    /**
     * Read only by verify; with false, verify rejects every host.
     */
    public void setCheckHostName(boolean checkHostName) {
        mCheckHostName = checkHostName;
    }

    public boolean isUnitTestMode() {
        return mUnitTestMode;
    }

    /**
     * Affects only where connectToURL logs errors.
     */
    public void setUnitTestMode(final boolean unitTestMode) {
        mUnitTestMode = unitTestMode;
    }
}
