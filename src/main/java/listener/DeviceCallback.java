package listener;

/** A reply that succeeds with 82 00 00 or 86 00 00. */
public interface DeviceCallback {
    void onSuccess();

    void onFailure();
}
