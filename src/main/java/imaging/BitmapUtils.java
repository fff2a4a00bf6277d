/*
 * Decodes a resource in two passes: it reads the size first, then samples down by powers of two
 * while the result still covers the bounds, and finishes with an exact proportional scale. It also
 * maps a picked image's Uri back to a file path.
 */
package imaging;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Bitmap helpers of the editors: a drawable resource decoded to fit given bounds, and the file
 * path behind a picked image's Uri.
 */
public class BitmapUtils {

    /**
     * Decodes the resource with the largest power-of-two sample size that keeps it at least as
     * large as the bounds, then scales it to fit inside them.
     */
    public static Bitmap decodeResource(Context context, int resId, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = 1;
        // Example: a 3000x2000 resource with bounds 1000x1000 is sampled at 2 (1500x1000), since
        // 3000/4 = 750 falls short of 1000. The scale below then brings it to 1000x667.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        // When the decode failed, the bounds are not positive, or the bitmap already fits inside
        // them, the decoded bitmap is returned unscaled.
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0
                || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // max(1, …) keeps a very thin image from rounding one side down to zero.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The file path of a file Uri, or the MediaStore DATA column of a content Uri; null if none. */
    public static String getPath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the resolver for the DATA column only and reads it from the first row.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
