// Part of the LitePal stand-in (LitePal is not served): one SQLite database, a table per model class.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LitePalDb {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<>();

    private LitePalDb() {
    }

    static synchronized void open(Context context) {
        if (helper != null) {
            helper.close();
        }
        created.clear();
        // The name and version are fixed here and onUpgrade does nothing; LitePal takes both from
        // litepal.xml and migrates its tables when the version rises.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The database, with the table of modelClass made the first time it is used. */
    public static synchronized SQLiteDatabase database(Class<?> modelClass) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (created.add(modelClass)) {
            // No id column is made here, and a table that already exists keeps its old columns;
            // LitePal gives every table an auto-increment id and adds new columns on upgrade.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass)).append(" (");
            List<Field> fields = columns(modelClass);
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                Column column = field.getAnnotation(Column.class);
                sql.append(i == 0 ? "" : ", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                if (column != null && column.unique()) {
                    sql.append(" UNIQUE");
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    public static String table(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    public static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    public static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** The stored fields of model; with skipDefaults, only those that differ from their type's default. */
    public static ContentValues values(Object model, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        for (Field field : columns(model.getClass())) {
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            Column column = field.getAnnotation(Column.class);
            if (value == null && !skipDefaults && column != null && !column.defaultValue().isEmpty()) {
                value = column.defaultValue();
            }
            if (value == null || skipDefaults && (Boolean.FALSE.equals(value)
                    || value instanceof Number && ((Number) value).doubleValue() == 0)) {
                continue;
            }
            String name = field.getName();
            if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    /** Every row of the table of modelClass, in insertion order. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        List<Field> fields = columns(modelClass);
        try (Cursor cursor = database(modelClass).query(table(modelClass), null, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> type = field.getType();
                    if (cursor.isNull(index)) {
                        continue;
                    } else if (type == boolean.class) {
                        field.setBoolean(model, cursor.getInt(index) != 0);
                    } else if (type == int.class) {
                        field.setInt(model, cursor.getInt(index));
                    } else if (type == long.class) {
                        field.setLong(model, cursor.getLong(index));
                    } else if (type == double.class) {
                        field.setDouble(model, cursor.getDouble(index));
                    } else {
                        field.set(model, cursor.getString(index));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** The non-static fields of modelClass and its parents below LitePalSupport, less the ignored ones. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (Modifier.isStatic(field.getModifiers()) || column != null && column.ignore()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Only boolean, int, long, double and String fields are stored; LitePal also maps float,
     * short, byte, char and Date fields, which this code skips.
     */
    private static String sqlType(Class<?> type) {
        if (type == boolean.class || type == int.class || type == long.class) {
            return "INTEGER";
        } else if (type == double.class) {
            return "REAL";
        } else if (type == String.class) {
            return "TEXT";
        }
        return null;
    }
}
