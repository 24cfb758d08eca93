/*
 * Stand-in for the asset-management back end of the hospitality edition (not the product's server):
 * a plain-http server on the loopback address that answers what the app's eam/ side sends, from its
 * own in-memory H2 database made from seed.sql at each start:
 *   POST /axis/services/...   SOAP 1.1, dispatched on the Body's element:
 *     MP0118_GetGridHeaderData_001, MP0117_GetGridDataOnlyCache_001   grids (see EamGrids)
 *     MP0123_ConnectorRequest_001                                     connector inserts, stored in "connector"
 *     AddPrinter                                                      a device's licence registration: refused
 *     work orders, their documents and uploads                        see EamWorkOrders (data: wo-seed.sql)
 * Every call must carry a WS-Security UsernameToken of a known "user@tenant" and its password.
 * Sessions: a call without SessionScenario "terminate" keeps a session (a new one, or the Session it
 * names), whose id the reply carries as <sessionId>; a terminating call closes the session it names.
 * Device licence: a sign-in (grid BCLOGIN) whose user, password and organization pass is refused with
 * ReasonCode 5 for a device the server does not know, and this server knows none: it holds no
 * registered device and refuses every registration (AddPrinter) with a fault that is not 5.
 * Run alone: java eamserver.EamServer [port]  (0 or nothing: a free port).
 */
package eamserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.h2.tools.RunScript;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class EamServer {
    private static final String XML = "text/xml; charset=utf-8";

    /**
     * A SOAP fault: its text, and the ReasonCode of its detail (the app acts on 3 and 5). The detail
     * holds ExceptionInfo/Exception/Message: the app looks three elements deep for a field reference.
     */
    static final class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String reasonCode;

        Fault(String message, String reasonCode) {
            super(message);
            this.reasonCode = reasonCode;
        }
    }

    private final Connection db;
    private final EamGrids grids;
    private final EamWorkOrders workOrders;
    private final Set<String> sessions = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final HttpServer http;

    private EamServer(int port) throws IOException {
        try {
            db = DriverManager.getConnection("jdbc:h2:mem:eam-" + UUID.randomUUID()
                    + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
            try (Reader seed = Files.newBufferedReader(Path.of("stubs/host/eamserver/seed.sql"), StandardCharsets.UTF_8)) {
                RunScript.execute(db, seed);
            }
            try (Reader seed = Files.newBufferedReader(Path.of("stubs/host/eamserver/wo-seed.sql"), StandardCharsets.UTF_8)) {
                RunScript.execute(db, seed);
            }
        } catch (SQLException e) {
            throw new IOException("The seed data cannot be loaded: " + e.getMessage(), e);
        }
        grids = new EamGrids(this);
        workOrders = new EamWorkOrders(this, grids);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh seed data on the port (0: any free port). */
    public static EamServer start(int port) throws IOException {
        return new EamServer(port);
    }

    /** The address to give the app as its EAM server. */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        try {
            db.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the server holds: the rows of the query, each value as text. */
    public synchronized List<Map<String, String>> query(String sql, Object... values) {
        try (PreparedStatement statement = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                List<Map<String, String>> rows = new ArrayList<>();
                while (rs.next()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        row.put(meta.getColumnLabel(i), rs.getString(i));
                    }
                    rows.add(row);
                }
                return rows;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    synchronized int execute(String sql, Object... values) {
        try (PreparedStatement statement = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The sessions open now. */
    public Set<String> sessions() {
        return sessions;
    }

    public static void main(String[] args) throws IOException {
        EamServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("EAM stand-in server at " + server.url()
                + " (organization HOTEL, tenant EAM_1, users MARIA and ADMIN with password Welcome1)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!exchange.getRequestMethod().equals("POST") || !path.startsWith("/axis/services")) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + exchange.getRequestMethod() + " " + path);
            return;
        }
        try {
            // SOAP with attachments (an upload): the envelope, then the file
            byte[] attachment = null;
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                byte[][] parts = EamWorkOrders.parts(body, type);
                body = parts[0];
                attachment = parts[1];
            }
            Document request = parse(body);
            Map<String, String> user = signIn(request);
            Element call = body(request);
            String name = local(call);
            String sessionId = text(request, "SessionId");
            boolean terminate = "terminate".equalsIgnoreCase(text(request, "SessionScenario"));
            if (sessionId != null && !sessions.contains(sessionId.trim())) {
                throw new Fault("The session " + sessionId + " has ended", "SESSION");
            }
            String content;
            List<byte[]> files = new ArrayList<>();
            if (name.startsWith("MP0118_") || name.startsWith("MP0117_") || name.startsWith("MP0116_")) {
                content = grids.answer(call, user, text(request, "UsageIdentification"));
            } else if (name.equals("MP0123_ConnectorRequest_001")) {
                content = connector(call, user);
            } else if (name.equals("AddPrinter")) {
                throw new Fault("This device cannot be registered: the server has no licence for it."
                        + " Ask your administrator to activate the device.", "DEVICELICENCE");
            } else if (workOrders.serves(name)) {
                content = workOrders.answer(call, user, attachment, files);
            } else {
                throw new Fault("The service " + name + " is not available", "SERVICE");
            }
            String header = "";
            if (terminate) {
                if (sessionId != null) {
                    sessions.remove(sessionId.trim());
                }
            } else {
                String session = sessionId != null ? sessionId.trim() : UUID.randomUUID().toString();
                sessions.add(session);
                header = "<soapenv:Header><Session><sessionId>" + session + "</sessionId></Session></soapenv:Header>";
            }
            if (files.isEmpty()) {
                send(exchange, 200, XML, envelope(header, content));
            } else {
                EamWorkOrders.send(exchange, envelope(header, content), files.get(0));
            }
        } catch (Fault fault) {
            send(exchange, 500, XML, envelope("", "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
                    + escape(fault.getMessage()) + "</faultstring><detail><ns1:ExceptionInfo xmlns:ns1=\"urn:eam:fault\">"
                    + "<ns1:Exception><ns1:Message>" + escape(fault.getMessage()) + "</ns1:Message><ns1:ReasonCode>"
                    + escape(fault.reasonCode) + "</ns1:ReasonCode></ns1:Exception></ns1:ExceptionInfo></detail></soapenv:Fault>"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    /** The user that the request's UsernameToken names ("user@tenant"), if the password is the user's. */
    private Map<String, String> signIn(Document request) {
        String name = text(request, "Username");
        String password = text(request, "Password");
        int at = name == null ? -1 : name.lastIndexOf('@');
        if (at > 0) {
            List<Map<String, String>> users = query("SELECT * FROM users WHERE USR_CODE = ? AND TENANT = ?",
                    name.substring(0, at).trim(), name.substring(at + 1).trim());
            if (!users.isEmpty() && users.get(0).get("PASSWORD").equals(password)) {
                return users.get(0);
            }
        }
        throw new Fault("Invalid user name or password", "INVALIDUSER");
    }

    /** Stores the data fields of each insert action under its DAO class. */
    private String connector(Element call, Map<String, String> user) {
        for (Element action : all(call, "action")) {
            if (!"insert".equals(action.getAttribute("type"))) {
                throw new Fault("Connector action " + action.getAttribute("type") + " is not supported", "CONNECTOR");
            }
            String dao = text(action, "daoClass");
            String id = query("SELECT NEXT VALUE FOR connector_ids AS id").get(0).get("id");
            for (Element field : all(action, "datafield")) {
                execute("INSERT INTO connector VALUES (?, ?, ?, ?, ?)", id, dao, user.get("USR_CODE"),
                        text(field, "name"), text(field, "value"));
            }
        }
        return "<MP0123_ConnectorRequest_001_Result><STATUS>OK</STATUS></MP0123_ConnectorRequest_001_Result>";
    }

    // ---- SOAP by local names (any namespace or prefix)

    private static Document parse(byte[] xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new Fault("The request is not well-formed XML: " + e.getMessage(), "BADXML");
        }
    }

    static String local(Node node) {
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    /** The elements of that local name under root, in document order. */
    static List<Element> all(Node root, String localName) {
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

    static Element first(Node root, String localName) {
        List<Element> found = all(root, localName);
        return found.isEmpty() ? null : found.get(0);
    }

    static String text(Node root, String localName) {
        Element e = first(root, localName);
        return e == null ? null : e.getTextContent();
    }

    private static Element body(Document document) {
        Element body = first(document, "Body");
        for (Node n = body == null ? null : body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        throw new Fault("The request has no SOAP Body content", "BADXML");
    }

    /** Escapes text for element content (the app reads fault texts unescaped, so only what XML needs). */
    static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String envelope(String header, String bodyContent) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">" + header
                + "<soapenv:Body>" + bodyContent + "</soapenv:Body></soapenv:Envelope>";
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
