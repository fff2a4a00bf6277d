/*
 * Wraps a drawable as a sticker sized to the drawable's intrinsic size. The bounds are set once,
 * so the drawable draws at the origin of the sticker's own coordinates.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        width = drawable.getIntrinsicWidth();
        height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.draw(canvas);
    }
}
