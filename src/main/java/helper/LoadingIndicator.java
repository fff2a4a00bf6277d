/*
 * Keeps one process-wide progress dialog and an optional listener. Every show first dismisses any
 * earlier dialog, so at most one dialog is tracked at a time. Loading ends only through
 * setListener(null), which dismisses the dialog, notifies the listener stored before, and then
 * clears it.
 */
package helper;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The progress dialog shown while an editor saves. show(activity), or setListener(activity), puts
 * it on that activity; setListener with a null LoadingListener takes it away.
 */
public class LoadingIndicator {
    private static LoadingIndicator instance;

    private ProgressDialog dialog;
    private LoadingListener listener;

    /** Told when the indicator is taken away. */
    public interface LoadingListener {
        void onLoadingFinished();
    }

    public static synchronized LoadingIndicator getInstance() {
        if (instance == null) {
            instance = new LoadingIndicator();
        }
        return instance;
    }

    public void show(Activity activity) {
        hide();
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        // The dialog is not cancelable, so the back key cannot dismiss it; only hide() does.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Does the same as show. Overload resolution picks this method for any Activity argument.
     */
    public void setListener(Activity activity) {
        show(activity);
    }

    /** A null listener ends the loading: the dialog goes and the previous listener is told. */
    public void setListener(LoadingListener newListener) {
        if (newListener == null) {
            hide();
            if (listener != null) {
                listener.onLoadingFinished();
            }
        }
        listener = newListener;
    }

    private void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
