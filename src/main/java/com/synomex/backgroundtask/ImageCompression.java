/*
 * Re-encodes an image as a quality-80 JPEG on AsyncTask's background thread, subsampling by powers
 * of two until the longer side is roughly 1280 pixels or less. Execute it with the source path and
 * the destination path. If a listener is set by the time the task finishes, it gets the
 * destination path on the main thread; on failure nothing is reported.
 */
package com.synomex.backgroundtask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a smaller JPEG of execute(srcPath, destPath)'s source to destPath, then tells the
 * listener, which callers set after execute().
 */
public class ImageCompression extends AsyncTask<String, Void, String> {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    public interface OnCompressedListener {
        void onImageCompressed(String imagePath);
    }

    private final Context context;
    private OnCompressedListener onCompressedListener;

    public ImageCompression(Context context) {
        this.context = context;
    }

    public void setOnCompressedListener(OnCompressedListener onCompressedListener) {
        this.onCompressedListener = onCompressedListener;
    }

    @Override
    protected String doInBackground(String... paths) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths[0], options);
        options.inSampleSize = 1;
        // For example, a 4000 x 3000 image gives 4000 > 1280 and then 2000 > 1280, then 1000 stops
        // the loop, so inSampleSize ends at 4 and the image decodes at about 1000 x 750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(paths[0], options);
        // The result is null when the file is missing or is not a decodable image, and the task
        // then reports nothing.
        if (bitmap == null) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(paths[1])) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            return paths[1];
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String imagePath) {
        if (imagePath != null && onCompressedListener != null) {
            onCompressedListener.onImageCompressed(imagePath);
        }
    }
}
