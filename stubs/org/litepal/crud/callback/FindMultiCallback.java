// Stand-in for LitePal's find callback (LitePal is not served), in the form DbHelper overrides.
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback {
    <T> void onFinish(List<T> t);
}
