/*
 * Finds versionText by id in the inflated root and passes it up with zero local observable fields.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import cc.mytag.cityp.R;

public class ActivitySetBindingImpl extends ActivitySetBinding {

    public ActivitySetBindingImpl(DataBindingComponent component, View root) {
        super(component, root, 0, root.findViewById(R.id.versionText));
    }
}
