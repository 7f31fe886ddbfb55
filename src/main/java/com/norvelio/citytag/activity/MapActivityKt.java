/*
 * Process-wide static list of ClickBtnListener objects; the setter replaces the list object itself
 * instead of adding to it.
 */
package com.norvelio.citytag.activity;

import java.util.ArrayList;

import listener.ClickBtnListener;

public final class MapActivityKt {
   private static ArrayList<ClickBtnListener> onLiteners = new ArrayList<>();

   public static final ArrayList<ClickBtnListener> getOnLiteners() {
      return onLiteners;
   }

   public static final void setOnLiteners(ArrayList<ClickBtnListener> onLiteners) {
      MapActivityKt.onLiteners = onLiteners;
   }
}
