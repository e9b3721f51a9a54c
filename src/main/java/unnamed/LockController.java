/*
 * Abstract lock device that carries its 8-byte BLE code, owner and unlock timing state. It records
 * battery readings into BatteryInfoStore and schedules their persistence, and it classifies the
 * lock by its code. It also offers 3 and 6 second recency checks, and it marks a lock invalid
 * after a wrong broadcast code, saving that to a file.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import app.init.LockStrings;
import codec.HexUtil;
import codec.ValuePair;

public abstract class LockController extends DeviceBase {
    public String cachedLockInfo;
    public String ownerId;

    public int lastErrorCode;
    public long lastUnlockTime;
    public byte[] code;

    public int unlockMode;

    public boolean enabled;
    public boolean wrongCodeSaved;
    public long lastScanTime;
    public long lastConnectTime;
    public long lastWrongTime;

    public LockController(byte[] deviceName, byte[] code, String ownerId, int keyType) {
        super(deviceName, keyType);
        this.lastErrorCode = -100;
        this.unlockMode = 2;
        this.enabled = true;
        this.wrongCodeSaved = false;
        this.lastScanTime = 0;
        this.lastConnectTime = 0;
        this.lastWrongTime = 0;
        this.code = code;
        this.ownerId = ownerId;
    }

    /**
     * A null code or battery is ignored. Entries are keyed by the code's hex string and replace
     * any earlier reading for the same lock, and the map write is guarded by mapLock.
     */
    public final void saveBattery(Context context, Integer battery, long timestamp) {
        BatteryInfoStore store = BatteryInfoStore.instance;
        byte[] code = this.code;
        if (code != null && battery != null) {
            String key = HexUtil.toHex(code);
            ValuePair entry = new ValuePair();
            entry.count = battery;
            entry.timestamp = timestamp;
            synchronized (store.mapLock) {
                store.batteryInfo.put(key, entry);
            }
            // Start the background task at most once every 600000 ms
            if (store.lastSaveTime + 600000L < System.currentTimeMillis() && (context != null && !store.saving)) {
                BackgroundExecutor executor = BackgroundExecutor.instance;
                StoreTask task = new StoreTask(store, context);
                synchronized (executor) {
                    executor.executor.execute(new PriorityRunnable(task));
                }
            }
        }
    }

    @Override
    public final int getTypeCode() {
        // In case of no BLE code present
        if (code == null || code.length != 8) {
            return 0;
        }
        // A second byte of -2 (0xFE) gives 2 and any other 8-byte code gives 1, matching
        // BeaconPayload.getDeviceType.
        if (code[1] == -2) {
            return 2;
        }
        LogUtil.logInfo("x", HexUtil.toHex(code));
        return 1;
    }

    public final void setUnlockModeToConfirm() {
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("x", "Setting unlock mode: " + 2);
        }
        this.unlockMode = 2;
    }

    /**
     * True while at most 6000 ms have passed since lastConnectTime.
     */
    public final synchronized boolean isConnectedRecently() {
        return System.currentTimeMillis() - this.lastConnectTime <= 6000L;
    }

    /**
     * True while at most 6000 ms have passed since lastWrongTime.
     */
    public final synchronized boolean isRecentlyActive() {
        return System.currentTimeMillis() - this.lastWrongTime <= 6000L;
    }

    /**
     * True once 3000 ms or more have passed since lastScanTime; with lastScanTime 0 it is true at
     * once.
     */
    public final boolean isTimedOut() {
        return this.lastScanTime + 3000L <= System.currentTimeMillis();
    }

    @Override
    public String getDataDescription() {
        // A null or empty cached string falls back to getDataText, and a saved wrong code wraps
        // the text in the LockInvalid format.
        String lockInfoString = (this.cachedLockInfo == null || "".equals(this.cachedLockInfo)) ? getDataText() : this.cachedLockInfo;
        if (this.wrongCodeSaved) {
            lockInfoString = String.format(LockStrings.getMessage("LockInvalid"), lockInfoString);
        }
        return lockInfoString;
    }

    /**
     * The invalid flag is set even without a context; only the file write needs one. The file is
     * named with the prefix plus the device name and holds the current millis and the code's hex
     * on two lines. Nothing is written when the hex is null or empty.
     */
    public final void saveWrongBroadcastCode(Context context) {
        this.wrongCodeSaved = true;
        if (context != null) {
            String deviceName = new String(this.data);
            String hexCode = HexUtil.toHex(this.code);
            boolean status;
            LogUtil.logInfo("x", "Saving Wrong broadcast code information...");

            // The literal is interned, so every block in the process that synchronizes on this
            // same string shares one lock.
            synchronized ("CORE.LOCK.WRONG.BCCODE.") {
                if (!(hexCode == null || "".equals(hexCode))) {
                    StringBuilder fileBuilder = new StringBuilder(64);
                    fileBuilder.append("CORE.LOCK.WRONG.BCCODE.");
                    fileBuilder.append(deviceName);
                    if (LogUtil.debugEnabled) {
                        LogUtil.logInfo("LocalFileLockWrongBC", "saving lock wrong broadcast code: " + fileBuilder.toString());
                    }
                    String fileContents = System.currentTimeMillis() + "\n" + hexCode;
                    status = FileUtils.writeFile(context, fileBuilder.toString(), fileContents);
                } else {
                    status = false;
                }
            }
            if (!status) {
                Log.w("x", "Failed to save Wrong broadcast code information...");
            }
        }
    }
}
