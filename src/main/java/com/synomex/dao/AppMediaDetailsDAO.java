/*
 * Looks up stored media-detail rows through the content provider at AppMediaDetails.CONTENT_URI.
 */
package com.synomex.dao;

import android.content.Context;
import android.database.Cursor;

import com.synomex.model.AppMediaDetails;

public class AppMediaDetailsDAO {

    private final Context context;

    public AppMediaDetailsDAO(Context context) {
        this.context = context;
    }

    /** The stored row of that file name, null when there is none. */
    public AppMediaDetails getStoredAppMediaDetails(Context context, String fileName) {
        // The file name is bound as a selection argument, and only the first matching row is read.
        // The cursor closes when the try block ends.
        try (Cursor cursor = context.getContentResolver().query(AppMediaDetails.CONTENT_URI, null, "fileName = ?", new String[]{fileName}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new AppMediaDetails(cursor);
            }
        }
        return null;
    }
}
