package com.synomex.AdvanceCamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.*;
import android.text.*;
import android.util.Size;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.AdvanceCamera.activity.*;
import com.synomex.AdvanceCamera.dialog.AreaDialogFragment;
import com.synomex.AdvanceCamera.utils.ImageSaver;
import com.synomex.R;
import com.synomex.ServerRule;
import com.synomex.utils.Utility;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class AdvanceCameraActivityTest {

    // getSpaceModelList reverses spaceNameArr, so Hall (s2) is shown first
    private static final String DATA = j("{'bazaarid':'b1','spaceNameArr':[{'spaceid':'s1','name':'Kitchen','floor':'F1'},"
            + "{'spaceid':'s2','name':'Hall','floor':'F2'}],'addNewSpacePage':'add.html','currentSpacePage':'current.html',"
            + "'previewAllSpacePage':'all.html','nextPage':'goNext','tokenKey':'tk','secretKey':'sk'}");
    private static final String QUERY = "?mylist&tokenKey=tk&secretKey=sk&bazaarid=b1";

    private ActivityController<AdvanceCameraActivity> controller;
    private AdvanceCameraActivity activity;
    private File files;

    interface PageCall {
        void run() throws Exception;
    }

    private static String j(String s) {
        return s.replace('\'', '"');
    }

    private static File jpg(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static String page(String name) throws IOException {
        File file = new File(Utility.getHtmlDirFromSandbox(), name);
        file.createNewFile();
        return Uri.fromFile(file) + QUERY;
    }

    /** Calls the page bridge as a WebView does, on a thread of its own. */
    private static void fromPage(PageCall call) throws Exception {
        FutureTask<Void> task = new FutureTask<>(() -> {
            call.run();
            return null;
        });
        new Thread(task).start();
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        files = app.getFilesDir();
        jpg(new File(files, "b1/s2"), "a.jpg");
        jpg(new File(files, "b1/s2"), "b.jpg");
        new File(files, "b1/s2/note.txt").createNewFile();
        jpg(new File(files, "b1/s1"), "c.jpg");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, AdvanceCameraActivity.class)
                .putExtra("data", DATA).putExtra("modelObj", j("{'callbackfunction':'onPhoto'}"));
        controller = Robolectric.buildActivity(AdvanceCameraActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Threads on which the view's text or drawable state (enabled) changed. */
    private List<Thread> changeThreads(int id) {
        List<Thread> threads = new CopyOnWriteArrayList<>();
        View view = activity.findViewById(id);
        view.setBackground(new ColorDrawable() {
            @Override
            public boolean isStateful() {
                return true;
            }

            @Override
            protected boolean onStateChange(int[] state) {
                threads.add(Thread.currentThread());
                return false;
            }
        });
        if (view instanceof TextView) {
            ((TextView) view).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    threads.add(Thread.currentThread());
                }

                public void afterTextChanged(Editable s) {
                }
            });
        }
        return threads;
    }

    private static void assertOnMainThread(List<Thread> threads) {
        assertFalse(threads.isEmpty());
        for (Thread thread : threads) {
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String labels() {
        return text(R.id.textAreamode) + " " + text(R.id.textViewArea) + " " + text(R.id.textImageCount);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private View row(int recyclerId, int position) {
        RecyclerView rv = activity.findViewById(recyclerId);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private WebView sheet() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.webView);
    }

    private boolean sheetOpen() {
        return ShadowDialog.getLatestDialog().isShowing();
    }

    private AdvanceCameraActivity.WebAppJavascriptInterface bridge() {
        return (AdvanceCameraActivity.WebAppJavascriptInterface) shadowOf(sheet()).getJavascriptInterface("Android");
    }

    private JSONArray calledBack(String function) throws Exception {
        String js = shadowOf(sheet()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:" + function + "("));
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 1)).getJSONArray("data");
    }

    @Test
    public void showsFirstSpaceAndSwitchesFromTheList() {
        assertEquals("Hall F2 2", labels());
        RecyclerView thumbnails = activity.findViewById(R.id.recyclerviewCameraImage);
        assertEquals(2, thumbnails.getAdapter().getItemCount());

        click(R.id.textAreamode);
        assertTrue(shown(R.id.recyclerviewarea));
        assertFalse(shown(R.id.textAreamode));
        row(R.id.recyclerviewarea, 1).performClick();
        assertFalse(shown(R.id.recyclerviewarea));
        assertEquals("Kitchen F1 1", labels());
        assertEquals(1, thumbnails.getAdapter().getItemCount());

        RecyclerView areas = activity.findViewById(R.id.recyclerviewarea);
        RecyclerView.Adapter adapter = areas.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(areas, 0);
        adapter.onBindViewHolder(holder, 0);
        TextView name = holder.itemView.findViewById(R.id.textArea);
        assertNotNull(name.getCompoundDrawables()[2]);
        adapter.onBindViewHolder(holder, 1);
        assertNull(name.getCompoundDrawables()[2]);
    }

    @Test
    public void cameraClosesOnPauseReopensOnResumeAndShootsWithAutoExposure() throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        ((TextureView) activity.findViewById(R.id.texture)).setSurfaceTexture(new SurfaceTexture(0));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        CameraDevice first = ReflectionHelpers.getField(activity, "cameraDevice");
        assertNotNull(first);

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, ReflectionHelpers.getField(activity, "cameraDevice"));
        assertThrows(IllegalStateException.class, () -> first.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));

        click(R.id.imagebuttonOpenCamera);
        CaptureRequest.Builder request = ReflectionHelpers.getField(activity, "captureRequestBuilder");
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) request.get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) request.get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void flashButtonSwitchesItsIcon() {
        click(R.id.imageViewFlash);
        assertEquals(R.drawable.ic_flash, icon(R.id.imageViewFlash));
        click(R.id.imageViewFlash);
        assertEquals(R.drawable.ic_off_flash, icon(R.id.imageViewFlash));
    }

    @Test
    public void photoAndVideoModesSwitchCaptureIconAndTimer() {
        click(R.id.textviewVideo);
        assertEquals(R.drawable.ic_start_record, icon(R.id.imagebuttonOpenCamera));
        assertTrue(shown(R.id.textTimer));
        click(R.id.textViewPhoto);
        assertEquals(R.drawable.camera_1x, icon(R.id.imagebuttonOpenCamera));
        assertFalse(shown(R.id.textTimer));
    }

    @Test
    public void addSpaceDialogPageUpdatesSpaces() throws Exception {
        String url = page("add.html");
        jpg(new File(files, "b1/s3"), "d.jpg");
        click(R.id.addNewSpace);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AreaDialogFragment");
        WebView webView = dialog.getView().findViewById(R.id.webViewArea);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AreaDialogFragment");
        WebView restored = dialog.getView().findViewById(R.id.webViewArea);
        assertEquals(url, shadowOf(restored).getLastLoadedUrl());

        fromPage(() -> ((AreaDialogFragment.WebAppJavascriptInterface) shadowOf(restored).getJavascriptInterface("Android"))
                .updateSpace(j("{'spaceNameArr':[{'spaceid':'s3','name':'Garage','floor':'F0'}]}")));
        assertEquals("Garage F0 1", labels());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void previewPagesGetImagePaths() throws Exception {
        String s2 = files + "/b1/s2";
        String current = page("current.html");
        click(R.id.previewCurrentSpace);
        assertTrue(sheetOpen());
        assertEquals(current + "&spaceid=s2", shadowOf(sheet()).getLastLoadedUrl());
        assertFalse(sheet().getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(sheet().getSettings().getAllowUniversalAccessFromFileURLs());
        fromPage(() -> bridge().getSpaceImages(j("{'bazaarid':'b1','spaceid':'s2','nextButtonCallback':'gotImages'}")));
        String paths = calledBack("gotImages").join(",").replace("\\/", "/");
        assertTrue(paths, paths.contains(s2 + "/a.jpg\"") && paths.contains(s2 + "/b.jpg\""));
        File other = jpg(new File(files, "b2/s2"), "e.jpg");
        fromPage(() -> bridge().getSpaceImages(j("{'bazaarid':'b2','spaceid':'s2','nextButtonCallback':'gotImages'}")));
        assertEquals(other.getPath(), calledBack("gotImages").getString(0));

        String all = page("all.html");
        click(R.id.previewAllSpace);
        assertEquals(all, shadowOf(sheet()).getLastLoadedUrl());
        fromPage(() -> bridge().getAllSpaceImages(j("{'bazaarid':'b1','nextButtonCallback':'gotAll','spaceNameArr':"
                + "[{'spaceid':'s1','name':'Kitchen'},{'spaceid':'s2','name':'Hall'}]}")));
        JSONArray spaces = calledBack("gotAll");
        assertEquals(files + "/b1/s1/c.jpg", spaces.getJSONObject(0).getJSONArray("image").getString(0));
        assertEquals(2, spaces.getJSONObject(1).getJSONArray("image").length());
    }

    @Test
    public void pageClosesTheSheetAndEditsSpaces() throws Exception {
        List<Thread> threads = changeThreads(R.id.textAreamode);
        click(R.id.previewCurrentSpace);
        fromPage(() -> bridge().editSpace(j("{'spaceNameArr':[{'spaceid':'s9','name':'Attic','floor':'F3'}]}")));
        assertEquals("Attic", text(R.id.textAreamode));
        assertTrue(sheetOpen());
        click(R.id.textAreamode); // one space: no list
        assertFalse(shown(R.id.recyclerviewarea));
        fromPage(() -> bridge().updateSpace(j("{'spaceNameArr':[{'spaceid':'s1','name':'Kitchen','floor':'F1'}]}")));
        assertEquals("Kitchen", text(R.id.textAreamode));
        assertFalse(sheetOpen());
        assertOnMainThread(threads);

        click(R.id.previewCurrentSpace);
        fromPage(() -> bridge().closeWithCurrentSpace("{}"));
        assertFalse(sheetOpen());
        click(R.id.previewCurrentSpace);
        fromPage(() -> bridge().close("{}"));
        assertFalse(sheetOpen());
    }

    @Test
    public void nextGivesResult100() {
        click(R.id.textViewNext);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals(DATA, result.getStringExtra("Advancecameradata"));
        assertEquals("goNext", result.getStringExtra("nextPageCallback"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dismissAdvCameraGivesResult200() throws Exception {
        String lease = page("app_leaseadd_5f902e97c1b7ec66040dcfbd.html");
        click(R.id.previewAllSpace);
        fromPage(() -> bridge().dismissAdvCamera("{}"));
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals(lease + "&spaceid=s2", shadowOf(activity).getResultIntent().getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteImageForSpaceOnlyInsideFilesDir() throws Exception {
        File outside = jpg(files.getParentFile(), "x.jpg");
        File a = new File(files, "b1/s2/a.jpg");
        List<Thread> threads = changeThreads(R.id.imagebuttonOpenCamera);
        click(R.id.imagebuttonOpenCamera); // no camera here: the button stays disabled
        click(R.id.previewCurrentSpace);
        fromPage(() -> bridge().deleteImageForSpace(j("{'deleteImagesArr':['" + a + "','" + files + "/../x.jpg']}")));
        assertFalse(a.exists());
        assertTrue(outside.exists());
        assertEquals("1", text(R.id.textImageCount));
        assertTrue(activity.findViewById(R.id.imagebuttonOpenCamera).isEnabled());
        assertOnMainThread(threads);
    }

    @Test
    public void photoThumbnailOpensAnnotationsButVideoThumbnailDoesNot() throws Exception {
        row(R.id.recyclerviewCameraImage, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAnotations.class.getName(), next.getComponent().getClassName());
        assertEquals("s2 b1", next.getStringExtra("spaceId") + " " + next.getStringExtra("bazarId"));
        assertEquals(new File(files, "b1/s2/" + next.getStringExtra("fileName")).getAbsolutePath(), next.getStringExtra("filePath"));

        new File(files, "b1/s2/a.jpg").delete();
        new File(files, "b1/s2/b.jpg").delete();
        new ImageSaver("b1", "s2", "", activity, "", 2).execute(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ServerRule.waitFor(() -> text(R.id.textImageCount).equals("1"));
        row(R.id.recyclerviewCameraImage, 0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Video can't be annotate", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoPlayerScreenPlaysTheVideo() {
        activity.callVideoPlayerScreen("/data/v.mov");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
        PictureActivity player = Robolectric.buildActivity(PictureActivity.class, next).setup().get();
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("/data/v.mov", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
