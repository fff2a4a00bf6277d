package appView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

// TODO(issue 7)
public class PhotoSuitBottomView extends LinearLayout {
    public PhotoSuitBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onFrameRotated(float angle) {
    }

    public GPUImageFilterGroup getGPUFilterGroup() {
        return new GPUImageFilterGroup();
    }

    public boolean handleBackPressed() {
        return false;
    }
}
