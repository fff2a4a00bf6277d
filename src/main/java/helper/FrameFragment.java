package helper;

import android.support.v4.app.Fragment;

// TODO(issue 6): frame browser
public class FrameFragment extends Fragment {
    public interface FrameCallback {
        void onFrameSelected(String name, String parentPath);
    }

    public static FrameFragment newInstance(FrameCallback callback) {
        return new FrameFragment();
    }
}
