package ble;

/**
 * Posted (sticky) when the phone's Bluetooth is turned on (open) or off.
 */
public class BleStateEvent {
    private final boolean open;

    public BleStateEvent(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
