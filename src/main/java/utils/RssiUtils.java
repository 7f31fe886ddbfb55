package utils;

/**
 * Distance from signal strength, by the log-distance path-loss model.
 */
public class RssiUtils {
    /** The signal strength at one metre, in dBm. */
    private static final int RSSI_AT_ONE_METRE = -59;
    /** The path-loss exponent of indoor space. */
    private static final double PATH_LOSS = 2.0;

    /** Metres, e.g. -59 gives 1 and -79 gives 10. */
    public static double toDistance(int rssi) {
        return Math.pow(10, (RSSI_AT_ONE_METRE - rssi) / (10 * PATH_LOSS));
    }
}
