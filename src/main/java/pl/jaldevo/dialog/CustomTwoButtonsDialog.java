/*
 * Confirm-and-cancel dialog on dialog_yes_no, or on a subclass layout that also holds
 * cancel_buton. Both constructors wire the cancel button the same way: run the optional listener,
 * then cancel the dialog. The dialog stays non-cancelable from its base unless setCalcelable
 * changes it.
 */
package pl.jaldevo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import pl.jaldevo.R;

public class CustomTwoButtonsDialog extends CustomInfoDialog {
    /**
     * Assigned in each constructor after the super call, once dialogView exists.
     */
    protected final Button cancelButton;
    protected CustomOnClickListener onCancelClickedListener;

    /**
     * Fixed to dialog_yes_no; subclasses that need another layout use the protected constructor.
     */
    public CustomTwoButtonsDialog(final Context context) {
        super(context, R.layout.dialog_yes_no);

        cancelButton = (Button) dialogView.findViewById(R.id.cancel_buton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCancelClickedListener != null) {
                    onCancelClickedListener.onClick();
                }

                // Unlike the confirm button, this leaves any OnCancelListener set, so it also
                // fires.
                cancel();
            }

        });
    }

    /**
     * Used by subclasses whose layout adds more views; the layout must still contain cancel_buton.
     */
    protected CustomTwoButtonsDialog(final Context context, final int layout) {
        super(context, layout);

        cancelButton = (Button) dialogView.findViewById(R.id.cancel_buton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCancelClickedListener != null) {
                    onCancelClickedListener.onClick();
                }

                cancel();
            }

        });
    }

    /**
     * Sets the label of cancel_buton, the second button.
     */
    public void setTextOnCalcelButton(String text) {
        cancelButton.setText(text);
    }

    public void setOnCancelButtonListener(CustomOnClickListener onCancelClickedListener) {
        this.onCancelClickedListener = onCancelClickedListener;
    }
}
