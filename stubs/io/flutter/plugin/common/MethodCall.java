// Stand-in for the Flutter engine's MethodCall: a method name and its map of arguments.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // JSONObject arguments throw here; Flutter's reads them.
        return arguments == null ? null : (T) ((Map<String, Object>) arguments).get(key);
    }
}
