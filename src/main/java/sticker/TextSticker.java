/*
 * Builds a text sticker in two steps. The setters only store the text, colour, alignment, size and
 * background; build() then lays out the text and sets the sticker's size from it. build() must
 * come after setText and setBackgroundDrawable, and must run again after any change, or drawing
 * uses the old layout.
 */
package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/** Text laid out on a background drawable; build() measures it after the setters. */
public class TextSticker extends Sticker {
    private final Context context;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Drawable background;
    private String text;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;
    private int padding;

    public TextSticker(Context context) {
        this.context = context;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTextAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /** The size in sp. */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()));
    }

    public void build() {
        // The width is that of the widest line, and at least 1. For example, lines of 80 and 120
        // px give 120; with 30 px text the padding is 10, so the sticker is 140 wide.
        int textWidth = 1;
        for (String line : text.split("\n")) {
            textWidth = Math.max(textWidth, (int) Math.ceil(paint.measureText(line)));
        }
        // The layout gets exactly the widest line's width, so each explicit line fits on one row.
        layout = new StaticLayout(text, paint, textWidth, alignment, 1f, 0f, false);
        padding = (int) (paint.getTextSize() / 3);
        width = textWidth + 2 * padding;
        height = layout.getHeight() + 2 * padding;
        background.setBounds(0, 0, width, height);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        background.draw(canvas);
        canvas.translate(padding, padding);
        layout.draw(canvas);
    }
}
