// Stand-in for the autoimageslider library (not served by any registry here): one slide of the
// SliderLayout: its image path (a file path or a file:///android_asset/ url), how the image fills
// the page, and the listener of a tap on it.
package autoimageslider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class SliderView {
    public interface OnSliderClickListener {
        void onSliderClick(SliderView sliderView);
    }

    private final Context context;
    private String imagePath;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private OnSliderClickListener listener;

    public SliderView(Context context) {
        this.context = context;
    }

    public SliderView setImageUrl(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public SliderView setImageScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public SliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
        return this;
    }

    public String getImageUrl() {
        return imagePath;
    }

    /** The page view: the image, loaded from its path, that calls the listener on a tap. */
    View createView() {
        ImageView view = new ImageView(context);
        view.setScaleType(scaleType);
        if (imagePath != null) {
            Object model = imagePath.startsWith("file://") ? imagePath : new File(imagePath);
            Glide.with(context).load(model).into(view);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSliderClick(SliderView.this);
                }
            }
        });
        return view;
    }
}
