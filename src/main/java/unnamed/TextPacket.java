package unnamed;

import codec.HexUtil;

/**
 * The Wi-Fi password item: type byte 5, a length byte, then up to 255 UTF-8 bytes, laid out like
 * Utf8StringPacket.
 */
public final class TextPacket extends BaseCommand {
    public byte data[];

    public TextPacket(String text) {
        super((byte) 5);
        byte bytes[];
        try {
            bytes = text.getBytes("UTF-8");
        } catch (Exception exception) {
            exception.printStackTrace();
            bytes = null;
        }
        if (bytes == null) {
            data = new byte[5];
            data[0] = type;
            return;
        }
        // At most 255 bytes fit the single length byte. For example, 300 bytes give length 255 and
        // a 257-byte packet.
        int length = bytes.length > 255 ? 255 : bytes.length;
        data = new byte[2 + length];
        data[0] = type;
        // The length byte counts only the copied text, not the type or length bytes.
        data[1] = HexUtil.toByte(length);
        System.arraycopy(bytes, 0, data, 2, length);
    }

    @Override
    public final int getPayloadLength() {
        return data.length;
    }

    @Override
    public final byte[] getPayload() {
        return data;
    }
}
