package appView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bramerel.frame.SimplePhotoFrameActivity;

// TODO(issue 6): photo under frame, touch, rotation of landscape frames
public class FrameView extends View {
    /** The photo, set by setImageBitmap; PhotoFrameView reads it. */
    protected Bitmap imageBitmap;

    public FrameView(Context context) {
        super(context);
    }

    public void setOnFrameRotation(SimplePhotoFrameActivity.FrameRotationListener listener) {
    }

    public void setFrameBitmap(Bitmap bitmap) {
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
    }
}
