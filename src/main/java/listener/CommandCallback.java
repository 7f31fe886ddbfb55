package listener;

/** The result of a queried command; a failure carries the smallest status seen. */
public interface CommandCallback {
    void onSuccess();

    void onFailure(int status);
}
