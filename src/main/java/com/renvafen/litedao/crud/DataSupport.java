package com.renvafen.litedao.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvafen.litedao.LiteDao;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * 实体基类: rows of the entity's table in the current LiteDao database.
 */
public class DataSupport {
    private transient long baseObjId;

    /**
     * The row with the highest id, or null when the table is empty.
     */
    public static <T> T findLast(Class<T> modelClass) {
        Cursor cursor = LiteDao.getDatabase().query(LiteDao.tableName(modelClass), null, null, null, null, null, "id DESC", "1");
        try {
            if (!cursor.moveToFirst()) return null;
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : LiteDao.columns(modelClass)) {
                int i = cursor.getColumnIndex(field.getName());
                if (i < 0 || cursor.isNull(i)) continue;
                Class<?> type = field.getType();
                if (type == String.class) field.set(model, cursor.getString(i));
                else if (type == int.class || type == Integer.class) field.set(model, cursor.getInt(i));
                else if (type == long.class || type == Long.class) field.set(model, cursor.getLong(i));
                else if (type == boolean.class || type == Boolean.class) field.set(model, cursor.getInt(i) != 0);
                else if (type == double.class || type == Double.class) field.set(model, cursor.getDouble(i));
                else if (type == float.class || type == Float.class) field.set(model, cursor.getFloat(i));
            }
            ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
    }

    /**
     * Updates the rows that match conditions[0] with the arguments that follow it, or inserts this one when
     * none match (with no conditions, the row this object was loaded from or saved to).
     */
    public boolean saveOrUpdate(String... conditions) {
        SQLiteDatabase db = LiteDao.getDatabase();
        String table = LiteDao.tableName(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : LiteDao.columns(getClass())) {
                Object value = field.get(this);
                if (value == null) values.putNull(field.getName());
                else if (value instanceof Boolean) values.put(field.getName(), (Boolean) value ? 1 : 0);
                else values.put(field.getName(), value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        int updated;
        if (conditions != null && conditions.length > 0) {
            updated = db.update(table, values, conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
        } else {
            updated = baseObjId > 0 ? db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) : 0;
        }
        if (updated == 0) {
            baseObjId = db.insert(table, null, values);
            return baseObjId != -1;
        }
        return true;
    }
}
