package helper;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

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

    // TODO(issue 4): the photo folder
    public static File getPhotoDirectory(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "Photos");
        dir.mkdirs();
        return dir;
    }

    // TODO(issue 4): register with the MediaStore
    public static String saveBitmap(Bitmap bitmap, Context context, String name) {
        File file = new File(getPhotoDirectory(context), name != null ? name : "IMG_" + System.currentTimeMillis() + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
