package com.synomex.model.dto;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.synomex.database.SynomexContentProvider;
import com.synomex.database.Tables;

/**
 * A row of the Organization table.
 */
public class Organization {

    private String subDomain;

    /** The active organization (else the first stored one), or null when there is none. */
    public static Organization currentOrganization(Context context) {
        Uri uri = Uri.withAppendedPath(SynomexContentProvider.CONTENT_URI, Tables.PATH_ORGNAZATION_TABLE);
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, "isActive DESC, _id ASC")) {
            if (cursor != null && cursor.moveToFirst()) {
                Organization organization = new Organization();
                organization.subDomain = cursor.getString(cursor.getColumnIndexOrThrow("subDomain"));
                return organization;
            }
        }
        return null;
    }

    public String getSubDomain() {
        return subDomain;
    }
}
