/*
 * Writes a bitmap on a background thread as a full-quality JPEG into the app's internal files
 * directory, in a folder per bazar id and space id, then reports back to the camera activity on
 * the main thread. doInBackground returns the saved file's absolute path, or null if writing
 * failed. onPostExecute uses that path, and whether a file name was given at construction, to
 * choose between starting an annotated-image upload and recording a newly captured image.
 * Callbacks run only on Lollipop and later, and the activity singleton must exist when the task
 * finishes.
 */
package com.synomex.AdvanceCamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.synomex.AdvanceCamera.activity.AdvanceCameraActivity;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaver extends AsyncTask<Bitmap,Void,String> {

    Context context;
    String mBazarId;
    String mSpaceId;
    String fileName = "";
    int imageType;
    String comment = "";

    public ImageSaver(String bazarId,String spaceId,String _comment,Context context,String fileName,int imageType){

        this.mBazarId = bazarId;
        this.mSpaceId = spaceId;
        this.context = context;
        this.fileName = fileName;
        this.imageType = imageType;
        this.comment = _comment;

    }

    @Override
    protected String doInBackground(Bitmap... params) {

        File directory = new File(context.getFilesDir() + "/" + mBazarId + "/" + mSpaceId);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        long milis = System.currentTimeMillis();
        String fileName = "";
        // A non-empty constructor name is reused as given; otherwise the name is the current epoch
        // milliseconds plus ".jpg".
        if (this.fileName.length() >0)
            fileName = this.fileName;
        else
            fileName = milis+ ".jpg";

        File localfile = new File(directory.getPath(), fileName);
        // An older file with the same name is removed first, so saving an annotation replaces it.
        if (localfile.exists())
            localfile.delete();
        try (FileOutputStream out = new FileOutputStream(localfile)) {
            // Only the first bitmap passed to execute is written.
            params[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing was saved, so nothing is reported for upload.
            return null;
        }
        return localfile.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String savedPath) {
        super.onPostExecute(savedPath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The folder listing is refreshed before the null check, so it also runs when saving
            // failed.
            AdvanceCameraActivity.getInstance().getImagesFromDirectory();
            if (savedPath == null) {
                return;
            }

            // A given file name marks an annotation save, which goes to upload with its comment;
            // no name marks a fresh capture.
            if (this.fileName.length() > 0) {

              AdvanceCameraActivity.getInstance().startUploadAnnotatImage(savedPath, this.fileName, this.imageType,comment);
            } else {
                // The third argument is true only for image type 2, and that type's path is also
                // added to the video file names.
                AdvanceCameraActivity.getInstance().clickedImageFilePath(savedPath, this.imageType, this.imageType == 2);

                if (this.imageType == 2) {
                    AdvanceCameraActivity.getInstance().addVideoFileName(savedPath);
                }

            }
        }
    }
}
