package com.branerix.hms.housekeeping.services;

import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.GlobalInfo;
import com.branerix.hms.housekeeping.utils.Logger;
import com.branerix.hms.housekeeping.utils.WSUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;

/**
 * Uploads a document to the HMS server as a SOAP message with the file as attachment
 * (multipart/related): part one is the SOAP envelope with the usual HMS security header and the
 * upload request, part two the raw bytes of the file.
 */
public final class UploadDocumentService {
    private final static String TAG = "com.branerix.hms.housekeeping.services.UploadDocumentService";
    private final static String SERVICE_URL = "/axis2/services/UploadDocument";
    private final static String CONTENTTYPE_TEXT = "Content-Type: text/xml; charset=UTF-8";
    private final static String CONTENTID_TEXT = "Content-Id: <A580516814ED19F6ED98A81DECA9CCB2>";
    private final static String CONTENTID_BINARY = "Content-Id: <8D5F8659328CB17A9737107B27614C07>";
    private final static String CONTENTTYPE_BINARY = "Content-Type: application/octet-stream";
    private final static String CONTENT_ENCODING = "Content-Transfer-Encoding: binary";
    private final static String CONTENTTYPE_HEADER =
            "multipart/related; type=\"text/xml\"; start=\"<A580516814ED19F6ED98A81DECA9CCB2>\"; " +
                    "boundary=\"----=_Part_0_9717476.1180609409200\"";
    private final static String BOUNDARY = "------=_Part_0_9717476.1180609409200";
    private final static String CRLF = "\r\n";
    private final static String SOAPENVELOPE_TEMPLATE =
            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                    "<soapenv:Header>#Header#</soapenv:Header><soapenv:Body>" +
                    "<MP6281_UploadAttachment_001><FILE>#FILE#</FILE>" +
                    "<OVERWRITEEXISTING>true</OVERWRITEEXISTING><UPLOADMODE>CREATE</UPLOADMODE>" +
                    "<CHUNKSIZE>#CHUNKSIZE#</CHUNKSIZE><UPLOADTYPE>MOBILE</UPLOADTYPE>" +
                    "</MP6281_UploadAttachment_001></soapenv:Body></soapenv:Envelope>";
    private final static int TIMEOUT = 180000;

    /**
     * Static, so the certificate is fetched once per process, as in DownloadDocumentService.
     */
    private static boolean certDownloaded = false;

    /**
     * Sends the file and checks that the server took all of it: if the reply names a CHUNKSIZE,
     * it must equal the file length.
     *
     * @param fileName name the file is stored under on the server
     * @param data     the file's bytes
     * @throws Exception when no server address is set, the server answers with an error status or
     *                   the upload is incomplete
     */
    public void uploadDocument(String fileName, byte[] data) throws Exception {
        // With no server address set, the URL has no protocol and URL throws MalformedURLException.
        String serverName = GenericUtility.blankIfNull((String) GlobalInfo.getGlobalInfoProperty("serverAddress"));
        URL url = new URL(serverName.trim() + SERVICE_URL);
        String response = connectToURL(url, getDataString(fileName, data), data);

        int i = response.indexOf("CHUNKSIZE");
        if (i > -1) {
            int j = response.indexOf(">", i);
            int k = response.indexOf("<", j);
            int size = Integer.parseInt(response.substring(j + 1, k));
            if (size != data.length) {
                throw new RuntimeException("File not completely uploaded!");
            }
        }
    }

    private String connectToURL(URL url, String requestData, byte[] file) throws Exception {
        if ("https".equalsIgnoreCase(url.getProtocol()) && !certDownloaded) {
            WSUtils.getHttpsCertificate(url.getHost());
            certDownloaded = true;
        }
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        try {
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("SOAPAction", "urn:processMessage");
            urlConn.setRequestProperty("Content-Type", CONTENTTYPE_HEADER);
            urlConn.setRequestProperty("Accept", "application/soap+xml, multipart/related, text/*");
            urlConn.setRequestProperty("Connection", "close");
            urlConn.setConnectTimeout(TIMEOUT);
            urlConn.setReadTimeout(TIMEOUT);
            urlConn.setUseCaches(false);
            urlConn.setDoOutput(true);

            OutputStream out = urlConn.getOutputStream();
            out.write(requestData.getBytes(StandardCharsets.UTF_8));
            out.write(file);
            out.write((CRLF + BOUNDARY + "--" + CRLF).getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();

            // An error status makes getInputStream throw, which fails the upload.
            InputStream in = urlConn.getInputStream();
            ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                responseBytes.write(buffer, 0, read);
            }
            in.close();
            String response = new String(responseBytes.toByteArray(), StandardCharsets.UTF_8);
            Logger.log(TAG, response);
            return response;
        } finally {
            urlConn.disconnect();
        }
    }

    /**
     * The multipart text up to the start of the file's bytes.
     */
    private String getDataString(String fileName, byte[] file) throws IOException {
        String envelope = SOAPENVELOPE_TEMPLATE.replace("#Header#", getSoapHeader())
                .replace("#FILE#", URLEncoder.encode(fileName, "UTF-8"))
                .replace("#CHUNKSIZE#", String.valueOf(file.length));

        return BOUNDARY + CRLF + CONTENTTYPE_TEXT + CRLF + CONTENT_ENCODING + CRLF + CONTENTID_TEXT + CRLF + CRLF
                + envelope + CRLF
                + BOUNDARY + CRLF + CONTENTTYPE_BINARY + CRLF + CONTENT_ENCODING + CRLF + CONTENTID_BINARY + CRLF + CRLF;
    }

    /**
     * The header elements of every HMS call (WS-Security user name token, addressing), as text.
     */
    private String getSoapHeader() throws IOException {
        KXmlSerializer serializer = new KXmlSerializer();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        serializer.setOutput(os, "UTF-8");
        for (Element element : WebService.getHMSSoapHeader()) {
            element.write(serializer);
        }
        serializer.flush();
        return new String(os.toByteArray(), StandardCharsets.UTF_8);
    }
}
