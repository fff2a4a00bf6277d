/*
 * Tests the saved-pictures flow against an in-memory MediaStore provider. Saves through
 * StorageUtils add rows, the creations grid lists the saved paths, a tap opens the preview, and
 * the Delete item on a long press removes both the grid entry and the row. Other tests check the
 * preview's image loading and drag, and check that each share button either shows a missing-app
 * toast or sends a file provider Uri. Provider roots are forgotten before and after every test so
 * that one test's provider does not carry into the next.
 */
package com.bramerel.frame;

import static android.os.Looper.getMainLooper;
import static com.bramerel.frame.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.valremex.photo.frames.R;

import helper.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class CreationPreviewTest {
    static final String DATA = MediaStore.Images.Media.DATA;
    Application app = RuntimeEnvironment.getApplication();

    /** The device's MediaStore images. */
    public static class Media extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();
        long next;
        public boolean onCreate() { return true; }
        public Uri insert(Uri u, ContentValues v) { v.put("_id", ++next); rows.add(v); return ContentUris.withAppendedId(u, next); }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id"});
            for (ContentValues v : rows) if (v.getAsString(DATA).equals(a[0])) c.addRow(new Object[] {v.get("_id")});
            return c;
        }
        public int delete(Uri u, String s, String[] a) { return rows.removeIf(v -> v.getAsLong("_id") == ContentUris.parseId(u)) ? 1 : 0; }
        public String getType(Uri u) { return null; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    @After
    public void forgetProviderRoots() throws Exception {
        TestSupport.forgetProviderRoots();
    }

    String save(String name) {
        // Saves a blank 20x30 bitmap; the name decides the file name and format just as in
        // saveBitmap.
        return StorageUtils.saveBitmap(Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888), app, name);
    }

    PreviewActivity preview(String path) {
        Intent i = new Intent(app, PreviewActivity.class);
        return Robolectric.buildActivity(PreviewActivity.class, i.putExtra("imageextrapath", path)).setup().get();
    }

    @Test
    public void gridTapOpensPreviewAndDeleteDropsRow() throws Exception {
        Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        String a = save(null), b = save(null);
        assertEquals(2, media.rows.size());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.creation).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CreationActivity.class.getName(), next.getComponent().getClassName());
        CreationActivity act = Robolectric.buildActivity(CreationActivity.class, next).setup().get();
        GridView grid = act.findViewById(R.id.gridview);
        // The grid is filled after setup, so the test waits for both cells instead of reading them
        // straight away.
        waitFor(() -> grid.getChildCount() == 2);
        // Compared as sets because the test does not fix the order of the grid.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(act.imagePaths));

        String first = (String) grid.getItemAtPosition(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent tap = shadowOf(act).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(first, tap.getStringExtra("imageextrapath"));

        // The long press opens a menu in a new window. The newest root view is searched for the
        // "Delete" text, and the list row around that text is clicked.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        shadowOf(getMainLooper()).idle();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] roots = wm.getViewRootNames();
        ArrayList<View> found = new ArrayList<>();
        wm.getRootView(roots[roots.length - 1]).findViewsWithText(found, "Delete", View.FIND_VIEWS_WITH_TEXT);
        // Climbs from the matched text view up to the row that is a direct child of the menu's
        // ListView, since performItemClick needs that row.
        View item = found.get(0);
        while (!(item.getParent() instanceof ListView)) item = (View) item.getParent();
        ListView menu = (ListView) item.getParent();
        menu.performItemClick(item, menu.getPositionForView(item), 0);
        waitFor(() -> grid.getChildCount() == 1);
        assertFalse(act.imagePaths.contains(first));
        // The remaining row must be the other picture, which shows the delete went by the tapped
        // path.
        assertEquals(1, media.rows.size());
        assertNotEquals(first, media.rows.get(0).getAsString(DATA));
    }

    @Test
    public void previewShowsImagesAndDragMoves() throws Exception {
        ImageView img = preview(save("p.png")).findViewById(R.id.imgImage);
        assertNotNull(((BitmapDrawable) img.getDrawable()).getBitmap());
        img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A drag from 10,10 to 40,30 must move the image matrix by 30,20.
        img.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 40, 30, 0));
        float[] m = new float[9];
        img.getImageMatrix().getValues(m);
        assertEquals(30, m[Matrix.MTRANS_X], 0.01);
        assertEquals(20, m[Matrix.MTRANS_Y], 0.01);

        // The asset image loads later, so the test waits for it. A null path must leave the view
        // without a drawable.
        ImageView asset = preview("file:///android_asset/bg/suit1.png").findViewById(R.id.imgImage);
        waitFor(() -> asset.getDrawable() != null);
        assertNull(((ImageView) preview(null).findViewById(R.id.imgImage)).getDrawable());
    }

    @Test
    public void sharesSendProviderUriOrSayAppMissing() throws Exception {
        PreviewActivity p = preview(save(null));
        int[] ids = {R.id.facebookshare, R.id.whatsappshare, R.id.instagram};
        String[] pkgs = {"com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        String[] missing = {"Facebook not installed", "Whatsapp have not been installed...Please install.", "Instagram app not installed"};
        String authority = app.getPackageName() + ".com.bramerel.app.fileppp";
        // With activity checking on, started intents must resolve against the package manager.
        // With no share app installed, each button must show its toast and start nothing.
        shadowOf(app).checkActivities(true);
        for (int i = 0; i < 3; i++) {
            p.findViewById(ids[i]).performClick();
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(p).getNextStartedActivity());
        }
        // Each app is then registered with a SEND filter for images. The button must then target
        // that package and attach a Uri under the provider authority.
        for (int i = 0; i < 3; i++) {
            ComponentName c = new ComponentName(pkgs[i], pkgs[i] + ".Share");
            ShadowPackageManager pm = shadowOf(app.getPackageManager());
            pm.addActivityIfNotPresent(c);
            IntentFilter f = new IntentFilter(Intent.ACTION_SEND, "image/*");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(c, f);
            p.findViewById(ids[i]).performClick();
            Intent sent = shadowOf(p).getNextStartedActivity();
            assertEquals(pkgs[i], sent.getPackage());
            assertEquals(authority, ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        }
        // Checking is switched off, since no installed activity resolves the chooser intent.
        shadowOf(app).checkActivities(false);
        p.findViewById(R.id.allshare).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(authority, ((Uri) inner.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // The shared text must end with a details link that carries this app's package name.
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }
}
