/*
 * Draws a photo, scaled to fit and centred, with a touch matrix applied on top of it. Over it goes
 * a frame bitmap stretched across the whole view and turned about the centre when the frame is
 * landscape. setFrameBitmap picks the turn and reports changes to it, and setImageBitmap clears
 * the touch matrix. Every pointer change goes to track, which keeps the last centre and finger
 * distance, so each move applies only the change since the previous event.
 */
package appView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.frame.SimplePhotoFrameActivity;

/**
 * The photo, fitted to the view and moved by one finger and pinched by two, under the frame scaled
 * to the view. A frame wider than high is drawn turned by 90 degrees.
 */
public class FrameView extends View {
    /** The photo, set by setImageBitmap; PhotoFrameView reads it. */
    protected Bitmap imageBitmap;
    private Bitmap frameBitmap;
    private float frameRotation;
    private SimplePhotoFrameActivity.FrameRotationListener rotationListener;
    /** The fingers' moves and pinches, applied after the photo is fitted to the view. */
    private final Matrix touchMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float lastX, lastY, lastDistance;

    public FrameView(Context context) {
        super(context);
    }

    public void setOnFrameRotation(SimplePhotoFrameActivity.FrameRotationListener listener) {
        rotationListener = listener;
    }

    /** The listener hears 90 when a landscape frame starts the turn and 0 when a portrait one ends it. */
    public void setFrameBitmap(Bitmap bitmap) {
        frameBitmap = bitmap;
        // A square frame counts as portrait.
        float rotation = bitmap.getWidth() > bitmap.getHeight() ? 90 : 0;
        // Only changes are reported; frameRotation starts at 0, so a first portrait frame reports
        // nothing.
        if (rotation != frameRotation) {
            frameRotation = rotation;
            if (rotationListener != null) {
                rotationListener.onFrameRotation(rotation);
            }
        }
        invalidate();
    }

    /** A new photo starts fitted again, without the previous one's moves. */
    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
        touchMatrix.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        if (imageBitmap != null) {
            // Fit scale: a 2000x1000 photo in a 1000x1000 view gives min(0.5, 1.0) = 0.5, so it is
            // drawn 1000x500 with 250 px margins above and below.
            float scale = Math.min(w / imageBitmap.getWidth(), h / imageBitmap.getHeight());
            float pw = imageBitmap.getWidth() * scale, ph = imageBitmap.getHeight() * scale;
            rect.set((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2);
            canvas.save();
            // The touch matrix is applied in view coordinates on top of the fit, so a pinch pivots
            // at the fingers' centre on screen.
            canvas.concat(touchMatrix);
            canvas.drawBitmap(imageBitmap, null, rect, paint);
            canvas.restore();
        }
        if (frameBitmap != null) {
            canvas.save();
            // Example with a 1000x1600 view: the turned rect is (-300, 300, 1300, 1300), 1600 wide
            // and 1000 high around the centre, and after the 90 degree turn it covers the view
            // exactly.
            canvas.rotate(frameRotation, w / 2, h / 2);
            if (frameRotation == 0) {
                rect.set(0, 0, w, h);
            } else {
                // turned, the frame's width lies along the view's height
                rect.set((w - h) / 2, (h - w) / 2, (w + h) / 2, (h + w) / 2);
            }
            canvas.drawBitmap(frameBitmap, null, rect, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            // Downs and lifts only re-anchor the centre and the distance, so a change in the
            // number of fingers does not make the photo jump.
            case MotionEvent.ACTION_POINTER_UP:
                track(event, false);
                break;
            case MotionEvent.ACTION_MOVE:
                track(event, true);
                break;
        }
        return true;
    }

    /**
     * Follows the centre of the first two fingers still down and their distance; a move shifts the
     * photo by the centre's shift and scales it about the centre by the change of distance.
     */
    private void track(MotionEvent event, boolean move) {
        // During a pointer lift the lifting finger is still in the event, so it is skipped by its
        // index.
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0, distance = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
            if (i == lifted) {
                continue;
            }
            if (n == 1) {
                // Taken before the second finger is added, while x and y still hold the first
                // finger alone.
                distance = (float) Math.hypot(event.getX(i) - x, event.getY(i) - y);
            }
            x += event.getX(i);
            y += event.getY(i);
            n++;
        }
        // With a single finger the distance stays 0, so the scale step below is skipped and only
        // the pan applies.
        x /= n;
        y /= n;
        if (move) {
            touchMatrix.postTranslate(x - lastX, y - lastY);
            if (distance > 0 && lastDistance > 0) {
                // Fingers going from 200 to 300 px apart scale by 1.5 about the current centre.
                touchMatrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        lastDistance = distance;
    }
}
