/*
 * Robolectric tests of how the home screen fetches remote configuration and acts on it. They cover
 * filling AppConfig, the update prompt, the restricted-version gate with its store button, the
 * promotion grid built from a URL kept from an earlier fetch, and share and rate. A local
 * TestSupport.Server serves the config and promotion JSON, and the config URL is passed through
 * the remoteconfig.url system property. The FirebaseRemoteConfig singleton is cleared before each
 * test so fetch state does not carry from one test to another.
 */
package com.bramerel.frame;

import static android.os.Looper.getMainLooper;
import static com.bramerel.frame.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valremex.photo.frames.R;

import helper.AppConfig;
import helper.DimensionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    static final String STORE = "https://play.google.com/store/apps/details?id=com.valremex.photo.frames";
    static final String P = "remoteconfig.url";
    TestSupport.Server server;

    @Before
    public void setUp() throws Exception {
        // Reflection nulls the static instance field; this must happen before any activity starts
        // in the test.
        Field config = FirebaseRemoteConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null); // a fresh app process for each test
        server = new TestSupport.Server();
        // Two promotions: only the first has a thumbnail on the test server, and both have a url
        // with an id query, which a click extends with a referrer.
        server.put("/p.json", "[{\"title\":\"One\",\"thumbUrl\":\"" + server.url("/t")
                + "\",\"url\":\"http://a/?id=1\"},{\"title\":\"Two\",\"thumbUrl\":\"x\",\"url\":\"http://a/?id=2\"}]");
    }

    @After
    public void tearDown() {
        // Closing the server and clearing the property keep one test's config URL out of the next.
        server.close();
        System.clearProperty(P);
    }

    /** Starts the home screen a minute after any earlier fetch (past its cache) and lets its fetch begin. */
    private MainActivity start(String config) {
        // With no property the fetch has no URL, and fetchFillsConfigOrFails expects an Error:
        // toast.
        if (config == null) {
            System.clearProperty(P);
        } else {
            // put stores the JSON and returns the server, so url gives the address put in the
            // property.
            System.setProperty(P, server.put("/c.json", config).url("/c.json"));
        }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    @Test
    public void fetchFillsConfigOrFails() throws Exception {
        start(null);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error:"));

        String promo = server.url("/q.json");
        // appupdate true makes the home screen show the updateapp message; the promo and frame
        // paths are copied into AppConfig as given.
        MainActivity a = start("{\"mainactivitypromlurl\":\"" + promo + "\",\"framefilepath\":\"/f.json\",\"appupdate\":true}");
        waitFor(() -> promo.equals(AppConfig.getInstance().getPromoUrl()));
        assertEquals("/f.json", AppConfig.getInstance().getFrameFilePath());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.updateapp), message.getText().toString());
    }

    @Test
    public void restrictedVersionGatesFromSecondFetch() throws Exception {
        // The first fetch with restrictedversioncode 7 sets the count to 1 without a dialog. The
        // second raises it to 2 and shows a dialog that can't be cancelled, whose positive button
        // opens the STORE listing.
        start("{\"restrictedversioncode\":7}");
        waitFor(() -> AppConfig.getInstance().getUpdateRestrictCount() == 1);
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity a = start("{\"restrictedversioncode\":7}");
        waitFor(() -> AppConfig.getInstance().getUpdateRestrictCount() == 2);
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertFalse(shadowOf(gate).isCancelable());
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(STORE, shadowOf(a).getNextStartedActivity().getDataString());

        // A code of 6 resets the count to 0, and the earlier gate is no longer showing.
        start("{\"restrictedversioncode\":6}");
        waitFor(() -> AppConfig.getInstance().getUpdateRestrictCount() == 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void promotionsOfLastFetchFillGridOrToastEmpty() throws Exception {
        start("{\"mainactivitypromlurl\":\"" + server.url("/p.json") + "\"}");
        waitFor(() -> !AppConfig.getInstance().getPromoUrl().isEmpty());
        // AppConfig's instance is cleared while FirebaseRemoteConfig keeps its state, and the
        // property is removed. The new home screen therefore fills the grid from the promotion URL
        // stored by the earlier fetch.
        Field config = AppConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null); // a new run, before its own fetch
        System.clearProperty(P);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gridView);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        // A short idle lets the grid lay out its children before titles are read; startAppCover is
        // hidden once the grid is visible.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        HashSet<String> titles = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.text_view)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("One", "Two")), titles);
        assertEquals(View.GONE, a.findViewById(R.id.startAppCover).getVisibility());
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        // The click opens the item's url with a referrer appended, holding utm_source,
        // utm_medium=icon and utm_content. The tag is the app name plus "_from_MainActivity", and
        // the '=' and '&' inside the referrer are percent-encoded.
        String tag = a.getString(R.string.app_name) + "_from_MainActivity";
        assertEquals(((DimensionUtils.FrameItem) grid.getAdapter().getItem(1)).url + "&referrer=utm_source%3D" + tag
                + "%26utm_medium%3Dicon%26utm_content%3D" + tag, shadowOf(a).getNextStartedActivity().getDataString());

        // An empty promotion list makes the next home screen toast the item count, 0.
        server.put("/p.json", "[]");
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "0".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareAndRate() {
        // Share opens a chooser whose text holds the app name and the STORE URL; rate opens the
        // STORE URL directly.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(a.getString(R.string.app_name)) && text.contains(STORE));
        a.findViewById(R.id.rate).performClick();
        assertEquals(STORE, shadowOf(a).getNextStartedActivity().getDataString());
    }
}
