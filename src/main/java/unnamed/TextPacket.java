package unnamed;

import codec.HexUtil;

/**
 * The Wi-Fi password item: type byte 5, a length byte, then up to 255 UTF-8 bytes, laid out like
 * Utf8StringPacket.
 */
public final class TextPacket extends BaseCommand {
    public byte data[];

    public TextPacket(String s) {
        super((byte) 5);
        byte bytes[];
        try {
            bytes = s.getBytes("UTF-8");
        } catch (Exception exception) {
            exception.printStackTrace();
            bytes = null;
        }
        if (bytes == null) {
            data = new byte[5];
            data[0] = type;
            return;
        }
        int i = bytes.length > 255 ? 255 : bytes.length;
        data = new byte[2 + i];
        data[0] = type;
        data[1] = HexUtil.toByte(i);
        System.arraycopy(bytes, 0, data, 2, i);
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
