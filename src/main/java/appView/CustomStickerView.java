/*
 * Keeps an ordered list of stickers, draws them in list order and, for the one selected sticker,
 * an outline and a delete icon at its second corner. onTouchEvent runs a small state machine over
 * mode. A down picks the icon or the topmost sticker under the finger and copies that sticker's
 * matrix into startMatrix. Each later move rebuilds the matrix from that copy instead of adding to
 * it. placeIcon must run before the icon is hit-tested or drawn, because the icon's position comes
 * from the selected sticker's current corners.
 */
package appView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import helper.DimensionUtils;
import sticker.IconSticker;
import sticker.Sticker;

/**
 * The sticker layer over the photo. One finger drags the selected sticker, two fingers scale and
 * turn it, a tap on its corner icon removes it. A touch that starts on no sticker deselects and
 * goes on to the views below.
 */
public class CustomStickerView extends FrameLayout {
    public interface StickerListener {
        void onStickerSelected(Sticker sticker);

        void onStickerDeselected();

        void onStickerDragStarted(Sticker sticker);

        void onStickerDragEnded(Sticker sticker);

        void onStickerScaled(Sticker sticker);

        void onStickerRotated(Sticker sticker);

        void onStickerTapped(Sticker sticker);

        void onStickerRelease(Sticker sticker);
    }

    /**
     * ICON means the down landed on the delete icon; the sticker is removed only if the up also
     * lands on it.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final IconSticker icon;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix startMatrix = new Matrix();
    /**
     * Pixels a single finger must travel before a drag starts, so a slightly shaky tap still
     * counts as a tap.
     */
    private final int touchSlop;
    private StickerListener listener;
    private Sticker selected;
    private boolean showBorder;
    private boolean showIcons;
    private int mode = NONE;
    private boolean moved;
    /**
     * downX and downY anchor the drag offset; startDistance, startAngle and the midpoint are fixed
     * when the second finger goes down and serve every later scale and turn.
     */
    private float downX, downY, startDistance, startAngle, midX, midY;

    public CustomStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this call no sticker would be drawn.
        setWillNotDraw(false);
        icon = new IconSticker(DimensionUtils.dpToPx(context, 28));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DimensionUtils.dpToPx(context, 2));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setShowBorder(boolean show) {
        showBorder = show;
        invalidate();
    }

    public void setShowIcons(boolean show) {
        showIcons = show;
        invalidate();
    }

    public void addSticker(Sticker sticker) {
        // Centres the sticker, replacing any matrix it had: in a 1000x800 view a 200x100 sticker
        // is translated to (400, 350).
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        selected = sticker;
        listener.onStickerSelected(sticker);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (selected == null) {
            return;
        }
        // Eight floats, the x and y of four corners in view coordinates after the sticker's
        // matrix.
        float[] corners = selected.getMappedCorners();
        if (showBorder) {
            for (int i = 0; i < 8; i += 2) {
                // Joins corner k to corner k+1, and the modulo closes the outline: at i = 6 it
                // joins the last corner back to the first.
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], borderPaint);
            }
        }
        if (showIcons) {
            placeIcon(corners);
            icon.draw(canvas);
        }
    }

    private void placeIcon(float[] corners) {
        icon.getMatrix().setTranslate(corners[2] - icon.getWidth() / 2f, corners[3] - icon.getHeight() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                // The icon is tested before any sticker, so a press on it wins even where it
                // overlaps another sticker; placeIcon is needed because the sticker may have moved
                // since the last draw.
                if (selected != null && showIcons) {
                    placeIcon(selected.getMappedCorners());
                    if (icon.contains(downX, downY)) {
                        mode = ICON;
                        return true;
                    }
                }
                selected = null;
                // Walks from the end of the list, which is the last drawn and so the topmost
                // sticker, and stops at the first hit.
                for (int i = stickers.size() - 1; i >= 0 && selected == null; i--) {
                    if (stickers.get(i).contains(downX, downY)) {
                        selected = stickers.get(i);
                    }
                }
                invalidate();
                if (selected == null) {
                    mode = NONE;
                    listener.onStickerDeselected();
                    // Returning false from a down lets the touch go to the views below, and this
                    // view gets no further events of that gesture.
                    return false;
                }
                mode = DRAG;
                // Each move resets the matrix to this copy and applies the total offset from downX
                // and downY.
                startMatrix.set(selected.getMatrix());
                listener.onStickerSelected(selected);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a zoom; a third finger leaves the copy and the
                // pivot as they were.
                if (selected != null && event.getPointerCount() == 2) {
                    mode = ZOOM;
                    startDistance = distance(event);
                    startAngle = angle(event);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    startMatrix.set(selected.getMatrix());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // Until the finger passes touchSlop the sticker stays still; after that the
                    // full offset, slop included, applies, so the sticker jumps under the finger.
                    if (!moved && Math.hypot(dx, dy) > touchSlop) {
                        moved = true;
                        listener.onStickerDragStarted(selected);
                    }
                    if (moved) {
                        selected.getMatrix().set(startMatrix);
                        selected.getMatrix().postTranslate(dx, dy);
                        invalidate();
                    }
                } else if (mode == ZOOM && event.getPointerCount() >= 2 && startDistance > 0) {
                    // Both values are relative to the pinch start: fingers that move from 100 px
                    // to 150 px apart give a scale of 1.5, and the angle change in degrees turns
                    // the sticker about the same fixed midpoint. Setting moved keeps the up from
                    // counting as a tap.
                    moved = true;
                    selected.getMatrix().set(startMatrix);
                    float scale = distance(event) / startDistance;
                    selected.getMatrix().postScale(scale, scale, midX, midY);
                    listener.onStickerScaled(selected);
                    selected.getMatrix().postRotate(angle(event) - startAngle, midX, midY);
                    listener.onStickerRotated(selected);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger of a pinch ends the editing; the finger left down does not
                // resume dragging, because mode is now NONE.
                mode = NONE;
                listener.onStickerRelease(selected);
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && mode == ICON && icon.contains(event.getX(), event.getY())) {
                    stickers.remove(selected);
                    selected = null;
                    // The icon itself is passed as the tapped sticker, and deselection is reported
                    // after it.
                    listener.onStickerTapped(icon);
                    listener.onStickerDeselected();
                    invalidate();
                } else if (!moved && selected != null) {
                    listener.onStickerTapped(selected);
                } else if (mode == DRAG) {
                    // Reached only after a real drag, because every up without movement was taken
                    // by the branches above.
                    listener.onStickerDragEnded(selected);
                }
                mode = NONE;
                listener.onStickerRelease(selected);
                return true;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // The angle in degrees of the line from finger 0 to finger 1; its difference from
        // startAngle is the turn.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
