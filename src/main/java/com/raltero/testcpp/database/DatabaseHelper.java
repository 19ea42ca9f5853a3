/*
 * Creates and versions the SQLite schema for a client table and a photo table. Android calls
 * onCreate when no database file exists yet, and onUpgrade when the stored version is lower than
 * DB_VERSION.
 */
package com.raltero.testcpp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final static String DB_NAME = "eye_tracker_db";
    /**
     * Raising this number makes the next open run onUpgrade, which throws away all stored rows.
     */
    private final static int DB_VERSION = 2;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private void createTables(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE client_table (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date LONG, path_folder TEXT, type_speed_process INT, path_first_photo TEXT, radius TEXT);");
        // photo_table has no foreign key to client_table; its name column holds the owning
        // client's key, and LocalSessionStore uses that value to match and delete photos.
        sqLiteDatabase.execSQL("CREATE TABLE photo_table (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path_original TEXT, path_process TEXT, time_photo LONG, left_x DOUBLE, left_Y DOUBLE, right_x DOUBLE, right_y DOUBLE );");
    }

    private void dropTables(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS client_table;");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS photo_table;");
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        Log.i("DatabaseHelper", "onCreate");
        createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        Log.i("DatabaseHelper", "onUpgrade");
        // Both tables are dropped before being recreated, so no data survives any version change.
        dropTables(sqLiteDatabase);
        createTables(sqLiteDatabase);
    }
}
