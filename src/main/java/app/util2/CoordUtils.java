/*
 * Coordinate helpers. convertCoordinate runs the AMap SDK converter from a source system picked by
 * index, and encodeBd09 applies a closed-form offset to a latitude and longitude.
 */
package app.util2;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

public class CoordUtils {
    //BAIDU=百度地图、MAPBAR=图吧地图、MAPABC=MapABC地图、SOSOMAP=搜搜地图、ALIYUN=阿里云地图、GOOGLE=谷歌地图
    public static String[] coordTypeNames = {"BAIDU", "GPS", "MAPBAR", "MAPABC", "SOSOMAP", "ALIYUN", "GOOGLE"};//转换坐标类型

    public static LatLng convertCoordinate(Context context, LatLng latLng, int type) {
        // type indexes coordTypeNames, so 0 means BAIDU and 1 means GPS; a value outside 0–6
        // throws ArrayIndexOutOfBoundsException.
        CoordinateConverter.CoordType coordType = CoordinateConverter.CoordType.valueOf(coordTypeNames[type]);
        CoordinateConverter converter = new CoordinateConverter(context);
        converter.from(coordType);
        converter.coord(latLng);
        return converter.convert();
    }

    public static double[] encodeBd09(double lat,double lng){
        // π * 3000 / 180
        double xPi = 52.35987755982988;

        double x = lng, y = lat;

        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);

        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);

        double bd_lng = z * Math.cos(theta) + 0.0065;

        double bd_lat = z * Math.sin(theta) + 0.006;

        // The pair comes back latitude first. For input (0, 0), z is 0 and theta is 0.000003,
        // giving {0.006, 0.0065}.
        return new double[]{bd_lat, bd_lng};

    }
}
