/*
 * Wraps a one-table SQLite file that holds each notification's title, msg, notify id and read
 * flag. Each method opens the database, does one insert, query or update, and closes it again.
 * Callers therefore hold no connection between calls.
 */
package com.daldelin.www.finacri.Firebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps received notifications in SQLite; read_not is "" until the list screen marks them "1".
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String TABLE = "notifications";

    public DatabaseHandler(Context context) {
        // Version 1. A schema change needs a higher number for onUpgrade to run.
        super(context, "notifications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids grow with each insert, which is why ordering by id DESC gives the
        // newest first.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, msg TEXT, notify TEXT, read_not TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addNotification(GetNotification notification) {
        ContentValues values = new ContentValues();
        values.put("title", notification.getTitle());
        values.put("msg", notification.getmsg());
        values.put("notify", notification.getNotify());
        values.put("read_not", notification.getRead_not());
        // Opened for this call and closed right after the insert.
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE, null, values);
        db.close();
    }

    /**
     * All notifications, newest first.
     */
    public List<GetNotification> getAllNotification() {
        List<GetNotification> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The cursor columns are read by index below, so this array's order (id, title, msg,
        // notify, read_not) must match those indices.
        Cursor cursor = db.query(TABLE, new String[]{"id", "title", "msg", "notify", "read_not"},
                null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            // Indices 1–4 follow the constructor's order: title, msg, notify, read_not.
            GetNotification notification = new GetNotification(cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4));
            notification.setId(cursor.getInt(0));
            list.add(notification);
        }
        cursor.close();
        db.close();
        return list;
    }

    public void markAllRead() {
        ContentValues values = new ContentValues();
        values.put("read_not", "1");
        SQLiteDatabase db = getWritableDatabase();
        // Rewrites only rows still marked unread; rows already at "1" are left as they are.
        db.update(TABLE, values, "read_not = ?", new String[]{""});
        db.close();
    }
}
