// Stands in for OkGo's DBCookieStore (com.lzy.okgo), which no registry serves: cookies kept in an
// SQLite database (okgo.db, table cookie), so they survive restarts. Expired cookies are deleted.
package com.lzy.okgo.cookie.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore implements CookieStore {

    private static final String TABLE = "cookie";

    private final SQLiteOpenHelper helper;

    public DBCookieStore(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "okgo.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (name TEXT, value TEXT, domain TEXT, path TEXT,"
                        + " expiresAt INTEGER, persistent INTEGER, hostOnly INTEGER, secure INTEGER,"
                        + " httpOnly INTEGER, PRIMARY KEY (name, domain, path))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                // a cookie sent already expired removes the stored one
                db.delete(TABLE, "name = ? AND domain = ? AND path = ?",
                        new String[] { cookie.name(), cookie.domain(), cookie.path() });
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("name", cookie.name());
            values.put("value", cookie.value());
            values.put("domain", cookie.domain());
            values.put("path", cookie.path());
            values.put("expiresAt", cookie.expiresAt());
            values.put("persistent", cookie.persistent() ? 1 : 0);
            values.put("hostOnly", cookie.hostOnly() ? 1 : 0);
            values.put("secure", cookie.secure() ? 1 : 0);
            values.put("httpOnly", cookie.httpOnly() ? 1 : 0);
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Each load purges expired rows, then reads the whole table and filters it with
        // Cookie.matches. OkGo's own DBCookieStore keeps cookies in memory, grouped by host, and
        // writes them through to the database.
        db.delete(TABLE, "expiresAt < ?", new String[] { String.valueOf(System.currentTimeMillis()) });
        List<Cookie> cookies = new ArrayList<Cookie>();
        Cursor cursor = db.query(TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Cookie.Builder builder = new Cookie.Builder()
                        .name(cursor.getString(cursor.getColumnIndex("name")))
                        .value(cursor.getString(cursor.getColumnIndex("value")))
                        .path(cursor.getString(cursor.getColumnIndex("path")));
                String domain = cursor.getString(cursor.getColumnIndex("domain"));
                if (cursor.getInt(cursor.getColumnIndex("hostOnly")) == 1) {
                    builder.hostOnlyDomain(domain);
                } else {
                    builder.domain(domain);
                }
                if (cursor.getInt(cursor.getColumnIndex("persistent")) == 1) {
                    builder.expiresAt(cursor.getLong(cursor.getColumnIndex("expiresAt")));
                }
                if (cursor.getInt(cursor.getColumnIndex("secure")) == 1) {
                    builder.secure();
                }
                if (cursor.getInt(cursor.getColumnIndex("httpOnly")) == 1) {
                    builder.httpOnly();
                }
                Cookie cookie = builder.build();
                if (cookie.matches(url)) {
                    cookies.add(cookie);
                }
            }
        } finally {
            cursor.close();
        }
        return cookies;
    }
}
