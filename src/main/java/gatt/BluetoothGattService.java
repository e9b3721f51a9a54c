/*
 * Represents a GATT service on a device, with uuid, instance id, type and lists of characteristics
 * and included services. Characteristics are found by linear scan, by uuid alone or by uuid plus
 * instance id, which tells apart characteristics that share a uuid.
 */
package gatt;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public final class BluetoothGattService {
    public BluetoothDevice device;
    public ArrayList characteristics;
    public ArrayList includedServices;
    public int type;
    public UUID uuid;
    public int instanceId;

    /**
     * Returns null when no characteristic has an equal uuid and instance id. The uuid must not be
     * null because equals is called on it.
     */
    public final BluetoothGattCharacteristic getCharacteristicByInstance(UUID uuid, int instanceId) {
        Iterator iter = this.characteristics.iterator();
        BluetoothGattCharacteristic characteristic;
        // The inner loop skips entries until the uuid matches, and the outer loop rejects a match
        // with another instance id and resumes the scan; with entries (A,1),(A,2), a call for A,2
        // passes the first and returns the second.
        do {
            do {
                if(!iter.hasNext()) {
                    return null;
                }

                characteristic = (BluetoothGattCharacteristic)iter.next();
            } while(!uuid.equals(characteristic.uuid));
        } while(characteristic.instanceId != instanceId);

        return characteristic;
    }

    /**
     * Returns the first characteristic with an equal uuid, whatever its instance id; a null uuid
     * is logged and yields null.
     */
    public final BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        if(uuid == null) {
            Log.e("BtGatt.BluetoothGattService", "getCharacteristic() - uuid is null ");
            return null;
        } else {
            Iterator iter = this.characteristics.iterator();

            BluetoothGattCharacteristic characteristic;
            do {
                if(!iter.hasNext()) {
                    return null;
                }

                characteristic = (BluetoothGattCharacteristic)iter.next();
            } while(!uuid.equals(characteristic.uuid));

            return characteristic;
        }
    }

    public BluetoothGattService(BluetoothDevice device, UUID uuid, int instanceId, int type) {
        this.device = device;
        this.uuid = uuid;
        this.instanceId = instanceId;
        this.type = type;
        // Both lists start empty, so lookups return null until characteristics are added.
        this.characteristics = new ArrayList();
        this.includedServices = new ArrayList();
    }
}
