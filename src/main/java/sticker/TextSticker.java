package sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;

// TODO(issue 5)
public class TextSticker extends Sticker {
    public TextSticker(Context context) {
    }

    public void setBackgroundDrawable(Drawable drawable) {
    }

    public void setText(String text) {
    }

    public void setTextColor(int color) {
    }

    public void setTextAlignment(Layout.Alignment alignment) {
    }

    public void setTextSize(float size) {
    }

    public void build() {
    }
}
