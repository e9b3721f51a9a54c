/*
 * Low-level BLE operations that act at once on the GATT link to a device address, each reporting
 * success as a boolean.
 */
package unnamed;

public interface BleCommandSender {
    boolean connectDirect(String address, int type);

    boolean writeCharacteristicDirect(String address, CharacteristicHandle charHandle);

    boolean writeDescriptor(String address, CharacteristicHandle charHandle);

    boolean readCharacteristicDirect(String address, CharacteristicHandle charHandle);
}
