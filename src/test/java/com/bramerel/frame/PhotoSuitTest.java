/*
 * Robolectric test that follows one photo through the suit flow. It goes from the home screen's
 * picker into PhotoFrameEditorActivity, whose Next stores the edge bitmap in EditorSession, and
 * then into PhotoSuitActivity. There it exercises suits, filters, reset, a suit downloaded from a
 * server, and saving on the PhotoFrameView. Private fields are read with
 * ReflectionHelpers.getField, views are found by their visible text or content description, and
 * the looper is idled after each click. Destroying the suit screen must clear both EditorSession
 * bitmaps, the shared state linking the two activities.
 */
package com.bramerel.frame;

import static android.Manifest.permission.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.valremex.photo.frames.R;

import filter.tools.FilterAdjuster;
import frameview.PhotoFrameView;
import helper.AppConfig;
import helper.EditorSession;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoSuitTest {
    /**
     * Bundled asset used both as the photo picked on the home screen and as the file the test
     * server returns for a downloaded suit.
     */
    static final File LANDSCAPE = new File("src/main/assets/frames/frame2_landscape.png");

    /**
     * Depth-first search from v: a TextView matches on its text, any other view on its content
     * description, and the first match in child order is returned, or null. String.valueOf turns a
     * missing description into "null", so only the literal text null could match it.
     */
    static View find(View v, String text) {
        if (text.equals(String.valueOf(v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Throws NullPointerException if no view carries the text; idles so work posted by the click
     * has run.
     */
    static void click(Activity a, String text) {
        find(a.getWindow().getDecorView(), text).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void photoSuitFromHome() throws Exception {
        TestSupport.grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> homeController = Robolectric.buildActivity(MainActivity.class).setup();
        homeController.get().findViewById(R.id.photoSuit).performClick();
        Intent pick = shadowOf(homeController.get()).getNextStartedActivityForResult().intent;
        // the system recreates the home screen behind the picker
        MainActivity home = homeController.recreate().get();
        // The result goes to the recreated instance, so handling the pick must not need state from
        // the first instance.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(LANDSCAPE.getAbsoluteFile())));
        Intent cut = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoFrameEditorActivity.class.getName(), cut.getComponent().getClassName());

        // the photo under the first (portrait) frame
        PhotoFrameEditorActivity editor = Robolectric.buildActivity(PhotoFrameEditorActivity.class, cut).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        View frameView = ((ViewGroup) editor.findViewById(R.id.main_edit_view)).getChildAt(0);
        // The picked photo loads 400 wide into a frame view laid out at 300x400 under the first,
        // portrait frame.
        assertEquals(400, ((Bitmap) getField(frameView, "imageBitmap")).getWidth());
        assertEquals(300, frameView.getLayoutParams().width);
        assertEquals(400, frameView.getLayoutParams().height);
        // Next leaves one bitmap as both edge and current in EditorSession, as wide as the frame
        // view.
        click(editor, "Next");
        Bitmap edge = EditorSession.getInstance().getEdgeBitmap();
        assertSame(edge, EditorSession.getInstance().getCurrentBitmap());
        assertEquals(frameView.getWidth(), edge.getWidth());

        ConfigurationInfo ci = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 reports OpenGL
        // ES 2.0 in the device configuration.
        ci.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
        ActivityController<PhotoSuitActivity> controller =
                Robolectric.buildActivity(PhotoSuitActivity.class, shadowOf(editor).getNextStartedActivity()).setup();
        PhotoSuitActivity suit = controller.get();
        PhotoFrameView view = getField(suit, "photoView");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // The suit view starts from the editor's edge bitmap and a first frame 400 high; picking
        // suit2.png replaces that frame bitmap.
        assertSame(edge, getField(view, "imageBitmap"));
        Bitmap first = getField(view, "frameBitmap");
        assertEquals(400, first.getHeight());
        click(suit, "Suits");
        click(suit, "suit2.png");
        assertNotSame(first, getField(view, "frameBitmap"));

        // a filter tap stops touch edits and sets that filter's adjuster
        int[] touches = {0};
        // The listener adds 1 per touch start, 10 per edit applied on the edge bitmap and 100 per
        // edit on any other, so 11 after one touch means one start and one edit on the edge
        // bitmap.
        view.setPhotoViewTouchListener(new PhotoFrameView.PhotoViewTouchListener() {
            public void onTouchStart() { touches[0]++; }
            public void onEditApplied(Bitmap b) { touches[0] += b == edge ? 10 : 100; }
        });
        touch(view);
        assertEquals(11, touches[0]);
        click(suit, "Filters");
        String[] names = {"Brightness", "Contrast", "Saturation", "Sepia", "Sharpen"};
        String[] fields = {"brightness", "contrast", "saturation", "intensity", "sharpness"};
        // For each filter, adjuster values 0, 50 and 100 must give the low end, middle and high
        // end of its range; for example Contrast gives 0, 2, 4 and Sharpen gives -4, 0, 4. Each
        // value is read back from the filter's private field.
        float[][] ranges = {{-1, 0, 1}, {0, 2, 4}, {0, 1, 2}, {0, .5f, 1}, {-4, 0, 4}};
        // The offered filters are in the same order as the button names, so index i pairs a button
        // with its filter.
        List<GPUImageFilter> offered = suit.<appView.PhotoSuitBottomView>findViewById(R.id.bottom_button_view).getGPUFilterGroup().getFilters();
        for (int i = 0; i < names.length; i++) {
            click(suit, names[i]);
            assertSame(offered.get(i), getField(suit, "currentFilter"));
            FilterAdjuster adjuster = getField(suit, "filterAdjuster");
            for (int p = 0; p <= 2; p++) {
                adjuster.adjust(p * 50);
                assertEquals(ranges[i][p], (float) getField(offered.get(i), fields[i]), 1e-5);
            }
        }
        touch(view);
        // Still 11 after the filters, so no touch callbacks fire once a filter is selected.
        assertEquals(11, touches[0]);

        // Reset drops a replacement bitmap and puts the edge bitmap back.
        view.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        suit.findViewById(R.id.resetIcon).performClick();
        assertSame(edge, getField(view, "imageBitmap"));

        // a suit from the browser: downloaded, cached under its name without slashes, applied
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.put("/bg.json", "[\"pack/s3.png\"]").files.put("/b/pack/s3.png", Files.readAllBytes(LANDSCAPE.toPath()));
            AppConfig.getInstance().setBgFilePath(server.url("/bg.json"));
            AppConfig.getInstance().setBgRootPath(server.url("/b"));
            // An empty packs3.png is created first; after the tap it must be non-empty, so a
            // zero-length cached file is fetched again.
            assertTrue(new File(suit.getFilesDir(), "packs3.png").createNewFile());
            click(suit, "More");
            GridView grid = (GridView) ((ViewGroup) suit.findViewById(R.id.frag_container)).getChildAt(0);
            TestSupport.waitFor(() -> grid.getCount() == 1);
            grid.performItemClick(grid, 0, 0);
            // The suit counts as applied once the frame bitmap is 400 wide, the width the asset
            // loads at.
            TestSupport.waitFor(() -> ((Bitmap) getField(view, "frameBitmap")).getWidth() == 400);
        }
        assertTrue(new File(suit.getFilesDir(), "packs3.png").length() > 0);

        // Earlier started intents are cleared, so the peek sees only what saving starts.
        shadowOf(suit).clearNextStartedActivities();
        suit.findViewById(R.id.saveIcon).performClick();
        TestSupport.waitFor(() -> shadowOf(suit).peekNextStartedActivity() != null);
        Intent preview = shadowOf(suit).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(new File(preview.getStringExtra("imageextrapath")).isFile());

        // Destroying the suit screen must clear both session bitmaps.
        controller.pause().stop().destroy();
        assertNull(EditorSession.getInstance().getEdgeBitmap());
        assertNull(EditorSession.getInstance().getCurrentBitmap());
    }

    /**
     * A down and an up at (5,5) with zero times make one tap on the view.
     */
    static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
