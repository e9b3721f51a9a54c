/*
 * Deletes four cached files for one device. Each file name is a prefix followed by the user id,
 * the hex of the device code, or the device's data text. Each deletion is synchronized on its
 * prefix literal, and because string literals are interned, any other code locking the same
 * literal is blocked during it. An empty or null code makes toHex return null, so "null" ends up
 * in the file name.
 */
package unnamed;

import android.content.Context;

import codec.HexUtil;

/**
 * 清理设备的本地缓存数据。
 */
public final class LocalFileCleaner {
	public static void clearLocalFiles(Context context, String userId, LockController device) {
		if (LogUtil.debugEnabled) LogUtil.logInfoArgs("a0", "Clear local files for device: ", device.getDataText());
		synchronized ("CORE.LOCK.CONF.") {
			FileUtils.deleteFile(context, new StringBuilder(64).append("CORE.LOCK.CONF.").append(userId).append(".")
					.append(HexUtil.toHex(device.code)).toString());
		}
		synchronized ("CORE.LOCK.RSSI.") {
			FileUtils.deleteFile(context, new StringBuilder(64).append("CORE.LOCK.RSSI.").append(HexUtil.toHex(device.code)).toString());
		}
		synchronized ("CORE.LOCK.WRONG.BCCODE.") {
			FileUtils.deleteFile(context, new StringBuilder(64).append("CORE.LOCK.WRONG.BCCODE.").append(device.getDataText()).toString());
		}
		synchronized ("CORE.UNLOCK.MODE.") {
			FileUtils.deleteFile(context, new StringBuilder(64).append("CORE.UNLOCK.MODE.").append(userId).append(".")
					.append(HexUtil.toHex(device.code)).toString());
		}
	}
}
