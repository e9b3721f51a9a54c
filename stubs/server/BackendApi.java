package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the plug-in's backend, the service that app.api.ApiRepository declares (paths
 * relative to StandInServer.backendUrl). Every reply is in ResponseBody's shape: "success",
 * "message" and the payload under "data"; a refusal has an HTTP error status.
 *
 *   GET  whitelist?app_id=&package_name=        always 403: the licence check passes nothing
 *   GET  key?name=                              data {code, key, last_fetched_key}
 *   POST instructions/unlock      name          data {id, instruction_id}
 *   POST instructions/pin         name, pin, one_time, start_time, end_time   data {id, instruction_id}
 *   POST instructions/pin/cancel  name, id, pin data {id, instruction_id}
 *   GET  instructions/{id}/status               data {code, desc}
 *
 * It commands no gateway: instructions are stored and their status reported.
 */
final class BackendApi implements HttpHandler {

    private final StandInServer server;

    BackendApi(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/backend/".length());
        String method = exchange.getRequestMethod();
        Map<String, String> params = "POST".equals(method)
                ? StandInServer.parseForm(StandInServer.readBody(exchange))
                : StandInServer.parseForm(exchange.getRequestURI().getRawQuery());
        try {
            synchronized (server) {
                if ("GET".equals(method) && "whitelist".equals(path)) {
                    whitelist(exchange, params);
                } else if ("GET".equals(method) && "key".equals(path)) {
                    key(exchange, params);
                } else if ("POST".equals(method) && "instructions/unlock".equals(path)) {
                    record(exchange, "unlock", params);
                } else if ("POST".equals(method) && "instructions/pin".equals(path)) {
                    record(exchange, "create_pin", params);
                } else if ("POST".equals(method) && "instructions/pin/cancel".equals(path)) {
                    cancel(exchange, params);
                } else if ("GET".equals(method) && path.startsWith("instructions/") && path.endsWith("/status")) {
                    status(exchange, path.substring("instructions/".length(), path.length() - "/status".length()));
                } else {
                    fail(exchange, 404, "No such request: " + method + " /backend/" + path);
                }
            }
        } catch (Exception e) {
            fail(exchange, 500, String.valueOf(e));
        }
    }

    /** The licence check: refused for every app, whatever is sent. */
    private void whitelist(HttpExchange exchange, Map<String, String> params) throws IOException {
        String appId;
        try {
            appId = new String(Base64.getDecoder().decode(String.valueOf(params.get("app_id"))), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            appId = params.get("app_id");
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_whitelisted", false);
        JsonObject body = reply(false, "App " + appId + " (" + params.get("package_name") + ") is not whitelisted.");
        body.add("data", data);
        StandInServer.send(exchange, 403, body);
    }

    /**
     * The registered device's lock code as LockRecord decodes it: its record as JSON, zero-padded,
     * AES/ECB under the first 16 bytes of the secret last issued to the app that registered it, hex.
     */
    private void key(HttpExchange exchange, Map<String, String> params) throws Exception {
        String name = params.get("name");
        StandInServer.Device device = name == null ? null : server.devices.get(name);
        if (device == null) {
            fail(exchange, 404, "No registered device named " + name);
            return;
        }
        JsonObject record = new JsonObject();
        if (device.gateway) {
            record.addProperty("s_gw_name", device.name);
            record.addProperty("s_gw_broadcast_id", device.broadcastId);
        } else {
            record.addProperty("int_lock_type", 1);
            record.addProperty("s_lock_name", device.name);
            record.addProperty("s_lock_broadcast_id", device.broadcastId);
        }
        record.addProperty("s_owner_id", device.ownerId);
        record.addProperty("s_key", device.key);
        record.addProperty("s_random", device.random);
        byte[] content = record.toString().getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(content.length / 16 + 1) * 16];
        System.arraycopy(content, 0, padded, 0, content.length);
        byte[] secret = new byte[16];
        System.arraycopy(server.latestSignIn.get(device.appId).secretKey.getBytes(StandardCharsets.UTF_8), 0, secret, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, "AES"));
        byte[] encrypted = cipher.doFinal(padded);
        StringBuilder hex = new StringBuilder();
        for (byte b : encrypted) {
            hex.append(String.format("%02x", b & 0xff));
        }
        JsonObject data = new JsonObject();
        data.addProperty("code", device.broadcastId);
        data.addProperty("key", hex.toString());
        // When it was fetched, in seconds since 1970 (the field is an Int).
        data.addProperty("last_fetched_key", (int) (System.currentTimeMillis() / 1000));
        JsonObject body = reply(true, "OK");
        body.add("data", data);
        StandInServer.send(exchange, 200, body);
    }

    private StandInServer.Instruction record(HttpExchange exchange, String type, Map<String, String> params) throws IOException {
        String name = params.get("name");
        if (name == null || name.isEmpty() || ("create_pin".equals(type) && (params.get("pin") == null || params.get("pin").isEmpty()))) {
            fail(exchange, 400, "Missing name or pin");
            return null;
        }
        StandInServer.Instruction instruction = new StandInServer.Instruction();
        instruction.id = server.instructions.size() + 1;
        instruction.instructionId = UUID.randomUUID().toString();
        instruction.type = type;
        instruction.name = name;
        instruction.fields = new HashMap<String, String>(params);
        instruction.code = 0;
        instruction.desc = "pending";
        server.instructions.add(instruction);
        JsonObject data = new JsonObject();
        data.addProperty("id", instruction.id);
        data.addProperty("instruction_id", instruction.instructionId);
        JsonObject body = reply(true, "OK");
        body.add("data", data);
        StandInServer.send(exchange, 200, body);
        return instruction;
    }

    /** Cancels a PIN created before for the same device and PIN, and records the cancel. */
    private void cancel(HttpExchange exchange, Map<String, String> params) throws IOException {
        StandInServer.Instruction created = find(params.get("id"));
        if (created == null || !"create_pin".equals(created.type) || !created.name.equals(params.get("name"))
                || !created.fields.get("pin").equals(params.get("pin"))) {
            fail(exchange, 404, "No PIN " + params.get("id") + " of " + params.get("name") + " with that pin");
            return;
        }
        if (record(exchange, "cancel_pin", params) != null) {
            created.code = 1;
            created.desc = "cancelled";
        }
    }

    private void status(HttpExchange exchange, String id) throws IOException {
        StandInServer.Instruction instruction = find(id);
        if (instruction == null) {
            fail(exchange, 404, "No instruction " + id);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("code", instruction.code);
        data.addProperty("desc", instruction.desc);
        JsonObject body = reply(true, "OK");
        body.add("data", data);
        StandInServer.send(exchange, 200, body);
    }

    /** The instruction whose id or instruction_id is the given text. */
    private StandInServer.Instruction find(String id) {
        for (StandInServer.Instruction instruction : server.instructions) {
            if (String.valueOf(instruction.id).equals(id) || instruction.instructionId.equals(id)) {
                return instruction;
            }
        }
        return null;
    }

    private static JsonObject reply(boolean success, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", success);
        body.addProperty("message", message);
        return body;
    }

    private static void fail(HttpExchange exchange, int status, String message) throws IOException {
        StandInServer.send(exchange, status, reply(false, message));
    }
}
