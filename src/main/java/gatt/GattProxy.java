/*
 * Client-side Binder proxy that turns IBluetoothGatt calls into Parcel transactions on a remote
 * GATT service. Each method obtains a request Parcel and a reply Parcel, then writes the interface
 * token followed by its arguments in a fixed order. It then calls transact with its own code,
 * rethrows any remote exception through readException, and recycles both parcels in finally. The
 * remote side reads the fields in the same order, so the order, types and codes here must stay in
 * step with it. Every call passes flag 0, so each one blocks until the remote replies.
 */
package gatt;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.RemoteException;

import java.util.List;

public final class GattProxy implements IBluetoothGatt {
    /**
     * Binder to the remote service. Every call goes through it, and asBinder returns it as is.
     */
    public IBinder remote;

    public GattProxy(IBinder binder) {
        this.remote = binder;
    }

    @Override
    public final void readCharacteristic(byte clientIf, String address, int serviceType, int serviceInstId, ParcelUuid serviceUuid,
                                  int charInstId, ParcelUuid charUuid, byte flags) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // This token must equal the descriptor that the remote stub checks before it reads any
            // arguments.
            data.writeInterfaceToken("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
            data.writeByte(clientIf);
            data.writeString(address);
            data.writeInt(serviceType);
            data.writeInt(serviceInstId);
            // A nullable parcelable is written as a presence flag: 1 followed by the object, or 0
            // alone. The reader uses the flag to decide whether to read an object.
            if (serviceUuid != null) {
                data.writeInt(1);
                serviceUuid.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            data.writeInt(charInstId);
            if (charUuid != null) {
                data.writeInt(1);
                charUuid.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            data.writeByte(flags);
            // The code selects the remote method. Each method here uses its own code, and changing
            // one routes the call to a different handler.
            this.remote.transact(11, data, reply, 0);
            // Rethrows, as a local exception, any exception the remote wrote into the reply; if
            // there is none, it only consumes the reply header.
            reply.readException();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws. The parcels must not be used after this point.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void disconnectGatt(byte clientIf, String address) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
            data.writeByte(clientIf);
            data.writeString(address);
            this.remote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void registerClient(ParcelUuid uuid, IBluetoothGattCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
            // The presence flag is always 1 here, so uuid must be non-null, or writeToParcel
            // throws NullPointerException.
            data.writeInt(1);
            uuid.writeToParcel(data, 0);
            // The callback is cast to GattCallbackStub to send it as a binder. Any other
            // IBluetoothGattCallback implementation throws ClassCastException here.
            data.writeStrongBinder(callback != null ? (GattCallbackStub) callback : null);
            this.remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns the wrapped binder, so this proxy can be used wherever an IBinder is expected.
     */
    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final List getDevicesMatchingConnectionStates(int[] states) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
            data.writeIntArray(states);
            this.remote.transact(1, data, reply, 0);
            reply.readException();
            return reply.createTypedArrayList(BluetoothDevice.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void discoverServices(byte clientIf, String address) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
            data.writeByte(clientIf);
            data.writeString(address);
            this.remote.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Unlike readCharacteristic, both UUIDs get the flag 1 unconditionally, so null UUIDs throw
     * NullPointerException before transact.
     */
    @Override
    public final void writeCharacteristic(byte clientIf, String address, int serviceType, int serviceInstId,
                                          ParcelUuid serviceUuid, int charInstId, ParcelUuid charUuid,
                                          int writeLength, byte writeType, byte[] value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
            data.writeByte(clientIf);
            data.writeString(address);
            data.writeInt(serviceType);
            data.writeInt(serviceInstId);
            data.writeInt(1);
            serviceUuid.writeToParcel(data, 0);
            data.writeInt(charInstId);
            data.writeInt(1);
            charUuid.writeToParcel(data, 0);
            data.writeInt(writeLength);
            data.writeByte(writeType);
            // writeByteArray writes the length and then the bytes; a null value is sent as length
            // -1.
            data.writeByteArray(value);
            this.remote.transact(12, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same layout as writeCharacteristic, with the descriptor UUID inserted after the
     * characteristic UUID. All three UUIDs must be non-null.
     */
    @Override
    public final void writeDescriptor(byte clientIf, String address, int serviceType, int serviceInstId, ParcelUuid serviceUuid, int charInstId, ParcelUuid charUuid, ParcelUuid descUuid, int writeLength, byte writeType, byte[] value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
            data.writeByte(clientIf);
            data.writeString(address);
            data.writeInt(serviceType);
            data.writeInt(serviceInstId);
            data.writeInt(1);
            serviceUuid.writeToParcel(data, 0);
            data.writeInt(charInstId);
            data.writeInt(1);
            charUuid.writeToParcel(data, 0);
            data.writeInt(1);
            descUuid.writeToParcel(data, 0);
            data.writeInt(writeLength);
            data.writeByte(writeType);
            data.writeByteArray(value);
            this.remote.transact(14, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Layout matches writeDescriptor up to the descriptor UUID, then ends with the single value
     * byte instead of a length, a type and data.
     */
    @Override
    public final void readDescriptor(byte clientIf, String address, int serviceType, int serviceInstId,
                                     ParcelUuid serviceUuid, int charInstId, ParcelUuid charUuid, ParcelUuid descriptorUuid,
                                     byte value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
            data.writeByte(clientIf);
            data.writeString(address);
            data.writeInt(serviceType);
            data.writeInt(serviceInstId);
            data.writeInt(1);
            serviceUuid.writeToParcel(data, 0);
            data.writeInt(charInstId);
            data.writeInt(1);
            charUuid.writeToParcel(data, 0);
            data.writeInt(1);
            descriptorUuid.writeToParcel(data, 0);
            data.writeByte(value);
            this.remote.transact(13, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends the service and characteristic identity; both UUIDs are required because their
     * presence flags are fixed at 1.
     */
    @Override
    public final void registerForNotification(byte clientIf, String address, int serviceType, int serviceInstId,
                                       ParcelUuid serviceUuid, int charInstId, ParcelUuid charUuid) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
            data.writeByte(clientIf);
            data.writeString(address);
            data.writeInt(serviceType);
            data.writeInt(serviceInstId);
            data.writeInt(1);
            serviceUuid.writeToParcel(data, 0);
            data.writeInt(charInstId);
            data.writeInt(1);
            charUuid.writeToParcel(data, 0);
            data.writeInt(1);
            this.remote.transact(15, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void connect(byte clientIf, String address, boolean isDirect) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
            data.writeByte(clientIf);
            data.writeString(address);
            // The boolean is sent as an int: 1 for true and 0 for false.
            data.writeInt(isDirect ? 1 : 0);
            this.remote.transact(7, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
