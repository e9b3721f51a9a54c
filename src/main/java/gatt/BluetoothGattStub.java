/*
 * Turns a binder into an IBluetoothGatt, returning a same-process implementation directly or a
 * GattProxy wrapper otherwise.
 */
package gatt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class BluetoothGattStub extends Binder implements IBluetoothGatt {
    public static IBluetoothGatt asInterface(IBinder obj) {
        if(obj == null) {
            return null;
        } else {
            IInterface iin = obj.queryLocalInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
            // A local object of another type also falls through to the proxy.
            return (IBluetoothGatt)(iin != null && iin instanceof IBluetoothGatt?(IBluetoothGatt)iin:new GattProxy(obj));
        }
    }
}
