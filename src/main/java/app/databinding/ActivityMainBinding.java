package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout activity_main (ScanActivity): its close button and the view that catches taps.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
    public final View closeButton;
    public final View touchBlocker;

    protected ActivityMainBinding(DataBindingComponent component, View root, int localFieldCount,
                                  View closeButton, View touchBlocker) {
        super(component, root, localFieldCount);
        this.closeButton = closeButton;
        this.touchBlocker = touchBlocker;
    }
}
