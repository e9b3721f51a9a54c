/*
 * Tracks the Bluetooth profile proxy for a BleGattClient. On connect it stores the proxy as the
 * client's gatt and binds the client's callback; on disconnect it disconnects each connected
 * device and clears gatt.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import gatt.BluetoothGatt;

public final class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    public BleGattClient owner;

    public ProfileServiceListener(BleGattClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
        BleGattClient client = owner;
        // The proxy must be this gatt.BluetoothGatt type or the cast throws.
        BluetoothGatt gatt = (BluetoothGatt) bluetoothProfile;
        client.gatt = gatt;
        // Bind gatt callback
        gatt.setGattCallback(client.gattCallback);
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        // Assumes a connect happened earlier. If gatt is still null this throws.
        for (BluetoothDevice device : owner.gatt.getConnectedDevices()) {
            owner.disconnect(device.getAddress());
        }
        owner.gatt = null;
    }
}
