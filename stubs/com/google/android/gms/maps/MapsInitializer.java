// Stand-in for Google Maps' MapsInitializer: there is nothing to load; 0 is success.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
