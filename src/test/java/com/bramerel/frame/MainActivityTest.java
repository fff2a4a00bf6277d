/*
 * Robolectric tests of the home screen. Each builds a fresh MainActivity through full setup and
 * checks what it shows or starts: where the slider's images come from and what a tap opens, the
 * splash that depends on permissions, how often interstitials load across screens, and the
 * double-back exit. Started intents are read back from the activity's shadow. Several checks
 * depend on state that outlives one activity instance, such as files in the background folder,
 * granted permissions and the ad count.
 */
package com.bramerel.frame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.valremex.photo.frames.R;

import helper.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import autoimageslider.SliderLayout;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start, resume and visible, so views exist and start-up work has run
     * before a test reads them.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ViewPager slides(MainActivity activity) {
        // Treats the slider's first child as its ViewPager; the adapter count is the number of
        // slides.
        return (ViewPager) ((SliderLayout) activity.findViewById(R.id.imageSlider)).getChildAt(0);
    }

    @Test
    public void slidesComeFromAssetsOrTheBackgroundFolderAndATapOpensThePreview() throws Exception {
        MainActivity activity = start();
        // With the background folder empty, two slides come from the bundled assets, and tapping
        // the first passes its asset Uri in the imageextrapath extra.
        assertEquals(2, slides(activity).getAdapter().getCount());
        assertFalse(activity.getSupportActionBar().isShowing());
        slides(activity).getChildAt(0).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("file:///android_asset/bg/suit1.png", preview.getStringExtra("imageextrapath"));

        // One file in the background folder makes the next home screen show only that file, so
        // assets are used only while the folder is empty; the tap then passes the file's absolute
        // path.
        File background = new File(StorageUtils.getBackgroundDir(RuntimeEnvironment.getApplication()), "b.png");
        assertTrue(background.createNewFile());
        activity = start();
        assertEquals(1, slides(activity).getAdapter().getCount());
        slides(activity).getChildAt(0).performClick();
        assertEquals(background.getAbsolutePath(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("imageextrapath"));
    }

    @Test
    public void splashShowsOnlyWithLocationAndPhoneStatePermissions() {
        MainActivity activity = start();
        assertNull(activity.getWindow().getDecorView().findViewById(R.id.splimg));
        // Without the permissions the activity asks for them and has no splash view; granting both
        // makes splimg appear on the next start.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        TestSupport.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        activity = start();
        assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.splimg));
    }

    @Test
    public void anInterstitialLoadsOnEverySecondScreen() {
        // Four starts in one process give exactly two INFO logs under tag Ads that begin with
        // interstitial, so the count survives across activity instances and one load happens per
        // two screens.
        for (int i = 0; i < 4; i++) {
            start();
        }
        int loads = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            loads += item.type == Log.INFO && item.msg.startsWith("interstitial") ? 1 : 0;
        }
        assertEquals(2, loads);
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsLeaves() {
        MainActivity activity = start();
        activity.onBackPressed();
        // Waiting 1600 ms lets the first press expire, so the second press counts as a first press
        // again and only the third, right after it, finishes the activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
