/*
 * An EditText that, when built from XML attributes, replaces its input filters with a single
 * filter that rejects any insertion containing a surrogate or other-symbol character.
 */
package com.norvelio.citytag.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class CustomEditText extends EditText {
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFilters(); // Apply the custom filter
    }

    /**
     * setFilters replaces all earlier filters, including a maxLength taken from the layout.
     */
    public final void applyFilters() {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new EmojiFilter();
        setFilters(filters);
    }

    public class EmojiFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // A single such character anywhere in the range drops the whole insertion, including
            // ordinary characters pasted along with it; returning null keeps the source unchanged.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    // Emoji character, return an empty string to prevent it from being entered
                    return "";
                }
            }
            return null;
        }
    }
}
