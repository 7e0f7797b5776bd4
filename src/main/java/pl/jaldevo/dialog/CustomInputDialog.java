/*
 * Two-button dialog with a text field. It uses the dialog_input layout, which must also hold
 * inputEditText. Each time the dialog is shown, the field takes focus, its whole text is selected
 * and the soft keyboard is requested. The optional positive callback receives the field's text as
 * it stands at the moment of the click.
 */
package pl.jaldevo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import pl.jaldevo.R;

public class CustomInputDialog extends CustomTwoButtonsDialog {
    private final EditText editText;

    public CustomInputDialog(final Context context) {
        super(context, R.layout.dialog_input);

        editText = (EditText) dialogView.findViewById(R.id.inputEditText);

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                editText.requestFocus();
                // Selects all existing text so typing replaces it. For example, "abc" gives a
                // selection of 0 to 3.
                editText.setSelection(0, editText.length());

                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public String getInputString() {
        return editText.getText().toString();
    }

    public void setInputString(String text) {
        editText.setText(text);
        // Puts the cursor after the last character, at 3 for "abc"; the show listener turns this
        // into a full selection when the dialog appears.
        editText.setSelection(editText.getText().length());
    }

    public void setInputStringHint(String text) {
        editText.setHint(text);
    }

    public void setInputOnPositiveButtonListener(final CustomInputOnClickListener onClickedListener) {
        // Passing null is ignored, so a listener set earlier stays in place.
        if (onClickedListener != null) {
            setOnPositiveButtonListener(new CustomOnClickListener() {

                @Override
                public void onClick() {
                    // Reads the text at click time, before the base class cancels the dialog.
                    onClickedListener.onClick(editText.getText().toString());
                }
            });
        }
    }
}
