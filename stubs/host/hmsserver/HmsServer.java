/*
 * Stand-in for the housekeeping back end (not the product's server): a plain-http server on the
 * loopback address that answers what the app sends (see Grids, Records, Seed):
 *   POST   /axis2/services                            grid requests (SOAP)
 *   POST   /axis2/services/HMSService                 record requests (SOAP)
 *   POST   /axis2/services/UploadDocument             a file as SOAP with attachments (multipart/related)
 *   POST   /api/security/mobileApplicationRegistration device registration (JSON)
 *   DELETE /api/security/APIUserSession/{user}         sign-out (JSON)
 * Every SOAP call must carry a WS-Security UsernameToken of a known "user@tenant" and its password.
 * Run alone: java hmsserver.HmsServer [port]  (0 or nothing: a free port).
 */
package hmsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public final class HmsServer {
    private static final String XML = "text/xml; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";

    private final Store store = Seed.create();
    private final Grids grids = new Grids(store);
    private final Records records = new Records(store);
    private final HttpServer http;

    private HmsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh seed data on the port (0: any free port). */
    public static HmsServer start(int port) throws IOException {
        return new HmsServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to give the app as its server URL. */
    public String url() {
        return "http://localhost:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        HmsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Housekeeping stand-in server at " + server.url() + " (property HOTEL, tenant HMS_1,"
                + " users MARIA, JOHN, FRONTDESK with password Welcome1; registration code HKREG7)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // the raw text: "//axis2/..." (a server address ending in '/') is no authority here
            String path = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/{2,}", "/");
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (method.equals("POST") && path.equals("/axis2/services")) {
                soap(exchange, body, false);
            } else if (method.equals("POST") && path.equals("/axis2/services/HMSService")) {
                soap(exchange, body, true);
            } else if (method.equals("POST") && path.equals("/axis2/services/UploadDocument")) {
                upload(exchange, body);
            } else if (method.equals("POST") && path.equals("/api/security/mobileApplicationRegistration")) {
                register(exchange, new String(body, StandardCharsets.UTF_8));
            } else if (method.equals("DELETE") && path.startsWith("/api/security/APIUserSession/")) {
                send(exchange, 200, JSON, "{}");
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private void soap(HttpExchange exchange, byte[] body, boolean record) throws IOException {
        try {
            Document request = Soap.parse(body);
            Map<String, String> user = signIn(request);
            String content = record ? records.answer(Soap.body(request), user) : grids.answer(Soap.body(request), user);
            send(exchange, 200, XML, Soap.envelope(content));
        } catch (Soap.Fault fault) {
            send(exchange, 500, XML, Soap.fault(fault));
        }
    }

    /** The user the request's UsernameToken names ("user@tenant"), if its password is right. */
    private Map<String, String> signIn(Document request) {
        String name = Soap.text(request, "Username");
        String password = Soap.text(request, "Password");
        int at = name == null ? -1 : name.lastIndexOf('@');
        if (at > 0 && password != null) {
            for (Map<String, String> user : store.where("users", "usercode", name.substring(0, at).trim())) {
                if (user.get("tenant").equalsIgnoreCase(name.substring(at + 1).trim()) && user.get("password").equals(password)) {
                    return user;
                }
            }
        }
        throw new Soap.Fault("Invalid user name or password", "INVALIDUSER", true);
    }

    /**
     * Part one is the SOAP envelope (credentials, FILE url-encoded, CHUNKSIZE), part two the file's
     * bytes, stored under FILE. The reply's CHUNKSIZE is the number of bytes received.
     */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        try {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            if (!m.find()) {
                throw new Soap.Fault("The upload is not multipart/related", "UPLOAD");
            }
            List<byte[][]> parts = parts(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
            byte[] xml = null;
            byte[] file = null;
            for (byte[][] part : parts) {
                String headers = new String(part[0], StandardCharsets.ISO_8859_1).toLowerCase();
                if (xml == null && headers.contains("text/xml")) {
                    xml = part[1];
                } else if (file == null) {
                    file = part[1];
                }
            }
            if (xml == null || file == null) {
                throw new Soap.Fault("The upload needs a SOAP part and a file part", "UPLOAD");
            }
            Document request = Soap.parse(xml);
            signIn(request);
            String name = Soap.text(request, "FILE");
            if (name == null || name.trim().isEmpty()) {
                throw new Soap.Fault("The upload names no FILE", "UPLOAD");
            }
            name = URLDecoder.decode(name.trim(), StandardCharsets.UTF_8);
            store.files.put(name, file);
            send(exchange, 200, XML, Soap.envelope("<UploadDocument_Result><CHUNKSIZE>" + file.length + "</CHUNKSIZE><FILE>"
                    + Soap.escape(name) + "</FILE></UploadDocument_Result>"));
        } catch (Soap.Fault fault) {
            send(exchange, 500, XML, Soap.fault(fault));
        }
    }

    /** The parts of a MIME multipart body: each as {header bytes, content bytes}. */
    private static List<byte[][]> parts(byte[] body, byte[] delimiter) {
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

    /** Registers a device for a known registration code and gives it its keys. */
    private void register(HttpExchange exchange, String json) throws IOException {
        String code = jsonValue(json, "registrationCode");
        String tenant = jsonValue(json, "tenant");
        Map<String, String> registration = store.find("registrations", "registrationCode", code);
        if (registration == null || (tenant != null && !tenant.equalsIgnoreCase(registration.get("tenant")))) {
            send(exchange, 403, JSON, "{\"error\":\"Unknown registration code\"}");
            return;
        }
        String consumerKey = "CK" + UUID.randomUUID().toString().replace("-", "");
        String secretKey = "SK" + UUID.randomUUID().toString().replace("-", "");
        Map<String, String> device = new LinkedHashMap<>();
        device.put("deviceID", jsonValue(json, "deviceID"));
        device.put("appID", jsonValue(json, "appID"));
        device.put("tenant", registration.get("tenant"));
        device.put("consumerKey", consumerKey);
        device.put("secretKey", secretKey);
        store.rows("devices").add(device);
        send(exchange, 200, JSON, "{\"consumerKey\":\"" + consumerKey + "\",\"secretKey\":\"" + secretKey + "\"}");
    }

    /** A string member of a flat JSON object, or null. */
    private static String jsonValue(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
