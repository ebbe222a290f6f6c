/*
 * Serves the app's local SQLite database to content resolvers. A UriMatcher, filled once at class
 * load, turns each content uri into an int code, and insert, update, delete and query switch on
 * that code to pick a table, a join or hand-written SQL, all on the one writable connection opened
 * in onCreate. The write methods notify observers of the uri after a change, and query cursors
 * register for those notices. The same connection also backs public helpers reached through
 * getInstance: paged product and client searches, a raw Bazaar update, and bulk loaders that
 * replay SQL statements from a file or stream in one transaction.
 */
package com.synomex.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;
import com.synomex.service.ChatManager;
import com.synomex.synchronizer.GetChatMessagesV5;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each of insert, update and delete returns early, with null or -1, when mdb is null, then throws
 * IllegalArgumentException for a code its switch lacks. Query instead catches that exception and
 * returns null. The switches do not cover the same codes: LiveTracking, Bazaar, the client and
 * project tables and InstallBaseList can be inserted and deleted but have no update case, and only
 * InstallBaseList of those has a query case. Adding a table therefore means adding a case to every
 * method that should handle it.
 */
public class SynomexContentProvider extends ContentProvider {

    /**
     * Every matcher entry uses this authority, so a uri with any other authority gets NO_MATCH and
     * is rejected by the CRUD switches. CONTENT_URI is the bare root and carries no table path.
     */
    public static final String AUTHORITY = "com.ramadav5.database";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * Used only in onCreate to open mdb.
     */
    SynomexDatabaseHelper databaseHelper;
    /**
     * The single connection that every method here uses, including external callers that go
     * through getInstance. It stays null until onCreate has opened it.
     */
    public SQLiteDatabase mdb;

    /**
     * The codes only need to be distinct, which they are; each value pairs a path registered in
     * the static block with a switch label below.
     */
    private final static int USER = 10;
    private final static int LIVETRACKING = 11;
    private final static int BAZZAR = 12;
    private final static int USER_BY_FIELD_TAG = 800;
    private final static int USER_WITH_UNIQUE_ADRESS_BOOK_ID = 160;
    private final static int CONTACT = 20;
    private final static int FALCONCLIENTS = 17;
    private final static int FALCONPROJECTS = 18;
    private final static int CHAT_MESSAGE = 30;
    private final static int CHAT_MEDIA_MESSAGE_RAW_QUERY = 760;
    private final static int CHAT_MESSAGE_RAW_QUERY = 740;
    private final static int GET_UNDELIVERD_MESSAGES = 40;
    private final static int RECENT_MESSAGES = 50;
    private final static int IS_RECENT_CHAT_AVAILBLE = 60;
    private final static int GET_UNREAD_MESSAG_COUNT = 180;
    private final static int GET_UNREAD_MESSAG_COUNT_V2 = 790;
    private final static int RECENT_MESSAGES_RAW_QUERY = 750;
    private final static int GROUP = 70;
    private final static int GROUP_MEMBER = 80;
    private final static int GET_GROUP_MEMBER_DETAILS = 90;
    private final static int GET_LAST_MESSAGE = 100;
    private final static int GET_AUTHENTICATE_USER = 120;
    private final static int GET_MESSAGE_BY_ID = 210;
    private final static int CHAT_MESSAGE_TEXT = 140;
    private final static int CHAT_MESSAGE_FILE = 150;
    private final static int GET_VALID_USER_LIST = 170;
    private final static int GET_UNGROUP_MEMBERS = 190;
    private final static int GROUP_ACTIVITY = 200;
    private final static int CHAT_BG = 580;
    private final static int INTEGRATION = 540;
    private final static int INTEGRATION_COMMAND = 550;
    private final static int INTEGRATION_COMMAND_PARAM = 570;
    private final static int GET_ORGNAIZATION = 400;
    private final static int MESSAGE_COUNT = 560;
    private final static int REACTION = 590;
    private final static int ACTION_ENTITY = 110;
    private final static int REACTION_DETAILS = 600;
    private final static int REACTION_USER_DETAILS = 620;
    private final static int EMOJI = 610;
    private final static int POST_COMMENT = 630;
    private final static int ORG_FIELD_TAG = 640;
    private final static int ORG_USER_FIELD_TAG = 810;
    private final static int USER_FIELD_TAG = 650;
    private final static int USER_FILED_TAG_JOIN = 780;
    private final static int SEARCH_HISTORY = 660;
    private final static int TOOLBAR_MENU = 670;
    private final static int NOTIFICATION_SETTINGS = 680;
    private final static int APP_CONFIGS = 690;
    private final static int USER_CONFIG = 700;
    private final static int INTEG_FILTER = 710;
    private final static int APP_OFFLINE_DATA = 720;
    private final static int APP_MEDIA_DETAILS = 730;
    private final static int VOHRA_PREDICTION_DETAILS = 770;
    private final static int RECENT_MESSAGES_ALL = 820;
    private static final int INSTALL_BASE_LIST = 830;


    /**
     * Used as a FROM clause. The LEFT JOINs keep every ChatMessage row, filling the text and file
     * columns with null when a message has no matching ChatMessageText or ChatMessageFile row, and
     * repeating the message once per match when several exist.
     */
    private final String buildChatMessageJoinQuery = "ChatMessage LEFT JOIN ChatMessageText ON (ChatMessage._id = ChatMessageText.chatMessageRowId) LEFT JOIN ChatMessageFile ON (ChatMessage._id = ChatMessageFile.chatMessageRowId)";


    /**
     * Set in onCreate once mdb is open. It is static, so code outside the resolver path can call
     * the helper methods here on the same connection.
     */
    private static SynomexContentProvider provider;
    /**
     * The root code NO_MATCH (-1) is what match returns for any uri not registered below.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Returns null before the framework has called onCreate, so callers that may run early must
     * check for null.
     */
    public static SynomexContentProvider getInstance() {
        return provider;
    }

    static {
        // Each path constant from Tables is tied to one code. A path not registered here makes
        // match return NO_MATCH, which query turns into a null cursor and the other CRUD methods
        // into IllegalArgumentException.
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_USER_TABLE, USER);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_LIVETRACKING_TABLE, LIVETRACKING);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_BAZZAR_TABLE, BAZZAR);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_USER_BY_FIELD_TAG_TABLE, USER_BY_FIELD_TAG);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_USER_TABLE_WITH_UNIQUE_ADRESS_BOOK_ID, USER_WITH_UNIQUE_ADRESS_BOOK_ID);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_CONTACT_TABLE, CONTACT);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_FALCON_CLIENTS_TABLE, FALCONCLIENTS);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_FALCON_PROJECTS_TABLE, FALCONPROJECTS);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_CHAT_MESSAGE_TABLE, CHAT_MESSAGE);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_CHAT_MESSAGE_TABLE_RAW_QUERY, CHAT_MESSAGE_RAW_QUERY);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_CHAT_MEDIA_MESSAGE_TABLE_RAW_QUERY, CHAT_MEDIA_MESSAGE_RAW_QUERY);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_MESSAGE_TABLE_UNDELIVERED_MESSAGE, GET_UNDELIVERD_MESSAGES);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_MESSAGE_TABLE_MESSAGE_BY_ID, GET_MESSAGE_BY_ID);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_RECENT_MESSAGE_DETAILS_TABLE, RECENT_MESSAGES);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_RECENT_MESSAGE_DETAILS_IS_RECORD_AVAILABLE, IS_RECENT_CHAT_AVAILBLE);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_RECENT_MESSAGE_GET_UNREAD_COUNT, GET_UNREAD_MESSAG_COUNT);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_RECENT_MESSAGE_GET_UNREAD_COUNT_V2, GET_UNREAD_MESSAG_COUNT_V2);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_RECENT_MESSAGE_DETAILS_TABLE_RAW_QUERY, RECENT_MESSAGES_RAW_QUERY);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_GROUP_TABLE, GROUP);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_GROUP_MEMBER_TABLE, GROUP_MEMBER);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_GET_GROUP_MEMBER_DETAILS_TABLE, GET_GROUP_MEMBER_DETAILS);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_GET_UNGROUP_MEMBERS_TABLE, GET_UNGROUP_MEMBERS);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_MESSAGE_TABLE_GET_LAST_MESSAGE, GET_LAST_MESSAGE);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_MESSAGE_TABLE_MESSAGE_COUNT, MESSAGE_COUNT);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_AUTHENTICATE_USER, GET_AUTHENTICATE_USER);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_INTEGRATION, INTEGRATION);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_INTEGRATION_COMMAND, INTEGRATION_COMMAND);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_INTEGRATION_COMMAND_PARAMETER, INTEGRATION_COMMAND_PARAM);

        // The text and file parts of a message have their own codes, so they can be inserted,
        // updated and deleted on their own tables, while the CHAT_MESSAGE query reads all three
        // tables joined.
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_CHAT_MESSAGE_TEXT_TABLE, CHAT_MESSAGE_TEXT);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_CHAT_MESSAGE_FILE_TABLE, CHAT_MESSAGE_FILE);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_USER_TABLE_GET_VALID_USER_LIST, GET_VALID_USER_LIST);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_GROUP_ACTIVTY_TABLE, GROUP_ACTIVITY);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_ORGNAZATION_TABLE, GET_ORGNAIZATION);

        sURIMatcher.addURI(AUTHORITY, Tables.PATH_CHAT_BG, CHAT_BG);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_REACTION, REACTION);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_REACTION_DETAILS, REACTION_DETAILS);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_REACTION_USER_DETAILS, REACTION_USER_DETAILS);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_EMOJI, EMOJI);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_POST_COMMENT, POST_COMMENT);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_ORG_FIELD_TAG, ORG_FIELD_TAG);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_ORG_USER_FIELD_TAG, ORG_USER_FIELD_TAG);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_USER_FIELD_TAG, USER_FIELD_TAG);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_SEARCH_HISTORY, SEARCH_HISTORY);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_TOOLBAR_MENU, TOOLBAR_MENU);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_NOTIFICATION_SETTINGS, NOTIFICATION_SETTINGS);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_APP_CONFIGS_TABLE,APP_CONFIGS);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_USER_CONFIG_TABLE,USER_CONFIG);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_INTEG_FILTER_TABLE,INTEG_FILTER);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_APP_OFFLINE_DATA,APP_OFFLINE_DATA);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_APP_MEDIA_DETAILS,APP_MEDIA_DETAILS);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_VOHRA_PREDICTION_DETAILS, VOHRA_PREDICTION_DETAILS);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_USER_FILED_TAG_JOIN, USER_FILED_TAG_JOIN);
        // RECENT_MESSAGES_ALL and RECENT_MESSAGES read the same recent view but start their joins
        // from different tables; see their query cases.
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_RECENT_MESSAGE_DETAILS_TABLE_ALL, RECENT_MESSAGES_ALL);
        sURIMatcher.addURI(AUTHORITY, Tables.PATH_INSTALL_BASE_LIST, INSTALL_BASE_LIST);
    }

    /**
     * getWritableDatabase runs the helper's create or upgrade step before any request is served.
     * provider is set only after that call succeeds, so getInstance never hands out an instance
     * whose mdb is still null. Returning true tells the framework that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        databaseHelper = new SynomexDatabaseHelper(getContext());
        mdb = databaseHelper.getWritableDatabase();
        provider = this;
        return true;
    }


    /**
     * Returns all LiveTracking rows, highest _id first, or null if the query throws. The caller
     * owns the cursor and must close it.
     */
    public Cursor getAllLocation() {
        Cursor cursor = null;
        try {
            cursor = mdb.rawQuery(" SELECT * FROM LiveTracking ORDER BY _id DESC ", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    /**
     * Builds a WHERE clause for the Bazaar table from searchOptions. startOffset and limit set the
     * paging, and each key of the optional filters object adds one condition, joined with AND in
     * the order that names() returns the keys. Values are bound through ? placeholders collected
     * in args, whose order must match the placeholders in the final text, ORDER BY ones included.
     * Returns null if JSON parsing or the SQL fails.
     */
    public Cursor getBazzar(JSONObject searchOptions) {
        Cursor cursor = null;
        try {
            int startOffset = Utility.getJsonObjectIntValue(searchOptions, "startOffset");
            int limit = Utility.getJsonObjectIntValue(searchOptions, "limit");
            String query = "";
            // args grows in step with each ? appended to query. Reordering the appends below
            // without moving the matching args.add calls would bind values to the wrong
            // placeholders.
            List<String> args = new ArrayList<>();
            if (!searchOptions.isNull("filters")) {
                JSONObject filtersObject = searchOptions.getJSONObject("filters");
                // An empty filters object, or one whose values are all All or New, leaves query
                // empty, so the unfiltered branch at the bottom runs instead.
                if (filtersObject.length() != 0) {
                    JSONArray filtersArray = filtersObject.names();
                    String extraOrderByQuery = "";
                    List<String> orderArgs = new ArrayList<>();
                    for (int i = 0; i < filtersArray.length(); i++) {
                        String key = filtersArray.getString(i);
                        String filterValue = filtersObject.getString(key);
                        // This filter needs no bound value. A value of true, in any case, keeps
                        // rows with a non-empty lastorderdate; any other value keeps rows where
                        // lastorderdate is empty.
                        if (key.equals("previouslyordered")) {
                            if (query.length() > 0) {
                                query += " AND  ";
                            }
                            if (filterValue.equalsIgnoreCase("true")) {
                                query += "lastorderdate!=\"\"";
                            } else {
                                query += "lastorderdate=\"\"";
                            }
                        } else if (filterValue.equals("All") || filterValue.equals("New")) {
                            // these values do not restrict the result
                        } else {
                            if (query.length() > 0) {
                                query += " AND  ";
                            }
                            // A value containing [ is parsed as a JSON array and becomes an OR of
                            // exact matches on the quoted column. For example, key brand with
                            // value ["A","B"] adds ("brand"=? OR  "brand"=?) and binds A, then B.
                            // An empty array leaves subQuery as "()", of length 2, which is not
                            // appended.
                            if (filterValue.contains("[")) {
                                // split query
                                String subQuery = "(";
                                List<String> subArgs = new ArrayList<>();
                                JSONArray filterValues = new JSONArray(filterValue);
                                for (int j = 0; j < filterValues.length(); j++) {
                                    if (subQuery.length() > 1) {
                                        subQuery += " OR  ";
                                    }
                                    // The key comes from the caller's JSON, so it is quoted as an
                                    // identifier; the values never enter the SQL text.
                                    subQuery += quoteIdentifier(key) + "=?";
                                    subArgs.add(filterValues.getString(j));
                                }
                                subQuery += ")";
                                if (subQuery.length() > 2) {
                                    query += subQuery;
                                    args.addAll(subArgs);
                                }
                            } else {
                                String searchQuery = "";
                                // Only in this scalar branch is _id mapped to the idbzrcustom
                                // column; array values keep the key as given.
                                if (key.equals("_id")) {
                                    key = "idbzrcustom";
                                }
                                // productname is split on single spaces and each part is searched
                                // in productname or productcode with LIKE. For "milk bread", WHERE
                                // binds %milk%bread% twice, then %milk% twice, then %bread% twice.
                                // The ORDER BY CASE ranks the whole phrase 1, milk 2, bread 3 and
                                // anything else 4, with the same six values in orderArgs. A single
                                // word skips the phrase part, and the CASE is later swapped for
                                // ORDER BY productname ASC.
                                if (key.equals("productname")) {
                                    String[] products = filterValue.split(" ");
                                    // orderArgs is reset here so it holds only the arguments of
                                    // the CASE built in this branch.
                                    orderArgs.clear();
                                    if (products.length > 1) {
                                        String search = "%" + String.join("%", products) + "%";
                                        extraOrderByQuery = " ORDER BY CASE WHEN productname LIKE ? OR productcode LIKE ? THEN 1";
                                        orderArgs.add(search);
                                        orderArgs.add(search);
                                        searchQuery += " ( " + key + " LIKE ?";
                                        searchQuery += " OR productcode LIKE ?";
                                        args.add(search);
                                        args.add(search);
                                    }
                                    // splitLength starts at 1 because rank 1 belongs to the whole
                                    // phrase. Each word takes the next rank, and the ELSE takes
                                    // the rank after the last word.
                                    int splitLength = 1;
                                    for (String product : products) {
                                        String likeProduct = "%" + product + "%";
                                        if (searchQuery.length() > 0) {
                                            searchQuery += "OR " + key + " LIKE ?";
                                            searchQuery += " OR productcode LIKE ?";
                                        } else {
                                            searchQuery += " ( " + key + " LIKE ?";
                                            searchQuery += " OR productcode LIKE ?";
                                        }
                                        args.add(likeProduct);
                                        args.add(likeProduct);
                                        splitLength++;
                                        extraOrderByQuery += " WHEN productname LIKE ? OR productcode LIKE ? THEN " + splitLength;
                                        orderArgs.add(likeProduct);
                                        orderArgs.add(likeProduct);
                                    }
                                    // Closes the parenthesis opened with the first LIKE, so the OR
                                    // group stays one condition when it is ANDed with other
                                    // filters.
                                    query += searchQuery + " )";
                                    // With one word there is no phrase rank to build. The CASE
                                    // collected in the loop is therefore discarded in favour of
                                    // alphabetical order, and its arguments are cleared.
                                    if (products.length == 1) {
                                        extraOrderByQuery = "ORDER BY productname ASC ";
                                        orderArgs.clear();
                                    } else {
                                        splitLength++;
                                        extraOrderByQuery += " ELSE " + splitLength + " END";
                                    }
                                } else {
                                    // Any other key is an exact match on the quoted column, with
                                    // the value bound.
                                    query += quoteIdentifier(key) + "=?";
                                    args.add(filterValue);
                                }
                            }
                        }
                    }
                    // The ORDER BY text comes after the WHERE text, so its arguments are appended
                    // after every WHERE argument.
                    if (extraOrderByQuery.length() > 0) {
                        query += " " + extraOrderByQuery;
                        args.addAll(orderArgs);
                    }
                    // The alphabetical default applies only when paging and only if no ranking
                    // ORDER BY was added. With limit 0, a filtered result has no ORDER BY unless
                    // productname added one.
                    if (query.length() > 0 && !query.contains("ORDER BY") && limit != 0) {
                        query += " ORDER BY productname ASC ";
                    }
                    if (query.length() > 0 && limit != 0) {
                        // SQLite's LIMIT offset,count skips offset rows and then returns up to
                        // count rows. For example, startOffset 20 and limit 10 return rows 21 to
                        // 30 of the ordered result.
                        query += " LIMIT " + startOffset + "," + limit;
                    }
                }
            }
            // Both branches run the same statement text, because any ORDER BY and LIMIT are
            // already part of query.
            if (query != null && query.length() > 0) {
                if (limit != 0) {
                    cursor = mdb.rawQuery(" SELECT idbzrcustom,createdBy,createdOn,isActive,isDelete,offlineDataID,parentID,recordCountID,status,updatedBy,updatedOn,bazaarid,userId,organizationId,topitem,productname,description,productcode,processcode,categoryid_name,categoryid,subcategoryid_name,subcategoryid,price,pricebyprice,quantity,packinfo,umsellby,brand,outofstockflag_name,outofstockflag,koshersupervision,koshertstatus_name,koshertstatus,kosherstatus,uom_name,uom,status_name,imageupload,nutritionimageupload,type,isoutofstock,__v,IconImage,IconImage2,MedImage,MedImage2,largeImage,largeImage2,nutritionalURL,lastordertotal,lastorderdate,lastorderquantity,productkey,priceconversion,priceum,previouslyordered FROM Bazaar WHERE "
                            + query, args.toArray(new String[0]));
                } else {
                    cursor = mdb.rawQuery(" SELECT idbzrcustom,createdBy,createdOn,isActive,isDelete,offlineDataID,parentID,recordCountID,status,updatedBy,updatedOn,bazaarid,userId,organizationId,topitem,productname,description,productcode,processcode,categoryid_name,categoryid,subcategoryid_name,subcategoryid,price,pricebyprice,quantity,packinfo,umsellby,brand,outofstockflag_name,outofstockflag,koshersupervision,koshertstatus_name,koshertstatus,kosherstatus,uom_name,uom,status_name,imageupload,nutritionimageupload,type,isoutofstock,__v,IconImage,IconImage2,MedImage,MedImage2,largeImage,largeImage2,nutritionalURL,lastordertotal,lastorderdate,lastorderquantity,productkey,priceconversion,priceum,previouslyordered FROM Bazaar WHERE "
                            + query, args.toArray(new String[0]));
                }

            } else {
                // Without conditions, the whole table is paged by product name. Here limit 0
                // produces LIMIT offset,0, which returns no rows.
                cursor = mdb.rawQuery(" SELECT idbzrcustom,createdBy,createdOn,isActive,isDelete,offlineDataID,parentID,recordCountID,status,updatedBy,updatedOn,bazaarid,userId,organizationId,topitem,productname,description,productcode,processcode,categoryid_name,categoryid,subcategoryid_name,subcategoryid,price,pricebyprice,quantity,packinfo,umsellby,brand,outofstockflag_name,outofstockflag,koshersupervision,koshertstatus_name,koshertstatus,kosherstatus,uom_name,uom,status_name,imageupload,nutritionimageupload,type,isoutofstock,__v,IconImage,IconImage2,MedImage,MedImage2,largeImage,largeImage2,nutritionalURL,lastordertotal,lastorderdate,lastorderquantity,productkey,priceconversion,priceum,previouslyordered FROM Bazaar ORDER BY productname ASC LIMIT "
                        + startOffset + "," + limit, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    /**
     * Wraps a name in double quotes and doubles any quote inside it, so a key such as my"col
     * becomes "my""col" and is read as one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Pages the clients table by _id, using offset and fetch from searchObject. A non-empty
     * customername matches as a substring of either customername or clientnumber. For example,
     * customername ab with offset 0 and fetch 20 binds %ab% twice and returns the first 20
     * matches. Returns null on failure.
     */
    public Cursor getClientsData(JSONObject searchObject) {
        Cursor cursor = null;
        try {
            int offset = Utility.getJsonObjectIntValue(searchObject, "offset");
            int fetch = Utility.getJsonObjectIntValue(searchObject, "fetch");
            String customerName = Utility.getStringObjectValue(searchObject, "customername");
            // With no customername, the same page is taken from every client.
            if (customerName != null && customerName.length() > 0) {
                String filter = " customername  LIKE ?";
                filter += " OR ";
                filter += " clientnumber  LIKE ?";
                filter += "  ORDER BY _id ASC LIMIT " + offset + "," + fetch;
                String likeValue = "%" + customerName + "%";
                cursor = mdb.rawQuery(" SELECT idClient,customerName,clientNumber FROM FalconClients WHERE " + filter, new String[]{likeValue, likeValue});
            } else {
                cursor = mdb.rawQuery(" SELECT idClient,customerName,clientNumber FROM FalconClients ORDER BY _id ASC LIMIT " + offset + "," + fetch, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }


    /**
     * Returns the project rows whose customerID equals the customerid value, with no paging. When
     * customerid is missing or empty, no query runs and null is returned.
     */
    public Cursor getProjectsData(JSONObject searchObject) {
        Cursor cursor = null;
        try {
            Utility.getJsonObjectIntValue(searchObject, "offset");
            Utility.getJsonObjectIntValue(searchObject, "fetch");
            String custmoerId = Utility.getStringObjectValue(searchObject, "customerid");
            if (custmoerId != null && custmoerId.length() > 0) {
                String filter = " customerID =?";
                cursor = mdb.rawQuery(" SELECT idProject,customerID,projectName FROM FalconProjects WHERE " + filter, new String[]{custmoerId});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }


    /**
     * Runs UPDATE Bazaar SET values WHERE filter, with both strings placed into the SQL as given.
     * Callers must pass complete SQL fragments with any literals already quoted. When filter is
     * null or empty, nothing runs and null is returned; otherwise the returned cursor belongs to
     * the caller.
     */
    public Cursor updateBazzar(String filter,String values) {
        Cursor cursor = null;
        try {
            if(filter!=null && filter.length()>0){
                cursor = mdb.rawQuery(" UPDATE Bazaar SET "+values+" WHERE "+filter, null);
                cursor.getCount(); // a raw query runs only when its cursor is read
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    /**
     * No MIME types are declared; every uri reports null.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deletes the rows matching selection from the table chosen by the uri code; a null selection
     * deletes every row. Returns the number of rows deleted, or -1 when mdb is not open.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if(mdb==null){
            return -1;
        }
        int uriType = sURIMatcher.match(uri);
        String tableName = "";
        int rowsDeleted = 0;
        switch (uriType) {
            case USER:
                tableName = "User";
                break;
            case LIVETRACKING:
                tableName = "LiveTracking";
                break;
            case BAZZAR:
                tableName = "Bazaar";
                break;
            case CONTACT:
                tableName = "Contact";
                break;
            case FALCONCLIENTS:
                tableName = "FalconClients";
                break;
            case FALCONPROJECTS:
                tableName = "FalconProjects";
                break;
            case RECENT_MESSAGES:
                tableName = "RecentChatMessage";
                break;
            case GROUP:
                tableName = "Groups";
                break;
            case GROUP_MEMBER:
                tableName = "GroupMember";
                break;
            case GET_AUTHENTICATE_USER:
                tableName = "AuthenticateUser";
                break;
            case CHAT_MESSAGE:
                tableName = "ChatMessage";
                break;
            case CHAT_MESSAGE_TEXT:
                tableName = "ChatMessageText";
                break;
            case CHAT_MESSAGE_FILE:
                tableName = "ChatMessageFile";
                break;
            case GROUP_ACTIVITY:
                tableName = "GroupActivity";
                break;
            case GET_ORGNAIZATION:
                tableName = "Organization";
                break;

            case INTEGRATION:
                tableName = "Integration";
                break;

            case INTEGRATION_COMMAND:
                tableName = "IntegrationCommand";
                break;

            case INTEGRATION_COMMAND_PARAM:
                tableName = "IntegrationCommandParameter";
                break;

            case CHAT_BG:
                tableName = "ChatBG";
                break;

            case REACTION:
                tableName = "Reaction";
                break;

            case REACTION_DETAILS:
                tableName = "ReactionDetails";
                break;

            case EMOJI:
                tableName = "Emoji";
                break;
            case POST_COMMENT:
                tableName = "PostComment";
                break;

            case ORG_FIELD_TAG:
                tableName = "OrgFieldTag";
                break;

            case USER_FIELD_TAG:
                tableName = "UserFieldTag";
                break;
            case SEARCH_HISTORY:
                tableName = "SearchHistory";
                break;
            case TOOLBAR_MENU:
                tableName = "ToolbarMenu";
                break;
            case NOTIFICATION_SETTINGS:
                tableName = "NotificationSettings";
                break;
            case APP_CONFIGS:
                tableName = "AppConfigs";
                break;
            case USER_CONFIG:
                tableName = "UserConfig";
                break;
            case INTEG_FILTER:
                tableName = "IntegrationFilter";
                break;
            case APP_OFFLINE_DATA:
                tableName = "AppOfflineData";
                break;
            case APP_MEDIA_DETAILS:
                tableName = "AppMediaDetails";
                break;
            case VOHRA_PREDICTION_DETAILS:
                tableName = "VPredictionDetails";
                break;
            case INSTALL_BASE_LIST:
                tableName = "InstallBaseList";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // selection and selectionArgs go straight to SQLite, and an SQL error here is not caught,
        // so it reaches the caller.
        rowsDeleted = mdb.delete(tableName,selection, selectionArgs);
        if (rowsDeleted > 0 ) {
            // The appended number is the count of deleted rows, not a row id. Observers registered
            // on uri with descendants, as query cursors are, still hear it. For example, deleting
            // 3 rows notifies uri/3.
            Uri _uri = ContentUris.withAppendedId(uri, rowsDeleted);
            getContext().getContentResolver().notifyChange(_uri, null);
        }
        return rowsDeleted;
    }

    /**
     * CONFLICT_REPLACE deletes any existing row that clashes on a primary or unique key before
     * inserting, so this call works as an upsert. On success it notifies observers and returns uri
     * with the new row id appended. Otherwise it returns the given uri unchanged and sends no
     * notice.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if(mdb==null){
            return null;
        }
        int uriType = sURIMatcher.match(uri);
        String tableName = "";
        switch (uriType) {
            case USER:
                tableName = "User";
                break;
            case LIVETRACKING:
                tableName = "LiveTracking";
                break;
            case BAZZAR:
                tableName = "Bazaar";
                break;
            case CONTACT:
                tableName = "Contact";
                break;
            case FALCONCLIENTS:
                tableName = "FalconClients";
                break;
            case FALCONPROJECTS:
                tableName = "FalconProjects";
                break;
            case RECENT_MESSAGES:
                tableName = "RecentChatMessage";
                break;
            case GROUP:
                tableName = "Groups";
                break;
            case GROUP_MEMBER:
                tableName = "GroupMember";
                break;
            case CHAT_MESSAGE:
                tableName = "ChatMessage";
                break;
            case GET_AUTHENTICATE_USER:
                tableName = "AuthenticateUser";
                break;
            case CHAT_MESSAGE_TEXT:
                tableName = "ChatMessageText";
                break;
            case CHAT_MESSAGE_FILE:
                tableName = "ChatMessageFile";
                break;
            case GROUP_ACTIVITY:
                tableName = "GroupActivity";
                break;
            case GET_ORGNAIZATION:
                tableName = "Organization";
                break;

            case INTEGRATION:
                tableName = "Integration";
                break;

            case INTEGRATION_COMMAND:
                tableName = "IntegrationCommand";
                break;

            case INTEGRATION_COMMAND_PARAM:
                tableName = "IntegrationCommandParameter";
                break;

            case CHAT_BG:
                tableName = "ChatBG";
                break;

            case REACTION:
                tableName = "Reaction";
                break;

            case REACTION_DETAILS:
                tableName = "ReactionDetails";
                break;

            case EMOJI:
                tableName = "Emoji";
                break;
            case POST_COMMENT:
                tableName = "PostComment";
                break;
            case ORG_FIELD_TAG:
                tableName = "OrgFieldTag";
                break;
            case USER_FIELD_TAG:
                tableName = "UserFieldTag";
                break;
            case SEARCH_HISTORY:
                tableName = "SearchHistory";
                break;
            case TOOLBAR_MENU:
                tableName = "ToolbarMenu";
                break;
            case NOTIFICATION_SETTINGS:
                tableName = "NotificationSettings";
                break;
            case APP_CONFIGS:
                tableName = "AppConfigs";
                break;
            case USER_CONFIG:
                tableName = "UserConfig";
                break;
            case INTEG_FILTER:
                tableName = "IntegrationFilter";
                break;
            case APP_OFFLINE_DATA:
                tableName = "AppOfflineData";
                break;
            case APP_MEDIA_DETAILS:
                tableName = "AppMediaDetails";
                break;
            case VOHRA_PREDICTION_DETAILS:
                tableName = "VPredictionDetails";
                break;
            case INSTALL_BASE_LIST:
                tableName = "InstallBaseList";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        long id = mdb.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id > 0) {
            // For example, a new row id of 42 yields uri/42, which is both announced and returned.
            Uri _uri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        return uri;
    }

    /**
     * Returns a cursor registered for change notices on the given uri. It returns null when mdb is
     * not open or when anything throws, including an unsupported uri, whose
     * IllegalArgumentException is caught here. Most codes only set tableName, projection, groupBy
     * or sortOrder and fall through to one SQLiteQueryBuilder call. The raw-query codes and the
     * default POST_COMMENT form build and return their cursor inside the switch.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if(mdb==null){
            return null;
        }
        Cursor cursor = null;
        int uriType = sURIMatcher.match(uri);
        // setTables accepts a full join expression, which lets the joined codes reuse the common
        // query path.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String tableName = null;
        // Stays null except for the two codes that group their results.
        String groupBy = null;
        try {
            switch (uriType) {
                case USER:
                    tableName = "User";
                    break;
                case CONTACT:
                    tableName = "Contact";
                    break;
                // Each message is joined with its text, its file details and its sender's user
                // row. The caller's projection is discarded, and the message row id is returned as
                // ID.
                case CHAT_MESSAGE:
                    tableName = buildChatMessageJoinQuery + " LEFT JOIN User ON (ChatMessage.sender = User.userId)";
                    projection = new String[]{"ChatMessage._id AS ID", "ChatMessage.*", "User.name", "User.emailAddress", "User.profileKey", "User.profileThumbURL", "User.isFavorite", "User.photoUri",
                            "ChatMessageText.message_content", "ChatMessageFile.path", "ChatMessageFile.fileType", "ChatMessageFile.mediaId", "ChatMessageFile.viewCount", "ChatMessageFile.downloadAbortAttempt", "ChatMessageFile.downloadAttempts", "ChatMessageFile.downloadStartDate",
                            "ChatMessageFile.downloadFinishDate", "ChatMessageFile.lastViewDate", "ChatMessageFile.lastDownloadError", "ChatMessageFile.isNeedToUpload", "ChatMessageFile.thumbnail",
                            "ChatMessageFile.uploadedDate", "ChatMessageFile.lastUploadAttemptDate", "ChatMessageFile.lastUploadAttempts", "ChatMessageFile.lastUploadError", "ChatMessageFile.mediaDuration", "ChatMessageFile.fileName", "ChatMessageFile.contentSize",
                            "ChatMessageFile.caption", "ChatMessageFile.comment",
                            "ChatMessageFile.numOfPdfPages"};
                    break;
                // selection and sortOrder are pasted into a subquery on ChatMessage, so filtering
                // and ordering apply to the messages before the joins, and selectionArgs bind the
                // ? marks in selection. selection must be non-empty SQL: a null one becomes the
                // text null, and WHERE null matches no rows. The projection is ignored.
                case CHAT_MESSAGE_RAW_QUERY:

                    String rawQuery = "(SELECT * FROM ChatMessage WHERE " + selection +
                            (!TextUtils.isEmpty(sortOrder) ? " ORDER BY " + sortOrder : " ") + " ) as ChatMessage" +
                            " LEFT JOIN ChatMessageText ON ChatMessage._id = ChatMessageText.chatMessageRowId" +
                            " LEFT JOIN ChatMessageFile ON ChatMessage._id = ChatMessageFile.chatMessageRowId";

                    String query = "SELECT ChatMessage._id AS ID ,ChatMessage.*," +
                            "name,emailAddress,profileKey,profileThumbURL,photoUri," +
                            "message_content,path," +
                            "fileType,mediaId,viewCount,downloadAbortAttempt," +
                            "downloadAttempts,downloadStartDate,downloadFinishDate," +
                            "lastViewDate,lastDownloadError,isNeedToUpload," +
                            "thumbnail,uploadedDate,lastUploadAttemptDate," +
                            "lastUploadAttempts,lastUploadError,mediaDuration," +
                            "fileName,contentSize,caption,comment," +
                            "numOfPdfPages FROM " + rawQuery + " LEFT JOIN User ON (ChatMessage.sender = User.userId) ";
                    cursor = mdb.rawQuery(query, selectionArgs);
                    // Registered so that writes through this provider to the same uri, or to a uri
                    // below it, refresh the cursor.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;

                // Rows are driven by ChatMessageFile, one per file row, each with its message's
                // columns. The subquery is aliased ChatMessage so the outer join can still
                // reference ChatMessage.sender. selection and sortOrder are used as in the
                // previous case.
                case CHAT_MEDIA_MESSAGE_RAW_QUERY:
                    rawQuery = "(SELECT ChatMessage._id AS ID ,ChatMessage.*,path,path," +
                            "fileType,mediaId,viewCount,downloadAbortAttempt," +
                            "downloadAttempts,downloadStartDate,downloadFinishDate," +
                            "lastViewDate,lastDownloadError,isNeedToUpload," +
                            "thumbnail,uploadedDate,lastUploadAttemptDate," +
                            "lastUploadAttempts,lastUploadError,mediaDuration," +
                            "fileName,contentSize,caption,comment," +
                            "numOfPdfPages FROM ChatMessageFile LEFT JOIN ChatMessage ON ChatMessageFile.chatMessageRowId = ChatMessage._id WHERE " + selection +
                            (!TextUtils.isEmpty(sortOrder) ? " ORDER BY " + sortOrder : " ") + ") AS ChatMessage";
                    query = "SELECT ChatMessage._id AS ID ,ChatMessage.*," +
                            "name,emailAddress,profileKey,profileThumbURL," +
                            "photoUri FROM " + rawQuery + " LEFT JOIN User ON (ChatMessage.sender = User.userId) ";
                    cursor = mdb.rawQuery(query, selectionArgs);
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;

                case CHAT_MESSAGE_TEXT:
                    tableName = "ChatMessageText";
                    break;

                // The join adds no undelivered test of its own; which messages come back depends
                // entirely on the caller's selection. No User columns are joined here.
                case GET_UNDELIVERD_MESSAGES:
                    tableName = "ChatMessage LEFT JOIN ChatMessageText ON (ChatMessage._id = ChatMessageText.chatMessageRowId) LEFT JOIN ChatMessageFile ON (ChatMessage._id = ChatMessageFile.chatMessageRowId)";
                    projection = new String[]{"ChatMessage.*", "ChatMessageText.message_content", "ChatMessageFile.path", "ChatMessageFile.fileType", "ChatMessageFile.mediaId", "ChatMessageFile.viewCount", "ChatMessageFile.downloadAbortAttempt", "ChatMessageFile.downloadAttempts", "ChatMessageFile.downloadStartDate",
                            "ChatMessageFile.downloadFinishDate", "ChatMessageFile.lastViewDate", "ChatMessageFile.lastDownloadError", "ChatMessageFile.isNeedToUpload", "ChatMessageFile.thumbnail",
                            "ChatMessageFile.uploadedDate", "ChatMessageFile.lastUploadAttemptDate", "ChatMessageFile.lastUploadAttempts", "ChatMessageFile.lastUploadError", "ChatMessageFile.mediaDuration", "ChatMessageFile.fileName",
                            "ChatMessageFile.caption", "ChatMessageFile.comment", "ChatMessageFile.contentSize"};

                    break;

                // Both codes read plain ChatMessage. The last message or a count comes from the
                // caller's projection, selection and sortOrder.
                case GET_LAST_MESSAGE:
                    tableName = "ChatMessage";
                    break;

                case MESSAGE_COUNT:
                    tableName = "ChatMessage";
                    break;

                // Reads ChatMessageView; the caller's selection chooses the message.
                case GET_MESSAGE_BY_ID:

                    tableName = "ChatMessageView";

                    break;
                // Each recent entry is joined with its message, and its userId is matched against
                // both User.userId and Groups.groupId. An id found in User fills the user columns,
                // and an id found in Groups fills the group columns; the others stay null.
                // selection and sortOrder are both pasted into the SQL and must be supplied.
                case RECENT_MESSAGES_RAW_QUERY:

                    query = "SELECT ChatMessageView._id,RecentChatMessage.*,ChatMessageView.sender,ChatMessageView.target,ChatMessageView.messageId,"
                            + "ChatMessageView.type,ChatMessageView.creationDate,ChatMessageView.sortDate,"
                            + "ChatMessageView.serverReceivedDate,ChatMessageView.updateDate,"
                            + "ChatMessageView.deliveryDate,ChatMessageView.isRead,"
                            + "ChatMessageView.readDate,ChatMessageView.isDelivered,"
                            + "ChatMessageView.syncDate,ChatMessageView.isMail,"
                            + "ChatMessageView.isItem,ChatMessageView.isFavorite,"
                            + "ChatMessageView.isMessageDelete,ChatMessageView.message_content,"
                            + "ChatMessageView.actionTypeId,"
                            + "User.userId,User.roleId,User.personId,"
                            + "User.adressBookContactName,User.name,User.contactName,"
                            + "User.phoneNumber,User.lastSeen,User.photoUri,"
                            + "User.status,User.emailAddress,User.allowedTransmissionMediums,"
                            + "User.AddressbookRecordId,User.isBlocked,User.isOnline,"
                            + "User.isFavorite,User.profileKey,User.profileThumbURL,"
                            + "User.userType,User.deletedDate,User.lSPrivacy,"
                            + "Groups.groupId,Groups.adminUserId,Groups.groupName,"
                            + "Groups.isPublic,Groups.isAcknowledge,Groups.groupProfileThumbURL,"
                            + "Groups.allowedTransmissionMediumTypes,Groups.startMuteTime,"
                            + "Groups.muteForTimeType,Groups.groupProfileKey,"
                            + "Groups.groupProfilePic FROM RecentChatMessage LEFT JOIN ChatMessageView on (RecentChatMessage.messageId = ChatMessageView._id)"
                            + " LEFT JOIN User ON RecentChatMessage.userId = User.userId"
                            + " LEFT JOIN Groups ON RecentChatMessage.userId = Groups.groupId WHERE " + selection + " ORDER BY " + sortOrder;

                    cursor = mdb.rawQuery(query, selectionArgs);
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;

                // selection is required SQL text, and each row carries its _id as ID.
                case INSTALL_BASE_LIST:
                    query = "SELECT _id AS ID ,name,description,location,agencyId,agencyIdName,careAreaId,careAreaIdName,serialId,updatedSerialId,customerId,customerIdName,endUserId,endUserIdName,customerWarrantyExpiryDate,vendorWarrantyExpiryDate,dataObject FROM InstallBaseList WHERE " + selection;
                    cursor = mdb.rawQuery(query, selectionArgs);
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;

                // The join starts from User, so every user row appears, with null message columns
                // when the user has no recent entry. The leading DISTINCT applies to the whole
                // selected row, because the builder joins the projection items with commas after
                // SELECT.
                case RECENT_MESSAGES_ALL:

                    tableName = "User LEFT JOIN ChatMessageViewRecent ON (User.userId = ChatMessageViewRecent.userId) LEFT JOIN Groups ON (ChatMessageViewRecent.userId = Groups.groupId )";

                    projection = new String[]{"DISTINCT ChatMessageViewRecent._id AS _id", "ChatMessageViewRecent.sender",
                            "ChatMessageViewRecent.target", "ChatMessageViewRecent.messageId",
                            "ChatMessageViewRecent.type", "ChatMessageViewRecent.creationDate", "ChatMessageViewRecent.sortDate",
                            "ChatMessageViewRecent.serverReceivedDate", "ChatMessageViewRecent.updateDate", "ChatMessageViewRecent.deliveryDate",
                            "ChatMessageViewRecent.isRead", "ChatMessageViewRecent.readDate", "ChatMessageViewRecent.isDelivered",
                            "ChatMessageViewRecent.syncDate", "ChatMessageViewRecent.isMail", "ChatMessageViewRecent.isItem",
                            "ChatMessageViewRecent.isMessageDelete", "ChatMessageViewRecent.message_content", "ChatMessageViewRecent.actionTypeId",
                            "ChatMessageViewRecent.chatType", "ChatMessageViewRecent.unreadCount",
                            "User.orgID AS organizationId",
                            "User.userId AS userId", "User.roleId AS roleId",
                            "User.personId AS personId", "User.adressBookContactName AS adressBookContactName",
                            "User.name AS name", "User.contactName AS contactName",
                            "User.phoneNumber AS phoneNumber", "User.lastSeen AS lastSeen",
                            "User.photoUri AS photoUri", "User.status AS status",
                            "User.emailAddress AS emailAddress", "User.allowedTransmissionMediums AS allowedTransmissionMediums",
                            "User.AddressbookRecordId AS AddressbookRecordId", "User.isBlocked AS isBlocked",
                            "User.isOnline AS isOnline", "User.isFavorite AS isFavorite",
                            "User.profileKey AS profileKey", "User.profileThumbURL AS profileThumbURL",
                            "User.userType AS userType", "User.deletedDate AS deletedDate",
                            "User.lSPrivacy AS lSPrivacy", "Groups.groupId AS groupId",
                            "Groups.adminUserId AS adminUserId", "Groups.groupName AS groupName",
                            "Groups.isPublic AS isPublic", "Groups.isAcknowledge AS isAcknowledge",
                            "Groups.groupProfileThumbURL AS groupProfileThumbURL", "Groups.allowedTransmissionMediumTypes AS allowedTransmissionMediumTypes",
                            "Groups.startMuteTime AS startMuteTime", "Groups.muteForTimeType AS muteForTimeType",
                            "Groups.groupProfileKey AS groupProfileKey", "Groups.groupProfilePic AS groupProfilePic"};

                    break;


                // The join starts from ChatMessageViewRecent, so only conversations with a recent
                // entry appear, and organizationId is taken unqualified rather than from
                // User.orgID. Insert, update and delete for this code work on RecentChatMessage,
                // while this query reads ChatMessageViewRecent.
                case RECENT_MESSAGES:
                    tableName = "ChatMessageViewRecent LEFT JOIN User ON (ChatMessageViewRecent.userId = User.userId) LEFT JOIN Groups ON (ChatMessageViewRecent.userId = Groups.groupId )";

                    projection = new String[]{"DISTINCT ChatMessageViewRecent._id AS _id",
                            "sender", "target", "messageId", "type",
                            "creationDate", "sortDate",
                            "serverReceivedDate", "updateDate",
                            "deliveryDate", "isRead", "readDate",
                            "isDelivered", "syncDate", "isMail",
                            "isItem", "isMessageDelete",
                            "message_content", "actionTypeId",
                            "chatType", "unreadCount",
                            "organizationId",
                            "User.userId AS userId", "User.roleId AS roleId",
                            "User.personId AS personId", "User.adressBookContactName AS adressBookContactName",
                            "User.name AS name", "User.contactName AS contactName",
                            "User.phoneNumber AS phoneNumber", "User.lastSeen AS lastSeen",
                            "User.photoUri AS photoUri", "User.status AS status",
                            "User.emailAddress AS emailAddress", "User.allowedTransmissionMediums AS allowedTransmissionMediums",
                            "User.AddressbookRecordId AS AddressbookRecordId", "User.isBlocked AS isBlocked",
                            "User.isOnline AS isOnline", "User.isFavorite AS isFavorite",
                            "User.profileKey AS profileKey", "User.profileThumbURL AS profileThumbURL",
                            "User.userType AS userType", "User.deletedDate AS deletedDate",
                            "User.lSPrivacy AS lSPrivacy", "Groups.groupId AS groupId",
                            "Groups.adminUserId AS adminUserId", "Groups.groupName AS groupName",
                            "Groups.isPublic AS isPublic", "Groups.isAcknowledge AS isAcknowledge",
                            "Groups.groupProfileThumbURL AS groupProfileThumbURL", "Groups.allowedTransmissionMediumTypes AS allowedTransmissionMediumTypes",
                            "Groups.startMuteTime AS startMuteTime", "Groups.muteForTimeType AS muteForTimeType",
                            "Groups.groupProfileKey AS groupProfileKey", "Groups.groupProfilePic AS groupProfilePic"};

                    break;
                // Both codes read RecentChatMessage directly. The availability check or the unread
                // total comes from the caller's projection and selection.
                case IS_RECENT_CHAT_AVAILBLE:
                    tableName = "RecentChatMessage";
                    break;

                case GET_UNREAD_MESSAG_COUNT:
                    tableName = "RecentChatMessage";
                    break;

                // Joining User lets the caller filter on, or read, user columns alongside each
                // recent entry.
                case GET_UNREAD_MESSAG_COUNT_V2:
                    tableName = "RecentChatMessage LEFT JOIN User ON (RecentChatMessage.userId = User.userId)";

                    break;
                // Groups joins only when the member is that group's admin, so the Groups columns
                // are non-null on the admin's row alone.
                case GET_GROUP_MEMBER_DETAILS:
                    tableName = "GroupMember LEFT JOIN User ON (GroupMember.memberId = User.userId) LEFT JOIN Groups ON (GroupMember.memberId = Groups.adminUserId AND GroupMember.groupRefId = Groups.groupId)";

                    projection = new String[]{"User.userId", "User.roleId",
                            "User.adressBookContactName", "User.name",
                            "User.contactName", "User.phoneNumber",
                            "User.lastSeen", "User.photoUri",
                            "User.status", "User.emailAddress",
                            "User.allowedTransmissionMediums", "User.AddressbookRecordId",
                            "User.isBlocked", "User.isOnline",
                            "User.personId", "User.profileKey",
                            "User.isFavorite", "User.userType",
                            "User.deletedDate", "User.profileThumbURL",
                            "User.lSPrivacy",
                            "Groups.adminUserId", "Groups.orgID",
                            "Groups.isPublic", "Groups.isAcknowledge", "GroupMember.*"};
                    // Replaces any caller sort. The signed-in user ranks 1 and sorts after
                    // everyone else, who rank 0; the rest sort by lower-cased name. For example,
                    // members Bob and alice plus the signed-in user come back as alice, Bob, then
                    // the signed-in user. The user id is put into the SQL inside single quotes.
                    sortOrder = " CASE WHEN userId IS '" + AuthenticatedUser.currentUser().getUserId() + "' THEN 1 ELSE 0 END,  LOWER(name) ASC";
                    break;

                case GET_UNGROUP_MEMBERS:
                    tableName = "User";

                    break;

                // For example, a selection of AddressbookRecordId yields SELECT ... FROM User
                // GROUP BY AddressbookRecordId with no WHERE clause, returning one row per
                // distinct value.
                case USER_WITH_UNIQUE_ADRESS_BOOK_ID:
                    tableName = "User";
                    // the selection is used as the GROUP BY clause for this uri
                    groupBy = selection;
                    selection = null;
                    break;

                case GROUP:
                    tableName = "Groups";
                    break;

                case GROUP_MEMBER:
                    tableName = "GroupMember";
                    break;
                case GROUP_ACTIVITY:
                    tableName = "GroupActivity";
                    break;

                case GET_AUTHENTICATE_USER:
                    tableName = "AuthenticateUser";
                    break;

                // SQLiteQueryBuilder ANDs this with any caller selection, giving WHERE (userId is
                // not null) AND (selection).
                case GET_VALID_USER_LIST:
                    tableName = "User";
                    queryBuilder.appendWhere("userId is not null");

                    break;
                case GET_ORGNAIZATION:
                    tableName = "Organization";

                    break;

                case INTEGRATION:
                    tableName = "Integration";

                    break;

                case INTEGRATION_COMMAND:
                    tableName = "IntegrationCommand";

                    break;
                case INTEGRATION_COMMAND_PARAM:
                    tableName = "IntegrationCommandParameter";

                    break;

                case CHAT_BG:
                    tableName = "ChatBG";
                    break;

                case REACTION:
                    tableName = "Reaction";
                    break;
                case REACTION_DETAILS:
                    tableName = "ReactionDetails";
                    break;

                // Adds the reacting user's columns to each reaction detail. A reaction whose user
                // is missing keeps null user columns.
                case REACTION_USER_DETAILS:
                    tableName = "ReactionDetails LEFT JOIN User ON (ReactionDetails.userID = User.userId)";

                    break;

                case EMOJI:
                    tableName = "Emoji";
                    break;
                // With no projection, the join runs at once and returns the comment columns plus
                // the author's name and thumbnail. A caller projection instead falls through to
                // the common path over the same join.
                case POST_COMMENT:

                    tableName = "PostComment LEFT JOIN User ON (PostComment.userID = User.userId)";


                    if (projection == null) {
                        groupBy = null;
                        projection = new String[]{"PostComment.*", "User.name", "User.profileThumbURL"};
                        queryBuilder.setTables(tableName);
                        cursor = queryBuilder.query(mdb, projection, selection, selectionArgs, groupBy, null, sortOrder);
                        cursor.setNotificationUri(getContext().getContentResolver(), uri);
                        return cursor;

                    }
                    break;

                case ORG_FIELD_TAG:
                    tableName = "OrgFieldTag";
                    break;

                case USER_FIELD_TAG:
                    tableName = "UserFieldTag";

                    break;

                // The default columns are used only when the caller passes no projection.
                case USER_FILED_TAG_JOIN:
                    tableName = "UserFieldTag LEFT JOIN OrgFieldTag ON (UserFieldTag.tagId = OrgFieldTag.tagId)";

                    if (projection == null) {
                        projection = new String[]{"UserFieldTag.*", "OrgFieldTag.name",
                                "OrgFieldTag.organizationId", "OrgFieldTag.fieldType", "OrgFieldTag.type",
                                "OrgFieldTag.createdBy", "OrgFieldTag.createdAt", "OrgFieldTag.isAppliedToAll"};
                    }
                    break;

                case SEARCH_HISTORY:
                    tableName = "SearchHistory";
                    break;

                case TOOLBAR_MENU:
                    tableName = "ToolbarMenu";
                    break;

                case NOTIFICATION_SETTINGS:
                    tableName = "NotificationSettings";
                    break;

                case APP_CONFIGS:
                    tableName = "AppConfigs";
                    break;

                case USER_CONFIG:
                    tableName = "UserConfig";
                    break;

                case INTEG_FILTER:
                    tableName = "IntegrationFilter";
                    break;

                case APP_OFFLINE_DATA:
                    tableName = "AppOfflineData";
                    break;

                case APP_MEDIA_DETAILS:
                    tableName = "AppMediaDetails";
                    break;

                case VOHRA_PREDICTION_DETAILS:
                    tableName = "VPredictionDetails";
                    break;
                // The caller's projection is replaced. A user with several UserFieldTag rows
                // appears once per tag, and a user with none appears once with null tag columns.
                case USER_BY_FIELD_TAG:
                    tableName = "User LEFT JOIN UserFieldTag ON (User.userId = UserFieldTag.userID) ";

                    projection = new String[]{"User.*", "tagId", "isAdded", "value"};

                    break;

                // Grouping by UserFieldTag.value returns one row per distinct value, and tags with
                // no user value collapse into a single NULL group. SQLite takes each group's other
                // columns from one of its rows.
                case ORG_USER_FIELD_TAG:
                    tableName = "OrgFieldTag LEFT JOIN UserFieldTag ON (OrgFieldTag.tagId = UserFieldTag.tagId )";
                    groupBy = "UserFieldTag.value";

                    break;

                default:
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
            // The common path for every code that only set tableName and options above.
            queryBuilder.setTables(tableName);
            cursor = queryBuilder.query(mdb, projection, selection, selectionArgs, groupBy, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            // tableName is logged so the failing code can be identified; the cursor is then
            // discarded and null returned.
            LogUtility.printErrorMessage("ContentProvider :: query() :: Table :- " + tableName + ":: Exception :-" + e.getMessage());
            e.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Updates the rows matching condition in the table chosen by the uri code; a null condition
     * updates every row. Returns the count, or -1 when mdb is not open. When the count is above
     * zero, it notifies uri with the count appended.
     */
    @Override
    public int update(Uri uri, ContentValues contentVals, String condition, String[] conditionArgs) {
        if(mdb==null){
            return -1;
        }
        int uriType = sURIMatcher.match(uri);
        int updatedCount = 0;
        String tableName;
        switch (uriType) {
            case USER:
                tableName = "User";
                break;
            case CONTACT:
                tableName = "Contact";
                break;
            case CHAT_MESSAGE:
                tableName = "ChatMessage";
                break;
            case CHAT_MESSAGE_TEXT:
                tableName = "ChatMessageText";
                break;
            case CHAT_MESSAGE_FILE:
                tableName = "ChatMessageFile";
                break;
            case RECENT_MESSAGES:
                tableName = "RecentChatMessage";
                break;
            case GROUP:
                tableName = "Groups";
                break;
            case GROUP_MEMBER:
                tableName = "GroupMember";
                break;
            case GET_AUTHENTICATE_USER:
                tableName = "AuthenticateUser";
                break;
            case GROUP_ACTIVITY:
                tableName = "GroupActivity";
                break;
            case GET_ORGNAIZATION:
                tableName = "Organization";
                break;

            case INTEGRATION:
                tableName = "Integration";
                break;

            case INTEGRATION_COMMAND:
                tableName = "IntegrationCommand";
                break;

            case INTEGRATION_COMMAND_PARAM:
                tableName = "IntegrationCommandParameter";
                break;

            case CHAT_BG:
                tableName = "ChatBG";
                break;

            case REACTION:
                tableName = "Reaction";
                break;

            case REACTION_DETAILS:
                tableName = "ReactionDetails";
                break;

            case EMOJI:
                tableName = "Emoji";
                break;

            case POST_COMMENT:
                tableName = "PostComment";
                break;

            case ORG_FIELD_TAG:
                tableName = "OrgFieldTag";
                break;

            case USER_FIELD_TAG:
                tableName = "UserFieldTag";
                break;
            case SEARCH_HISTORY:
                tableName = "SearchHistory";
                break;
            case TOOLBAR_MENU:
                tableName = "ToolbarMenu";
                break;
            case NOTIFICATION_SETTINGS:
                tableName = "NotificationSettings";
                break;
            case APP_CONFIGS:
                tableName = "AppConfigs";
                break;
            case USER_CONFIG:
                tableName = "UserConfig";
                break;
            case INTEG_FILTER:
                tableName = "IntegrationFilter";
                break;
            case APP_OFFLINE_DATA:
                tableName = "AppOfflineData";
                break;
            case APP_MEDIA_DETAILS:
                tableName = "AppMediaDetails";
                break;

            case VOHRA_PREDICTION_DETAILS:
                tableName = "VPredictionDetails";
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        updatedCount = mdb.update(tableName, contentVals, condition, conditionArgs);
        if (updatedCount > 0 ) {
            Uri _uri = ContentUris.withAppendedId(uri, updatedCount);
            getContext().getContentResolver().notifyChange(_uri, null);
        }
        return updatedCount;
    }

    /**
     * Replays a text dump of INSERT OR REPLACE statements into the database in one transaction,
     * then deletes the file. Lines are gathered into a buffer until it holds ");" and the next
     * line either starts a new INSERT OR REPLACE INTO or the file ends. A statement that fails is
     * printed and skipped; the rest still run and are committed.
     */
    public void writeDataToDatabase(File file) {
        StringBuilder sb = new StringBuilder();
        BufferedReader row_reader = null;
        try {
            row_reader = new BufferedReader(new FileReader(file));
            // All statements share one transaction, so none of the dump becomes visible until
            // every line has been read and the commit is made.
            mdb.beginTransaction();
            // The loop keeps one line of look-ahead in nextLine, because whether the buffer is a
            // finished statement depends on the line that follows.
            String line = row_reader.readLine();
            String nextLine;
            while (line != null) {
                nextLine = row_reader.readLine();
                try {
                    sb.append(line);
                    int nlIndex = sb.toString().lastIndexOf(");");
                    // For example, take the lines INSERT OR REPLACE INTO User VALUES('a', then
                    // 'b'); then INSERT OR REPLACE INTO Groups. The first line lacks ");" and gets
                    // a newline. The second completes the buffer, and since the next line starts
                    // an insert, the two-line statement runs.
                    if (sb.toString().startsWith("INSERT OR REPLACE INTO")) {

                        if (nlIndex == -1) {
                            sb.append("\n");
                        } else if (nextLine == null || nextLine.startsWith("INSERT OR REPLACE INTO")) {

                            String s = sb.toString();
                            sb.setLength(0);

                            // Statements into ChatMessage itself, not ChatMessageText or
                            // ChatMessageFile, get an explicit list of 28 columns. The dump's
                            // values are therefore assigned to those columns in this order,
                            // whatever the table's own column order is.
                            if (!s.startsWith("INSERT OR REPLACE INTO ChatMessageText") && !s.startsWith("INSERT OR REPLACE INTO ChatMessageFile")
                                    && s.startsWith("INSERT OR REPLACE INTO ChatMessage")) {
                                s = s.replace("INSERT OR REPLACE INTO ChatMessage", "INSERT OR REPLACE INTO ChatMessage(" +
                                        "\"_id\"," +
                                        "\"orgID\"," +
                                        "\"sender\"," +
                                        "\"target\"," +
                                        "\"messageId\"," +
                                        "\"type\"," +
                                        "\"chatMessageType\"," +
                                        "\"creationDate\"," +
                                        "\"serverReceivedDate\"," +
                                        "\"readDate\"," +
                                        "\"readNotifiedDate\"," +
                                        "\"deliveryDate\"," +
                                        "\"deliveryNotifiedDate\"," +
                                        "\"sortDate\"," +
                                        "\"updateDate\"," +
                                        "\"syncDate\"," +
                                        "\"isRead\"," +
                                        "\"isDelivered\"," +
                                        "\"messageScore\"," +
                                        "\"mentions\"," +
                                        "\"updatedBy\"," +
                                        "\"addedAction\"," +
                                        "\"actionTypeId\"," +
                                        "\"mapAppMessageKey\"," +
                                        "\"IntegrationId\"," +
                                        "\"jsonData\"," +
                                        "\"isTask\"," +
                                        "\"isMessageDelete\")");
                            }

                            // A failure here is caught just below, so a bad row is lost without
                            // stopping the import.
                            mdb.execSQL(s);

                            sb.setLength(0);
                        } else {
                            // A ");" inside a value, on a line that is not the statement's last,
                            // leads here. A newline is added and gathering continues until an
                            // insert line or the end of the file follows.
                            sb.append("\n");
                        }
                    } else {
                        // Buffered text that does not start with the insert prefix is dropped, so
                        // comments, blank lines and other statements in the dump are ignored.
                        sb.setLength(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                line = nextLine;
            }
            // Reached only when reading finished without an I/O error; otherwise endTransaction
            // below rolls everything back.
            mdb.setTransactionSuccessful();
        } catch (FileNotFoundException e) {
            LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : file not found error");
            e.printStackTrace();
        } catch (IOException e) {
            LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : read database init file error");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This check is needed because opening the file can fail before beginTransaction, and
            // endTransaction without a transaction would throw.
            if (mdb.inTransaction()) {
                mdb.endTransaction();
            }
            if (row_reader != null) {
                try {
                    row_reader.close();
                } catch (IOException e) {
                    LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : buffer reader close error");
                    e.printStackTrace();
                }
            }
            // The file is deleted whether or not the import succeeded.
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * Gathers statements the same way as the File version, with three differences. The ChatMessage
     * column list has 26 names, leaving out IntegrationId and jsonData. Statements into
     * RecentChatMessage are read but not run. The stream is closed here, so the caller must not
     * reuse it.
     */
    public void writeDataToDatabase(InputStream buffer) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader row_reader = new BufferedReader(new InputStreamReader(buffer));
            mdb.beginTransaction();
            String line = row_reader.readLine();
            String nextLine;
            while (line != null) {
                nextLine = row_reader.readLine();
                try {
                    sb.append(line);
                    int nlIndex = sb.toString().lastIndexOf(");");
                    if (sb.toString().startsWith("INSERT OR REPLACE INTO")) {

                        if (nlIndex == -1) {
                            sb.append("\n");
                        } else if (nextLine == null || nextLine.startsWith("INSERT OR REPLACE INTO")) {

                            String s = sb.toString();
                            sb.setLength(0);

                            if (!s.startsWith("INSERT OR REPLACE INTO ChatMessageText") && !s.startsWith("INSERT OR REPLACE INTO ChatMessageFile")
                                    && s.startsWith("INSERT OR REPLACE INTO ChatMessage")) {
                                s = s.replace("INSERT OR REPLACE INTO ChatMessage", "INSERT OR REPLACE INTO ChatMessage(" +
                                        "\"_id\"," +
                                        "\"orgID\"," +
                                        "\"sender\"," +
                                        "\"target\"," +
                                        "\"messageId\"," +
                                        "\"type\"," +
                                        "\"chatMessageType\"," +
                                        "\"creationDate\"," +
                                        "\"serverReceivedDate\"," +
                                        "\"readDate\"," +
                                        "\"readNotifiedDate\"," +
                                        "\"deliveryDate\"," +
                                        "\"deliveryNotifiedDate\"," +
                                        "\"sortDate\"," +
                                        "\"updateDate\"," +
                                        "\"syncDate\"," +
                                        "\"isRead\"," +
                                        "\"isDelivered\"," +
                                        "\"messageScore\"," +
                                        "\"mentions\"," +
                                        "\"updatedBy\"," +
                                        "\"addedAction\"," +
                                        "\"actionTypeId\"," +
                                        "\"mapAppMessageKey\"," +
                                        "\"isTask\"," +
                                        "\"isMessageDelete\")");
                            }
                            // RecentChatMessage inserts are skipped in this loader only; the other
                            // two loaders run them.
                            if (!s.startsWith("INSERT OR REPLACE INTO RecentChatMessage")) {
                                mdb.execSQL(s);
                            }

                            sb.setLength(0);
                        } else {
                            sb.append("\n");
                        }
                    } else {
                        sb.setLength(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                line = nextLine;
            }
            mdb.setTransactionSuccessful();
        } catch (FileNotFoundException e) {
            LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : file not found error");
            e.printStackTrace();
        } catch (IOException e) {
            LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : read database init file error");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mdb.endTransaction();
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : buffer reader close error");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads a sync payload whose first line is a JSON header and whose remaining lines are INSERT
     * OR REPLACE INTO or Delete from statements. The header is applied before the statements run,
     * and its sync values are saved only after the transaction is marked successful. Per-statement
     * errors are printed, reported through sendExceptionLog and skipped.
     */
    public void writeDataToDatabaseGcmV2(InputStream buffer) {
        try {
            // Write-ahead logging lets readers on other connections continue while this long write
            // holds the database. A failure to enable it is ignored and the import goes on.
            mdb.enableWriteAheadLogging();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader row_reader = new BufferedReader(new InputStreamReader(buffer));

            // Non-exclusive mode begins an IMMEDIATE transaction, which blocks other writers but,
            // with write-ahead logging, does not block readers.
            mdb.beginTransactionNonExclusive();

            // The header line is never treated as SQL. A missing first line gives null, whose
            // parse fails inside parseJsonResponseParamsFromFile and is only logged.
            String firstLine = row_reader.readLine();

            parseJsonResponseParamsFromFile(firstLine);

            String line = row_reader.readLine();
            String nextLine;
            while (line != null) {
                nextLine = row_reader.readLine();
                try {
                    sb.append(line);
                    int nlIndex = sb.toString().lastIndexOf(");");
                    // The start test upper-cases the buffer when checking for the insert prefix
                    // but matches Delete from exactly, while the next-line test below matches both
                    // prefixes exactly. A statement counts as finished only once the buffer
                    // contains ");".
                    if (sb.toString().toUpperCase().startsWith("INSERT OR REPLACE INTO") ||
                            sb.toString().startsWith("Delete from")) {

                        if (nlIndex == -1) {
                            sb.append("\n");
                        } else if (nextLine == null || nextLine.startsWith("INSERT OR REPLACE INTO") || nextLine.startsWith("Delete from")) {

                            String s = sb.toString();
                            sb.setLength(0);

                            if (!s.startsWith("INSERT OR REPLACE INTO ChatMessageText") && !s.startsWith("INSERT OR REPLACE INTO ChatMessageFile")
                                    && s.startsWith("INSERT OR REPLACE INTO ChatMessage")) {
                                // The column list here has 30 names, adding isMail and clickEvents
                                // before isMessageDelete.
                                s = s.replace("INSERT OR REPLACE INTO ChatMessage", "INSERT OR REPLACE INTO ChatMessage(" +
                                        "\"_id\"," +
                                        "\"orgID\"," +
                                        "\"sender\"," +
                                        "\"target\"," +
                                        "\"messageId\"," +
                                        "\"type\"," +
                                        "\"chatMessageType\"," +
                                        "\"creationDate\"," +
                                        "\"serverReceivedDate\"," +
                                        "\"readDate\"," +
                                        "\"readNotifiedDate\"," +
                                        "\"deliveryDate\"," +
                                        "\"deliveryNotifiedDate\"," +
                                        "\"sortDate\"," +
                                        "\"updateDate\"," +
                                        "\"syncDate\"," +
                                        "\"isRead\"," +
                                        "\"isDelivered\"," +
                                        "\"messageScore\"," +
                                        "\"mentions\"," +
                                        "\"updatedBy\"," +
                                        "\"addedAction\"," +
                                        "\"actionTypeId\"," +
                                        "\"mapAppMessageKey\"," +
                                        "\"IntegrationId\"," +
                                        "\"jsonData\"," +
                                        "\"isTask\"," +
                                        "\"isMail\"," +
                                        "\"clickEvents\"," +
                                        "\"isMessageDelete\")");
                            }

                            mdb.execSQL(s);
                            // Each executed statement is also passed, together with the
                            // connection, to the current user's updateAuthenticatedUser inside the
                            // same transaction.
                            AuthenticatedUser.currentUser().updateAuthenticatedUser(s, mdb);

                            sb.setLength(0);
                        } else {
                            sb.append("\n");
                        }
                    } else {
                        sb.setLength(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    KinsisLog.sendExceptionLog("SynomexContentProvider :: writeDataToDatabaseGcmV2 :: " + e.getMessage());
                }
                line = nextLine;
            }

            // Committing first means the sync date is saved only for a payload that was read to
            // the end. If reading throws, this line is skipped and endTransaction rolls the work
            // back.
            mdb.setTransactionSuccessful();

            saveLastMessageSyncDate(firstLine);
        } catch (FileNotFoundException e) {
            LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : file not found error");
            KinsisLog.sendExceptionLog("SynomexContentProvider :: writeDataToDatabaseGcmV2 :: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : read database init file error");
            KinsisLog.sendExceptionLog("SynomexContentProvider :: writeDataToDatabaseGcmV2 :: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            KinsisLog.sendExceptionLog("SynomexContentProvider :: writeDataToDatabaseGcmV2 :: " + e.getMessage());
        } finally {
            mdb.endTransaction();
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    LogUtility.printErrorMessage(SynomexContentProvider.class.getSimpleName() + " : buffer reader close error");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses the header line and hands the same object to each processing step in turn. The steps
     * share one try, so an exception in one skips the steps after it, and any failure is printed
     * and reported rather than thrown.
     */
    public void parseJsonResponseParamsFromFile(String line) {
        try {
            JSONObject jsonObject = new JSONObject(line);
            GetChatMessagesV5.processReloadAppConfigData(jsonObject);
            GetChatMessagesV5.saveIntegartionUrls(jsonObject);
            GetChatMessagesV5.parseIntegrationAppVersion(jsonObject);
            GetChatMessagesV5.processToEnableOrSendLog(jsonObject);
            GetChatMessagesV5.parseATACFlag(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            KinsisLog.sendExceptionLog("SynoMexContentProvider :: parseJsonResponseParamsFromFile " + e.getMessage());
        }
    }

    /**
     * Reads header key A as the UTC sync date and B as the value stored under sst. A converted
     * date of 0 is replaced by the current time, and a missing A makes the group-updates date fall
     * back to now, formatted as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. User data is saved only when a
     * current user exists, but the broadcasts and the change notice on the recent-messages uri are
     * sent either way.
     */
    private void saveLastMessageSyncDate(String response) {
        try {
            AuthenticatedUser userModel = AuthenticatedUser.currentUser();
            JSONObject jsonObject = new JSONObject(response);
            // The cast throws if A is present but is not a string. That exception, like any here,
            // is caught and reported, and everything after it is skipped.
            String syncDate = (String) Utility.getJsonObjectValue(jsonObject, "A");
            long lastSyncDate = Utility.convertUTCDateToLocalDate(syncDate);
            String sst = (String) Utility.getJsonObjectValue(jsonObject, "B");
            if (userModel != null) {
                userModel.saveLastSyncMessageDateAndSyncContactTime(lastSyncDate == 0 ? SynomexHelper.getCurrentDateTimeInMS() : lastSyncDate);
                new SynomexPref(App.getInstance().getApplicationContext()).setGroupUpdatesSinceDate(syncDate == null ? Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") : syncDate);
                new SynomexPref(App.getInstance().getApplicationContext()).setValue("sst", sst);
                userModel.updateAuthenticatedUser();
            }
            App.getInstance().getApplicationContext().sendBroadcast(new Intent("${applicationId}.ACTION_UPDATE_PROFILE"));
            ChatManager.sendBroadcastPeopleGroupUpdate(App.getInstance().getApplicationContext());
            App.getInstance().getApplicationContext().sendBroadcast(new Intent("${applicationId}.UPDATE_INTEGRATION_CMD_RECEIVER"));
            // Notifying the recent-messages uri makes cursors registered on it, or on a uri below
            // it, requery.
            App.getInstance().getApplicationContext().getContentResolver().notifyChange(Tables.RecentMessageTableModel.CONTENT_URI, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            KinsisLog.sendExceptionLog("SynoMexContentProvider :: saveLastMessageSyncDate " + ex.getMessage());
        }
    }


    /**
     * Runs one statement in its own transaction. Any error is printed and swallowed, the
     * transaction is then rolled back, and the caller gets no sign of the failure.
     */
    public void execSQL(String query) {
        try {
            mdb.beginTransaction();
            mdb.execSQL(query);
            mdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mdb.endTransaction();
        }
    }
}
