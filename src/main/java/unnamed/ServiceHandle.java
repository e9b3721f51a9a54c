/*
 * Lets callers look up characteristics the same way whichever of three Bluetooth stacks provided
 * the service.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import legacy.LegacyCharacteristic;
import legacy.LegacyService;

import java.util.UUID;

/**
 * Wraps one of three GATT service kinds; type selects the field: 2 platform, 3 gatt.BluetoothGattService, 4
 * LegacyService.
 */
public final class ServiceHandle {
    public int type;

    public BluetoothGattService service;
    public gatt.BluetoothGattService gattService;
    public LegacyService legacyService;

    public ServiceHandle(gatt.BluetoothGattService gattService) {
        this.type = 3;
        this.gattService = gattService;
    }

    public ServiceHandle(LegacyService legacyService) {
        this.type = 4;
        this.legacyService = legacyService;
    }

    public ServiceHandle(BluetoothGattService bluetoothGattService) {
        this.type = 2;
        this.service = bluetoothGattService;
    }

    /**
     * Asks the wrapped service of the current type for the UUID and wraps a hit in a
     * CharacteristicHandle of the matching type, so a type 3 service yields a type 3 handle.
     * Returns null when the service has no such characteristic or when type is outside 2 to 4.
     */
    public final CharacteristicHandle findCharacteristic(UUID uuid) {
        if (this.type == 2) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return new CharacteristicHandle(characteristic);
            }

        } else if (this.type == 3) {
            gatt.BluetoothGattCharacteristic ch = this.gattService.getCharacteristic(uuid);
            if (ch != null) {
                return new CharacteristicHandle(ch);
            }
        } else if (this.type == 4) {
            LegacyCharacteristic ch = this.legacyService.findCharacteristic(uuid);
            if (ch != null) {
                return new CharacteristicHandle(ch);
            }
        }
        return null;
    }
}
