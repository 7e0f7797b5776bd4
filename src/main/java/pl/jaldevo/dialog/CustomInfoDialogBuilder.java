/*
 * Builder counterpart of the info dialog, defaulting to the dialog_info layout.
 */
package pl.jaldevo.dialog;

import android.content.Context;

import pl.jaldevo.R;

class CustomInfoDialogBuilder extends CustomDialogBuilder {
    public CustomInfoDialogBuilder(final Context context) {
        super(context, R.layout.dialog_info);
    }

    /**
     * Lets subclasses pass a layout that holds the same base ids.
     */
    protected CustomInfoDialogBuilder(final Context context, final int layout) {
        super(context, layout);
    }
}
