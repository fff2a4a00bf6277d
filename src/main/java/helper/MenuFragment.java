package helper;

import android.support.v4.app.Fragment;

// TODO(issue 5): sticker panel
public class MenuFragment extends Fragment {
}
