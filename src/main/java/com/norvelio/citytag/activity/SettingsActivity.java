/*
 * Settings screen built on data binding for activity_set. onCreate binds the layout and shows "v"
 * followed by the app version name. The public methods taking a View open the privacy page through
 * ACTION_VIEW, show the about dialog, or start LangActivity or HideActivity.
 */
package com.norvelio.citytag.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import cc.mytag.cityp.R;

import databinding.ActivitySetBinding;

import app.dialog.DialogUtils;
import app.util2.AppInfoUtils;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsActivity extends BaseActivity {
   public ActivitySetBinding binding;

   @Override
   @SuppressLint({"SetTextI18n"})
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // DataBindingUtil resolves the binding through DataBinderMapperImpl, which requires the
      // layout root's activity_set tag.
      this.setBinding(DataBindingUtil.setContentView(this, R.layout.activity_set));
      this.getBinding().versionText.setText("v" + AppInfoUtils.getVersionName(this));
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   /**
    * Throws through Intrinsics if binding is read before onCreate has set it.
    */
   public final ActivitySetBinding getBinding() {
      ActivitySetBinding binding = this.binding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
      }

      return binding;
   }

   public final void setBinding(ActivitySetBinding binding) {
      this.binding = binding;
   }

   public final void onBack(View view) {
      this.finish();
   }

   public final void onPrivate(View view) {
      Intent privateIntent = new Intent(Intent.ACTION_VIEW);
      // ACTION_VIEW with a web URI leaves the choice of app that opens the page to the system.
      privateIntent.setData(Uri.parse("http://app-vendor.example/app/privacy.html"));
      this.startActivity(privateIntent);
   }

   public final void onAbout(View view) {
      DialogUtils.showAboutApp(this);
   }

   public final void onLang(View view) {
      this.startActivity(new Intent(this, LangActivity.class));
   }

   public final void onHided(View view) {
      this.startActivity(new Intent(this, HideActivity.class));
   }
}
