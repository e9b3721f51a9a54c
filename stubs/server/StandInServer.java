package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the two web APIs the program calls: the plug-in's backend (reached through
 * app.api.ApiRepository, served under backendUrl, see BackendApi) and the lock SDK's cloud (whose
 * paths unnamed.ServerApiRegistry names, served under cloudUrl, see CloudApi). One JDK HTTP
 * server on 127.0.0.1 and a free port, started in-process; the caller points the program at it:
 *
 *   StandInServer server = StandInServer.start();
 *   System.setProperty("onindo.backend.url", server.backendUrl);
 *   System.setProperty("onindo.cloud.url", server.cloudUrl);
 *   ...
 *   server.stop();
 *
 * Both sides share what the cloud was sent: the sign-ins (token and secret) and the registered
 * devices, from which the backend's key request builds the lock code. Requests are handled one at
 * a time on the server's thread; the reading methods below are synchronized with them.
 */
public final class StandInServer {

    /** A sign-in: what POST /users/accesstoken issued and to which app. */
    public static final class SignIn {
        public String appId;
        public String accessToken;
        public String secretKey;
        public long expiresAt;
    }

    /** A device registered by POST /locks or POST /gateways. */
    public static final class Device {
        public String name;
        public boolean gateway;
        public String broadcastId;
        public String key;
        public String ownerId;
        public String random;
        /** The app whose sign-in registered it; its latest secret encrypts the lock code. */
        public String appId;
    }

    /** An instruction recorded by the backend (remote unlock, create PIN, cancel PIN). */
    public static final class Instruction {
        public int id;
        public String instructionId;
        public String type;
        public String name;
        public Map<String, String> fields;
        public int code;
        public String desc;
    }

    /** Base address of the plug-in's backend, ending in "/" (the setting onindo.backend.url). */
    public final String backendUrl;
    /** Prefix of the SDK cloud's paths, with no "/" at its end (the setting onindo.cloud.url). */
    public final String cloudUrl;

    final HttpServer http;
    final SecureRandom random = new SecureRandom();
    final Map<String, SignIn> signIns = new HashMap<String, SignIn>();
    final Map<String, SignIn> latestSignIn = new HashMap<String, SignIn>();
    final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    final List<Instruction> instructions = new ArrayList<Instruction>();
    final List<JsonObject> records = new ArrayList<JsonObject>();

    private StandInServer() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        String base = "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort();
        backendUrl = base + "/backend/";
        cloudUrl = base + "/cloud";
        http.createContext("/backend/", new BackendApi(this));
        http.createContext("/cloud/", new CloudApi(this));
    }

    /** Binds a free port on 127.0.0.1 and starts serving; the URLs are in backendUrl and cloudUrl. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized boolean isRegistered(String name) {
        return devices.containsKey(name);
    }

    /** The registered device of that name, or null. */
    public synchronized Device device(String name) {
        return devices.get(name);
    }

    /** The instructions recorded so far, oldest first. */
    public synchronized List<Instruction> instructions() {
        return new ArrayList<Instruction>(instructions);
    }

    /** The latest sign-in of that app id, or null. */
    public synchronized SignIn signIn(String appId) {
        return latestSignIn.get(appId);
    }

    String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A JSON object body, or null when the body is empty or not an object. */
    static JsonObject parseObject(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Splits a form body or raw query "a=1&b=2" into decoded pairs. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
