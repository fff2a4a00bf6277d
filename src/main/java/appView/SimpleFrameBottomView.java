package appView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// TODO(issue 6)
public class SimpleFrameBottomView extends LinearLayout {
    public SimpleFrameBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateRotation(float angle) {
    }

    public boolean handleBackPressed() {
        return false;
    }
}
