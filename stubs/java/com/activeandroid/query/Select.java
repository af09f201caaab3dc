// Stand-in for ActiveAndroid; runs on Android's own SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

/** {@code new Select().from(Type.class)...execute() / executeSingle() / count()}. */
public final class Select {
    /**
     * No column list, distinct() or all() as in real ActiveAndroid's Select; every query here
     * reads SELECT *.
     */
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
