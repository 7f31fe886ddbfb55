package app.ui;

import androidx.core.content.ContextCompat;

/** AndroidX's ContextCompat.getColor under the name the app calls. */
public class ColorUtils extends ContextCompat {
}
