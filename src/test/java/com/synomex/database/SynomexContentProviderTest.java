/*
 * These tests check the app's content provider against its SQLite schema, through the
 * ContentResolver with table-path URIs and through the provider's own methods. They cover raw SQL,
 * joined-path queries, bazaar search with filters, ranking and paging, and client, project and
 * location searches. They also cover line-based SQL imports from a file or stream, and the sync
 * import, whose first line is a JSON header read into preferences, config and the active user's
 * last sync date. setUp reaches the provider through the resolver once, then keeps its singleton
 * for direct calls.
 */
package com.synomex.database;

import static com.synomex.database.Tables.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.synomex.App;
import com.synomex.ServerRule;
import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SynomexContentProviderTest {

    /**
     * The first line of a sync import, ending in a newline. A feeds the active user's
     * lastSyncMessageDate and groupUpdatesSinceDate, B feeds sst, and the other fields feed
     * preferences and the app config.
     */
    static final String HEADER = "{\"A\":\"2024-05-01T10:00:00.000Z\",\"B\":\"sst-1\",\"appConfigs\":{\"appIntID\":\"int-9\"},"
            + "\"integrationUrls\":[\"x\"],\"integrationAppVersion\":\"3\",\"enableLog\":\"true\",\"ATAC\":true}\n";

    @Rule
    public ServerRule server = new ServerRule();
    private SynomexContentProvider provider;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Robolectric creates the provider the manifest registers on its first use, as the App's screens do
        resolver = App.getInstance().getContentResolver();
        // Also checks that each test starts with an empty user table.
        assertEquals(0, query(PATH_USER_TABLE, null, null).size());
        provider = SynomexContentProvider.getInstance();
    }

    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        // Closes the cursor when done. getColumnIndexOrThrow fails the test if the cursor lacks
        // the column.
        try (Cursor c = cursor) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }

    private List<String> query(String path, String column, String selection, String... args) {
        Uri uri = Uri.withAppendedPath(SynomexContentProvider.CONTENT_URI, path);
        // A null column reads _id. A null projection and sort select all columns in the provider's
        // default order.
        return column(resolver.query(uri, null, selection, args, null), column == null ? "_id" : column);
    }

    private static String message(int count) {
        // Fills _id 5 and four text values.
        StringBuilder sb = new StringBuilder("INSERT OR REPLACE INTO ChatMessage VALUES(5,'o1','u1','g1','m5'");
        // Pads with 1s so count is the total number of values; for example, message(28) gives 5 +
        // 23 values.
        for (int i = 5; i < count; i++) {
            sb.append(",1");
        }
        return sb.append(");\n").toString();
    }

    @Test
    public void resolverInsertsQueriesUpdatesAndDeletesThroughTableUri() {
        Uri users = Uri.withAppendedPath(SynomexContentProvider.CONTENT_URI, PATH_USER_TABLE);
        ContentValues values = new ContentValues();
        values.put("name", "Ann");
        // The first row in the empty table gets id 1, appended to the table URI.
        assertEquals(users + "/1", resolver.insert(users, values).toString());
        values.put("name", "Bea");
        assertEquals(1, resolver.update(users, values, "_id = ?", new String[]{"1"}));
        assertEquals("[Bea]", query(PATH_USER_TABLE, "name", null).toString());
        assertEquals(1, resolver.delete(users, null, null));
        // A path segment after the table name is expected to be rejected.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(Uri.withAppendedPath(users, "Nothing"), values));
    }

    @Test
    public void joinedQueriesRunOnTheSchema() {
        AuthenticatedUser.createNewAndDeactivateAll();
        for (String sql : new String[]{"INSERT INTO User(userId, name) VALUES('u1', 'Ann')",
                "INSERT INTO Groups(groupId, groupName, adminUserId) VALUES('g1', 'Team', 'u1')",
                "INSERT INTO GroupMember(groupRefId, memberId) VALUES('g1', 'u1')",
                "INSERT INTO ChatMessage(_id, sender, messageId) VALUES(1, 'u1', 'm1')",
                "INSERT INTO ChatMessageText(chatMessageRowId, message_content) VALUES(1, 'hi')",
                "INSERT INTO ChatMessageFile(chatMessageRowId, path) VALUES(1, '/p.jpg')",
                "INSERT INTO RecentChatMessage(userId, messageId, unreadCount) VALUES('u1', 1, 2)",
                "INSERT INTO ReactionDetails(userID) VALUES('u1')", "INSERT INTO PostComment(userID) VALUES('u1')",
                "INSERT INTO OrgFieldTag(tagId, name) VALUES('t1', 'Color')",
                "INSERT INTO UserFieldTag(userID, tagId, value) VALUES('u1', 't1', 'red')",
                "INSERT INTO InstallBaseList(name) VALUES('u1')"}) {
            provider.execSQL(sql);
        }
        // Each case holds path, selection, column and expected value. A selection is bound to
        // "u1", and each path must return exactly one row with that value.
        String[][] cases = {{PATH_CHAT_MESSAGE_TABLE, null, "path", "/p.jpg"},
                {PATH_CHAT_MESSAGE_TABLE_RAW_QUERY, "sender = ?", "message_content", "hi"},
                {PATH_CHAT_MEDIA_MESSAGE_TABLE_RAW_QUERY, "sender = ?", "name", "Ann"},
                {PATH_MESSAGE_TABLE_MESSAGE_BY_ID, null, "message_content", "hi"},
                {PATH_RECENT_MESSAGE_DETAILS_TABLE_RAW_QUERY, "RecentChatMessage.userId = ?", "message_content", "hi"},
                {PATH_RECENT_MESSAGE_DETAILS_TABLE, null, "message_content", "hi"},
                {PATH_RECENT_MESSAGE_DETAILS_TABLE_ALL, null, "unreadCount", "2"},
                {PATH_GET_GROUP_MEMBER_DETAILS_TABLE, null, "adminUserId", "u1"},
                {PATH_REACTION_USER_DETAILS, null, "name", "Ann"}, {PATH_POST_COMMENT, null, "name", "Ann"},
                {PATH_USER_FILED_TAG_JOIN, null, "name", "Color"}, {PATH_USER_BY_FIELD_TAG_TABLE, null, "value", "red"},
                {PATH_ORG_USER_FIELD_TAG, null, "value", "red"}, {PATH_INSTALL_BASE_LIST, "name = ?", "ID", "1"}};
        for (String[] c : cases) {
            List<String> rows = c[1] == null ? query(c[0], c[2], null) : query(c[0], c[2], c[1], "u1");
            // The path is the failure message, so a failing case names itself.
            assertEquals(c[0], "[" + c[3] + "]", rows.toString());
        }
    }

    private String bazaar(String filters, int offset, int limit) throws Exception {
        JSONObject options = new JSONObject().put("filters", new JSONObject(filters)).put("startOffset", offset).put("limit", limit);
        return column(provider.getBazzar(options), "idbzrcustom").toString();
    }

    @Test
    public void bazaarSearchFiltersRanksPagesAndUpdates() throws Exception {
        provider.execSQL("INSERT INTO Bazaar(idbzrcustom, productname, categoryid, lastorderdate) VALUES('b1', 'red apple juice',"
                + " 'fruit', '2024'), ('b2', 'green apple', 'fruit', ''), ('b3', 'red pepper', 'veg', ''), ('b4', 'plain bread', 'bakery', '')");
        // Only b1 has a last order date. A limit of 0 is expected to return all matches, not none.
        assertEquals("[b1]", bazaar("{previouslyordered:'true'}", 0, 0));
        // Not previously ordered, within the listed categories, which leaves b2 and b3.
        assertEquals("[b2, b3]", bazaar("{previouslyordered:'false',categoryid:['fruit','veg']}", 0, 10));
        // b1 holds both words and ranks first; b3 (red) is expected before b2 (apple).
        assertEquals("[b1, b3, b2]", bazaar("{categoryid:'All',productname:'red apple'}", 0, 10));
        assertEquals("[b2]", bazaar("{productname:'apple'}", 0, 1));
        assertEquals("[b2, b1]", bazaar("{productname:'apple',categoryid:'fruit'}", 0, 10));
        // Skips two results of the 'New' listing and returns the next two.
        assertEquals("[b1, b3]", bazaar("{categoryid:'New'}", 2, 2));

        // Takes the WHERE and SET parts as strings; the returned cursor is closed at once.
        provider.updateBazzar("idbzrcustom = 'b4'", "price = '9'").close();
        // The _id filter is expected to select the row whose idbzrcustom is b4.
        JSONObject options = new JSONObject().put("filters", new JSONObject().put("_id", "b4"));
        assertEquals("[9]", column(provider.getBazzar(options), "price").toString());
    }

    @Test
    public void clientsProjectsAndLocationsAreSearched() throws Exception {
        for (String sql : new String[]{"INSERT INTO FalconClients(idClient, customerName, clientNumber)"
                + " VALUES('c1', 'Acme', '100'), ('c2', 'Bolt', '200'), ('c3', 'Cog', '300')",
                "INSERT INTO FalconProjects(idProject, customerID, projectName) VALUES('p1', 'c2', 'Roof')",
                "INSERT INTO LiveTracking(_id) VALUES(1), (2)"}) {
            provider.execSQL(sql);
        }
        // 'bol' matches part of Bolt's name, and '30' matches part of client number 300. With no
        // filter, offset 1 and fetch 2 return the second and third clients.
        for (String[] c : new String[][]{{"[c2]", "{customername:'bol',fetch:5}"}, {"[c3]", "{customername:'30',fetch:5}"},
                {"[c2, c3]", "{offset:1,fetch:2}"}}) {
            assertEquals(c[0], column(provider.getClientsData(new JSONObject(c[1])), "idClient").toString());
        }
        assertEquals("[Roof]", column(provider.getProjectsData(new JSONObject("{customerid:'c2'}")), "projectName").toString());
        // With no customerid, no cursor is returned at all.
        assertNull(provider.getProjectsData(new JSONObject()));
        // Locations come back newest _id first.
        assertEquals("[2, 1]", column(provider.getAllLocation(), "_id").toString());
    }

    @Test
    public void fileAndStreamImportsRunStatementsSpreadOverLines() throws Exception {
        File file = File.createTempFile("sync", ".txt");
        // The leading junk line is expected to be skipped. The text value 'a);\nb' holds ");" and
        // a newline inside quotes, so the statement spans two lines and must not end at that ");".
        Files.write(file.toPath(), ("junk\n" + message(28) + "INSERT OR REPLACE INTO ChatMessageText(chatMessageRowId,"
                + " message_content) VALUES(5, 'a);\nb');\n").getBytes());
        provider.writeDataToDatabase(file);
        // The source file is expected to be deleted after import.
        assertFalse(file.exists());
        assertEquals("[a);\nb]", query(PATH_CHAT_MESSAGE_TABLE, "message_content", null).toString());

        provider.writeDataToDatabase(new ByteArrayInputStream((message(26).replace("(5,", "(6,")
                + "INSERT OR REPLACE INTO RecentChatMessage(userId) VALUES('u1');\n").getBytes()));
        assertEquals("[5, 6]", query(PATH_CHAT_MESSAGE_TABLE, null, null).toString());
        // The RecentChatMessage row from the stream is expected not to count for this path.
        assertEquals("[]", query(PATH_RECENT_MESSAGE_DETAILS_IS_RECORD_AVAILABLE, null, null).toString());
    }

    @Test
    public void syncImportReadsHeaderAndSavesLastSyncDateForUser() {
        AuthenticatedUser.createNewAndDeactivateAll();
        // Row 99 exists before the import; the import's Delete statement is expected to remove it.
        provider.execSQL("INSERT INTO ChatMessage(_id) VALUES(99)");
        provider.writeDataToDatabaseGcmV2(new ByteArrayInputStream((HEADER + message(30)
                + "Delete from ChatMessage where _id IN (99);\n").getBytes()));

        assertEquals("[5]", query(PATH_CHAT_MESSAGE_TABLE, null, null).toString());
        // The epoch milliseconds of the header's A timestamp, stored on the active user.
        assertEquals("[1714557600000]", query(PATH_AUTHENTICATE_USER, "lastSyncMessageDate", "isActive = 1").toString());
        SynomexPref pref = new SynomexPref(App.getInstance());
        assertEquals("sst-1 2024-05-01T10:00:00.000Z [\"x\"] 3 true", pref.getValue("sst") + " " + pref.getValue("groupUpdatesSinceDate")
                + " " + pref.getValue("integrationUrls") + " " + pref.getValue("integrationAppVersion") + " " + pref.getValue("enableLog"));
        assertTrue(pref.isShowATAC());
        assertEquals("int-9", AppConfigManager.getAppConfig().getAppIntID());
    }

    @Test
    public void startSyncImportsTheUsersFileFromTheSyncHost() throws Exception {
        // The sync file is served at sync/<userId>.txt, so the pref below must name u7.
        server.file("sync/u7.txt", HEADER + message(30));
        new SynomexPref(App.getInstance()).setValue("userId", "u7");
        AuthenticatedUser.createNewAndDeactivateAll();

        App.startSync();

        // startSync runs off the main thread, so the test idles until the imported message shows
        // up.
        ServerRule.waitFor(() -> query(PATH_CHAT_MESSAGE_TABLE, "sender", null).contains("u1"));
        assertEquals("[1714557600000]", query(PATH_AUTHENTICATE_USER, "lastSyncMessageDate", "isActive = 1").toString());
    }
}
