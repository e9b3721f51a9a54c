package unnamed;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

import codec.HexUtil;

/**
 * Reads the list LockListJson writes: unreported locks as UnsyncedKey (not synced), gateways as
 * KeyedRequest (not valid). devices stays null when the text cannot be parsed.
 */
public final class DeviceListParser {
    public ArrayList<LockController> devices;

    public DeviceListParser(String json) {
        try {
            // A top level that is not an array fails this cast, and devices stays null.
            JSONArray array = (JSONArray) new JSONTokener(json).nextValue();
            ArrayList<LockController> list = new ArrayList<LockController>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // getString throws on a missing name, which drops the whole list, not just this
                // entry.
                byte[] name = object.getString("name").getBytes();
                byte[] code = HexUtil.hexToBytes(object.optString("code"));
                byte[] key = HexUtil.hexToBytes(object.optString("key"));
                // Null when absent, not empty text.
                String owner = object.optString("owner", null);
                LockController device;
                if (object.optBoolean("gateway")) {
                    // A gateway gets no keyData or keyBlocks; its key field fills the key
                    // argument.
                    KeyedRequest gateway = new KeyedRequest(name, code, key, owner);
                    gateway.synced = false;
                    device = gateway;
                } else {
                    UnsyncedKey lock = new UnsyncedKey(name, code, key, owner);
                    lock.keyData = HexUtil.hexToBytes(object.optString("keyData"));
                    JSONArray blocks = object.optJSONArray("keyBlocks");
                    // Without keyBlocks the lock keeps its default blocks.
                    if (blocks != null) {
                        lock.keyBlocks = new byte[blocks.length()][];
                        for (int j = 0; j < blocks.length(); j++) {
                            lock.keyBlocks[j] = HexUtil.hexToBytes(blocks.optString(j));
                        }
                    }
                    lock.synced = false;
                    device = lock;
                }
                // 0 when time is absent.
                device.lastUnlockTime = object.optLong("time");
                list.add(device);
            }
            // Assigned only after every entry parses, so devices is all or nothing.
            this.devices = list;
        } catch (Exception e) {
            Log.e("c0", "Error happens locally when parsing unreported devices: " + e.getMessage());
        }
    }
}
