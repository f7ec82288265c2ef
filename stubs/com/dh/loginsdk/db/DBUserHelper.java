// Stand-in for the maker's sign-in SDK (com.dh.loginsdk): the users signed in on this device, kept in SQLite.
package com.dh.loginsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dh.loginsdk.db.entities.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DBUserHelper {

    private static final String TABLE = "users";

    private static DBUserHelper mInstance = new DBUserHelper();

    private OpenHelper mHelper;
    private Context mContext;

    private DBUserHelper() {
    }

    public static DBUserHelper getIntance() {
        return mInstance;
    }

    /** All users, the latest first. */
    public List<UserInfo> find(Context context) {
        return query(context, null, null);
    }

    public UserInfo findUserById(Context context, String uid) {
        List<UserInfo> list = query(context, "uid = ?", new String[]{uid});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Adds the user, or replaces the one with the same uid. */
    public boolean add(Context context, UserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put("uid", userInfo.getUid());
        values.put("uname", userInfo.getUname());
        values.put("token", userInfo.getToken());
        values.put("time", userInfo.getTime());
        return db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public void delete(Context context, String uid) {
        db(context).delete(TABLE, "uid = ?", new String[]{uid});
    }

    public void deleteAll(Context context) {
        db(context).delete(TABLE, null, null);
    }

    private List<UserInfo> query(Context context, String selection, String[] args) {
        List<UserInfo> list = new ArrayList<UserInfo>();
        Cursor cursor = db(context).query(TABLE, new String[]{"uid", "uname", "token", "time"}, selection, args,
                null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                UserInfo user = new UserInfo();
                user.setUid(cursor.getString(0));
                user.setUname(cursor.getString(1));
                user.setToken(cursor.getString(2));
                user.setTime(cursor.getLong(3));
                list.add(user);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        if (mHelper == null || mContext != app) {
            mContext = app;
            mHelper = new OpenHelper(app);
        }
        return mHelper.getWritableDatabase();
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, "dh_loginsdk_users.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, uname TEXT, token TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
