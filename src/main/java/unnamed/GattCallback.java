package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.ufun.ulocksdk.core.ble.BleService;

/**
 * Sends each GATT event as a BleService broadcast. An event that answers the service's current
 * request also lets the next request run; a notification answers none.
 */
public final class GattCallback extends BluetoothGattCallback {
    public BleGattManager owner;

    public GattCallback(BleGattManager owner) {
        this.owner = owner;
    }

    public final void broadcast(String action, BluetoothGatt gatt, int status, byte[] value) {
        Intent intent = new Intent(action);
        intent.putExtra(BleService.EXTRA_ADDR, gatt.getDevice().getAddress());
        intent.putExtra(BleService.EXTRA_STATUS, status);
        intent.putExtra(BleService.EXTRA_VALUE, value);
        // Sent through the service's context to the receivers registered for these actions.
        owner.service.sendBroadcast(intent);
    }

    // Posted to the service's thread, never run inline, so the GATT call in progress returns first.
    public final void nextRequest() {
        owner.service.executor.execute(new BleServiceCleanupTask(owner.service));
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            broadcast(BleService.ACTION_GATT_CONNECTED, gatt, status, null);
            // Each connection queues its own service discovery.
            owner.service.submitRequest(new BleRequest(BleRequest.BleRequestType.DISCOVER_SERVICE, gatt.getDevice().getAddress(), 0));
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            broadcast(BleService.ACTION_GATT_DISCONNECTED, gatt, status, null);
        }
        // Runs for every new state, not only connected and disconnected, so the queue moves on
        // after each state change.
        nextRequest();
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        broadcast(BleService.ACTION_SERVICE_DISCOVERED, gatt, status, null);
        nextRequest();
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Any descriptor write is reported as the result of enabling notifications.
        broadcast(BleService.ACTION_CHARACTERISTIC_NOTIFICATION, gatt, status, null);
        nextRequest();
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        broadcast(BleService.ACTION_CHARACTERISTIC_WRITE, gatt, status, null);
        nextRequest();
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Reads are not broadcast; this callback only lets the queue move on.
        nextRequest();
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Here the value is read from the characteristic object when the event arrives.
        broadcast(BleService.ACTION_CHARACTERISTIC_CHANGED, gatt, BluetoothGatt.GATT_SUCCESS, characteristic.getValue());
    }

    // Since Android 13 the stack calls this one with the value.
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        broadcast(BleService.ACTION_CHARACTERISTIC_CHANGED, gatt, BluetoothGatt.GATT_SUCCESS, value);
    }
}
