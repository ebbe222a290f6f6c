/*
 * Opens the back camera on a full-screen surface, feeds its frames to a barcode detector, and
 * finishes with the first barcode found as the activity result. Callers start it with
 * launchBarcodeReaderActivity and read the Barcode, together with their own request JSON string,
 * back in onActivityResult under request code 9001. The camera starts when the surface is created
 * and stops when the surface is destroyed, and it is released in onDestroy.
 */
package com.synomex.barcodereader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Scans a barcode with the camera and returns it, with the request it was started for, as the
 * result of request 9001.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {

    public static final int RC_BARCODE_CAPTURE = 9001;
    public static final String AUTO_FOCUS = "AutoFocus";
    public static final String USE_FLASH = "UseFlash";
    public static final String REQUEST_JSON_STR = "requestJsonStr";
    public static final String BARCODE_OBJECT = "Barcode";

    private CameraSource cameraSource;

    /**
     * requestJsonStr is not read here; it is only handed back with the result, so the caller can
     * tell which request a scan answers.
     */
    public static void launchBarcodeReaderActivity(Activity activity, boolean autoFocus, boolean useFlash, String requestJsonStr) {
        Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
        intent.putExtra(AUTO_FOCUS, autoFocus);
        intent.putExtra(USE_FLASH, useFlash);
        intent.putExtra(REQUEST_JSON_STR, requestJsonStr);
        activity.startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        BarcodeDetector detector = new BarcodeDetector.Builder(getApplicationContext()).build();
        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // When one frame holds several barcodes, only the item at index 0 of the
                // SparseArray is returned.
                if (barcodes.size() > 0) {
                    onBarcodeDetected(barcodes.valueAt(0));
                }
            }
        });
        // Autofocus is off when the extra is absent.
        cameraSource = new CameraSource.Builder(getApplicationContext(), detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(getIntent().getBooleanExtra(AUTO_FOCUS, false))
                .build();
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Starting the camera needs the camera permission, and without it the
                    // SecurityException is logged and the preview stays empty.
                    cameraSource.start(holder);
                } catch (IOException | SecurityException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });
    }

    /** Returns the barcode and the request JSON to the caller; the detector's processor calls it. */
    public void onBarcodeDetected(Barcode barcode) {
        Intent data = new Intent();
        // Barcode is Parcelable, so it travels in the result Intent as an extra.
        data.putExtra(BARCODE_OBJECT, barcode);
        data.putExtra(REQUEST_JSON_STR, getIntent().getStringExtra(REQUEST_JSON_STR));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release frees the camera that the source holds.
        if (cameraSource != null) {
            cameraSource.release();
        }
    }
}
