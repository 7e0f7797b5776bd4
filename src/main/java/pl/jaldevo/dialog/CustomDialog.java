/*
 * Base for the app's plain dialogs. It inflates a caller-supplied layout that must hold label,
 * content and confirm_buton, gives the two text views the app's bold and regular fonts, and
 * installs the layout as the content view. Subclasses look up further buttons in dialogView after
 * this constructor runs. Callers set texts and a CustomOnClickListener, then call showDialog; a
 * confirm click runs the listener and then cancels the dialog.
 */
package pl.jaldevo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import pl.jaldevo.App;
import pl.jaldevo.R;

public abstract class CustomDialog extends Dialog {
    /**
     * Root of the inflated layout, which subclasses search for their extra views.
     */
    protected final View dialogView;

    protected final TextView label, content;
    protected final Button firstButton;

    /**
     * Null until set; a click with no listener only closes the dialog.
     */
    protected CustomOnClickListener onPositiveClickedListener;

    public CustomDialog(final Context context, final int layoutId) {
        this(context, layoutId, R.style.CustomSherlockDialog);
    }

    /**
     * @param layout musi zawierać widoki label, content i confirm_buton
     */
    public CustomDialog(final Context context, final int layout, int themeResId) {
        super(context, themeResId);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dialogView = inflater.inflate(layout, null);

        // Starts non-cancelable, so the back key and outside touches do nothing unless
        // setCalcelable(true) is called.
        setCancelable(false);

        label = (TextView) dialogView.findViewById(R.id.label);
        content = (TextView) dialogView.findViewById(R.id.content);

        label.setTypeface(App.FONT_HELVETICA_NEUE_BOLD);
        content.setTypeface(App.FONT_HELVETICA_NEUE);

        firstButton = (Button) dialogView.findViewById(R.id.confirm_buton);
        firstButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener runs before the dialog closes; if it throws, the dialog stays open.
                if (onPositiveClickedListener != null) {
                    onPositiveClickedListener.onClick();
                }

                // Clearing the cancel listener keeps cancel() from reporting this confirm click to
                // any OnCancelListener on the dialog; the listener stays removed for later shows
                // too.
                setOnCancelListener(null);
                cancel();
            }

        });

        setContentView(dialogView);
    }

    /**
     * ustawia czy okno ma znikać po kliknięciu w tło czy nie
     */
    public void setCalcelable(boolean flag) {
        setCancelable(flag);
    }

    /**
     * A null or empty title collapses the label to zero height, and any other text restores
     * WRAP_CONTENT. For example, setTitleString(null) then setTitleString("Hi") shows the label
     * again.
     */
    public void setTitleString(String titleString) {
        if (TextUtils.isEmpty(titleString)) {
            label.setText("");
            label.getLayoutParams().height = 0;
        } else {
            label.setText(titleString);
            label.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Same collapse rule as setTitleString, applied to the content view.
     */
    public void setMessageString(String text) {
        if (TextUtils.isEmpty(text)) {
            content.setText("");
            content.getLayoutParams().height = 0;
        } else {
            content.setText(text);
            content.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
    }

    public void showDialog() {
        show();
    }

    public void setOnPositiveButtonListener(CustomOnClickListener onPositiveClickedListener) {
        this.onPositiveClickedListener = onPositiveClickedListener;
    }

    public void setTextOnPositiveButton(String text) {
        firstButton.setText(text);
    }
}
