package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class BeaconPayload implements Parcelable {
    public long timestamp;

    public String deviceName;
    public byte[] rawData;
    public byte[] macAddress;
    public byte[] authKey;
    public byte[] tag9;
    // Bytes 2 and 3 of the 10-byte type -1 advertising field.
    public byte[] shortId;
    public int flags;

    public static final byte[] KEY_16 = { 0x24, 0x7c, (byte) 0x82, 0x5a, 0x5D, (byte) 0xFD, 0x3F, (byte) 0x9f, (byte) 0xae, 0x1b,
            0x65, 0x7C, 0x45, 0x16, 0x1A, (byte) 0xbb };
    public static final byte[] KEY_4 = { (byte) 0xb1, (byte) 0xfe, (byte) 0xe7, (byte) 0xfe };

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
                byte[] tempBytes = new byte[length - 1];
                System.arraycopy(data, offset + 2, tempBytes, 0, length - 1);
                map.put(type, tempBytes);
                offset += (length + 1);
            }
        }

        this.authKey = map.get((byte) 3);
        if (this.authKey == null) {
            return;
        }

        // Only a 16-byte value equal to KEY_16 or a 4-byte value equal to KEY_4 is accepted
        boolean bKey16Matched;
        if (this.authKey.length != 16) {
            if (this.authKey.length == 4) {
                bKey16Matched = true;
                for (int i = 0; i < this.authKey.length; i++) {
                    if (this.authKey[i] != KEY_4[i]) {
                        // UUID mismatch
                        bKey16Matched = false;
                        break;
                    }
                }
            } else {
                bKey16Matched = false;
            }
        } else {
            bKey16Matched = true;
            for (int i=0; i < this.authKey.length; i++) {
                if (this.authKey[i] != KEY_16[i]) {
                    // UUID mismatch
                    bKey16Matched = false;
                    break;
                }
            }
        }

        if (!bKey16Matched) {
            this.authKey = null;
            return;
        }

        this.tag9 = (byte[]) map.get((byte) 9);

        this.macAddress = (byte[]) map.get((byte) -1);

        if (this.macAddress == null || this.macAddress.length != 10) {
            this.shortId = null;
            return;
        }

        byte[] macAddressShortId = new byte[2];
        this.shortId = macAddressShortId;
        byte[] beaconMacAddress = new byte[8];

        // Split the 10 bytes into an 8-byte address and a 2-byte short id
        beaconMacAddress[0] = this.macAddress[0];
        beaconMacAddress[1] = this.macAddress[1];
        macAddressShortId[0] = this.macAddress[2];
        macAddressShortId[1] = this.macAddress[3];
        beaconMacAddress[2] = this.macAddress[4];
        beaconMacAddress[3] = this.macAddress[5];

        beaconMacAddress[4] = this.macAddress[6];
        beaconMacAddress[5] = this.macAddress[7];
        beaconMacAddress[6] = this.macAddress[8];
        beaconMacAddress[7] = this.macAddress[9];

        this.macAddress = beaconMacAddress;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.rawData.length);
        parcel.writeByteArray(this.rawData);
        parcel.writeInt(this.flags);
        parcel.writeString(this.deviceName);
    }

    public final int getDeviceType() {
        if (this.macAddress != null && this.macAddress.length == 8) {
            return this.macAddress[1] == (byte) -2 ? 2 : 1;
        } else {
            return 0;
        }
    }
}
