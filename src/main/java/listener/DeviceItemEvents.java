package listener;

/**
 * The popup actions of a row in the device menu (DeviceListAdapter), each with the row's position.
 */
public interface DeviceItemEvents {
    void onHideClick(int pos);

    void onRenameClick(int pos);

    void onAboutClick(int pos);

    void onShareClick(int pos);

    void onBleClick(int pos);
}
