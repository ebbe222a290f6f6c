package com.synomex.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.synomex.database.SynomexContentProvider;
import com.synomex.database.Tables;
import com.synomex.emoji.model.Emojicon;
import com.synomex.pref.SynomexPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmojiIconManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SynomexPref pref = new SynomexPref(app);
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        // Robolectric keeps static fields between the tests of one sandbox, and the singleton
        // holds the previous test's context and preferences.
        ReflectionHelpers.setStaticField(EmojiIconManager.class, "sInstance", null);
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private void finishTask() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> storedShortcodes() {
        List<String> codes = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(SynomexContentProvider.CONTENT_URI, Tables.PATH_EMOJI);
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, "_id ASC")) {
            while (cursor.moveToNext()) {
                codes.add(cursor.getString(cursor.getColumnIndexOrThrow("shortcode")));
            }
        }
        return codes;
    }

    @Test
    public void firstRunImportsTheAssetLaterRunsReadTheTable() {
        new Emojicon(":old:", "people").save(app);
        EmojiIconManager manager = EmojiIconManager.getInstance(app);

        manager.loadEmojiIcon();
        assertTrue(manager.isRunningTask());
        finishTask();
        assertFalse(manager.isRunningTask());

        assertEquals(List.of(":smile:", ":wink:", ":dog:", ":pizza:"), storedShortcodes());
        assertNotEquals(-1, pref.getLastEmojiIconSyncDate());
        assertEquals(2, manager.getEmojiIconByCategory("people").length);
        assertEquals(1, manager.getEmojiIconByCategory("food").length);
        assertEquals(0, manager.getEmojiIconByCategory("travel").length);

        new Emojicon(":cat:", "nature").save(app);
        manager.loadEmojiIcon();

        assertEquals(2, manager.getEmojiIconByCategory("nature").length);
        assertEquals(5, storedShortcodes().size());
    }

    @Test
    public void unreadableAssetKeepsStoredIconsAndLeavesTheDateUnset() {
        new Emojicon(":old:", "people").save(app);
        final Context noAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        EmojiIconManager manager = EmojiIconManager.getInstance(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return noAssets;
            }
        });

        manager.loadEmojiIcon();
        finishTask();

        assertEquals(List.of(":old:"), storedShortcodes());
        assertEquals(-1, pref.getLastEmojiIconSyncDate());
        assertEquals(0, manager.getEmojiIconByCategory("people").length);
    }
}
