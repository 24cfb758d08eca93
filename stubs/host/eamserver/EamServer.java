/*
 * Stand-in for the asset-management back end of the hospitality edition (not the product's server):
 * a plain-http server on the loopback address that answers what the app's eam/ side sends, from its
 * own in-memory H2 database made from seed.sql and wo-seed.sql at each start (the housekeeping
 * stand-in's Store; SOAP is read and written with its Soap):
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

import hmsserver.Soap;
import hmsserver.Store;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class EamServer {
    private static final String XML = "text/xml; charset=utf-8";

    private final Store store;
    private final EamGrids grids;
    private final EamWorkOrders workOrders;
    private final Set<String> sessions = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final HttpServer http;

    private EamServer(int port) throws IOException {
        store = new Store("stubs/host/eamserver/seed.sql", "stubs/host/eamserver/wo-seed.sql");
        grids = new EamGrids(store);
        workOrders = new EamWorkOrders(store, grids);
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
        store.close();
    }

    /** What the server holds: the rows of the query, each value as text. */
    public List<Map<String, String>> query(String sql, Object... values) {
        return store.query(sql, values);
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
            Soap.send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + exchange.getRequestMethod() + " " + path);
            return;
        }
        try {
            // SOAP with attachments (an upload): the envelope, then the file
            byte[] attachment = null;
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                List<byte[][]> parts = Soap.parts(body, type);
                if (parts == null) {
                    throw new Soap.Fault("The request has no multipart boundary", "UPLOAD");
                }
                if (parts.isEmpty()) {
                    throw new Soap.Fault("The request has no SOAP part", "UPLOAD");
                }
                body = parts.get(0)[1];
                attachment = parts.size() > 1 ? parts.get(1)[1] : null;
            }
            Document request = Soap.parse(body);
            Map<String, String> user = signIn(request);
            Element call = Soap.body(request);
            String name = Soap.local(call);
            String sessionId = Soap.text(request, "SessionId");
            boolean terminate = "terminate".equalsIgnoreCase(Soap.text(request, "SessionScenario"));
            if (sessionId != null && !sessions.contains(sessionId.trim())) {
                throw new Soap.Fault("The session " + sessionId + " has ended", "SESSION");
            }
            String content;
            List<byte[]> files = new ArrayList<>();
            if (name.startsWith("MP0118_") || name.startsWith("MP0117_") || name.startsWith("MP0116_")) {
                content = grids.answer(call, user);
            } else if (name.equals("MP0123_ConnectorRequest_001")) {
                content = connector(call, user);
            } else if (name.equals("AddPrinter")) {
                throw new Soap.Fault("This device cannot be registered: the server has no licence for it."
                        + " Ask your administrator to activate the device.", "DEVICELICENCE");
            } else if (workOrders.serves(name)) {
                content = workOrders.answer(call, user, attachment, files);
            } else {
                throw new Soap.Fault("The service " + name + " is not available", "SERVICE");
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
                Soap.send(exchange, 200, XML, Soap.envelope(header, content));
            } else {
                EamWorkOrders.send(exchange, Soap.envelope(header, content), files.get(0));
            }
        } catch (Soap.Fault fault) {
            // the detail holds ExceptionInfo/Exception/Message: the app looks three elements deep for a field
            // reference, and acts on ReasonCode 3 and 5
            String message = Soap.escape(String.valueOf(fault.getMessage()));
            Soap.send(exchange, 500, XML, Soap.envelope("", "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
                    + message + "</faultstring><detail><ns1:ExceptionInfo xmlns:ns1=\"urn:eam:fault\">"
                    + "<ns1:Exception><ns1:Message>" + message + "</ns1:Message><ns1:ReasonCode>"
                    + Soap.escape(fault.reasonCode) + "</ns1:ReasonCode></ns1:Exception></ns1:ExceptionInfo></detail></soapenv:Fault>"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            Soap.send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    /** The user that the request's UsernameToken names ("user@tenant"), if the password is the user's. */
    private Map<String, String> signIn(Document request) {
        String name = Soap.text(request, "Username");
        String password = Soap.text(request, "Password");
        int at = name == null ? -1 : name.lastIndexOf('@');
        if (at > 0) {
            List<Map<String, String>> users = store.query("SELECT * FROM users WHERE USR_CODE = ? AND TENANT = ?",
                    name.substring(0, at).trim(), name.substring(at + 1).trim());
            if (!users.isEmpty() && users.get(0).get("PASSWORD").equals(password)) {
                return users.get(0);
            }
        }
        throw new Soap.Fault("Invalid user name or password", "INVALIDUSER");
    }

    /** Stores the data fields of each insert action under its DAO class. */
    private String connector(Element call, Map<String, String> user) {
        for (Element action : Soap.all(call, "action")) {
            if (!"insert".equals(action.getAttribute("type"))) {
                throw new Soap.Fault("Connector action " + action.getAttribute("type") + " is not supported", "CONNECTOR");
            }
            String dao = Soap.text(action, "daoClass");
            String id = store.query("SELECT NEXT VALUE FOR connector_ids AS id").get(0).get("id");
            for (Element field : Soap.all(action, "datafield")) {
                store.execute("INSERT INTO connector VALUES (?, ?, ?, ?, ?)", id, dao, user.get("USR_CODE"),
                        Soap.text(field, "name"), Soap.text(field, "value"));
            }
        }
        return "<MP0123_ConnectorRequest_001_Result><STATUS>OK</STATUS></MP0123_ConnectorRequest_001_Result>";
    }
}
