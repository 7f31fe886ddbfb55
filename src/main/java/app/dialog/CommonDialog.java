/*
 * Builds a themed dialog from a layout resource and sends clicks on chosen child views to one
 * callback. createAndShow builds and shows it, and showing runs onCreate, which hides the
 * navigation bar and inflates layoutId. findView and setText therefore find views only after that.
 * setClickListener keeps a single listener and routes each registered view's clicks to it through
 * onClick.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cc.mytag.cityp.R;

public class CommonDialog extends Dialog implements View.OnClickListener {
    public int layoutId;
    /**
     * This is read only in onCreate, so a change takes effect only if made before the first
     * show().
     */
    public boolean cancelOnTouchOutside = false;

    public OnDialogClickListener clickListener;

    public interface OnDialogClickListener {
        void onDialogClick(Dialog dialog, View v);
    }

    public CommonDialog(Context context, int themeResId, int layoutId) {

        super(context, themeResId);
        this.layoutId = layoutId;
    }

    public static CommonDialog createAndShow(Context context, int layoutId) {
        CommonDialog dialog = new CommonDialog(context, R.style.myDialog, layoutId);
        // The cast requires an Activity context, and a finishing Activity gets back a dialog that
        // was never shown.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public CommonDialog setText(int id, String text) {
        TextView tv = findView(id);
        tv.setText(text);
        return this;
    }

    /**
     * Calling this again also replaces the listener for views wired earlier, since onClick reads
     * this one field.
     */
    public CommonDialog setClickListener(OnDialogClickListener listener, int... ids) {
        clickListener = listener;
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) clickListener.onDialogClick(this, v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(lp);
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

}
