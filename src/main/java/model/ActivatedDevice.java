/*
 * Builds a device object from a name and a code string. The code is parsed into a LockRecord, and
 * its lockType picks a controller class. The device and its controller are registered under the
 * name in the LockManager singleton's maps, and a cached core object is then attached. Null is
 * returned for a blank argument, a failed parse, a name that differs from the record's, an unknown
 * type, missing times for type 3, or no cached core.
 */
package model;

import android.util.Log;

import unnamed.BasePacket;
import unnamed.KeyDataPacket;
import unnamed.KeyedRequest;
import unnamed.LicenseStatus;
import unnamed.LockController;
import unnamed.LockManager;
import unnamed.LockRecord;
import unnamed.UnsyncedKey;

/**
 * 对外提供的锁 key 对象结构.
 */
public abstract class ActivatedDevice {
	public Object core;

	public String code;

	public String deviceName;


	public String alias;

	/**
	 * 生成锁 key 对象.
	 *
	 * @param deviceName 需要添加的锁的名称.
	 * @param codeStr    对应的锁 code 字符串.
	 * @return 创建的对象. 如果创建失败将返回 null.
	 */
	public static ActivatedDevice create(String deviceName, String codeStr) {
		if (deviceName == null || "".equals(deviceName)) {
			Log.e("a", "deviceName should not be null or empty.");
			return null;
		}
		if (codeStr == null || "".equals(codeStr)) {
			Log.e("a", "codeStr should not be null or empty.");
			return null;
		}
		LockManager manager = LockManager.getInstance();
		ActivatedDevice device = null;
		LockRecord record = null;
		try {
			// A parse exception is only printed. It leaves record null, so create returns null.
			record = new LockRecord(codeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The name inside the code must match deviceName exactly, and broadcastId and key must be
		// present.
		if (record != null && deviceName.equals(record.lockName) && record.broadcastId != null && record.key != null) {
			// 根据 code 中的类型创建对应的控制器
			LockController controller = null;
			if (record.lockType == 1) {
				controller = new UnsyncedKey(record.lockName.getBytes(), record.broadcastId, record.key, record.ownerId);
			} else if (record.lockType == 2) {
				controller = new KeyDataPacket(record.lockName.getBytes(), record.broadcastId, record.ownerId, record.key);
			} else if (record.lockType == 3) {
				if (record.startTime != null && record.endTime != null) {
					controller = new LicenseStatus(record.lockName.getBytes(), record.broadcastId, record.ownerId, record.key,
							record.random, record.startTime, record.endTime);
				}
			} else if (record.lockType == 4) {
				controller = new KeyedRequest(record.lockName.getBytes(), record.broadcastId, record.key, record.ownerId);
			}
			if (controller != null) {
				// The subclass depends only on whether the controller is a BasePacket.
				device = controller instanceof BasePacket ? new ActivatedDeviceEncrypted() : new ActivatedDevicePlain();
				// Both maps change while manager.lock is held, so code holding that lock sees both
				// entries or neither.
				synchronized (manager.lock) {
					manager.devices.put(deviceName, device);
					manager.controllers.put(deviceName, controller);
				}
			}
		}
		if (device == null) {
			Log.e("a", "Failed to create ActivatedDevice instance.");
			return null;
		}
		device.deviceName = deviceName;
		device.code = codeStr;
		device.alias = deviceName;
		// The fields are filled first because the device itself is passed to the lookup.
		Object cachedLock = LockManager.getInstance().getCachedResult(device);
		if (cachedLock == null) {
			Log.e("a", "Failed to get core for ActivatedDevice instance.");
			return null;
		}
		device.core = cachedLock;
		return device;
	}
}
