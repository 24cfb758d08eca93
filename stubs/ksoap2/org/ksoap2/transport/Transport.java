/*
 * Stand-in for the ksoap2 library (not served by any Maven registry), kept under stubs/ksoap2.
 * Written for this app from its callers; it holds only what the app uses.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the SOAP transports: turns an envelope into request bytes and reply bytes back into the
 * envelope. After a call, fileBytes holds the raw reply (the attached file, when the reply is SOAP
 * with attachments) and, when debug is set, responseDump holds the reply as text.
 */
public abstract class Transport {
    public boolean debug;
    public String responseDump;
    public byte[] fileBytes;

    protected String url;
    protected int timeout;
    private String xmlVersionTag = "";

    protected Transport(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** Text sent before the envelope, such as an XML declaration. */
    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    /** Host name of the service URL, without scheme or port; null if the URL is malformed. */
    public String getHost() {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    protected byte[] createRequestData(SoapSerializationEnvelope envelope) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (xmlVersionTag != null)
            out.write(xmlVersionTag.getBytes("UTF-8"));
        KXmlSerializer serializer = new KXmlSerializer();
        serializer.setOutput(out, "UTF-8");
        envelope.write(serializer);
        serializer.flush();
        return out.toByteArray();
    }

    /** Keeps the reply bytes and parses them into the envelope. */
    protected void parseResponse(SoapSerializationEnvelope envelope, byte[] response)
            throws IOException, XmlPullParserException {
        fileBytes = response;
        if (debug)
            responseDump = new String(response, "UTF-8");
        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(response), null);
        envelope.parse(parser);
    }
}
