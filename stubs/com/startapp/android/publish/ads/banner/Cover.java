// Stand-in for the StartApp SDK (not served by any registry here): the cover ad view of the home
// screen's layout, shown as an empty area; it loads no ad.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Cover extends FrameLayout {
    public Cover(Context context) {
        super(context);
    }

    public Cover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
