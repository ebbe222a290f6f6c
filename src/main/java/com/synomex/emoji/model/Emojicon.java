/*
 * Stores emoji icons as shortcode and category rows through the content provider and reads them
 * back grouped by category. Each save call inserts a new row, so saving the same icon twice stores
 * it twice, and removeAll deletes every row.
 */
package com.synomex.emoji.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.synomex.database.SynomexContentProvider;
import com.synomex.database.Tables;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An emoji icon, a row of table Emoji.
 */
public class Emojicon {

    /**
     * Provider base URI plus "Emoji"; every method here reads or writes through it.
     */
    private static final Uri CONTENT_URI = Uri.withAppendedPath(SynomexContentProvider.CONTENT_URI, Tables.PATH_EMOJI);

    private final String shortcode;
    private final String category;

    public Emojicon(String shortcode, String category) {
        this.shortcode = shortcode;
        this.category = category;
    }

    public void save(Context context) {
        ContentValues values = new ContentValues();
        values.put("shortcode", shortcode);
        values.put("category", category);
        context.getContentResolver().insert(CONTENT_URI, values);
    }

    public static void removeAll(Context context) {
        // A null selection with null arguments matches every row, so this empties the table.
        context.getContentResolver().delete(CONTENT_URI, null, null);
    }

    /** The stored icons by category, each list in stored order. */
    public static HashMap<String, ArrayList<Emojicon>> getAllEmojiIconList(Context context) {
        HashMap<String, ArrayList<Emojicon>> map = new HashMap<String, ArrayList<Emojicon>>();
        // Sorted by _id ascending so each category's list keeps insertion order;
        // try-with-resources closes the cursor, and a null cursor leaves the map empty.
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, "_id ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                Emojicon emojicon = new Emojicon(cursor.getString(cursor.getColumnIndexOrThrow("shortcode")),
                        cursor.getString(cursor.getColumnIndexOrThrow("category")));
                // Creates a category's list the first time it appears; rows (a, people), (b,
                // nature), (c, people) give people=[a, c] and nature=[b]. The HashMap keeps no
                // order among categories.
                if (!map.containsKey(emojicon.category)) {
                    map.put(emojicon.category, new ArrayList<Emojicon>());
                }
                map.get(emojicon.category).add(emojicon);
            }
        }
        return map;
    }
}
