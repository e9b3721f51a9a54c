package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import codec.HexUtil;

/**
 * Writes the unreported locks and gateways as the JSON text that DeviceListParser reads back.
 */
public final class LockListJson {
    public static String toJson(List<LockController> devices) {
        try {
            JSONArray array = new JSONArray();
            for (LockController device : devices) {
                JSONObject object = new JSONObject();
                object.put("name", device.getDataText());
                object.put("code", HexUtil.toHex(device.code));
                // A null owner leaves the key out, and the parser reads it back as null.
                object.put("owner", device.ownerId);
                object.put("time", device.lastUnlockTime);
                if (device instanceof KeyedRequest) {
                    object.put("gateway", true);
                    // The gateway's payload goes under key, matching the parser's constructor
                    // argument.
                    object.put("key", HexUtil.toHex(((KeyedRequest) device).payload));
                } else {
                    // Anything that is not a KeyedRequest must be an UnsyncedKey, or the cast
                    // throws and null is returned.
                    UnsyncedKey lock = (UnsyncedKey) device;
                    object.put("key", HexUtil.toHex(lock.ekeyData));
                    object.put("keyData", HexUtil.toHex(lock.keyData));
                    JSONArray blocks = new JSONArray();
                    // Null blocks are written as an empty array and read back as zero blocks.
                    if (lock.keyBlocks != null) {
                        for (byte[] block : lock.keyBlocks) {
                            blocks.put(HexUtil.toHex(block));
                        }
                    }
                    object.put("keyBlocks", blocks);
                }
                array.put(object);
            }
            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
