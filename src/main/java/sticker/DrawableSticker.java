package sticker;

import android.graphics.drawable.Drawable;

// TODO(issue 5)
public class DrawableSticker extends Sticker {
    public DrawableSticker(Drawable drawable) {
    }
}
