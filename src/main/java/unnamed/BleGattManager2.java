package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;
import android.util.Log;

import com.ufun.ulocksdk.core.ble.BleService;

import java.util.Iterator;
import java.util.UUID;

/**
 * GATT front end. Connects, writes and notification changes are queued on the service, while reads
 * and descriptor work go straight to the profile.
 */
public final class BleGattManager2 implements BleGatt, BleCommandSender {
    public final GattCallbackAdapter callback;
    public final ServiceListenerImpl serviceListener;
    public a.d_2 profile;
    public BleService bleService;
    public String connectingAddress;
    public BluetoothAdapter bluetoothAdapter;

    public BleGattManager2(BleService bS)
    {
        callback = new GattCallbackAdapter(this);
        serviceListener = new ServiceListenerImpl(this);
        bleService = bS;
        // getDefaultAdapter returns null on devices with no Bluetooth. In that case the service is
        // told at once and no profile is bound.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            bleService.onBluetoothUnavailable();
        } else {
            a.e_2.a(bleService, serviceListener);
        }
    }

    @Override
    public final boolean isEnabled() {
        // Reports false when there is no adapter, rather than throwing.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @Override
    public final boolean connect2(String str, int i) {
        // Refuses a new connect while an address is already connecting. The caller gets false and
        // nothing is queued.
        if (connectingAddress != null) {
            return false;
        }
        bleService.enqueueRequest(new BleRequest(BleRequest.BleRequestType.CONNECT_GATT, str, i));
        return true;
    }

    @Override
    public final void cancelOpen2(String str) {
        // Expects profile to be set; it is null until the service connects and again after it
        // disconnects.
        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(str);
        profile.a(remoteDevice);
    }


    @Override
    public final GattServiceWrapper getService2(String address, UUID serviceUuid) {
        a.d_2 gattDevice = profile;
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        Iterator iterator = gattDevice.g.iterator();
        a.i_2 service = null;
        while (iterator.hasNext()) {
            a.i_2 candidate = (a.i_2) iterator.next();
            if (candidate.a.equals(device) && candidate.b.equals(serviceUuid)) {
                service = candidate;
                break;
            }
        }
        return service == null ? null : new GattServiceWrapper(service);
    }

    @Override
    public final boolean readCharacteristic(String str, GattCharacteristicWrapper wrapper) {
        return profile.b(wrapper.characteristic);
    }

    @Override
    public final boolean connectDirect(String str, int i) {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(str);
        a.d_2 gattDevice = profile;
        String address = device.getAddress();
        boolean boolean_1 = false;
        // The logged auto flag is always false, while true is passed to the call below.
        Log.d("BtGatt.BluetoothGatt", "connect() - device: " + address + ", auto: " + false);
        a.j_2 gattService = gattDevice.c;
        if (gattService != null) {
            byte clientIf = gattDevice.e;
            if (clientIf != 0) {
                try {
                    gattService.a(clientIf, device.getAddress(), true);
                    boolean_1 = true;
                } catch (RemoteException e) {
                    Log.e("BtGatt.BluetoothGatt", "", e);
                }
            }
        }
        return boolean_1;
    }

    @Override
    public final boolean writeCharacteristic(String str, GattCharacteristicWrapper wrapper) {
        bleService.enqueueRequest(new BleRequest(BleRequest.BleRequestType.WRITE_CHARACTERISTIC, str, wrapper));
        return true;
    }

    @Override
    public final boolean discoverServices2(String str) {
        // Always reports success without starting discovery.
        return true;
    }

    @Override
    public final boolean setCharacteristicNotification(String str, GattCharacteristicWrapper wrapper) {
        bleService.enqueueRequest(new BleRequest(BleRequest.BleRequestType.CHARACTERISTIC_NOTIFICATION, str, wrapper));
        return true;
    }

    @Override
    public final boolean readDescriptor(String str, GattCharacteristicWrapper wrapper) {
        a.g_2 gattDescriptor = wrapper.characteristic;
        // A null characteristic gives false instead of throwing.
        return gattDescriptor != null && profile.a(gattDescriptor);
    }

    // Toggles notification locally, then writes the client configuration descriptor.
    @Override
    public final boolean writeDescriptor(String str, GattCharacteristicWrapper wrapper) {
        // Reads the request now in progress, so this must run while that request is being
        // processed.
        BleRequest request = bleService.currentRequest;
        a.g_2 gattDescriptor = wrapper.characteristic;
        // Notifications are enabled for every request type except stop-notification.
        boolean booleanValue = request.type != BleRequest.BleRequestType.CHARACTERISTIC_STOP_NOTIFICATION;
        if (!profile.a(gattDescriptor, booleanValue)) {
            return false;
        } else {
            a.h_2 cccdDescriptor = gattDescriptor.a(BleService.CCCD_UUID);
            // Fails when the characteristic has no client configuration descriptor.
            return cccdDescriptor == null ? false : profile.a(cccdDescriptor);
        }
    }
}
