package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.valremex.photo.frames.MyCustomApplication;

/**
 * The values fetched from remote config, held for the whole app. The count of restricted fetches
 * is kept in the app's preferences, so the update gate stays closed across starts.
 */
public class AppConfig {
    private static final String PREFS = "app_config";
    private static final String KEY_RESTRICT_COUNT = "update_restrict_count";
    private static AppConfig instance;

    private String mainActivityPromoUrl = "";
    private String secondActivityPromoUrl = "";
    private String frameRootPath = "";
    private String frameFilePath = "";
    private String bgRootPath = "";
    private String bgFilePath = "";
    private String stickerRootPath = "";
    private String stickerFilePath = "";

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String getPromoUrl() {
        return mainActivityPromoUrl;
    }

    public void setMainActivityPromoUrl(String url) {
        this.mainActivityPromoUrl = url;
    }

    public void setSecondActivityPromoUrl(String url) {
        this.secondActivityPromoUrl = url;
    }

    public String getFrameRootPath() {
        return frameRootPath;
    }

    public void setFrameRootPath(String path) {
        this.frameRootPath = path;
    }

    public String getFrameFilePath() {
        return frameFilePath;
    }

    public void setFrameFilePath(String path) {
        this.frameFilePath = path;
    }

    public String getBgRootPath() {
        return bgRootPath;
    }

    public void setBgRootPath(String path) {
        this.bgRootPath = path;
    }

    public String getBgFilePath() {
        return bgFilePath;
    }

    public void setBgFilePath(String path) {
        this.bgFilePath = path;
    }

    public String getStickerRootPath() {
        return stickerRootPath;
    }

    public void setStickerRootPath(String path) {
        this.stickerRootPath = path;
    }

    public String getStickerFilePath() {
        return stickerFilePath;
    }

    public void setStickerFilePath(String path) {
        this.stickerFilePath = path;
    }

    /**
     * A code at or above this app's versionCode counts one more restricted fetch; a lower code
     * clears the count.
     */
    public void setRestrictedVersionCode(int code) {
        Context context = MyCustomApplication.getInstance();
        int count = code >= versionCode(context) ? getUpdateRestrictCount() + 1 : 0;
        prefs(context).edit().putInt(KEY_RESTRICT_COUNT, count).apply();
    }

    public int getUpdateRestrictCount() {
        return prefs(MyCustomApplication.getInstance()).getInt(KEY_RESTRICT_COUNT, 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return Integer.MAX_VALUE;
        }
    }
}
