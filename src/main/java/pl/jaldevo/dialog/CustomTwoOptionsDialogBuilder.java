/*
 * Builder with confirm and cancel buttons. It uses dialog_yes_no by default, or a caller layout
 * that holds cancel_buton. Each constructor wires the cancel button to run its optional listener
 * and then cancel the AlertDialog that the base builder created. The class is package-private, so
 * outside code reaches it only through this package.
 */
package pl.jaldevo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import pl.jaldevo.R;

class CustomTwoOptionsDialogBuilder extends CustomDialogBuilder {
    protected final Button cancelButton;
    /**
     * Null until set; a cancel click then only closes the dialog.
     */
    protected CustomOnClickListener onCancelClickedListener;

    /**
     * Default layout used by the plain two-option builder.
     */
    public CustomTwoOptionsDialogBuilder(final Context context) {
        super(context, R.layout.dialog_yes_no);

        cancelButton = (Button) dialogView.findViewById(R.id.cancel_buton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCancelClickedListener != null) {
                    onCancelClickedListener.onClick();
                }

                // The listener runs first; if it throws, the dialog stays open.
                dialog.cancel();
            }

        });
    }

    /**
     * Public entry for a custom layout, used by the three-option builder with dialog_extra_option.
     */
    public CustomTwoOptionsDialogBuilder(final Context context, final int layout) {
        super(context, layout);

        cancelButton = (Button) dialogView.findViewById(R.id.cancel_buton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCancelClickedListener != null) {
                    onCancelClickedListener.onClick();
                }

                // Same close step as the other constructor, so both paths behave alike.
                dialog.cancel();
            }

        });
    }

    public void setTextOnCalcelButton(String text) {
        cancelButton.setText(text);
    }

    /**
     * Replaces any earlier listener; passing null leaves a cancel click that only closes the
     * dialog.
     */
    public void setOnCancelButtonListener(CustomOnClickListener onCancelClickedListener) {
        this.onCancelClickedListener = onCancelClickedListener;
    }
}
