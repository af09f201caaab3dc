// Stand-in for ActiveAndroid; runs on Android's own SQLite.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** The rest of a Select or Delete. Where arguments are bound as SQL parameters (TableInfo.bind). */
public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private Object[] args = new Object[0];
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = args == null ? new Object[0] : args;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** Select: every matching row. Delete: removes the matching rows and returns an empty list. */
    public <T extends Model> List<T> execute() {
        if (!delete) {
            return query(null);
        }
        try (SQLiteStatement statement = statement("DELETE FROM ")) {
            statement.executeUpdateDelete();
        }
        // A delete gives an empty list here, whereas real ActiveAndroid's From.execute returns
        // null after a delete.
        return new ArrayList<>();
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        try (SQLiteStatement statement = statement("SELECT COUNT(*) FROM ")) {
            return (int) statement.simpleQueryForLong();
        }
    }

    private SQLiteStatement statement(String start) {
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(
                start + TableInfo.of(type).tableName + whereSql());
        TableInfo.bind(statement, args);
        return statement;
    }

    private String whereSql() {
        return where == null ? "" : " WHERE " + where;
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String limit) {
        String sql = "SELECT * FROM " + TableInfo.of(type).tableName + whereSql()
                + (orderBy == null ? "" : " ORDER BY " + orderBy)
                + (limit == null ? "" : " LIMIT " + limit);
        SQLiteDatabase.CursorFactory factory = (db, driver, editTable, query) -> {
            TableInfo.bind(query, args);
            return new SQLiteCursor(driver, editTable, query);
        };
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().rawQueryWithFactory(factory, sql, null, null)) {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model row = constructor.newInstance();
                row.loadFromCursor(cursor);
                rows.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + type.getName(), e);
        }
        return rows;
    }
}
