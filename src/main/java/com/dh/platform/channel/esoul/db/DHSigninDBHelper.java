/*
 * Keeps a local SQLite table of guest sign-ins, one row per account id, and lists them newest
 * first. The helper is a process-wide singleton. save stamps each row with the current time and
 * find sorts on that stamp, so saving an account again moves it to the front.
 */
package com.dh.platform.channel.esoul.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dh.platform.channel.esoul.entities.DHSigninInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The guest sign-ins made on this device, newest first.
 */
public class DHSigninDBHelper extends SQLiteOpenHelper {
    private static DHSigninDBHelper instance;

    private DHSigninDBHelper(Context context) {
        // Holding the application context keeps the singleton from pinning an activity.
        super(context.getApplicationContext(), "dh_signin.db", null, 1);
    }

    public static synchronized DHSigninDBHelper getIntance(Context context) {
        if (instance == null) {
            instance = new DHSigninDBHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE signin (accountid TEXT PRIMARY KEY, accountview TEXT, token TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(Context context, String accountid, String accountview, String token) {
        ContentValues values = new ContentValues();
        values.put("accountid", accountid);
        values.put("accountview", accountview);
        values.put("token", token);
        values.put("time", System.currentTimeMillis());
        // CONFLICT_REPLACE swaps out any row with the same accountid, so an account never has two
        // rows and its time is refreshed.
        getWritableDatabase().insertWithOnConflict("signin", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<DHSigninInfo> find(Context context) {
        List<DHSigninInfo> list = new ArrayList<DHSigninInfo>();
        // Only the id and display name are read; the stored token stays in the table.
        Cursor cursor = getReadableDatabase().query("signin", new String[] {"accountid", "accountview"}, null, null,
                null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new DHSigninInfo(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
