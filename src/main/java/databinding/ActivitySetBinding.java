package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout activity_set (SettingsActivity): the version text. The rows' onClick
 * handlers are joined by the layout itself.
 */
public abstract class ActivitySetBinding extends ViewDataBinding {
    public final TextView versionText;

    protected ActivitySetBinding(DataBindingComponent component, View root, int localFieldCount,
                                 TextView versionText) {
        super(component, root, localFieldCount);
        this.versionText = versionText;
    }
}
