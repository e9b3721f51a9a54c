package gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The vendor GATT profile behind a bound binder (GattServiceConnection sets service).
 */
public final class BluetoothGatt implements BluetoothProfile {
    /**
     * Null until the bind completes. Only getDevicesMatchingConnectionStates checks it, so the
     * other calls need the service bound first.
     */
    public IBluetoothGatt service;
    public BluetoothProfile.ServiceListener listener;
    public byte clientIf;
    public ArrayList services = new ArrayList();

    public BluetoothGatt(Context context, BluetoothProfile.ServiceListener listener) {
        this.listener = listener;
        // Binding is asynchronous, so service stays null until the connection callback runs.
        context.bindService(new Intent("com.samsung.android.sdk.bt.gatt.IBluetoothGatt"), new GattServiceConnection(this), Context.BIND_AUTO_CREATE);
    }

    public final void setGattCallback(GattCallbackStub callback) {
        try {
            // Each call uses a fresh random UUID, so every call registers a new client.
            service.registerClient(new ParcelUuid(UUID.randomUUID()), callback);
        } catch (RemoteException e) {
            Log.e("BtGatt.BluetoothGatt", "", e);
        }
    }

    public final boolean writeCharacteristic(BluetoothGattCharacteristic ch) {
        BluetoothGattService s = ch.service;
        try {
            // True only means the binder call did not throw; it does not mean the write succeeded.
            service.writeCharacteristic(clientIf, s.device.getAddress(), s.type, s.instanceId, new ParcelUuid(s.uuid), ch.instanceId, new ParcelUuid(ch.uuid), ch.writeType, (byte) 0, ch.value);
            return true;
        } catch (RemoteException e) {
            Log.e("BtGatt.BluetoothGatt", "", e);
            return false;
        }
    }

    public final boolean readCharacteristic(BluetoothGattCharacteristic ch) {
        BluetoothGattService s = ch.service;
        try {
            service.readCharacteristic(clientIf, s.device.getAddress(), s.type, s.instanceId, new ParcelUuid(s.uuid), ch.instanceId, new ParcelUuid(ch.uuid), (byte) 0);
            return true;
        } catch (RemoteException e) {
            Log.e("BtGatt.BluetoothGatt", "", e);
            return false;
        }
    }

    public final boolean setCharacteristicNotification(BluetoothGattCharacteristic ch) {
        BluetoothGattService s = ch.service;
        try {
            service.registerForNotification(clientIf, s.device.getAddress(), s.type, s.instanceId, new ParcelUuid(s.uuid), ch.instanceId, new ParcelUuid(ch.uuid));
            return true;
        } catch (RemoteException e) {
            Log.e("BtGatt.BluetoothGatt", "", e);
            return false;
        }
    }

    public final boolean writeDescriptor(BluetoothGattDescriptor d) {
        BluetoothGattCharacteristic ch = d.characteristic;
        BluetoothGattService s = ch.service;
        try {
            // The descriptor write reuses its characteristic's write type.
            service.writeDescriptor(clientIf, s.device.getAddress(), s.type, s.instanceId, new ParcelUuid(s.uuid), ch.instanceId, new ParcelUuid(ch.uuid), new ParcelUuid(d.uuid), ch.writeType, (byte) 0, d.value);
            return true;
        } catch (RemoteException e) {
            Log.e("BtGatt.BluetoothGatt", "", e);
            return false;
        }
    }

    @Override
    public List<BluetoothDevice> getConnectedDevices() {
        return getDevicesMatchingConnectionStates(new int[] {STATE_CONNECTED});
    }

    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
        try {
            if (service != null) {
                return service.getDevicesMatchingConnectionStates(states);
            }
        } catch (RemoteException e) {
            Log.e("BtGatt.BluetoothGatt", "", e);
        }
        // An unbound service or a failed binder call gives an empty list, never null.
        return new ArrayList<>();
    }

    @Override
    public int getConnectionState(BluetoothDevice device) {
        // Only connected or disconnected is reported; any other state reads as disconnected.
        return getConnectedDevices().contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
    }

    @Override
    public void onServiceConnected(IBinder binder) {
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }
}
