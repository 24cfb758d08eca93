/*
 * Stand-in for the housekeeping back end (not the product's server): a plain-http server on the
 * loopback address that answers what the app sends (see Grids, Records), from its own in-memory
 * H2 database made from seed.sql at each start (see Store):
 *   POST   /axis2/services                            grid requests (SOAP)
 *   POST   /axis2/services/HMSService                 record requests (SOAP)
 *   POST   /axis2/services/UploadDocument             a file as SOAP with attachments (multipart/related)
 *   POST   /api/security/mobileApplicationRegistration device registration (JSON)
 *   GET    /api/security/oauth/authorize               advanced login: a code for a registered device's user
 *   POST   /api/security/oauth/token                   advanced login: the code for an access token (JSON)
 *   DELETE /api/security/APIUserSession/{user}         sign-out: ends the access token's session (JSON)
 * Every SOAP call must carry a WS-Security UsernameToken of a known "user@tenant" and its password,
 * or, after an advanced login, that user and a BinarySecurityToken "Bearer <access token>".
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public final class HmsServer {
    private static final String XML = "text/xml; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";

    private final Store store = new Store("stubs/host/hmsserver/seed.sql");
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
        store.close();
    }

    /** Replaces the version that BCTERM serves; null or "" is no value. */
    public void version(String version, String build, String patch) {
        store.execute("DELETE FROM version");
        store.execute("INSERT INTO version VALUES (NULLIF(?, ''), NULLIF(?, ''), NULLIF(?, ''))", version, build, patch);
    }

    /** Sets a parameter of the property (BSORGS_PPR), adding it to module HSKP if the property has none of that name. */
    public void param(String property, String parameter, String value) {
        if (store.execute("UPDATE params SET \"value\" = ? WHERE organization = ? AND parameter = ?", value, property, parameter) == 0) {
            store.execute("INSERT INTO params (organization, parameter, \"value\", module) VALUES (?, ?, ?, 'HSKP')", property, parameter, value);
        }
    }

    /** What the server holds: the rows of the table (seed.sql) whose column equals the value in any case. */
    public List<Map<String, String>> rows(String table, String column, String value) {
        return store.query("SELECT * FROM " + table + " WHERE " + column + " = ? ORDER BY _ROWID_", value);
    }

    /** Adds a row to a table of seed.sql: the given columns, the others without a value. */
    public void add(String table, Map<String, String> row) {
        store.insert(table, row);
    }

    /** The bytes stored under a file name (uploaded or seeded), or null. */
    public byte[] file(String name) {
        return store.file(name);
    }

    public static void main(String[] args) throws IOException {
        HmsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Housekeeping stand-in server at " + server.url() + " (property HOTEL, tenant HMS_1,"
                + " users MARIA, JOHN, PETER, FRONTDESK with password Welcome1; registration code HKREG7)");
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
            } else if (method.equals("GET") && path.equals("/api/security/oauth/authorize")) {
                authorize(exchange);
            } else if (method.equals("POST") && path.equals("/api/security/oauth/token")) {
                token(exchange, new String(body, StandardCharsets.UTF_8));
            } else if (method.equals("DELETE") && path.startsWith("/api/security/APIUserSession/")) {
                endSession(exchange, URLDecoder.decode(path.substring("/api/security/APIUserSession/".length()), StandardCharsets.UTF_8));
            } else {
                Soap.send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Soap.send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private void soap(HttpExchange exchange, byte[] body, boolean record) throws IOException {
        try {
            Document request = Soap.parse(body);
            Map<String, String> user = signIn(request);
            String content = record ? records.answer(Soap.body(request), user) : grids.answer(Soap.body(request), user);
            Soap.send(exchange, 200, XML, Soap.envelope(content));
        } catch (Soap.Fault fault) {
            Soap.send(exchange, 500, XML, Soap.fault(fault));
        }
    }

    /**
     * The user the request's UsernameToken names ("user@tenant"), if its password is right or, when the
     * request carries a "Bearer" BinarySecurityToken, if that token's session is this user's.
     */
    private Map<String, String> signIn(Document request) {
        String name = Soap.text(request, "Username");
        String password = Soap.text(request, "Password");
        String bearer = Soap.text(request, "BinarySecurityToken");
        int at = name == null ? -1 : name.lastIndexOf('@');
        if (at > 0) {
            String userCode = name.substring(0, at).trim();
            String tenant = name.substring(at + 1).trim();
            if (bearer != null && bearer.trim().startsWith("Bearer ")) {
                Map<String, String> session = store.find("SELECT * FROM apisessions WHERE token = ?", bearer.trim().substring(7).trim());
                if (session != null && session.get("usercode").equalsIgnoreCase(userCode) && session.get("tenant").equalsIgnoreCase(tenant)) {
                    return store.find("SELECT * FROM users WHERE usercode = ? AND tenant = ?", userCode, tenant);
                }
                throw new Soap.Fault("Invalid user name or password", "INVALIDUSER", true);
            }
            for (Map<String, String> user : store.query("SELECT * FROM users WHERE usercode = ? AND tenant = ?", userCode, tenant)) {
                if (user.get("password").equals(password)) {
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
            List<byte[][]> parts = Soap.parts(body, exchange.getRequestHeaders().getFirst("Content-Type"));
            if (parts == null) {
                throw new Soap.Fault("The upload is not multipart/related", "UPLOAD");
            }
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
            store.file(name, file);
            Soap.send(exchange, 200, XML, Soap.envelope("<UploadDocument_Result><CHUNKSIZE>" + file.length + "</CHUNKSIZE><FILE>"
                    + Soap.escape(name) + "</FILE></UploadDocument_Result>"));
        } catch (Soap.Fault fault) {
            Soap.send(exchange, 500, XML, Soap.fault(fault));
        }
    }

    /** Registers a device for a known registration code and gives it its keys. */
    private void register(HttpExchange exchange, String json) throws IOException {
        String code = jsonValue(json, "registrationCode");
        String tenant = jsonValue(json, "tenant");
        Map<String, String> registration = store.find("SELECT * FROM registrations WHERE registrationCode = ?", code);
        if (registration == null || (tenant != null && !tenant.equalsIgnoreCase(registration.get("tenant")))) {
            Soap.send(exchange, 403, JSON, "{\"error\":\"Unknown registration code\"}");
            return;
        }
        String consumerKey = "CK" + UUID.randomUUID().toString().replace("-", "");
        String secretKey = "SK" + UUID.randomUUID().toString().replace("-", "");
        store.execute("INSERT INTO devices (deviceID, appID, tenant, consumerKey, secretKey) VALUES (?, ?, ?, ?, ?)",
                jsonValue(json, "deviceID"), jsonValue(json, "appID"), registration.get("tenant"), consumerKey, secretKey);
        Soap.send(exchange, 200, JSON, "{\"consumerKey\":\"" + consumerKey + "\",\"secretKey\":\"" + secretKey + "\"}");
    }

    /** The registered device whose keys the request's Basic authorization gives, or null. */
    private Map<String, String> device(HttpExchange exchange) {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!authorization.startsWith("Basic ")) {
            return null;
        }
        String[] keys = new String(Base64.getMimeDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return keys.length < 2 ? null : store.find("SELECT * FROM devices WHERE consumerKey = ? AND secretKey = ?", keys[0], keys[1]);
    }

    /**
     * Advanced login, first step: a registered device asks a code for a user of its tenant (login_hint),
     * with a PKCE challenge (S256). The answer sends the caller on to redirect_uri with the code.
     */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Map<String, String> device = device(exchange);
        Map<String, String> user = device == null ? null
                : store.find("SELECT * FROM users WHERE usercode = ? AND tenant = ?", query.get("login_hint"), device.get("tenant"));
        if (user == null || !"S256".equals(query.get("code_challenge_method")) || blank(query.get("code_challenge"))
                || blank(query.get("redirect_uri")) || blank(query.get("client_id"))) {
            Soap.send(exchange, 401, JSON, "{\"error\":\"access_denied\"}");
            return;
        }
        String code = "AC" + UUID.randomUUID().toString().replace("-", "");
        store.execute("INSERT INTO oauthcodes (code, usercode, tenant, consumerKey, redirectUri, codeChallenge) VALUES (?, ?, ?, ?, ?, ?)",
                code, user.get("usercode"), user.get("tenant"), device.get("consumerKey"), query.get("redirect_uri"), query.get("code_challenge"));
        exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?code=" + code);
        Soap.send(exchange, 302, JSON, "{}");
    }

    /**
     * Advanced login, second step: the same device trades its code (once) and the PKCE verifier for an
     * access token, which opens an API session of the code's user.
     */
    private void token(HttpExchange exchange, String json) throws IOException {
        Map<String, String> device = device(exchange);
        if (device == null) {
            Soap.send(exchange, 401, JSON, "{\"error\":\"invalid_client\"}");
            return;
        }
        Map<String, String> grant = store.find("SELECT * FROM oauthcodes WHERE code = ?", jsonValue(json, "code"));
        if (grant != null) {
            store.execute("DELETE FROM oauthcodes WHERE code = ?", grant.get("code"));
        }
        String verifier = jsonValue(json, "code_verifier");
        if (grant == null || !"authorization_code".equals(jsonValue(json, "grant_type")) || verifier == null
                || !grant.get("consumerKey").equals(device.get("consumerKey")) || !grant.get("redirectUri").equals(jsonValue(json, "redirect_uri"))
                || !grant.get("codeChallenge").equals(challenge(verifier))) {
            Soap.send(exchange, 400, JSON, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = "AT" + UUID.randomUUID().toString().replace("-", "");
        store.execute("INSERT INTO apisessions (token, usercode, tenant, consumerKey) VALUES (?, ?, ?, ?)",
                token, grant.get("usercode"), grant.get("tenant"), grant.get("consumerKey"));
        Soap.send(exchange, 200, JSON, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\"}");
    }

    /** The PKCE S256 challenge of a verifier: Base64url without padding of its SHA-256. */
    private static String challenge(String verifier) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sign-out: ends the session of the Bearer token if it is the user's. */
    private void endSession(HttpExchange exchange, String user) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        int ended = !authorization.startsWith("Bearer ") ? 0
                : store.execute("DELETE FROM apisessions WHERE token = ? AND UPPER(usercode) = UPPER(?)", authorization.substring(7).trim(), user);
        Soap.send(exchange, ended > 0 ? 200 : 401, JSON, "{}");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A string member of a flat JSON object, or null. */
    private static String jsonValue(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }
}
