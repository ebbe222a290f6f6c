/*
 * Keeps the signed-in user as a row of the AuthenticateUser table, with one row marked active.
 * currentUser loads the newest active row into an object, the setters and
 * saveLastSyncMessageDateAndSyncContactTime change only that object, and updateAuthenticatedUser
 * writes it back by its _id. The overload taking SQL and a database instead refreshes the object
 * straight from that database after a statement naming the table.
 */
package com.synomex.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.synomex.App;
import com.synomex.database.SynomexContentProvider;
import com.synomex.database.Tables;

/**
 * A row of the AuthenticateUser table, read and written through the content provider.
 */
public class AuthenticatedUser {

    private static final Uri CONTENT_URI = Uri.withAppendedPath(SynomexContentProvider.CONTENT_URI, Tables.PATH_AUTHENTICATE_USER);

    private long id;
    private String userId;
    private String token;
    private boolean isTermsAndConditionAccepted;
    private long lastSyncMessageDate;
    private long syncContactTime;

    /**
     * Every query and write goes through the application's content resolver, so no method here
     * needs a Context passed in.
     */
    private static ContentResolver resolver() {
        return App.getInstance().getContentResolver();
    }

    /** The active user, or null when there is none. */
    public static AuthenticatedUser currentUser() {
        // Filters on isActive = 1 and takes the highest _id, so when several rows are active the
        // newest one wins.
        try (Cursor cursor = resolver().query(CONTENT_URI, null, "isActive = ?", new String[]{"1"}, "_id DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                AuthenticatedUser user = new AuthenticatedUser();
                user.load(cursor);
                return user;
            }
        }
        return null;
    }

    /** Deactivates every stored user and adds a new active one. */
    public static void createNewAndDeactivateAll() {
        ContentValues values = new ContentValues();
        // Clears the active flag on every row first, then reuses the same values with isActive set
        // to 1 for the insert, so the inserted row carries no other column values.
        values.put("isActive", 0);
        resolver().update(CONTENT_URI, values, null, null);
        values.put("isActive", 1);
        resolver().insert(CONTENT_URI, values);
    }

    private void load(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        userId = cursor.getString(cursor.getColumnIndexOrThrow("userId"));
        token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
        // The flag is stored as an integer, and only the value 1 reads as true.
        isTermsAndConditionAccepted = cursor.getInt(cursor.getColumnIndexOrThrow("isTermsAndConditionAccepted")) == 1;
        lastSyncMessageDate = cursor.getLong(cursor.getColumnIndexOrThrow("lastSyncMessageDate"));
        syncContactTime = cursor.getLong(cursor.getColumnIndexOrThrow("syncContactTime"));
    }

    public String getUserId() {
        return userId;
    }

    public boolean isTermsAndConditionAccepted() {
        return isTermsAndConditionAccepted;
    }

    public void setTermsAndConditionAccepted(boolean accepted) {
        isTermsAndConditionAccepted = accepted;
    }

    /** Saves this user's row. */
    public void updateAuthenticatedUser() {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("token", token);
        values.put("isTermsAndConditionAccepted", isTermsAndConditionAccepted ? 1 : 0);
        values.put("lastSyncMessageDate", lastSyncMessageDate);
        values.put("syncContactTime", syncContactTime);
        // Matches by the _id set in load; an object that was never loaded keeps id 0.
        resolver().update(CONTENT_URI, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** After a sync statement on AuthenticateUser, reloads this user from that database. */
    public void updateAuthenticatedUser(String sql, SQLiteDatabase db) {
        // Any statement text naming the table triggers a reload; any other statement returns at
        // once and leaves the object as it is.
        if (!sql.contains("AuthenticateUser")) {
            return;
        }
        // Reads the given database directly rather than the provider, by this object's _id; when
        // no row matches, the fields stay unchanged.
        try (Cursor cursor = db.rawQuery("SELECT * FROM AuthenticateUser WHERE _id = ?", new String[]{String.valueOf(id)})) {
            if (cursor.moveToFirst()) {
                load(cursor);
            }
        }
    }

    public void saveLastSyncMessageDateAndSyncContactTime(long date) {
        // Both timestamps get the same value, in memory only; updateAuthenticatedUser must follow
        // for them to be stored.
        lastSyncMessageDate = date;
        syncContactTime = date;
    }
}
