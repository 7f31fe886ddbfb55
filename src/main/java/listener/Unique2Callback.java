package listener;

/** A reply that succeeds when it is three bytes long. */
public interface Unique2Callback {
    void onSuccess();

    void onFailure();
}
