package listener;

/** Held by BleGattManager as pendingDCallback; nothing is called on it. */
public interface ReadCallback {
}
