package unnamed;

import java.util.UUID;

public interface BleGatt {

	ServiceHandle getService2(String address, UUID uuid);

	void cancelOpen2(String address);

	boolean isEnabled();

	boolean discoverServices2(String address);

	boolean connect2(String address, int paramInt);

	boolean writeCharacteristic(String address, CharacteristicHandle charHandle);

	boolean setCharacteristicNotification(String address, CharacteristicHandle serviceHandle);
}
