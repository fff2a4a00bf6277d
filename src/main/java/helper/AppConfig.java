/*
 * A lazily created singleton whose getters and setters all use one private SharedPreferences file
 * through the application instance, so values outlast the process. String keys that were never set
 * read back as empty strings, not null. The restrict count is an integer that each
 * setRestrictedVersionCode call either raises by one or resets.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.valremex.photo.frames.MyCustomApplication;

/**
 * The values fetched from remote config, kept in the app's preferences with the count of restricted
 * fetches, so that a start reads the last fetched values and the update gate stays closed.
 */
public class AppConfig {
    private static final String PREFS = "app_config";
    private static final String KEY_RESTRICT_COUNT = "update_restrict_count";
    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        // Synchronized, so concurrent first calls share one instance; the object has no fields,
        // and all state lives in the preferences.
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String getPromoUrl() {
        return get("mainActivityPromoUrl");
    }

    public void setMainActivityPromoUrl(String url) {
        put("mainActivityPromoUrl", url);
    }

    public void setSecondActivityPromoUrl(String url) {
        put("secondActivityPromoUrl", url);
    }

    public String getFrameRootPath() {
        return get("frameRootPath");
    }

    public void setFrameRootPath(String path) {
        put("frameRootPath", path);
    }

    public String getFrameFilePath() {
        return get("frameFilePath");
    }

    public void setFrameFilePath(String path) {
        put("frameFilePath", path);
    }

    public String getBgRootPath() {
        return get("bgRootPath");
    }

    public void setBgRootPath(String path) {
        put("bgRootPath", path);
    }

    public String getBgFilePath() {
        return get("bgFilePath");
    }

    public void setBgFilePath(String path) {
        put("bgFilePath", path);
    }

    public String getStickerRootPath() {
        return get("stickerRootPath");
    }

    public void setStickerRootPath(String path) {
        put("stickerRootPath", path);
    }

    public String getStickerFilePath() {
        return get("stickerFilePath");
    }

    public void setStickerFilePath(String path) {
        put("stickerFilePath", path);
    }

    /**
     * A code at or above this app's versionCode counts one more restricted fetch; a lower code
     * clears the count.
     */
    public void setRestrictedVersionCode(int code) {
        Context context = MyCustomApplication.getInstance();
        // With versionCode 12, a code of 12 or 15 turns a count of 2 into 3, and a code of 11
        // resets it to 0.
        int count = code >= versionCode(context) ? getUpdateRestrictCount() + 1 : 0;
        // apply writes to disk later, but the in-memory preferences hold the new count for the
        // next read.
        prefs(context).edit().putInt(KEY_RESTRICT_COUNT, count).apply();
    }

    public int getUpdateRestrictCount() {
        return prefs(MyCustomApplication.getInstance()).getInt(KEY_RESTRICT_COUNT, 0);
    }

    private static String get(String key) {
        return prefs(MyCustomApplication.getInstance()).getString(key, "");
    }

    private static void put(String key, String value) {
        prefs(MyCustomApplication.getInstance()).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as the highest version, so only a code of
            // Integer.MAX_VALUE counts as restricted, and any other code resets the count.
            return Integer.MAX_VALUE;
        }
    }
}
