/*
 * Converts between byte arrays and hex text, and also reverses arrays, swaps adjacent byte pairs,
 * and reads zero-terminated ASCII. Each method is static and stateless and takes its input as
 * given. Most of them return null or the input itself for null or empty input, not an empty
 * result.
 */
package codec;

public final class HexUtil {
    /**
     * Returns null, not "", for null or empty input. Each byte becomes two lowercase digits, so
     * {0x0A, 0xFF} gives "0aff".
     */
    public static String toHex(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder(data.length * 2 + 10);

        for (int i = 0; i < data.length; ++i) {
            int value = data[i] & 0xFF;
            // Integer.toHexString drops leading zeros, so 0x05 would give "5" without this pad.
            if (value < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }

        return sb.toString();
    }

    public static byte toByte(int value) {
        return (byte) value;
    }

    /**
     * Looks the char up in uppercase digits only, so lowercase or non-hex chars give indexOf -1,
     * which casts to byte 0xFF.
     */
    public static byte hexCharToByte(char c) {
        String hex = "0123456789ABCDEF";

        return (byte) hex.indexOf(c);
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = null;

        if (hex == null || hex.equals("")) {
            return bytes;
        }

        // Uppercasing first lets lowercase input pass hexCharToByte. An odd trailing char is
        // ignored: "0aF1x" gives {0x0A, 0xF1}.
        hex = hex.toUpperCase();
        int len = hex.length() / 2;
        bytes = new byte[len];
        char[] chars = hex.toCharArray();
        for (int i = 0; i < bytes.length; i++) {
            int pos = i * 2;

            bytes[i] = (byte) (hexCharToByte(chars[pos]) << 4 | hexCharToByte(chars[pos + 1]));
        }

        return bytes;
    }

    /**
     * Null or empty input comes back as the same reference. Otherwise a new reversed array is
     * returned.
     */
    public static byte[] reverse(byte[] in) {
        if (in == null || in.length == 0)
            return in;

        int len = in.length;
        byte[] out = new byte[len];

        for (int i = 0; i < in.length; ++i)
            out[len - 1 - i] = in[i];

        return out;
    }

    /**
     * Writes each byte as "0x" plus two digits, joined by " \t", with a newline before every 8th
     * byte, the first one included. {0x05, 0x1A} gives "\n0x05 \t0x1a".
     */
    public static String toDump(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(data.length * 2 + 10);

        for (int i = 0; i < data.length; ++i) {
            int value = data[i] & 0xFF;
            if (i != 0)
                sb.append(" \t");

            if (i % 8 == 0)
                sb.append("\n");
            if (value < 0x10) {
                sb.append("0");
                sb.append("x0");
            } else {
                sb.append("0x");
            }
            sb.append(Integer.toHexString(value));
        }

        return sb.toString();
    }

    /**
     * Swaps each adjacent pair: {1,2,3,4,5,6,7,8} gives {2,1,4,3,6,5,8,7}. With 11 bytes, the tail
     * gives {...,10,9,11}.
     */
    public static byte[] swapBlockBytes(byte[] data) {
        if (data == null || data.length == 0) {
            return data;
        }

        byte[] result = new byte[data.length];
        for (int i = 0; i * 8 + 8 <= data.length; i++) {
            result[i*8 +7] = data[i*8+6];
            result[i*8 +6] = data[i*8+7];
            result[i*8 +5] = data[i*8+4];
            result[i*8 +4] = data[i*8+5];

            result[i*8+3] =  data[i*8+2];
            result[i*8+2] =  data[i*8+3];
            result[i*8+1] =  data[i*8];
            result[i*8] =  data[i*8+1];
        }
        // A last partial block has its pairs swapped too; an odd last byte stays where it is.
        for (int j = data.length - data.length % 8; j < data.length; j++) {
            result[j] = j % 2 == 0 && j + 1 == data.length ? data[j] : data[j ^ 1];
        }

        return result;
    }

    /**
     * Stops at the first zero byte. The cast sign-extends, so bytes of 0x80 and above become chars
     * U+FF80 to U+FFFF, not Latin-1 chars.
     */
    public static String toAsciiString(byte[] data) {
        if (data == null || data.length == 0)
            return null;

        StringBuilder sb = new StringBuilder(data.length * 2);

        for (int i = 0; i < data.length; ++i)
        {
            char cur = (char)data[i];
            if (cur == 0)
                break;

            sb.append(cur);
        }

        return sb.toString();
    }

    /**
     * Decodes hex given as ASCII bytes. Subtracting 32 from bytes at or above 'a' turns lowercase
     * digits into uppercase for hexCharToByte.
     */
    public static byte[] fromHexPairs(byte[] data)
    {
        if (data == null || data.length == 0)
            return null;

        byte[] bytes = new byte[data.length/2];
        for (int i = 0; i < bytes.length; ++i)
        {
            int pos = i << 1;
            byte a, b;

            a = data[pos];
            if (a >= 'a') a -= 32;

            b = data[pos + 1];
            if (b >= 'a') b -= 32;

            bytes[i] = (byte) (hexCharToByte((char)a)<<4 | hexCharToByte((char)b) );
        }
        return bytes;
    }
}
