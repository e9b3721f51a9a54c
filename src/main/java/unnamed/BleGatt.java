/*
 * Device-level GATT operations keyed by address: connecting, discovering and looking up services,
 * writing characteristics, setting up notifications, and checking whether Bluetooth is on.
 */
package unnamed;

import java.util.UUID;

public interface BleGatt {

	ServiceHandle getService(String address, UUID uuid);

	void disconnect(String address);

	boolean isEnabled();

	boolean discoverServices(String address);

	boolean connect(String address, int type);

	boolean writeCharacteristic(String address, CharacteristicHandle charHandle);

	boolean setCharacteristicNotification(String address, CharacteristicHandle charHandle);
}
