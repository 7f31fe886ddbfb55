/*
 * Handles the share request's response for DeviceMenuDialog. On success it closes the loading
 * dialog and opens the system share chooser, with the response's scodeurl as plain text. A null
 * response shares null text. On error or failure it closes the loading dialog and shows a toast
 * with the result, prefixed "share error=" or "share fail：".
 */
package app.dialog;

import android.content.Intent;

import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.view.IView;
import com.norvelio.citytag.bean.ShareBean;

import cc.mytag.cityp.R;

public final class ShareCallback implements IView<ShareBean> {
    public final DeviceMenuDialog menuDialog;

    public ShareCallback(DeviceMenuDialog deviceMenuDialog) {
        this.menuDialog = deviceMenuDialog;
    }

    @Override
    public void onSuccess(ShareBean responseBean) {
        String shareUrl = null;
        DialogUtils.dismissLoading();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (responseBean != null) {
            shareUrl = responseBean.getScodeurl();
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        // The context may not be an Activity. Android requires FLAG_ACTIVITY_NEW_TASK to start an
        // activity from a non-Activity context.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser's title is the app name string.
        DeviceMenuDialog.getContext(this.menuDialog).startActivity(Intent.createChooser(shareIntent, DeviceMenuDialog.getContext(this.menuDialog).getString(R.string.app_name)));
    }

    @Override
    public void onError(String result) {
        ToastUtil.show(DeviceMenuDialog.getContext(this.menuDialog), "share error=" + result);
        DialogUtils.dismissLoading();
    }

    @Override
    public void onFail(String result) {
        DialogUtils.dismissLoading();
        ToastUtil.show(DeviceMenuDialog.getContext(this.menuDialog), "share fail：" + result);
    }
}
