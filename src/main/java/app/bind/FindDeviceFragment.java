/*
 * Binds a tag to this phone from either a share code or a key, each paired with the phone number
 * or email the user types. The radio group picks the mode, and the continue button sends one form
 * request through the host ScanActivity's presenter. A 10-character key, a 12- or 16-character key
 * and a share code each take their own request, and some 12- or 16-character answers first need a
 * second request through getTagInfo for group and icon. Every successful path loads all stored
 * DeviceListBean rows and marks the tag as existing when any stored serial matches ignoring case.
 * It then writes the serial and unique value to shared preferences and DeviceManager, updates or
 * saves the row, and clears two DeviceManager flags. If still attached, it toasts success and
 * finishes the activity.
 */
package app.bind;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.mytag.cityp.R;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.presenter.Presenter;
import com.aldaria.library.net.view.IView;
import com.norvelio.citytag.activity.ScanActivity;
import com.norvelio.citytag.base.BaseApplication;
import com.norvelio.citytag.bean.SeekDeviceBean;
import com.norvelio.citytag.bean.TagTypeBean;
import com.norvelio.citytag.db.DeviceListBean;

import app.dialog.DialogUtils;
import app.util2.AppInfoUtils;
import app.util2.DbHelper;
import app.util2.ListCallback;
import app.util2.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import manager.DeviceManager;

import androidx.core.content.ContextCompat;

/**
 * 用户输入共享码或密码或用户账号查找设备的界面
 */
public class FindDeviceFragment extends LazyLoadFragment {


    /**
     * Host activity, set by the cast in onAttach and set to null in onDetach. Its presenter
     * carries every request except getTagInfo's.
     */
    public ScanActivity activity;

    public RadioGroup radioGroup;
    public RadioButton rbPhone, rbPassword;
    public EditText etFindType, etPhoneOrEmail;
    public TextView tvContinue;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity is not a ScanActivity, so this
        // fragment can only live inside that screen.
        activity = (ScanActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A lookup still in flight then saves the tag it finds, without the screen's toast and finish.
        this.activity = null;
    }

    /**
     * Run by LazyLoadFragment.lazyLoad only once the view exists and the fragment is added, so
     * activity is already set by onAttach here.
     */
    @Override
    public void initViews() {
        radioGroup = findView(R.id.radio_group);
        rbPhone = findView(R.id.radio01);
        rbPassword = findView(R.id.radio02);

        findView(R.id.img_cancel).setOnClickListener(this::onCancelClick);

        etFindType = findView(R.id.et_find_type);
        etPhoneOrEmail = findView(R.id.et_phoneoremail);
        tvContinue = findView(R.id.tv_continue);
        tvContinue.setOnClickListener(this::onContinueClick);
        // Checking the button before the group listener is registered fires no listener, so the
        // next call applies the selected style and first hints by hand.
        rbPhone.setChecked(true);

        // Hands the contact field to the host activity.
        activity.setPhoneTxt(etPhoneOrEmail);
        updateRadioStyle(true, rbPhone);
        // In each branch the unselected button is styled and the selected one calls updateHints
        // through updateRadioStyle. The group reports the change after check states update, so the
        // hints follow the new choice.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio01:
                        updateRadioStyle(true, rbPhone);
                        updateRadioStyle(false, rbPassword);
                        break;
                    case R.id.radio02:
                        updateRadioStyle(false, rbPhone);
                        updateRadioStyle(true, rbPassword);

                        break;

                }
            }

        });
    }

    public final void onCancelClick(View view) {
        activity.close(view);
    }

    /**
     * Only the key mode gets key hints; every other state, including neither button checked, shows
     * the share-code hints.
     */
    public final void updateHints() {
        if (rbPassword.isChecked()) {
            etFindType.setHint(R.string.psw_tips);
            etPhoneOrEmail.setHint(R.string.enter_user_con_tips);
        } else {
            etFindType.setHint(R.string.share_code_tips);
            etPhoneOrEmail.setHint(R.string.enter_con_tips);

        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInvisible() {

    }

    /**
     * The first radio button selects the share-code flow and the second the key flow. If neither
     * is checked, the click does nothing.
     */
    public final void onContinueClick(View view) {

        if (rbPhone.isChecked()) {
            bindByShareCode();
        } else if (rbPassword.isChecked()) {
            String ukey = etFindType.getText().toString();
            String uinfo = etPhoneOrEmail.getText().toString();
            if (TextUtils.isEmpty(ukey) || TextUtils.isEmpty(uinfo)) {
                ToastUtil.show(activity, getString(R.string.find_psw_toast));
                return;
            }
            // Key length picks the request: 10 characters go to bindDeviceByUkey, 12 or 16 go to
            // bindDeviceFromServer, and any other length, for example 11, only shows the toast.
            if (ukey.length() != 10 && ukey.length() != 12 && ukey.length() != 16) {
                ToastUtil.show(activity, getString(R.string.find_psw_toast));
            } else {
                if (ukey.length() == 10) {
                    bindDeviceByUkey(ukey, uinfo);
                } else {
                    bindDeviceFromServer(ukey, uinfo);
                }
            }
        }
    }

    /**
     * Selecting also refreshes both hints; the selected color is read through activity, so this
     * needs the fragment attached.
     */
    public final void updateRadioStyle(boolean isSelect, RadioButton button) {
        if (isSelect) {
            updateHints();
            button.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_blue_light));
            button.setTypeface(null, Typeface.BOLD);
        } else {
            button.setTextColor(Color.parseColor("#808080"));
            button.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Points the shared presenter at its host before posting, and that setting stays in place for
     * whatever request uses the presenter next. The answer is turned into a stored share record by
     * the same row-building steps as the other flows.
     */
    public final void bindDeviceByUkey(String ukey, String uinfo) {
        DialogUtils.showLoading(getActivity(), "");
        activity.presenter.setIp("http://test.backend.example/");

        HashMap<String, String> map = new HashMap<>();
        // A random UUID prints as 36 characters; dropping its four dashes leaves a 32-character
        // hex request id.
        map.put("guid", String.valueOf(UUID.randomUUID()).replace("-", ""));

        map.put("uinfo", uinfo);
        map.put("ukey", ukey);
        map.put("sver", "1.0");
        map.put("cver", AppInfoUtils.getVersionName(getActivity()));
        map.put("type", "1");
        map.put("time", TimeUtils.currentDateTime());

        activity.presenter.postFrom2("/U/Gu", map, SeekDeviceBean.class, new IView<SeekDeviceBean>() {
            @Override
            public void onSuccess(SeekDeviceBean result) {
                DialogUtils.dismissLoading();
                // The stored rows arrive in this callback, so the existence check and the write
                // both happen after the lookup has answered.
                DbHelper.findAll(DeviceListBean.class, new ListCallback() {
                    @Override
                    public <T> void onFinish(List<T> list) {
                        DialogUtils.dismissLoading();
                        L.d("LazyLoadFragment获取分享成功");
                        SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "SN", result.getSn());
                        DeviceManager.getInstance().setSn(result.getSn());
                        SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "UNIQUE", result.getUnique());
                        DeviceListBean deviceBean = new DeviceListBean();
                        boolean exists = false;
                        // The scan has no break: exists ends true if any row's serial equals the
                        // returned one ignoring case, for example a stored "ab12" matches a
                        // returned "AB12".
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                if (((DeviceListBean) list.get(i)).getDevSn().equalsIgnoreCase(result.getSn())) {
                                    exists = true;
                                }
                            }
                        }

                        // The row is built fresh each time, and the share flag 1 marks a key-based
                        // bind.
                        deviceBean.setDevSn(result.getSn());
                        deviceBean.setUnque(result.getUnique());
                        deviceBean.setPhone(uinfo);
                        deviceBean.setTagName(result.getTagname());
                        deviceBean.setEqdate(result.getTime());
                        deviceBean.setIsShare(1);
                        deviceBean.setBindTime(TimeUtils.formatTime(System.currentTimeMillis()));
                        deviceBean.setAround(2);
                        deviceBean.setBinding("3");
                        deviceBean.setDevName("Locator");
                        deviceBean.setDevAddress(result.getBtadd());
                        deviceBean.setAuthCode(ukey);
                        // A negative tag type gets the fixed group "4" named "Item" and no icon.
                        // Zero or above takes group, name and icon from the answer; for example
                        // "-1" gives group "4", while "3" uses the returned group.
                        if (Integer.parseInt(result.getTagtype()) < 0) {
                            deviceBean.setGroupId("4");
                            deviceBean.setGroupName("Item");
                        } else {
                            deviceBean.setGroupId(result.getGroupid());
                            deviceBean.setGroupName(result.getGroupname());
                            deviceBean.setTagIcon(result.getTagicon());


                        }
                        deviceBean.setType(Integer.parseInt(result.getTagtype()));
                        Log.d("LazyLoadFragment", "onBindViewHolder,auth type=" + result.getTagtype() + ",updateSn isAround=" + deviceBean.isAround());

                        // An existing serial is updated in place instead of saved, so the same tag
                        // bound twice keeps one row.
                        if (exists) {
                            DbHelper.updateDeviceSn(deviceBean);
                        } else {
                            deviceBean.save();
                        }
                        // Both DeviceManager flags are cleared only after the row is written in
                        // this flow.
                        DeviceManager.getInstance().setInitLoad(false);
                        DeviceManager.getInstance().setSynced(false);
                        if (activity == null) {
                            return;
                        }
                        ToastUtil.show(activity, getString(R.string.bin_success));
                        activity.finish();
                    }
                });
            }

            // onError only logs and closes the dialog; onFail also shows the returned message to
            // the user.
            @Override
            public void onError(String result) {
                Log.d("LazyLoadFragment", "onError result=" + result);
                DialogUtils.dismissLoading();
            }

            @Override
            public void onFail(String result) {
                ToastUtil.show(activity, result);
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * Same request fields as bindDeviceByUkey plus fwcver, sent to a different host. How the
     * answer is stored depends on its tag type.
     */
    public final void bindDeviceFromServer(String ukey, String uinfo) {
        DialogUtils.showLoading(getActivity(), "");
        HashMap<String, String> map = new HashMap<>();
        map.put("guid", String.valueOf(UUID.randomUUID()).replace("-", ""));

        map.put("uinfo", uinfo);
        map.put("ukey", ukey);
        map.put("sver", "1.0");
        map.put("cver", AppInfoUtils.getVersionName(getActivity()));
        map.put("type", "1");
        map.put("time", TimeUtils.currentDateTime());
        map.put("fwcver", "1.0.0");

        activity.presenter.setIp("http://api.backend.example");
        activity.presenter.postFrom2("/U/Gu", map, SeekDeviceBean.class, new IView<SeekDeviceBean>() {
            @Override
            public void onSuccess(SeekDeviceBean result) {
                // Only the exact strings "-1", "-2" and "-3" are stored at once. Any other
                // non-null answer, for example "0" or "5", goes to getTagInfo for its group and
                // icon. A null answer is only logged.
                if (result != null && (TextUtils.equals(result.getTagtype(), "-1") || TextUtils.equals(result.getTagtype(), "-2") || TextUtils.equals(result.getTagtype(), "-3"))) {
                    DialogUtils.dismissLoading();
                    DbHelper.findAll(DeviceListBean.class, new ListCallback() {
                        @Override
                        public <T> void onFinish(List<T> list) {
                            DialogUtils.dismissLoading();
                            L.d("LazyLoadFragment获取分享成功:tagtype=" + result.getTagtype());

                            SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "SN", result.getSn());
                            DeviceManager.getInstance().setSn(result.getSn());
                            SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "UNIQUE", result.getUnique());
                            DeviceListBean deviceBean = new DeviceListBean();
                            boolean exists = false;
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (((DeviceListBean) list.get(i)).getDevSn().equalsIgnoreCase(result.getSn())) {
                                        exists = true;
                                    }
                                }
                            }

                            deviceBean.setDevSn(result.getSn());
                            deviceBean.setDevAddress(result.getBtadd());
                            deviceBean.setUnque(result.getUnique());
                            deviceBean.setPhone(uinfo);
                            deviceBean.setTagName(result.getTagname());
                            deviceBean.setEqdate(result.getTime());
                            deviceBean.setIsShare(1);

                            // Here the device name is the returned tag name, and the group is
                            // always "4"/"Item" because only the three negative types reach this
                            // branch.
                            deviceBean.setType(Integer.parseInt(result.getTagtype()));
                            deviceBean.setBindTime(TimeUtils.formatTime(System.currentTimeMillis()));
                            deviceBean.setDevName(result.getTagname());
                            deviceBean.setBinding("3");
                            deviceBean.setAround(2);
                            deviceBean.setGroupId("4");
                            deviceBean.setGroupName("Item");
                            // In this flow the flags are cleared before the row is written, and
                            // the write happens even if the fragment has since detached.
                            DeviceManager.getInstance().setInitLoad(false);
                            DeviceManager.getInstance().setSynced(false);
                            if (exists) {
                                DbHelper.updateDeviceSn(deviceBean);
                            } else {
                                deviceBean.save();
                            }
                            if (activity == null) {
                                return;
                            }
                            ToastUtil.show(activity, getString(R.string.bin_success));
                            activity.finish();
                        }
                    });
                } else if (result != null) {
                    // The loading dialog stays up across this hand-off until getTagInfo's own
                    // callbacks close it.
                    getTagInfo(result, uinfo, result.getBtadd());
                } else {
                    Log.d("LazyLoadFragment", "onSuccess result is null");
                }

            }

            @Override
            public void onError(String result) {
                Log.d("LazyLoadFragment", "onError result=" + result);
                DialogUtils.dismissLoading();
            }

            @Override
            public void onFail(String result) {
                ToastUtil.show(activity, result);
                DialogUtils.dismissLoading();
            }
        });

    }

    /**
     * Sets the presenter host before validating, so a rejected empty field still leaves the host
     * changed. It checks the code first, then the contact, showing a separate toast for each.
     */
    public final void bindByShareCode() {
        String code = etFindType.getText().toString();
        activity.presenter.setIp("http://test.backend.example/");
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(activity, getString(R.string.enter_sharecode_tips));
            return;
        }
        String phoneOrEmail = etPhoneOrEmail.getText().toString();
        if (TextUtils.isEmpty(phoneOrEmail)) {
            ToastUtil.show(activity, getString(R.string.enter_contact));
            return;
        }
        DialogUtils.showLoading(activity, "");
        HashMap<String, String> map = new HashMap<>();
        map.put("guid", String.valueOf(UUID.randomUUID()).replace("-", ""));
        map.put("sver", "1.0");
        map.put("scode", code);
        map.put("uinfo", phoneOrEmail);
        map.put("cver", AppInfoUtils.getVersionName(getActivity()));
        map.put("type", "1");
        map.put("time", TimeUtils.currentDateTime());


        // This flow posts with postFrom, not postFrom2, and sends the code as scode instead of a
        // key.
        activity.presenter.postFrom("/S/Sgb", map, SeekDeviceBean.class, new IView<SeekDeviceBean>() {
            @Override
            public void onSuccess(SeekDeviceBean result) {
                DialogUtils.dismissLoading();
                DbHelper.findAll(DeviceListBean.class, new ListCallback() {
                    @Override
                    public <T> void onFinish(List<T> list) {
                        DialogUtils.dismissLoading();
                        L.d("LazyLoadFragment获取分享成功");
                        SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "SN", result.getSn());
                        DeviceManager.getInstance().setSn(result.getSn());
                        SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "UNIQUE", result.getUnique());
                        DeviceListBean deviceBean = new DeviceListBean();
                        boolean exists = false;
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                if (((DeviceListBean) list.get(i)).getDevSn().equalsIgnoreCase(result.getSn())) {
                                    exists = true;
                                }
                            }
                        }
                        deviceBean.setDevAddress(result.getBtadd());
                        deviceBean.setDevSn(result.getSn());
                        deviceBean.setUnque(result.getUnique());
                        deviceBean.setPhone(phoneOrEmail);
                        deviceBean.setTagName(result.getTagname());
                        deviceBean.setEqdate(result.getTime());
                        // Share flag 2 marks a share-code bind, and only this flow stores the
                        // returned sbunique value.
                        deviceBean.setIsShare(2);
                        deviceBean.setSbunique(result.getSbunique());
                        deviceBean.setBindTime(TimeUtils.formatTime(System.currentTimeMillis()));
                        deviceBean.setBinding("3");
                        deviceBean.setAround(2);
                        // The tag type is parsed once and reused for both the group choice and the
                        // stored type.
                        int type = Integer.parseInt(result.getTagtype());
                        if (type < 0) {
                            deviceBean.setGroupId("4");
                            deviceBean.setGroupName("Item");
                        } else {
                            deviceBean.setGroupId(result.getGroupid());
                            deviceBean.setGroupName(result.getGroupname());
                            deviceBean.setTagIcon(result.getTagicon());
                        }
                        deviceBean.setType(type);

                        if (exists) {
                            DbHelper.updateDeviceSn(deviceBean);
                        } else {
                            deviceBean.save();
                        }
                        DeviceManager.getInstance().setInitLoad(false);
                        DeviceManager.getInstance().setSynced(false);
                        if (activity == null) {
                            return;
                        }
                        ToastUtil.show(activity, getString(R.string.bin_success));
                        activity.finish();
                    }
                });


            }

            @Override
            public void onError(String result) {
                Log.d("LazyLoadFragment", "onError result=" + result);
                DialogUtils.dismissLoading();
            }

            @Override
            public void onFail(String result) {
                ToastUtil.show(activity, result);
                DialogUtils.dismissLoading();
            }
        });


    }

    /**
     * Fetches the group and icon for a tag type, then stores the tag from the earlier answer bean.
     * Type "0" is sent as "1" and any other numeric type is sent unchanged, so "0" becomes "1"
     * while "5" stays "5".
     */
    public final void getTagInfo(SeekDeviceBean bean, String phoneOrEmail, String devAddress) {

        L.d("LazyLoadFragment,getTagInfo");
        int tagType = TextUtils.equals(bean.getTagtype(), "0") ? Integer.parseInt(bean.getTagtype()) + 1 : Integer.parseInt(bean.getTagtype());
        String tagTypeStr = String.valueOf(tagType);
        // Called from a lookup's answer, which can come after onDetach cleared activity.
        Presenter presenter = Presenter.getInstance(BaseApplication.getInstance());
        presenter.setIp("http://test.backend.example/");
        HashMap<String, String> map = new HashMap<>();
        map.put("time", TimeUtils.currentDateTime());
        map.put("type", "1");
        map.put("cver", AppInfoUtils.getVersionName(BaseApplication.getInstance()));
        map.put("sver", "1.0");
        map.put("tagtype", tagTypeStr);
        map.put("guid", String.valueOf(UUID.randomUUID()).replace("-", ""));


        // The request has no serial or contact; those come from bean, phoneOrEmail and devAddress
        // captured by this callback.
        presenter.postFrom("/O/Gicon", map, TagTypeBean.class, new IView<TagTypeBean>() {
            @Override
            public void onSuccess(TagTypeBean result) {
                DialogUtils.dismissLoading();
                DbHelper.findAll(DeviceListBean.class, new ListCallback() {
                    @Override
                    public <T> void onFinish(List<T> list) {
                        DialogUtils.dismissLoading();
                        L.d("LazyLoadFragment获取分享成功");
                        SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "SN", bean.getSn());
                        DeviceManager.getInstance().setSn(bean.getSn());
                        SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "UNIQUE", bean.getUnique());
                        DeviceListBean deviceBean = new DeviceListBean();
                        boolean exists = false;
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                if (((DeviceListBean) list.get(i)).getDevSn().equalsIgnoreCase(bean.getSn())) {
                                    exists = true;
                                }
                            }
                        }

                        deviceBean.setDevSn(bean.getSn());
                        deviceBean.setDevAddress(devAddress);
                        deviceBean.setUnque(bean.getUnique());
                        deviceBean.setPhone(phoneOrEmail);
                        deviceBean.setTagName(bean.getTagname());
                        deviceBean.setEqdate(bean.getTime());
                        deviceBean.setIsShare(1);
                        // The stored type is the raw answer type, not the adjusted one: for "0"
                        // the row keeps type 0 while the icon lookup matched "1".
                        deviceBean.setType(Integer.parseInt(bean.getTagtype()));
                        deviceBean.setBindTime(TimeUtils.formatTime(System.currentTimeMillis()));
                        deviceBean.setDevName(bean.getTagname());
                        deviceBean.setBinding("3");
                        deviceBean.setAround(2);

                        // If the list is missing, empty or holds no matching entry, group, name
                        // and icon stay unset. With several matches the loop keeps the last one.
                        if (result != null && result.getData() != null && !result.getData().isEmpty()) {
                            List<TagTypeBean.DataBean> tList = result.getData();
                            for (int i = 0; i < tList.size(); i++) {
                                if (tagTypeStr.equals(tList.get(i).getTagtype())) {
                                    deviceBean.setGroupId(result.getData().get(i).getGroupid());
                                    deviceBean.setGroupName(result.getData().get(i).getGroupname());
                                    deviceBean.setTagIcon(result.getData().get(i).getTagicon());
                                }
                            }
                        }
                        // Same update-or-save rule as the other flows, keyed on the serial from
                        // the first answer.
                        if (exists) {
                            DbHelper.updateDeviceSn(deviceBean);
                        } else {
                            deviceBean.save();
                        }
                        DeviceManager.getInstance().setInitLoad(false);
                        DeviceManager.getInstance().setSynced(false);
                        if (activity == null) {
                            return;
                        }
                        ToastUtil.show(activity, getString(R.string.bin_success));
                        activity.finish();
                    }
                });

            }

            // onError closes the dialog without logging or telling the user, unlike the other
            // flows.
            @Override
            public void onError(String result) {
                DialogUtils.dismissLoading();
            }

            @Override
            public void onFail(String result) {
                ToastUtil.show(activity, result);
                DialogUtils.dismissLoading();
            }
        });
    }

}
