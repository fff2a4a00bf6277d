/*
 * Decodes an image Uri in two passes: the first reads only the dimensions to choose a sample size,
 * and the second decodes the pixels with that size. A static helper also creates a uniquely named
 * JPEG file for a camera to fill.
 */
package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes picked or captured photos scaled down to the screen, and makes the camera's target file.
 */
public class ImageLoader {
    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Decodes the image of a content or file Uri with the largest power-of-two sample size that
     * still leaves it at least as large as the bounds; null when it can't be read.
     */
    public Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            // Example: a 4000x3000 photo with bounds 1080x1920 stays at 1, since 3000/2 = 1500 is
            // below 1920. With bounds 900x700 the size goes to 2 (2000x1500), then to 4
            // (1000x750), and stops because 4000/8 = 500 is below 900.
            options.inSampleSize = 1;
            // A zero or negative bound skips the loop, so the image decodes at full size. If the
            // first pass could not read the size, outWidth is -1 and the loop also stops.
            while (maxWidth > 0 && maxHeight > 0
                    && options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The Uri is opened a second time because the first pass consumed and closed its
            // stream.
            return decode(context, uri, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** A new empty .jpg in the external pictures folder, for the camera to write into. */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }
}
