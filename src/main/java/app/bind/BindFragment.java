/*
 * Drives the binding page of the scan flow: it shows the chosen tag's user, and on continue opens
 * a progress dialog with four step rows while it connects over Bluetooth, reads the tag's serial
 * and data, registers the bind with the server and confirms it on the tag. Control passes from
 * connectDevice to BleConnectCallback, then SnReadCallback, then back into bindDevice, and each
 * stage reports through setStep by row index. The fragment copies device and user fields from the
 * host ScanActivity in initViews and onHiddenChanged, and reads more of them while binding. On
 * full success it stores the bind locally and finishes the activity. A failed step marks its row
 * with state 4, which also reveals retry and cancel buttons in the dialog.
 */
package app.bind;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.mytag.cityp.R;

import app.dialog.DialogUtils;
import app.util2.AppInfoUtils;
import app.util2.DbHelper;
import app.util2.ListCallback;
import app.util2.TimeUtils;
import app.util2.UrlUtils;

import bluetooth.connect.BleGattManager;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.view.IView;
import com.norvelio.citytag.activity.ScanActivity;
import com.norvelio.citytag.base.BaseApplication;
import com.norvelio.citytag.bean.SuccessBean;
import com.norvelio.citytag.bean.Trace;
import com.norvelio.citytag.db.DeviceListBean;

import device.adapter.TraceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import listener.BindListener;
import listener.BleCallback;

import manager.DeviceManager;

public class BindFragment
        extends LazyLoadFragment
         {
    public TextView userText;
    /**
     * Created on the first showDialog and reused afterwards; it is null until then, which
     * dismissDialog tolerates.
     */
    public Dialog processDialog;
    /**
     * Part of the dialog layout, so it stays null until showDialog has run, and showButtons does
     * nothing before that.
     */
    public LinearLayout btnLayout;
    public RecyclerView traceList;
    public TextView sureText,cancelText;
    public ScanActivity activity;
    public TraceAdapter traceAdapter;
    public BleGattManager bleController;
    /**
     * Four rows, one per stage: index 0 connection, 1 serial read, 2 data read, 3 server bind and
     * tag confirmation; setStep and the callbacks address them by these indices.
     */
    public List<Trace> traces = new ArrayList<Trace>();
    /**
     * Prefix for log lines; the callback classes read it through getTag.
     */
    public String TAG="ReadyFragment03";
    public String tagName,userInfo;
    /**
     * bindType chooses the form key for userInfo in bindDevice: 0 sends it as phone, any other
     * value as email.
     */
    public int bindType=0,tagType=0;




    @Override
    public void initViews() {

        L.d(TAG+"lazyLoad");
        // Skips setup when the fragment is not added, because the code below reads the host
        // activity's fields.
        if (!isAdded())return;

        userText = findView(R.id.tv_user);
        findView(R.id.img_cancel).setOnClickListener(this::onClick);
        findView(R.id.tv_back).setOnClickListener(this::onClick);
        findView(R.id.tv_continue).setOnClickListener(this::onClick);

        // The Bluetooth manager is fetched once here; connectDevice and every callback use this
        // reference, and connectDevice marks row 0 failed while it is null.
        bleController=BleGattManager.getInstance(activity);
        tagName=activity.mTagName;
        userInfo=activity.mUserInfo;
        // bindType is reset to 0 here and in onHiddenChanged, so after either one bindDevice sends
        // userInfo under phone.
        bindType = 0;
        tagType=activity.mTagType;
        L.d("lazyLoad="+",tagtype="+tagType);
        userText.setText(userInfo);
        // The step rows and a new adapter are rebuilt on each view setup; showDialog binds
        // whichever adapter exists when the dialog is first created.
        initSteps();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onInvisible() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login2;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        L.d(TAG+"onAttach");
        // The host is kept only when it is a ScanActivity; with any other host activity stays
        // null, and initViews needs it.
        if (context instanceof ScanActivity)
        activity = (ScanActivity) context;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The non-cancelable dialog would otherwise outlive the view and keep the old activity.
        dismissDialog();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        L.d(TAG+"onDetach");
        // Clearing activity here is what BleConnectCallback checks for when a Bluetooth result
        // arrives after the fragment has left its host.
        activity=null;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on both hide and show; it refreshes the copied tag and user fields from the
        // activity so a later bind uses the activity's values at that time, but it leaves the step
        // rows as they are.
        super.onHiddenChanged(hidden);
        L.d(TAG+"onHiddenChanged");
        if (!isAdded())return;

        tagName=activity.mTagName;
        userInfo=activity.mUserInfo;
        bindType = 0;
        tagType=activity.mTagType;
        L.d("onHiddenChanged="+",tagtype="+tagType);
        userText.setText(userInfo);


    }


    /**
     * Only dismisses a dialog that is showing; the dialog object is kept, so a later showDialog
     * shows the same rows and button state again.
     */
    public final void dismissDialog() {

        if (processDialog !=null && processDialog.isShowing())
            processDialog.dismiss();


    }

    /**
     * Starts the chain with the device address the activity holds; the callback receives this
     * fragment so each later stage can update rows and continue to the next. With no Bluetooth
     * manager, row 0 is marked failed at once, which shows the retry buttons if the dialog exists.
     */
    public final void connectDevice() {

        if (bleController ==null){
            L.e(TAG+ "bleControl  is null");
            setStep(0,4);
        }else {
            bleController.connectDevice(activity.mDeviceAddrss, new BleConnectCallback(this));
        }

    }


    public final void initSteps() {
        // Clearing before adding means repeated calls always leave exactly four rows.
        if (traces.size()>0)
            traces.clear();

        traces.add(new Trace(1, R.string.bind_step1));
        traces.add(new Trace(1, R.string.bind_step2));
        traces.add(new Trace(1, R.string.bind_step3));
        traces.add(new Trace(1, R.string.bind_step4));
        traceAdapter =new TraceAdapter(activity,traces);

    }

    /**
     * Positions outside the list are ignored, but a failure status still shows the buttons.
     * Example: setStep(3, 4) marks the bind row failed and reveals retry and cancel; setStep(5, 3)
     * changes nothing.
     */
    public final void setStep(int position, int status){

        if(position<traces.size()){
            traces.get(position).setState(status);
            traceAdapter.setTraces(traces);
        }
        
        // a failed step shows the retry/cancel buttons
        if (status==4)
            showButtons();


    }


    /**
     * img_cancel closes the whole activity, tv_back calls show(1) on the activity, and tv_continue
     * starts binding.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_cancel:
                activity.finish();

                break;

            case R.id.tv_back:
                activity.show(1);

                break;
            case R.id.tv_continue:
                // The dialog is shown before connecting so btnLayout exists by the time any
                // failure calls showButtons.
                showDialog();
                connectDevice();
                break;

            default:
                break;
        }
    }


    public final void showButtons() {

        if (btnLayout !=null)
            btnLayout.setVisibility(View.VISIBLE);

    }


    /**
     * Builds the dialog only once: it inflates the process layout, binds its step list to the
     * current traceAdapter, wires the two buttons, and makes it non-cancelable so back presses and
     * outside touches do not close it.
     */
    public final void showDialog() {

        if (processDialog==null){
            processDialog = new Dialog(activity, R.style.style_dialog);
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            View layout = inflater.inflate(R.layout.dialog_process, null);
            traceList = layout.findViewById(R.id.rvTrace);
            btnLayout = layout.findViewById(R.id.ll_btn);
            sureText = layout.findViewById(R.id.tv_sure);
            cancelText = layout.findViewById(R.id.tv_cancel);
            // The retry button starts the whole flow again from the connection step, with the
            // dialog kept open so its steps and any later failure stay in view.
            sureText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hidden again so the buttons reappear only on the next failure; the row
                    // states are not reset and are overwritten as the stages run again.
                    btnLayout.setVisibility(View.GONE);

                    connectDevice();

                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only closes the dialog; no Bluetooth call is made here, so an
                    // existing connection is left as it is.
                    dismissDialog();

                }
            });

            traceList.setLayoutManager(new LinearLayoutManager(activity));
            traceList.setAdapter(traceAdapter);
            layout.setLayoutParams(lp1);
            processDialog.addContentView(layout, lp1);
            processDialog.setCancelable(false);
            processDialog.setCanceledOnTouchOutside(false);

        }
        processDialog.show();
    }



    /**
     * Called through bindWithSn with the tag's eq value, serial text and firmware data. It posts
     * the bind form, then, on a valid server answer, loads saved devices, makes sure the tag is
     * connected, and sends the bind command; only after the tag accepts it does it store the
     * result and finish the activity. Each failure branch after the address check marks row 3 with
     * state 4.
     */
    public final void bindDevice(final String eq, final String sn,  final String fwcVer) {

        // When the fragment is no longer added, no row is updated and the dialog is left as it
        // was.
        if (!isAdded()) return;
        // The address connected at this moment is kept for the saved-device match below, even if a
        // reconnect happens later.
        final String address = bleController.getConnectedAddress();

        if (TextUtils.isEmpty(address)) {
            setStep(3,4);
            return;
        }

        activity.presenter.setIp("https://bindservice.example");
        HashMap<String, String> params = new HashMap<>();
        // did is a per-install identifier: read from preferences, created once when missing as a
        // UUID without its hyphens (36 characters minus 4 gives 32), saved and reused for later
        // binds. guid is new for every request.
        String did = SharedPreferenceUtils.getValue(getActivity(), "UUIDS", "");

        String guid = String.valueOf(UUID.randomUUID()).replace("-", "");
        if (TextUtils.isEmpty(did)) {
            did = String.valueOf(UUID.randomUUID()).replace("-", "");
            SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "UUIDS", did);
        }


        params.put("guid", guid);
        params.put("sn", sn);
        params.put(this.bindType == 0 ? "phone" : "email", userInfo);
        params.put("sver", "1.0");
        params.put("cver", AppInfoUtils.getVersionName(activity));
        params.put("type", "1");
        // Only the tag name is URL-encoded before it goes into the form; the other values are put
        // in as they are.
        params.put("tagname", UrlUtils.urlEncode(tagName));
        params.put("tagtype", tagType + "");
        params.put("time", TimeUtils.currentDateTime());
        params.put("did", did);
        params.put("fwcver", fwcVer);





        // The response callbacks run after the request completes and reach fragment members
        // through the static helpers below.
        activity.presenter.postFrom("/U/bind", params, SuccessBean.class, new IView<SuccessBean>() {
            @Override
            public void onSuccess(final SuccessBean bean) {

                // A unique value that is not exactly 32 characters counts as a failed bind, and
                // nothing is sent to the tag.
                if (bean.getUnique().length() != 32) {
                    updateStep(BindFragment.this,3,4);
                    return;
                }
                // The saved device list is loaded before the tag is touched, so the success
                // handlers can choose between updating a row and inserting one.
                DbHelper.findAll(DeviceListBean.class, new ListCallback() {
                    @Override
                    public <T> void onFinish(List<T> list) {

                        // If the link has dropped while the server call was running, the else
                        // branch reconnects to the activity's device address before sending the
                        // bind command.
                        if (getBleController(BindFragment.this).isConnected()) {
                            getBleController(BindFragment.this).requestBindCommand(new BindListener() {
                                @Override
                                public void onSuccess() {
                                    L.d(getTag(BindFragment.this) + "绑定成功");
                                    DialogUtils.dismissLoading();
                                    // Preferences record the unique id, the logged-in flag, the
                                    // address, the serial and the tag type; the address is read
                                    // from the manager at this moment.
                                    SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "UNIQUE", bean.getUnique());
                                    SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "ISLOGIN", "1");
                                    SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "ADDRESS", getBleController(BindFragment.this).getConnectedAddress());
                                    SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "SN", sn);
                                    SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "TAGID", tagType);

                                    // isSave becomes true when any saved row has the address
                                    // captured at the start of bindDevice, compared without case;
                                    // that row is then updated instead of a new one being saved.
                                    // An empty list always leads to an insert.
                                    boolean isSave = false;
                                    if (list.size() > 0) {

                                        for (int i = 0; i < list.size(); i++) {
                                            if (((DeviceListBean) list.get(i)).getDevAddress().equalsIgnoreCase(address)) {
                                                isSave = true;
                                            }

                                        }

                                    }
                                    // The row is filled from the activity's current fields, the
                                    // server's unique id and time, and the serial and eq values
                                    // passed in.
                                    final DeviceListBean bean1 = new DeviceListBean();
                                    bean1.setDevAddress(activity.mDeviceAddrss);
                                    bean1.setDevName(activity.mDeviceName);
                                    bean1.setDevSn(sn);
                                    bean1.setUnque(bean.getUnique());
                                    bean1.setType(tagType);
                                    bean1.setPhone(activity.mUserInfo);
                                    bean1.setGroupName(activity.mGroupName);
                                    bean1.setGroupId(activity.mGroupId);
                                    bean1.setTagIcon(activity.mTagIcon);
                                    bean1.setTagName(activity.mTagName);
                                    bean1.setEq(eq);
                                    bean1.setEqdate(bean.getTime());
                                    bean1.setBindTime(TimeUtils.formatTime(System.currentTimeMillis()));
                                    bean1.setBinding("3");
                                    bean1.setAround(2);
                                    bean1.setIsShare(1);
                                    if (isSave) {
                                        DbHelper.updateDeviceSn(bean1);
                                    } else {
                                        bean1.save();
                                    }
                                    // Row 3 is marked done, then the dialog is dismissed and the
                                    // activity finished, so no retry buttons are left behind on
                                    // success.
                                    updateStep(BindFragment.this,3,3);

                                    DeviceManager.getInstance().setCurrentSn(sn);

                                    dismissProgress(BindFragment.this);
                                    DeviceManager.getInstance().setInitLoad(false);
                                    DeviceManager.getInstance().setSynced(false);

                                    ToastUtil.show(activity, getString(R.string.bin_success));
                                    activity.finish();
                                }

                                @Override
                                public void onFailure() {
                                    // The tag failed the bind command after the server accepted
                                    // it; row 3 is marked failed and nothing is stored.
                                    L.d(getTag(BindFragment.this) + "绑定失败");
                                    updateStep(BindFragment.this,3,4);
                                    DialogUtils.dismissLoading();
                                }
                            });
                        } else {

                            // In the reconnect branch the bind command is sent only if the new
                            // connection succeeds; a failed connect or a disconnect report marks
                            // row 3 failed.
                            getBleController(BindFragment.this).connectDevice(activity.mDeviceAddrss, new BleCallback() {
                                @Override
                                public void onConnectResult(BluetoothDevice device, Boolean b) {
                                    if (b) {
                                        getBleController(BindFragment.this).requestBindCommand(new BindListener() {
                                            @Override
                                            public void onSuccess() {
                                                // The saving steps repeat those of the connected
                                                // branch above, except that the current serial is
                                                // set before row 3 is marked done.
                                                L.d(getTag(BindFragment.this) + "绑定成功");
                                                DialogUtils.dismissLoading();
                                                SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "UNIQUE", bean.getUnique());
                                                SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "ISLOGIN", "1");
                                                SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "ADDRESS", getBleController(BindFragment.this).getConnectedAddress());
                                                SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "SN", sn);
                                                SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "TAGID", tagType);


                                                boolean isSave = false;
                                                if (list.size() > 0) {

                                                    for (int i = 0; i < list.size(); i++) {
                                                        if (((DeviceListBean) list.get(i)).getDevAddress().equalsIgnoreCase(address)) {
                                                            isSave = true;
                                                        }

                                                    }

                                                }

                                                final DeviceListBean bean1 = new DeviceListBean();
                                                bean1.setDevAddress(activity.mDeviceAddrss);
                                                bean1.setDevName(activity.mDeviceName);
                                                bean1.setDevSn(sn);
                                                bean1.setUnque(bean.getUnique());
                                                bean1.setType(tagType);
                                                bean1.setPhone(activity.mUserInfo);
                                                bean1.setGroupName(activity.mGroupName);
                                                bean1.setGroupId(activity.mGroupId);
                                                bean1.setTagIcon(activity.mTagIcon);
                                                bean1.setTagName(activity.mTagName);
                                                bean1.setEq(eq);
                                                bean1.setEqdate(bean.getTime());
                                                bean1.setBindTime(TimeUtils.formatTime(System.currentTimeMillis()));
                                                bean1.setBinding("3");
                                                bean1.setAround(2);
                                                bean1.setIsShare(1);
                                                if (isSave) {
                                                    DbHelper.updateDeviceSn(bean1);
                                                } else {
                                                    bean1.save();
                                                }


                                                DeviceManager.getInstance().setCurrentSn(sn);
                                                updateStep(BindFragment.this,3,3);

                                                dismissProgress(BindFragment.this);
                                                DeviceManager.getInstance().setInitLoad(false);
                                                DeviceManager.getInstance().setSynced(false);

                                                ToastUtil.show(activity, getString(R.string.bin_success));
                                                activity.finish();
                                            }

                                            @Override
                                            public void onFailure() {
                                                L.d(getTag(BindFragment.this) + "绑定失败");
                                                updateStep(BindFragment.this,3,4);
                                            }
                                        });
                                    }else {
                                        updateStep(BindFragment.this,3,4);
                                    }
                                }

                                @Override
                                public void onDisconnectResult(BluetoothDevice device, Boolean b) {
                                    L.d(getTag(BindFragment.this) + "绑定失败");
                                    updateStep(BindFragment.this,3,4);
                                }
                            });

                        }

                    }
                });

            }

            @Override
            public void onError(String message) {
                // Error and fail both mark row 3 failed; only onFail also shows the server's
                // message as a toast.
                updateStep(BindFragment.this,3,4);
            }

            @Override
            public void onFail(String message) {
                ToastUtil.show(activity, message);
                updateStep(BindFragment.this,3,4);
            }
        });

    }

    /**
     * These static helpers give the callback classes and inner listeners access to the fragment;
     * each one only forwards to the instance member.
     */
    public static void dismissProgress(BindFragment fragment) {
        fragment.dismissDialog();
    }

    /**
     * Restarts the whole chain from the connection step, the same as the retry button.
     */
    public static void reconnect(BindFragment fragment) {
        fragment.connectDevice();
    }

    public static void updateStep(BindFragment fragment,int position, int status) {
        fragment.setStep(position,status);
    }

    public static String getTag(BindFragment fragment) {
        return fragment.TAG;
    }

    public static BleGattManager getBleController(BindFragment fragment) {
        return fragment.bleController;
    }

    /**
     * SnReadCallback uses this to hand the read values to bindDevice.
     */
    public static void bindWithSn(BindFragment fragment, String eq, String sn, String fwcVer) {
        fragment.bindDevice(eq,sn,fwcVer);

    }


}
