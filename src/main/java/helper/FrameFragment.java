/*
 * Reuses its parent's file grid with the frame server's list and root path. A tapped frame's name
 * and root path go to its own FrameCallback instead of the parent's listener.
 */
package helper;

/**
 * The frame browser: the frames that the frame server lists.
 */
public class FrameFragment extends FileBrowserFragment {
    private FrameCallback callback;

    public interface FrameCallback {
        void onFrameSelected(String name, String parentPath);
    }

    public static FrameFragment newInstance(FrameCallback callback) {
        FrameFragment fragment = new FrameFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    protected String getFilePath() {
        return AppConfig.getInstance().getFrameFilePath();
    }

    @Override
    protected String getRootPath() {
        return AppConfig.getInstance().getFrameRootPath();
    }

    @Override
    protected void onSelected(String name, String rootPath) {
        callback.onFrameSelected(name, rootPath);
    }
}
