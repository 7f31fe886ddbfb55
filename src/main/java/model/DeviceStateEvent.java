package model;

/**
 * Posted when the GATT connection to a tag is made (true) or lost (false).
 */
public class DeviceStateEvent {
    private final boolean connected;

    public DeviceStateEvent(boolean connected) {
        this.connected = connected;
    }
}
