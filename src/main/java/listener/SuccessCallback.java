package listener;

/** A 0x85 reply. */
public interface SuccessCallback {
    void onSuccess();
}
