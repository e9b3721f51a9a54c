/*
 * Turns broadcast GATT events into state changes on one BleConnection: an intent is dropped unless
 * its ADDRESS extra equals the connection's address, and its action then picks the handler.
 * Connect and service discovery move the state to 2 and 3, and disconnect moves it to 6, each time
 * writing the field directly and then through setState with a progress message. Threads waiting on
 * setupLock or writeLock are woken here when the link drops, and setupLock also when TX
 * notification cannot be enabled. Notification, write and changed-value events are passed on to
 * the connection's own handlers.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class BleConnectionReceiver extends BroadcastReceiver {

    /**
     * The connection whose events this receiver handles; every branch reads and writes its fields.
     */
    public BleConnection connection;

    public BleConnectionReceiver(BleConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each intent must carry extras, because a missing bundle would throw on the next line. A
        // missing ADDRESS extra gives null, which never equals the address, so that intent is
        // ignored.
        Bundle extras = intent.getExtras();
        if (!connection.address.equals(extras.getString("ADDRESS"))) {
            return;
        }
        String action = intent.getAction();
        if (action.equals("com.ufun.ulocksdk.core.ble.gatt_connected")) {
            connection.state = 2;
            if (LogUtil.debugEnabled) {
                LogUtil.logInfoArgs("k3", "Connection " + connection.id,
                        " connected to GATT server: ", connection.address);
            }
            // Only in mode 2 does a successful connect set the shared lock policy to unlock
            // allowed and the second flag off.
            if (connection.mode == 2) {
                LockConfigCache.instance.setPolicy(true, false);
            }
            connection.addLog("CONN");
            connection.setState(2, "已建立连接,正在尝试Discover");
        } else if (action.equals("com.ufun.ulocksdk.core.ble.gatt_disconnected")) {
            int status = extras.getInt("STATUS");
            connection.state = 6;
            if (LogUtil.debugEnabled) {
                LogUtil.logInfoArgs("k3", "Connection " + connection.id,
                        " disconnected from GATT server: ", connection.address, ", status: " + status);
            }
            // Appends "DISC:<status>;" to the running statistics; for example, status 8 adds
            // "DISC:8;".
            connection.statistics.append("DISC:").append(status).append(";");
            connection.setState(6, "已断开连接,状态码:" + status);
            // 唤醒所有等待中的线程
            synchronized (connection.setupLock) {
                // Each notify releases one thread blocked on that lock, so a pending setup or
                // write wait ends when the link is lost.
                connection.setupLock.notify();
            }
            synchronized (connection.writeLock) {
                connection.writeLock.notify();
            }
        } else if (action.equals("com.ufun.ulocksdk.core.ble.service_discovered")) {
            connection.state = 3;
            if (LogUtil.debugEnabled) {
                LogUtil.logInfoArgs("k3", "Connection " + connection.id, " GATT services discovered.");
            }
            connection.addLog("SERV");
            connection.setState(3, "Discover成功,正在尝试Enable TX");
            boolean enabled = false;
            // Holding the connection monitor keeps gatt from changing while the TX
            // characteristic is looked up.
            synchronized (connection) {
                BleGatt client = connection.gatt;
                if (client == null) {
                    Log.w("k3", "BLE service not initialized when enableTXNotification");
                } else {
                    ServiceHandle rxService = client.getService(connection.address, BleConnection.SERVICE_UUID);
                    if (rxService == null) {
                        connection.errorMessage = "Rx service not found in enableTXNotification!";
                    } else {
                        CharacteristicHandle txCharacteristic = rxService.findCharacteristic(BleConnection.NOTIFY_UUID);
                        if (txCharacteristic == null) {
                            connection.errorMessage = "Tx charateristic not found!";
                        } else {
                            // enabled stays false on any lookup failure, and errorMessage then holds
                            // the reason.
                            enabled = connection.gatt.setCharacteristicNotification(connection.address, txCharacteristic);
                        }
                    }
                }
            }
            if (LogUtil.debugEnabled) {
                LogUtil.logInfoArgs("k3", "Connection " + connection.id, " Enables TX Notification..: " + enabled);
            }
            // On failure the setup waiter is woken here, with errorMessage holding the reason; on
            // success this method sends no wakeup.
            if (!enabled) {
                Log.e("k3", connection.errorMessage);
                synchronized (connection.setupLock) {
                    connection.setupLock.notify();
                }
            }
        } else if (action.equals("com.ufun.ulocksdk.core.ble.characteristic_notification")) {
            BleConnection.handleNotification(connection, extras);
        } else if (action.equals("com.ufun.ulocksdk.core.ble.characteristic_write")) {
            BleConnection.handleWrite(connection);
        } else if (action.equals("com.ufun.ulocksdk.core.ble.characteristic_changed")) {
            byte[] data = extras.getByteArray("VALUE");
            // Empty or missing values are dropped before they reach onDataReceived.
            if (data != null && data.length > 0) {
                connection.onDataReceived(data);
            }
        }
    }
}
