/*
 * These Robolectric tests cover a scan started from the dashboard, which opens the scanner for a
 * result. The scanner gets a barcode whose value is a JSON request naming an app project. The
 * dashboard then downloads that project's zip from the local server's bucket folder, unzips it
 * into the html folder with placeholder keys replaced, and opens the web app screen on index.html.
 * One test hands the result over without write permission and then asks for a project whose zip is
 * absent. Another runs the unzip on its own to check which entries get replaced and which are
 * skipped.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.vision.barcode.Barcode;
import com.synomex.barcodereader.BarcodeCaptureActivity;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.Utility;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StargateTest {

    /**
     * The project id names the zip to fetch, app7.zip. replaceKey maps one placeholder to its
     * value, and the test expects the whole string to be stored unchanged under stargateUrl.
     */
    private static final String REQUEST = "{\"appProjectId\":\"app7\",\"url\":\"https://apps.example/app7/index.html\",\"replaceKey\":{\"@HOST@\":\"https://h.example\"}}";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Takes alternating entry names and contents. Names are written as given, so a relative "../"
     * name stays in the archive.
     */
    private static File zip(File file, String... namesAndContents) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zos.putNextEntry(new ZipEntry(namesAndContents[i]));
                zos.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Opens the scanner from the dashboard, as the Stargate build does; returns its intent. */
    private static Intent scanFrom(DashboardActivity dashboard) {
        ShadowActivity shadow = shadowOf(dashboard);
        // Pops whatever the dashboard started during setup, so the next started intent is the
        // scanner's.
        shadow.getNextStartedActivity();
        BarcodeCaptureActivity.launchBarcodeReaderActivity(dashboard, true, false, "{}");
        return shadow.getNextStartedActivity();
    }

    @Test
    public void launcherStartsScannerForRequest9001() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        scanFrom(dashboard);
        // The same launch is also expected on the for-result queue, with its request code.
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();

        assertEquals(BarcodeCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(9001, started.requestCode);
        assertEquals("{}", started.intent.getStringExtra("requestJsonStr"));
        assertTrue(started.intent.getBooleanExtra("AutoFocus", false));
    }

    @Test
    public void scannedBarcodeDownloadsUnzipsAndOpensThePage() throws Exception {
        // The object sits at bucket/app7.zip under the server root, matching the project id in
        // REQUEST.
        zip(new File(server.root, DownloadS3FileUtility.DEFAULT_S3_BUCKET + "/app7.zip"),
                "index.html", "<script src=\"@HOST@/a.js\"></script>");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers one back-facing camera at id 0 before the scanner is built.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Intent scannerIntent = scanFrom(dashboard);
        ShadowActivity shadow = shadowOf(dashboard);
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scannerIntent).setup().get();
        // The scanner's preview is the first child of its content view. Calling surfaceCreated on
        // each registered callback plays the surface becoming ready.
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Barcode barcode = new Barcode();
        barcode.displayValue = REQUEST;
        scanner.onBarcodeDetected(barcode);

        // Passes the scanner's result code and intent back to the dashboard as its activity
        // result, as the framework would.
        shadow.receiveResult(scannerIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The download and unzip finish off the main thread, so the test idles until the dashboard
        // starts its next screen.
        ServerRule.waitFor(() -> shadow.peekNextStartedActivity() != null);

        assertEquals(REQUEST, new SynomexPref(dashboard).getValue("stargateUrl"));
        assertEquals(100, ((ProgressBar) dashboard.findViewById(R.id.progress_bar)).getProgress());
        File html = Utility.getHtmlDirFromSandbox();
        assertEquals("<script src=\"https://h.example/a.js\"></script>", read(new File(html, "index.html")));
        // The downloaded zip is expected to be removed from the cache after unzipping.
        assertFalse(new File(dashboard.getCacheDir(), "app7.zip").exists());
        Intent next = shadow.getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), next.getComponent().getClassName());
        // Checked with startsWith because the URL may carry more after the file URI of index.html.
        assertTrue(next.getStringExtra(WebAppActivity.EXTRA_URL).startsWith(Uri.fromFile(new File(html, "index.html")).toString()));

        // With the default network inactive, a progress callback is still expected to update the
        // bar to 50.
        shadowOf(dashboard.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false); // connection lost
        dashboard.onProgressChanged(1, 50, 100);
        assertEquals(50, ((ProgressBar) dashboard.findViewById(R.id.progress_bar)).getProgress());
    }

    @Test
    public void deniedPermissionDownloadsNothingAndMissingObjectShowsError() throws Exception {
        // The zip exists, but no write permission is granted, so nothing should be fetched.
        zip(new File(server.root, DownloadS3FileUtility.DEFAULT_S3_BUCKET + "/app7.zip"), "index.html", "x");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Intent scannerIntent = scanFrom(dashboard);
        ShadowActivity shadow = shadowOf(dashboard);
        // Sends the result straight to the dashboard without running the scanner.
        Intent result = new Intent().putExtra("requestJsonStr", REQUEST);
        shadow.receiveResult(scannerIntent, Activity.RESULT_OK, result);

        // An empty stargateReplaceKeys value, no cached zip and no started screen show the request
        // was not processed.
        assertEquals("", new SynomexPref(dashboard).getValue("stargateReplaceKeys"));
        assertFalse(new File(dashboard.getCacheDir(), "app7.zip").exists());
        assertNull(shadow.getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After granting permission, app8 names an object the server does not hold, so the toast
        // is expected to carry the 404 status.
        shadow.receiveResult(scannerIntent, Activity.RESULT_OK,
                new Intent().putExtra("requestJsonStr", REQUEST.replace("app7", "app8")));
        ServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
    }

    @Test
    public void unzipReplacesPairsInTextFilesOnlyAndSkipsEntriesOutsideTheFolder() throws Exception {
        // The target is files/out/html, so a "../" entry would land in files/out, which the last
        // check inspects.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "out/html");
        dir.mkdirs();
        File zip = zip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "u.zip"),
                "index.html", "@HOST@/x @ID@", "js/app.js", "var h='@HOST@';", "img/logo.png", "@HOST@",
                "../escaped.html", "@HOST@");
        // Each array entry is a key, then AND, then its value; both pairs are saved under project
        // app7.
        Utility.saveStargateUrlData("app7", new JSONArray().put("@HOST@ANDhttps://h.example").put("@ID@AND7"));

        Utility.extractZipFileToHtmlDir(RuntimeEnvironment.getApplication(), zip.getPath(), dir.getPath());

        // Both placeholders are replaced in the HTML file.
        assertEquals("https://h.example/x 7", read(new File(dir, "index.html")));
        assertEquals("var h='https://h.example';", read(new File(dir, "js/app.js")));
        // The .png entry keeps its placeholder, so replacement is limited to text files.
        assertEquals("@HOST@", read(new File(dir, "img/logo.png")));
        assertFalse(new File(dir.getParentFile(), "escaped.html").exists());
    }
}
