package listener;

/** Every 0x85 reply while it is set. */
public interface FallbackCallback {
    void onResult();
}
