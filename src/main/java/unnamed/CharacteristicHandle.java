/*
 * Gives callers one way to set a value on a characteristic from any of three Bluetooth stacks,
 * chosen by the constructor that was used.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

import legacy.LegacyCharacteristic;

/**
 * Wraps one of three characteristic kinds; type picks the field in use: 2 platform, 3
 * gatt.BluetoothGattCharacteristic, 4 LegacyCharacteristic.
 */
public final class CharacteristicHandle {
    public int type;

    public BluetoothGattCharacteristic characteristic;
    public gatt.BluetoothGattCharacteristic gattCharacteristic;
    public LegacyCharacteristic legacyCharacteristic;

    public CharacteristicHandle(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        this.type = 2;
        this.characteristic = bluetoothGattCharacteristic;
    }

    public CharacteristicHandle(gatt.BluetoothGattCharacteristic gattCharacteristic) {
        this.type = 3;
        this.gattCharacteristic = gattCharacteristic;
    }

    public CharacteristicHandle(LegacyCharacteristic legacyCharacteristic) {
        this.type = 4;
        this.legacyCharacteristic = legacyCharacteristic;
    }

    /**
     * For type 2, returns whatever setValue reports. Types 3 and 4 assign the array to the value
     * field and always return true. Any other type value writes nothing and returns false.
     */
    public final boolean writeValue(byte[] data) {
        if (this.type == 2) {
            return this.characteristic.setValue(data);
        }
        if (this.type == 3) {
            this.gattCharacteristic.value = data;
            return true;
        }
        if (this.type == 4) {
            this.legacyCharacteristic.value = data;
            return true;
        }
        return false;
    }
}
