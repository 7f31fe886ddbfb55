/*
 * Shows the app's dialogs: each show method builds a CommonDialog from a layout, fills in text and
 * icons, and wires button ids to a handler that calls the caller's listener and then dismisses.
 * The click logic for several dialogs lives in the static on...Click helpers, which the lambdas
 * hand the dialog, the clicked view and any captured state. A single loading dialog is kept in a
 * static field shared by showLoading and dismissLoading. Tag icons come from bundled images for a
 * few fixed type codes and from an image URL otherwise.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mytag.cityp.R;

import com.bumptech.glide.Glide;

import java.util.concurrent.atomic.AtomicInteger;

import listener.MapSelectListener;

public class DialogUtils {
    /**
     * Only one loading dialog exists at a time, and it keeps the context it was built with until
     * dismissLoading clears it or showLoading replaces it.
     */
    public static LoadingDialog loadingDialog;

    public static void dismissLoading() {
        // The field is cleared only after a showing dialog is dismissed without error; a dialog
        // that is not showing stays referenced until the next showLoading replaces it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The view argument is unused; it lets the method match the OnDialogClickListener shape as a
     * lambda body.
     */
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Any click that reaches here dismisses the dialog, including clicks from ids other than the
     * two buttons, and the listener is told which button was pressed first.
     */
    public static void onRetryCancelClick(RetryCancelListener listener, Dialog dialog, View v) {
        if (v.getId() == R.id.btn_retry) {
            listener.reset(v);
        } else if (v.getId() == R.id.btn_cancel) {
            listener.cancel(v);
        }
        dialog.dismiss();
    }

    /**
     * selected holds 0 for the ll_amap row and 1 for the ll_google_map row. Taps only move it and
     * the highlight, and on tv_sure the listener is called only if it differs from prev. Example:
     * with prev 0, tapping ll_google_map then tv_sure calls onMapSelected(1); tapping ll_amap then
     * tv_sure calls nothing.
     */
    public static void onMapChooseClick(AtomicInteger selected, int prev, MapSelectListener listen,
                                        LinearLayout ll_amap, LinearLayout ll_google, Dialog dialog, View v) {
        if (v.getId() == R.id.tv_sure) {
            if (selected.get() != prev) {
                listen.onMapSelected(selected.get());
            }
            dialog.dismiss();
        } else if (v.getId() == R.id.ll_google_map) {
            selected.set(1);
            ll_amap.setSelected(false);
            ll_google.setSelected(true);
        } else if (v.getId() == R.id.ll_amap) {
            selected.set(0);
            ll_amap.setSelected(true);
            ll_google.setSelected(false);
        } else if (v.getId() == R.id.img_cancel) {
            // img_cancel closes without notifying and drops any taps made so far.
            dialog.dismiss();
        }
    }

    /**
     * The text is read at click time, so onConfirm receives whatever is typed when btn_retry is
     * tapped, possibly an empty string.
     */
    public static void onRenameClick(EditText tv_name, TextInputListener listener, Dialog dialog, View v) {
        if (v.getId() == R.id.btn_retry) {
            listener.onConfirm(tv_name.getText().toString());
        } else if (v.getId() == R.id.btn_cancel) {
            listener.cancel();
        }
        dialog.dismiss();
    }

    /**
     * This handles clicks the same way as onRenameClick, for the custom-input dialog.
     */
    public static void onCustomClick(EditText tv_name, TextInputListener listener, Dialog dialog, View v) {

        if (v.getId() == R.id.btn_retry) {
            listener.onConfirm(tv_name.getText().toString());

        } else if (v.getId() == R.id.btn_cancel) {
            listener.cancel();
        }
        dialog.dismiss();

    }

    public static void setTagIcon(Context context, int tagType, String imgUrl, ImageView imageView) {
        // Codes -1, -2 and -3 pick bundled images and ignore imgUrl; any other code loads imgUrl
        // through Glide into the view.
        switch (tagType) {
            case -1: {
                imageView.setImageResource(R.mipmap.c1);
                break;
            }
            case -2: {
                imageView.setImageResource(R.mipmap.c2);
                break;
            }
            case -3: {
                imageView.setImageResource(R.mipmap.c3);
                break;
            }

            default:
                Glide.with(context).load(imgUrl).into(imageView);
                break;
        }

    }


    /**
     * Only btn_retry is wired, and it just dismisses; the other arguments are shown as text or
     * icon only.
     */
    public static void showAboutDialog(Context context, int tagType, String imgUrl, String tagName, String binding_timeStr, String binding_snStr, String conStr) {
        CommonDialog dialog = CommonDialog.createAndShow(context, R.layout.about_dialog);
        ImageView iv_tag_type = dialog.findView(R.id.iv_tag_type);
        setTagIcon(context, tagType, imgUrl, iv_tag_type);

        TextView tv_sn = dialog.findView(R.id.tv_sn);
        tv_sn.setText(tagName);
        TextView tv_binding_time = dialog.findView(R.id.tv_binding_time);
        TextView tv_binding_sn = dialog.findView(R.id.tv_binding_sn);
        TextView tv_con = dialog.findView(R.id.tv_con);
        tv_con.setText(conStr);
        tv_binding_time.setText(binding_timeStr);
        tv_binding_sn.setText(binding_snStr);

        dialog.setClickListener(new CommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        }, R.id.btn_retry);
    }

    public interface RetryCancelListener {
        void reset(View v);

        void cancel(View v);
    }

    public static void showTipsSure(Context context, int tagType, String imgUrl, String tagName, RetryCancelListener listener, String conStr) {
        CommonDialog dialog = CommonDialog.createAndShow(context, R.layout.tips_sure_zdialog);
        ImageView iv_tag_type = dialog.findView(R.id.iv_tag_type);
        setTagIcon(context, tagType, imgUrl, iv_tag_type);
        TextView tv_sn = dialog.findView(R.id.tv_sn);
        tv_sn.setText(tagName);


        // Each of btn_retry and btn_cancel tells the listener which was pressed and then
        // dismisses, matching onRetryCancelClick.
        dialog.setText(R.id.tv_content, conStr).setClickListener(new CommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog dialog, View v) {
                if (v.getId() == R.id.btn_retry) {
                    listener.reset(v);
                } else if (v.getId() == R.id.btn_cancel) {
                    listener.cancel(v);
                }
                dialog.dismiss();
            }
        }, R.id.btn_retry, R.id.btn_cancel);
    }

    public static void showLangTips(Context context, RetryCancelListener listener) {
        CommonDialog dialog = CommonDialog.createAndShow(context, R.layout.dialog_lang_tips);
        dialog.setClickListener((dialog1, v) -> DialogUtils.onRetryCancelClick(listener, dialog1, v), R.id.btn_retry, R.id.btn_cancel);
    }

    public static void showLoading(Context context, String tip) {
        // A dialog still showing is reused as it is; one closed another way (back, cancel) or never
        // shown is replaced, so the dialog always belongs to this call's context and tip.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(context, tip);
        }
        try {
            // The dialog is shown only if it is not already showing and the Activity is not
            // finishing. The cast requires an Activity context, and any exception from the cast or
            // from show is logged, not thrown.
            if (loadingDialog != null && !((Activity) context).isFinishing() && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            Log.d("sam >>>>>>>>>>>e", e.toString());
        }
    }

    public static void showAboutApp(Context context) {
        CommonDialog dialog = CommonDialog.createAndShow(context, R.layout.about_app_dialog);
        dialog.setClickListener((dialog1, v) -> {
                    DialogUtils.dismissDialog(dialog1, v);
                }
                , R.id.btn_retry);

    }


    public static void showPrivacy(Context context, RetryCancelListener listener) {
        CommonDialog dialog = CommonDialog.createAndShow(context, R.layout.private_dialog);
        // Back presses and outside taps cannot close this dialog, so it closes through btn_retry
        // or btn_cancel, each of which notifies the listener first.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setClickListener(new CommonDialog.OnDialogClickListener() {
                                    @Override
                                    public void onDialogClick(Dialog dialog, View v) {
                                        if (v.getId() == R.id.btn_retry) {

                                            listener.reset(v);

                                            dialog.dismiss();

                                        } else if (v.getId() == R.id.btn_cancel) {
                                            listener.cancel(v);
                                            dialog.dismiss();
                                        } else if (v.getId() == R.id.tv_privacy) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("http://vendor.example/app/privacy.html"));
                                            context.startActivity(intent);
                                        }
                                    }
                                }
                , R.id.btn_retry, R.id.btn_cancel, R.id.tv_privacy);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public static void showMapChoose(Context context, int prev, MapSelectListener listen) {
        // start from the map that is shown as selected
        AtomicInteger selected = new AtomicInteger(prev == 1 ? 1 : 0);

        CommonDialog dialog = CommonDialog.createAndShow(context, R.layout.dialog_choose_map2);
        LinearLayout ll_google = dialog.findView(R.id.ll_google_map);
        LinearLayout ll_amap = dialog.findView(R.id.ll_amap);
        // The highlighted row matches the starting value of selected, so any prev other than 1
        // shows ll_amap as chosen.
        if (prev == 1) {
            ll_google.setSelected(true);
            ll_amap.setSelected(false);
        } else {
            ll_amap.setSelected(true);
            ll_google.setSelected(false);
        }

        // The AtomicInteger is a mutable holder the lambda can capture, because captured locals
        // must be effectively final; it carries the choice across taps.
        dialog.setClickListener((dialog1, v) -> DialogUtils.onMapChooseClick(selected, prev, listen, ll_amap, ll_google, dialog1, v), R.id.tv_sure, R.id.ll_google_map, R.id.ll_amap, R.id.img_cancel);

    }

    public interface TextInputListener {
        void onConfirm(String name);

        void cancel();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public static void showRename(Context context, int tagType, String imgUrl, String tagName, TextInputListener listener) {
        CommonDialog dialog = CommonDialog.createAndShow(context, R.layout.tips_rename_zdialog);
        ImageView iv_tag_type = dialog.findView(R.id.iv_tag_type);
        setTagIcon(context, tagType, imgUrl, iv_tag_type);

        TextView tv_sn = dialog.findView(R.id.tv_sn);
        tv_sn.setText(tagName);
        EditText tv_name = dialog.findView(R.id.tv_name);
        dialog.setClickListener((dialog1, v) -> onRenameClick(tv_name, listener, dialog1, v), R.id.btn_retry, R.id.btn_cancel);
    }

    public static void showCustom(Context context, TextInputListener listener) {
        CommonDialog dialog = CommonDialog.createAndShow(context, R.layout.tips_custom_zdialog);
        EditText tv_name = dialog.findView(R.id.tv_name);
        dialog.setClickListener((dialog1, v) -> onCustomClick(tv_name, listener, dialog1, v), R.id.btn_retry, R.id.btn_cancel);
    }
}
