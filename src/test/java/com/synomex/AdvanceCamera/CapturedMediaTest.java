/*
 * Robolectric tests that drive the camera activity through its intent extras, feed generated
 * bitmaps through ImageSaver the way the camera callback would, and then check the saved file, the
 * JavaScript sent to the two web views, the stored media row and the bytes that reached the served
 * uploads folder. Each test calls start first, because capture, script and row all read the
 * activity it builds. The space page (advancewebView) receives the per-photo report, and the
 * dialog page receives the compression or upload answer. Background work is awaited through
 * ServerRule.waitFor, which idles the main looper between checks.
 */
package com.synomex.AdvanceCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synomex.AdvanceCamera.activity.AdvanceCameraActivity;
import com.synomex.AdvanceCamera.utils.ImageSaver;
import com.synomex.R;
import com.synomex.ServerRule;
import com.synomex.dao.AppMediaDetailsDAO;
import com.synomex.model.AppMediaDetails;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.Utility;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CapturedMediaTest {

    /**
     * Before each test the rule creates a new folder, serves it over loopback and sets every host
     * preference to that server, so uploads land under server.root and config files can be placed
     * there with server.file.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Both fields are set by start; any test helper that reads them must run after it.
     */
    private AdvanceCameraActivity activity;
    /**
     * Web view inside the preview dialog, taken from the latest dialog after start taps
     * previewCurrentSpace; compression and upload answers are read from its last evaluated script.
     */
    private WebView page;

    /**
     * waitForResponse and maxFileSize go into modelObj; the tests pair maxFileSize 1 with a photo
     * of at least 1 MiB to get a compressed copy, and use 5 to leave 20 by 20 photos alone.
     */
    private void start(boolean waitForResponse, int maxFileSize) throws Exception {
        // Permissions are granted before the activity is built, so they are already held when
        // setup runs its lifecycle.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        String data = "{bazaarid:'b1',spaceNameArr:[{spaceid:'s1',name:'Kitchen',floor:'1'}],addNewSpacePage:'add.html',"
                + "currentSpacePage:'space.html',previewAllSpacePage:'all.html',step:'3',nextPage:'onDone',"
                + "nextButtonCallback:'onNext',offlineDataID:'off-1',tokenKey:'tk',secretKey:'sk'}";
        // callbackfunction names the page function called with upload results (checked as
        // onPhoto), and responseData is a JSON string that the upload test expects back as the
        // requestParams object {"job":"j1"}.
        JSONObject model = new JSONObject().put("appID", "app1").put("srcImageName", "").put("callbackfunction", "onPhoto")
                .put("waitForResponse", waitForResponse).put("responseData", "{\"job\":\"j1\"}").put("maxFileSize", maxFileSize)
                .put("profileImage", false).put("selectVideo", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvanceCameraActivity.class)
                .putExtra("data", new JSONObject(data).toString()).putExtra("modelObj", model.toString());
        // setup runs create, start and resume, so the views looked up below exist once it returns.
        activity = Robolectric.buildActivity(AdvanceCameraActivity.class, intent).setup().get();
        // The click has to come after setup and before any capture, since the dialog web view it
        // opens is where the answers are read.
        activity.findViewById(R.id.previewCurrentSpace).performClick();
        page = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
    }

    /** What the camera callback does with a frame; returns the saved file. */
    private File capture(Bitmap bitmap, String comment, String fileName, int imageType) throws Exception {
        // "b1" and "s1" match bazaarid and spaceid in start, so the file lands in filesDir/b1/s1.
        // An empty fileName makes a new photo, and a fileName naming an earlier photo annotates
        // that one; imageType 1 is used for photos and 2 for a video thumbnail.
        ImageSaver saver = new ImageSaver("b1", "s1", comment, activity, fileName, imageType);
        saver.execute(bitmap);
        ServerRule.waitFor(() -> saver.getStatus() == AsyncTask.Status.FINISHED);
        // The saved path is taken from the report ImageSaver sends to the space page, so this only
        // returns the new file once that report was made before the task finished.
        return new File(script(activity.findViewById(R.id.advancewebView)).getString("path"));
    }

    /**
     * Takes the text between the first '(' and the last ')', so "javascript:onNext({...})" yields
     * "{...}" even when values inside the JSON hold parentheses.
     */
    private static JSONObject script(WebView webView) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    /**
     * A fixed seed gives the same pixels on every run, and random colours resist JPEG compression;
     * size 800 gives 640,000 pixels, which the second test relies on to exceed 1 MiB on disk.
     */
    private static Bitmap bitmap(int size, long seed) {
        int[] pixels = new int[size * size];
        Random random = new Random(seed);
        for (int i = 0; i < pixels.length; i++) {
            // OR-ing in 0xff000000 makes each pixel fully opaque, and nextInt(0x1000000) picks any
            // RGB value from 0 to 0xFFFFFF.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    /**
     * Looks up the stored media row by file name; it is null when nothing was recorded, as for the
     * video thumbnail.
     */
    private AppMediaDetails row(String fileName) {
        return new AppMediaDetailsDAO(activity).getStoredAppMediaDetails(activity, fileName);
    }

    /**
     * Where the server keeps an uploaded file, used to compare its bytes with the local copy.
     */
    private File uploaded(String name) {
        return new File(server.root, "uploads/" + name);
    }

    @Test
    public void photoIsSavedListedAndReportedAsGeneralThenDefectAfterAddNote() throws Exception {
        start(true, 5);
        File first = capture(bitmap(20, 1), "", "", 1);
        ServerRule.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains(first.getName()));

        assertEquals(new File(activity.getFilesDir(), "b1/s1/" + first.getName()), first);
        assertTrue(first.length() > 0);
        assertEquals("1", ((TextView) activity.findViewById(R.id.textImageCount)).getText().toString());
        WebView spacePage = activity.findViewById(R.id.advancewebView);
        // A first photo is reported to the space page as step 3, type "general", with an empty
        // comment and the saved path.
        assertEquals("javascript:onNext(" + new JSONObject().put("step", 3).put("offlineDataID", "off-1").put("spaceID", "s1")
                .put("imageType", 1).put("path", first.getPath()).put("type", "general").put("comment", "") + ")",
                shadowOf(spacePage).getLastEvaluatedJavascript());

        // Tapping add-note before the next capture switches its report to step 4 and type
        // "defect", as asserted below.
        activity.findViewById(R.id.imageViewAddNote).performClick();
        File second = capture(bitmap(20, 2), "", "", 1);
        ServerRule.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains(second.getName()));

        assertEquals("2", ((TextView) activity.findViewById(R.id.textImageCount)).getText().toString());
        JSONObject report = script(spacePage);
        assertEquals(4, report.getInt("step"));
        assertEquals("defect", report.getString("type"));
    }

    @Test
    public void largePhotoIsCompressedReportedToThePageRecordedAndUploaded() throws Exception {
        // waitForResponse false with maxFileSize 1 means the page gets the compressed file details
        // right away instead of waiting for the upload answer.
        start(false, 1);
        File photo = capture(bitmap(800, 3), "", "", 1);
        // Confirms that the original really exceeds the 1 MiB limit, so the compressed branch is
        // the one under test.
        assertTrue(photo.length() >= 1024 * 1024);

        ServerRule.waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        JSONObject answer = script(page);
        String name = answer.getString("fileName");
        File compressed = new File(answer.getString("imagePath"));
        // The compressed name is built from appID "app1" plus "_" and ends in ".jpg", and the file
        // lives in the html directory instead of next to the photo.
        assertTrue(name.startsWith("app1_") && name.endsWith(".jpg"));
        assertEquals(new File(Utility.getHtmlDirFromSandbox(), name), compressed);
        assertTrue(compressed.length() > 0 && compressed.length() < photo.length());
        assertEquals("off-1", answer.getString("offlineDataID"));

        // A row with a mediaID means the upload has finished; its instruction number 3 comes from
        // the step in the launch data.
        ServerRule.waitFor(() -> row(name) != null && row(name).getMediaID() != null);
        assertEquals(3, row(name).getInstructionNumber());
        // The server holds the compressed bytes, not the original photo.
        assertTrue(Arrays.equals(Files.readAllBytes(compressed.toPath()), Files.readAllBytes(uploaded(name).toPath())));
    }

    @Test
    public void uploadStoresTheServerAnswerAndTellsTheWaitingPage() throws Exception {
        start(true, 5);
        File photo = capture(bitmap(20, 4), "", "", 1);

        ServerRule.waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        // With waitForResponse true, the page is called through the callbackfunction from modelObj
        // once the upload has answered.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("javascript:onPhoto({"));
        // The expected S3 path is the served uploads URL of the file.
        String s3 = server.server.url() + "/uploads/" + photo.getName();
        // The whole answer is compared: the server's mediaID, the local path, the step, status 1,
        // IsImage false and responseData parsed back into requestParams.
        assertEquals(new JSONObject().put("step", 3).put("fileNm", photo.getName()).put("mediaID", "media-1")
                .put("imagePath", photo.getPath()).put("S3FilePath", s3).put("status", 1).put("IsImage", false)
                .put("requestParams", new JSONObject().put("job", "j1")).toString(), script(page).toString());
        AppMediaDetails row = row(photo.getName());
        assertEquals("media-1", row.getMediaID());
        assertEquals(s3, row.getS3FilePath());
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploaded(photo.getName()).toPath())));
    }

    @Test
    public void failedUploadShowsToastAndKeepsTheRowWaiting() throws Exception {
        // Starting and at once stopping a server yields a URL with nothing listening; setting it
        // as FILE_HOST after the rule ran makes only the file upload fail.
        LocalServer stopped = LocalServer.start(server.root);
        stopped.stop();
        new SynomexPref(RuntimeEnvironment.getApplication()).setValue("FILE_HOST", stopped.url());
        start(true, 5);
        File photo = capture(bitmap(20, 5), "", "", 1);

        ServerRule.waitFor(() -> "UPLOAD failed".equals(ShadowToast.getTextOfLatestToast()));
        AppMediaDetails row = row(photo.getName());
        // The row stays at upload status 2 with no mediaID, and the waiting page is never called.
        assertEquals(2, row.getUploadStatus());
        assertNull(row.getMediaID());
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void videoThumbnailIsSavedMarkedAsVideoAndRecordedLocallyWithoutUpload() throws Exception {
        start(false, 5);
        // imageType 2 makes the saved bitmap a video thumbnail: it is reported with that type but
        // gets no media row.
        File thumb = capture(bitmap(20, 6), "", "", 2);

        assertTrue(thumb.isFile());
        assertEquals(2, script(activity.findViewById(R.id.advancewebView)).getInt("imageType"));
        assertEquals(thumb.getName(), script(page).getString("fileName"));
        RecyclerView list = activity.findViewById(R.id.recyclerviewCameraImage);
        // The RecyclerView creates no view holders until it is measured and laid out, and without
        // them findViewHolderForAdapterPosition(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 100);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewCamera).performClick();
        // Tapping a video thumbnail shows this toast instead of starting the annotation activity.
        assertEquals("Video can't be annotate", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(row(thumb.getName()));
    }

    @Test
    public void annotatedPhotoIsReportedWithItsCommentAndUploadedAgain() throws Exception {
        start(true, 5);
        File photo = capture(bitmap(20, 7), "", "", 1);
        ServerRule.waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != null);

        // A second capture that passes the first photo's name and a comment is reported with that
        // comment against the original path, not a new file.
        capture(bitmap(20, 8), "crack", photo.getName(), 1);
        JSONObject report = script(activity.findViewById(R.id.advancewebView));
        assertEquals("crack", report.getString("comment"));
        assertEquals(photo.getPath(), report.getString("path"));
        // media-2 as the row's mediaID shows the annotated file was uploaded a second time; the
        // page is then told again with step 3.
        ServerRule.waitFor(() -> "media-2".equals(row(photo.getName()).getMediaID()));
        ServerRule.waitFor(() -> shadowOf(page).getLastEvaluatedJavascript().contains("media-2"));
        assertEquals(3, script(page).getInt("step"));
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploaded(photo.getName()).toPath())));
    }
}
