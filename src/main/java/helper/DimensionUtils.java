/*
 * Static fields hold the screen size, filled by init from the default display, and a counter that
 * other screens advance. The network helpers all go through the application's Volley request queue
 * and image loader. loadPromotions turns a JSON array into a FrameItem list, displayImage fills an
 * ImageView, and downloadBitmap hands back a decoded bitmap.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.valremex.photo.frames.MyCustomApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen size and dp conversion, the interstitial pacing count, and the app's network loads of
 * promotions and bitmaps.
 */
public class DimensionUtils {
    /**
     * Zero until init runs.
     */
    public static int screenWidth;
    public static int screenHeight;
    /** Screens created so far; BaseActivity loads an interstitial on even counts. */
    public static int adCounter = 0;

    public static class FrameItem {
        public String title;
        public String thumbUrl;
        public String url;
    }

    public interface FrameCallback {
        void onLoaded(List<FrameItem> items);
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 28 dp at density 1.5 is 42 px, and 2 dp at 2.625 is 5.25,
        // rounded to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Loads a JSON array of {"title","thumbUrl","url"} objects. A failed request, or a body that
     * is not such an array, calls back with an empty list.
     */
    public static void loadPromotions(Context context, final FrameCallback callback, String url) {
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<FrameItem> items = new ArrayList<>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        // getJSONObject and getString throw on an entry that is not an object or
                        // lacks one of the three keys.
                        JSONObject object = response.getJSONObject(i);
                        FrameItem item = new FrameItem();
                        item.title = object.getString("title");
                        item.thumbUrl = object.getString("thumbUrl");
                        item.url = object.getString("url");
                        items.add(item);
                    }
                } catch (JSONException e) {
                    // One bad entry empties the whole list, so the callback never gets a partial
                    // result.
                    items.clear();
                }
                callback.onLoaded(items);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request looks to the caller the same as an empty list from the server.
                callback.onLoaded(new ArrayList<FrameItem>());
            }
        });
        MyCustomApplication.getInstance().addToRequestQueue(request, "promotions");
    }

    public static void displayImage(String url, ImageView imageView) {
        // The two zeros set no placeholder and no error image, so the view keeps its current
        // content until a bitmap arrives.
        MyCustomApplication.getInstance().getImageLoader().get(url,
                ImageLoader.getImageListener(imageView, 0, 0));
    }

    public static void downloadBitmap(String url, final BitmapCallback callback) {
        // Max width and height of 0 decode at full size; with no error listener, a failed download
        // never reaches the callback.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                callback.onBitmapLoaded(bitmap);
            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, null);
        MyCustomApplication.getInstance().addToRequestQueue(request, "bitmap");
    }
}
