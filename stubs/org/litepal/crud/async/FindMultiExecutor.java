// Stand-in for LitePal's async find (LitePal is not served): queries off the main thread, answers on it.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.LitePalDb;
import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;

public class FindMultiExecutor<T> {
    private final Class<T> modelClass;

    public FindMultiExecutor(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    public void listen(FindMultiCallback callback) {
        new Thread(() -> {
            List<T> list = LitePalDb.findAll(modelClass);
            new Handler(Looper.getMainLooper()).post(() -> callback.onFinish(list));
        }).start();
    }
}
