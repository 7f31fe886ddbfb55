package app.util2;

import android.content.Context;

public class DensityUtil {

    /** Converts dp to pixels at the screen's density. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
