package listener;

import com.norvelio.citytag.bean.LatlngBean;

/**
 * Answer of LocationHelper.getAddress: the address name, the point asked about (null on failure)
 * and the isAround flag handed in with the request.
 */
public interface AddressListener {
    void onAddress(String address, LatlngBean latlngBean, boolean isAround);
}
