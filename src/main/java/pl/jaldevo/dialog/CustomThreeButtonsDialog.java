/*
 * Adds a third button, extra_button, to the two-button dialog using the dialog_extra_option
 * layout. That layout must also hold label, content, confirm_buton and cancel_buton. A click on
 * the new button runs its optional listener and then cancels the dialog.
 */
package pl.jaldevo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import pl.jaldevo.R;

public class CustomThreeButtonsDialog extends CustomTwoButtonsDialog {
    private final Button extraButton;

    /**
     * Null until set; a click then only closes the dialog.
     */
    private CustomOnClickListener onExtraClickedListener;

    public CustomThreeButtonsDialog(final Context context) {
        super(context, R.layout.dialog_extra_option);

        extraButton = (Button) dialogView.findViewById(R.id.extra_button);
        extraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onExtraClickedListener != null) {
                    onExtraClickedListener.onClick();
                }

                // The dialog's cancel listener is not cleared here, so any OnCancelListener set on
                // the dialog still runs, unlike after a confirm click.
                cancel();
            }

        });
    }

    public void setTextOnExtraButton(String text) {
        extraButton.setText(text);
    }

    public void setOnExtraButtonListener(CustomOnClickListener onExtraClickedListener) {
        this.onExtraClickedListener = onExtraClickedListener;
    }
}
