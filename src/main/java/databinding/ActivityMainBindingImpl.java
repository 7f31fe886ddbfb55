/*
 * Builds ActivityMainBinding from an inflated root, finding both views by id and declaring no
 * local observable fields.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import app.databinding.ActivityMainBinding;
import cc.mytag.cityp.R;

public class ActivityMainBindingImpl extends ActivityMainBinding {

    public ActivityMainBindingImpl(DataBindingComponent component, View root) {
        super(component, root, 0, root.findViewById(R.id.close_button), root.findViewById(R.id.touch_blocker));
    }
}
