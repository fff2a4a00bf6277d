/*
 * Reuses FrameView's moves and pinches and, after each touch is handled, reports the start and the
 * end of a gesture to an optional listener.
 */
package frameview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import appView.FrameView;

/**
 * The suit editor's FrameView: its photo is the cut drawing (the edge bitmap), and a listener is
 * told when a touch on it starts and, with the photo, when it ends.
 */
public class PhotoFrameView extends FrameView {
    public interface PhotoViewTouchListener {
        void onTouchStart();

        void onEditApplied(Bitmap bitmap);
    }

    private PhotoViewTouchListener touchListener;

    public PhotoFrameView(Context context) {
        super(context);
    }

    /** Shows the edge bitmap as the photo. */
    public void setBitmapEdge(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /** null: touches are no longer reported. */
    public void setPhotoViewTouchListener(PhotoViewTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent's panning runs first; the bitmap later passed to onEditApplied is the photo
        // itself, since the moves live only in the touch matrix.
        boolean handled = super.onTouchEvent(event);
        if (touchListener != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchListener.onTouchStart();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                touchListener.onEditApplied(imageBitmap);
            }
        }
        return handled;
    }
}
