package listener;

import com.norvelio.citytag.db.DeviceListBean;

/**
 * Told of a tag whose Bluetooth connection dropped: it is no longer around the phone.
 */
public interface BeanChangeListener {
    void onChange(DeviceListBean bean);
}
