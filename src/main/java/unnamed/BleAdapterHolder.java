/*
 * GATT callback stub that keeps a reference to its owning BleGattClient.
 */
package unnamed;

import gatt.GattCallbackStub;

public final class BleAdapterHolder extends GattCallbackStub {
    public BleGattClient owner;

    public BleAdapterHolder(BleGattClient owner) {
        this.owner = owner;
    }
}
