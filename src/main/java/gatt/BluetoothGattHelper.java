/*
 * Starts a BluetoothGatt proxy for the listener; false only for a null context, and the object
 * isn't kept here.
 */
package gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

public final class BluetoothGattHelper {
    public static boolean connectProxy(Context context, BluetoothProfile.ServiceListener listener) {
        if(context != null) {
            new BluetoothGatt(context, listener);
            return true;
        }else {
            return false;
        }
    }

}
