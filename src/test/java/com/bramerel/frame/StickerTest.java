/*
 * Robolectric tests of the sticker layer in SimplePhotoFrameActivity. They cover text stickers
 * entered through a dialog and then selected, dragged, pinch-scaled and deselected by touch. They
 * also cover the sticker panel, which downloads images listed by a local server. The sticker view
 * is drawn onto a 320x470 canvas and its ShadowCanvas history is read: a selected sticker adds six
 * lines and a circle around its text, and bitmaps are counted from the canvas description.
 */
package com.bramerel.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.valremex.photo.frames.R;
import helper.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.LinePaintHistoryEvent;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    private static SimplePhotoFrameActivity start() {
        return Robolectric.buildActivity(SimplePhotoFrameActivity.class).setup().get();
    }

    /**
     * Draws only customStickerView onto a new canvas, so each call's history covers just the
     * current stickers.
     */
    private static ShadowCanvas draw(SimplePhotoFrameActivity a) {
        Canvas c = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        a.findViewById(R.id.customStickerView).draw(c);
        return shadowOf(c);
    }

    /**
     * Opens the text dialog, types into android.R.id.edit and confirms with the positive button,
     * waiting for the dialog to show and then to close.
     */
    private static void enterText(SimplePhotoFrameActivity a, String text) throws Exception {
        a.addTextSticker();
        TestSupport.waitFor(() -> a.textFragment.isShowing());
        AlertDialog d = (AlertDialog) a.textFragment.getDialog();
        ((EditText) d.findViewById(android.R.id.edit)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !a.textFragment.isShowing());
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Only a selected sticker adds six lines and a circle; texts counts drawn text items whether
     * or not one is selected.
     */
    private static void assertFrame(SimplePhotoFrameActivity a, boolean shown, int texts) {
        ShadowCanvas c = draw(a);
        assertEquals(shown ? 6 : 0, c.getLinePaintHistoryCount());
        assertEquals(shown, c.hasDrawnCircle());
        assertEquals(texts, c.getTextHistoryCount());
    }

    @Test
    public void textStickerTouches() throws Exception {
        SimplePhotoFrameActivity a = start();
        View v = a.findViewById(R.id.customStickerView);
        enterText(a, "Hello");
        ShadowCanvas c = draw(a);
        assertEquals("Hello", c.getDrawnTextEvent(0).text);
        assertFrame(a, true, 1);
        LinePaintHistoryEvent top = c.getDrawnLine(0), right = c.getDrawnLine(1);
        // The midpoint of the top line's start and the right line's end gives a point inside the
        // sticker for later taps.
        float x = (top.startX + right.stopX) / 2, y = (top.startY + right.stopY) / 2;

        // A tap at (5,5), outside the sticker, deselects it; confirming empty text adds nothing; a
        // tap at the midpoint selects it again.
        tap(v, 5, 5);
        assertFrame(a, false, 1);
        enterText(a, "");
        assertFrame(a, false, 1);
        tap(v, x, y);
        assertFrame(a, true, 1);

        // Dragging from the midpoint by (60,100) moves the frame by the same offset.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + 30, y + 50);
        touch(v, MotionEvent.ACTION_MOVE, x + 60, y + 100);
        touch(v, MotionEvent.ACTION_UP, x + 60, y + 100);
        LinePaintHistoryEvent moved = draw(a).getDrawnLine(0);
        assertEquals(top.startX + 60, moved.startX, 0.01);
        assertEquals(top.startY + 100, moved.startY, 0.01);

        // Pointer 1 starts 20 px right of pointer 0 and moves to 40 px below it, so the span
        // doubles and turns a quarter turn.
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = x + 60;
        pc[0].y = y + 100;
        touch(v, MotionEvent.ACTION_DOWN, pc[0].x, pc[0].y);
        pc[1].x = pc[0].x + 20;
        pc[1].y = pc[0].y;
        // The pointer index sits in bits 8 and up of the action, so ACTION_POINTER_DOWN | (1 << 8)
        // is the second pointer going down.
        two(v, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), pp, pc);
        pc[1].x = pc[0].x;
        pc[1].y = pc[0].y + 40;
        two(v, MotionEvent.ACTION_MOVE, pp, pc);
        two(v, MotionEvent.ACTION_POINTER_UP | (1 << 8), pp, pc);
        touch(v, MotionEvent.ACTION_UP, pc[0].x, pc[0].y);
        c = draw(a);
        top = c.getDrawnLine(0);
        right = c.getDrawnLine(1);
        // After the gesture the top line is vertical, with equal x at both ends, and twice as long
        // as before, matching the span going from 20 to 40.
        assertEquals(top.startX, top.stopX, 0.01);
        assertEquals(2 * (moved.stopX - moved.startX), top.stopY - top.startY, 0.01);

        // Saving deselects the sticker. A tap inside selects it again, and a tap at the top line's
        // end then removes it, leaving no text.
        a.findViewById(R.id.saveIcon).performClick();
        TestSupport.waitFor(() -> shadowOf(a).getNextStartedActivity() != null);
        assertFrame(a, false, 1);
        tap(v, (top.startX + right.stopX) / 2, (top.startY + right.stopY) / 2);
        assertFrame(a, true, 1);
        tap(v, top.stopX, top.stopY);
        assertFrame(a, false, 0);
    }

    /**
     * Builds a two-pointer event from the given properties and coordinates, with x and y precision
     * 1 and the other fields zero.
     */
    private static void two(View v, int action, MotionEvent.PointerProperties[] pp, MotionEvent.PointerCoords[] pc) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Counts the description's lines after the first, one per sticker bitmap in these tests.
     */
    private static int bitmaps(SimplePhotoFrameActivity a) {
        return draw(a).getDescription().split("\n").length - 1;
    }

    /**
     * Shows the main menu and polls until fragment myfragment holds a GridView with all three
     * listed stickers.
     */
    private static GridView openPanel(SimplePhotoFrameActivity a) throws Exception {
        a.showMainMenu();
        GridView[] grid = new GridView[1];
        TestSupport.waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("myfragment");
            grid[0] = f == null ? null : (GridView) f.getView();
            return grid[0] != null && grid[0].getCount() == 3;
        });
        return grid[0];
    }

    @Test
    public void stickerPanel() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        TestSupport.Server server = new TestSupport.Server();
        // The list holds two names relative to the sticker root and one full URL; only a.png
        // exists under /s, and b.png does not.
        server.put("/stickers.json", "[\"b.png\",\"a.png\",\"" + server.url("/u.png") + "\"]").files.put("/s/a.png", png.toByteArray());
        server.files.put("/u.png", png.toByteArray());
        AppConfig.getInstance().setStickerFilePath(server.url("/stickers.json"));
        AppConfig.getInstance().setStickerRootPath(server.url("/s"));
        SimplePhotoFrameActivity a = start();

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network, picking the first item only shows a toast: nothing is written to
        // files and nothing is drawn.
        shadowOf(cm).setActiveNetworkInfo(null);
        openPanel(a).performItemClick(null, 0, 0);
        assertEquals("Please connect to network", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(a.getFilesDir(), "b.png").exists());
        assertEquals(0, bitmaps(a));

        shadowOf(cm).setActiveNetworkInfo(net);
        // an empty file left by a failed download is fetched again
        assertTrue(new File(a.getFilesDir(), "a.png").createNewFile());
        // Picking a.png downloads it over the empty file, adds one bitmap and closes the panel.
        openPanel(a).performItemClick(null, 1, 0);
        TestSupport.waitFor(() -> bitmaps(a) == 1);
        assertTrue(new File(a.getFilesDir(), "a.png").length() > 0);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("myfragment"));

        GridView urls = openPanel(a);
        // The full-URL item is clicked only after its thumbnail has loaded; it adds a second
        // bitmap.
        TestSupport.waitFor(() -> ((ImageView) urls.getChildAt(2).findViewById(R.id.image_view)).getDrawable() != null);
        urls.performItemClick(null, 2, 0);
        TestSupport.waitFor(() -> bitmaps(a) == 2);
        GridView grid = openPanel(a);
        // With the server closed, picking a.png again still adds a bitmap, so the bitmap comes
        // from the cached file.
        server.close();
        grid.performItemClick(null, 1, 0);
        TestSupport.waitFor(() -> bitmaps(a) == 3);
    }
}
