package unnamed;

import unnamed.Gatt.GattCallback;

public final class BleAdapterHolder extends GattCallback {
    public BleGattClient owner;

    public BleAdapterHolder(BleGattClient owner) {
        this.owner = owner;
    }
}
