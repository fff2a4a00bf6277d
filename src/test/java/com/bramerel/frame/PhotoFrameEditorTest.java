/*
 * Robolectric tests of the simple photo-frame editor. They reach it from the home screen through
 * the storage permission and a gallery pick, swap its photo from the gallery or camera, and switch
 * frames between portrait and turned layouts. They also cover the layered back presses, and load
 * frames from a local test server before saving. Results are checked by rendering the edit view
 * into a bitmap and searching Robolectric's text description of what was drawn for bounds built by
 * at(). editor() and idle() advance the main looper so that delayed work has run.
 */
package com.bramerel.frame;

import static android.Manifest.permission.*;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static com.bramerel.frame.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valremex.photo.frames.R;
import com.valremex.util.GenericFileProvider;

import helper.AppConfig;
import helper.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoFrameEditorTest {
    static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    /**
     * PORTRAIT is the frame over the whole 320x308 edit area. TURNED is that area turned a quarter
     * turn about its centre (160,154): a 308x320 box whose corner is (160-154, 154-160) = (6,-6).
     */
    static final String PORTRAIT = at(0, 0, 320, 308), TURNED = at(6, -6, 308, 320);
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds the bounds text found in a drawn bitmap's description; height comes before width, so
     * at(0, 0, 320, 308) gives "at (0.0,0.0) with height=308.0 and width=320.0".
     */
    static String at(int x, int y, int w, int h) {
        return "at (" + x + ".0," + y + ".0) with height=" + h + ".0 and width=" + w + ".0";
    }

    /**
     * Writes a blank w by h ARGB PNG with ImageIO, so the editor gets a real image file of known
     * size.
     */
    static File png(File f, int w, int h) throws Exception {
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", f);
        return f;
    }

    /**
     * The cache file is named after its size, so two photos of the same size overwrite each other.
     */
    Intent photo(int w, int h) throws Exception {
        File f = png(new File(app.getCacheDir(), w + "x" + h + ".png"), w, h);
        return new Intent(app, SimplePhotoFrameActivity.class).setData(Uri.fromFile(f));
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles 300 ms after setup so work posted with a delay during start-up has run before the view
     * is read.
     */
    static SimplePhotoFrameActivity editor(Intent intent) {
        SimplePhotoFrameActivity a = Robolectric.buildActivity(SimplePhotoFrameActivity.class, intent).setup().get();
        idle(300);
        return a;
    }

    static String drawn(Activity a) {
        // Draws the container's first child at its laid-out size; the description lists each drawn
        // bitmap with its bounds.
        View v = ((ViewGroup) a.findViewById(R.id.img_container_edit_view)).getChildAt(0);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return shadowOf(b).getDescription();
    }

    /**
     * Runs both before and after each test, so TestSupport's provider-root state from one test
     * does not reach another.
     */
    @Before
    @After
    public void forgetProviderRoots() throws Exception {
        TestSupport.forgetProviderRoots();
    }

    @Test
    public void photoFrameFromHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.photoframe).performClick();
        // Without storage permission the tap only toasts and requests both storage permissions.
        // Calling onRequestPermissionsResult with code 100 and two zeros (PERMISSION_GRANTED)
        // makes the activity start the picker with request code 111.
        assertEquals(app.getString(R.string.allow_permission), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        grant(STORAGE);
        main.onRequestPermissionsResult(100, STORAGE, new int[2]);
        assertEquals(111, shadowOf(main).getNextStartedActivityForResult().requestCode);

        main.findViewById(R.id.photoframe).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // a gallery hands back a content Uri
        File f = png(new File(app.getFilesDir(), "pick.png"), 160, 77);
        shadowOf(main).receiveResult(pick, RESULT_OK, new Intent().setData(GenericFileProvider.getFileUri(app, f.getPath())));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SimplePhotoFrameActivity.class, shadowOf(next).getIntentClass());
        String d = drawn(editor(next));
        // The 160x77 photo is scaled by 320/160 = 2 to 320x154 and centred vertically, (308-154)/2
        // = 77, under the portrait frame.
        assertTrue(d, d.contains(at(0, 77, 320, 154)) && d.contains(PORTRAIT));
    }

    @Test
    public void editorBarAndBack() throws Exception {
        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        SimplePhotoFrameActivity a = editor(photo(160, 77));
        a.findViewById(R.id.bar_gallery).performClick();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(r.intent, RESULT_OK, photo(40, 77));
        // A 40x77 gallery photo is scaled by 308/77 = 4 to 160x308 and centred horizontally at
        // (320-160)/2 = 80.
        assertTrue(drawn(a).contains(at(80, 0, 160, 308)));

        a.findViewById(R.id.bar_camera).performClick();
        r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        // The capture intent carries an output Uri under the app's file-provider authority. The
        // test writes a 32x77 image to the external cache file named by its last segment, as a
        // camera would, and returns no data.
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".com.bramerel.app.fileppp", out.getAuthority());
        png(new File(a.getExternalCacheDir(), out.getLastPathSegment()), 32, 77);
        shadowOf(a).receiveResult(r.intent, RESULT_OK, null);
        // 32x77 scaled by 4 is 128x308, centred at (320-128)/2 = 96.
        assertTrue(drawn(a).contains(at(96, 0, 128, 308)));
        // A cancelled capture leaves the photo as it was and shows the RESULT!=OK toast.
        shadowOf(a).receiveResult(r.intent, RESULT_CANCELED, null);
        assertEquals("RESULT!=OK", ShadowToast.getTextOfLatestToast());

        ViewGroup row = a.findViewById(R.id.frame_row);
        View frames = a.findViewById(R.id.bar_frames);
        // The second frame in the row turns the layout: after 2 s the frame draws as TURNED and
        // the save and gallery icons rotate 90 degrees. The first frame restores portrait and zero
        // rotation.
        frames.performClick();
        row.getChildAt(1).performClick();
        a.onBackPressed();
        idle(2000);
        assertTrue(drawn(a).contains(TURNED));
        assertEquals(90, a.findViewById(R.id.saveIcon).getRotation(), 0);
        assertEquals(90, a.findViewById(R.id.bar_gallery).getRotation(), 0);
        frames.performClick();
        row.getChildAt(0).performClick();
        a.onBackPressed();
        idle(2000);
        assertTrue(drawn(a).contains(PORTRAIT));
        assertEquals(0, a.findViewById(R.id.saveIcon).getRotation(), 0);

        // The third frame hides the header. Each back press then undoes one layer: the first shows
        // the header and frame row again, and the second hides the row. After that, a press
        // following a 1600 ms wait does not finish the activity, and the press right after it
        // does.
        frames.performClick();
        row.getChildAt(2).performClick();
        idle(0);
        View header = a.findViewById(R.id.header), rowView = a.findViewById(R.id.frame_row_scroll);
        assertEquals(View.GONE, header.getVisibility());
        a.onBackPressed();
        idle(0);
        assertTrue(header.isShown() && rowView.isShown());
        a.onBackPressed();
        assertFalse(rowView.isShown());
        a.onBackPressed();
        idle(1600);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Opens the frame chooser, waits until its grid in frag_container has items, then clicks the
     * first.
     */
    static void pick(SimplePhotoFrameActivity a) throws Exception {
        a.showFrameChooser();
        ViewGroup c = a.findViewById(R.id.frag_container);
        waitFor(() -> c.getChildCount() > 0 && ((GridView) c.getChildAt(0)).getCount() > 0);
        ((GridView) c.getChildAt(0)).performItemClick(null, 0, 0);
    }

    @Test
    public void serverFramesAndSave() throws Exception {
        // try-with-resources closes the server. put returns the server, so its files map can be
        // filled in the same chain.
        try (Server server = new Server()) {
            // The list names a/f.png, served under the frame root at /f/a/f.png. It is a 40x30
            // frame, wider than tall, and the editor is expected to draw TURNED for it.
            server.put("/frames.json", "[\"a/f.png\"]").files.put("/f/a/f.png", Files.readAllBytes(png(new File(app.getCacheDir(), "f"), 40, 30).toPath()));
            AppConfig.getInstance().setFrameFilePath(server.url("/frames.json"));
            AppConfig.getInstance().setFrameRootPath(server.url("/f"));
            SimplePhotoFrameActivity a = editor(new Intent(app, SimplePhotoFrameActivity.class));
            // an empty file left by a failed download is fetched again
            assertTrue(new File(a.getFilesDir(), "af.png").createNewFile());
            pick(a);
            waitFor(() -> drawn(a).contains(TURNED));
            // The empty af.png, cached under the path with its slash removed, was replaced by the
            // download, so a zero-length file is not taken as already cached.
            assertTrue(new File(a.getFilesDir(), "af.png").length() > 0);

            // The frame is reset to an asset, the file is removed from the server and the network
            // is dropped. Picking the same frame still turns the layout, so this pick reads the
            // cached af.png.
            a.loadAssetImage("frames/frame1.png");
            server.files.remove("/f/a/f.png");
            shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            pick(a);
            waitFor(() -> drawn(a).contains(TURNED));

            // Saving is polled until PreviewActivity starts; the saved file is non-empty and sits
            // directly in the photo directory.
            a.findViewById(R.id.saveIcon).performClick();
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent preview = shadowOf(a).getNextStartedActivity();
            assertEquals(PreviewActivity.class, shadowOf(preview).getIntentClass());
            File saved = new File(preview.getStringExtra("imageextrapath"));
            assertEquals(StorageUtils.getPhotoDirectory(app), saved.getParentFile());
            assertTrue(saved.length() > 0);
        }
    }
}
