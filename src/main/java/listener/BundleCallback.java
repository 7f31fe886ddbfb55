package listener;

/** The result of the ring command (0x42). */
public interface BundleCallback {
    void onSuccess();

    void onFailure();
}
