/*
 * Shows a modal loading indicator with an optional message, using the loadingDialog style. A null
 * or empty message keeps the default "", and the text view is then hidden instead of showing a
 * blank line. Before the base onCreate runs, the window's attributes get immersive,
 * navigation-hiding flags, so the dialog appears without the navigation bar.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cc.mytag.cityp.R;

public class LoadingDialog extends AlertDialog {
    public Context context;
    
    /**
     * The default empty string means setText never receives null.
     */
    public String message = "";
    
    public TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.loadingDialog);
        this.context = context;
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // hide navigation bar, immersive
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(params);
        // The window flags are written before the base onCreate and before the content is
        // inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        this.messageView = (TextView)findViewById(R.id.content_text);
        // With no message, the text view is removed from the layout, so only the loading indicator
        // shows.
        if (!TextUtils.isEmpty(this.message)) {
            this.messageView.setText(this.message);
        } else {
            this.messageView.setVisibility(View.GONE);
        }
    }
}
