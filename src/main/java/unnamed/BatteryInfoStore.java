/*
 * Keeps one process-wide map of battery readings keyed by broadcast code and writes it as JSON to
 * the file "CORE.LOCK.BATTERY.TOTAL". saveBattery first copies the live map under mapLock and
 * drops readings older than 48 hours. It then swaps a pruned map in for the live one and
 * serializes the pruned copy through FileUtils.writeFile. The saving flag, guarded by savingLock,
 * lets only one save run at a time; a second caller returns true at once without writing.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import codec.ValuePair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BatteryInfoStore {
    /**
     * Created once in the static block; all callers share this single store.
     */
    public static BatteryInfoStore instance;
    /**
     * Guards every read and swap of batteryInfo.
     */
    public Object mapLock;
    /**
     * Maps each broadcast code string to a ValuePair whose count holds the battery level and whose
     * timestamp is in milliseconds.
     */
    public HashMap batteryInfo;
    /**
     * Guards only the check-and-set of saving.
     */
    public Object savingLock;
    public boolean saving;
    /**
     * Set at the start of each save, even a save that writes nothing.
     */
    public long lastSaveTime;

    static {
        BatteryInfoStore.instance = new BatteryInfoStore();
    }

    public BatteryInfoStore() {
        super();
        this.mapLock = new Object();
        this.batteryInfo = new HashMap();
        this.savingLock = new Object();
        this.saving = false;
        this.lastSaveTime = 0;
    }

    /**
     * Returns false only when context is null, JSON building fails or the file write fails. An
     * empty map, or one emptied by pruning, returns true with nothing written.
     */
    public final boolean saveBattery(Context context) {
        if (context == null) {
            Log.e("j0", "No context for saving battery.");
            return false;
        }
        synchronized (this.savingLock) {
            if (this.saving) {
                LogUtil.logInfo("j0", "Still saving battery file, skip.");
                return true;
            }
            this.saving = true;
        }

        HashMap map;
        this.lastSaveTime = System.currentTimeMillis();
        boolean succeed = true;
        // Works on a copy so the pruning and JSON steps run without holding mapLock.
        synchronized (this.mapLock) {
            map = new HashMap(this.batteryInfo);
        }

        if (map.size() == 0) {
            LogUtil.logInfo("j0", "No battery info to save, skip.");
        } else {
            // drop entries older than 48 hours
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                ValuePair valuePair = (ValuePair) (((Map.Entry) iterator.next()).getValue());
                // 48 hours is 172,800,000 ms, which fits in an int. For example, a reading stamped
                // 1,000,000 is dropped once the clock passes 173,800,000.
                if (valuePair.timestamp + 1000 * 60 * 60 * 48 < System.currentTimeMillis()) {
                    iterator.remove();
                }
            }
            HashMap tempMap = new HashMap(map);
            HashMap oldMap = null;
            // Replaces the live map with the pruned copy; readings recorded since the snapshot are
            // carried over unless they too are older than 48 hours.
            synchronized (this.mapLock) {
                oldMap = this.batteryInfo;
                for (Object entry : oldMap.entrySet()) {
                    ValuePair pair = (ValuePair) ((Map.Entry) entry).getValue();
                    if (pair.timestamp + 1000 * 60 * 60 * 48 >= System.currentTimeMillis()) {
                        // A live entry overwrites the same key from the snapshot, so the newest
                        // fresh value wins.
                        tempMap.put(((Map.Entry) entry).getKey(), pair);
                    }
                }
                this.batteryInfo = tempMap;
            }

            if (oldMap != null) {
                // After the swap the store no longer points at oldMap, so clearing it leaves the
                // new live map untouched.
                oldMap.clear();
            }

            if (map.size() == 0) {
                LogUtil.logInfo("j0", "No battery info to save after removing invalid info, skip.");
            } else {
                // The JSON is built from the pruned snapshot, so readings merged in from the live
                // map above are not part of this write. The output shape is
                // {"BatteryArray":[{"BroadcastCode":...,"Battery":...,"Timestamp":...}]}.
                String json = null;
                if (map.size() != 0) {
                    try {
                        JSONArray array = new JSONArray();
                        Iterator iterator1 = map.entrySet().iterator();

                        while (iterator1.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator1.next();
                            JSONObject object = new JSONObject();
                            String broadcastCode = (String) entry.getKey();
                            ValuePair pair = (ValuePair) entry.getValue();
                            int battery = pair.count;
                            long timestamp = pair.timestamp;
                            object.put("BroadcastCode", broadcastCode);
                            object.put("Battery", battery);
                            object.put("Timestamp", timestamp);
                            array.put(object);
                        }
                        JSONObject result = new JSONObject();
                        result.put("BatteryArray", array);
                        json = result.toString();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                if (json == null) {
                    Log.e("j0", "Failed to generate JSON string.");
                    succeed = false;
                } else {
                    if (LogUtil.debugEnabled) {
                        LogUtil.logInfo("j0", "Saving: " + json);
                    }

                    if (LogUtil.debugEnabled) {
                        LogUtil.logInfo("j0", "saving lock battery file: " + "CORE.LOCK.BATTERY.TOTAL");
                    }

                    if (FileUtils.writeFile(context, "CORE.LOCK.BATTERY.TOTAL", json) == false) {
                        Log.e("j0", "Failed to save battery file.");
                        succeed = false;
                    }
                }
            }
        }

        // Clearing the flag lets the next saveBattery call proceed.
        this.saving = false;
        return succeed;
    }
}
