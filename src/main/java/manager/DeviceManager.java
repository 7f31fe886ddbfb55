package manager;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.norvelio.citytag.base.BaseApplication;
import com.norvelio.citytag.db.DeviceListBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util2.DbHelper;
import app.util2.ListCallback;
import listener.BeanChangeListener;

/**
 * The user's stored tags as the screens show them, the serial just chosen or bound, and the
 * listeners told when a tag is lost.
 */
public class DeviceManager {
    private static DeviceManager instance;

    private final List<BeanChangeListener> listeners = new CopyOnWriteArrayList<>();
    private List<DeviceListBean> devices = new ArrayList<>();
    private String currentSn = "";
    // Cleared after a bind so that the map loads the positions again.
    private boolean initLoad;
    private boolean synced;

    public interface OnDevicesListener {
        void onDevices(ArrayList<DeviceListBean> devices);
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Reads the stored tags, leaves out hidden ones (isHide 2) unless withHidden, groups them,
     * focuses the one saved under "SN", keeps them for getDevices() and hands them on, on the
     * main thread.
     */
    public void loadDevices(boolean withHidden, OnDevicesListener listener) {
        DbHelper.findAll(DeviceListBean.class, new ListCallback() {
            @Override
            public <T> void onFinish(List<T> list) {
                ArrayList<DeviceListBean> shown = new ArrayList<>();
                for (T item : list) {
                    DeviceListBean bean = (DeviceListBean) item;
                    if (withHidden || bean.getIsHide() != 2) {
                        shown.add(bean);
                    }
                }
                ArrayList<DeviceListBean> ordered = tagTypeOrder(shown);
                String sn = SharedPreferenceUtils.getValue(BaseApplication.getInstance(), "SN", "");
                for (DeviceListBean bean : ordered) {
                    bean.setFocus(bean.getDevSn().equals(sn));
                }
                devices = ordered;
                listener.onDevices(ordered);
            }
        });
    }

    /** The tags grouped by groupId, groups in the order first met; the first of each is marked. */
    public static ArrayList<DeviceListBean> tagTypeOrder(List<DeviceListBean> list) {
        LinkedHashMap<String, List<DeviceListBean>> groups = new LinkedHashMap<>();
        for (DeviceListBean bean : list) {
            List<DeviceListBean> group = groups.get(bean.getGroupId());
            if (group == null) {
                group = new ArrayList<>();
                groups.put(bean.getGroupId(), group);
            }
            group.add(bean);
        }
        ArrayList<DeviceListBean> ordered = new ArrayList<>();
        for (List<DeviceListBean> group : groups.values()) {
            for (int i = 0; i < group.size(); i++) {
                group.get(i).setFirst(i == 0);
                ordered.add(group.get(i));
            }
        }
        return ordered;
    }

    public List<DeviceListBean> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<DeviceListBean> devices) {
        this.devices = devices;
    }

    public String getCurrentSn() {
        return currentSn;
    }

    public void setCurrentSn(String sn) {
        currentSn = sn;
    }

    public void setDeviceSn(String sn) {
        setCurrentSn(sn);
    }

    public void setSelectedDevice(String sn) {
        setCurrentSn(sn);
    }

    public void setSn(String sn) {
        setCurrentSn(sn);
    }

    public void selectSn(String sn) {
        setCurrentSn(sn);
    }

    public void setFocusSn(String sn) {
        setCurrentSn(sn);
    }

    public boolean isInitLoad() {
        return initLoad;
    }

    public void setInitLoad(boolean initLoad) {
        this.initLoad = initLoad;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void addBeanChangeListener(BeanChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeBeanChangeListener(BeanChangeListener listener) {
        listeners.remove(listener);
    }

    public void addListener(BeanChangeListener listener) {
        addBeanChangeListener(listener);
    }

    public void removeListener(BeanChangeListener listener) {
        removeBeanChangeListener(listener);
    }

    public void addLoseListener(BeanChangeListener listener) {
        addBeanChangeListener(listener);
    }

    public void removeLoseListener(BeanChangeListener listener) {
        removeBeanChangeListener(listener);
    }

    /** Tells every listener that the tag of bean is no longer around; call it on the main thread. */
    public void notifyLost(DeviceListBean bean) {
        for (BeanChangeListener listener : listeners) {
            listener.onChange(bean);
        }
    }
}
