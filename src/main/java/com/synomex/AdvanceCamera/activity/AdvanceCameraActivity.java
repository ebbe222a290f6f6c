/*
 * Runs a camera screen that shows a Camera2 preview on a TextureView and takes JPEG stills or
 * video clips of up to 15 seconds for the selected space. A JSON string passed in the launch
 * Intent supplies the space list, the starting step number, JavaScript callback names and page
 * URLs. Each file passed to clickedImageFilePath is reported to a hidden WebView page. It may be
 * compressed, is stored as an AppMediaDetails record and is uploaded by RoofingUploader, whose
 * result goes back to a bottom-sheet WebView as a JavaScript call. Both WebViews expose an
 * "Android" bridge through which pages list, annotate, delete and re-bind space images. Camera
 * callbacks run on a HandlerThread that is started in onResume and stopped in onPause.
 */
package com.synomex.AdvanceCamera.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.synomex.AdvanceCamera.adapter.AreaAdapter;
import com.synomex.AdvanceCamera.adapter.CameraImageAdapter;
import com.synomex.AdvanceCamera.dialog.AreaDialogFragment;
import com.synomex.AdvanceCamera.interfaces.OnItemClickListener;
import com.synomex.AdvanceCamera.model.SpaceNameModel;
import com.synomex.AdvanceCamera.utils.CameraUtils;
import com.synomex.AdvanceCamera.utils.ImageSaver;
import com.synomex.App;
import com.synomex.R;
import com.synomex.backgroundtask.ImageCompression;
import com.synomex.backgroundtask.RoofingUploader;
import com.synomex.dao.AppMediaDetailsDAO;
import com.synomex.model.AppMediaDetails;
import com.synomex.model.jsModel.JSResponseData;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.utils.FileUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.UriUtility;
import com.synomex.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and as the OnItemClickListener handed to both
 * AreaAdapter and CameraImageAdapter, so taps on image thumbnails and on space rows both land in
 * this class.
 */
public class AdvanceCameraActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {
    private static final String TAG = "AdvanceCameraActivity";
    /**
     * Set in stateCallback.onOpened and cleared in onError and onPause; capture and preview
     * methods return early or catch the failure when it is null.
     */
    protected CameraDevice cameraDevice;
    /**
     * Replaced every time a new capture session finishes configuring, whether for preview, still
     * capture or recording, so it always points at the most recently configured session.
     */
    protected CameraCaptureSession cameraCaptureSessions;
    /**
     * Shared builder that createCameraPreview, takePicture (when no pinch zoom has happened) and
     * startVideoRecording each recreate; onTouch writes the crop region into whichever builder is
     * current.
     */
    protected CaptureRequest.Builder captureRequestBuilder;
    protected float maximumZoomLevel;
    /**
     * Static handle to the most recently created instance, assigned in onCreate and returned by
     * getInstance.
     */
    static AdvanceCameraActivity activityObject;
    /**
     * Maps display rotation constants to JPEG orientation degrees; filled once in the static block
     * and read by takePicture and sensorToDeviceRotation.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Shares the value 200 with REQUEST_All_PERMISSION, so results from both permission requests
     * fall into the same case in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 200;
    private ImageButton mTakePictureAndVideoButton;
    private ImageButton mImageButtonAddNote, mImageButtonGallery;
    private ImageView mImageViewImages, mImageViewAreaimage, mImageViewFlash;
    private RecyclerView mRecyclerViewCamera, mRecyclerviewArea;
    private WebView mWebView;
    private TextureView textureView;
    private Size imageDimension;
    private String cameraId;
    private AreaAdapter areaAdapter;
    private View mSheetView;
    private TextView mTextViewArea, mTextViewAreaType, mTextViewNext, mTextViewPhoto, mTextViewVideo, mTextTimer;
    private String bazarId;
    private CameraImageAdapter cameraImageAdapter;
    BottomSheetDialog mBottomSheetDialog;
    private static final int REQUEST_All_PERMISSION = 200;
    private TextView mTextImageCount;
    private Uri mImageCaptureUri = null;
    /**
     * Parallel to fileAarray: index i in both lists refers to the same image, an alignment that
     * onImageClick depends on; both are cleared and refilled together in getImagesFromDirectory.
     */
    ArrayList<Bitmap> bitmapArray = new ArrayList<>();
    ArrayList<File> fileAarray = new ArrayList<>();
    /**
     * Space rows bound to the area list; setAdapter reads element 0, so it must hold at least one
     * entry by the time onResume runs with permissions granted.
     */
    ArrayList<SpaceNameModel> spaceModelList = new ArrayList<>();
    /**
     * Holds the latest decoded still from takePicture, or the image picked for annotation in
     * onImageClick and startAnnotations.
     */
    public static Bitmap bitmap;
    /**
     * nextPageCallback is returned to the caller in sendNextPageCallback; uploadNextButtonCallBack
     * names the page function that beforeUploadFileStatus calls in advancewebView.
     */
    private String nextPageCallback, uploadNextButtonCallBack;
    private String[] requiredJSONObjectKey = new String[]{};
    private String addNewSpacePageURL, advanceCameraData;
    /**
     * Name and id of the selected space; mSpaceId forms the bazarId/spaceId directory paths and
     * the spaceID sent to pages, and stays empty until a space is selected.
     */
    private String mSectionName = "", mSpaceId = "";
    /**
     * Index of the selected space row; bindSpaceNameData re-selects it after rebinding, so it must
     * remain within range of the new list.
     */
    int mSelectedItemIndex = 0;
    private static final int ANNOTATION_ACTIVITY_REQUEST_CODE = 10;
    private WebView advancewebView;
    private AlertDialog alertDialog = null;
    /**
     * isDefected marks the next capture as a defect and is cleared only after a successful upload;
     * isVideo switches the capture button between still and recording.
     */
    private boolean isFlashOn = false, isDefected = false, isVideo = false;
    /**
     * Step counter stamped on every capture. It starts from the launch data's "step" value, or 0
     * when that is absent, goes up by one after each clickedImageFilePath call and is overwritten
     * by the startAnnotations bridge call.
     */
    private int instucationNumberClockIn = 0;
    private int imageCount;
    private String step;
    /**
     * Position in uploadedImages of the file opened from the thumbnail strip; it is -1 when the
     * file was not captured by this instance, and deleteImageFromDirectory sends it to the page.
     */
    private int stepToDelete = -1;
    private int currentAnntoatedStepCount = 0;


    /**
     * Returns null until the first onCreate has run.
     */
    public static AdvanceCameraActivity getInstance() {
        return activityObject;
    }

    static {
        // Example: the natural portrait rotation ROTATION_0 maps to 90 degrees and ROTATION_90
        // maps to 0, so a still taken in portrait is tagged as rotated 90 degrees.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }


    /**
     * Keeps only sizes that have exactly the requested aspect ratio and are at least as large in
     * both dimensions, then returns the smallest of these by area. Example: for 1920x1080 with
     * choices 3840x2160, 1920x1080 and 1280x720, the last one is too small, and 1920x1080 wins
     * over 3840x2160 on area. width must be non-zero because it is a divisor.
     */
    private static Size chooseOptimalSize(Size[] choices, int width, int height) {

        List<Size> bigEnough = new ArrayList<>();
        for (Size option : choices) {
            // The ratio test uses integer arithmetic and must match exactly: for width 1920 and
            // height 1080, a 1440-wide option needs a height of 1440*1080/1920 = 810.
            if (option.getHeight() == option.getWidth() * height / width &&
                    option.getWidth() >= width && option.getHeight() >= height) {
                bigEnough.add(option);
            }
        }

        if (bigEnough.size() > 0) {
            // CompareSizesByArea orders candidates by pixel count, so the least-area candidate
            // that still fills the requested width and height is chosen.
            return Collections.min(bigEnough, new CompareSizesByArea());

        } else {
            Log.e(TAG, "Couldn't find any suitable preview size");
            // Falls back to the first size the device lists, whatever its ratio; an empty choices
            // array would throw here.
            return choices[0];
        }
    }


    /**
     * Opens the camera as soon as the TextureView's surface exists; initView and onResume both
     * register it, covering first launch and surfaces that are not ready on resume.
     */
    TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {


        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera();
        }


        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };


    /**
     * Reports a capture to the hidden page before its upload starts by calling
     * uploadNextButtonCallBack with step, offline id, space id, image type (1 for stills, 2 for
     * video), file path, defect/general type and the annotation step text in "comment". Example: a
     * defect photo at step 3 sends step 3, imageType 1 and type "defect".
     */
    private void beforeUploadFileStatus(int imageType, String filePath, int step, String annotBitmapStep) {

        JSONObject responseDataObj = new JSONObject();

        try {
            responseDataObj.put("step", step);
            responseDataObj.put("offlineDataID", offlineID);
            responseDataObj.put("spaceID", mSpaceId);
            responseDataObj.put("imageType", imageType);
            responseDataObj.put("path", filePath);
            // isDefected is still true here for a capture started from the add-note button,
            // because it is reset only when an upload succeeds.
            String type = isDefected ? "defect" : "general";
            responseDataObj.put("type", type);
            responseDataObj.put("comment", annotBitmapStep);
            Log.e(TAG, "beforeUploadFileStatus: " + instucationNumberClockIn);
            // The call targets advancewebView, the hidden page loaded by openWebPage, not the
            // bottom-sheet WebView used for upload results.
            Utility.callJavaScriptFunction(AdvanceCameraActivity.this, advancewebView, uploadNextButtonCallBack, responseDataObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "data" JSON extra and the Gson "modelObj" extra. The calls are ordered so that a
     * missing addNewSpacePage or spaceNameArr throws before step, the callbacks, offlineDataID and
     * bazaarid are read; all of those then keep their defaults because the catch covers the whole
     * block.
     */
    private void loadBundleData() {
        Intent intent = getIntent();
        if (intent != null) {
            advanceCameraData = intent.getStringExtra("data");
            String modelObj = getIntent().getStringExtra("modelObj");
            // Gson returns null for a null JSON string, so jsResponseData can be null here;
            // getJsResponseData substitutes an empty model on read.
            jsResponseData = new Gson().fromJson(modelObj, JSResponseData.class);

            if (advanceCameraData != null) {
                try {
                    JSONObject jsonobj = new JSONObject(advanceCameraData);
                    addNewSpacePageURL = jsonobj.getString("addNewSpacePage");
                    // Runs before step is parsed; bindSpaceNameData rebuilds the area list and,
                    // when called on the main thread as from onCreate, selects the space at
                    // mSelectedItemIndex at once.
                    bindSpaceNameData(jsonobj.getJSONArray("spaceNameArr"));
                    step = Utility.getStringObjectValue(jsonobj, "step");
                    nextPageCallback = Utility.getStringObjectValue(jsonobj, "nextPage");
                    uploadNextButtonCallBack = Utility.getStringObjectValue(jsonobj, "nextButtonCallback");
                    String offlineIDTemp = Utility.getStringObjectValue(jsonobj, "offlineDataID");
                    // An empty or absent offlineDataID leaves offlineID at its previous value,
                    // which is null on first launch.
                    if(!TextUtils.isEmpty(offlineIDTemp)){
                        offlineID = offlineIDTemp;
                    }
                    if (!TextUtils.isEmpty(step)) {
                        // step must be decimal text, e.g. "3" starts the counter at 3 so the next
                        // capture is reported as step 3.
                        instucationNumberClockIn = Integer.parseInt(step);
                    }
                    // bazaarid is read last, so it stays null if any earlier required key is
                    // missing; directory paths then contain "null".
                    bazarId = jsonobj.getString("bazaarid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Replaces the space list only when the array has entries, so an empty array keeps the current
     * spaces. It then rebuilds the area adapter and re-selects mSelectedItemIndex on the main
     * thread, because bridge callers such as updateSpace and editSpace run off the main thread.
     */
    public void bindSpaceNameData(JSONArray spaceNameArr) {
        try {
            if (spaceNameArr.length() > 0) {
                spaceModelList.clear();
                // The field now refers to the list built by CameraUtils, not the one just cleared,
                // which is why a new AreaAdapter is created with it below.
                spaceModelList = CameraUtils.getInstance().getSpaceModelList(spaceNameArr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecyclerviewArea.setLayoutManager(new LinearLayoutManager(AdvanceCameraActivity.this));
                areaAdapter = new AreaAdapter(AdvanceCameraActivity.this, spaceModelList, AdvanceCameraActivity.this);
                mRecyclerviewArea.setAdapter(areaAdapter);
                areaAdapter.notifyDataSetChanged();
                // Re-applies the previous selection to the new list; if the new list is shorter
                // than mSelectedItemIndex + 1 the get call throws.
                AdvanceCameraActivity.this.setSelectedSpace(mSelectedItemIndex);
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSelectedSpace(mSelectedItemIndex);
            }
        });
    }

    /**
     * Order matters: initView must bind mRecyclerviewArea before loadBundleData rebinds it, the
     * upload name lists must exist before any capture arrives, and loadBundleData must parse
     * advanceCameraData before openWebPage builds its URL from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        //Keep the screen awake
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // One MediaRecorder serves every clip: stopRecording resets it and setUpMediaRecorder
        // configures it again before each start, and onDestroy releases it.
        mMediaRecorder = new MediaRecorder();
        initView();
        uploadedImages = new ArrayList<>();
        uploadedVideoTumbMail = new ArrayList<>();
        uploadedVideoFileNames = new ArrayList<>();
        activityObject = this;
        // Token that startImageUpload passes to every RoofingUploader.
        appAuthToken = new SynomexPref(AdvanceCameraActivity.this).getValue("authToken");
        loadBundleData();
        setWebViewSettings(mWebView);
        setWebViewSettings(advancewebView);
        // The hidden page loaded here receives the beforeUploadFileStatus and
        // deleteAnotationSpaceImage calls, so it must finish loading before the first capture to
        // receive them.
        openWebPage();
        advancewebView.setVisibility(View.GONE);
        // Main-thread handler used by the elapsed-time runnable to reschedule itself.
        handler = new Handler();
        // Opens the private preferences file whose name is held in videoFileArrayList.
        sharedpreferences = getSharedPreferences(videoFileArrayList,
                Context.MODE_PRIVATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the background thread before anything else, since openCamera's later capture and
     * recording work posts to mBackgroundHandler. Without all four permissions it only requests
     * them and opens no camera; camera opening then waits for a later onResume or the surface
     * listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        startBackgroundThread();
        if (checkPermissions()) {
            setAdapter();
            // When the surface already exists, for example when returning from another screen, the
            // listener will not fire again, so the camera is opened directly.
            if (textureView.isAvailable()) {
                openCamera();
            } else {
                textureView.setSurfaceTextureListener(textureListener);
            }
        } else {
            requestPermission();
        }
    }
    /**
     * A new HandlerThread is created on each resume because stopBackgroundThread ends and discards
     * the previous one in onPause.
     */
    protected void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("Camera Background");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages already queued finish, and join waits for the thread to end before
     * both fields are cleared; an interrupt skips the clearing and leaves the old references.
     */
    protected void stopBackgroundThread() {
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Ordering: the background thread is stopped and any clip finalised before the camera
        // device is closed, and super.onPause runs last.
        Log.e(TAG, "onPause");
        stopBackgroundThread();
        stopRecording();
        // Only the fields are cleared for the session; closing the device also ends the session it
        // owns, as Camera2 does.
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
            cameraCaptureSessions = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMediaRecorder.release();
        super.onDestroy();
    }

    /**
     * Once every requested permission is granted, it binds the adapters and returns without
     * opening the camera, which is left to onResume. Otherwise each denied permission is checked,
     * and a denial the system will no longer ask about leads to the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                for (int i = 0; i < grantResults.length; i++) {
                    String permission = permissions[i];
                    if (checkPermissions()) {
                        setAdapter();
                        return;
                    }
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // On Android 6.0 and lower this is forced to true, so the settings dialog
                        // never appears there; on newer versions a false rationale after denial
                        // means the user chose not to be asked again.
                        boolean showRation = android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || shouldShowRequestPermissionRationale(permission);
                        if (!showRation) {
                            showDialog();
                        }
                    }
                }

                break;
        }
    }

    /**
     * Creates the dialog once and reuses it, and shows it only when it is not already visible, so
     * repeated denials never stack dialogs.
     */
    private void showDialog() {
        if (alertDialog == null) {
                alertDialog = showMessageOKCancel("Need permission to run app",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The application details settings screen expects a "package:" URI
                                // carrying this app's package name.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        }

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Uses the first camera id and the first SurfaceTexture output size as the preview and still
     * size, without matching the view's ratio. It computes the sensor-to-display rotation and
     * picks a video size matching the view, then opens the device with stateCallback.
     */
    private void openCamera() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        Log.e(TAG, "is camera open");
        try {
            // Index 0 of the id list; a device reporting no cameras throws
            // ArrayIndexOutOfBoundsException here, which the CameraAccessException catch does not
            // cover.
            cameraId = manager.getCameraIdList()[0];
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);

            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // This same size also fixes the JPEG resolution in takePicture and the preview buffer
            // in createCameraPreview.
            imageDimension = map.getOutputSizes(SurfaceTexture.class)[0];

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Asks for the camera and microphone, then returns without opening anything; the
                // result arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_CAMERA_PERMISSION);
                return;
            }
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            mTotalRotation = sensorToDeviceRotation(characteristics, rotation);
            // openCamera runs only once the TextureView has a surface, so its width and height are
            // non-zero here; with no ratio match the first recorder size is used.
            mVideoSize = chooseOptimalSize(map.getOutputSizes(MediaRecorder.class), textureView.getWidth(), textureView.getHeight());
            // A null handler delivers stateCallback events on the calling thread's looper, here
            // the main thread.
            manager.openCamera(cameraId, stateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "openCamera X");
    }

    /**
     * Adds the sensor mounting angle to the display angle from ORIENTATIONS, plus 360 to keep the
     * sum positive, then wraps modulo 360. Example: sensor 90 with ROTATION_0, which maps to 90,
     * gives (90 + 90 + 360) % 360 = 180.
     */
    private static int sensorToDeviceRotation(CameraCharacteristics cameraCharacteristics, int deviceOrientation) {
        int sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        deviceOrientation = ORIENTATIONS.get(deviceOrientation);
        return (sensorOrientation + deviceOrientation + 360) % 360;
    }

    /**
     * onOpened stores the device and starts the preview at once; onDisconnected closes the device
     * but leaves the field set, while onError also clears it so capture methods bail out.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            Log.e(TAG, "onOpened");
            cameraDevice = camera;
            createCameraPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * Builds a fresh still request unless a pinch zoom happened, in which case the current
     * builder, which carries the crop region, is reused. It opens a new session holding a one-shot
     * JPEG reader plus the preview surface and captures once; on completion the preview session is
     * rebuilt.
     */
    protected void takePicture() {
        if (null == cameraDevice) {
            Log.e(TAG, "cameraDevice is null");
            return;
        }
        try {
            // isZoom stays true after the first pinch, so from then on stills reuse the builder
            // the pinch last updated.
            if (!isZoom) {
                captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

            }
            // maxImages is 1 and the listener closes the reader after its first image, so each
            // reader serves exactly one shot.
            ImageReader reader = ImageReader.newInstance(imageDimension.getWidth(), imageDimension.getHeight(), ImageFormat.JPEG, 1);
            List<Surface> outputSurfaces = new ArrayList<>(2);
            outputSurfaces.add(reader.getSurface());
            outputSurfaces.add(new Surface(textureView.getSurfaceTexture()));
            captureRequestBuilder.addTarget(reader.getSurface());
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // Uses only the display rotation, e.g. ROTATION_0 tags the JPEG with 90 degrees,
            // without adding the sensor angle.
            captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));

            // Both branches keep auto-exposure on; the flash choice is applied only as torch or
            // off, read from isFlashOn when the request is built.
            if (isFlashOn) {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

            }
            // Runs on the background thread: copies the JPEG bytes from the single plane, decodes
            // them into the shared bitmap and hands it to ImageSaver with image type 1, the value
            // used for stills. The finally block closes both the image and the reader, even when
            // decoding fails.
            ImageReader.OnImageAvailableListener readerListener = new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    Image image = null;
                    try {
                        image = reader.acquireLatestImage();
                        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                        // The whole buffer capacity is copied, and BitmapFactory decodes the JPEG
                        // stream from these bytes.
                        byte[] bytes = new byte[buffer.capacity()];
                        buffer.get(bytes);
                        Log.e(TAG, "onImageAvailable: +   " + System.currentTimeMillis());
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        new ImageSaver(bazarId, mSpaceId, "", AdvanceCameraActivity.this, "", 1).execute(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (image != null) {
                            image.close();
                        }
                        reader.close();
                    }
                }
            };
            reader.setOnImageAvailableListener(readerListener, mBackgroundHandler);
            CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    // The capture session replaced the preview session, so the preview has to be
                    // rebuilt with a new session, or the screen would stay frozen after the shot.
                    createCameraPreview();
                }
            };

            // Creating this session closes the preview session, as Camera2 allows one active
            // session per device; the capture is issued only after configuration succeeds.
            cameraDevice.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        session.capture(captureRequestBuilder.build(), captureListener, mBackgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, mBackgroundHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds an upload file name from the app id and the current time in milliseconds. Example:
     * app id "A1" and extension ".jpg" give "A1_<ms>.jpg". With an empty app id, or a null
     * jsResponseData whose NullPointerException is caught, the name falls back to "<millis>.jpg".
     */
    private String generateImageFileNameByAppID(String extension) {

        try {
            if (!TextUtils.isEmpty(jsResponseData.getAppID())) {
                //appid+_+currentTimestampInMS+extension
                return jsResponseData.getAppID() + "_" + SynomexHelper.getCurrentDateTimeInMS() + extension;
            }
        } catch (Exception ae) {
            ae.printStackTrace();
        }

        //if not exists choice default value.
        return System.currentTimeMillis() + extension;
    }

    private void setNativeSelectedPhotoCallbackFunction(String srcImageName, String offlineDataID) {
        // Takes the callback name from getJsResponseData, which is never null, so a missing model
        // yields whatever callback an empty JSResponseData holds.
        setNativeSelectedPhotoCallbackFunction(srcImageName, offlineDataID, getJsResponseData().getCallbackfunction());
    }

    /**
     * Never returns null: an empty model stands in when no modelObj was parsed, but the field
     * itself stays null.
     */
    public JSResponseData getJsResponseData() {

        return jsResponseData == null ? new JSResponseData() : jsResponseData;
    }

    private JSResponseData jsResponseData;

    /**
     * Builds the response with CameraUtils from the file name and offline id, adds the local path
     * of mImageCaptureUri, and invokes the named function in the bottom-sheet WebView.
     * evaluateJavascript is used on Android 4.4 and newer, a javascript: URL before that. Example:
     * callback "onPhoto" produces "javascript:onPhoto({...})".
     */
    private void setNativeSelectedPhotoCallbackFunction(String srcImageName, String offlineDataID, String callBackFunction) {
        JSONObject responseObject = CameraUtils.getInstance().setFileNameAndOfflineIDToResponseData(srcImageName, offlineDataID);
        try {
            // The save methods repoint mImageCaptureUri at the sandbox destination before calling
            // here, so imagePath is that destination rather than the captured file.
            String filePath = UriUtility.getPath(App.getInstance().getApplicationContext(), mImageCaptureUri);
            responseObject.put("imagePath", filePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback name becomes part of the format string, so it must not contain a percent
        // sign, or String.format will treat it as a format specifier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mWebView.evaluateJavascript(String.format("javascript:" + callBackFunction + "(%s)", responseObject.toString()), null);
        else
            mWebView.loadUrl(String.format("javascript:" + callBackFunction + "(%s)", responseObject));
    }

    private void startImageUpload(String filePath, String offlineID, int step) {
        // Fills in app id and source name from the launch model and uploads as image type 1.
        startImageUpload(filePath, offlineID, getJsResponseData().getAppID(), getJsResponseData().getSrcImageName(), 1, step);
    }

    /**
     * Looks up an existing record by file name, so a re-saved file updates its record instead of
     * adding one. Only a new record takes the passed step. It sets offline id, name, type, size,
     * upload status and caption, then saves, returning null only when the lookup or creation fails
     * before any record exists.
     */
    public static AppMediaDetails saveAppMediaDetails(File file, String offlineID, int step, String srcImageName,
                                                      int imageType, String imageCaption) {
        AppMediaDetails appMediaDetails = null;
        try {
            appMediaDetails = new AppMediaDetailsDAO(App.getInstance().getApplicationContext())
                    .getStoredAppMediaDetails(App.getInstance().getApplicationContext(), file.getName());
            if (appMediaDetails == null) {
                appMediaDetails = new AppMediaDetails();
                appMediaDetails.setInstructionNumber(step);
            }

            appMediaDetails.setOfflineDataID(offlineID);
            appMediaDetails.setFileName(file.getName());
            appMediaDetails.setImageType(imageType);
            appMediaDetails.setFileSizeBytes(String.valueOf(file.length()));
            // Writes back the record's own instruction number, so an existing record keeps its
            // original step rather than the step passed in.
            appMediaDetails.setInstructionNumber(appMediaDetails.getInstructionNumber());
            appMediaDetails.setUploadStatus(2);
            appMediaDetails.setImageCaption(imageCaption);
            appMediaDetails.save(App.getInstance().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appMediaDetails;
    }

    /**
     * Stores the media record first and starts no upload when that fails, because the uploader is
     * created from the record. It then configures RoofingUploader with the file path, app id and
     * auth token and starts it; results arrive through the callback set below.
     */
    private void startImageUpload(String filePath, String offlineID, String uiAppID, String srcImageName, int imageType, int step) {
        File imagePickedByUserWorking = new File(filePath);
        String fileName = FileUtility.getFileNameWithoutExtension(filePath);
        // Without a source name the file name minus its extension is used, e.g. "/x/A1_123.jpg"
        // gives "A1_123"; the caption is a single space.
        AppMediaDetails appMediaDetails = saveAppMediaDetails(imagePickedByUserWorking, offlineID, step, TextUtils.isEmpty(srcImageName) ? fileName : srcImageName, imageType, " ");

        if (appMediaDetails == null) {
            return;
        }

        RoofingUploader uploader = RoofingUploader.getInstance(appMediaDetails);
        uploader.setFilePath(imagePickedByUserWorking.getPath());
        uploader.setAppID(uiAppID);
        uploader.setAppsServerToken(appAuthToken);
        uploader.setUiCallBack(new RoofingUploader.IUICallBackRoofing() {
            @Override
            public void onSuccess(ServiceRequest serviceRequest) {
                System.out.println("UPLOAD FINISHED:" + Calendar.getInstance().getTime());
                Log.i("@upload", "upload finished");
                Log.i("@upload media Id", serviceRequest.getAppMediaDetails().getMediaID());
                // Clearing the flag here means later captures are reported as "general" again, but
                // only after an upload succeeds.
                isDefected = false;
                try {
                    if (serviceRequest != null && serviceRequest.getAppMediaDetails() != null) {
                        // When the page asked to wait for the response, the result callback is
                        // deferred to this point instead of the immediate call in
                        // saveImageToSyncHtmlFilesDir.
                        if (jsResponseData != null && jsResponseData.isWaitForResponse()) {
                            setCallbackFunction(serviceRequest.getAppMediaDetails(), jsResponseData.getCallbackfunction());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(ServiceRequest serviceRequest) {
                Log.i("@upload", "upload failed==" + serviceRequest);
                Toast.makeText(AdvanceCameraActivity.this, "UPLOAD failed", Toast.LENGTH_SHORT).show();
                if (serviceRequest != null) {
                    serviceRequest.getAppMediaDetails();
                }
            }
        });
        uploader.startUpload();
        System.out.println("UPLOAD STARTED:" + Calendar.getInstance().getTime());
    }

    private void updateFileStatus(ServiceRequest serviceRequest) {
        setCallbackFunction(serviceRequest.getAppMediaDetails(), jsResponseData.getCallbackfunction());
    }

    /**
     * Reports the stored record to the bottom-sheet page: step, file name, media id, local and S3
     * paths, upload status, a constant IsImage false, and requestParams parsed from the launch
     * model's response data. Any exception, including response data that is not JSON, is logged
     * and no call is made.
     */
    private void setCallbackFunction(AppMediaDetails appMediaDetails, String callbackFunction) {
        try {
            JSONObject responseObject = new JSONObject();
            responseObject.put("step", appMediaDetails.getInstructionNumber());
            responseObject.put("fileNm", appMediaDetails.getFileName());
            responseObject.put("mediaID", appMediaDetails.getMediaID());
            responseObject.put("imagePath", appMediaDetails.getFilePath());
            responseObject.put("S3FilePath", appMediaDetails.getS3FilePath());
            responseObject.put("status", appMediaDetails.getUploadStatus());
            responseObject.put("IsImage", false);
            responseObject.put("requestParams", new JSONObject(getJsResponseData().getResponseData()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                mWebView.evaluateJavascript(String.format("javascript:" + callbackFunction + "(%s)", responseObject), null);
            else
                mWebView.loadUrl(String.format("javascript:" + callbackFunction + "(%s)", responseObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline data id from the launch data, attached to every media record and page payload; it
     * stays null when none was supplied.
     */
    private String offlineID = null;

    /**
     * Resolves the captured file path and chooses a sandbox destination named by
     * generateImageFileNameByAppID. Photos at or above the size limit are compressed into that
     * destination, reported and uploaded from there. Smaller files and videos are uploaded from
     * their original path unless the model marks a profile image. A null URI only shows a toast.
     */
    private void saveImageToSyncHtmlFilesDir(Uri mImageCaptureUri, int step) {
        try {
            if (mImageCaptureUri == null) {
                Toast.makeText(AdvanceCameraActivity.this, "image capture error.", Toast.LENGTH_SHORT).show();
                return;
            }

            String mImagePickedByUserWorkingFilePath = UriUtility.getPath(App.getInstance().getApplicationContext(), mImageCaptureUri);
            String extension = FileUtility.getExtensionWithDot(mImagePickedByUserWorkingFilePath);
            String appSaveFileName = generateImageFileNameByAppID(extension);
            File mImagePickedByUserWorkingFile = new File(Utility.getHtmlDirFromSandbox() + File.separator + appSaveFileName);
            // Points mImageCaptureUri at the destination before any callback, so
            // setNativeSelectedPhotoCallbackFunction reports the destination path in both
            // branches.
            this.mImageCaptureUri = Uri.fromFile(new File(mImagePickedByUserWorkingFile.getPath()));
            if (!TextUtils.isEmpty(mImagePickedByUserWorkingFilePath)) {
                File file = new File(mImagePickedByUserWorkingFilePath);
                // The limit is given in mebibytes, with 0 meaning 1 MiB. Example: 0 gives
                // 1,048,576 bytes and 3 gives 3,145,728 bytes, so a 2,000,000-byte photo is
                // compressed under the default but not under 3.
                int maxFileSizeBytes = jsResponseData.getMaxFileSize() == 0 ? (1 * 1024 * 1024) : (jsResponseData.getMaxFileSize()) * (1024 * 1024);
                // isVideo skips compression for recorded clips whatever their size.
                if ((file.length() >= maxFileSizeBytes) && !isVideo) {
                    ImageCompression compress = new ImageCompression(AdvanceCameraActivity.this);
                    System.out.println("actual size : " + file.length());
                    compress.execute(file.getAbsolutePath(), mImagePickedByUserWorkingFile.getAbsolutePath());
                    compress.setOnCompressedListener(new ImageCompression.OnCompressedListener() {
                        @Override
                        public void onImageCompressed(String imagePath) {
                            // After compression the page is told the generated sandbox name, not
                            // the original file name, and the compressed file is what gets
                            // uploaded.
                            setNativeSelectedPhotoCallbackFunction(appSaveFileName, offlineID);
                            System.out.println("compressed size : " + new File(imagePath).length());
                            startImageUpload(imagePath, offlineID, step);

                        }
                    });
                } else {
                    // With waitForResponse set, no immediate callback is made; setCallbackFunction
                    // sends one after a successful upload instead.
                    if (!jsResponseData.isWaitForResponse()) {
                        setNativeSelectedPhotoCallbackFunction(FileUtility.getFileName(file.getAbsolutePath()), offlineID, jsResponseData.getCallbackfunction());
                    }

                    if (jsResponseData == null || !jsResponseData.isProfileImage()) {
                        startImageUpload(mImagePickedByUserWorkingFilePath, offlineID, step);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("@upload", "exception in save " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Applies the same naming and sandbox-destination logic as saveImageToSyncHtmlFilesDir but
     * never uploads. Large files are compressed unless the model selects video, and the page is
     * notified through the native callback. clickedImageFilePath uses this path for thumbnails.
     */
    private void saveThumbnailToLoacal(Uri mImageCaptureUri, int step) {
        try {
            if (mImageCaptureUri == null) {
                Toast.makeText(AdvanceCameraActivity.this, "image capture error.", Toast.LENGTH_SHORT).show();
                return;
            }

            String mImagePickedByUserWorkingFilePath = UriUtility.getPath(App.getInstance().getApplicationContext(), mImageCaptureUri);
            String extension = FileUtility.getExtensionWithDot(mImagePickedByUserWorkingFilePath);
            String appSaveFileName = generateImageFileNameByAppID(extension);
            File mImagePickedByUserWorkingFile = new File(Utility.getHtmlDirFromSandbox() + File.separator + appSaveFileName);
            this.mImageCaptureUri = Uri.fromFile(new File(mImagePickedByUserWorkingFile.getPath()));
            if (!TextUtils.isEmpty(mImagePickedByUserWorkingFilePath)) {
                File file = new File(mImagePickedByUserWorkingFilePath);
                int maxFileSizeBytes = jsResponseData.getMaxFileSize() == 0 ? (1 * 1024 * 1024) : (jsResponseData.getMaxFileSize()) * (1024 * 1024);
                // The size limit here is skipped when the launch model selects video, not by the
                // isVideo mode flag.
                if ((file.length() >= maxFileSizeBytes) && !jsResponseData.isSelectVideo()) {
                    ImageCompression compress = new ImageCompression(AdvanceCameraActivity.this);
                    System.out.println("actual size : " + file.length());
                    compress.execute(file.getAbsolutePath(), mImagePickedByUserWorkingFile.getAbsolutePath());
                    compress.setOnCompressedListener(new ImageCompression.OnCompressedListener() {
                        @Override
                        public void onImageCompressed(String imagePath) {
                            setNativeSelectedPhotoCallbackFunction(appSaveFileName, offlineID);
                            System.out.println("compressed size : " + new File(imagePath).length());
                        }
                    });
                } else {
                    if (!jsResponseData.isWaitForResponse()) {
                        setNativeSelectedPhotoCallbackFunction(FileUtility.getFileName(file.getAbsolutePath()), offlineID, jsResponseData.getCallbackfunction());
                    }

                    if (jsResponseData != null) {
                        jsResponseData.isProfileImage();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("@upload", "exception in save " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests camera, storage read/write and microphone together under code 200; checkPermissions
     * requires all four.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, REQUEST_All_PERMISSION);
    }


    /**
     * Binds every view and routes their clicks to onClick. Touches on the preview go to onTouch
     * for pinch zoom. The bottom sheet's layout is inflated once and reused by every sheet page;
     * mWebView lives inside it, while advancewebView sits in the main layout.
     */
    private void initView() {
        mTakePictureAndVideoButton = findViewById(R.id.imagebuttonOpenCamera);
        mImageButtonAddNote = findViewById(R.id.imageViewAddNote);
        mImageButtonGallery = findViewById(R.id.addNewSpace);
        mImageViewImages = findViewById(R.id.previewAllSpace);
        mRecyclerViewCamera = findViewById(R.id.recyclerviewCameraImage);
        mRecyclerviewArea = findViewById(R.id.recyclerviewarea);
        mImageViewAreaimage = findViewById(R.id.previewCurrentSpace);
        mTextViewAreaType = findViewById(R.id.textAreamode);
        mTextImageCount = findViewById(R.id.textImageCount);
        textureView = findViewById(R.id.texture);
        textureView.setSurfaceTextureListener(textureListener);
        textureView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return AdvanceCameraActivity.this.onTouch(v, event);
            }
        });

        mTextViewPhoto = findViewById(R.id.textViewPhoto);
        mTextViewVideo = findViewById(R.id.textviewVideo);
        mTextTimer = findViewById(R.id.textTimer);
        mImageViewFlash = findViewById(R.id.imageViewFlash);
        mTextViewArea = findViewById(R.id.textViewArea);
        mTextViewNext = findViewById(R.id.textViewNext);
        mTextViewPhoto.setOnClickListener(this);
        mTextViewVideo.setOnClickListener(this);
        mImageButtonAddNote.setOnClickListener(this);
        mTakePictureAndVideoButton.setOnClickListener(this);
        mImageViewFlash.setOnClickListener(this);
        mImageButtonGallery.setOnClickListener(this);
        mTextViewNext.setOnClickListener(this);
        mImageViewImages.setOnClickListener(this);
        mImageViewAreaimage.setOnClickListener(this);
        mTextViewAreaType.setOnClickListener(this);
        mTextViewArea.setOnClickListener(this);
        mBottomSheetDialog = new BottomSheetDialog(this);
        mSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_layout_next, null);
        mWebView = mSheetView.findViewById(R.id.webView);
        advancewebView = findViewById(R.id.advancewebView);
    }

    /**
     * Switches the current builder to full auto control and repeats it on the latest session via
     * the background handler; it needs cameraCaptureSessions to be set, which the onConfigured
     * callbacks do first.
     */
    protected void updatePreview() {
        if (cameraDevice == null) {
            Log.e(TAG, "updatePreview error, return");
        }
        captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        try {
            cameraCaptureSessions.setRepeatingRequest(captureRequestBuilder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the preview buffer to imageDimension and builds a fresh preview request, which drops
     * any crop region and flash settings held by the previous builder. It opens a session on the
     * preview surface alone. The NullPointerException catch covers a missing texture or a device
     * closed by onPause.
     */
    protected void createCameraPreview() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(imageDimension.getWidth(), imageDimension.getHeight());
            Surface surface = new Surface(texture);
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(surface);
            cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    // The camera may have been closed while the session was configuring; storing
                    // the session then would start a request on a closed device.
                    if (null == cameraDevice) {
                        return;
                    }
                    cameraCaptureSessions = cameraCaptureSession;
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    Toast.makeText(AdvanceCameraActivity.this, "Configuration change", Toast.LENGTH_SHORT).show();
                }
            }, null);
        } catch (CameraAccessException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Distance between two fingers at the previous pinch event; 0 until the first two-finger
     * event, which only records it.
     */
    protected float fingerSpacing = 0;
    /**
     * Zoom step applied to the crop region; starts at 1 and moves in steps of 0.6 within 1 to
     * maxZoom.
     */
    protected float zoomLevel = 1;
    protected Rect zoom;
    /**
     * Set by the first pinch and not cleared anywhere in this class, so takePicture keeps reusing
     * the current builder from then on.
     */
    private boolean isZoom = false;

    /**
     * Handles pinch zoom on the preview. Each two-finger move nudges zoomLevel up or down by 0.6,
     * turns it into a centred crop rectangle on the active sensor array, and writes that into the
     * current builder as SCALER_CROP_REGION. Every touch event, including single-finger ones, then
     * re-sends the repeating request.
     */
    public boolean onTouch(View v, MotionEvent event) {
        CameraCharacteristics characteristics = null;
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            characteristics = manager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            // The characteristics are needed for every step below, so an access failure is
            // rethrown as an unchecked exception instead of returning.
            throw new RuntimeException("can not access camera.", e);
        }
        // The platform's maximum digital zoom is scaled by 10 and serves both as the zoomLevel
        // ceiling and as the divisor for the smallest crop size.
        float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) * 10;
        Rect m = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (event.getPointerCount() > 1) {
            // pinch gesture: grow or shrink the crop region
            float current_finger_spacing = getFingerSpacing(event);
            if (fingerSpacing != 0) {
                if (current_finger_spacing > fingerSpacing && maxZoom > zoomLevel) {
                    zoomLevel = zoomLevel + 0.6f;
                } else if (current_finger_spacing < fingerSpacing && zoomLevel > 1) {
                    zoomLevel = zoomLevel - 0.6f;
                }
                // Worked example: a 4000x3000 array with a maximum digital zoom of 4 gives maxZoom
                // 40, minW 100, minH 75, difW 3900 and difH 2925. A zoomLevel of 2.2 truncates to
                // 2, so cropW = 39 * 2 = 78 and cropH = 29 * 2 = 58.
                int minW = (int) (m.width() / maxZoom);
                int minH = (int) (m.height() / maxZoom);
                int difW = m.width() - minW;
                int difH = m.height() - minH;
                // The cast truncates zoomLevel, so 1.0 and 1.6 give the same crop; the crop only
                // changes when the level crosses a whole number.
                int cropW = difW / 100 * (int) zoomLevel;
                int cropH = difH / 100 * (int) zoomLevel;
                // Clearing the two low bits rounds each inset down to a multiple of 4, e.g. 78
                // becomes 76 and 58 becomes 56, giving the rectangle (76, 56, 3924, 2944).
                cropW -= cropW & 3;
                cropH -= cropH & 3;
                Rect zoom = new Rect(cropW, cropH, m.width() - cropW, m.height() - cropH);
                captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoom);
                isZoom = true;
            }
            // Updated after each two-finger event, so the next comparison is against the most
            // recent spacing, not the start of the pinch.
            fingerSpacing = current_finger_spacing;
        }

        try {
            Log.e(TAG, "onTouch: " + captureRequestBuilder.hashCode());
            // A NullPointerException before any session exists is caught, so touches during camera
            // startup are ignored.
            cameraCaptureSessions.setRepeatingRequest(captureRequestBuilder.build(), null, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        // Always consumes the event so the TextureView keeps receiving the whole pinch gesture.
        return true;
    }

    /**
     * Straight-line distance between pointers 0 and 1; e.g. points (0,0) and (300,400) are 500
     * pixels apart.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Binds both adapters and selects the first space. mSpaceId must be set before
     * getImagesFromDirectory reads the bazarId/spaceId folder, and an empty space list throws on
     * get(0).
     */
    private void setAdapter() {
        cameraImageAdapter = new CameraImageAdapter(bitmapArray, this, this);
        mRecyclerViewCamera.setAdapter(cameraImageAdapter);
        mRecyclerviewArea.setLayoutManager(new LinearLayoutManager(this));
        areaAdapter = new AreaAdapter(this, spaceModelList, this);
        mRecyclerviewArea.setAdapter(areaAdapter);
        mSectionName = spaceModelList.get(0).getSpaceName();
        mSpaceId = spaceModelList.get(0).getSpaceId();
        mTextViewArea.setText(spaceModelList.get(0).getFloor());
        mTextViewAreaType.setText(mSectionName);
        getImagesFromDirectory();
    }

    /**
     * Only builds the dialog; showDialog decides when to show it.
     */
    private AlertDialog showMessageOKCancel(String message, DialogInterface.OnClickListener okListener,
                                            DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create();

    }


    /**
     * Swaps the flash icon and re-sends the current repeating request. The request's flash mode is
     * not changed here; isFlashOn takes effect when takePicture or startVideoRecording builds its
     * request.
     */
    public void toggleFlashMode(boolean isFlashOn) {
        try {
            if (isFlashOn) {
                mImageViewFlash.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash));
            } else {
                mImageViewFlash.setImageDrawable(getResources().getDrawable(R.drawable.ic_off_flash));
            }
            cameraCaptureSessions.setRepeatingRequest(captureRequestBuilder.build(), null, null);

        } catch (CameraAccessException | NullPointerException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewPhoto:
                // Leaving video mode while recording finalises the clip and returns to a plain
                // preview session before the still-mode UI is shown.
                if (isVideo) {
                    stopRecording();
                    createCameraPreview();
                }
                isVideo = false;
                mTextTimer.setVisibility(View.GONE);
                mTextViewPhoto.getBackground().setColorFilter(getResources().getColor(R.color.teal_500), PorterDuff.Mode.SRC_ATOP);
                mTextViewPhoto.setTextColor(getResources().getColor(R.color.white));
                mTextViewVideo.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                mTextViewVideo.setTextColor(getResources().getColor(R.color.black));
                mTakePictureAndVideoButton.setImageResource(R.drawable.camera_1x);
                break;
            // Only switches the UI to recording mode; the recording session itself is created when
            // the capture button is pressed.
            case R.id.textviewVideo:
                isVideo = true;
                mTextTimer.setVisibility(View.VISIBLE);
                mTextViewPhoto.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                mTextViewPhoto.setTextColor(getResources().getColor(R.color.black));
                mTextViewVideo.getBackground().setColorFilter(getResources().getColor(R.color.teal_500), PorterDuff.Mode.SRC_ATOP);
                mTextViewVideo.setTextColor(getResources().getColor(R.color.white));
                mTakePictureAndVideoButton.setImageResource(R.drawable.ic_start_record);
                break;
            case R.id.imagebuttonOpenCamera:
                captureMedia();
                break;
            case R.id.addNewSpace:
                FragmentManager fm = getSupportFragmentManager();
                AreaDialogFragment areaDialogFragment = new AreaDialogFragment(this);
                areaDialogFragment.show(fm, "AreaDialogFragment");

                break;
            case R.id.textViewNext:
                sendNextPageCallback();
                break;
            case R.id.previewCurrentSpace:
                showCurrentSpace();
                break;
            case R.id.previewAllSpace:
                showAllSpace();
                break;
            case R.id.textAreamode:
                // The space list opens only when there is more than one space; choosing a row in
                // onItemClick hides it and shows the label again.
                if (spaceModelList.size() > 1) {
                    if (mTextViewAreaType.getVisibility() == View.VISIBLE) {
                        mRecyclerviewArea.setVisibility(View.VISIBLE);
                        mTextViewAreaType.setVisibility(View.GONE);
                    }

                }
                break;
            case R.id.textViewArea:
                Toast.makeText(this, "working on it", Toast.LENGTH_SHORT).show();
                break;
            case R.id.imageViewFlash:
                if (isFlashOn) {
                    isFlashOn = false;
                    toggleFlashMode(isFlashOn);

                } else {
                    isFlashOn = true;
                    toggleFlashMode(isFlashOn);
                }
                break;
            case R.id.imageViewAddNote:
                // Marks the capture as a defect and then captures; in video mode this also starts
                // or stops a recording.
                isDefected = true;
                captureMedia();
                break;
            default:
                break;
        }
    }

    /**
     * Acts on three states. In photo mode it takes a still, disabling the button until
     * getImagesFromDirectory re-enables it. While recording it finalises the clip and restores the
     * preview. In idle video mode it starts a recording and stores the elapsed-time base.
     */
    private void captureMedia() {
        if (!isVideo) {
            if (checkPermissions()) {
                mTakePictureAndVideoButton.setEnabled(false);
                takePicture();
            } else {
                requestPermission();
            }
        } else if (mIsRecording) {
            stopRecording();
            createCameraPreview();
            downTimer.cancel();
        } else {
            if (checkPermissions()) {
                mTakePictureAndVideoButton.setEnabled(true);
                setUpVideoRecording();
                // startTimer() with no arguments only records StartTime for the elapsed-time
                // runnable; the on-screen countdown starts inside setUpVideoRecording.
                startTimer();
            } else {
                requestPermission();
            }
        }
    }


    /**
     * Returns result code 100 with the raw launch data and the next-page callback name, then
     * closes the screen.
     */
    private void sendNextPageCallback() {
        Intent intent = new Intent();
        intent.putExtra("Advancecameradata", advanceCameraData);
        intent.putExtra("nextPageCallback", nextPageCallback);
        setResult(100, intent);
        finish();
    }


    /**
     * Loads the current space's page into the bottom sheet, with a query such as
     * "bazaarid=B7&spaceid=S2" for bazaar "B7" and space "S2"; a missing bazaarid becomes an empty
     * value rather than an error.
     */
    private void showCurrentSpace() {
        try {
            JSONObject jsonobj = new JSONObject(advanceCameraData);
            String bazaarId = jsonobj.has("bazaarid") ? jsonobj.getString("bazaarid") : "";
            String queryParams = "bazaarid=" + bazaarId + "&spaceid=" + mSpaceId;
            String currentSpacePageURL = CameraUtils.getInstance().getValueForKey("currentSpacePage", advanceCameraData);
            String url = CameraUtils.getInstance().getURL(currentSpacePageURL, queryParams, advanceCameraData);
            mBottomSheetDialog.setContentView(mSheetView);
            mBottomSheetDialog.show();
            mWebView.loadUrl(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    Handler handler;
    /**
     * TimeBuff is never assigned in this class, so UpdateTime equals the time since StartTime.
     */
    long MillisecondTime, StartTime, TimeBuff, UpdateTime = 0L;
    int Seconds, Minutes;
    private MediaRecorder mMediaRecorder;
    /**
     * Sensor-to-display rotation computed in openCamera.
     */
    private int mTotalRotation;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    /**
     * Recorder-compatible size matched to the view in openCamera; startVideoRecording sizes the
     * preview buffer to it while recording.
     */
    private Size mVideoSize;
    private CountDownTimer downTimer;
    /**
     * Set to true on the main thread once the recording session is configured; stopRecording does
     * nothing while it is false.
     */
    private boolean mIsRecording = false;

    private void startTimer() {
        StartTime = SystemClock.uptimeMillis();
    }


    /**
     * Formats the time since StartTime as minutes and seconds; e.g. 75,300 ms gives 75 seconds,
     * shown as "01:15". Once posted, it reposts itself on handler with no delay.
     */
    public Runnable runnable = new Runnable() {

        public void run() {

            MillisecondTime = SystemClock.uptimeMillis() - StartTime;

            UpdateTime = TimeBuff + MillisecondTime;

            Seconds = (int) (UpdateTime / 1000);

            Minutes = Seconds / 60;

            Seconds = Seconds % 60;
            mTextTimer.setText(String.format("%02d", Minutes) + ":" + String.format("%02d", Seconds));
            Log.e("start", "stop");
            handler.postDelayed(this, 0);
        }

    };

    /**
     * Loads a fixed sandbox page into the hidden WebView with the bazaar id and the current space
     * id, which here is the first space when loadBundleData bound a non-empty list, and empty
     * otherwise.
     */
    private void openWebPage() {
        try {
            JSONObject jsonobj = new JSONObject(advanceCameraData);
            String bazaarId = jsonobj.has("bazaarid") ? jsonobj.getString("bazaarid") : "";
            String queryParams = "bazaarid=" + bazaarId + "&spaceid=" + mSpaceId;
            String url = CameraUtils.getInstance().getURL("app_spaceadd_5f902e97c1b7ec66040dcfbd.html", queryParams, advanceCameraData);
            advancewebView.loadUrl(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the all-spaces page in the bottom sheet with only the bazaar id in the query, then
     * reapplies the WebView settings.
     */
    private void showAllSpace() {
        try {
            JSONObject jsonobj = new JSONObject(advanceCameraData);
            String bazaarId = jsonobj.has("bazaarid") ? jsonobj.getString("bazaarid") : "";
            String queryParams = "bazaarid=" + bazaarId;
            String previewAllSpacePage = CameraUtils.getInstance().getValueForKey("previewAllSpacePage", advanceCameraData);
            String url = CameraUtils.getInstance().getURL(previewAllSpacePage, queryParams, advanceCameraData);
            mBottomSheetDialog.setContentView(mSheetView);
            mBottomSheetDialog.show();
            mWebView.loadUrl(url);
            setWebViewSettings(mWebView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On click on any RecyclerView Item
     */
    @Override
    public void onImageClick(int position) {
        // position indexes the parallel bitmap and file lists. stepToDelete becomes the file's
        // position in uploadedImages, or -1 for files captured before this instance existed. Names
        // registered by addVideoFileName are refused annotation.
        bitmap = bitmapArray.get(position);
        String anotationFileName = fileAarray.get(position).getName();
        stepToDelete = uploadedImages.indexOf(anotationFileName);
        if (!uploadedVideoTumbMail.contains(anotationFileName)) {
            Intent intent = new Intent(AdvanceCameraActivity.this, AddAnotations.class);
            intent.putExtra("spaceId", mSpaceId);
            intent.putExtra("bazarId", bazarId);
            intent.putExtra("fileName", anotationFileName);
            intent.putExtra("filePath", fileAarray.get(position).getAbsolutePath());
            startActivity(intent);
        }else {
            Toast.makeText(this, "Video can't be annotate", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the file path to PictureActivity under the "mFilePath" extra.
     */
    public void callVideoPlayerScreen(String absolutePath) {
        Intent intent = new Intent(AdvanceCameraActivity.this, PictureActivity.class);
        intent.putExtra("mFilePath", absolutePath);
        startActivity(intent);
    }

    /**
     * Returns null when the launch data has no bazaarid or cannot be parsed, so callers must
     * handle null.
     */
    public String getAddNewSpacePageURL() {
        try {
            JSONObject jsonobj = new JSONObject(advanceCameraData);
            if (jsonobj.has("bazaarid")) {
                String bazaarId = jsonobj.getString("bazaarid");
                return CameraUtils.getInstance().getURL(CameraUtils.getInstance().getValueForKey("addNewSpacePage", advanceCameraData), "bazaarid=" + bazaarId, advanceCameraData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Like getAddNewSpacePageURL but targets a fixed lease page and also passes the current space
     * id; returns null under the same conditions.
     */
    public String getLeaseAddPageURL() {
        try {
            JSONObject jsonobj = new JSONObject(advanceCameraData);
            if (jsonobj.has("bazaarid")) {
                String bazaarId = jsonobj.getString("bazaarid");
                String queryParams = "bazaarid=" + bazaarId + "&spaceid=" + mSpaceId;
                return CameraUtils.getInstance().getURL("app_leaseadd_5f902e97c1b7ec66040dcfbd.html", queryParams, advanceCameraData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * True only when all four permissions from requestPermission are granted; one missing
     * permission blocks capture entirely.
     */
    private Boolean checkPermissions() {
        int cameraPermissionResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readPermissionResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int recordAudioPermissionResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return cameraPermissionResult == PackageManager.PERMISSION_GRANTED &&
                readPermissionResult == PackageManager.PERMISSION_GRANTED &&
                writePermissionResult == PackageManager.PERMISSION_GRANTED &&
                recordAudioPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Order matters: createVideoFile sets mFileName, which setUpMediaRecorder uses as the output
     * file, and the recorder is prepared before its surface is added to the session and before
     * start. An IOException skips starting the recorder and the countdown.
     */
    private void setUpVideoRecording() {
        try {
            createVideoFile();
            startVideoRecording();
            mMediaRecorder.start();
            // CHUNK_TIME is 15000 ms, so the countdown shows about "00:14" after its first tick
            // and stops the clip when it finishes.
            startTimer(mTextTimer, CHUNK_TIME);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down in one-second ticks and shows minutes and seconds. Example: 14,999 ms left gives
     * minute 00 and second 14, shown as "00:14". When time runs out it finalises the clip and
     * restores the preview, which caps every clip at milli milliseconds.
     */
    public void startTimer(final TextView textView, int milli) {
        downTimer = new CountDownTimer(milli, 1000) {
            public void onTick(long millisUntilFinished) {
                long sec;
                String minute = String.format("%02d", millisUntilFinished / 60000);
                sec = millisUntilFinished % 60000 / 1000;
                String second = String.format("%02d", sec);
                textView.setText(minute + ":" + second);

            }

            public void onFinish() {

                stopRecording();
                createCameraPreview();
            }
        };
        downTimer.start();
    }


    /**
     * Name of the private preferences file opened in onCreate.
     */
    private static String videoFileArrayList = "videoFileArraylist";
    private SharedPreferences sharedpreferences;

    /**
     * Prepares the recorder, sizes the preview buffer to the video size and builds a record
     * request that targets both the preview and the recorder surfaces, with the current flash
     * choice. It then opens a session on both. Once configured, the repeating request starts and
     * the recording flag is set on the main thread.
     */
    private void startVideoRecording() {
        if (null == cameraDevice) {
            Log.e(TAG, "cameraDevice is null");
            return;
        }
        try {
            setUpMediaRecorder();
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            surfaceTexture.setDefaultBufferSize(mVideoSize.getWidth(), mVideoSize.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);
            // The recorder's input surface exists only after prepare, which is why
            // setUpMediaRecorder runs first.
            Surface recordSurface = mMediaRecorder.getSurface();
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            captureRequestBuilder.addTarget(previewSurface);
            captureRequestBuilder.addTarget(recordSurface);
            if (isFlashOn) {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, recordSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    cameraCaptureSessions = cameraCaptureSession;
                    updatePreview();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIsRecording = true;
                            // Defect recordings keep the start icon; ordinary recordings show the
                            // stop icon while running.
                            if (!isDefected) {
                                mTakePictureAndVideoButton.setImageResource(R.drawable.ic_stop_record);
                            }

                        }
                    });
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                }
            }, mBackgroundHandler);

        } catch (IOException | CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while recording. It cancels the countdown, resets the timer text and icon, and
     * stops and resets the recorder. A thumbnail from the clip goes to ImageSaver as type 2, and
     * the clip is reported through clickedImageFilePath. isVideo is still true on every path into
     * this branch, so the clip skips compression.
     */
    private void stopRecording() {
        if (mIsRecording) {
            mIsRecording = false;
            downTimer.cancel();
            mTextTimer.setText("00:00");
            mTakePictureAndVideoButton.setImageResource(R.drawable.ic_start_record);
            // stop finalises the file and reset returns the recorder to its initial state, so
            // setUpMediaRecorder can configure it again for the next clip.
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            Bitmap previewImage = ThumbnailUtils.createVideoThumbnail(mFileName, MediaStore.Images.Thumbnails.MINI_KIND);
            if (previewImage != null) {
                new ImageSaver(bazarId, mSpaceId, "", AdvanceCameraActivity.this, "", 2).execute(previewImage);
            }
            clickedImageFilePath(mFileName, 2, false);
        }
    }


    @Override
    public void onItemClick(int position) {
        // -1 means no row was chosen and is ignored.
        if (position != -1) {
            mRecyclerviewArea.setVisibility(View.GONE);
            mTextViewAreaType.setVisibility(View.VISIBLE);
            mSelectedItemIndex = position;
            setSelectedSpace(position);
            getImagesFromDirectory();
        }
    }

    /**
     * Updates the labels, section name and space id for the row at pos, which must lie within the
     * list. Images are reloaded here only for pos above 0, so callers selecting the first row load
     * them separately, as setAdapter and onItemClick do.
     */
    void setSelectedSpace(int pos) {
        if (spaceModelList.size() > 0) {
            if (spaceModelList.get(pos).getFloor() != null) {
                spaceModelList.get(pos).getFloor().equals("");
            }
            mTextViewAreaType.setText(spaceModelList.get(pos).getSpaceName());
            mTextViewArea.setText(spaceModelList.get(pos).getFloor());
            mSectionName = spaceModelList.get(pos).getSpaceName();
            mSpaceId = spaceModelList.get(pos).getSpaceId();
            if (pos > 0)
                getImagesFromDirectory();

        }
    }

    /**
     * Setters follow MediaRecorder's required order: sources, then output format, then output
     * file, sizes, encoders and rates, then prepare. Video settings come from the CamcorderProfile
     * chosen by initVideoQuality. The orientation hint is fixed at 90 degrees rather than taken
     * from mTotalRotation.
     */
    private void setUpMediaRecorder() throws IOException {
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(mFileName);
        CamcorderProfile camcorderProfile = CamcorderProfile.get(initVideoQuality());
        mMediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
        mMediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        mMediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
        mMediaRecorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
        mMediaRecorder.setOrientationHint(90);
        mMediaRecorder.prepare();
    }


    /**
     * Absolute path of the current or last clip, set by createVideoFile and read by
     * setUpMediaRecorder and stopRecording.
     */
    public static String mFileName;

    /**
     * Picks the first available quality in the order 720p, 480p, HIGH, LOW; hasProfile checks the
     * device's default back camera profiles.
     */
    private int initVideoQuality() {

        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.QUALITY_720P;
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.QUALITY_480P;
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
            return CamcorderProfile.QUALITY_HIGH;

        } else {
            return CamcorderProfile.QUALITY_LOW;

        }
    }

    /**
     * The surrounding slashes produce doubled separators in the paths built below, which
     * java.io.File normalises.
     */
    private static final String VIDEO_DIRECTORY_NAME = "/customVideos/";
    private static final int CHUNK_TIME = 15000; //ms
    /**
     * uploadedVideoFileNames holds absolute clip paths and uploadedVideoTumbMail the thumbnail
     * names passed to addVideoFileName. uploadedImages holds the name of every file given to
     * clickedImageFilePath, in capture order; positions in it serve as steps for annotations.
     */
    private ArrayList<String> uploadedVideoFileNames, uploadedVideoTumbMail;
    private ArrayList<String> uploadedImages;
    private String appAuthToken = "";

    /**
     * Builds files/bazarId/spaceId/customVideos, creating the folders if needed, and names the
     * clip "VID_<millis>.mov". The clip sits one level below the space folder, which
     * getImagesFromDirectory does not descend into. Any stale file of the same name is deleted so
     * the recorder writes a fresh one.
     */
    private void createVideoFile() throws IOException {
        long timestamp = System.currentTimeMillis();
        String prepend = "VID" + "_";
        File videoFile = null;
        File file = new File(getFilesDir() + "/" + bazarId + "/" + mSpaceId + "/" + VIDEO_DIRECTORY_NAME + "/");
        if (!file.exists()) {
            File newFile = new File(getFilesDir() + "/" + bazarId + "/" + mSpaceId + "/" + VIDEO_DIRECTORY_NAME + "/");
            newFile.mkdirs();
        }
        String videoFileName = prepend + timestamp + ".mov";
        videoFile = new File(getFilesDir() + "/" + bazarId + "/" + mSpaceId + "/" + VIDEO_DIRECTORY_NAME + "/", videoFileName);
        mFileName = videoFile.getAbsolutePath();
        uploadedVideoFileNames.add(videoFile.getAbsolutePath());
        if (videoFile.exists()) {
            videoFile.delete();
        }
    }

    /**
     * Registers a thumbnail's file name so onImageClick refuses to annotate it.
     */
    public void addVideoFileName(final String absolutePath) {
        String uploadFileName = new File(absolutePath).getName();
        uploadedVideoTumbMail.add(uploadFileName);
    }


    /**
     * Entry point for each finished capture. It points mImageCaptureUri at the file, records its
     * name, reports it to the hidden page with the current step, and then either stores it as a
     * thumbnail or saves and uploads it. The step counter is advanced last, e.g. step 4 is
     * reported and uploaded as 4 and the counter becomes 5.
     */
    public void clickedImageFilePath(String mFilePath, int imageType, Boolean isVideoThumbnail) {
        mImageCaptureUri = Uri.fromFile(new File(mFilePath));
        uploadedImages.add(new File(mFilePath).getName());
        Log.i("@upload", "prepare to upload");
        beforeUploadFileStatus(imageType, mFilePath, instucationNumberClockIn, "");
        if(isVideoThumbnail){
            saveThumbnailToLoacal(mImageCaptureUri, instucationNumberClockIn);
        }else
        saveImageToSyncHtmlFilesDir(mImageCaptureUri, instucationNumberClockIn);
        instucationNumberClockIn++;
    }


    /**
     * Handles annotated photos only; other image types are ignored. The step is the original
     * file's position in uploadedImages, -1 if it was not captured here, and the annotation step
     * text travels as "comment". The capture counter is left unchanged.
     */
    public void startUploadAnnotatImage(String mFilePath, String fileName, int imageType, String annotationBitmapImageStep) {
        if (imageType == 1) {
            mImageCaptureUri = Uri.fromFile(new File(mFilePath));
            int annotationStpe = uploadedImages.indexOf(fileName);
            beforeUploadFileStatus(imageType, mFilePath, annotationStpe, annotationBitmapImageStep);
            saveImageToSyncHtmlFilesDir(mImageCaptureUri, annotationStpe);
        }
    }


    /**
     * Re-enables the capture button, then refills the parallel bitmap and file lists from
     * files/bazarId/spaceId. Every direct child whose name contains ".jpg" anywhere is decoded in
     * full. The count label and adapter are updated on the main thread, and cameraImageAdapter
     * must already exist from setAdapter.
     */
    public void getImagesFromDirectory() {
        mTakePictureAndVideoButton.setEnabled(true);
        bitmapArray.clear();
        fileAarray.clear();
        File mediaStorageDir = new File(getFilesDir(), "/" + bazarId + "/" + mSpaceId);
        if (mediaStorageDir.exists() && mediaStorageDir.isDirectory()) {
            File[] images = mediaStorageDir.listFiles();
            // Arrays.asList is a view over the array, so reversing it reverses images in place
            // before the loop reads it.
            Collections.reverse(Arrays.asList(images));
            for (File image : images)
                if (image.getName().contains(".jpg")) {
                    Bitmap bmp = BitmapFactory.decodeFile(image.getAbsolutePath());
                    bitmapArray.add(bmp);
                    fileAarray.add(image);
                }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextImageCount.setText(String.valueOf(bitmapArray.size()));
                cameraImageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Deletes the file and tells the hidden page to drop step stepToDelete, the value set by the
     * last onImageClick; nothing is sent when the file does not exist.
     */
    public void deleteImageFromDirectory(String absolutePath) {
        File fdelete = new File(absolutePath);
        if (fdelete.exists()) {
            fdelete.delete();
            JSONObject responseObject = new JSONObject();
            try {
                responseObject.put("step", stepToDelete);
                Utility.callJavaScriptFunction(AdvanceCameraActivity.this, advancewebView, "deleteAnotationSpaceImage", responseObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns absolute paths of the ".jpg" files directly under files/bazarId/spaceId, in reversed
     * listing order; the list is empty, never null, when the folder is missing.
     */
    public ArrayList<String> getImagesFromBazarIdandSpaceId(String bazarId, String spaceId) {
        ArrayList<String> imagesArray = new ArrayList<>();
        File mediaStorageDir = new File(getFilesDir(), "/" + bazarId + "/" + spaceId);
        if (mediaStorageDir.exists() && mediaStorageDir.isDirectory()) {
            File[] images = mediaStorageDir.listFiles();
            Collections.reverse(Arrays.asList(images));

            for (File image : images)
                if (image.getName().contains(".jpg")) {
                    imagesArray.add(image.getAbsolutePath());
                }
        }
        return imagesArray;
    }

    //get all the images from the  bazarId and spaceId's
    private JSONArray getAllSpaceImagesForBazarId(String bazaarId, JSONArray spaceNameArr) throws JSONException {
        // Each entry of spaceNameArr must have "spaceid" and "name", or a JSONException aborts the
        // whole build. Output keeps input order, e.g. [{"spaceid":"S1","name":"Kitchen"}] becomes
        // [{"spaceid":"S1","image":[...],"name":"Kitchen"}], with an empty image array when the
        // folder is missing.
        JSONArray spaceimageArray = new JSONArray();
        for (int i = 0; i < spaceNameArr.length(); i++) {
            JSONObject spaceObj = spaceNameArr.getJSONObject(i);
            String spaceId = spaceObj.getString("spaceid");
            String spaceName = spaceObj.getString("name");
            ArrayList<String> imageArray = getImagesFromBazarIdandSpaceId(bazaarId, spaceId);
            JSONArray imgs = new JSONArray(imageArray);
            JSONObject spaceImageObj = new JSONObject();
            spaceImageObj.put("spaceid", spaceId);
            spaceImageObj.put("image", imgs);
            spaceImageObj.put("name", spaceName);
            spaceimageArray.put(spaceImageObj);
        }
        return spaceimageArray;
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links, against the files
     * directory plus a trailing separator. That separator stops a sibling such as "files2" from
     * matching the prefix, and the files directory itself returns false. A resolution failure also
     * returns false.
     */
    private boolean isInsideFilesDir(File file) {
        try {
            String base = getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Orders sizes by pixel count; the long casts keep products such as 4000*3000 free of int
     * overflow, and signum reduces the difference to -1, 0 or 1.
     */
    static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {

            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }

    }


    /**
     * Chrome debugging is disabled.
     **/
    private void setupDebuggingModeForWebView() {

    }

    /**
     * Enables JavaScript and DOM storage, blocks mixed content, and registers the "Android"
     * bridge. Pages loaded from file URLs may not read other files or origins, while general file
     * access stays on. A hardware layer is used from Android 4.4 on, and third-party cookies are
     * accepted only above Android 5.0.
     */
    public void setWebViewSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        setupDebuggingModeForWebView();

        // An injected bridge is visible to pages from their next load, which is why onCreate
        // applies the settings before openWebPage loads advancewebView.
        webView.addJavascriptInterface(new WebAppJavascriptInterface(this), "Android");

        webSettings.setDomStorageEnabled(true);


        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setAllowFileAccess(true);
        String userAgent = webView.getSettings().getUserAgentString();
        System.out.println("CURRENT USER AGENT:" + userAgent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }


    public class WebAppJavascriptInterface {

        int counter = 0;

        Context mContext;

        WebAppJavascriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Expects "bazaarid", "spaceid" and optionally "nextButtonCallback". Commas are stripped
         * from the bazaar id, e.g. "1,234" becomes "1234". When the space folder holds images, the
         * payload is echoed back with an added "data" array of paths; no call is made when there
         * are none.
         */
        @JavascriptInterface
        public void getSpaceImages(final String payload) {

            try {
                final JSONObject jsonObject = new JSONObject(payload);
                String bazaarid = jsonObject.getString("bazaarid");
                bazaarid = bazaarid.replace(",", "");
                String spaceid = jsonObject.getString("spaceid");
                ArrayList<String> spaceImages = getImagesFromBazarIdandSpaceId(bazaarid, spaceid);
                if (spaceImages != null && spaceImages.size() > 0) {
                    String nextButtonCallback = Utility.getStringObjectValue(jsonObject, "nextButtonCallback");
                    jsonObject.put("data", new JSONArray(spaceImages));
                    Utility.callJavaScriptFunction(AdvanceCameraActivity.this, mWebView, nextButtonCallback, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Expects "bazaarid" and "spaceNameArr" and echoes the payload with a per-space "data"
         * array; because each space yields an entry even without images, the callback fires
         * whenever spaceNameArr is non-empty.
         */
        @JavascriptInterface
        public void getAllSpaceImages(final String payload) {

            try {
                final JSONObject jsonObject = new JSONObject(payload);
                String bazaarid = jsonObject.getString("bazaarid");
                JSONArray spaceNameArr = jsonObject.getJSONArray("spaceNameArr");
                JSONArray spaceImages = getAllSpaceImagesForBazarId(bazaarid, spaceNameArr);
                if (spaceImages != null && spaceImages.length() > 0) {
                    String nextButtonCallback = Utility.getStringObjectValue(jsonObject, "nextButtonCallback");
                    jsonObject.put("data", spaceImages);
                    Utility.callJavaScriptFunction(AdvanceCameraActivity.this, mWebView, nextButtonCallback, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void close(String payload) {
            mBottomSheetDialog.cancel();
        }

        /**
         * Closes the sheet and returns result code 200 carrying the lease page URL, which may be
         * null; sendNextPageCallback uses 100, so the caller can tell the two exits apart.
         */
        @JavascriptInterface
        public void dismissAdvCamera(String payload) {
            mBottomSheetDialog.cancel();
            Intent intent = new Intent();
            String leaseAddPageURL = getLeaseAddPageURL();
            intent.putExtra("url", leaseAddPageURL);
            setResult(200, intent);
            finish();
        }

        /**
         * Expects "imgPath", "imgName" and "step". It overwrites the capture step counter with
         * step, decodes the image into the shared bitmap and opens the annotation screen. A
         * malformed payload throws JSONException back to the bridge before anything is launched.
         */
        @JavascriptInterface
        public void startAnnotations(String payload) throws JSONException {
            mBottomSheetDialog.dismiss();
            Log.e(TAG, "startAnnotations: " + payload);
            JSONObject jsonObject = new JSONObject(payload);
            String imagePath = jsonObject.getString("imgPath");
            String imageName = jsonObject.getString("imgName");
            instucationNumberClockIn = jsonObject.getInt("step");
            bitmap = BitmapFactory.decodeFile(imagePath);
            Intent intent = new Intent(AdvanceCameraActivity.this, AddAnotations.class);
            intent.putExtra("spaceId", mSpaceId);
            intent.putExtra("bazarId", bazarId);
            intent.putExtra("fileName", imageName);
            intent.putExtra("filePath", imagePath);
            startActivity(intent);

        }

        /**
         * "deleteImagesArr" holds a JSON array encoded as a string, so it is parsed a second time.
         * Each path is deleted only if it exists and resolves inside the app's files directory,
         * and the thumbnail strip is reloaded on the main thread afterwards.
         */
        @JavascriptInterface
        public void deleteImageForSpace(String payload) throws JSONException {
            JSONObject jsonObject = new JSONObject(payload);
            String imagesArr = jsonObject.getString("deleteImagesArr");
            JSONArray deleteImagesArr = new JSONArray(imagesArr);
            for (int i = 0; i < deleteImagesArr.length(); i++) {

                String imagePath = deleteImagesArr.getString(i);
                Log.e(TAG, "deleteImageForSpace: " + imagePath);
                File fdelete = new File(imagePath);
                if (isInsideFilesDir(fdelete) && fdelete.exists()) {
                    fdelete.delete();
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getImagesFromDirectory();
                }
            });


        }

        /**
         * Rebinds the space list from the payload and closes the sheet; editSpace does the same
         * rebind but leaves the sheet open.
         */
        @JavascriptInterface
        public void updateSpace(String payload) throws JSONException {
            try {

                JSONObject jsonObject = new JSONObject(payload);
                JSONArray spaceNameArr = jsonObject.getJSONArray("spaceNameArr");
                bindSpaceNameData(spaceNameArr);
                mBottomSheetDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void editSpace(String payload) throws JSONException {
            try {
                JSONObject jsonObject = new JSONObject(payload);
                JSONArray spaceNameArr = jsonObject.getJSONArray("spaceNameArr");
                bindSpaceNameData(spaceNameArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void closeWithCurrentSpace(String payload) throws JSONException {
            mBottomSheetDialog.dismiss();
        }

        @JavascriptInterface
        public void openURLInAppBrowser(String payload) throws JSONException {
            Log.e("world", "hello");
        }


    }


}
