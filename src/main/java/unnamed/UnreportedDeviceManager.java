/*
 * Tracks devices not yet registered with the server, both in a list and in a map keyed by the
 * device's data bytes decoded as a string. The list is persisted as JSON for each logged-in phone.
 * Both public methods synchronize on the shared instance and refuse to act until ready is set.
 * deleteUnreported removes one unsynced device and rolls back if saving fails. uploadUnreported
 * handles only the head of the list per call, so draining the list takes repeated calls.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;

public final class UnreportedDeviceManager {

    public static UnreportedDeviceManager instance = new UnreportedDeviceManager();

    /**
     * Upload order is first-in first-out, since uploadUnreported always works on element 0.
     */
    public LinkedList<LockController> unreportedDevices = new LinkedList<>(); // 未上报的设备
    /**
     * Keyed by new String(device.data) using the platform default charset, the same form both
     * methods build when removing.
     */
    public HashMap<String, LockController> unreportedByAddress = new HashMap<>();

    /**
     * While this is false, both methods return false without acting.
     */
    public boolean ready = false;

    public final synchronized boolean deleteUnreported(Context context, LockController intelLock) {
        // A null lock passes this check but fails both instanceof tests below, so it returns false
        // there.
        if (null == context) {
            Log.w("m1", "Context or lock should not " +
                "be null when deleting unreported device.");
            return false;
        }

        boolean deletingUnreportedLock = intelLock instanceof UnsyncedKey;
        boolean deletingUnreportedGateway = intelLock instanceof KeyedRequest;

        // 不可删除非智能门锁或者智能网关
        if (!deletingUnreportedLock && !deletingUnreportedGateway) {
            Log.w("m1", "Device required to " +
                "be OwnerLock or Gateway.");
            return false;
        }
        if (!this.ready) {
            Log.w("m1", "You should initialize the UnreportedDeviceManger firstly.");
            return false;
        }
        // 检查智能门锁或网关是否已经在服务器注册
        if (deletingUnreportedLock) {
            // Devices already marked synced are not deleted here.
            UnsyncedKey ownerLock = (UnsyncedKey) intelLock;
            boolean registered = ownerLock.synced;
            if (registered) {
                Log.w("m1", "The lock has been reported.");
                return false;
            }
        }
        if (deletingUnreportedGateway) {
            KeyedRequest gateway = (KeyedRequest) intelLock;
            boolean gatewayExist = gateway.synced;
            if (gatewayExist) {
                Log.w("m1", "The gateway has been reported.");
                return false;
            }
        }

        // 根据地址删除对象
        String address = new String(intelLock.data);
        LogUtil.logInfo("m1", "Deleting an unreported device: " + address);
        this.unreportedDevices.remove(intelLock);
        this.unreportedByAddress.remove(address);

        // 保存所有未上报的智能门锁信息
        LogUtil.logInfo("m1", "Start saving all " +
            "unreported OwnerLocks when removing unreported lock.");
        // The list is serialized after the in-memory removal, so a successful save stores it
        // without the deleted device.
        String unreportedOwnerLocks = LockListJson.toJson(this.unreportedDevices);
        String phone = BaseLoginSession.loginStore.phone;
        boolean result = UnreportedDeviceStorage.save(context, phone,
            unreportedOwnerLocks);
        // Rollback appends the device at the end of the list, so after a failed save it moves
        // behind the others.
        if (!result) {
            Log.w("m1", "Failed to save unreported " +
                "OwnerLocks when removing unreported lock, recovering...");
            // 保存失败,恢复删除前的状态
            this.unreportedDevices.add(intelLock);
            this.unreportedByAddress.put(address, intelLock);
            return false;
        }

        // 从设备管理器中删除该设备
        LogUtil.logInfo("m1", "Removing the unreported " +
            "OwnerLock from IntelligentLockManager.");
        // DeviceManager is updated only after the save succeeds.
        DeviceManager.instance.removeUnreportedDevice(intelLock);
        return true;
    }

    public final synchronized boolean uploadUnreported(Context context) {
        if (!this.ready) {
            LogUtil.logDebug("m1",
                "UnreportedDeviceManager is not ready, skip.");
            return false;
        }
        // An empty list counts as success.
        if (this.unreportedDevices.size() == 0) {
            LogUtil.logDebug("m1", "No unreported devices, skip.");
            return true;
        }

        if (!BaseLoginSession.loginStore.isLogin(context)) {
            Log.w("m1", "User is not login, skip.");
            return false;
        }

        // For example, with three pending devices three successful calls are needed, and each
        // removes one head entry.
        LockController device = this.unreportedDevices.get(0);
        LogUtil.logInfo("m1", "Trying to upload the unreported lock: " +
            device.getDataDescription());
        ApiResponse response;

        // Only UnsyncedKey and KeyedRequest get special handling; any other head device skips both
        // branches and is removed as if uploaded.
        if (device instanceof UnsyncedKey) {
            UnsyncedKey ownerLock = (UnsyncedKey) device;
            LockRequest request = new LockRequest(null, null,
                ownerLock.code,
                ownerLock.data,
                ownerLock.ekeyData,
                ownerLock.keyBlocks,
                ownerLock.keyData);
            HttpTask task = new HttpTask(request);
            response = (ErrorStatReportResponse) task.execute();
            // A null response keeps the device queued for the next call.
            if (null == response) {
                Log.w("m1", "Failed to upload the unreported lock, " +
                    "try it next time: " + ownerLock.getDataDescription());
                return false;
            }
            // These codes leave the device queued for a later attempt and return false.
            int code = response.code;
            // 这些错误码下次重试
            if (code == HttpResponseCodes.CODE_NOT_LOGIN_YET
                    || code == HttpResponseCodes.CODE_LOGIN_ELSEWHERE
                    || code == HttpResponseCodes.CODE_NO_SUCH_USER
                    || code == HttpResponseCodes.CODE_USER_REGISTERED
                    || code == HttpResponseCodes.CODE_PASSWORD_ERROR
                    || code == HttpResponseCodes.CODE_RESERVED_A
                    || code == HttpResponseCodes.CODE_RESERVED_B
                    || code == HttpResponseCodes.CODE_RESERVED_C
                    || code == HttpResponseCodes.CODE_RESERVED_D) {
                Log.w("m1", "Failed to upload the unreported lock, " +
                    "try it next time: " + ownerLock.getDataDescription());
                return false;
            }
            // Any other non-zero code discards the device for good: it leaves the list, the map
            // and DeviceManager, the list is saved, and the call still returns false.
            if (code != 0) {
                Log.w("m1", "Errors when uploading the " +
                    "unreported lock, remove it: " + response.errorMessage);
                String address = new String(ownerLock.data);
                this.unreportedDevices.remove(0);
                this.unreportedByAddress.remove(address);

                // 从设备管理器中删除该设备
                LogUtil.logInfo("m1", "Removing the unreported " +
                    "OwnerLock from IntelligentLockManager.");
                DeviceManager.instance.removeUnreportedDevice(device);

                LogUtil.logInfo("m1", "Start saving all unreported OwnerLocks.");
                String unreportedJson = LockListJson.toJson(this.unreportedDevices);
                // A failed save is not detected here; the in-memory removal stands either way.
                UnreportedDeviceStorage.save(context, BaseLoginSession.loginStore.phone, unreportedJson);
                return false;
            }
            synchronized (ownerLock) {
                ownerLock.synced = true;
            }
        } else
        if (device instanceof KeyedRequest) {
            // A gateway is marked synced without any request being sent.
            KeyedRequest gateway = (KeyedRequest) device;
            synchronized (gateway) {
                gateway.synced = true;
            }
        }

        LogUtil.logInfo("m1", "Succeed to upload the unreported device: " +
            device.getDataDescription());
        String address = new String(device.data);
        this.unreportedDevices.remove(0);
        this.unreportedByAddress.remove(address);

        LogUtil.logInfo("m1", "Start saving all unreported devices.");
        String unreportedJson = LockListJson.toJson(this.unreportedDevices);
        // The save result is not checked, and the call returns true once the head device has been
        // removed.
        UnreportedDeviceStorage.save(context, BaseLoginSession.loginStore.phone, unreportedJson);
        return true;
    }
}
