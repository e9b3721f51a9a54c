/*
 * Holds one GATT characteristic: owning service, uuid, instance id, property bits, value and a
 * descriptor list searched by uuid. Fields are public, so callers fill value and descriptors
 * directly.
 */
package gatt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public final class BluetoothGattCharacteristic {
    public BluetoothGattService service;
    public int instanceId;
    public int properties;
    public byte[] value;
    public ArrayList descriptors;
    public UUID uuid;
    public int writeType;

    /**
     * Returns the first descriptor whose uuid equals the argument, or null when none matches;
     * every stored descriptor needs a non-null uuid because equals is called on it.
     */
    public final BluetoothGattDescriptor getDescriptor(UUID uuid) {
        Iterator iter = this.descriptors.iterator();
        BluetoothGattDescriptor descriptor;

        do {
            if(!iter.hasNext()) {
                return null;
            }
            descriptor = (BluetoothGattDescriptor)iter.next();
        }while (!descriptor.uuid.equals(uuid));

        return descriptor;
    }

    public BluetoothGattCharacteristic(BluetoothGattService service, UUID uuid, int instanceId, int properties) {
        this.uuid = uuid;
        this.instanceId = instanceId;
        this.properties = properties;
        this.service = service;
        this.value = null;
        // Starts empty, so getDescriptor returns null until descriptors are added.
        this.descriptors = new ArrayList();
        // Property bit 0x04 selects write type 1, otherwise 2
        byte writeType = 2;
        if((this.properties & 4) != 0) {
            writeType = 1;
        }

        this.writeType = writeType;
    }
}
