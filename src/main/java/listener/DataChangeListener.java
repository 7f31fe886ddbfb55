package listener;

/**
 * Told by the device menu when the focused tag changes (its position, or -1 for none) and when the
 * focused tag is renamed.
 */
public interface DataChangeListener {
    void onFocusChange(int position);

    void onRename(String name);
}
