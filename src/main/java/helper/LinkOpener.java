/*
 * Starts a view intent for the parsed URL on the given activity. When no installed app can take
 * the intent, it shows a long toast naming the URL, so the exception does not escape.
 */
package helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens a link in whatever app handles it, such as the store page or a promoted item.
 */
public class LinkOpener {
    private final Activity activity;

    public LinkOpener(Activity activity) {
        this.activity = activity;
    }

    public void execute(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app found to open " + url, Toast.LENGTH_LONG).show();
        }
    }
}
