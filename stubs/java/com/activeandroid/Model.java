// Stand-in for ActiveAndroid; runs on Android's own SQLite.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Field;

/**
 * Base class of stored models: one row per object, keyed by the "Id" column, with one column per
 * field annotated with {@link com.activeandroid.annotation.Column}. Subclasses need a no-argument
 * constructor.
 */
public abstract class Model {
    private Long mId = null;

    /** Row id, or null while the object has never been saved or loaded. */
    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row, or replaces the row with this Id (re-inserting it if it was deleted in the
     * meantime). Returns the row id.
     */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        StringBuilder columns = new StringBuilder(TableInfo.ID);
        StringBuilder marks = new StringBuilder("?");
        Object[] values = new Object[info.fields.size() + 1];
        values[0] = mId; // NULL lets SQLite pick a new Id
        try {
            for (int i = 0; i < info.fields.size(); i++) {
                Field field = info.fields.get(i);
                columns.append(", ").append(TableInfo.columnName(field));
                marks.append(", ?");
                values[i + 1] = field.get(this);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Real ActiveAndroid runs an UPDATE once an Id is set, so saving a deleted row changes
        // nothing there; INSERT OR REPLACE here writes the row back instead.
        try (SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement("INSERT OR REPLACE INTO "
                + info.tableName + " (" + columns + ") VALUES (" + marks + ")")) {
            TableInfo.bind(statement, values);
            mId = statement.executeInsert();
        }
        return mId;
    }

    /** Fills this object's Id and @Column fields from the cursor's current row. */
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(TableInfo.ID));
        try {
            for (Field field : TableInfo.of(getClass()).fields) {
                int index = cursor.getColumnIndex(TableInfo.columnName(field));
                if (index < 0 || cursor.isNull(index)) {
                    if (!field.getType().isPrimitive()) {
                        field.set(this, null);
                    }
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else if (type == double.class || type == Double.class) {
                    field.set(this, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(this, cursor.getFloat(index));
                } else {
                    // Only strings reach this branch, because TableInfo rejects other types when
                    // building the table; real ActiveAndroid also loads enums, byte arrays,
                    // related Models and serialized types.
                    field.set(this, cursor.getString(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
