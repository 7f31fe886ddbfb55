package util;

/**
 * Byte and text forms of what tags send: hex, decimal and integers.
 */
public class SnUtil {

    /** Lower-case hex without separators, e.g. {0x1E, 0xFF} gives "1eff"; null gives "". */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xFF));
            }
        }
        return sb.toString();
    }

    /** The bytes of a hex string; an odd length is read as if it had a leading 0. */
    public static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Each byte as two or more decimal digits, e.g. {1, 2, 10} gives "010210". */
    public static String toDecimalString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02d", b & 0xFF));
        }
        return sb.toString();
    }

    /** The big-endian int of the four bytes from offset. */
    public static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }
}
