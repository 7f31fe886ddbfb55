/*
 * Shows a popup at the left edge of the screen listing the user's tag devices, and handles each
 * row's menu actions: unpair, hide, rename, about and share. showMenu must run before any other
 * use, because it sets the dialog, the adapter and dataChangeListener, which the other methods use
 * without null checks. An unpair goes either straight to a server request, or through a
 * confirmation dialog and a Bluetooth unbind run by helper callback classes. Those classes reach
 * back into this object through its static accessors. While the dialog is open, bleListener marks
 * matching devices as in range, and it is removed on dismiss.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.mytag.cityp.R;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.presenter.Presenter;
import com.aldaria.library.net.view.IView;
import com.norvelio.citytag.base.BaseApplication;
import com.norvelio.citytag.bean.ShareBean;
import com.norvelio.citytag.bean.SuccessBean;
import com.norvelio.citytag.db.DeviceListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import bluetooth.connect.BleGattManager;

import device.adapter.DeviceListAdapter;

import listener.BeanChangeListener;
import listener.DataChangeListener;
import listener.DeviceItemEvents;

import app.util2.DbHelper;
import app.util2.AppInfoUtils;
import app.util2.TimeUtils;

import manager.DeviceManager;

public final class DeviceMenuDialog {
    public final Context context;
    /**
     * Device list shown by the adapter. removeDevice may replace it with a reordered list.
     */
    public ArrayList<DeviceListBean> devices;
    public Dialog dialog;
    public DeviceListAdapter adapter;
    public RecyclerView recyclerView;
    public DataChangeListener dataChangeListener;

    /**
     * Registered in showMenu and removed in onDialogDismiss, so device updates only reach this
     * object while the popup is open.
     */
    public final BeanChangeListener bleListener = bean -> updateAroundState(DeviceMenuDialog.this, bean);

    /**
     * Row menu handlers from the adapter. Each pos is an index into devices at the moment the row
     * was clicked.
     */
    public final DeviceItemEvents itemActions = new DeviceItemEvents() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBleClick(int pos) {
            // The list can shrink after a row was bound. A stale position triggers a refresh and
            // stops, rather than throwing an index error.
            if (pos >= devices.size()) {
                adapter.notifyDataSetChanged();
                Log.d("onGoUnbin", "数据异常 自动刷新数据");
                return;
            }
            DeviceListBean item = devices.get(pos);
            // Devices named exactly "myTag" skip both the confirmation and Bluetooth and go
            // straight to the server unbind. Devices whose isAround is 1 get a confirmation dialog
            // that leads to the Bluetooth unbind. Any other device only shows a toast.
            if (isMyTagDevice(item.getDevName())) {
                DialogUtils.showLoading(context, context.getString(R.string.unbinding));
                unbindDevice(item, pos);
            } else if (item.isAround() == 1) {
                DialogUtils.showTipsSure(
                        context,
                        item.getType(),
                        item.getTagIcon(),
                        item.getTagName(),
                        new UnpairClickListener(DeviceMenuDialog.this, item, pos),
                        context.getString(R.string.unpair)
                );
            } else {
                ToastUtil.show(context, context.getString(R.string.no_device));
            }
        }

        @Override
        public void onHideClick(int pos) {
            hideDevice(pos);
        }

        @Override
        public void onRenameClick(int pos) {
            DeviceListBean item = devices.get(pos);
            DialogUtils.showRename(
                    context,
                    item.getType(),
                    item.getTagIcon(),
                    item.getTagName(),
                    new RenameCallback(item, DeviceMenuDialog.this, pos)
            );
        }

        @Override
        public void onAboutClick(int pos) {
            DeviceListBean item = devices.get(pos);
            String sn;
            // The share check comes first. A "myTag" device with isShare 2 therefore shows its
            // serial, and only a "myTag" device with any other share value shows its auth code.
            if (item.getIsShare() == 2) {
                sn = context.getString(R.string.xuliehao) + " " + item.getDevSn();
            } else if (isMyTagDevice(item.getDevName())) {
                sn = context.getString(R.string.auth_code) + ": " + item.getAuthCode();
            } else {
                sn = context.getString(R.string.xuliehao) + " " + item.getDevSn();
            }

            DialogUtils.showAboutDialog(
                    context,
                    item.getType(),
                    item.getTagIcon(),
                    item.getTagName(),
                    context.getString(R.string.binding_time) + " " + item.getBindTime(),
                    sn,
                    context.getString(R.string.phone) + ": " + item.getPhone()
            );
        }

        @Override
        public void onShareClick(int pos) {
            DialogUtils.showLoading(context, "");

            HashMap<String, String> params = new HashMap<>();
            // Random UUID with its dashes removed, giving 32 hex characters per request.
            params.put("guid", UUID.randomUUID().toString().replace("-", ""));
            params.put("sn", devices.get(pos).getDevSn());
            params.put("unique", devices.get(pos).getUnque());
            params.put("sver", "1.0");
            params.put("cver", AppInfoUtils.getVersionName(context));
            params.put("type", "1");
            params.put("time", TimeUtils.currentDateTime());

            // The loading dialog shown above stays open until ShareCallback dismisses it on
            // success, error or failure.
            Presenter.getInstance(context).postFrom(
                    "/S/Sg",
                    params,
                    ShareBean.class,
                    new ShareCallback(DeviceMenuDialog.this)
            );
        }
    };

    public DeviceMenuDialog(Context context, ArrayList<DeviceListBean> mDevicesBeans) {
        this.context = context;
        this.devices = mDevicesBeans;
    }

    /**
     * Static accessors below let the callback classes in this package reach the dialog's state and
     * actions.
     */
    public static final void removeDeviceAt(DeviceMenuDialog menuDialog, int pos) {
        menuDialog.removeDevice(pos);
    }

    public static final DeviceListAdapter getAdapter(DeviceMenuDialog menuDialog) {
        return menuDialog.adapter;
    }

    public static final Context getContext(DeviceMenuDialog menuDialog) {
        return menuDialog.context;
    }

    public static final ArrayList<DeviceListBean> getDevices(DeviceMenuDialog menuDialog) {
        return menuDialog.devices;
    }

    public static final DataChangeListener getDataChangeListener(DeviceMenuDialog menuDialog) {
        return menuDialog.dataChangeListener;
    }

    public static final void unbindAt(DeviceMenuDialog menuDialog, DeviceListBean item, int pos) {
        menuDialog.unbindDevice(item, pos);
    }

    public static final void hideDeviceAt(DeviceMenuDialog menuDialog, int pos) {
        menuDialog.hideDevice(pos);
    }

    // Updates the around state when the reported device matches a listed one by serial or address.
    public static final void updateAroundState(DeviceMenuDialog menuDialog, DeviceListBean bean) {
        // Every matching entry is updated, not just the first. If bean is null,
        // TextUtils.equals(null, null) is true, so any listed entry with a null serial or null
        // address matches.
        for (DeviceListBean listed : menuDialog.devices) {
            if (TextUtils.equals(bean != null ? bean.getDevSn() : null, listed.getDevSn())
                    || TextUtils.equals(bean != null ? bean.getDevAddress() : null, listed.getDevAddress())) {
                // The adapter is notified once for each match found in the loop.
                listed.setAround(2);
                menuDialog.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unregisters the listener added in showMenu, so a dismissed popup no longer reacts to device
     * updates.
     */
    public static final void onDialogDismiss(DeviceMenuDialog menuDialog, DialogInterface di) {
        DeviceManager.getInstance().removeBeanChangeListener(menuDialog.bleListener);
    }

    /**
     * An out-of-range pos skips the delete but still reorders and refreshes. A removed device is
     * deleted from the database by serial, unlike hideDevice, which keeps the row.
     */
    public final void removeDevice(int pos) {
        if (pos < devices.size()) {
            DbHelper.delete(DeviceListBean.class, "devSn", devices.get(pos).getDevSn());
            devices.remove(pos);
        }

        if (devices.size() > 0) {
            // The reordered list replaces the field and is pushed to DeviceManager at the end. The
            // adapter was built over the list given at showMenu time.
            devices = DeviceManager.tagTypeOrder(devices);

            boolean focused = false;
            int focusIndex = 0;
            int index = 0;

            // If more than one entry is focused, the last one's index wins.
            for (DeviceListBean mDevicesBean : devices) {
                if (mDevicesBean.isFocus()) {
                    focused = true;
                    focusIndex = index;
                }
                index++;
            }

            // With no focused entry, focusIndex stays 0 and selectDevice(0) reports 0. Example:
            // after removal leaves [A, B] with neither focused, the listener receives 0 twice,
            // once from selectDevice and once just below.
            if (!focused) {
                selectDevice(0);
            }

            dataChangeListener.onFocusChange(focusIndex);
        } else {
            // -1 tells the listener that nothing is left to focus.
            dataChangeListener.onFocusChange(-1);
        }

        adapter.notifyDataSetChanged();
        DeviceManager.getInstance().setDevices(devices);
    }

    public final DeviceListAdapter getDeviceAdapter() {
        return adapter;
    }

    /**
     * Sends /D/Ld with the device serial, its unique value and flag "0". On success it removes the
     * entry at pos, which was captured before the request, so removeDevice's bounds check is the
     * only guard if the list changes meanwhile.
     */
    public final void unbindDevice(DeviceListBean item, int pos) {
        Log.d("getUnBindForNew", "name = " + item.getDevName());

        // The base address depends on the device name: "myTag" devices go to the test host, and
        // all others to the other host.
        boolean testEnv = isMyTagDevice(item.getDevName());
        Presenter.getInstance(context).setIp(
                testEnv ? "http://test-api.example/" : "http://api.example"
        );

        HashMap<String, String> params = new HashMap<>();
        params.put("guid", UUID.randomUUID().toString().replace("-", ""));
        params.put("unique", item.getUnque());
        params.put("sver", "1.0");
        params.put("cver", AppInfoUtils.getVersionName(context));
        params.put("type", "1");
        params.put("flag", "0");
        params.put("time", TimeUtils.currentDateTime());
        params.put("sn", item.getDevSn());

        Presenter.getInstance(context).postFrom(
                "/D/Ld",
                params,
                SuccessBean.class,
                new IView<SuccessBean>() {
                    @Override
                    public void onSuccess(SuccessBean bean) {
                        // Every outcome resets the base address to the test host, whichever host
                        // this request used.
                        Presenter.getInstance(context).setIp("http://test-api.example/");
                        DialogUtils.dismissLoading();
                        removeDevice(pos);
                        ToastUtil.show(context, context.getString(R.string.set_success));
                    }

                    @Override
                    public void onError(String result) {
                        // The error path disconnects Bluetooth and closes the loading dialog
                        // without a message. The fail path below also shows the server's text.
                        BleGattManager.getInstance(context).disconnect();
                        Presenter.getInstance(context).setIp("http://test-api.example/");
                        DialogUtils.dismissLoading();
                    }

                    @Override
                    public void onFail(String result) {
                        Presenter.getInstance(context).setIp("http://test-api.example/");
                        BleGattManager.getInstance(context).disconnect();
                        ToastUtil.show(context, result);
                        DialogUtils.dismissLoading();
                    }
                }
        );
    }

    /**
     * A hidden device is marked with isHide 2 and saved, so it stays in the database. It is only
     * removed from this list. Unlike removeDevice, this does not reorder, does not update
     * DeviceManager, and reports focus only when none remains.
     */
    public final void hideDevice(int pos) {
        if (pos < devices.size()) {
            DeviceListBean item = devices.get(pos);
            item.setIsHide(2);
            DbHelper.save(item);
            devices.remove(pos);
            adapter.notifyDataSetChanged();
        }

        // This runs even when pos was out of range, so the focus check still happens.
        if (devices.size() == 0) {
            dataChangeListener.onFocusChange(-1);
        } else {
            boolean focused = false;
            for (DeviceListBean mDevicesBean : devices) {
                if (mDevicesBean.isFocus()) {
                    focused = true;
                }
            }
            if (!focused) {
                selectDevice(0);
            }
        }
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Exact, case-sensitive match. A null name gives false.
     */
    public final boolean isMyTagDevice(String bleName) {
        return TextUtils.equals(bleName, "myTag");
    }

    /**
     * An out-of-range pos reports -1 and leaves every focus flag as it was. Otherwise exactly one
     * entry ends up focused.
     */
    public final void selectDevice(int pos) {
        if (pos >= devices.size()) {
            dataChangeListener.onFocusChange(-1);
            return;
        }

        dataChangeListener.onFocusChange(pos);

        for (int i = 0; i < devices.size(); i++) {
            devices.get(i).setFocus(i == pos);
        }

        adapter.notifyDataSetChanged();

        // The focused serial is kept under the preference key "SN" and in DeviceManager, so the
        // choice is still there outside this popup.
        SharedPreferenceUtils.putKey(
                BaseApplication.getInstance(),
                "SN",
                devices.get(pos).getDevSn()
        );

        DeviceManager.getInstance().setFocusSn(devices.get(pos).getDevSn());
    }

    /**
     * Must run before any menu action. It stores the listener and builds the dialog and the
     * adapter over the current devices list.
     */
    public final void showMenu(
            Activity activity,
            DeviceListAdapter.OnItemClickListener listener,
            DataChangeListener onDataChangeListener
    ) {
        this.dataChangeListener = onDataChangeListener;

        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_menu_layout);

        recyclerView = dialog.findViewById(R.id.reclyview);

        adapter = new DeviceListAdapter(activity, devices);
        adapter.setItemClickListener(listener);
        adapter.setMenuListener(itemActions);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Makes the window wrap its content, sit vertically centered at the left edge, have a
        // transparent background and use the dialog_bottom animation. A null window skips all of
        // these.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        if (window != null) {
            window.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.dialog_bottom);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Added after show and paired with the removal in the dismiss listener below.
        DeviceManager.getInstance().addBeanChangeListener(bleListener);

        dialog.setOnDismissListener(di ->
                onDialogDismiss(DeviceMenuDialog.this, di)
        );
    }
}
