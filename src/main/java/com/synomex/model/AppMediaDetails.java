/*
 * Maps one row of the media table to fields and back: the Cursor constructor fills every field
 * from a row, the setters change them, and save writes all of them as an upsert keyed on the file
 * name. A local filePath and an s3FilePath sit side by side with an uploadStatus, so a row can be
 * read, changed and saved again under the same fileName.
 */
package com.synomex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.synomex.database.SynomexContentProvider;
import com.synomex.database.Tables;

/**
 * A row of the AppMediaDetails table: a captured file and its upload.
 */
public class AppMediaDetails {

    /**
     * Provider base URI plus "AppMediaDetails"; save uses it for both the update and the insert.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(SynomexContentProvider.CONTENT_URI, Tables.PATH_APP_MEDIA_DETAILS);

    private String fileName;
    private String offlineDataID;
    private int imageType;
    /**
     * Held as a String and put into ContentValues as a String, not as a number.
     */
    private String fileSizeBytes;
    private int instructionNumber;
    private int uploadStatus;
    private String imageCaption;
    private String mediaID;
    private String filePath;
    private String s3FilePath;

    /**
     * Leaves every field at its default, null strings and zero ints, for the setters to fill
     * before save.
     */
    public AppMediaDetails() {
    }

    /**
     * Expects a cursor already positioned on a row; each column is looked up by name, and a
     * missing one makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public AppMediaDetails(Cursor cursor) {
        fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
        offlineDataID = cursor.getString(cursor.getColumnIndexOrThrow("offlineDataID"));
        imageType = cursor.getInt(cursor.getColumnIndexOrThrow("imageType"));
        fileSizeBytes = cursor.getString(cursor.getColumnIndexOrThrow("fileSizeBytes"));
        instructionNumber = cursor.getInt(cursor.getColumnIndexOrThrow("instructionNumber"));
        uploadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("uploadStatus"));
        imageCaption = cursor.getString(cursor.getColumnIndexOrThrow("imageCaption"));
        mediaID = cursor.getString(cursor.getColumnIndexOrThrow("mediaID"));
        filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
        s3FilePath = cursor.getString(cursor.getColumnIndexOrThrow("s3FilePath"));
    }

    /** Inserts the row, or updates the one with the same file name. */
    public void save(Context context) {
        ContentValues values = new ContentValues();
        values.put("fileName", fileName);
        values.put("offlineDataID", offlineDataID);
        values.put("imageType", imageType);
        values.put("fileSizeBytes", fileSizeBytes);
        values.put("instructionNumber", instructionNumber);
        values.put("uploadStatus", uploadStatus);
        values.put("imageCaption", imageCaption);
        values.put("mediaID", mediaID);
        values.put("filePath", filePath);
        values.put("s3FilePath", s3FilePath);
        // Update first, insert only when no row matched: the first save of "a.jpg" updates 0 rows
        // and inserts, and a later save with the same fileName updates that row in place. All ten
        // columns are written each time, so a field left null stores null over the old value.
        if (context.getContentResolver().update(CONTENT_URI, values, "fileName = ?", new String[]{fileName}) <= 0) {
            context.getContentResolver().insert(CONTENT_URI, values);
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOfflineDataID(String offlineDataID) {
        this.offlineDataID = offlineDataID;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setFileSizeBytes(String fileSizeBytes) {
        this.fileSizeBytes = fileSizeBytes;
    }

    public int getInstructionNumber() {
        return instructionNumber;
    }

    public void setInstructionNumber(int instructionNumber) {
        this.instructionNumber = instructionNumber;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setImageCaption(String imageCaption) {
        this.imageCaption = imageCaption;
    }

    public String getMediaID() {
        return mediaID;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getS3FilePath() {
        return s3FilePath;
    }

    public void setS3FilePath(String s3FilePath) {
        this.s3FilePath = s3FilePath;
    }
}
