/*
 * Stand-in for the housekeeping back end (not the product's server): reading SOAP 1.1 requests by
 * local element names (any namespace or prefix), their attachments (multipart), and writing replies
 * and faults. The asset-management stand-in (eamserver) reads and replies with these too.
 */
package hmsserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class Soap {
    /**
     * A fault: the message goes to faultstring and the detail's Message, the reason code to the
     * detail's ReasonCode (the app shows a fault's text only when it has one).
     */
    public static final class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final String reasonCode;
        final boolean invalidUser;

        public Fault(String message, String reasonCode) {
            this(message, reasonCode, false);
        }

        Fault(String message, String reasonCode, boolean invalidUser) {
            super(message);
            this.reasonCode = reasonCode;
            this.invalidUser = invalidUser;
        }
    }

    private Soap() {
    }

    public static Document parse(byte[] xml) {
        try {
            return parse(xml, true);
        } catch (Exception e) {
            try {
                // a prefix without its declaration: read the names as written
                return parse(xml, false);
            } catch (Exception e2) {
                throw new Fault("The request is not well-formed XML: " + e2.getMessage(), "BADXML");
            }
        }
    }

    private static Document parse(byte[] xml, boolean namespaces) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaces);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler() {
            @Override
            public void fatalError(SAXParseException e) throws SAXParseException {
                throw e;
            }
        });
        return builder.parse(new ByteArrayInputStream(xml));
    }

    public static String local(Node node) {
        String name = node.getLocalName();
        if (name == null) {
            name = node.getNodeName();
            name = name.substring(name.indexOf(':') + 1);
        }
        return name;
    }

    /** The elements of that local name under root, in document order. */
    public static List<Element> all(Node root, String localName) {
        List<Element> found = new ArrayList<>();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (local(n).equals(localName)) {
                    found.add((Element) n);
                }
                found.addAll(all(n, localName));
            }
        }
        return found;
    }

    public static Element first(Node root, String localName) {
        List<Element> found = all(root, localName);
        return found.isEmpty() ? null : found.get(0);
    }

    public static String text(Node root, String localName) {
        Element e = first(root, localName);
        return e == null ? null : e.getTextContent();
    }

    /** The element inside the envelope's Body. */
    public static Element body(Document document) {
        Element body = first(document, "Body");
        for (Node n = body == null ? null : body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        throw new Fault("The request has no SOAP Body content", "BADXML");
    }

    /** Escapes text for element content (the app reads fault texts unescaped, so only what XML needs). */
    public static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static String envelope(String bodyContent) {
        return envelope("", bodyContent);
    }

    /** An envelope with that Header element (or none: "") and Body content. */
    public static String envelope(String header, String bodyContent) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">" + header
                + "<soapenv:Body>" + bodyContent + "</soapenv:Body></soapenv:Envelope>";
    }

    /**
     * A SOAP 1.1 fault with detail. An invalid user also gets the MainException class that the app
     * takes as a lost session.
     */
    static String fault(Fault fault) {
        String message = escape(String.valueOf(fault.getMessage()));
        String name = fault.invalidUser ? "InvalidUserException" : "ProcessException";
        // the app finds 'Exception name="X">' and ':ReasonCode>' by text, so the prefixes are declared on detail
        return envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + message + "</faultstring>"
                + "<detail xmlns:ns1=\"urn:hms:fault\" xmlns:hms=\"urn:hms:fault\">"
                + "<ns1:Exception name=\"" + name + "\"><ns1:Message>" + message
                + "</ns1:Message><ns1:ReasonCode>" + escape(fault.reasonCode) + "</ns1:ReasonCode></ns1:Exception>"
                + (fault.invalidUser ? "<hms:MainException class=\"Process.InvalidUserException\" errorCode=\""
                        + escape(fault.reasonCode) + "\"/>" : "")
                + "</detail></soapenv:Fault>");
    }

    /**
     * The parts of a MIME multipart body (SOAP with attachments), each as {header bytes, content
     * bytes}; null when the content type names no boundary.
     */
    public static List<byte[][]> parts(byte[] body, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(contentType));
        if (!m.find()) {
            return null;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i + delimiter.length <= body.length; i++) {
            if (Arrays.equals(body, i, i + delimiter.length, delimiter, 0, delimiter.length)) {
                at.add(i);
                i += delimiter.length - 1;
            }
        }
        List<byte[][]> parts = new ArrayList<>();
        for (int k = 0; k + 1 < at.size(); k++) {
            int start = at.get(k) + delimiter.length;
            int end = at.get(k + 1);
            if (start + 1 < end && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            byte[] separator = {'\r', '\n', '\r', '\n'};
            for (int i = start; i + 4 <= end; i++) {
                if (Arrays.equals(body, i, i + 4, separator, 0, 4)) {
                    parts.add(new byte[][] {Arrays.copyOfRange(body, start, i), Arrays.copyOfRange(body, i + 4, end)});
                    break;
                }
            }
        }
        return parts;
    }

    public static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
