/*
 * Parses a raw BLE advertisement into its AD fields and keeps it only when it lists one of two
 * accepted service UUID values. It then extracts the local name and a 10-byte manufacturer field,
 * which is split into an 8-byte id and a 2-byte short id. getDeviceType classifies the result from
 * that 8-byte id, and parcelling writes only the raw bytes, RSSI and address.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class BeaconPayload implements Parcelable {
    public long timestamp;

    public String address;
    public byte[] rawData;
    public byte[] broadcastId;
    public byte[] serviceUuids;
    public byte[] localName;
    // Bytes 2 and 3 of the 10-byte type -1 advertising field.
    public byte[] shortId;
    public int rssi;

    public static final byte[] SERVICE_UUID_128 = { 0x24, 0x7c, (byte) 0x82, 0x5a, 0x5D, (byte) 0xFD, 0x3F, (byte) 0x9f, (byte) 0xae, 0x1b,
            0x65, 0x7C, 0x45, 0x16, 0x1A, (byte) 0xbb };
    public static final byte[] SERVICE_UUIDS_16 = { (byte) 0xb1, (byte) 0xfe, (byte) 0xe7, (byte) 0xfe };

    /**
     * Each AD structure is one length byte, then a type byte and length-1 value bytes. For
     * example, 05 03 b1 fe e7 fe stores type 3 with the four value bytes and moves offset by 6. A
     * zero length or a truncated structure stops parsing, and a later field of the same type
     * replaces an earlier one.
     */
    public final void parse(byte[] data) {
        this.rawData = data;
        Map<Byte, byte[]> map = new HashMap<>();
        int offset = 0;
        while (offset < data.length) {
            int length = data[offset] & 0xFF;
            if (length == 0) {
                break;
            }
            if (offset + 1 >= data.length) {
                break;
            }

            byte type = data[offset + 1];
            if (length == 1) {
                map.put(type, null);
                offset += 2;
            } else {
                // Check if the rest of the payload has correct length
                if (offset + length >= data.length) {
                    break;
                }

                // Copy data to byte array
                byte[] value = new byte[length - 1];
                System.arraycopy(data, offset + 2, value, 0, length - 1);
                map.put(type, value);
                offset += (length + 1);
            }
        }

        // Type 3 holds the 16-bit service UUID list. Fields set after an early return are not
        // reset, so they keep values from any earlier call.
        this.serviceUuids = map.get((byte) 3);
        if (this.serviceUuids == null) {
            return;
        }

        // Only a 16-byte value equal to SERVICE_UUID_128 or a 4-byte value equal to SERVICE_UUIDS_16 is accepted
        boolean uuidMatched;
        if (this.serviceUuids.length != 16) {
            if (this.serviceUuids.length == 4) {
                uuidMatched = true;
                for (int i = 0; i < this.serviceUuids.length; i++) {
                    if (this.serviceUuids[i] != SERVICE_UUIDS_16[i]) {
                        // UUID mismatch
                        uuidMatched = false;
                        break;
                    }
                }
            } else {
                uuidMatched = false;
            }
        } else {
            uuidMatched = true;
            for (int i=0; i < this.serviceUuids.length; i++) {
                if (this.serviceUuids[i] != SERVICE_UUID_128[i]) {
                    // UUID mismatch
                    uuidMatched = false;
                    break;
                }
            }
        }

        if (!uuidMatched) {
            this.serviceUuids = null;
            return;
        }

        this.localName = map.get((byte) 9);

        // Type -1 (0xFF) is the manufacturer-specific field.
        this.broadcastId = map.get((byte) -1);

        if (this.broadcastId == null || this.broadcastId.length != 10) {
            this.shortId = null;
            return;
        }

        byte[] shortIdBytes = new byte[2];
        this.shortId = shortIdBytes;
        byte[] broadcastIdBytes = new byte[8];

        // Split the 10 bytes into an 8-byte address and a 2-byte short id
        broadcastIdBytes[0] = this.broadcastId[0];
        broadcastIdBytes[1] = this.broadcastId[1];
        shortIdBytes[0] = this.broadcastId[2];
        shortIdBytes[1] = this.broadcastId[3];
        broadcastIdBytes[2] = this.broadcastId[4];
        broadcastIdBytes[3] = this.broadcastId[5];

        broadcastIdBytes[4] = this.broadcastId[6];
        broadcastIdBytes[5] = this.broadcastId[7];
        broadcastIdBytes[6] = this.broadcastId[8];
        broadcastIdBytes[7] = this.broadcastId[9];

        this.broadcastId = broadcastIdBytes;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Written in this order: an explicit length, the array (Parcel stores its own length too),
        // RSSI, then address. The timestamp and parsed fields are not written.
        parcel.writeInt(this.rawData.length);
        parcel.writeByteArray(this.rawData);
        parcel.writeInt(this.rssi);
        parcel.writeString(this.address);
    }

    public final int getDeviceType() {
        // Same rule as LockController.getTypeCode: 0 without an 8-byte id, 2 when its second byte
        // is 0xFE, else 1.
        if (this.broadcastId != null && this.broadcastId.length == 8) {
            return this.broadcastId[1] == (byte) -2 ? 2 : 1;
        } else {
            return 0;
        }
    }
}
