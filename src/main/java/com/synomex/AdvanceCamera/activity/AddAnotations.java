/*
 * Lets the user mark up the photo held in AdvanceCameraActivity.bitmap with circles and arrows in
 * chosen colours, then save it with a typed note, delete the source file, or just close. The
 * drawing itself lives in an AddCustomAnnotations view that is added to the canvas FrameLayout;
 * the shape, colour and undo buttons forward to that view, while the activity's type and color
 * fields mirror the current choice. onCreate builds the views and listeners before it reads the
 * intent extras, which works because those extras are read only inside click handlers. Saving
 * renders the whole canvas frame into one bitmap and passes it to ImageSaver.
 */
package com.synomex.AdvanceCamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.AdvanceCamera.adapter.AnnotationsCommentAdapter;
import com.synomex.AdvanceCamera.interfaces.OnItemChange;
import com.synomex.AdvanceCamera.utils.AddCustomAnnotations;
import com.synomex.AdvanceCamera.utils.ImageSaver;
import com.synomex.R;

import java.util.ArrayList;

/**
 * Add Annotations when there is Text or Drawing is added onimage and
 * making available for saving
 */
public class AddAnotations extends AppCompatActivity implements OnItemChange {
    /**
     * Drawing surface added to the canvas frame; it receives the undo, colour and shape calls.
     */
    AddCustomAnnotations customView;
    /**
     * Taken from customView.getInstance(); the Circle button switches shape through this listener,
     * while the Arrow button calls customView.addArrow directly.
     */
    OnItemChange onItemChange;
    /**
     * Never assigned in this class, so both stay at their default 0f and the first addCircle call
     * receives (0, 0).
     */
    private float x, y;
    private static final String TAG = "AddAnotations";
    /**
     * True while circle mode is selected and false in arrow mode; set only by the two shape
     * buttons.
     */
    private boolean type = true;
    /**
     * Starts as red, but the end of initView switches it to white, so white is the colour the
     * screen opens with.
     */
    private int color = Color.RED;
    private ImageView mImageViewAnnotated;
    private FrameLayout canvas;
    private AppCompatButton mAnnotationNextCall;
    private RecyclerView mAnnotationImageComment;
    private EditText mEditTextComments;
    private ArrayList<String> commentList = new ArrayList<>();
    private AnnotationsCommentAdapter commentAdapter;
    private ImageView mCircleImage, mArrowImage, mRedCircle, mBlueCircle, mYellowCircle, mGreyCircle,
            mImageUndo, mImageCloseScreen, mImageDeleteImage;
    public static int totalcountedit=0;
    /**
     * getStringExtra returns null for a missing extra, so after loadBundleData these can be null
     * rather than empty.
     */
    private String bazarId = "", spaceId = "", fileName = "";
    private String filePath = "";
    public static boolean isDelete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anotations);
        // Runs before loadBundleData, so the ids and path are not yet set while the listeners are
        // built; each handler reads them only when it is clicked.
        initView();
        loadBundleData();
    }

    //Loading bundle data from the intent for processing
    //such like bazarid,spaceid ,filename and file path
    private void loadBundleData() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                bazarId = intent.getStringExtra("bazarId");
                spaceId = intent.getStringExtra("spaceId");
                fileName = intent.getStringExtra("fileName");
                filePath = intent.getStringExtra("filePath");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /*Initializing all the views and their click listeners*/
    private void initView() {
        mImageViewAnnotated = findViewById(R.id.annotateImage);
        canvas = findViewById(R.id.canvasView);
        mAnnotationNextCall = findViewById(R.id.annotationNextCall);
        mAnnotationImageComment = findViewById(R.id.recyclerviewcomment);
        mImageUndo = findViewById(R.id.imageundo);
        mEditTextComments = findViewById(R.id.editTextComment);
        mCircleImage = findViewById(R.id.imageRoundRedWholeCircle);
        mArrowImage = findViewById(R.id.imageArrowPointer);
        mRedCircle = findViewById(R.id.imageRoundRed);
        mBlueCircle = findViewById(R.id.imageRoundBlue);
        mYellowCircle = findViewById(R.id.imageRoundYellow);
        mGreyCircle = findViewById(R.id.imageRoundGrey);
        mImageCloseScreen = findViewById(R.id.closeAnotations);
        mImageDeleteImage = findViewById(R.id.imagebin);
        // This activity is passed for both arguments; it also implements OnItemChange.
        customView = new AddCustomAnnotations(AddAnotations.this, AddAnotations.this);
        canvas.addView(customView);
        onItemChange = customView.getInstance();
        // Puts the view in circle mode at start, matching type = true.
        customView.addCircle(x, y, true);
        // Shows the shared photo only when it is set; otherwise the ImageView keeps whatever its
        // layout gives it.
        if (AdvanceCameraActivity.bitmap != null) {
            mImageViewAnnotated.setImageBitmap(AdvanceCameraActivity.bitmap);
        }
        // click listeners for all action

        mImageUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customView.undoCanvas();
            }
        });
        mCircleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Circle mode is chosen by sending the item name "Circle" through the listener.
                onItemChange.onItemChange("Circle");
                type = true;
                // The two shape icons are swapped so that only the selected shape shows as active.
                mCircleImage.setImageDrawable(getDrawable(R.drawable.ic_active_circle));
                mArrowImage.setImageDrawable(getDrawable(R.drawable.ic_red_arrow));
            }
        });
        mArrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = false;
                customView.addArrow(true);
                mCircleImage.setImageDrawable(getDrawable(R.drawable.ic_red_circle));
                mArrowImage.setImageDrawable(getDrawable(R.drawable.ic_active_arrow));
            }
        });
        mRedCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each colour button passes its colour to the view, then marks its own icon active
                // and the other three inactive.
                color = Color.RED;
                customView.setColors(color);
                mRedCircle.setImageDrawable(getDrawable(R.drawable.ic_active_red));
                mBlueCircle.setImageDrawable(getDrawable(R.drawable.ic_inactive_blue));
                mYellowCircle.setImageDrawable(getDrawable(R.drawable.ic_inactive_yellow));
                mGreyCircle.setImageDrawable(getDrawable(R.drawable.ic_inactive_white));
            }
        });
        mBlueCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                color = Color.BLUE;
                customView.setColors(color);
                mRedCircle.setImageDrawable(getDrawable(R.drawable.ic_inactive_red));
                mBlueCircle.setImageDrawable(getDrawable(R.drawable.ic_active_blue));
                mYellowCircle.setImageDrawable(getDrawable(R.drawable.ic_inactive_yellow));
                mGreyCircle.setImageDrawable(getDrawable(R.drawable.ic_inactive_white));
            }
        });
        mYellowCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                color = Color.YELLOW;
                customView.setColors(color);
                mRedCircle.setImageDrawable(getDrawable(R.drawable.ic_inactive_red));
                mBlueCircle.setImageDrawable(getDrawable(R.drawable.ic_inactive_blue));
                mYellowCircle.setImageDrawable(getDrawable(R.drawable.ic_active_yellow));
                mGreyCircle.setImageDrawable(getDrawable(R.drawable.ic_inactive_white));
            }
        });
        mGreyCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grey button maps to white, and its icons are the white ones.
                color = Color.WHITE;
                customView.setColors(color);
                mRedCircle.setImageDrawable(getDrawable(R.drawable.ic_inactive_red));
                mBlueCircle.setImageDrawable(getDrawable(R.drawable.ic_inactive_blue));
                mYellowCircle.setImageDrawable(getDrawable(R.drawable.ic_inactive_yellow));
                mGreyCircle.setImageDrawable(getDrawable(R.drawable.ic_active_white));
            }
        });

        mImageCloseScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mAnnotationNextCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The note is read when Next is tapped, so later edits are not saved.
                final String imageNote = mEditTextComments.getText().toString();
                // Captures the frame at its current laid-out size, including the drawing view
                // added to it.
                Bitmap myBit = viewToBitmap(canvas);

                if (myBit != null) {
                    // The bitmap, the ids, the note and the file name go to ImageSaver, and finish
                    // is called as soon as execute returns.
                    new ImageSaver(bazarId, spaceId, imageNote, AddAnotations.this, fileName, 1).execute(myBit);
                    finish();
                } else {
                    // Reached only when viewToBitmap returns null; the screen then stays open.
                    Toast.makeText(AddAnotations.this, "Error image creating", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mImageDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getting instance to delete the image from  directory
                AdvanceCameraActivity.getInstance().deleteImageFromDirectory(filePath);
                // The screen closes right after asking AdvanceCameraActivity to delete the file at
                // filePath.
                finish();
            }
        });
        // Sets white as the starting colour; only the grey icon is set here, so the other colour
        // icons keep their layout drawables.
        color = Color.WHITE;
        customView.setColors(color);
        mGreyCircle.setImageDrawable(getDrawable(R.drawable.ic_active_white));
        setCommentAdapter();
    }

    /*Set data annotation comment adpater to recylerview */
    private void setCommentAdapter() {
        // The adapter is built on commentList, which starts empty.
        commentAdapter = new AnnotationsCommentAdapter(AddAnotations.this, commentList);
        mAnnotationImageComment.setLayoutManager(new LinearLayoutManager(AddAnotations.this));
        mAnnotationImageComment.setAdapter(commentAdapter);
    }

    /**
     * Draws the view and its children into a new ARGB_8888 bitmap of the view's current width and
     * height; it must run after layout, since Bitmap.createBitmap throws for a zero width or
     * height.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * The activity is the listener given to customView, and it ignores these events.
     */
    @Override
    public void onItemChange(String item) {

    }

    @Override
    public void onremoveItem() {

    }
}
