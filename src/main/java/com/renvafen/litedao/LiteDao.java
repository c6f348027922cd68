/*
 * A static SQLite entry point. initialize stores the context and module and drops any open helper.
 * getDatabase builds a helper lazily from the module's name and version at that moment, and the
 * helper runs createTables on create and on each upgrade. createTables makes one table per module
 * class and adds the missing columns, so schemas only grow. initialize must run before
 * getDatabase, and the synchronized methods share the static state under the class lock.
 */
package com.renvafen.litedao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvafen.litedao.parser.LiteDaoModule;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据库入口: opens the file the module names on first use; refreshLiteDao closes it so that the next use
 * opens the file the module names then.
 */
public class LiteDao {
    private static Context context;
    private static LiteDaoModule module;
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context context, LiteDaoModule module) {
        // The application context is kept so the static field does not hold a shorter-lived
        // context.
        LiteDao.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LiteDao.module = module;
        refreshLiteDao();
    }

    public static synchronized void refreshLiteDao() {
        // After closing, the next getDatabase opens a new helper with whatever name and version
        // the module gives then.
        if (helper != null) helper.close();
        helper = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, module.getDbName(), null, module.getVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Upgrades run the same additive step, so old columns and rows stay and
                    // nothing is dropped.
                    createTables(db);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static String tableName(Class<?> type) {
        // For example, a class named UserInfo maps to userinfo; classes with the same simple name
        // share a table.
        return type.getSimpleName().toLowerCase();
    }

    /**
     * The stored fields of an entity: its own instance fields that are not transient.
     */
    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int m = field.getModifiers();
            // Only instance fields declared on the class itself count; inherited fields are not
            // returned.
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || field.isSynthetic()) continue;
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    /**
     * Creates missing tables and adds the columns a newer entity has, keeping the rows.
     */
    private static void createTables(SQLiteDatabase db) {
        if (module.getClassList() == null) return;
        for (Class<?> type : module.getClassList()) {
            String table = tableName(type);
            // Every table starts with an autoincrement id, so an entity field named id already
            // exists and is not added again.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> existing = new HashSet<>();
            // Column 1 of table_info is the column name; names are compared in lower case because
            // SQLite column names ignore case.
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (cursor.moveToNext()) existing.add(cursor.getString(1).toLowerCase());
            cursor.close();
            for (Field field : columns(type)) {
                if (!existing.contains(field.getName().toLowerCase())) {
                    // New columns take the sqlType of the field's Java type; existing columns keep
                    // their type even if the field's type changed.
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field.getName() + " " + sqlType(field.getType()));
                }
            }
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) return "REAL";
        // Everything else, including boolean, long and any object type, is stored as INTEGER.
        return "INTEGER";
    }
}
