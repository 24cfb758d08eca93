/*
 * Builds SOAP header elements that carry WS-Security username and password credentials and
 * WS-Addressing routing data, sends prepared envelopes over ksoap2 transports, and installs
 * process-wide HTTPS defaults. Each header builder returns a new Element array with a fresh
 * message ID, which a caller attaches to a SoapSerializationEnvelope before passing the envelope
 * to callService. getHttpsCertificate replaces the default socket factory and hostname verifier
 * for every HttpsURLConnection opened afterwards, so it must run before the connections it should
 * affect. Its hostname check delegates to the verifier that was the default when the class loaded.
 */
package com.branerix.hms.housekeeping.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.KeepAliveHttpsTransportSE;
import org.ksoap2.transport.Transport;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class WSUtils {

    /**
     * Returns four headers in a fixed order: index 0 is wsse:Security holding the user name and
     * plain-text password, 1 is a wsa:MessageID from a random UUID, 2 is wsa:To with toUrl, and 3
     * is wsa:Action fixed to urn:processMessage. Elements are created with an empty namespace and
     * prefixed names, so each top-level element declares its own xmlns attribute. Each call
     * generates a new MessageID, so an array should not be reused across messages.
     */
    public static Element[] getHmsWSSecHeader(String userName, String password, String toUrl) {
        final Element[] headers = new Element[4];
        final Element security = new Element().createElement("", "wsse:Security");
        security.setAttribute("", "xmlns:wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
        // mustUnderstand 1 requires the receiver to process this header or reject the message.
        security.setAttribute("", "wsse:mustUnderstand", "1");

        final Element usernameToken = new Element().createElement("", "wsse:UsernameToken");
        usernameToken.setAttribute("", "xmlns:wsu", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
        usernameToken.setAttribute("", "wsu:Id", "UsernameToken-1");

        final Element username = new Element().createElement("", "wsse:Username");
        username.addChild(Node.TEXT, userName);

        final Element passwordElement = new Element().createElement("", "wsse:Password");
        passwordElement.setAttribute("", "Type",
                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
        passwordElement.addChild(Node.TEXT, password);

        usernameToken.addChild(Node.ELEMENT, username);
        usernameToken.addChild(Node.ELEMENT, passwordElement);

        security.addChild(Node.ELEMENT, usernameToken);

        headers[0] = security;
        
        final Element messageId = new Element().createElement("", "wsa:MessageID");
        messageId.setAttribute("", "xmlns:wsa", "http://www.w3.org/2005/08/addressing");
        messageId.addChild(Node.TEXT, UUID.randomUUID().toString());
        
        headers[1] = messageId;
        
        final Element to = new Element().createElement("", "wsa:To");
        to.setAttribute("", "xmlns:wsa", "http://www.w3.org/2005/08/addressing");
        to.addChild(Node.TEXT, toUrl);
        
        headers[2] = to;

        final Element action = new Element().createElement("", "wsa:Action");
        action.setAttribute("", "xmlns:wsa", "http://www.w3.org/2005/08/addressing");
        action.addChild(Node.TEXT, "urn:processMessage");
        
        headers[3] = action;
        
        return headers;
    }
    
    /**
     * Produces the same first four headers as getHmsWSSecHeader by the same steps, so any change
     * to them must be made in both methods. Index 4 is a wsse:BinarySecurityToken that carries
     * binaryToken as a separate top-level header, and index 5 is hmsws:KeepSession set to true.
     */
    public static Element[] getHmsWSSecHeaderForAdvanceLogin(String userName, String password, String toUrl, String binaryToken){
    	final Element[] headers = new Element[6];
        final Element security = new Element().createElement("", "wsse:Security");
        security.setAttribute("", "xmlns:wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
        security.setAttribute("", "wsse:mustUnderstand", "1");

        final Element usernameToken = new Element().createElement("", "wsse:UsernameToken");
        usernameToken.setAttribute("", "xmlns:wsu", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
        usernameToken.setAttribute("", "wsu:Id", "UsernameToken-1");

        final Element username = new Element().createElement("", "wsse:Username");
        username.addChild(Node.TEXT, userName);

        final Element passwordElement = new Element().createElement("", "wsse:Password");
        passwordElement.setAttribute("", "Type",
                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
        passwordElement.addChild(Node.TEXT, password);

        usernameToken.addChild(Node.ELEMENT, username);
        usernameToken.addChild(Node.ELEMENT, passwordElement);

        security.addChild(Node.ELEMENT, usernameToken);

        headers[0] = security;
        
        final Element messageId = new Element().createElement("", "wsa:MessageID");
        messageId.setAttribute("", "xmlns:wsa", "http://www.w3.org/2005/08/addressing");
        messageId.addChild(Node.TEXT, UUID.randomUUID().toString());
        
        headers[1] = messageId;
        
        final Element to = new Element().createElement("", "wsa:To");
        to.setAttribute("", "xmlns:wsa", "http://www.w3.org/2005/08/addressing");
        to.addChild(Node.TEXT, toUrl);
        
        headers[2] = to;

        final Element action = new Element().createElement("", "wsa:Action");
        action.setAttribute("", "xmlns:wsa", "http://www.w3.org/2005/08/addressing");
        action.addChild(Node.TEXT, "urn:processMessage");
        
        headers[3] = action;
        
        
        final Element binarySecurityToken = new Element().createElement("", "wsse:BinarySecurityToken");
        binarySecurityToken.setAttribute("", "xmlns:wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
        // mustUnderstand 0 lets the receiver ignore this token, and the actor URI addresses it to
        // the next SOAP node on the path.
        binarySecurityToken.setAttribute("", "wsse:mustUnderstand", "0");
        binarySecurityToken.setAttribute("", "wsse:actor", "http://schemas.xmlsoap.org/soap/actor/next");
        // The Id is the current time in Date's default text form, which changes only once per
        // second, so two calls within the same second produce the same Id.
        binarySecurityToken.setAttribute("", "Id", String.valueOf(new Date()));
        binarySecurityToken.addChild(Node.TEXT, binaryToken);

        headers[4] = binarySecurityToken;
        
        final Element keepsession = new Element().createElement("", "hmsws:KeepSession");
        keepsession.setAttribute("", "xmlns:hmsws", "http://schema.branerix.com/HMS/interface/2");
        keepsession.addChild(Node.TEXT, "true");

        headers[5] = keepsession;
        
        return headers;
    }

    /**
     * Formats the current moment in the JVM's default time zone, and the z pattern appends the
     * zone's short name directly after the seconds with no separator. A new SimpleDateFormat is
     * created on each call, so no instance of that non-thread-safe class is shared.
     */
    public static String getCurrentTimestamp() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

        final Date currentDate = new Date();
        final String stringDate = sdf.format(currentDate);

        return stringDate;
    }
    
    /**
     * Captured when the class initializes, before getHttpsCertificate can replace the default. The
     * wrapper installed there therefore delegates to the earlier default verifier rather than to
     * itself, even if getHttpsCertificate runs more than once.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Initializes a TrustManagerFactory with a null KeyStore so it uses the platform's default
     * trust store, then returns the first X509TrustManager it offers. A factory failure and the
     * absence of such a manager both surface as CertificateException, which fits the
     * checkServerTrusted signature. A new lookup happens on every server check.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException("Certificate not valid or trusted.");
        }
        throw new CertificateException("Certificate not valid or trusted.");
    }

    /**
     * Installs, as JVM-wide HttpsURLConnection defaults, an SSLContext whose only trust manager is
     * the anonymous one below, together with a wrapping hostname verifier. Connections opened
     * before this call keep their earlier settings.
     */
    public static void getHttpsCertificate(String host) throws Exception {
            // Server certificates are checked for validity period and against the platform trust store
            TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    try {
						// Only the first certificate's validity period is checked. A null or empty
						// array also fails inside the try and becomes a CertificateException.
						certs[0].checkValidity();
					} catch (Exception e) {
						throw new CertificateException("Certificate not valid or trusted.");
					} 
                }
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    try {
                        certs[0].checkValidity();
                    } catch (Exception e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    } 
                    // Once the first certificate's dates pass, the whole chain goes to the
                    // platform trust manager, and any exception it raises propagates unchanged.
                    platformTrustManager().checkServerTrusted(certs, authType);
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            } 
        };

        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // A null hostname is rejected before the earlier default verifier is consulted.
                return hostname != null ? PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session) : false;
            } 
        });
    }
    
    /**
     * Sends the envelope with an empty SOAP action and an empty request-header list, and ksoap2
     * leaves the response in soapEnvelope. A transport that matches neither branch is never
     * called, and the method returns without sending.
     */
    public static void callService(SoapSerializationEnvelope soapEnvelope, Transport transport) 
    		throws Exception {
    	ArrayList<HeaderProperty> soapHeaderList=new ArrayList<HeaderProperty>();
    	if (transport instanceof HttpTransportSE){
    		((HttpTransportSE)transport).call("",soapEnvelope,soapHeaderList);
    	}else if (transport instanceof KeepAliveHttpsTransportSE){
    		((KeepAliveHttpsTransportSE)transport).call("", soapEnvelope, soapHeaderList);
    	}
    }
}
