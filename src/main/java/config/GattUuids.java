package config;

import java.util.UUID;

/**
 * The characteristics of the tag's service: the app writes commands to WRITE_UUID and reads the
 * replies from NOTIFY_UUID; INDICATE_UUID carries the tag's own indications.
 */
public class GattUuids {
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID INDICATE_UUID = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
}
