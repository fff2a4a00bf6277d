/*
 * Gives each sticker a size and one mutable matrix. Drawing, corner mapping and the hit test all
 * use that matrix, so a change made through getMatrix() moves all three together. Subclasses set
 * width and height and draw in local coordinates.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/** A picture on the sticker layer, placed, scaled and turned by its own matrix. */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    protected int width;
    protected int height;

    public Matrix getMatrix() {
        return matrix;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Draws the sticker in its own coordinates, 0..width and 0..height. */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        // save and restore keep this sticker's matrix from affecting whatever is drawn on the
        // canvas afterwards.
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    /** The mapped bounds: the corners left-top, right-top, right-bottom, left-bottom on the view, as x,y pairs. */
    public float[] getMappedCorners() {
        float[] points = {0, 0, width, 0, width, height, 0, height};
        matrix.mapPoints(points);
        return points;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero has no inverse, and then no point counts as inside the sticker.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= width && point[1] >= 0 && point[1] <= height;
    }
}
