/*
 * Keeps a single process-wide holder where one screen stores bitmaps and a later screen reads
 * them. Nothing is copied, so both screens share the same Bitmap objects until release() drops the
 * references.
 */
package helper;

import android.graphics.Bitmap;

/**
 * Hands the photo-cut screen's drawing to the suit editor: the edge bitmap (the cut photo as it
 * left the cut screen) and the current bitmap (that photo with the filters applied so far).
 */
public class EditorSession {
    private static EditorSession instance;

    private Bitmap edgeBitmap;
    private Bitmap currentBitmap;

    /**
     * Creates the holder on first use. It is synchronized so that two threads calling at once
     * still get one instance.
     */
    public static synchronized EditorSession getInstance() {
        if (instance == null) {
            instance = new EditorSession();
        }
        return instance;
    }

    public Bitmap getEdgeBitmap() {
        return edgeBitmap;
    }

    public void setEdgeBitmap(Bitmap edgeBitmap) {
        this.edgeBitmap = edgeBitmap;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public void setCurrentBitmap(Bitmap currentBitmap) {
        this.currentBitmap = currentBitmap;
    }

    /** Lets both bitmaps go; the screens that showed them are gone. */
    public void release() {
        edgeBitmap = null;
        currentBitmap = null;
    }
}
