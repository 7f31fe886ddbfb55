/*
 * Language picker. initList reads the language codes and display names as parallel arrays and
 * starts the adapter on the row whose code matches the stored value. Confirming a row in the
 * dialog stores the code, sets the app country and applies the language. It then restarts the task
 * at MapActivity and exits the process, so BaseActivity reads the new language when the screen is
 * rebuilt.
 */
package com.norvelio.citytag.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.mytag.cityp.R;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.norvelio.citytag.base.BaseApplication;

import app.dialog.DialogUtils;
import app.util2.LangUtils;
import device.adapter.LanguageAdapter;

public class LangActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public LanguageAdapter langAdapter;
    public String[] langCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang);
        recyclerView = (RecyclerView) findViewById(R.id.reclyview);
        initList();
    }

    private void initList() {
        // Both arrays are indexed by the same row position, so they must list entries in the same
        // order.
        langCode = getResources().getStringArray(R.array.lang_code);
        String[] lang = getResources().getStringArray(R.array.lang_array);
        String langCodeChange = SharedPreferenceUtils.getValue(LangActivity.this, SharedPreferenceUtils.LANG, "");
        // An empty stored value or one equal to the first code selects row 0 without the search
        // below.
        if (TextUtils.isEmpty(langCodeChange) || langCode[0].equals(langCodeChange))
            langAdapter = new LanguageAdapter(mContext, lang, 0);
        else {
            for (int i = 0; i < langCode.length; i++) {
                if (TextUtils.equals(langCodeChange, langCode[i])) {
                    langAdapter = new LanguageAdapter(mContext, lang, i);
                    break;
                }
            }
        }
        // A stored value that matches no code leaves langAdapter null, and the picker falls back
        // to row 0.
        if (langAdapter == null) {
            langAdapter = new LanguageAdapter(mContext, lang, 0);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(langAdapter);
        // The lambda receives the tapped row; nothing changes until the dialog's reset callback
        // runs.
        langAdapter.setItemClickListener((position) -> {
                    DialogUtils.showLangTips(mContext	, new DialogUtils.RetryCancelListener() {
                        @Override
                        public void reset(View view) {
                            // Row 0 stores "auto" rather than langCode[0], and the country comes
                            // from getLanguage. setLanguage below still receives langCode[0].
                            if (position == 0) {
                                SharedPreferenceUtils.putKey(mContext, SharedPreferenceUtils.LANG, "auto");
                                BaseApplication.getInstance().setCountry(LangUtils.getLanguage(mContext));
                            } else {
                                SharedPreferenceUtils.putKey(mContext, SharedPreferenceUtils.LANG, langCode[position]);
                                BaseApplication.getInstance().setCountry(langCode[position]);
                            }
                            langAdapter.setSelectedPosition(position);
                            LangUtils.setLanguage(mContext, langCode[position]);
                            restartByCompatApi(mContext, MapActivity.class);
                        }

                        @Override
                        public void cancel(View view) {
                        }
                    });
                    // Logged as soon as the dialog is shown, before the user confirms or cancels.
                    Log.d("LangUtils", "setOnClickItem position=" + langCode[position]);
                }
        );
    }

    //返回
    public void onBack(View view) {
        finish();
    }


    /**
     * makeRestartActivityTask builds an intent that clears the task and makes clazz its root.
     * System.exit then ends the current process right after the start request, so nothing below
     * this call runs.
     */
    public static void restartByCompatApi(Context context, Class<?> clazz) {
        Intent restartIntent = Intent.makeRestartActivityTask(new Intent(context, clazz).getComponent());
        context.startActivity(restartIntent);
        System.exit(0);
    }
}
