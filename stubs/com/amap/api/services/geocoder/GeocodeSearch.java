// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding by Android's Geocoder.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
    private final Context context;
    private final Geocoder geocoder;

    public GeocodeSearch(Context context) throws AMapException {
        if (!Geocoder.isPresent()) {
            throw new AMapException("no geocoder on this device");
        }
        this.context = context;
        geocoder = new Geocoder(context);
    }

    /** Blocking. A GCJ-02 point is taken back to WGS-84 for the Geocoder; no address gives "". */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        // The query's radius is ignored here; AMap's service uses it as the search range around
        // the point.
        double lat = query.point.getLatitude(), lng = query.point.getLongitude();
        if ("autonavi".equals(query.latLonType)) {
            LatLng shifted = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                    .coord(new LatLng(lat, lng)).convert();
            lat = 2 * lat - shifted.latitude;
            lng = 2 * lng - shifted.longitude;
        }
        List<Address> found;
        try {
            found = geocoder.getFromLocation(lat, lng, 1);
        } catch (IOException | IllegalArgumentException e) {
            throw new AMapException(e.getMessage());
        }
        if (found == null || found.isEmpty()) {
            return new RegeocodeAddress("");
        }
        Address address = found.get(0);
        if (address.getMaxAddressLineIndex() >= 0) {
            return new RegeocodeAddress(address.getAddressLine(0));
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName()}) {
            if (part != null && text.indexOf(part) < 0) {
                text.append(part);
            }
        }
        return new RegeocodeAddress(text.toString());
    }
}
