/*
 * These Robolectric tests drive the annotation screen by sending built multi-touch events to the
 * overlay view and reading back what it draws through a recording Canvas. Every event gets a
 * timestamp 20 ms later than the one before. Shape tests check taps, arrows, colours, undo and
 * pinch resizing. The camera tests first run the camera screen end to end: they save a bitmap,
 * open the annotation screen from the camera's list, and wait on the main looper until the local
 * server holds the upload. They then check what Next and the bin button save, delete and report
 * back to the camera's web page.
 */
package com.synomex.AdvanceCamera;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.recyclerview.widget.*;

import com.google.android.material.tabs.TabLayout;
import com.synomex.AdvanceCamera.activity.*;
import com.synomex.AdvanceCamera.utils.*;
import com.synomex.R;
import com.synomex.ServerRule;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AnnotationsTest {

    /**
     * Runs before each test to start the local server and point the host settings at it; the
     * upload checks read files under its root folder.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Keeps the circles ({x, y, radius, colour}) and the number of paths a view draws. */
    static class Drawn extends Canvas {
        /**
         * Each entry holds four floats. The colour int is stored as a float and cast back later;
         * the four colours tested fit exactly in a float's 24-bit mantissa, so the cast restores
         * them unchanged.
         */
        final List<float[]> circles = new ArrayList<>();
        /**
         * Counts drawPath calls; the arrow tests expect two calls for each arrow that is kept and
         * none for one that is dropped.
         */
        int paths;

        @Override
        public void drawCircle(float x, float y, float radius, Paint paint) {
            // The paint's colour is read at draw time, so each circle records the colour it was
            // drawn with.
            circles.add(new float[]{x, y, radius, paint.getColor()});
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            paths++;
        }
    }

    /**
     * Reassigned by open, so each test works on the screen it built last.
     */
    private AddAnotations activity;
    private View overlay;
    /**
     * Event clock shared by all touches in a test, raised by 20 before each event so the first
     * event is at 20.
     */
    private long time;
    /**
     * Current x of the second finger during a pinch, moved by spread.
     */
    private float x2;

    private void open(Intent intent) {
        // visible() lays out the views, so they have a size before the test draws or touches them.
        activity = Robolectric.buildActivity(AddAnotations.class, intent).setup().visible().get();
        // Runs the tasks posted during setup before the overlay is looked up or touched.
        shadowOf(Looper.getMainLooper()).idle();
        // The view that takes touches and draws the shapes is the frame's child at index 1.
        overlay = ((FrameLayout) activity.findViewById(R.id.canvasView)).getChildAt(1);
    }

    private void open() {
        // Gives the camera screen's static bitmap a blank 40 x 30 image before the annotation
        // screen is built from it.
        AdvanceCameraActivity.bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        open(new Intent(RuntimeEnvironment.getApplication(), AddAnotations.class).putExtra("spaceId", "s1")
                .putExtra("bazarId", "b1").putExtra("fileName", "p.jpg").putExtra("filePath", "/none/p.jpg"));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private Drawn drawn() {
        Drawn canvas = new Drawn();
        overlay.draw(canvas);
        return canvas;
    }

    private static float dp(float value) {
        return value * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    }

    /** Sends one event with a finger at each x, y pair. */
    private void touch(int action, float... xy) {
        // Each x, y pair is one finger, so an odd trailing value is ignored.
        int n = xy.length / 2;
        PointerProperties[] ids = new PointerProperties[n];
        PointerCoords[] at = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new PointerProperties();
            // Pointer ids match array indexes, so the second finger always has id 1.
            ids[i].id = i;
            at[i] = new PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // The remaining arguments set meta state, button state, unit precision, device, edge
        // flags, source and flags to plain values, and downTime stays 0.
        overlay.dispatchTouchEvent(obtain(0, time += 20, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float x, float y) {
        touch(ACTION_DOWN, x, y);
        touch(ACTION_UP, x, y);
    }

    private void drag(float y0, float x1, float y1) {
        // Every drag starts at x 10, so the arrow length is measured from (10, y0).
        touch(ACTION_DOWN, 10, y0);
        touch(ACTION_MOVE, x1, y1);
        touch(ACTION_UP, x1, y1);
    }

    /** Puts a finger on 100, 100 and a second one 200 px plus 40dp right of it. */
    private void pinch() {
        touch(ACTION_DOWN, 100, 100);
        x2 = 300;
        // The second finger's index 1 is shifted into the action's pointer-index bits, and both
        // fingers are listed with their positions.
        touch(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 100, 100, x2, 100);
        // Takes the first move after the second finger goes down. The tests measure later spreads
        // from the distance this leaves, 200 px plus 40dp.
        spread(dp(40));
    }

    /** Moves the second finger by step px; gives the first circle's radius. */
    private float spread(float step) {
        // The second finger's x is updated before the event, so each call adds to the spread. The
        // test expects a circle to exist at index 0 by then.
        touch(ACTION_MOVE, 100, 100, x2 += step, 100);
        return drawn().circles.get(0)[2];
    }

    private int icon(int id) {
        // getCreatedFromResId gives the drawable resource the icon was inflated from, so icons
        // compare as resource ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertCircles(float... xy) {
        List<float[]> seen = drawn().circles;
        // The count is checked first. Then only x and y are compared in draw order with zero
        // tolerance; radius and colour are ignored.
        assertEquals(xy.length / 2, seen.size());
        for (int i = 0; i < seen.size(); i++) {
            assertArrayEquals(new float[]{xy[2 * i], xy[2 * i + 1]}, Arrays.copyOf(seen.get(i), 2), 0);
        }
    }

    @Test
    public void tapMakesCircleOrMovesTheOneUnderIt() {
        open();
        tap(100, 100);
        assertCircles(100, 100);
        // (110, 105) is about 11.2 px from the circle, inside the 20dp radius that shapeRules
        // shows, so the circle moves there instead of a second one appearing.
        tap(110, 105);
        assertCircles(110, 105);
        // Far from the first circle, so a second circle is added after it.
        tap(300, 300);
        assertCircles(110, 105, 300, 300);
    }

    @Test
    public void arrowToolKeepsALongDragAndDropsAShortOne() {
        open();
        click(R.id.imageArrowPointer);
        // an arrow of exactly 150 px is dropped, a longer one kept
        drag(10, 100, 130);
        assertEquals(0, drawn().paths);
        // Moving one pixel lower gives sqrt(90² + 121²) ≈ 150.8 px, which is long enough to keep.
        drag(10, 100, 131);
        assertEquals(2, drawn().paths);
    }

    @Test
    public void colourButtonsSwitchColourAndIcons() {
        open();
        int[] buttons = {R.id.imageRoundRed, R.id.imageRoundBlue, R.id.imageRoundYellow, R.id.imageRoundGrey};
        int[][] icons = {{R.drawable.ic_inactive_red, R.drawable.ic_active_red}, {R.drawable.ic_inactive_blue,
                R.drawable.ic_active_blue}, {R.drawable.ic_inactive_yellow, R.drawable.ic_active_yellow},
                {R.drawable.ic_inactive_white, R.drawable.ic_active_white}};
        int[] colours = {Color.RED, Color.BLUE, Color.YELLOW, Color.WHITE};
        // Before any click, the grey button shows the active white icon, so white is the starting
        // colour.
        assertEquals(icons[3][1], icon(buttons[3]));
        for (int i = 0; i < 4; i++) {
            click(buttons[i]);
            for (int j = 0; j < 4; j++) {
                // After each click, only the clicked button may show its active icon, and all
                // others must show their inactive one.
                assertEquals(icons[j][i == j ? 1 : 0], icon(buttons[j]));
            }
            // Taps at x 50, 150, 250 and 350, each 100 px apart, so each tap adds a new circle and
            // circle i has the colour just chosen.
            tap(100 * i + 50, 50);
            assertEquals(colours[i], (int) drawn().circles.get(i)[3]);
        }
    }

    @Test
    public void undoRemovesNewestShapeAndNothingOnNone() {
        open();
        // Undo with no shapes must not fail.
        click(R.id.imageundo);
        tap(100, 100);
        click(R.id.imageArrowPointer);
        // A 190 px vertical arrow, longer than 150, so it is kept.
        drag(10, 10, 200);
        click(R.id.imageundo);
        assertEquals(0, drawn().paths);
        assertCircles(100, 100);
        // The first undo removes the circle; the second runs on an empty list again.
        click(R.id.imageundo);
        click(R.id.imageundo);
        assertCircles();
    }

    @Test
    public void closeFinishes() {
        open();
        click(R.id.closeAnotations);
        assertTrue(activity.isFinishing());
    }

    /** Starts the camera screen, saves a photo through it and opens the annotations from its list. */
    private AdvanceCameraActivity annotateCapturedPhoto() throws Exception {
        // Written with single quotes that are turned into double quotes when passed in. The test
        // expects step and nextButtonCallback to show up again in the camera's callback script.
        String data = "{'bazaarid':'b1','spaceNameArr':[{'spaceid':'s1','name':'Hall','floor':'F1'}],'addNewSpacePage':"
                + "'a.html','currentSpacePage':'c.html','previewAllSpacePage':'p.html','step':'0','nextPage':'goNext',"
                + "'nextButtonCallback':'onUploaded','offlineDataID':'o1','tokenKey':'tk','secretKey':'sk'}";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        AdvanceCameraActivity camera = Robolectric.buildActivity(AdvanceCameraActivity.class, new Intent()
                .putExtra("data", data.replace('\'', '"'))
                .putExtra("modelObj", "{\"appID\":\"app1\",\"callbackfunction\":\"onPhoto\"}")).setup().get();
        // Saves a blank bitmap through the camera screen's saver, then waits until the image count
        // shows 1.
        new ImageSaver("b1", "s1", "", camera, "", 1).execute(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        TextView count = camera.findViewById(R.id.textImageCount);
        ServerRule.waitFor(() -> count.getText().toString().equals("1"));
        // Opening image 0 starts the annotation screen; its intent is replayed into open.
        camera.onImageClick(0);
        open(shadowOf(camera).getNextStartedActivity());
        // Waits until the first upload arrives whole, then deletes it so the Next test sees only
        // the upload made after annotating.
        File uploaded = uploaded();
        ServerRule.waitFor(() -> uploaded.length() == photo().length());
        uploaded.delete();
        return camera;
    }

    private File photo() {
        // The photo path comes from the intent the camera screen built, not from the one in
        // open().
        return new File(activity.getIntent().getStringExtra("filePath"));
    }

    private File uploaded() {
        // The local server keeps uploads under uploads/ with the photo's file name.
        return new File(server.root, "uploads/" + photo().getName());
    }

    private static String script(AdvanceCameraActivity camera) {
        // Gives the last JavaScript the camera's web view evaluated; the tests read the callbacks
        // from it.
        return shadowOf((WebView) camera.findViewById(R.id.advancewebView)).getLastEvaluatedJavascript();
    }

    @Test
    public void nextSavesPhotoWithShapesUnderSameNameAndCameraReportsAndUploadsIt() throws Exception {
        AdvanceCameraActivity camera = annotateCapturedPhoto();
        tap(60, 60);
        ((EditText) activity.findViewById(R.id.editTextComment)).setText("Cracked tile");
        click(R.id.annotationNextCall);

        assertTrue(activity.isFinishing());
        // Waits for both the callback carrying the typed comment and the new upload, which must
        // again match the photo's length.
        ServerRule.waitFor(() -> script(camera).contains("\"comment\":\"Cracked tile\"")
                && uploaded().length() == photo().length());
        // The step is expected as the number 0, though the camera got it as the string "0".
        assertTrue(script(camera).startsWith("javascript:onUploaded({\"step\":0,"));
        View frame = activity.findViewById(R.id.canvasView);
        Bitmap saved = BitmapFactory.decodeFile(photo().getPath());
        // The saved photo takes the canvas frame's size, not the 40 x 30 of the captured bitmap.
        assertEquals(frame.getWidth() + "x" + frame.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        assertArrayEquals(Files.readAllBytes(photo().toPath()), Files.readAllBytes(uploaded().toPath()));
    }

    @Test
    public void binDeletesPhotoAndTellsCameraPage() throws Exception {
        AdvanceCameraActivity camera = annotateCapturedPhoto();
        click(R.id.imagebin);

        // The photo is expected to be gone straight after the click, before the looper runs.
        assertFalse(photo().exists());
        // The callback script is only read after the posted main-looper tasks have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:deleteAnotationSpaceImage({\"step\":0})", script(camera));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryNoteShowsGalleryAndNoteTabsOfTwoColumnImageGrids() {
        GalleryNoteActivity screen = Robolectric.buildActivity(GalleryNoteActivity.class).setup().visible().get();
        TabLayout tabs = screen.findViewById(R.id.tabMode);
        int[] grids = {R.id.recyclerviewGallery, R.id.recyclerviewNote};
        assertEquals(2, tabs.getTabCount());
        for (int i = 0; i < 2; i++) {
            tabs.getTabAt(i).select();
            // Idles for a second so the tab switch finishes and the grid is laid out before
            // findViewByPosition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(i == 0 ? "Gallery" : "Note", tabs.getTabAt(i).getText().toString());
            RecyclerView grid = screen.findViewById(grids[i]);
            assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            assertEquals(6, grid.getAdapter().getItemCount());
            for (int p = 0; p < 6; p++) {
                ImageView image = (ImageView) grid.getLayoutManager().findViewByPosition(p);
                // Each of the six cells shows the drawable at the same position in
                // Utils.imageList.
                assertEquals((int) Utils.imageList.get(p), shadowOf(image.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void shapeRules() {
        open();
        // a touch on a circle's edge counts as inside; on overlap the oldest circle wins
        tap(100, 100);
        float x = 100 + dp(20);
        tap(x, 100);
        assertCircles(x, 100);
        // 30dp from the moved circle, so a second circle is added.
        tap(x + dp(30), 100);
        // 15dp from both circles, so both contain the point. Only the older first circle moves,
        // and the second stays at x + 30dp.
        tap(x + dp(15), 100);
        assertCircles(x + dp(15), 100, x + dp(30), 100);
    }

    @Test
    public void pinchResizesTheCircleGrowingOnlyUnder120dpAndShrinkingOnlyFrom20dp() {
        open();
        pinch();
        // Each expected radius is 20dp plus half the spread added since pinch(), unless that would
        // grow a circle already at 120dp or shrink one already under 20dp. Here 60 px gives 20dp +
        // 30.
        assertEquals(dp(20) + 30, spread(60), 0.5);
        // The total spread is now 200dp, giving 20dp + 100dp = 120dp.
        assertEquals(dp(120), spread(2 * dp(100) - 60), 0.5);
        // Would reach 140dp, but the circle is already at 120dp, so it stays.
        assertEquals(dp(120), spread(dp(40)), 0.5);
        // Brings the total back to 200dp, where the radius is 120dp again.
        spread(-dp(40));
        // The total spread is now 0, giving 20dp.
        assertEquals(dp(20), spread(-2 * dp(100)), 0.5);
        // A total of -20dp gives 10dp; shrinking is allowed because the circle was at 20dp, not
        // under it.
        assertEquals(dp(10), spread(-dp(20)), 0.5);
        // Would reach 0, but the circle is already under 20dp, so it stays at 10dp.
        assertEquals(dp(10), spread(-dp(20)), 0.5);
    }
}
