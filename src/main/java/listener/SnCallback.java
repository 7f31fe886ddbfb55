package listener;

/** The raw reply to the serial request (0x50). */
public interface SnCallback {
    void onResult(byte[] data);
}
