/*
 * An AMap MapView that, after each global layout pass, sets to GONE the third child of its first
 * child view when it has more than two children, and the sixth and seventh children when it has
 * more than six.
 */
package com.norvelio.citytag.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.amap.api.maps.MapView;

public class MyMapView extends MapView {
    public Context context;


    public MyMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        hideExtraControls(context);
    }

    public final void hideExtraControls(Context context) {

        this.context = context;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each count check covers the highest index it touches; for example, more than six
                // children means index 6 exists. The listener is never removed, so the views are
                // hidden again after every later layout.
                ViewGroup childAt = (ViewGroup) getChildAt(0);
                if (childAt != null&&childAt.getChildCount() > 2){
                    childAt.getChildAt(2).setVisibility(View.GONE);
                }
                if (childAt != null&&childAt.getChildCount() > 6){
                    childAt.getChildAt(5).setVisibility(View.GONE);
                    childAt.getChildAt(6).setVisibility(View.GONE);
                }
            }
        });
    }
}
