/*
 * Sends SOAP requests to the EAM server of the session user. Both execute and execute2 build the
 * same SOAP 1.1 envelope through getEnvelope. Its header comes from getEAMSoapHeader, which reads
 * the session user, the stored password and the public fields terminateSession, sessionID and
 * useDeviceLicense, so those fields must be set before the call. execute sends through the ksoap2
 * transport and keeps the reply bytes in fileBytes. execute2 posts the serialized envelope over
 * HttpURLConnection and returns the reply body as text. getServiceURL fetches the server
 * certificate the first time an https server is used.
 */
package com.branerix.hms.housekeeping.eam.services;

import android.util.Xml;

import com.branerix.hms.housekeeping.eam.config.EAMConstants;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.model.EAMUser;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.utils.GlobalInfo;
import com.branerix.hms.housekeeping.utils.Logger;
import com.branerix.hms.housekeeping.utils.WSUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.Transport;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlSerializer;

/**
 * SOAP transport to the EAM server of the session user, at {serverURL}/axis/services/EWSConnector.
 * Every call carries the EAM login of the session user in its header, the same header
 * EAMUploadDocumentService sends with an upload.
 */
public class EAMWebService {
	/**
	 * Appended to the trimmed server URL of the session user.
	 */
	private static final String SERVICE_URL = "/axis/services/EWSConnector";
	private static final String XML_VERSION_TAG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	private static final String HTTP_WWW_W3_ORG_2001_XML_SCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * Static, so it is shared by every instance. After the first https call the certificate is not
	 * fetched again until the process restarts, even if the server changes.
	 */
	private static boolean certDownloaded = false;

	/**
	 * Ask the server to close its session after this call.
	 */
	public boolean terminateSession = true;
	/**
	 * Server session the call continues (grid paging); blank for none.
	 */
	public String sessionID = "";
	/**
	 * Send the device id, so the server counts the call against the device licence.
	 */
	public boolean useDeviceLicense = true;
	/**
	 * Raw bytes of the last reply to execute.
	 */
	public byte[] fileBytes;

	/**
	 * Non-grid requests: the reply is parsed into the envelope, whose bodyIn is the result tree or
	 * a SoapFault.
	 */
	public SoapSerializationEnvelope execute(SoapObject request) throws Exception {
		SoapSerializationEnvelope envelope = getEnvelope(request);
		// debug is set so the transport keeps responseDump, which is logged below.
		Transport client = new HttpTransportSE(getServiceURL(), EAMConstants.WEB_SERVICE_TIMEOUT);
		client.debug = true;
		client.setXmlVersionTag(XML_VERSION_TAG);
		// The envelope is serialized a second time only for the log, with the password text
		// masked.
		Logger.log("Soap Request", hidePassword(serialize(envelope)));

		WSUtils.callService(envelope, client);
		fileBytes = client.fileBytes;
		Logger.log("Soap Response", client.responseDump);
		return envelope;
	}

	/**
	 * Grid requests: the reply is returned as text, faults included, for EAMXMLDecoder to read.
	 */
	public String execute2(SoapObject request) throws Exception {
		// This path builds the same header as execute, but it sends the envelope by hand, so the
		// reply is never parsed into an envelope.
		String xml = serialize(getEnvelope(request));
		Logger.log("Soap Request", hidePassword(xml));

		HttpURLConnection connection = (HttpURLConnection) new URL(getServiceURL()).openConnection();
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(EAMConstants.WEB_SERVICE_TIMEOUT);
		connection.setReadTimeout(EAMConstants.WEB_SERVICE_TIMEOUT);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "urn:processMessage");
		connection.setDoOutput(true);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try {
			// The request body is closed before the status is read, because reading the status
			// completes the request.
			OutputStream out = connection.getOutputStream();
			try {
				out.write(xml.getBytes("UTF-8"));
			} finally {
				out.close();
			}

			// A status of 400 or above, such as 500 for a SOAP fault, is read from the error
			// stream, so the fault XML is still returned. If there is no stream, the reply stays
			// empty.
			InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection
					.getInputStream() : connection.getErrorStream();
			if (in != null) {
				try {
					byte[] buffer = new byte[8192];
					// Copies in 8 KB chunks until read returns -1 at the end of the stream.
					for (int read = in.read(buffer); read >= 0; read = in.read(buffer))
						reply.write(buffer, 0, read);
				} finally {
					in.close();
				}
			}
		} finally {
			// The connection is released in the outer finally, even when writing or reading
			// throws.
			connection.disconnect();
		}
		// Empty string when the server sent no body.
		String response = reply.toString("UTF-8");
		Logger.log("Soap Response 2", response);
		return response;
	}

	private String getServiceURL() throws Exception {
		String server = EAMGenericUtility.getSessionUser().getServerURL().trim();
		if (server.startsWith("https") && !certDownloaded) {
			WSUtils.getHttpsCertificate(new URL(server).getHost());
			certDownloaded = true;
		}
		return server + SERVICE_URL;
	}

	private SoapSerializationEnvelope getEnvelope(SoapObject request) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.xsd = EAMConstants.XMLSCHEMA_NS;
		envelope.xsi = HTTP_WWW_W3_ORG_2001_XML_SCHEMA_INSTANCE;
		// dotNet, implicitTypes and no adornments keep the request free of ksoap2 type attributes
		// and namespace prefixes on the body elements.
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setAddAdornments(false);
		envelope.headerOut = getEAMSoapHeader();
		envelope.setOutputSoapObject(request);
		return envelope;
	}

	/**
	 * Security (user@tenant and password), Organization, and as set: SessionScenario terminate,
	 * the Session to continue, and the device id in UsageIdentification.
	 */
	private Element[] getEAMSoapHeader() {
		EAMUser user = EAMGenericUtility.getSessionUser();
		// A null tenant gives a username ending in "@", e.g. "U1@".
		String tenant = user.getTenant() == null ? "" : user.getTenant();
		ArrayList<Element> headers = new ArrayList<Element>();

		Element usernameToken = new Element().createElement("", "UsernameToken");
		usernameToken.addChild(Node.ELEMENT, textElement("Username", user.getExternUser() + "@" + tenant));
		// The password is read again on each call from GlobalInfo, so a changed password takes
		// effect at once.
		usernameToken.addChild(Node.ELEMENT, textElement("Password", getPassword()));
		Element security = new Element().createElement("", "wsse:Security");
		security.setAttribute("", "xmlns:wsse", EAMConstants.SOAP_WSSE_NS);
		security.addChild(Node.ELEMENT, usernameToken);
		headers.add(security);

		headers.add(textElement("Organization", user.getLoginOrg()));
		// Added only when the fields ask for them. Grid paging clears terminateSession and sets
		// sessionID so the server session stays open between pages.
		if (terminateSession)
			headers.add(textElement("SessionScenario", "terminate"));
		if (!EAMGenericUtility.isStringBlank(sessionID)) {
			Element session = new Element().createElement("", "Session");
			session.addChild(Node.ELEMENT, textElement("SessionId", sessionID));
			headers.add(session);
		}
		if (useDeviceLicense) {
			// The device id is sent in its own namespace with type "Mobile".
			Element usage = textElement("dstm:UsageIdentification", Variables.DEVICE_ID);
			usage.setAttribute("", "xmlns:dstm", EAMConstants.HMS_LEGACY_EAM_NS);
			usage.setAttribute("", "type", "Mobile");
			headers.add(usage);
		}
		return headers.toArray(new Element[headers.size()]);
	}

	private static Element textElement(String name, String text) {
		Element element = new Element().createElement("", name);
		// A null text leaves an empty element rather than omitting it.
		if (text != null)
			element.addChild(Node.TEXT, text);
		return element;
	}

	private static String getPassword() {
		return GlobalInfo.getEncGlobalInfoProperty(EAMConstants.GLOBAL_INFO_PASSWORD);
	}

	private static String serialize(SoapSerializationEnvelope envelope) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		serializer.setOutput(os, Xml.Encoding.UTF_8.toString());
		envelope.write(serializer);
		serializer.flush();
		return new String(os.toByteArray(), "UTF-8");
	}

	private static String hidePassword(String xml) {
		// Only the exact text of the current password between Password tags is replaced.
		return xml.replace("<Password>" + getPassword() + "</Password>", "<Password>******</Password>");
	}
}
