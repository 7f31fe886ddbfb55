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
        // Not reused: the next toast gets the default gravity.
        mToast = null;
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
        // Text toasts have no view from Android 11 on (target 30 and up): they show the text alone.
        LinearLayout toastView = (LinearLayout) mToast.getView();
        if (toastView != null) {
            ImageView imageCodeProject = new ImageView(context);
            imageCodeProject.setImageResource(resId);
            toastView.addView(imageCodeProject);
        }
        mToast.show();
        // Not reused: the next toast does not carry this image, nor gets another one added.
        mToast = null;
    }

}
