/*
 * Static LitePal wrappers: an asynchronous find-all reported through a ListCallback, a delete by
 * one column value, and an update of a stored device matched by its serial.
 */
package app.util2;

import android.util.Log;

import com.norvelio.citytag.db.DeviceListBean;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;

public class DbHelper {

    /**
     * 异步查询
     */
    public static <T> void findAll(Class<T> clz,
                                   ListCallback callback) {
        LitePal.findAllAsync(clz).listen(new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> t) {
                if (callback != null) {
                    callback.onFinish(t);
                }
            }
        });
    }

    /**
     * 根据条件删除表中的数据。
     *
     * @param column 列名，条件为 "column = ?"
     * @param value  列的值
     */
    public static <T> void delete(Class<T> clz,
                                         String column,
                                         String value) {
        // The value is bound as a query argument, but column goes into the SQL text, so it must be
        // a real column name.
        LitePal.deleteAll(clz, column + " = ?", value);
    }

    /**
     * Writes an edited, already stored device back, matched by its serial.
     */
    public static int save(DeviceListBean deviceListBean) {
        return updateDeviceSn(deviceListBean);
    }

    public static int updateDeviceSn(DeviceListBean deviceListBean) {
        // The -1 for null is distinct from any row count. Otherwise the result is the number of
        // rows changed, 0 when no row has that serial, and no row is inserted.
        if(deviceListBean==null) return -1;

        Log.d("updateSn","updateSn sn ="+deviceListBean.getDevSn()+ ",isAround="+deviceListBean.isAround());
        return deviceListBean.updateAll("devSn = ?", deviceListBean.getDevSn());
    }
}
