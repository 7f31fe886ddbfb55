package listener;

/** The raw next reply. */
public interface UniqueCallback {
    void onResult(byte[] data);
}
