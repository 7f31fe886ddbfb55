/*
 * Each field is set once by the constructor, which ActivityMapBindingImpl calls with views it
 * finds by id in the inflated root.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout activity_map (MapActivity): its buttons and the view that covers the map.
 */
public abstract class ActivityMapBinding extends ViewDataBinding {
    /**
     * Typed as plain View, so callers get click and visibility handling but must cast for widget
     * methods. A view missing from the layout arrives as null.
     */
    public final View btnMenu;
    public final View btnAdd;
    public final View btnSetting;
    public final View btnChangeMap;
    public final View btnVoice;
    public final View btnHistory;
    public final View btnRefresh;
    public final View btnRoute;
    public final View hiddenView;

    protected ActivityMapBinding(DataBindingComponent component, View root, int localFieldCount,
                                 View btnMenu, View btnAdd, View btnSetting, View btnChangeMap, View btnVoice,
                                 View btnHistory, View btnRefresh, View btnRoute, View hiddenView) {
        // localFieldCount tells ViewDataBinding how many observable fields to track, and
        // ActivityMapBindingImpl passes 0.
        super(component, root, localFieldCount);
        this.btnMenu = btnMenu;
        this.btnAdd = btnAdd;
        this.btnSetting = btnSetting;
        this.btnChangeMap = btnChangeMap;
        this.btnVoice = btnVoice;
        this.btnHistory = btnHistory;
        this.btnRefresh = btnRefresh;
        this.btnRoute = btnRoute;
        this.hiddenView = hiddenView;
    }
}
