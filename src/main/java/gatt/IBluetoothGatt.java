package gatt;

import android.os.IInterface;
import android.os.ParcelUuid;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method is a binder call and may throw RemoteException when the remote side fails. Most
 * methods take a clientIf and uuid string pair to identify the caller.
 */
public interface IBluetoothGatt extends IInterface {
    void registerClient(ParcelUuid appUuid, IBluetoothGattCallback cb) throws RemoteException;

    void discoverServices(byte clientIf, String uuid) throws RemoteException;

    void connect(byte clientIf, String uuid, boolean enable) throws RemoteException;

    void registerForNotification(byte clientIf, String uuid, int srviceType, int serverIf, ParcelUuid srviceUuid, int minHandles, ParcelUuid includeUuid) throws RemoteException;

    void readCharacteristic(byte clientIf, String uuid, int srcvieType, int srviceId, ParcelUuid srcvieUuid, int minHandles, ParcelUuid includeUuid, byte adviseType) throws RemoteException;

    void readDescriptor(byte clientIf, String uuid, int srviceType, int serviceIf, ParcelUuid servcieUuid, int minHandles, ParcelUuid characUuid, ParcelUuid descriptorUuid, byte permissions) throws RemoteException;

    void writeCharacteristic(byte clientIf, String uuid, int srviceType, int serviceIf, ParcelUuid serviceUuid, int minHandles, ParcelUuid characteristicUuid, int properties, byte permissions, byte[] value) throws RemoteException;

    void writeDescriptor(byte clientIf, String uuid, int srviceType, int serviceIf, ParcelUuid serviceUuid, int minHandles, ParcelUuid characteristicUuid, ParcelUuid descriptorUuid, int properties, byte permissions, byte[] value) throws RemoteException;

    void disconnectGatt(byte client_if, String uuid) throws RemoteException;

    /**
     * Returns a raw List, so callers must cast its elements themselves.
     */
    List getDevicesMatchingConnectionStates(int[] state) throws RemoteException;
}
