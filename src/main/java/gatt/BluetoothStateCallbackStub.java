/*
 * Receives Bluetooth state changes from the platform through a binder stub.
 */
package gatt;

import android.bluetooth.IBluetoothStateChangeCallback;

public final class BluetoothStateCallbackStub extends IBluetoothStateChangeCallback.Stub {

    // State changes are ignored
    public void onBluetoothStateChange(boolean  bluetoothState) {

    }

}
