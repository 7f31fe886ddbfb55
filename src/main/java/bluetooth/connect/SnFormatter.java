package bluetooth.connect;

/**
 * The shown form of a serial read from a tag in hex.
 */
public class SnFormatter {

    /** Upper-case, e.g. "0a1b2c3d4e" gives "0A1B2C3D4E". */
    public static String format(String hexSn) {
        return hexSn.toUpperCase();
    }
}
