/*
 * Draws a square sticker of the given size, with a stroke one tenth of that size.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** The delete icon at the selected sticker's corner: a red circle with a white X. */
public class IconSticker extends Sticker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconSticker(int size) {
        width = size;
        height = size;
        paint.setStrokeWidth(size / 10f);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        float half = width / 2f;
        // Each arm of the X reaches a quarter of the size from the centre. For size 40, the circle
        // has radius 20 and the lines run from 10,10 to 30,30 and from 10,30 to 30,10.
        float arm = width / 4f;
        paint.setColor(Color.RED);
        canvas.drawCircle(half, half, half, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(half - arm, half - arm, half + arm, half + arm, paint);
        canvas.drawLine(half - arm, half + arm, half + arm, half - arm, paint);
    }
}
