/*
 * Holds the path strings that, appended to the content provider's base URI, name each table or
 * each special request the provider answers. A plain name such as "Emoji" addresses a whole table,
 * while a name with a slash keeps a table's prefix and adds a request name after it. The shown
 * model classes build their URIs from these with Uri.withAppendedPath, and the nested class holds
 * one such URI already built.
 */
package com.synomex.database;

import android.net.Uri;

/**
 * Paths of the content provider's URIs, one for each kind of request it answers.
 * A URI is SynomexContentProvider.CONTENT_URI with one of these appended.
 */
public class Tables {

    /**
     * Each value becomes part of a URI, so changing a string changes which URI every caller of
     * that constant addresses; the User paths share the "User" prefix and differ only in the
     * suffix after the slash.
     */
    public static final String PATH_USER_TABLE = "User";
    public static final String PATH_USER_TABLE_WITH_UNIQUE_ADRESS_BOOK_ID = "User/uniqueAddressBookId";
    public static final String PATH_USER_TABLE_GET_VALID_USER_LIST = "User/validUserList";
    public static final String PATH_USER_BY_FIELD_TAG_TABLE = "User/byFieldTag";
    public static final String PATH_GET_UNGROUP_MEMBERS_TABLE = "User/ungroupMembers";
    public static final String PATH_CONTACT_TABLE = "Contact";
    public static final String PATH_LIVETRACKING_TABLE = "LiveTracking";
    public static final String PATH_BAZZAR_TABLE = "Bazaar";
    public static final String PATH_FALCON_CLIENTS_TABLE = "FalconClients";
    public static final String PATH_FALCON_PROJECTS_TABLE = "FalconProjects";

    /**
     * Besides the bare table name, six ChatMessage paths add a suffix after a slash;
     * withAppendedPath keeps the slash, so "ChatMessage/count" becomes two more path segments of
     * the URI.
     */
    public static final String PATH_CHAT_MESSAGE_TABLE = "ChatMessage";
    public static final String PATH_CHAT_MESSAGE_TABLE_RAW_QUERY = "ChatMessage/rawQuery";
    public static final String PATH_CHAT_MEDIA_MESSAGE_TABLE_RAW_QUERY = "ChatMessage/mediaRawQuery";
    public static final String PATH_MESSAGE_TABLE_UNDELIVERED_MESSAGE = "ChatMessage/undelivered";
    public static final String PATH_MESSAGE_TABLE_MESSAGE_BY_ID = "ChatMessage/byId";
    public static final String PATH_MESSAGE_TABLE_GET_LAST_MESSAGE = "ChatMessage/lastMessage";
    public static final String PATH_MESSAGE_TABLE_MESSAGE_COUNT = "ChatMessage/count";
    public static final String PATH_CHAT_MESSAGE_TEXT_TABLE = "ChatMessageText";
    public static final String PATH_CHAT_MESSAGE_FILE_TABLE = "ChatMessageFile";

    /**
     * RecentChatMessage has one bare path and five suffixed ones; the bare path is the one
     * RecentMessageTableModel builds its URI from.
     */
    public static final String PATH_RECENT_MESSAGE_DETAILS_TABLE = "RecentChatMessage";
    public static final String PATH_RECENT_MESSAGE_DETAILS_TABLE_ALL = "RecentChatMessage/all";
    public static final String PATH_RECENT_MESSAGE_DETAILS_TABLE_RAW_QUERY = "RecentChatMessage/rawQuery";
    public static final String PATH_RECENT_MESSAGE_DETAILS_IS_RECORD_AVAILABLE = "RecentChatMessage/isRecordAvailable";
    public static final String PATH_RECENT_MESSAGE_GET_UNREAD_COUNT = "RecentChatMessage/unreadCount";
    public static final String PATH_RECENT_MESSAGE_GET_UNREAD_COUNT_V2 = "RecentChatMessage/unreadCountV2";

    public static final String PATH_GROUP_TABLE = "Groups";
    public static final String PATH_GROUP_MEMBER_TABLE = "GroupMember";
    public static final String PATH_GET_GROUP_MEMBER_DETAILS_TABLE = "GroupMember/details";
    public static final String PATH_GROUP_ACTIVTY_TABLE = "GroupActivity";

    /**
     * From here on most paths are single table names; the shown models use AuthenticateUser,
     * Organization, Emoji, AppConfigs and AppMediaDetails.
     */
    public static final String PATH_AUTHENTICATE_USER = "AuthenticateUser";
    public static final String PATH_ORGNAZATION_TABLE = "Organization";
    public static final String PATH_INTEGRATION = "Integration";
    public static final String PATH_INTEGRATION_COMMAND = "IntegrationCommand";
    public static final String PATH_INTEGRATION_COMMAND_PARAMETER = "IntegrationCommandParameter";
    public static final String PATH_INTEG_FILTER_TABLE = "IntegrationFilter";
    public static final String PATH_CHAT_BG = "ChatBG";
    public static final String PATH_REACTION = "Reaction";
    public static final String PATH_REACTION_DETAILS = "ReactionDetails";
    /**
     * Like the ChatMessage suffixes, this path and the OrgFieldTag and UserFieldTag paths with a
     * slash below keep a table prefix and add a request name after it.
     */
    public static final String PATH_REACTION_USER_DETAILS = "ReactionDetails/user";
    public static final String PATH_EMOJI = "Emoji";
    public static final String PATH_POST_COMMENT = "PostComment";
    public static final String PATH_ORG_FIELD_TAG = "OrgFieldTag";
    public static final String PATH_ORG_USER_FIELD_TAG = "OrgFieldTag/userFieldTag";
    public static final String PATH_USER_FIELD_TAG = "UserFieldTag";
    public static final String PATH_USER_FILED_TAG_JOIN = "UserFieldTag/orgFieldTag";
    public static final String PATH_SEARCH_HISTORY = "SearchHistory";
    public static final String PATH_TOOLBAR_MENU = "ToolbarMenu";
    public static final String PATH_NOTIFICATION_SETTINGS = "NotificationSettings";
    public static final String PATH_APP_CONFIGS_TABLE = "AppConfigs";
    public static final String PATH_USER_CONFIG_TABLE = "UserConfig";
    public static final String PATH_APP_OFFLINE_DATA = "AppOfflineData";
    public static final String PATH_APP_MEDIA_DETAILS = "AppMediaDetails";
    public static final String PATH_VOHRA_PREDICTION_DETAILS = "VPredictionDetails";
    public static final String PATH_INSTALL_BASE_LIST = "InstallBaseList";

    /**
     * Gives callers a ready URI for the RecentChatMessage path, so they need not join it
     * themselves.
     */
    public static class RecentMessageTableModel {
        /**
         * Evaluated once, when the nested class is initialised, from the provider's base URI plus
         * "RecentChatMessage".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(SynomexContentProvider.CONTENT_URI, PATH_RECENT_MESSAGE_DETAILS_TABLE);
    }
}
