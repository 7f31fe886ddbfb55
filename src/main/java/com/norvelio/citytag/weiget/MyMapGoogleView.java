/*
 * A Google Maps MapView that, after each global layout pass, hides the second child of its first
 * child view whenever that child holds more than two views.
 */
package com.norvelio.citytag.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.MapView;

public class MyMapGoogleView extends MapView {
    public Context context;
    public MyMapGoogleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        hideExtraChildViews(context);
    }
    public final void hideExtraChildViews(Context context) {
        this.context = context;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass and is never removed, so the view is set to GONE again
                // after later layouts; the cast requires the first child to be a ViewGroup.
                ViewGroup childAt = (ViewGroup) getChildAt(0);
                if (childAt != null&&childAt.getChildCount() > 2){
                    childAt.getChildAt(1).setVisibility(View.GONE);
                }
            }
        });
    }
}
