/*
 * Final confirmation step of the bind flow. It shows the code and contact details that earlier
 * steps stored on ScanActivity. On continue it posts them, together with the device serial, tag
 * type and tag name, to the /U/bind endpoint. A successful answer is passed to the activity's
 * onBindSuccess with the returned unique value and the constant 1. Errors dismiss the loading
 * dialog, and failures also show the server's message; cancel closes the whole flow through the
 * activity.
 */
package app.bind;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.mytag.cityp.R;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.view.IView;
import com.norvelio.citytag.activity.ScanActivity;
import com.norvelio.citytag.base.BaseApplication;
import com.norvelio.citytag.bean.SuccessBean;

import app.dialog.DialogUtils;

import app.util2.AppInfoUtils;
import app.util2.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthCodeInfoFragment extends LazyLoadFragment {
    public ScanActivity activity;
    public TextView authCodeView;
    public TextView userInfoView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_auth_code_info;
    }

    @Override
    public void onInvisible() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (ScanActivity) context;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initViews() {
        this.authCodeView = findView(R.id.tv_auth_code);
        this.userInfoView = findView(R.id.tv_user_info);
        // Both values are written by earlier steps: mAuthCode on the code screen and mUserInfo on
        // the contact screen. This screen therefore expects to be shown after them.
        this.authCodeView.setText(this.activity.mAuthCode);
        this.userInfoView.setText(this.activity.mUserInfo);
        findView(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AuthCodeInfoFragment.this.onCancelClick(view);
            }
        });
        findView(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AuthCodeInfoFragment.this.onContinueClick(view);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the click handlers and the request's failure callbacks dereference it.
        this.activity = null;
    }

    public final void onCancelClick(View v) {
        this.activity.close(v);
    }

    public final void onContinueClick(View v) {
        // The loading dialog stays up until a callback answers; the error and failure paths below
        // dismiss it.
        DialogUtils.showLoading(this.activity, "");
        // A new value is made for every request: a random UUID with its dashes removed, giving 32
        // hex characters.
        String guid = String.valueOf(UUID.randomUUID()).replace("-", "");
        String did = SharedPreferenceUtils.getValue(getActivity(), "UUIDS", "");
        // The device id is created once and saved under the UUIDS preference key, so every later
        // bind from this install sends the same did. Only a missing or empty stored value causes a
        // new one to be made.
        if (TextUtils.isEmpty(did)) {
            did = String.valueOf(UUID.randomUUID()).replace("-", "");
            SharedPreferenceUtils.putKey(BaseApplication.getInstance(), "UUIDS", did);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("did", did);
        params.put("uno", this.activity.mAuthCode);
        params.put("uinfo", this.activity.mUserInfo);
        params.put("sn", this.activity.mDeviceSn);
        params.put("guid", guid);
        params.put("time", TimeUtils.currentDateTime());
        // The fixed type and sver values and the app version name match those sent by the tag-type
        // request on the contact screen.
        params.put("type", "1");
        params.put("cver", AppInfoUtils.getVersionName(this.activity));
        params.put("sver", "1.0");
        // Concatenation turns the int into text. Custom entries chosen on the contact screen make
        // this value -1, -2 or -3.
        params.put("tagtype", "" + this.activity.mTagType);
        params.put("tagname", this.activity.mTagName);
        // The server binds the tag even if the screen is left meanwhile, so its answer is saved
        // through the activity the request started from.
        final ScanActivity host = this.activity;
        this.activity.presenter.postFrom("/U/bind", params, SuccessBean.class, new IView<SuccessBean>() {
            @Override
            public void onSuccess(SuccessBean bean) {
                host.onBindSuccess(bean.getUnique(), 1);
            }

            @Override
            public void onError(String code) {
                L.d("LazyLoadFragment", "onError=" + code);
                DialogUtils.dismissLoading();
            }

            @Override
            public void onFail(String errorMsg) {
                ToastUtil.show(AuthCodeInfoFragment.this.activity, errorMsg);
                DialogUtils.dismissLoading();
            }
        });
    }
}
