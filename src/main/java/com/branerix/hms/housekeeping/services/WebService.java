/*
 * Sends SOAP requests to the server's HMSService endpoint and gives back either a parsed envelope
 * or the raw response text. The server address, credentials and access token are all read from
 * GlobalInfo on each call, so changing them there redirects later requests. execute goes through a
 * cached ksoap2 transport that is rebuilt when the configured address changes, then rewrites
 * server exception details into the returned SoapFault. execute2 instead posts the serialized
 * envelope through a fresh Apache HttpClient and returns the raw response body. Every request
 * carries the security header built by getHMSSoapHeader, and logged requests have the password
 * element masked.
 */
package com.branerix.hms.housekeeping.services;

import android.util.Xml;

import com.branerix.hms.housekeeping.ssl.TrustSSLSocketFactory;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.GlobalInfo;
import com.branerix.hms.housekeeping.utils.Logger;
import com.branerix.hms.housekeeping.utils.WSUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.Transport;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlSerializer;

public class WebService {
	private static final String HTTPS = "https";
	private static final String FORWARDSLASH = "/";
	private static final String ATSIGN = "@";
	private static final String XML_MESSAGE_END = ":Message>";
	private static final String XML_ELEMENT_END = "\">";
	private static final String XML_ELEMENT_BEGIN = "</";
	private static final String XML_EXCEPTION_NAME_BEGIN = "Exception name=\"";
	private static final String XML_REASON_CODE_BEGIN = ":ReasonCode>";
	/**
	 * Shared by all instances; execute2 clears it before adding, so it holds at most one entry,
	 * mapping the newest session id to the cookie store used to get it.
	 */
	private static HashMap<String, Object> cookies = new HashMap<String, Object>();
	/**
	 * Set by execute from the transport after every call, so it reflects only the latest response.
	 */
	public  byte[] fileBytes;
	// For SSL certification
	protected boolean certDownloaded = false;
	/**********************************************************************************************
	 * 
	 * Private Constants
	 * 
	 **********************************************************************************************
	 */

	private static final String SERVICE_URL = "/axis2/services";
	private static final String SERVICE = "HMSService";
	private static final String XML_VERSION_TAG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	private static final String HTTP_WWW_W3_ORG_2001_XML_SCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String HTTP_WWW_W3_ORG_2001_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	private static final String HTTPSPREFIX = "https://";
	private static final String HTTPPREFIX = "http://";

	/**********************************************************************************************
	 * 
	 * Private variables
	 * 
	 **********************************************************************************************
	 */

	private Transport mClient = null;
	private String mServerAddress = null;
	private String mServiceUrl = null;
	
	/**
	 * The service URL is the server address plus "/axis2/services", and the endpoint is that plus
	 * "/HMSService"; 240000 ms gives a four-minute timeout.
	 */
	private Transport buildClient() throws Exception {
		Transport client = null;
		if (!GenericUtility.isStringBlank((String)GlobalInfo
				.getGlobalInfoProperty("serverAddress"))) {
			mServiceUrl = ((String) GlobalInfo
					.getGlobalInfoProperty("serverAddress")).trim()
					+ SERVICE_URL;
		}
		Logger.log("SERVER URL", mServiceUrl);
		if (!GenericUtility.isStringBlank(mServiceUrl)) {

			if (mServiceUrl.startsWith(HTTPS)) {
				URL url = new URL(mServiceUrl + FORWARDSLASH + SERVICE);
				String host = url.getHost();
				// The flag is per instance, so the certificate for the host is fetched at most
				// once per WebService object.
				if (!certDownloaded) {

					WSUtils.getHttpsCertificate(host);
					certDownloaded = true;
				}
				client = new HttpTransportSE(mServiceUrl + FORWARDSLASH
						+ SERVICE, 240000);

			} else
				client = new HttpTransportSE(mServiceUrl + FORWARDSLASH
						+ SERVICE, 240000);
		}
		// Debug mode makes ksoap2 keep responseDump, which execute scans for exception details.
		client.debug = true;
		return client;

	}
	
	/**
	 * Each call makes a new store with a random JSESSIONID scoped to the server's domain and the
	 * root path.
	 */
	private Object getSessionCookie(){
		//	Apache Implementation
		CookieStore cookieStore=new BasicCookieStore();
		BasicClientCookie cookie = new BasicClientCookie("JSESSIONID", UUID.randomUUID().toString());
		cookie.setDomain(getDomainName((String) GlobalInfo
				.getGlobalInfoProperty("serverAddress")));
		cookie.setPath("/");
		cookieStore.addCookie(cookie);
		return cookieStore;
	}
	
	public static String getDomainName(String url) {
	    try {
	        URI uri = new URI(url);
	        String domain = uri.getHost();
	        return domain.startsWith("www.") ? domain.substring(4) : domain;
	    } catch (URISyntaxException e) {
	        e.printStackTrace();
	    }
	    return null;

	}
	
	/**
	 * The http and https schemes are registered on ports 80 and 443, and both share one
	 * thread-safe connection manager and the given timeout settings.
	 */
	private DefaultHttpClient getHttpClient(HttpParams httpParams) {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory sf = new TrustSSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					httpParams, registry);
			DefaultHttpClient client = new DefaultHttpClient(ccm, httpParams);
			return client;
		} catch (Exception e) {
			// If the key store or socket factory cannot be set up, a default client without these
			// settings is returned.
			return new DefaultHttpClient();
		}
	}
	
	/**
	 * Each call builds its own client and posts to "/axis2/services" itself, not to the HMSService
	 * path. The envelope options and header match those used by execute.
	 */
	public String execute2(SoapObject request) throws Exception{
		HttpPost post;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 240000);
		HttpConnectionParams.setSoTimeout(httpParams, 240000);
		HttpClient client = getHttpClient(httpParams);
		String url = ((String) GlobalInfo.getGlobalInfoProperty("serverAddress")) + SERVICE_URL;
		post = new HttpPost(url);
		Object cookie=getSessionCookie();
		((DefaultHttpClient) client).setCookieStore((CookieStore) cookie);
		post.setHeader("Content-Type","text/xml; charset=utf-8");
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.xsd = HTTP_WWW_W3_ORG_2001_XML_SCHEMA;
		envelope.xsi = HTTP_WWW_W3_ORG_2001_XML_SCHEMA_INSTANCE;
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setAddAdornments(false);
		
		envelope.headerOut = getHMSSoapHeader();
		envelope.setOutputSoapObject(request);
		
		XmlSerializer serializer = Xml.newSerializer();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		serializer.setOutput(os, Xml.Encoding.UTF_8.toString());
		envelope.write(serializer);
		serializer.flush();
		String xlmString = new String(os.toByteArray());
		// The password is read with getEncGlobalInfoProperty here, so masking works only if that
		// exact text appears between the Password tags.
		writeToLog("Soap Request",
				new String(xlmString).replace("<Password>"
						+ GlobalInfo
								.getEncGlobalInfoProperty("password")
						+ "</Password>", "<Password>******</Password>"));
		StringEntity entity = new StringEntity(xlmString, "UTF-8");
		entity.setContentType("text/xml");
		post.setEntity(entity);

		String response;
		try {
			response = EntityUtils.toString(client.execute(post).getEntity());
		} finally {
			// The connection manager is shut down even if the request fails, because the client is
			// not reused.
			client.getConnectionManager().shutdown();
		}
		Logger.log("Soap Response 2", response);
		// Remember the cookie store used for this session
		String sessionId = getSessionId(response);
		if (cookie != null && sessionId != null && !sessionId.equals("")
				&& !cookies.containsKey(sessionId)) {
			cookies.clear();
			cookies.put(sessionId, cookie);
		}
		return response;
	}

	/**
	 * For "<sessionId>abc</sessionId>" start is 0 and end is 14; start moves to 11, giving "abc".
	 * A null response or missing tags gives "".
	 */
	public static String getSessionId(String response) {
		String sessionId = "";
		if (response == null)
			return "";
		String session = "<sessionId>";
		int start = response.indexOf(session);
		if (start >= 0) {
			int end = response.indexOf("</sessionId>", start);
			if (end > 0 && start < end) {
				start += session.length();
				sessionId = response.substring(start, end);
			}
		}
		return sessionId;
	}
	
	/**
	 * Serializes the envelope only for logging. The real send goes through WSUtils.callService on
	 * the cached transport, and the same envelope is returned with its response filled in.
	 */
	public SoapSerializationEnvelope execute(SoapObject request)
			throws Exception {
		// Create and initialize soap serialization envelop with version
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.xsd = HTTP_WWW_W3_ORG_2001_XML_SCHEMA;
		envelope.xsi = HTTP_WWW_W3_ORG_2001_XML_SCHEMA_INSTANCE;
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setAddAdornments(false);
		
		Transport client = getClient();
		
		envelope.headerOut = getHMSSoapHeader();
		
		// Set the soap object required to build the content of soap request
		envelope.setOutputSoapObject(request);
		// set xml version tag
		client.setXmlVersionTag(XML_VERSION_TAG);

		// function to write the soap request xml to the internal text buffer
		XmlSerializer serializer = Xml.newSerializer();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		serializer.setOutput(os, Xml.Encoding.UTF_8.toString());
		envelope.write(serializer);
		serializer.flush();
		
		writeToLog("Soap Request",
				new String(os.toByteArray()).replace("<Password>"
						+ (String) GlobalInfo
								.getGlobalInfoProperty("password")
						+ "</Password>", "<Password>******</Password>"));

		WSUtils.callService(envelope, client);
		fileBytes = client.fileBytes;
		SoapFault fault;
		// The exception name begins right after the 16-character marker `Exception name="` and
		// runs up to the closing `">`.
		int begin = client.responseDump.indexOf(XML_EXCEPTION_NAME_BEGIN);
		if (begin >= 0) {
			String frameExceptionName;
			int end = client.responseDump.indexOf(XML_ELEMENT_END, begin);
			frameExceptionName = client.responseDump.substring(begin + 16, end);
			String frameExceptionMessage;

			int messageIndex = client.responseDump.indexOf(XML_MESSAGE_END,
					begin);

			// When an exception marker is present, bodyIn is taken to be a SoapFault, and its
			// faultstring is the default message.
			fault = (SoapFault) envelope.bodyIn;
			frameExceptionMessage = fault.faultstring;

			// ":Message>" is 9 characters long, so the message text runs from messageIndex + 9 to
			// the next "</".
			if (messageIndex >= 0) {
				end = client.responseDump.indexOf(XML_ELEMENT_BEGIN,
						messageIndex);
				frameExceptionMessage = client.responseDump.substring(
						messageIndex + 9, end);
			}

			// ":ReasonCode>" is 12 characters long. When a reason code follows the exception, it
			// replaces the exception name as the fault code.
			int reasonCodeIndex = client.responseDump
					.indexOf(XML_REASON_CODE_BEGIN,
							client.responseDump.indexOf(XML_EXCEPTION_NAME_BEGIN));
			if (reasonCodeIndex >= 0) {
				end = client.responseDump.indexOf(XML_ELEMENT_BEGIN,
						reasonCodeIndex);
				frameExceptionName = client.responseDump.substring(
						reasonCodeIndex + 12, end);
			}
			fault.faultcode = frameExceptionName;
			fault.faultstring = frameExceptionMessage;

		}
		
		writeToLog("Soap Response", client.responseDump);
		return envelope;
	}
	
	/**
	 * Splits long text into 4000-character pieces, as for example 9000 characters are logged as
	 * 0–4000, 4000–8000 and 8000–9000. An empty string still logs one empty piece.
	 */
	private void writeToLog(String methodName, String str){
		final int RANGE = 4000;
		int start = 0, end;
		boolean finalIteration = false;
		int length = str.length();
		do {
			if (length - start <= RANGE) {
				end = length;
				finalIteration = true;
			} else
				end = start + RANGE;
			Logger.log(methodName, str.substring(start, end));
			start = end;
		} while (!finalIteration);
	}

	/**
	 * Keeps the transport between calls. If the address in GlobalInfo differs from the one
	 * remembered, the cache is dropped and the client is built again.
	 */
	private Transport getClient() throws Exception {

		String securitySec = (String) GlobalInfo
				.getGlobalInfoProperty("serverAddress");
		if (!GenericUtility.isStringBlank(securitySec)) {
			if (mServerAddress == null) {
				mServerAddress = securitySec;
			}

			if (!GenericUtility.isStringBlank(mServerAddress)) {
				if (!mServerAddress.equals(securitySec)) {
					mClient = null;
					mServerAddress = securitySec;
				}
			}
		}
		if (mClient == null) {
			mClient = buildClient();
		} else if (mClient != null) {
			// The connection type and server may change. This check ensures
			// they are in synch
			String host = mClient.getHost();
			String serverAddress = (String) GlobalInfo
					.getGlobalInfoProperty("serverAddress");
			// The client is also rebuilt when the address does not equal the scheme prefix plus
			// the transport's host, for example when the scheme has switched between http and
			// https.
			if (!serverAddress
					.equalsIgnoreCase(serverAddress.contains(HTTPSPREFIX)? HTTPSPREFIX + host : HTTPPREFIX + host )) {
				// Means the connection type or server has changed: build client
				// again
				mClient = buildClient();
			}
		}
		return mClient;
	}

	/**
	 * If an access token is present, the token-based header is used; otherwise the header carries
	 * user@connectionID with the stored password.
	 */
	public static Element[] getHMSSoapHeader() {
		if (GlobalInfo.getGlobalInfoProperty("apiAccessToken") != null)
			return getHMSSoapHeaderForAdvanceLogin();
		else {
			String domain = (String) GlobalInfo
					.getGlobalInfoProperty("connectionID");
			String userName = (String) GlobalInfo
					.getGlobalInfoProperty("userName");
			String password = GlobalInfo
					.getEncGlobalInfoProperty("password");
			String uri = GlobalInfo
					.getEncGlobalInfoProperty("serverAddress");

			// A blank connection ID falls back to "HMS_1", so the user part becomes, for example,
			// "jdoe@HMS_1".
			if (GenericUtility.isStringBlank(domain))
				domain = "HMS_1";
			return WSUtils.getHmsWSSecHeader(userName + "@" + domain, password,
					(uri + "//axis2/services/HMSService"));
		}
	}

	/**
	 * The password field gets a fixed placeholder, and the token is passed as "Bearer " followed
	 * by the access token.
	 */
	public static Element[] getHMSSoapHeaderForAdvanceLogin() {
		String domain = (String) GlobalInfo
				.getGlobalInfoProperty("connectionID");
		String userName = (String) GlobalInfo.getGlobalInfoProperty("userName");
		String password = "PASSWORD_NOT_NEEDED";
		String uri = GlobalInfo.getEncGlobalInfoProperty("serverAddress");
		String apiAccessToken = (String) GlobalInfo.getGlobalInfoProperty("apiAccessToken");

		if (GenericUtility.isStringBlank(domain))
			domain = "HMS_1";
		return WSUtils.getHmsWSSecHeaderForAdvanceLogin(userName + "@" + domain, password, (uri + "//axis2/services/HMSService"), "Bearer " + apiAccessToken);
	}

	/**
	 * Method to get string representation of soap object.
	 * 
	 * @param soap
	 * @return : The String representation of soap object
	 */
	public static String getstr_soap(SoapObject soap) {
		// Returns null when serialization throws an IOException, after logging the stack trace.
		String sr = null;

		try {
			sr = getString_Soap(soap);
		} catch (IOException e) {
			Logger.printStackTrace(e);
		}
		return sr;
	}

	/**
	 * Generates the string representation of a SoapObject.
	 * 
	 * @param soap
	 * @return String representation of the soap object
	 * @throws IOException
	 */
	public static String getString_Soap(SoapObject soap) throws IOException {
		KXmlSerializer serializer = new KXmlSerializer();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		serializer.setOutput(bos, "UTF-8");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.xsd = HTTP_WWW_W3_ORG_2001_XML_SCHEMA;
		envelope.xsi = HTTP_WWW_W3_ORG_2001_XML_SCHEMA_INSTANCE;
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setAddAdornments(false);
		envelope.headerOut = getHMSSoapHeader();
		envelope.setOutputSoapObject(soap);
		// Only the body is written, so the header set above does not appear in the returned
		// string.
		envelope.writeBody(serializer);
		serializer.flush();
		return new String(bos.toByteArray());
	}
}
