package listener;

import com.norvelio.citytag.db.DeviceListBean;

/**
 * Told of a tag that the Bluetooth scan reports as gone from around the phone.
 */
public interface BeanChangeListener {
    void onChange(DeviceListBean bean);
}
