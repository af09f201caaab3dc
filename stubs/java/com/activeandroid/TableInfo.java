// Stand-in for ActiveAndroid; runs on Android's own SQLite.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table name and @Column fields of one Model class. {@link #of} also creates the table
 * (CREATE TABLE IF NOT EXISTS) the first time a class is used.
 */
public final class TableInfo {
    public static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> created = new HashMap<>();

    public final String tableName;
    public final List<Field> fields;

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    list.add(field);
                }
            }
        }
        fields = Collections.unmodifiableList(list);
    }

    public static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = created.get(type);
        if (info == null) {
            info = new TableInfo(type);
            SQLiteDatabase db = ActiveAndroid.getDatabase();
            db.execSQL(info.createSql());
            // A table created inside a transaction that is later rolled back disappears again,
            // so only remember it when it was created outside one.
            if (!db.inTransaction()) {
                created.put(type, info);
            }
        }
        return info;
    }

    /** Binds values as SQL parameters: Boolean as 0/1, numbers as INTEGER/REAL, null as NULL,
     *  anything else as text. */
    public static void bind(SQLiteProgram program, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Boolean) {
                program.bindLong(i + 1, (Boolean) value ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                program.bindDouble(i + 1, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                program.bindLong(i + 1, ((Number) value).longValue());
            } else {
                program.bindString(i + 1, value.toString());
            }
        }
    }

    static synchronized void forgetTables() {
        created.clear();
    }

    private String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", ").append(columnName(field)).append(' ').append(sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        // Real ActiveAndroid also stores enums, byte arrays, references to other Models and any
        // type with a TypeSerializer; this stub accepts only numbers, booleans and strings and
        // throws for the rest.
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }
}
