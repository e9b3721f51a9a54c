/*
 * Implements both GATT interfaces on top of a proxied system GATT service. connect,
 * writeCharacteristic and setCharacteristicNotification only submit a BleRequest to the BleService
 * and return true at once. The Direct methods and writeDescriptor act on the shared gatt field
 * right away. The gatt field is not assigned in this class, so it and bluetoothAdapter must both
 * be set before any address-based method runs. Only isEnabled and the queued methods work without
 * them.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;
import android.util.Log;

import com.ufun.ulocksdk.core.ble.BleService;

import java.util.Iterator;
import java.util.UUID;

import gatt.BluetoothGatt;
import gatt.BluetoothGattCharacteristic;
import gatt.BluetoothGattDescriptor;
import gatt.IBluetoothGatt;
import gatt.BluetoothGattHelper;
import gatt.BluetoothGattService;

public final class BleGattClient implements BleGatt, BleCommandSender {

	public static final int STATE_DEFAULT = 0;

	public BleService bleService;
	public BluetoothAdapter bluetoothAdapter;
	public BluetoothGatt gatt;
	/**
	 * Built with this client, so the holder's callbacks can reach back into it.
	 */
	public final BleAdapterHolder gattCallback = new BleAdapterHolder(this);
	public final ProfileServiceListener serviceCallback = new ProfileServiceListener(this);
	
	public BleGattClient(BleService context) {
		this.bleService = context;
		
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter, the service is told and the proxy is never connected, so gatt stays
		// unset.
		if (this.bluetoothAdapter == null) {
			this.bleService.onBluetoothUnavailable();
			return;
		}
		
		// Connects to the system GATT service proxy, handing over serviceCallback to receive it.
		BluetoothGattHelper.connectProxy(this.bleService, serviceCallback);
	}
	
	/**
	 * Get the current Bluetooth system availability.
	 * @see BluetoothAdapter#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		if (this.bluetoothAdapter != null) {
			return this.bluetoothAdapter.isEnabled();
		}
		return false;
	}

	@Override
	public boolean connect(String address, int type) {
		// Queued: true only means the request was submitted, not that the link is up.
		bleService.submitRequest(new BleRequest(BleRequest.BleRequestType.CONNECT_GATT, address, type));
		return true;
	}

	@Override
	public boolean connectDirect(String address, int type) {
		BluetoothDevice bluetoothDevice = this.bluetoothAdapter.getRemoteDevice(address);
		BluetoothGatt gatt = this.gatt;
		if (bluetoothDevice == null) {
			Log.e("BtGatt.BluetoothGatt", "connect() - device is null ");
		} else {
			Log.d("BtGatt.BluetoothGatt", "connect() - device: " + bluetoothDevice.getAddress() + ", auto: false");
			// Needs a bound service and a nonzero client interface id. Without them the method
			// falls through to false.
			if (gatt.service != null && gatt.clientIf != 0) {
				// 2 is the "connected" state
				if (gatt.getConnectionState(bluetoothDevice) == 2) {
					Log.w("BtGatt.BluetoothGatt", "device: " + bluetoothDevice.getAddress() + " already connected");
				} else {
					try {
						gatt.service.connect(gatt.clientIf, bluetoothDevice.getAddress(), true);
						return true;
					} catch (RemoteException e) {
						Log.e("BtGatt.BluetoothGatt", "", e);
					}
				}
			}
		}
		// False covers four cases: a null device, an unbound service, a device already connected,
		// and a RemoteException.
		return false;
	}

	@Override
	public boolean discoverServices(String address) {
		BluetoothGatt gatt = this.gatt;
		BluetoothDevice bluetoothDevice = this.bluetoothAdapter.getRemoteDevice(address);
		boolean started = false;
		if (bluetoothDevice == null) {
			Log.e("BtGatt.BluetoothGatt", "discoverServices() - device is null ");
		} else {
			Log.d("BtGatt.BluetoothGatt", "discoverServices() - device: " + bluetoothDevice.getAddress());
			if (gatt.service != null && gatt.clientIf != 0) {
				// The cached services are cleared before discovery starts, so getService cannot
				// return entries from an earlier discovery.
				gatt.services.clear();
				try {
					gatt.service.discoverServices(gatt.clientIf, bluetoothDevice.getAddress());
					started = true;
				} catch (RemoteException e) {
					Log.e("BtGatt.BluetoothGatt", "", e);
				}
			}
		}
		return started;
	}

	@Override
	public ServiceHandle getService(String address, UUID uuid) {
		BluetoothGatt gatt = this.gatt;
		BluetoothDevice bluetoothDevice = this.bluetoothAdapter.getRemoteDevice(address);
		BluetoothGattService entry = null;
		if (bluetoothDevice != null) {
			// Linear scan over the discovered services. The first entry matching both device and
			// UUID wins.
			Iterator iterator = gatt.services.iterator();
			while (iterator.hasNext()) {
				BluetoothGattService candidate = (BluetoothGattService) iterator.next();
				if (candidate.device.equals(bluetoothDevice) && candidate.uuid.equals(uuid)) {
					entry = candidate;
					break;
				}
			}
		} else {
			Log.e("BtGatt.BluetoothGatt", "getService() - device is null ");
		}
		// Null when the device is unknown, when discovery has not filled the list, or when no
		// service has that UUID.
		if (entry == null) {
			return null;
		}
		return new ServiceHandle(entry);
	}

	@Override
	public void disconnect(String address) {
		BluetoothDevice bluetoothDevice = this.bluetoothAdapter.getRemoteDevice(address);
		BluetoothGatt gatt = this.gatt;
		if (bluetoothDevice == null) {
			Log.e("BtGatt.BluetoothGatt", "cancelOpen() - device is null ");
		} else {
			Log.d("BtGatt.BluetoothGatt", "cancelOpen() - device: " + bluetoothDevice.getAddress());
			IBluetoothGatt service = gatt.service;
			if (service != null) {
				// A zero client id means no registered client, so no disconnect is sent.
				byte clientIf = gatt.clientIf;
				if (clientIf != 0) {
					try {
						service.disconnectGatt(clientIf, bluetoothDevice.getAddress());
					} catch (RemoteException e) {
						Log.e("BtGatt.BluetoothGatt", "", e);
					}
				}
			}
		}
	}
	
	@Override
	public boolean writeCharacteristicDirect(String address, CharacteristicHandle charHandle) {
		BluetoothGattCharacteristic characteristic = charHandle.gattCharacteristic;
		// Runs immediately on gatt, bypassing the BleService queue.
		return this.gatt.writeCharacteristic(characteristic);
	}

	@Override
	public boolean setCharacteristicNotification(String address, CharacteristicHandle charHandle) {
		// Queued: the descriptor work happens later, through writeDescriptor.
		bleService.submitRequest(new BleRequest(BleRequest.BleRequestType.CHARACTERISTIC_NOTIFICATION, address, charHandle));
		return true;
	}

	@Override
	public boolean writeDescriptor(String address, CharacteristicHandle charHandle) {
		BluetoothGattCharacteristic characteristic = charHandle.gattCharacteristic;
		// Enables notification locally first. The descriptor is written only if that step
		// succeeds.
		if (!this.gatt.setCharacteristicNotification(characteristic)) {
			return false;
		}

		// Writes the client configuration descriptor so the remote device sends notifications. A
		// characteristic without that descriptor yields false.
		BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(BleService.CLIENT_CONFIG_UUID);
		return (clientConfig != null && this.gatt.writeDescriptor(clientConfig));
	}

	@Override
	public boolean writeCharacteristic(String address, CharacteristicHandle charHandle) {
		// Queued like connect: true only means the request was submitted.
		bleService.submitRequest(new BleRequest(BleRequest.BleRequestType.WRITE_CHARACTERISTIC, address, charHandle));
		return true;
	}

	@Override
	public boolean readCharacteristicDirect(String address, CharacteristicHandle charHandle) {
		BluetoothGattCharacteristic characteristic = charHandle.gattCharacteristic;
		return this.gatt.readCharacteristic(characteristic);
	}
}
