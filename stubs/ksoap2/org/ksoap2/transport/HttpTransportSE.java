/*
 * Stand-in for the ksoap2 library (not served by any Maven registry), kept under stubs/ksoap2.
 * Written for this app from its callers; it holds only what the app uses.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP 1.1 over HTTP(S) with HttpURLConnection: one POST per call. The reply is read whatever
 * the status (a SOAP fault usually comes with 500), gunzipped when the server sent it gzip
 * encoded, and parsed into the envelope. A multipart/related reply (SOAP with attachments) gives
 * the envelope from its first part and fileBytes from its second. A reply that is not a SOAP
 * envelope fails with the HTTP status in the message.
 */
public class HttpTransportSE extends Transport {
    /** Whether each request asks the server to close the connection afterwards. */
    protected boolean closeConnection = true;

    public HttpTransportSE(String url, int timeout) {
        super(url, timeout);
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers)
            throws IOException, XmlPullParserException {
        byte[] request = createRequestData(envelope);
        responseDump = null;
        fileBytes = null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            if (closeConnection)
                connection.setRequestProperty("Connection", "close");
            if (headers != null) {
                for (HeaderProperty header : headers)
                    connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setFixedLengthStreamingMode(request.length);

            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null)
                throw new IOException("HTTP request failed, HTTP status: " + status);
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
                in = new GZIPInputStream(in);
            byte[] response = readAll(in);
            // SOAP with attachments: the envelope is the first part, the file the second
            byte[] attachment = null;
            String type = connection.getContentType();
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                byte[][] parts = multipartParts(response, type);
                response = parts[0];
                attachment = parts[1];
            }

            try {
                parseResponse(envelope, response);
                if (attachment != null)
                    fileBytes = attachment;
            } catch (XmlPullParserException e) {
                if (status != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP request failed, HTTP status: " + status, e);
                throw e;
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The first two parts' contents of a MIME multipart body (a missing part is null). */
    private static byte[][] multipartParts(byte[] body, String contentType) throws IOException {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find())
            throw new IOException("multipart reply without a boundary");
        byte[] delimiter = ("--" + m.group(1)).getBytes("ISO-8859-1");
        List<Integer> at = new ArrayList<Integer>();
        for (int i = 0; i + delimiter.length <= body.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(body, i, i + delimiter.length), delimiter)) {
                at.add(i);
                i += delimiter.length - 1;
            }
        }
        byte[][] parts = new byte[2][];
        for (int k = 0; k + 1 < at.size() && k < 2; k++) {
            int start = at.get(k) + delimiter.length + 2;
            int end = at.get(k + 1) - 2;
            for (int i = start; i + 4 <= end; i++) {
                if (body[i] == '\r' && body[i + 1] == '\n' && body[i + 2] == '\r' && body[i + 3] == '\n') {
                    parts[k] = Arrays.copyOfRange(body, i + 4, end);
                    break;
                }
            }
        }
        if (parts[0] == null)
            throw new IOException("multipart reply without a SOAP part");
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
