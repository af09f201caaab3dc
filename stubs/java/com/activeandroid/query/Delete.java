// Stand-in for ActiveAndroid; runs on Android's own SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

/** {@code new Delete().from(Type.class)[.where(...)].execute()}. */
public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
