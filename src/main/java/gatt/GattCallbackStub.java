package gatt;

import android.os.Binder;
import android.os.IBinder;

/**
 * The local binder of a GATT callback, as GattProxy.registerClient sends it.
 */
public class GattCallbackStub extends Binder implements IBluetoothGattCallback {
    @Override
    public IBinder asBinder() {
        // The stub is its own binder, so it can be passed across a binder call as it is.
        return this;
    }
}
