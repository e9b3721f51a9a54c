package gatt;

import android.os.IInterface;

/**
 * Declares no methods. It only types the callback passed to registerClient.
 */
public interface IBluetoothGattCallback extends IInterface {}
