package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the lock SDK's cloud, the paths unnamed.ServerApiRegistry names (relative to
 * StandInServer.cloudUrl) as unnamed.HttpTask sends them: JSON bodies, the access token as
 * "Authorization: bearer ...". Every reply is HTTP 200 with "ack" (0, or an error code as
 * unnamed.StatusCodeInitializer numbers them) and "msg", then its fields.
 * All but the sign-in and the configuration need a signed-in token.
 *
 *   POST   /users/accesstoken      sign-in: a fresh access token and secret key, expiry in ms
 *   GET    /model/bluetooth?model=&os=   the Bluetooth timing for that phone model
 *   POST   /locks, POST /gateways  register a device with the keys and broadcast id it carries
 *                                  (lock_name, lock_broadcast_id, lock_ownerkey; gw_name, ...)
 *   DELETE /locks/{name}, DELETE /gateways/{name}   unregister it
 *   GET    /locks/{name}/guestKey?verify_code=      check a guest key's verify code
 *   POST   /records                store a report
 */
final class CloudApi implements HttpHandler {

    static final int NOT_LOGIN_YET = 10;
    static final int NO_SUCH_USER = 12;
    static final int EKEY_INVALID = 41;
    static final int LOCK_DUPLICATED = 60;
    static final int LOCK_NO_PERMISSION = 61;
    static final int NO_SUCH_LOCK = 62;
    static final int WRONG_ACTION = 404;

    /** Lifetimes in milliseconds, the unit ActivationTask adds to the clock. */
    static final int ACCESS_TOKEN_LIFETIME = 24 * 3600 * 1000;
    static final int REFRESH_TOKEN_LIFETIME = 7 * 24 * 3600 * 1000;

    private final StandInServer server;

    CloudApi(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/cloud".length());
        String method = exchange.getRequestMethod();
        String text = StandInServer.readBody(exchange);
        JsonObject body = StandInServer.parseObject(text);
        Map<String, String> query = StandInServer.parseForm(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        synchronized (server) {
            if ("POST".equals(method) && "/users/accesstoken".equals(path)) {
                signIn(exchange, body);
            } else if ("GET".equals(method) && "/model/bluetooth".equals(path)) {
                bluetoothConfig(exchange, query);
            } else {
                StandInServer.SignIn signIn = signedIn(exchange);
                if (signIn == null) {
                    ack(exchange, NOT_LOGIN_YET, "Not signed in, or the access token has expired.");
                } else if ("POST".equals(method) && "/locks".equals(path)) {
                    register(exchange, signIn, body, false);
                } else if ("POST".equals(method) && "/gateways".equals(path)) {
                    register(exchange, signIn, body, true);
                } else if ("DELETE".equals(method) && parts.length == 3 && "locks".equals(parts[1])) {
                    unregister(exchange, signIn, parts[2], false);
                } else if ("DELETE".equals(method) && parts.length == 3 && "gateways".equals(parts[1])) {
                    unregister(exchange, signIn, parts[2], true);
                } else if ("GET".equals(method) && parts.length == 4 && "locks".equals(parts[1]) && "guestKey".equals(parts[3])) {
                    guestKey(exchange, parts[2], query.get("verify_code"));
                } else if ("POST".equals(method) && "/records".equals(path)) {
                    report(exchange, body);
                } else {
                    ack(exchange, WRONG_ACTION, "No such request: " + method + " " + path);
                }
            }
        }
        exchange.close();
    }

    private void signIn(HttpExchange exchange, JsonObject body) throws IOException {
        String appId = string(body, "app_id");
        if (appId == null || appId.isEmpty()) {
            ack(exchange, NO_SUCH_USER, "No app id.");
            return;
        }
        StandInServer.SignIn signIn = new StandInServer.SignIn();
        signIn.appId = appId;
        signIn.accessToken = server.randomHex(16);
        signIn.secretKey = server.randomHex(16);
        signIn.expiresAt = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME;
        server.signIns.put(signIn.accessToken, signIn);
        server.latestSignIn.put(appId, signIn);
        JsonObject reply = reply(0, "SUCCESS");
        reply.addProperty("access_token", signIn.accessToken);
        reply.addProperty("refresh_token", server.randomHex(16));
        reply.addProperty("accessToken_expires", ACCESS_TOKEN_LIFETIME);
        reply.addProperty("refreshToken_expires", REFRESH_TOKEN_LIFETIME);
        reply.addProperty("secret_key", signIn.secretKey);
        StandInServer.send(exchange, 200, reply);
    }

    /** The same timing the SDK sets by itself (DeviceConfig.initialize), for the model sent. */
    private void bluetoothConfig(HttpExchange exchange, Map<String, String> query) throws IOException {
        String model = query.get("model");
        JsonObject info = new JsonObject();
        info.addProperty("s_model", model);
        info.addProperty("s_os", query.get("os"));
        info.addProperty("l_foreground_scan_min_duration", 30000L);
        info.addProperty("l_foreground_scan_max_duration", 30000L);
        info.addProperty("l_background_scan_min_duration", 30000L);
        info.addProperty("l_background_scan_max_duration", 30000L);
        info.addProperty("int_ble_connect_mode",
                "PE-TL20".equals(model) || "HUAWEI MT7-TL10".equals(model) || "CAM-TL00H".equals(model) ? 2 : 1);
        JsonObject reply = reply(0, "SUCCESS");
        reply.add("info", info);
        StandInServer.send(exchange, 200, reply);
    }

    /** The unexpired sign-in whose access token the request carries, or null. */
    private StandInServer.SignIn signedIn(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.toLowerCase().startsWith("bearer ")) {
            return null;
        }
        StandInServer.SignIn signIn = server.signIns.get(authorization.substring("bearer ".length()).trim());
        if (signIn == null || signIn.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return signIn;
    }

    private void register(HttpExchange exchange, StandInServer.SignIn signIn, JsonObject body, boolean gateway) throws IOException {
        String prefix = gateway ? "gw_" : "lock_";
        String name = string(body, prefix + "name");
        String broadcastId = string(body, prefix + "broadcast_id");
        String key = string(body, prefix + "ownerkey");
        if (name == null || name.isEmpty() || broadcastId == null || broadcastId.isEmpty() || key == null || key.isEmpty()) {
            ack(exchange, WRONG_ACTION, "The device's name, broadcast id or key is missing.");
            return;
        }
        if (server.devices.containsKey(name)) {
            ack(exchange, LOCK_DUPLICATED, "Device " + name + " is already registered.");
            return;
        }
        StandInServer.Device device = new StandInServer.Device();
        device.name = name;
        device.gateway = gateway;
        device.broadcastId = broadcastId;
        device.key = key;
        device.ownerId = signIn.appId;
        device.random = server.randomHex(8);
        device.appId = signIn.appId;
        server.devices.put(name, device);
        ack(exchange, 0, "SUCCESS");
    }

    private void unregister(HttpExchange exchange, StandInServer.SignIn signIn, String name, boolean gateway) throws IOException {
        StandInServer.Device device = server.devices.get(name);
        if (device == null || device.gateway != gateway) {
            ack(exchange, NO_SUCH_LOCK, "No registered " + (gateway ? "gateway " : "lock ") + name);
        } else if (!device.appId.equals(signIn.appId)) {
            ack(exchange, LOCK_NO_PERMISSION, "Device " + name + " was registered by another app.");
        } else {
            server.devices.remove(name);
            ack(exchange, 0, "SUCCESS");
        }
    }

    /** A guest key is valid when its verify code is the random of the registered lock's code. */
    private void guestKey(HttpExchange exchange, String name, String verifyCode) throws IOException {
        StandInServer.Device device = server.devices.get(name);
        if (device == null || device.gateway) {
            ack(exchange, NO_SUCH_LOCK, "No registered lock " + name);
        } else if (!device.random.equals(verifyCode)) {
            ack(exchange, EKEY_INVALID, "The guest key of " + name + " is not valid.");
        } else {
            ack(exchange, 0, "SUCCESS");
        }
    }

    private void report(HttpExchange exchange, JsonObject body) throws IOException {
        if (body == null) {
            ack(exchange, WRONG_ACTION, "The report is not a JSON object.");
            return;
        }
        server.records.add(body);
        ack(exchange, 0, "SUCCESS");
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body == null ? null : body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject reply(int ack, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ack", String.valueOf(ack));
        reply.addProperty("msg", msg);
        return reply;
    }

    private static void ack(HttpExchange exchange, int code, String msg) throws IOException {
        StandInServer.send(exchange, 200, reply(code, msg));
    }
}
