/*
 * Shows an alert dialog with a single text field and an OK button. OK passes the field's text,
 * which may be empty, to the listener given through setListener.
 */
package helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/** Asks for a sticker's text; OK hands the text to the listener and closes the dialog. */
public class TextInputFragment extends DialogFragment {
    public interface TextInputListener {
        void onTextEntered(String text);
    }

    private TextInputListener listener;

    public void setListener(TextInputListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false before the dialog exists and after it has been dismissed.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getContext());
        // A fixed id lets the framework save and restore the typed text when the dialog is
        // recreated.
        input.setId(android.R.id.edit);
        return new AlertDialog.Builder(getContext())
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onTextEntered(input.getText().toString());
                    }
                })
                .create();
    }
}
