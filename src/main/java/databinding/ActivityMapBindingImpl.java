/*
 * Builds ActivityMapBinding from an inflated activity_map root with no local observable fields.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import cc.mytag.cityp.R;

public class ActivityMapBindingImpl extends ActivityMapBinding {

    public ActivityMapBindingImpl(DataBindingComponent component, View root) {
        // Each id's view goes to the matching constructor parameter in order, and findViewById
        // gives null for an id absent from the layout.
        super(component, root, 0, root.findViewById(R.id.btnMenu), root.findViewById(R.id.btnAdd),
                root.findViewById(R.id.btnSetting), root.findViewById(R.id.btnChangeMap),
                root.findViewById(R.id.btnVoice), root.findViewById(R.id.btnHistory),
                root.findViewById(R.id.btnRefresh), root.findViewById(R.id.btnRoute),
                root.findViewById(R.id.hiddenView));
    }
}
