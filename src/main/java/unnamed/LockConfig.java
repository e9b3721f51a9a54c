package unnamed;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One lock's stored configuration.
 */
public final class LockConfig {
    public boolean unlockAllowed = true;

    /**
     * Returns null when the text is not a JSON object.
     */
    public static LockConfig parse(String json) {
        try {
            // A top level that is not an object fails the cast, and null is returned.
            JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
            LockConfig config = new LockConfig();
            // Unlocking is allowed when the key is absent.
            config.unlockAllowed = object.optBoolean("unlockAllowed", true);
            return config;
        } catch (Exception e) {
            return null;
        }
    }
}
