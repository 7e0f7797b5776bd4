/*
 * Dialog with only the confirm button, using dialog_info unless a layout and theme are given.
 */
package pl.jaldevo.dialog;

import android.content.Context;

import pl.jaldevo.R;

public class CustomInfoDialog extends CustomDialog {
    public CustomInfoDialog(final Context context) {
        // Default layout; it still needs the label, content and confirm_buton ids.
        super(context, R.layout.dialog_info);
    }

    public CustomInfoDialog(final Context context, final int layoutId) {
        super(context, layoutId);
    }

    public CustomInfoDialog(final Context context, final int layout, int themeResId) {
        super(context, layout, themeResId);
    }
}
