package frameview;

import android.content.Context;
import android.graphics.Bitmap;

import appView.FrameView;

// TODO(issue 7)
public class PhotoFrameView extends FrameView {
    public interface PhotoViewTouchListener {
        void onTouchStart();

        void onEditApplied(Bitmap bitmap);
    }

    public PhotoFrameView(Context context) {
        super(context);
    }

    public void setBitmapEdge(Bitmap bitmap) {
    }

    public void setPhotoViewTouchListener(PhotoViewTouchListener listener) {
    }
}
