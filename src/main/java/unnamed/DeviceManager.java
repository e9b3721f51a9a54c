/*
 * Keeps the process-wide registry of locks, unreported locks and gateways. Each device is held in
 * a list, in a map keyed by the hex of its code, and in one shared map keyed by its name.
 * setDevices rebuilds the registry from the given lists, reloads the logged-in user's unreported
 * devices from a local file into UnreportedDeviceManager, and merges them in through
 * addUnreportedDevice. It then refreshes signal values, configurations and the device task list.
 * The lookup methods match a scanned beacon's broadcast id and local name against these maps. Each
 * public method is synchronized on the single instance, so calls through them do not interleave.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import codec.HexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class DeviceManager
{
    /**
     * Each list argument must be non-null, because size() is called on it. The name map is cleared
     * once and then filled from all three lists in the order locks, unreported locks, gateways, so
     * when two devices share a name the later one wins. Locks take their name from getDataText(),
     * while the other two build it from their data bytes.
     */
    public final synchronized void setDevices(final Context context, final List lockList, final List unreportedList, final List gatewayList) {
        LogUtil.logInfo("b1", "Setting devices, all caches will be cleared firstly...");
        this.devicesByName.clear();
        this.locks.clear();
        this.locksByCode.clear();
        if (lockList.size() > 0) {
            for (final BasePacket lock : (List<BasePacket>) lockList) {
                if (lock != null) {
                    this.locks.add(lock);
                    final String hex = HexUtil.toHex(lock.code);
                    this.locksByCode.put(hex, lock);
                    final String dataText = lock.getDataText();
                    this.devicesByName.put(dataText, lock);
                }
            }
        }
    	this.unreportedLocks.clear();
        this.unreportedLocksByCode.clear();
        if (unreportedList.size() > 0) {
            for (final BasePacket unreportedLock : (List<BasePacket>) unreportedList) {
                if (unreportedLock != null) {
                    this.unreportedLocks.add(unreportedLock);
                    final String hex = HexUtil.toHex(unreportedLock.code);
                    this.unreportedLocksByCode.put(hex, unreportedLock);
                    final String name = new String(unreportedLock.data);
                    this.devicesByName.put(name, unreportedLock);
                }
            }
        }
        this.gateways.clear();
        this.gatewaysByCode.clear();
        if (gatewayList.size() > 0) {
            for (final KeyedRequest gateway : (List<KeyedRequest>) gatewayList) {
                if (gateway != null) {
                    this.gateways.add(gateway);
                    final String hex = HexUtil.toHex(gateway.code);
                    this.gatewaysByCode.put(hex, gateway);
                    final String name = new String(gateway.data);
                    this.devicesByName.put(name, gateway);
                }
            }
        }
        LogUtil.logInfo("b1", "Adding unreported locks...");
        final UnreportedDeviceManager unreportedManager = UnreportedDeviceManager.instance;
        // While the file is reloaded, the manager's ready flag is false. It is set back to true
        // only after the loaded devices have been merged further down.
        synchronized (unreportedManager) {
            LogUtil.logInfo("m1", "Initializing UnreportedDeviceManger, caches will be cleared firstly.");
            unreportedManager.ready = false;
            unreportedManager.unreportedDevices.clear();
            unreportedManager.unreportedByAddress.clear();
            final String userId = BaseLoginSession.loginStore.phone;
            final int formatVersion = UnreportedDeviceStorage.FORMAT_VERSION;
            TextHolder fileInfo = null;
            // Synchronizing on this string literal locks the same interned object that
            // UnreportedDeviceStorage.save uses, so this read cannot overlap a write of the file.
            synchronized ("CORE.UNREPORTED.DEVICES.") {
                final String fileContent = LocalLoginInfoStore.readFile(context, "CORE.UNREPORTED.DEVICES." + userId);
                if (fileContent != null && !"".equals(fileContent)) {
                    if (LogUtil.debugEnabled) {
                        LogUtil.logInfo("c0", "Get unreported device file info: " + fileContent);
                    }
                    // The file must hold exactly two lines, a saved time and the device JSON, as
                    // save writes them. split drops trailing empty strings, so "123\n" gives one
                    // element and is logged as holding no info, while "123\n[...]" gives two.
                    final String[] lines = fileContent.split("\n");
                    if (lines != null && lines.length == 2 && lines[0] != null && lines[1] != null) {
                        // A second line that is empty or "null" is rejected. On success only the
                        // JSON text is kept in fileInfo, and the parsed time is thrown away.
                        if (!"".equals(lines[1]) && !"null".equals(lines[1])) {
                            try {
                                final TextHolder parsed = new TextHolder();
                                // the first line holds the save time and has to be a number
                                Long.parseLong(lines[0]);
                                parsed.text = lines[1];
                                fileInfo = parsed;
                            }
                            catch (Exception ex) {
                                // a malformed save time leaves the file unused
                            }
                        }
                        else {
                            Log.w("c0", "Wrong unreported device info.");
                        }
                    }
                    else {
                        Log.w("c0", "No unreported device info in file.");
                    }
                }
                else {
                    LogUtil.logInfo("c0", "No unreported device file.");
                }
            }
            if (fileInfo == null) {
                LogUtil.logInfo("m1", "No local file info for initializing unreported devices.");
            }
            else {
                // Each parsed device is cast to LockController and indexed by the string of its
                // data bytes. A later device with the same name replaces the earlier one in
                // unreportedByAddress, but both stay in the list.
                final ArrayList devices = new DeviceListParser(fileInfo.text).devices;
                if (devices != null && devices.size() != 0) {
                    final Iterator iterator = devices.iterator();
                    while (iterator.hasNext()) {
                        final LockController device = (LockController)iterator.next();
                        final String name = new String(device.data);
                        if (LogUtil.debugEnabled) {
                            LogUtil.logInfo("m1", "Reading an unreported lock: " + name);
                        }
                        unreportedManager.unreportedDevices.add(device);
                        unreportedManager.unreportedByAddress.put(name, device);
                    }
                    LogUtil.logInfo("m1", "UnreportedDeviceManger is initialized.");
                }
                else {
                    LogUtil.logInfo("m1", "No unreported device info in local file for initializing.");
                }
            }
        }
        final UnreportedDeviceManager copyManager = UnreportedDeviceManager.instance;
        final LinkedList<LockController> pendingDevices;
        synchronized (copyManager) {
            // The devices are copied while holding the manager's lock and merged after releasing
            // it, so addUnreportedDevice runs holding only this instance's monitor.
            pendingDevices = new LinkedList<LockController>();
            pendingDevices.addAll(copyManager.unreportedDevices);
        }
        if (pendingDevices.size() > 0) {
            for (final LockController device : pendingDevices) {
                this.addUnreportedDevice(device);
            }
        }
        final UnreportedDeviceManager readyManager = UnreportedDeviceManager.instance;
        synchronized (readyManager) {
            readyManager.ready = true;
        }
        LogUtil.logInfo("b1", "Initialize device signals...");
        // Cached signal values are applied to every device in all three lists before the
        // configurations load and the task list is rebuilt from the new registry.
        final ArrayList<LockController> objectList = new ArrayList<LockController>();
        objectList.addAll(this.locks);
        objectList.addAll(this.unreportedLocks);
        objectList.addAll(this.gateways);
        RssiCache.instance.applyCached(objectList);
        LogUtil.logInfo("b1", "Calling ULockConfigurationManager to load configurations...");
        LockConfigCache.instance.loadConfigs(context);
        LogUtil.logInfo("b1", "Calling DeviceTaskManager to construct LockTaskList...");
        DeviceTaskList.instance.rebuildDeviceTaskList();
    }
    
    /**
     * Merges one unreported device into the registry. Only KeyedRequest and UnsyncedKey instances
     * are accepted; anything else is logged and dropped. A device already registered under the
     * same name is kept when its lastUnlockTime is greater or equal: an existing 100 against an
     * incoming 100 keeps the existing one, while an incoming 150 replaces it. The replaced device
     * is removed from locks or gateways by its own type, so a gateway can give way to a lock of
     * the same name. The task list is not rebuilt here; setDevices does that after merging.
     */
    public final synchronized void addUnreportedDevice(final LockController lockController) {
        int supported = lockController instanceof KeyedRequest ? 1 : 0;
        if (lockController instanceof UnsyncedKey) {
            supported = 1;
        }
        if (supported == 0) {
            Log.e("b1", "Not support to add unreported device: " + lockController.getClass().getSimpleName());
            return;
        }
        LogUtil.logInfo("b1", "Adding unreported device, this should only be called by UnreportedDeviceManager...");
        final String name = new String(lockController.data);
        final String hex = HexUtil.toHex(lockController.code);
        final LockController existing = this.devicesByName.get(name);
        if (existing != null) {
            if (existing.lastUnlockTime >= lockController.lastUnlockTime) {
                LogUtil.logInfo("b1", "The device from server is newer than the unreported device, do nothing: " + name);
                return;
            }
            final String existingHex = HexUtil.toHex(existing.code);
            LogUtil.logInfo("b1", "The old device is replaced by an unreported device: " + name);
            if (existing instanceof UnsyncedKey) {
                this.locks.remove(existing);
                this.locksByCode.remove(existingHex);
            }
            else if (existing instanceof KeyedRequest) {
                this.gateways.remove(existing);
                this.gatewaysByCode.remove(existingHex);
            }
        }
        if (lockController instanceof UnsyncedKey) {
            LogUtil.logInfo("b1", "The unreported device is a new lock: " + name);
            this.locks.add((UnsyncedKey)lockController);
            this.locksByCode.put(hex, (UnsyncedKey)lockController);
        }
        else if (lockController instanceof KeyedRequest) {
            LogUtil.logInfo("b1", "The unreported device is a new gateway: " + name);
            this.gateways.add((KeyedRequest)lockController);
            this.gatewaysByCode.put(hex, (KeyedRequest)lockController);
        }
        this.devicesByName.put(name, lockController);
    }
    
    /**
     * Removes the device from locks or gateways by its type, along with its code-map entry. It
     * then drops the name entry, whichever device holds that name, and rebuilds the task list from
     * the updated registry.
     */
    public final synchronized void removeUnreportedDevice(final LockController lockController) {
        LogUtil.logInfo("b1", "Removing unreported device, this should only be called by UnreportedDeviceManager...");
        final String name = new String(lockController.data);
        final String hex = HexUtil.toHex(lockController.code);
        if (lockController instanceof UnsyncedKey) {
            this.locks.remove(lockController);
            this.locksByCode.remove(hex);
        }
        else if (lockController instanceof KeyedRequest) {
            this.gateways.remove(lockController);
            this.gatewaysByCode.remove(hex);
        }
        this.devicesByName.remove(name);
        LogUtil.logInfo("b1", "Calling DeviceTaskManager to construct LockTaskList...");
        DeviceTaskList.instance.rebuildDeviceTaskList();
    }
    
    /**
     * Decides whether a scanned device may be used, and passes every device while the name map is
     * empty. Otherwise the beacon's local name must match a registered device that is not marked
     * with a wrong code, and the hex of the broadcast id must equal that device's code. For
     * example, a known name advertising a different id fails, and the device then stores the wrong
     * code through saveWrongBroadcastCode.
     */
    public final synchronized boolean isValidDevice(final Context ctx, final BeaconPayload uartDeviceInfo) {
        if (this.devicesByName.size() == 0) {
            return true;
        }
        final String hex = HexUtil.toHex(uartDeviceInfo.broadcastId);
        final String name = new String(uartDeviceInfo.localName);
        if (LogUtil.debugEnabled) {
            LogUtil.logDebug("b1", "GetValidLockByUartDeviceInfo, device broadcast code: " + hex);
        }
        if (LogUtil.debugEnabled) {
            LogUtil.logDebug("b1", "GetValidLockByUartDeviceInfo, device name: " + name);
        }
        final LockController lockController = this.devicesByName.get(name);
        if (lockController == null) {
            return false;
        }
        if (lockController.wrongCodeSaved) {
            return false;
        }
        if (!hex.equals(HexUtil.toHex(lockController.code))) {
            if (LogUtil.debugEnabled) {
                LogUtil.logInfo("b1", "BroadcastId is different, lock has been changed: " + name);
            }
            lockController.saveWrongBroadcastCode(ctx);
            try {
                synchronized (DeviceManager.abnormalLock) {
                    if (LogUtil.debugEnabled) {
                        LogUtil.logInfo("b1", "Calling abnormalLockFoundHandler: " + null);
                    }
                }
            }
            catch (Exception ex) {}
            return false;
        }
        return true;
    }
    
    /**
     * Looks up by broadcast id first, then also requires the local name to match, so a lock is
     * returned only when both agree. An empty lock map gives null here, whereas isValidDevice
     * accepts everything when its map is empty.
     */
    public final synchronized BasePacket getValidLock(final BeaconPayload beaconPayload) {
        if (this.locksByCode.size() == 0) {
            return null;
        }
        final String hex = HexUtil.toHex(beaconPayload.broadcastId);
        final String name = new String(beaconPayload.localName);
        if (LogUtil.debugEnabled) {
            LogUtil.logDebug("b1", "GetValidLockByUartDeviceInfo, device broadcast code: " + hex);
        }
        if (LogUtil.debugEnabled) {
            LogUtil.logDebug("b1", "GetValidLockByUartDeviceInfo, device name: " + name);
        }
        final BasePacket basePacket = this.locksByCode.get(hex);
        if (basePacket == null) {
            return null;
        }
        if (!name.equals(basePacket.getDataText())) {
            return null;
        }
        return basePacket;
    }
    
    /**
     * Uses the same two-key match as getValidLock, but only over unreported locks.
     */
    public final synchronized BasePacket getToBeAcceptedLock(final BeaconPayload beaconPayload) {
        if (this.unreportedLocksByCode.size() == 0) {
            return null;
        }
        final String hex = HexUtil.toHex(beaconPayload.broadcastId);
        final String name = new String(beaconPayload.localName);
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("b1", "GetToBeAcceptedLockByUartDeviceInfo, device broadcast code: " + hex);
        }
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("b1", "GetToBeAcceptedLockByUartDeviceInfo, device name: " + name);
        }
        final BasePacket basePacket = this.unreportedLocksByCode.get(hex);
        if (basePacket == null) {
            return null;
        }
        if (!name.equals(basePacket.getDataText())) {
            return null;
        }
        return basePacket;
    }
    
    /**
     * Matches gateways by broadcast id alone, with no name check. A null id or an empty gateway
     * map gives null.
     */
    public final synchronized KeyedRequest getGatewayByBroadcastId(final byte[] broadcastId) {
        if (broadcastId == null) {
            return null;
        }
        if (this.gatewaysByCode.size() == 0) {
            return null;
        }
        final String hex = HexUtil.toHex(broadcastId);
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("b1", "getGatewayByBroadcastId, broadcast code: " + hex);
        }
        final KeyedRequest keyedRequest = this.gatewaysByCode.get(hex);
        if (keyedRequest == null) {
            return null;
        }
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("b1", "getGatewayByBroadcastId, gateway name: " + keyedRequest.getDataText());
        }
        return keyedRequest;
    }

    
    public static DeviceManager instance;
    public LinkedList<BasePacket> locks;
    public LinkedList<BasePacket> unreportedLocks;
    public LinkedList<SimpleDevice> deviceList;
    public LinkedList<KeyedRequest> gateways;

    public HashMap<String, BasePacket> locksByCode;
    public HashMap<String, BasePacket> unreportedLocksByCode;
    public HashMap<String, SimpleDevice> devicesByCode;
    public HashMap<String, KeyedRequest> gatewaysByCode;

    /**
     * This name map is shared by locks, unreported locks and gateways, so each name maps to only
     * one device at a time.
     */
    public HashMap<String, LockController> devicesByName;
    public static Object classLock;
    public static Object abnormalLock;
    
    
    static {
        // Constructing the instance runs the instance initializer below, so all collections exist
        // before any method can be called.
        DeviceManager.instance = new DeviceManager();
        DeviceManager.classLock = new Object();
        DeviceManager.abnormalLock = new Object();
    }

    {
        
        this.locks = new LinkedList<BasePacket>();
        this.unreportedLocks = new LinkedList<BasePacket>();
        this.deviceList = new LinkedList<SimpleDevice>();
        this.gateways = new LinkedList<KeyedRequest>();
        this.locksByCode = new HashMap<String, BasePacket>();
        this.unreportedLocksByCode = new HashMap<String, BasePacket>();
        this.devicesByCode = new HashMap<String, SimpleDevice>();
        this.gatewaysByCode = new HashMap<String, KeyedRequest>();
        this.devicesByName = new HashMap<String, LockController>();
    }
}
