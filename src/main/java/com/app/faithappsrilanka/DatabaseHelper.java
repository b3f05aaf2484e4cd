/*
 * Local database: the user's nearby-interest category ids, and the places that have geofences
 * (kept whole, as the Java serialization of the PlaceItem, under its place id, which is also the
 * geofence request id).
 */
package com.app.faithappsrilanka;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Each method opens the database through getWritableDatabase or getReadableDatabase on every call
 * and keeps no cursor open past its return.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "faithapp.db";
    /**
     * Raising this runs onUpgrade, which drops both tables, so the saved categories and geofence
     * places are lost on that upgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NEARBY_CATEGORY = "nearby_category";
    private static final String TABLE_GEOFENCE_PLACE = "geofence_place";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key keeps each category id at most once.
        db.execSQL("CREATE TABLE " + TABLE_NEARBY_CATEGORY + " (cat_id INTEGER PRIMARY KEY)");
        // One row per place; place holds the bytes from toBytes and must not be null.
        db.execSQL("CREATE TABLE " + TABLE_GEOFENCE_PLACE + " (place_id INTEGER PRIMARY KEY, place BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEARBY_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GEOFENCE_PLACE);
        onCreate(db);
    }

    public void addNearByInterestCat(int catId) {
        ContentValues values = new ContentValues();
        values.put("cat_id", catId);
        // CONFLICT_IGNORE makes adding an id that is already stored a silent no-op instead of an
        // error.
        getWritableDatabase().insertWithOnConflict(TABLE_NEARBY_CATEGORY, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteNearByCat() {
        // Clears every selected category at once; there is no single-category delete.
        getWritableDatabase().delete(TABLE_NEARBY_CATEGORY, null, null);
    }

    public ArrayList<Integer> getSelectedNearbyUserCat() {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_NEARBY_CATEGORY, new String[]{"cat_id"},
                null, null, null, null, "cat_id");
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public boolean isSelectedNearByCat(String catId) {
        // The text id is bound against the INTEGER column, and SQLite applies the column's numeric
        // affinity, so "5" matches the row 5.
        Cursor cursor = getReadableDatabase().query(TABLE_NEARBY_CATEGORY, new String[]{"cat_id"},
                "cat_id = ?", new String[]{catId}, null, null, null);
        try {
            // True exactly when at least one row matches.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the place under its place id, replacing an earlier copy.
     */
    public void addGeoFencePlace(PlaceItem placeItem) {
        ContentValues values = new ContentValues();
        values.put("place_id", placeItem.getPlace_id());
        values.put("place", toBytes(placeItem));
        // CONFLICT_REPLACE overwrites the row of the same place_id, so re-adding a place updates
        // it.
        getWritableDatabase().insertWithOnConflict(TABLE_GEOFENCE_PLACE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<PlaceItem> getGeoFenceAllPlaces() {
        ArrayList<PlaceItem> places = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_GEOFENCE_PLACE, new String[]{"place"},
                null, null, null, null, "place_id");
        try {
            while (cursor.moveToNext()) {
                PlaceItem placeItem = fromBytes(cursor.getBlob(0));
                // Rows whose bytes fail to deserialize are skipped, so the list can be shorter
                // than the table.
                if (placeItem != null) {
                    places.add(placeItem);
                }
            }
        } finally {
            cursor.close();
        }
        return places;
    }

    /**
     * Finds the place of a geofence request id. Several ids joined by ", " give the first stored
     * place among them; none gives null.
     */
    public PlaceItem getGeoFencePlaceItem(String requestIds) {
        // Splits on commas and trims each part, e.g. "12, 40" tries "12" and then "40"; the first
        // id with a row ends the search.
        for (String requestId : requestIds.split(",")) {
            Cursor cursor = getReadableDatabase().query(TABLE_GEOFENCE_PLACE, new String[]{"place"},
                    "place_id = ?", new String[]{requestId.trim()}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    // Returns the first matching row even when fromBytes gives null for it,
                    // without trying the later ids.
                    return fromBytes(cursor.getBlob(0));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public void deleteGeoFence(int placeId) {
        // Removes only the stored row; a fence already registered with location services is
        // untouched here.
        getWritableDatabase().delete(TABLE_GEOFENCE_PLACE, "place_id = ?", new String[]{String.valueOf(placeId)});
    }

    /**
     * Java serialization of the whole PlaceItem; a NotSerializableException is an IOException, so
     * it surfaces as IllegalArgumentException and nothing is stored.
     */
    private static byte[] toBytes(PlaceItem placeItem) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(placeItem);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot store place " + placeItem.getPlace_id(), e);
        }
    }

    /**
     * Any failure, including corrupt bytes, a changed class or a wrong type in the cast, gives
     * null instead of throwing.
     */
    private static PlaceItem fromBytes(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return (PlaceItem) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
