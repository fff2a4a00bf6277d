package appView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import sticker.Sticker;

// TODO(issue 5)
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

    public CustomStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickerListener(StickerListener listener) {
    }

    public void setShowBorder(boolean show) {
    }

    public void setShowIcons(boolean show) {
    }

    public void addSticker(Sticker sticker) {
    }
}
