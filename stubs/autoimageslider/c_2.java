// Stand-in for the autoimageslider library (not served by any registry here): one slide of the
// SliderLayout, with the member names that the app calls. a(String) sets the image path (a file
// path or a file:///android_asset/ url), a(ScaleType) how it fills the page, a(a_2) the tap
// listener; a() gives the path back.
package autoimageslider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class c_2 {
    public interface a_2 {
        void a(c_2 sliderView);
    }

    private final Context context;
    private String imagePath;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private a_2 listener;

    public c_2(Context context) {
        this.context = context;
    }

    public c_2 a(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public c_2 a(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public c_2 a(a_2 listener) {
        this.listener = listener;
        return this;
    }

    public String a() {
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
                    listener.a(c_2.this);
                }
            }
        });
        return view;
    }
}
