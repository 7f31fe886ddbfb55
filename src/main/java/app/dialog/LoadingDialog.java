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
        if (event.getKeyCode() == 4 && event.getAction() == 0) {
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // hide navigation bar, immersive
        params.systemUiVisibility = 2050;
        getWindow().setAttributes(params);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        this.messageView = (TextView)findViewById(R.id.content_text);
        if (!TextUtils.isEmpty(this.message)) {
            this.messageView.setText(this.message);
        } else {
            this.messageView.setVisibility(View.GONE);
        }
    }
}
