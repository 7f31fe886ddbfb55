/*
 * Receives the rows of an asynchronous LitePal query from DbHelper.findAll.
 */
package app.util2;

import java.util.List;

public interface ListCallback {
    <T> void onFinish(List<T> t);
}
