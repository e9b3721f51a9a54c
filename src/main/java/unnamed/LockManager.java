package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import codec.HexUtil;
import model.ActivatedDevice;
import model.DeviceRegistration;

/**
 * Finds the SDK object behind a public device object: the scanned device of a DeviceRegistration,
 * the controller of an ActivatedDevice, and the ActivatedDevice of a controller.
 */
public final class LockManager {
    /**
     * Eager singleton, created when the class loads.
     */
    public static LockManager instance = new LockManager();

    /**
     * lock guards devices and controllers (both keyed by device name, filled by
     * ActivatedDevice.create); scanLock guards scannedDevices and registrationsByName (keyed by device name,
     * filled by findLockOfVerifiedClientVersion).
     */
    public Object lock = new Object();
    public HashMap<String, ActivatedDevice> devices = new HashMap<String, ActivatedDevice>();
    public HashMap<String, LockController> controllers = new HashMap<String, LockController>();
    public Object scanLock = new Object();
    public HashMap<String, SimpleDevice> scannedDevices = new HashMap<String, SimpleDevice>();
    public HashMap<String, DeviceRegistration> registrationsByName = new HashMap<String, DeviceRegistration>();

    public static LockManager getInstance() {
        return instance;
    }

    /**
     * For a DeviceRegistration its scanned SimpleDevice, for an ActivatedDevice its controller,
     * otherwise null.
     */
    public final Object getCachedResult(Object device) {
        if (device instanceof DeviceRegistration) {
            synchronized (this.scanLock) {
                // Keyed by device name, so only devices filed by findLockOfVerifiedClientVersion
                // are found.
                return this.scannedDevices.get(((DeviceRegistration) device).deviceName);
            }
        }
        if (device instanceof ActivatedDevice) {
            return getCachedLock(device);
        }
        return null;
    }

    /**
     * For an ActivatedDevice its controller, for a controller its ActivatedDevice, otherwise null.
     */
    public final Object getCachedLock(Object device) {
        synchronized (this.lock) {
            if (device instanceof ActivatedDevice) {
                return this.controllers.get(((ActivatedDevice) device).deviceName);
            }
            if (device instanceof LockController) {
                // The reverse lookup keys on the controller's getDataText, the name encryptLock
                // passes to ActivatedDevice.create.
                return this.devices.get(((LockController) device).getDataText());
            }
        }
        return null;
    }

    /**
     * The unactivated devices the scanner has filed by name in DeviceManager.devicesByCode, each as
     * a DeviceRegistration.
     */
    public final ArrayList<DeviceRegistration> findLockOfVerifiedClientVersion() {
        ArrayList<SimpleDevice> scanned;
        DeviceManager manager = DeviceManager.instance;
        synchronized (manager.devicesByCode) {
            // Copied under the manager's lock so the loop below runs without holding it.
            scanned = new ArrayList<SimpleDevice>(manager.devicesByCode.values());
        }
        ArrayList<DeviceRegistration> registrations = new ArrayList<DeviceRegistration>();
        for (SimpleDevice device : scanned) {
            String name = device.getDataText();
            // Each put takes scanLock separately, so a reader can see the device before its
            // registration.
            synchronized (this.scanLock) {
                this.scannedDevices.put(name, device);
            }
            try {
                DeviceRegistration registration = new DeviceRegistration(name);
                synchronized (this.scanLock) {
                    this.registrationsByName.put(name, registration);
                }
                registrations.add(registration);
            } catch (Exception e) {
                Log.w("l0", "Cannot register scanned device: " + name);
            }
        }
        return registrations;
    }

    public final String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The inverse of LockRecord: the controller's record as JSON, zero-padded, AES/ECB under the
     * session's secret, in hex, made into an ActivatedDevice.
     */
    public static ActivatedDevice encryptLock(LockController device) {
        try {
            JSONObject record = new JSONObject();
            String owner = device.ownerId == null ? "" : device.ownerId;
            // Random hex for locks and gateways. A guest lock replaces it with its license code.
            String random = Integer.toHexString(new Random().nextInt());
            if (device instanceof KeyedRequest) {
                record.put("s_gw_name", device.getDataText());
                record.put("s_gw_broadcast_id", HexUtil.toHex(device.code));
                record.put("s_owner_id", owner);
                record.put("s_key", HexUtil.toHex(((KeyedRequest) device).payload));
                record.put("s_random", random);
            } else {
                byte[] key;
                // The first matching branch wins, so the order of these checks decides the lock
                // type for any class that matches more than one.
                if (device instanceof LicenseStatus) {
                    LicenseStatus guestLock = (LicenseStatus) device;
                    record.put("int_lock_type", 3);
                    record.put("l_start_time", guestLock.startTime);
                    record.put("l_end_time", guestLock.endTime);
                    random = guestLock.licenseCode;
                    key = guestLock.keyData;
                } else if (device instanceof KeyDataPacket) {
                    record.put("int_lock_type", 2);
                    key = ((KeyDataPacket) device).keyData;
                } else {
                    record.put("int_lock_type", 1);
                    // Any other controller must be an UnsyncedKey, or the cast throws and null is
                    // returned.
                    key = ((UnsyncedKey) device).ekeyData;
                }
                record.put("s_lock_name", device.getDataText());
                record.put("s_lock_broadcast_id", HexUtil.toHex(device.code));
                record.put("s_owner_id", owner);
                record.put("s_key", HexUtil.toHex(key));
                record.put("s_random", random);
            }
            // getBytes uses the platform charset, which is UTF-8 on Android.
            byte[] content = record.toString().getBytes();
            // Always adds 1 to 16 zero bytes. For example, 20 bytes pad to 32 and 32 bytes pad to
            // 48.
            byte[] padded = new byte[(content.length / 16 + 1) * 16];
            System.arraycopy(content, 0, padded, 0, content.length);
            byte[] secret = new byte[16];
            // Only the first 16 password bytes form the key. A shorter password throws here, and
            // null is returned.
            System.arraycopy(Session.getInstance().password.getBytes(), 0, secret, 0, secret.length);
            // NoPadding, because the zero padding above already fills whole blocks.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, "AES"));
            return ActivatedDevice.create(device.getDataText(), HexUtil.toHex(cipher.doFinal(padded)));
        } catch (Exception e) {
            Log.e("l0", "Failed to encrypt device: " + e.getMessage());
            return null;
        }
    }
}
