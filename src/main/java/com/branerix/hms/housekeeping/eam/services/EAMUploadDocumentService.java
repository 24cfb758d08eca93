/*
 * Uploads a file to the server's EWSConnector SOAP endpoint as one multipart/related POST.
 * uploadDocument reads the server URL from the session user. getDataString then builds the text
 * that goes before the file: the SOAP part (envelope header, attachment request, footer) and the
 * headers of the binary part. connectToURL sends that text, then the raw file bytes, then the
 * closing delimiter, and returns the whole response. uploadDocument checks the CHUNKSIZE the
 * server echoes back against the file length. mServerName is set only by uploadDocument, and
 * connectToURL and verify read it.
 */
package com.branerix.hms.housekeeping.eam.services;

import android.util.Log;

import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMWSUtils;
import com.branerix.hms.housekeeping.utils.GlobalInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Class to upload a document.
 */

public final class EAMUploadDocumentService implements HostnameVerifier {
    private final static String CONTENTTYPE_TEXT = "Content-Type: text/xml; charset=UTF-8";
    /**
     * Matches the start parameter of CONTENTTYPE_HEADER, which marks the SOAP part as the root
     * part of the multipart message.
     */
    private final static String CONTENTID_TEXT = "Content-Id: <A580516814ED19F6ED98A81DECA9CCB2>";
    private final static String CONTENTID_BINARY = "Content-Id: <8D5F8659328CB17A9737107B27614C07>";
    /**
     * The #Username#, #Password#, #Org# and #deviceid# placeholders are filled in by
     * getSoapEnvelopeHeader; the body opens here and is closed by SOAPFOOTER.
     */
    private final static String SOAPHEADER_TEMPLATE =
            "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                    "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                    "<soapenv:Header><wsse:BinarySecurityToken " +
                    "xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2002/04/secext\" " +
                    "Id=\"2010-04-06 10:55:39\" ValueType=\"dstm:WirelessTokenType\" " +
                    "xmlns:dstm=\"http://schemas.datastream.net/MP_functions\" " +
                    "EncodingType=\"wsse:Base64Binary\">W1lYWURZXURZX0lYWVNcXFNaUA==</wsse:BinarySecurityToken>" +
                    "<wsse:Security xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2002/04/secext\">" +
                    "<UsernameToken Id=\"MyID\"><Username>"+ "#Username#" +"</Username><Password>"+ "#Password#"
                    +"</Password></UsernameToken></wsse:Security><SessionScenario>" +
                    "terminate</SessionScenario><Organization>#Org#</Organization><dstm:UsageIdentification " +
                    "xmlns:dstm=\"http://schemas.datastream.net/MP_functions\" type=\"Mobile\">" +
                    "#deviceid#" + "</dstm:UsageIdentification></soapenv:Header><soapenv:Body>" +
                    "<tt:echoElements xmlns:tt=\"EWSConnector\"/>";

    private final static String SOAPFOOTER = "</soapenv:Body></soapenv:Envelope>";
    /**
     * Sent as the HTTP Content-Type. Inside the body each part delimiter is "--" plus the boundary
     * value given here, which is the BOUNDARY constant.
     */
    private final static String CONTENTTYPE_HEADER =
            "multipart/related; type=\"text/xml\"; start=\"<A580516814ED19F6ED98A81DECA9CCB2>\"; " +
                    "boundary=\"----=_Part_0_9717476.1180609409200\"";
    private final static String CONTENTTYPE_BINARY = "Content-Type: application/octet-stream";
    private final static String BOUNDARY_HEADER = "----=_Part_0_9717476.1180609409200";
    /**
     * Written before each part by getDataString. connectToURL appends "--" to it to close the
     * message.
     */
    private final static String BOUNDARY = "------=_Part_0_9717476.1180609409200";
    private final static String CRLF = "\r\n";
    /**
     * getRequestBody fills #FILE#, #CHUNKSIZE#, #UPLOADMODE# and #DOCUMENTCODE#, or drops the
     * DOCUMENTCODE element. OVERWRITEEXISTING and UPLOADTYPE are fixed.
     */
    private final static String REQUEST_BODY_TEMPLATE = "<MP6281_UploadAttachment_001><FILE>" +
            "#FILE#</FILE><DOCUMENTCODE>" +
            "#DOCUMENTCODE#</DOCUMENTCODE><OVERWRITEEXISTING>" +
            "true</OVERWRITEEXISTING><UPLOADMODE>" +
            "#UPLOADMODE#</UPLOADMODE><CHUNKSIZE>" +
            "#CHUNKSIZE#</CHUNKSIZE><UPLOADTYPE>MOBILE</UPLOADTYPE></MP6281_UploadAttachment_001>";

    private final static String CONTENT_ENCODING = "Content-Transfer-Encoding: binary";
    /**
     * Static, so it is shared by every instance. The certificate fetch in connectToURL runs once
     * per process, on the first HTTPS upload that gets past getHttpsCertificate; if that call
     * throws, the flag stays false and the next upload tries again.
     */
    private static boolean certDownloaded = false;
    private static final String TAG = EAMUploadDocumentService.class.getName();

    // ~~ JUnit test support
    private boolean mCheckHostName = true;
    /**
     * Stays "" until uploadDocument runs, so verify compares against an empty string before the
     * first upload.
     */
    private String mServerName = "";
    private boolean mUnitTestMode = false;


    public static class miTM implements TrustManager,
            X509TrustManager {
        /**
         * @param certs  X509Certificate
         * @param authType String
         * @throws CertificateException a cert exception
         */
        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
        }

        /**
         * @param certs  X509Certificate
         * @param authType  String
         * @throws CertificateException a cert exception
         */
        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
        }

        /**
         * @return null
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
        /**
         * @param certs  X509Certificate
         * @return boolean
         */
        public boolean isServerTrusted(X509Certificate[] certs) {
            return true;
        }
        /**
         * @param certs X509Certificate
         * @return boolean
         */
        public boolean isClientTrusted(X509Certificate[] certs) {
            return true;
        }
    }

    private static void trustAllHttpsCertificates() throws Exception {

        // Create a trust manager that does not validate certificate chains:
        TrustManager[] trustAllCerts = new TrustManager[1];
        TrustManager tm = new miTM();
        trustAllCerts[0] = tm;
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, trustAllCerts, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    /**
     * Picks HTTPS or plain HTTP from the case-sensitive prefix of mServerName, which is the base
     * of url. Any other prefix, such as "HTTPS:", returns "" without opening a connection. The
     * text part goes through a writer and the file goes raw to the connection stream. The response
     * is read whole; exceptions are logged and rethrown, and the finally block closes both
     * streams.
     */
    private String connectToURL(URL url, String requestData, byte[] file)
            throws Exception, IOException {
        String messageBody = "";
        HttpURLConnection urlConn = null;
        HttpsURLConnection httpsConn = null;
        OutputStreamWriter outStrm = null;
        InputStream inputStrm = null;
        String responseMsg = "";

        try {
            if (mServerName != null && mServerName.startsWith("https:")) {
                String host = url.getHost();
                if (!certDownloaded) {
                    EAMWSUtils.getHttpsCertificate(host);
                    certDownloaded = true;
                }
                httpsConn = (HttpsURLConnection) url.openConnection();
                httpsConn.setDoInput(true);
                httpsConn.setUseCaches(false);
                httpsConn.setRequestMethod("POST");
                httpsConn.setRequestProperty("SOAPAction", "urn:processMessage");
                httpsConn.setRequestProperty("Content-Type", CONTENTTYPE_HEADER);
                httpsConn.setRequestProperty("Accept", "application/soap+xml, application/dime, multipart/related, text/*");
                httpsConn.setRequestProperty("Connection", "keep-alive");
            } else if (mServerName != null && mServerName.startsWith("http:")) {
                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");
                urlConn.setRequestProperty("SOAPAction", "urn:processMessage");
                urlConn.setRequestProperty("Content-Type", CONTENTTYPE_HEADER);
                urlConn.setRequestProperty("Accept", "application/soap+xml, application/dime, multipart/related, text/*");
                urlConn.setRequestProperty("Connection", "keep-alive");
            }

            // No supported protocol: nothing is sent.
            if (httpsConn == null && urlConn == null) {
                return "";
            }

            // Both timeouts are 180000 ms, which is three minutes for connecting and three for
            // each read.
            if(httpsConn != null) {
                httpsConn.setConnectTimeout(180000);
                httpsConn.setReadTimeout(180000);
                httpsConn.setUseCaches(false);
                httpsConn.setDefaultUseCaches(false);
                httpsConn.setDoOutput(true);
                httpsConn.connect();
            } else if (urlConn != null) {
                urlConn.setConnectTimeout(180000);
                urlConn.setReadTimeout(180000);
                urlConn.setUseCaches(false);
                urlConn.setDefaultUseCaches(false);
                urlConn.setDoOutput(true);
                urlConn.connect();
            }

            // ------ write request----//
            if (!EAMGenericUtility.isStringBlank(requestData)) {
                if (httpsConn != null) {
                    outStrm = new OutputStreamWriter(httpsConn
                            .getOutputStream());
                } else if (urlConn != null) {
                    outStrm = new OutputStreamWriter(urlConn.getOutputStream());
                }

                // The writer must be flushed before the file bytes are written. Otherwise text
                // still in its buffer would land after the binary data and corrupt the multipart
                // order.
                outStrm.write(requestData);
                outStrm.flush();

                if (httpsConn != null) {
                    // The file goes to the connection stream directly, not through the writer, so
                    // its bytes pass through no charset conversion.
                    httpsConn.getOutputStream().write(file);
                    httpsConn.getOutputStream().flush();
                } else if (urlConn != null) {
                    urlConn.getOutputStream().write(file);
                    urlConn.getOutputStream().flush();
                }
                // The CRLF ends the binary part, and BOUNDARY followed by "--" is the closing
                // delimiter that ends the whole multipart body.
                outStrm.write("\r\n" + BOUNDARY + "--" + "\r\n");
                outStrm.flush();
            }

            // Get response data.
            if (httpsConn != null) {
                inputStrm = httpsConn.getInputStream();
            } else if (urlConn != null) {
                inputStrm = urlConn.getInputStream();
            }
            ByteArrayOutputStream fileBytes = new ByteArrayOutputStream();
            int read1 = 0;
            int b;
            // read() returns -1 at end of stream, so the loop copies every response byte into the
            // buffer one at a time.
            while ((b = inputStrm.read()) >= 0) {
                read1 = b;
                fileBytes.write(read1);
            }
            // The bytes are decoded with the platform default charset.
            responseMsg = fileBytes.toString();
        } catch (Exception ex) {
            // In unit test mode the message goes to standard output instead of the Android log.
            // String.valueOf turns a null message into the text "null".
            if (!mUnitTestMode) {
                Log.e(TAG, String.valueOf(ex.getMessage()));
            } else {
                // ~~ For JUnit testing.
                System.out.println(ex.getMessage());
            }
            throw ex;
        } finally {
            if (outStrm != null) {
                outStrm.close();
            }
            if (inputStrm != null) {
                inputStrm.close();
            }
            messageBody = responseMsg;
        }
        return messageBody;
    }

    /**
     * Builds, in order: BOUNDARY, the text part's headers, a blank line, the SOAP envelope and
     * footer, then BOUNDARY, the binary part's headers and a final blank line. The text therefore
     * ends where the file bytes written by connectToURL begin. The file argument is used only for
     * its length.
     */
    private String getDataString(String sFileName, String sDocCode, byte[] file)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append(BOUNDARY + CRLF + CONTENTTYPE_TEXT + CRLF + CONTENT_ENCODING
                + CRLF + CONTENTID_TEXT + CRLF + CRLF)
                .append(this.getSoapEnvelopeHeader())
                .append(this.getRequestBody(sFileName, sDocCode, file))
                .append(SOAPFOOTER + CRLF + BOUNDARY + CRLF
                + CONTENTTYPE_BINARY + CRLF + CONTENT_ENCODING + CRLF
                + CONTENTID_BINARY + CRLF + CRLF);

        return sb.toString();
    }

    /**
     *
     * @param sFileName String
     * @param sDocCode String
     * @param file byte[]
     * @return Object
     * @throws UnsupportedEncodingException a Unsupported Encoding Exception
     */
    private Object getRequestBody(String sFileName, String sDocCode,
                                  byte[] file) throws UnsupportedEncodingException {

        // Install parameters IDMSRVR and S3STOR choose between the two upload modes below.
        String sIDMServer = EAMGenericUtility
                .getInstallParameterValue("IDMSRVR");
        String sS3StorageEnabled = EAMGenericUtility
                .getInstallParameterValue("S3STOR");

        // The name is URL-encoded, not XML-escaped, before it goes into the XML; for example "my
        // file.pdf" becomes "my+file.pdf".
        sFileName = URLEncoder.encode(sFileName, "UTF-8");

        String data = REQUEST_BODY_TEMPLATE.replace("#FILE#", sFileName);
        // The whole file is declared as a single chunk; a 2048-byte file gives
        // <CHUNKSIZE>2048</CHUNKSIZE>. uploadDocument later compares the server's echo with this
        // value.
        data = data.replace("#CHUNKSIZE#", String.valueOf(file.length));

        // When IDMSRVR is empty and S3STOR is not "ON" in any letter case, the DOCUMENTCODE
        // element is removed and the mode is CREATE. Otherwise the encoded document code is
        // inserted and the mode is COMPLETE. Because of short-circuiting, toUpperCase runs only
        // when IDMSRVR is empty.
        if (EAMGenericUtility.isEmptyString(sIDMServer)
                && !EAMGenericUtility.isStringEqual("ON",
                sS3StorageEnabled.toUpperCase(Locale.US))) {
            data = data.replace("<DOCUMENTCODE>#DOCUMENTCODE#</DOCUMENTCODE>",
                    "");
            data = data.replace("#UPLOADMODE#",
                    URLEncoder.encode("CREATE", "UTF-8"));
        } else {
            sDocCode = URLEncoder.encode(sDocCode, "UTF-8");
            data = data.replace("#DOCUMENTCODE#", sDocCode);
            data = data.replace("#UPLOADMODE#",
                    URLEncoder.encode("COMPLETE", "UTF-8"));
        }

        return data;
    }

    /**
     * Returns the trimmed server URL, or "" when it is blank. With "", uploadDocument builds a URL
     * with no protocol, and new URL throws MalformedURLException.
     */
    private String getServerName() {
        return !EAMGenericUtility.isStringBlank(EAMGenericUtility
                .getSessionUser().getServerURL())? EAMGenericUtility.getSessionUser()
                .getServerURL().trim() : "";
    }

    /**
     * The username is sent as externUser@tenant. The username, password and organization are
     * XML-escaped before substitution; the device id is inserted as is.
     */
    private String getSoapEnvelopeHeader() throws UnsupportedEncodingException {

        String sScenario = EAMGenericUtility.getSessionUser().getTenant();
        String sUsername = EAMGenericUtility.getSessionUser()
                .getExternUser();
        String sPassword = GlobalInfo.getEncGlobalInfoProperty("eampassword");
        String sOrg = EAMGenericUtility.getSessionUser()
                .getLoginOrg();

        return SOAPHEADER_TEMPLATE.replace("#Username#", EAMXMLDecoder.escapeXml(sUsername + "@"
                + sScenario)).replace("#Password#", EAMXMLDecoder.escapeXml(sPassword)).
                replace("#Org#", EAMXMLDecoder.escapeXml(sOrg)).replace("#deviceid#",
                Variables.DEVICE_ID);
    }

    /**
     *
     * @param sFileName String
     * @param sDocCode String
     * @param file byte []
     * @return String
     * @throws Exception an Exception
     */
    public String uploadDocument(String sFileName, String sDocCode, byte[] file)
            throws Exception {
        // Must run before connectToURL, which chooses the protocol from mServerName.
        mServerName = getServerName();
        String dataStr = getDataString(sFileName, sDocCode, file);

        URL url = new URL(mServerName
                + "/axis/services/" + "EWSConnector");
        String response = connectToURL(url, dataStr, file);

        // Takes the text between the first ">" after the first "CHUNKSIZE" and the next "<". For
        // "...<CHUNKSIZE>2048</CHUNKSIZE>...", s is "2048". Non-numeric text makes parseInt throw
        // NumberFormatException. A response with no CHUNKSIZE is returned without any check.
        int i = response.indexOf("CHUNKSIZE");

        if (i > -1) {

            int j = response.indexOf(">", i);
            int k = response.indexOf("<", j);
            String s = response.substring(j + 1, k);
            int sz = Integer.parseInt(s);

            // A mismatch between the echoed size and the local length is reported as an incomplete
            // upload.
            if (sz != file.length) {
                throw new RuntimeException("File not completely uploaded!");
            }
        }
        return response;
    }

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        // Compares the host name with the whole mServerName string, scheme included, as set by
        // uploadDocument. When checking is turned off, it returns false.
        if (mCheckHostName) {
            return hostname.equals(mServerName);
        } else {
            return false;
        }
    }

    public boolean isCheckHostName() {
        return mCheckHostName;
    }

    public boolean isUnitTestMode() {
        return mUnitTestMode;
    }

    /**
     * Test support: turns the host-name comparison in verify on or off.
     */
    public void setCheckHostName(boolean status) {
        mCheckHostName = status;
    }

    /**
     * Test support: sends connectToURL error messages to standard output instead of the Android
     * log.
     */
    public void setUnitTestMode(boolean status) {
        mUnitTestMode = status;
    }

}
