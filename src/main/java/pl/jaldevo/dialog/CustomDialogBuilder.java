/*
 * Builder-based variant of the dialog. The constructor inflates the layout, sets it as the view
 * and calls create() once, so every later setter acts on the built AlertDialog, not on the
 * builder. The window is set up with no title, fullscreen and a transparent background before it
 * is ever shown. A confirm click runs the optional listener and then cancels the dialog. Unlike
 * the plain dialog, it starts cancelable and never collapses empty text views.
 */
package pl.jaldevo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import pl.jaldevo.App;
import pl.jaldevo.R;

public abstract class CustomDialogBuilder extends AlertDialog.Builder {
    protected final View dialogView;
    /**
     * Built once in the constructor; subclasses and setters work on this instance.
     */
    protected final AlertDialog dialog;
    protected final TextView label, content;
    protected final Button firstButton;

    protected CustomOnClickListener onPositiveClickedListener;

    protected CustomDialogBuilder(final Context context, final int layout) {
        super(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dialogView = inflater.inflate(layout, null);

        this.setView(dialogView);
        // Has to precede create(), because builder settings are copied into the dialog when it is
        // built.
        this.setCancelable(true);

        dialog = create();

        label = (TextView) dialogView.findViewById(R.id.label);
        content = (TextView) dialogView.findViewById(R.id.content);

        label.setTypeface(App.FONT_HELVETICA_NEUE_BOLD);
        content.setTypeface(App.FONT_HELVETICA_NEUE);

        firstButton = (Button) dialogView.findViewById(R.id.confirm_buton);
        firstButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onPositiveClickedListener != null) {
                    onPositiveClickedListener.onClick();
                }

                dialog.cancel();
            }

        });

        // requestFeature must run before the window gets its content, which for an AlertDialog
        // happens on first show, so these calls stay here rather than in showDialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
    }

    /**
     * ustawia czy okno ma znikać po kliknięciu w tło czy nie
     */
    public void setCalcelable(boolean flag) {
        // Goes straight to the dialog, since the builder's own setCancelable would not reach a
        // dialog that is already created.
        dialog.setCancelable(flag);
    }

    public void setTitleString(String titleString) {
        label.setText(titleString);
    }

    public void setMessageString(String messageString) {
        content.setText(messageString);
    }

    public void showDialog() {
        dialog.show();
        // Sets the transparent background again once the window is showing.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setOnPositiveButtonListener(CustomOnClickListener onPositiveClickedListener) {
        this.onPositiveClickedListener = onPositiveClickedListener;
    }

    public void setTextOnPositiveButton(String text) {
        firstButton.setText(text);
    }
}
