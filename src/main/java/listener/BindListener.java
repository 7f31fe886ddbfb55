package listener;

/** The result of the bind command (0x40). */
public interface BindListener {
    void onSuccess();

    void onFailure();
}
