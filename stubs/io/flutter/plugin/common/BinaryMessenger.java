// Stand-in for the Flutter engine's BinaryMessenger: it keeps the handler set for each channel
// name, so that a host can deliver a call to it.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * Delivers a call to the handler set for the channel, as the engine does for Dart's calls; a
     * handler that throws gets an "error" reply, as from the engine.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        try {
            // An unset channel also gets "error" here, not Flutter's missing-plug-in reply.
            handlers.get(channel).onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }
}
