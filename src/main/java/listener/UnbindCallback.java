package listener;

/** The result of the unbind command (0x43). */
public interface UnbindCallback {
    void onSuccess();

    void onFailure();
}
