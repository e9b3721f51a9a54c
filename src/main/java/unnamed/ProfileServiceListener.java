package unnamed;

import android.bluetooth.BluetoothProfile;

import unnamed.Gatt.GattWrapper;

public final class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    public BleGattClient owner;

    public ProfileServiceListener(BleGattClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
        BleGattClient client = owner;
        GattWrapper gatt = (GattWrapper) bluetoothProfile;
        client.gatt = gatt;
        // Bind gatt callback
        gatt.setGattCallback(client.gattCallback);
    }

    @Override
    public final void onServiceDisconnected(int i) {
        owner.gatt = null;
    }
}
