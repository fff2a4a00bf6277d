package helper;

import android.support.v4.app.DialogFragment;

// TODO(issue 5)
public class TextInputFragment extends DialogFragment {
    public interface TextInputListener {
        void onTextEntered(String text);
    }

    public void setListener(TextInputListener listener) {
    }

    public boolean isShowing() {
        return false;
    }
}
