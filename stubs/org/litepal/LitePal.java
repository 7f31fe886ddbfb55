// Stand-in for LitePal (not served): the members the app calls, over Android's own SQLite.
package org.litepal;

import android.content.Context;

import org.litepal.crud.async.FindMultiExecutor;

public class LitePal {

    public static void initialize(Context context) {
        LitePalDb.open(context);
    }

    public static <T> FindMultiExecutor<T> findAllAsync(Class<T> modelClass) {
        return new FindMultiExecutor<>(modelClass);
    }

    /** Deletes the rows matching conditions (a where clause, then its arguments); returns the count. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePalDb.database(modelClass).delete(LitePalDb.table(modelClass),
                LitePalDb.where(conditions), LitePalDb.args(conditions));
    }
}
