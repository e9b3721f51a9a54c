/*
 * Declares the binder calls for a GATT client: registering a callback, connecting, discovering
 * services, reading, writing and subscribing, disconnecting and listing devices by connection
 * state. Most calls take a byte client value and a device address string.
 */
package gatt;

import android.os.IInterface;
import android.os.ParcelUuid;
import android.os.RemoteException;

import java.util.List;

public interface IBluetoothGatt extends IInterface {
    void registerClient(ParcelUuid appUuid, IBluetoothGattCallback cb) throws RemoteException;

    void discoverServices(byte clientIf, String address) throws RemoteException;

    void connect(byte clientIf, String address, boolean isDirect) throws RemoteException;

    /**
     * A service is named by type, instance id and uuid, and a characteristic by instance id and
     * uuid, matching the fields of BluetoothGattService and BluetoothGattCharacteristic.
     */
    void registerForNotification(byte clientIf, String address, int serviceType, int serviceInstId, ParcelUuid serviceUuid, int charInstId, ParcelUuid charUuid) throws RemoteException;

    void readCharacteristic(byte clientIf, String address, int serviceType, int serviceInstId, ParcelUuid serviceUuid, int charInstId, ParcelUuid charUuid, byte adviseType) throws RemoteException;

    void readDescriptor(byte clientIf, String address, int serviceType, int serviceInstId, ParcelUuid serviceUuid, int charInstId, ParcelUuid charUuid, ParcelUuid descriptorUuid, byte permissions) throws RemoteException;

    void writeCharacteristic(byte clientIf, String address, int serviceType, int serviceInstId, ParcelUuid serviceUuid, int charInstId, ParcelUuid charUuid, int properties, byte permissions, byte[] value) throws RemoteException;

    /**
     * Descriptor calls add the descriptor uuid to the same service and characteristic identifiers.
     */
    void writeDescriptor(byte clientIf, String address, int serviceType, int serviceInstId, ParcelUuid serviceUuid, int charInstId, ParcelUuid charUuid, ParcelUuid descriptorUuid, int properties, byte permissions, byte[] value) throws RemoteException;

    void disconnectGatt(byte clientIf, String address) throws RemoteException;

    /**
     * Returns a raw List, so callers cast its elements.
     */
    List getDevicesMatchingConnectionStates(int[] states) throws RemoteException;
}
