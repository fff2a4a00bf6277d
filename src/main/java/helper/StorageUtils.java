/*
 * Creates, when missing, the app's private backgrounds folder and its external pictures folder. It
 * writes bitmaps to the pictures folder at full quality and then lists them in the MediaStore.
 * Both folder getters call mkdirs every time, so callers can use the result directly.
 */
package helper;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders on storage: the downloaded home-screen backgrounds and the saved pictures.
 */
public class StorageUtils {

    /** Backgrounds for the home screen's slider; it falls back to assets/bg while this is empty. */
    public static File getBackgroundDir(Context context) {
        File dir = new File(context.getFilesDir(), "backgrounds");
        dir.mkdirs();
        return dir;
    }

    /** Saved pictures: the app's Pictures folder on external storage (shared by GenericFileProvider). */
    public static File getPhotoDirectory(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the bitmap into the photo folder (PNG for a ".png" name, else JPEG; a new unique name
     * when name is null), registers it with the MediaStore by its path and returns the absolute
     * path, or null when the file could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, Context context, String name) {
        File dir = getPhotoDirectory(context);
        long stamp = System.currentTimeMillis();
        // With no name given, the file name comes from the current time. Each existing file bumps
        // the stamp by one until a name is free, so two saves in the same millisecond get
        // IMG_<t>.jpg and IMG_<t+1>.jpg. A given name is never checked, so it overwrites any file
        // already there.
        File file = new File(dir, name != null ? name : "IMG_" + stamp + ".jpg");
        while (name == null && file.exists()) {
            file = new File(dir, "IMG_" + (++stamp) + ".jpg");
        }
        // The name is lowercased first, so "A.PNG" is also saved as PNG.
        boolean png = file.getName().toLowerCase().endsWith(".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 100, which PNG ignores because it is lossless. When compress returns
            // false, the partly written file is deleted.
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                file.delete();
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalArgumentException e) {
            // Newer MediaStores refuse a given DATA path: the file stays saved, only unlisted there.
            Log.w("StorageUtils", "not registered: " + e.getMessage());
        }
        // The path is returned even when the MediaStore refused the row.
        return file.getAbsolutePath();
    }
}
