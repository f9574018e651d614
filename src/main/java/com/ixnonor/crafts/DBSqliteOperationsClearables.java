/*
 * Stores favourites and the cached home JSON in the SQLite file clearables.db at database version
 * 1, and creates both tables the first time the database is opened. A favourite is a row keyed by
 * name that holds an EffectObject's code, title and image. The home table holds one JSON string
 * per type, and getHome reads only type main. Both inserts replace an existing row with the same
 * key, so saving twice never duplicates.
 */
package com.ixnonor.crafts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnonor.crafts.others.EffectObject;

import java.util.ArrayList;

/** The data a user may clear: favourite videos, keyed by their upper-cased name, and the home JSON. */
public class DBSqliteOperationsClearables extends SQLiteOpenHelper {

    public DBSqliteOperationsClearables(Context context) {
        super(context, "clearables.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favourites (name TEXT PRIMARY KEY, code TEXT, title TEXT, image TEXT)");
        db.execSQL("CREATE TABLE home (type TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean checkFav(String name) {
        // True when a row with exactly this name exists; try-with-resources closes the cursor on
        // return and on error.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM favourites WHERE name = ?", new String[]{name})) {
            return cursor.moveToFirst();
        }
    }

    public void insertfav(String name, EffectObject object) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("code", object.getEffect_code());
        values.put("title", object.getEffect_name());
        values.put("image", object.getImg_url());
        // CONFLICT_REPLACE makes re-adding a favourite overwrite its code, title and image instead
        // of failing on the primary key.
        getWritableDatabase().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFav(String name, EffectObject object) {
        // Deleting a name that isn't stored changes nothing.
        getWritableDatabase().delete("favourites", "name = ?", new String[]{name});
    }

    public ArrayList<EffectObject> selectfavs() {
        ArrayList<EffectObject> favs = new ArrayList<>();
        // Columns are read by position in SELECT order (0 code, 1 title, 2 image); an empty table
        // gives an empty list, never null.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT code, title, image FROM favourites", null)) {
            while (cursor.moveToNext()) {
                EffectObject object = new EffectObject();
                object.setEffect_code(cursor.getString(0));
                object.setEffect_name(cursor.getString(1));
                object.setImg_url(cursor.getString(2));
                favs.add(object);
            }
        }
        return favs;
    }

    public void insertHome(String json, String type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("json", json);
        getWritableDatabase().insertWithOnConflict("home", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getHome() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM home WHERE type = ?", new String[]{"main"})) {
            // Null until a main row has been stored, so callers must handle a missing cache.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
