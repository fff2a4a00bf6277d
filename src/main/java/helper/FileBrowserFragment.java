package helper;

import android.support.v4.app.Fragment;

// TODO(issue 7): suit browser
public class FileBrowserFragment extends Fragment {
    public interface FileBrowserListener {
        void onFileSelected(String fileName, String closeUrl);
    }

    public static FileBrowserFragment newInstance(FileBrowserListener listener) {
        return new FileBrowserFragment();
    }
}
