/*
 * Wraps the Android Bluetooth adapter for BLE. It keeps one BluetoothGatt per device address in
 * connections and opens every link with the shared GattCallback. writeCharacteristic,
 * setCharacteristicNotification and connect only queue a BleRequest on the BleService.
 * connectDirect, readCharacteristicDirect, writeCharacteristicDirect, discoverServices and
 * writeDescriptor act on the stored GATT at once. writeDescriptor takes its enable or disable
 * choice from the service's currentRequest.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ufun.ulocksdk.core.ble.BleService;

import codec.HexUtil;

import java.util.HashMap;
import java.util.UUID;

public final class BleGattManager implements BleGatt, BleCommandSender {
	public static final int STATE_NONE = BluetoothProfile.STATE_DISCONNECTED;
    public BluetoothAdapter adapter;
    public BleService service;
    public GattCallback gattCallback = new GattCallback(this);
    /**
     * Raw map from address string to BluetoothGatt. It stays null when the device lacks BLE,
     * because the constructor returns before creating it.
     */
    public HashMap connections;
    
    public BleGattManager(BleService service) {
        this.service = service;

        // Without the BLE feature the service is told and construction stops, leaving both adapter
        // and connections null.
        if (!service.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            service.onBleUnsupported();
            return;
        }

        // "bluetooth" is the value of Context.BLUETOOTH_SERVICE. A null adapter is reported, but
        // construction continues, so connections is still created.
        if ((adapter = ((BluetoothManager)service.getSystemService("bluetooth")).getAdapter()) == null) {
            service.onBluetoothUnavailable();
        }

        this.connections = new HashMap();
    }

	@Override
	public final boolean isEnabled() {
        if (adapter != null) {
            return adapter.isEnabled();
        }
        return false;
    }

	@Override
	public final boolean connectDirect(String deviceAddress, int type) {
        // type 2 requests auto connect
        boolean autoConnect = type == 2;

        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("f", "Connecting " + deviceAddress + ", auto connect: " + autoConnect);
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed hardware address.
        BluetoothDevice device= adapter.getRemoteDevice(deviceAddress);

        BluetoothGatt gatt = device.connectGatt(service, autoConnect, gattCallback);

        // Drops any stored entry for the address, so later calls see the device as not connected.
        if (gatt == null) {
            Log.e("f", "Get no GATT for device " + deviceAddress);
            connections.remove(deviceAddress);
            return false;
        }

        // A reconnect to the same address closes the GATT it replaces, which frees its client.
        BluetoothGatt previous = (BluetoothGatt)connections.put(deviceAddress, gatt);
        if (previous != null && previous != gatt) {
            previous.close();
        }

        return true;
    }

	@Override
	public final boolean writeCharacteristic(String deviceAddress, CharacteristicHandle characteristicHandle) {
        BluetoothGatt gatt = (BluetoothGatt)connections.get(deviceAddress);
        if (gatt != null) {
            // The queued request carries the address read from the GATT's device rather than the
            // argument.
            service.submitRequest(new BleRequest(gatt.getDevice().getAddress(), characteristicHandle));
            return true;
        }
        return false;
    }

	@Override
	public final boolean setCharacteristicNotification(String deviceAddress, CharacteristicHandle characteristicHandle) {
        BluetoothGatt gatt = (BluetoothGatt)connections.get(deviceAddress);
        if (gatt != null)
        {
            service.submitRequest(new BleRequest(BleRequest.BleRequestType.CHARACTERISTIC_NOTIFICATION, gatt.getDevice().getAddress(), characteristicHandle));
            return true;
        }
        return false;
    }

	@Override
	public final boolean readCharacteristicDirect(String deviceAddress, CharacteristicHandle characteristicHandle) {
        BluetoothGatt gatt = (BluetoothGatt)connections.get(deviceAddress);
        if (gatt == null) {
            return false;
        }
        // A true result only means the read was started; the value arrives later through
        // gattCallback.
        return gatt.readCharacteristic(characteristicHandle.characteristic);
    }

	@Override
	public final void disconnect(String deviceAddress) {
        // Unknown addresses are ignored. A stored GATT is disconnected and then closed, and its
        // entry is removed.
        if (connections.containsKey(deviceAddress)) {
            BluetoothGatt gatt = (BluetoothGatt)connections.remove(deviceAddress);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }
    }

	@Override
	public final boolean discoverServices(String deviceAddress) {
        BluetoothGatt gatt = (BluetoothGatt)connections.get(deviceAddress);
        if (gatt == null) {
            return false;
        }

        // If discovery cannot start, the connection is torn down, so the caller must connect
        // again.
        boolean started = gatt.discoverServices();

        if (!started) {
            disconnect(deviceAddress);
        }

        return started;
    }

	@Override
	public final ServiceHandle getService(String deviceAddress, UUID serviceUUID) {
        BluetoothGatt gatt = (BluetoothGatt)connections.get(deviceAddress);
        if (gatt == null) {
            return null;
        }
        // The service is only found after discovery has completed on this GATT; otherwise null is
        // returned.
        BluetoothGattService gattService = gatt.getService(serviceUUID);
        if (gattService == null) {
            return null;
        }
        return new ServiceHandle(gattService);
    }

	@Override
	public final boolean writeDescriptor(String deviceAddress, CharacteristicHandle characteristicHandle) {
        // currentRequest is dereferenced below, so a request must be in progress on the service.
        // For example, CHARACTERISTIC_INDICATION enables notification on the GATT and writes
        // ENABLE_INDICATION_VALUE. CHARACTERISTIC_STOP_NOTIFICATION disables it and writes
        // DISABLE_NOTIFICATION_VALUE.
        BleRequest currentRequest = service.currentRequest;
        BluetoothGatt gatt = (BluetoothGatt)connections.get(deviceAddress);
        if ((gatt == null) || (characteristicHandle == null)) {
            return false;
        }

        boolean enable = currentRequest.type != BleRequest.BleRequestType.CHARACTERISTIC_STOP_NOTIFICATION;
        if (!gatt.setCharacteristicNotification(characteristicHandle.characteristic, enable)) {
            return false;
        }

        // A characteristic without a descriptor under BleService.CLIENT_CONFIG_UUID fails here,
        // after notification was already switched on the GATT.
        BluetoothGattDescriptor gattDescriptor = characteristicHandle.characteristic.getDescriptor(BleService.CLIENT_CONFIG_UUID);
        if (gattDescriptor == null) {
            return false;
        }
        if (!gattDescriptor.setValue(currentRequest.type == BleRequest.BleRequestType.CHARACTERISTIC_NOTIFICATION ?
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : currentRequest.type == BleRequest.BleRequestType.CHARACTERISTIC_INDICATION ?
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
            return false;
        }

        // True means the write was queued by the stack; completion comes through gattCallback.
        return gatt.writeDescriptor(gattDescriptor);
    }

	@Override
	public final boolean writeCharacteristicDirect(String deviceAddress, CharacteristicHandle characteristicHandle) {
        BluetoothGatt gatt = (BluetoothGatt)connections.get(deviceAddress);
        if (gatt == null) {
            return false;
        }

        if (LogUtil.debugEnabled) {
            LogUtil.logDebug("f", HexUtil.toDump(characteristicHandle.characteristic.getValue()));
        }

        return gatt.writeCharacteristic(characteristicHandle.characteristic);
    }
    
	@Override
	public final boolean connect(String deviceAddress, int type) {
        BluetoothGatt gatt = (BluetoothGatt)connections.get(deviceAddress);
        // An existing GATT with no discovered services makes connect refuse. With no GATT, or one
        // that has services, a CONNECT_GATT request is queued carrying the type; connectDirect
        // treats type 2 as auto connect.
        if ((gatt != null) && (gatt.getServices().size() == 0)) {
            Log.e("f", "No services found for GATT.");
            return false;
        }
        service.submitRequest(new BleRequest(BleRequest.BleRequestType.CONNECT_GATT, deviceAddress, type));
        return true;
    }
}
