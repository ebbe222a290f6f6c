/*
 * Creates and upgrades the app's SQLite database through Android's SQLiteOpenHelper. onCreate runs
 * each statement of SCHEMA in order, building every table and then the two chat views. onUpgrade
 * has no step-by-step migration: it drops every table and view listed in sqlite_master and then
 * calls onCreate, so any version change starts from an empty database. The name and version come
 * from BuildConfig, and raising the version makes the next open run onUpgrade.
 */
package com.synomex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synomex.BuildConfig;

import java.util.ArrayList;
import java.util.List;

public class SynomexDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Every table gets this same key column. AUTOINCREMENT keeps row ids from being reused after
     * deletes and makes SQLite keep its own sqlite_sequence table, which onUpgrade's query skips.
     * The name _id is the one Android's CursorAdapter classes require in their cursors.
     */
    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT";

    // Tables first, then the views built on them. ChatMessage's columns are those of the sync
    // file's INSERT OR REPLACE lists; the columns read unqualified by the provider's joins
    // (User's name..., ChatMessageFile's path..., the recent view's sender...) live in one table only.
    static final String[] SCHEMA = {
            "CREATE TABLE AuthenticateUser (" + ID + ", userId TEXT, token TEXT, isActive INTEGER DEFAULT 0, isTermsAndConditionAccepted INTEGER DEFAULT 0, lastSyncMessageDate INTEGER DEFAULT 0, syncContactTime INTEGER DEFAULT 0)",
            "CREATE TABLE AppConfigs (" + ID + ", appIntID TEXT, defaultIntCmdName TEXT, isEnableTermsCondition INTEGER DEFAULT 0, jsonData TEXT)",
            "CREATE TABLE Organization (" + ID + ", orgID TEXT, name TEXT, subDomain TEXT, isActive INTEGER DEFAULT 0)",
            "CREATE TABLE AppMediaDetails (" + ID + ", fileName TEXT UNIQUE, offlineDataID TEXT, imageType INTEGER DEFAULT 0, fileSizeBytes TEXT, instructionNumber INTEGER DEFAULT 0, uploadStatus INTEGER DEFAULT 0, imageCaption TEXT, mediaID TEXT, filePath TEXT, s3FilePath TEXT, appID TEXT)",
            "CREATE TABLE Emoji (" + ID + ", shortcode TEXT, category TEXT)",
            "CREATE TABLE User (" + ID + ", userId TEXT, orgID TEXT, roleId TEXT, personId TEXT, name TEXT, contactName TEXT, adressBookContactName TEXT, AddressbookRecordId TEXT, phoneNumber TEXT, emailAddress TEXT, lastSeen INTEGER, photoUri TEXT, status TEXT, allowedTransmissionMediums TEXT, isBlocked INTEGER DEFAULT 0, isOnline INTEGER DEFAULT 0, isFavorite INTEGER DEFAULT 0, profileKey TEXT, profileThumbURL TEXT, userType INTEGER DEFAULT 0, deletedDate INTEGER, lSPrivacy INTEGER DEFAULT 0)",
            "CREATE TABLE ChatMessage (" + ID + ", orgID TEXT, sender TEXT, target TEXT, messageId TEXT, type INTEGER, chatMessageType INTEGER, creationDate INTEGER, serverReceivedDate INTEGER, readDate INTEGER, readNotifiedDate INTEGER, deliveryDate INTEGER, deliveryNotifiedDate INTEGER, sortDate INTEGER, updateDate INTEGER, syncDate INTEGER, isRead INTEGER DEFAULT 0, isDelivered INTEGER DEFAULT 0, messageScore INTEGER, mentions TEXT, updatedBy TEXT, addedAction TEXT, actionTypeId INTEGER, mapAppMessageKey TEXT, IntegrationId TEXT, jsonData TEXT, isTask INTEGER DEFAULT 0, isMail INTEGER DEFAULT 0, clickEvents TEXT, isMessageDelete INTEGER DEFAULT 0, isItem INTEGER DEFAULT 0, isFavorite INTEGER DEFAULT 0)",
            "CREATE TABLE ChatMessageText (" + ID + ", chatMessageRowId INTEGER, message_content TEXT)",
            "CREATE TABLE ChatMessageFile (" + ID + ", chatMessageRowId INTEGER, path TEXT, fileType TEXT, mediaId TEXT, viewCount INTEGER DEFAULT 0, downloadAbortAttempt INTEGER DEFAULT 0, downloadAttempts INTEGER DEFAULT 0, downloadStartDate INTEGER, downloadFinishDate INTEGER, lastViewDate INTEGER, lastDownloadError TEXT, isNeedToUpload INTEGER DEFAULT 0, thumbnail TEXT, uploadedDate INTEGER, lastUploadAttemptDate INTEGER, lastUploadAttempts INTEGER DEFAULT 0, lastUploadError TEXT, mediaDuration INTEGER, fileName TEXT, contentSize INTEGER, caption TEXT, comment TEXT, numOfPdfPages INTEGER DEFAULT 0)",
            "CREATE TABLE RecentChatMessage (" + ID + ", userId TEXT, messageId INTEGER, chatType INTEGER, unreadCount INTEGER DEFAULT 0, organizationId TEXT)",
            "CREATE TABLE Groups (" + ID + ", groupId TEXT, orgID TEXT, adminUserId TEXT, groupName TEXT, isPublic INTEGER DEFAULT 0, isAcknowledge INTEGER DEFAULT 0, groupProfileKey TEXT, groupProfileThumbURL TEXT, groupProfilePic TEXT, allowedTransmissionMediumTypes TEXT, startMuteTime INTEGER, muteForTimeType INTEGER)",
            "CREATE TABLE GroupMember (" + ID + ", groupRefId TEXT, memberId TEXT)",
            "CREATE TABLE ReactionDetails (" + ID + ", userID TEXT)",
            "CREATE TABLE PostComment (" + ID + ", userID TEXT)",
            "CREATE TABLE OrgFieldTag (" + ID + ", tagId TEXT, organizationId TEXT, name TEXT, fieldType TEXT, type TEXT, createdBy TEXT, createdAt TEXT, isAppliedToAll INTEGER DEFAULT 0)",
            "CREATE TABLE UserFieldTag (" + ID + ", userID TEXT, tagId TEXT, isAdded INTEGER DEFAULT 0, value TEXT)",
            "CREATE TABLE FalconClients (" + ID + ", idClient TEXT, customerName TEXT, clientNumber TEXT)",
            "CREATE TABLE FalconProjects (" + ID + ", idProject TEXT, customerID TEXT, projectName TEXT)",
            "CREATE TABLE Bazaar (" + ID + ", idbzrcustom TEXT, createdBy TEXT, createdOn TEXT, isActive INTEGER DEFAULT 0, isDelete INTEGER DEFAULT 0, offlineDataID TEXT, parentID TEXT, recordCountID TEXT, status TEXT, updatedBy TEXT, updatedOn TEXT, bazaarid TEXT, userId TEXT, organizationId TEXT, topitem TEXT, productname TEXT, description TEXT, productcode TEXT, processcode TEXT, categoryid_name TEXT, categoryid TEXT, subcategoryid_name TEXT, subcategoryid TEXT, price TEXT, pricebyprice TEXT, quantity TEXT, packinfo TEXT, umsellby TEXT, brand TEXT, outofstockflag_name TEXT, outofstockflag TEXT, koshersupervision TEXT, koshertstatus_name TEXT, koshertstatus TEXT, kosherstatus TEXT, uom_name TEXT, uom TEXT, status_name TEXT, imageupload TEXT, nutritionimageupload TEXT, type TEXT, isoutofstock TEXT, __v TEXT, IconImage TEXT, IconImage2 TEXT, MedImage TEXT, MedImage2 TEXT, largeImage TEXT, largeImage2 TEXT, nutritionalURL TEXT, lastordertotal TEXT, lastorderdate TEXT DEFAULT '', lastorderquantity TEXT, productkey TEXT, priceconversion TEXT, priceum TEXT, previouslyordered TEXT)",
            "CREATE TABLE InstallBaseList (" + ID + ", name TEXT, description TEXT, location TEXT, agencyId TEXT, agencyIdName TEXT, careAreaId TEXT, careAreaIdName TEXT, serialId TEXT, updatedSerialId TEXT, customerId TEXT, customerIdName TEXT, endUserId TEXT, endUserIdName TEXT, customerWarrantyExpiryDate TEXT, vendorWarrantyExpiryDate TEXT, dataObject TEXT)",
            "CREATE TABLE LiveTracking (" + ID + ")",
            "CREATE TABLE Contact (" + ID + ")",
            "CREATE TABLE GroupActivity (" + ID + ")",
            "CREATE TABLE Integration (" + ID + ")",
            "CREATE TABLE IntegrationCommand (" + ID + ")",
            "CREATE TABLE IntegrationCommandParameter (" + ID + ")",
            "CREATE TABLE IntegrationFilter (" + ID + ")",
            "CREATE TABLE ChatBG (" + ID + ")",
            "CREATE TABLE Reaction (" + ID + ")",
            "CREATE TABLE SearchHistory (" + ID + ")",
            "CREATE TABLE ToolbarMenu (" + ID + ")",
            "CREATE TABLE NotificationSettings (" + ID + ")",
            "CREATE TABLE UserConfig (" + ID + ")",
            "CREATE TABLE AppOfflineData (" + ID + ")",
            "CREATE TABLE VPredictionDetails (" + ID + ")",
            "CREATE VIEW ChatMessageView AS SELECT ChatMessage.*, ChatMessageText.message_content AS message_content"
                    + " FROM ChatMessage LEFT JOIN ChatMessageText ON ChatMessageText.chatMessageRowId = ChatMessage._id",
            // _id is the message's row (RecentChatMessage.messageId), messageId the message's own id
            "CREATE VIEW ChatMessageViewRecent AS SELECT RecentChatMessage.messageId AS _id, RecentChatMessage.userId AS userId,"
                    + " RecentChatMessage.chatType AS chatType, RecentChatMessage.unreadCount AS unreadCount, RecentChatMessage.organizationId AS organizationId,"
                    + " M.sender AS sender, M.target AS target, M.messageId AS messageId, M.type AS type, M.creationDate AS creationDate,"
                    + " M.sortDate AS sortDate, M.serverReceivedDate AS serverReceivedDate, M.updateDate AS updateDate, M.deliveryDate AS deliveryDate,"
                    + " M.isRead AS isRead, M.readDate AS readDate, M.isDelivered AS isDelivered, M.syncDate AS syncDate, M.isMail AS isMail,"
                    + " M.isItem AS isItem, M.isMessageDelete AS isMessageDelete, M.message_content AS message_content, M.actionTypeId AS actionTypeId"
                    + " FROM RecentChatMessage LEFT JOIN ChatMessageView M ON RecentChatMessage.messageId = M._id"
    };

    public SynomexDatabaseHelper(Context context) {
        // Nothing is opened here: SQLiteOpenHelper creates or upgrades the file on the first
        // getReadableDatabase or getWritableDatabase call. The null factory gives default cursors.
        super(context, BuildConfig.DB_NAME, null, BuildConfig.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so one failing statement rolls back
        // the whole schema and the open fails. ChatMessageView reads ChatMessage and
        // ChatMessageText, and ChatMessageViewRecent reads RecentChatMessage and ChatMessageView,
        // which sets the order of the last two statements. Both views use LEFT JOIN. A message
        // without a text row still appears with a null message_content, and a message with several
        // text rows appears once per row. A recent entry whose message row is gone still appears,
        // with null message columns.
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
    }

    /**
     * All tables are dropped, so stored chats, users, configs and media details are gone after an
     * upgrade. A lower version never reaches this method, because SQLiteOpenHelper's default
     * onDowngrade throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // views sort before tables ('view' > 'table'), so nothing is dropped while a view needs it
        List<String> drops = new ArrayList<>();
        // Names are read from the database rather than from SCHEMA, so tables from an older schema
        // that SCHEMA no longer lists are removed too. sqlite_ tables such as sqlite_sequence
        // belong to SQLite and cannot be dropped, and android_metadata is Android's locale table,
        // so both are excluded.
        Cursor cursor = db.rawQuery("SELECT type, name FROM sqlite_master WHERE type IN ('table', 'view')"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata' ORDER BY type DESC", null);
        try {
            while (cursor.moveToNext()) {
                // Builds either DROP TABLE or DROP VIEW. The double quotes keep a name valid as an
                // identifier even when it is an SQL keyword or holds unusual characters.
                drops.add("DROP " + cursor.getString(0).toUpperCase() + " IF EXISTS \"" + cursor.getString(1) + "\"");
            }
        } finally {
            // All statements are collected and the cursor is closed before any DROP runs, so the
            // schema is not changed while it is still being read.
            cursor.close();
        }
        for (String drop : drops) {
            db.execSQL(drop);
        }
        // The schema is rebuilt in the same transaction as the drops, so if any statement fails
        // the old database is left as it was.
        onCreate(db);
    }
}
