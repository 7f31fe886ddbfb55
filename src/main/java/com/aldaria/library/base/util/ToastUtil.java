package com.aldaria.library.base.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastUtil {

    public static Toast mToast;

    public static void show(Context context, int resid) {
        if (mToast == null) {
            mToast = Toast.makeText(context, resid, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resid);
        }

        mToast.show();
    }

    public static void show(Context context, String msg) {
        if (context == null) return;
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }

        mToast.show();
    }

    /**
     * 在屏幕中间弹出Toast提示信息
     */
    public static void showCenter(Context context, String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }

        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * 显示Toast提示:图文
     */
    public static void showImg(Context context, String msg, int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        LinearLayout toastView = (LinearLayout) mToast.getView();
        ImageView imageCodeProject = new ImageView(context);
        imageCodeProject.setImageResource(resId);
        toastView.addView(imageCodeProject);
        mToast.show();
    }

}
