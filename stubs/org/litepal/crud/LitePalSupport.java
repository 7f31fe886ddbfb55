// Stand-in for LitePal's model base class (LitePal is not served): save and updateAll over Android's SQLite.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePalDb;

public class LitePalSupport {

    /** Inserts this object as a new row; false when the insert fails, e.g. on a unique clash. */
    public boolean save() {
        ContentValues values = LitePalDb.values(this, false);
        return LitePalDb.database(getClass()).insert(LitePalDb.table(getClass()), null, values) != -1;
    }

    /** Writes the fields that differ from their type's default into the rows matching conditions. */
    public int updateAll(String... conditions) {
        ContentValues values = LitePalDb.values(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return LitePalDb.database(getClass()).update(LitePalDb.table(getClass()), values,
                LitePalDb.where(conditions), LitePalDb.args(conditions));
    }
}
