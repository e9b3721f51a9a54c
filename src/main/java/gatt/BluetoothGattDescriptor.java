/*
 * Holds a descriptor's uuid, its value and its owning characteristic.
 */
package gatt;

import java.util.UUID;

public final class BluetoothGattDescriptor {
    public UUID uuid;
    /**
     * Two-byte values for a descriptor's value field; only the first byte differs among the three.
     */
    public static final byte[] ENABLE_NOTIFICATION_VALUE = new byte[]{1, 0};
    public static final byte[] ENABLE_INDICATION_VALUE = new byte[]{2, 0};
    public static final byte[] DISABLE_NOTIFICATION_VALUE  = new byte[]{0, 0};
    public byte[] value;
    public BluetoothGattCharacteristic characteristic;

    public BluetoothGattDescriptor(BluetoothGattCharacteristic characteristic, UUID uuid) {
        this.characteristic = characteristic;
        this.uuid = uuid;
    }
}
