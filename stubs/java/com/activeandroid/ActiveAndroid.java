// Stand-in for ActiveAndroid; runs on Android's own SQLite.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database ("hs.db"). Tables are not created here but on each model's first use
 * (see {@link TableInfo}).
 */
public final class ActiveAndroid {
    /**
     * Fixed here; real ActiveAndroid reads the database name from the manifest's AA_DB_NAME
     * meta-data.
     */
    public static final String DATABASE_NAME = "hs.db";

    private static volatile SQLiteOpenHelper helper;
    private static Context appContext;

    private ActiveAndroid() {
    }

    /** Opens the database; calling it again with the same Application does nothing. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper != null && app == appContext) {
            return;
        }
        // A later call with another Application reopens the database here, while real
        // ActiveAndroid ignores every initialize after the first.
        if (helper != null) {
            // A new Application (as in tests): close the old database and forget its tables.
            helper.close();
            TableInfo.forgetTables();
        }
        appContext = app;
        helper = new SQLiteOpenHelper(app, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        SQLiteOpenHelper current = helper;
        if (current == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return current.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
