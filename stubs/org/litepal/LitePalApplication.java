// Stand-in for LitePal's application holder (LitePal is not served): the context LitePal was initialised with.
package org.litepal;

import android.content.Context;

public class LitePalApplication {
    static Context sContext;
}
