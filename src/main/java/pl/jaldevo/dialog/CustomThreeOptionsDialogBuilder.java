/*
 * Builder version of the three-button dialog. It adds extra_button to the two-option builder using
 * the dialog_extra_option layout, which must also contain the base ids. A click on it runs the
 * optional listener and then cancels the dialog the base constructor built.
 */
package pl.jaldevo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import pl.jaldevo.R;

class CustomThreeOptionsDialogBuilder extends CustomTwoOptionsDialogBuilder {
    private final Button extraButton;

    private CustomOnClickListener onExtraClickedListener;

    public CustomThreeOptionsDialogBuilder(final Context context) {
        super(context, R.layout.dialog_extra_option);

        // dialogView is already inflated and the dialog already created by the super constructor,
        // so the lookup is safe to do here.
        extraButton = (Button) dialogView.findViewById(R.id.extra_button);
        extraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onExtraClickedListener != null) {
                    onExtraClickedListener.onClick();
                }

                // Cancels the AlertDialog itself, since a builder has no cancel method.
                dialog.cancel();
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
