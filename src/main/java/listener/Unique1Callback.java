package listener;

/** A reply that succeeds when it is three bytes long. */
public interface Unique1Callback {
    void onSuccess();

    void onFailure();
}
