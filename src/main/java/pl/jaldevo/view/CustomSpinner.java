/*
 * Replaces the spinner's own popup with an AlertDialog single-choice list built from the spinner's
 * adapter, and can force that dialog to a fixed width. performClick wraps the adapter in
 * DropDownAdapter, which renders every row through the adapter's drop-down view and treats a
 * missing adapter as an empty list. The spinner itself is passed as the dialog's click listener,
 * so a chosen row is handled by Spinner's own dialog click handling.
 */
package pl.jaldevo.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * A CustomSpinner allows you to alter the width of the spinner when the items are
 * shown.
 */
public class CustomSpinner extends Spinner {

    /**
     * Null means no width was set, and the dialog keeps its default size.
     */
    private Integer mListWidth;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListWidth(int width) {
        mListWidth = width;
    }

    @Override
    public boolean performClick() {

        Context context = getContext();
        ListAdapter adapter = new DropDownAdapter(getAdapter());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The current selection is passed as the checked row, so the dialog opens with that item
        // marked.
        builder.setSingleChoiceItems(adapter, getSelectedItemPosition(), this);
        final Dialog dialog = builder.create();
        dialog.show();
        // The width is applied only after show(). A value of 300 makes the window 300 pixels wide
        // while its height wraps the content.
        if (mListWidth != null) {
            dialog.getWindow().setLayout(mListWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return true;
    }

    /**
     * Presents a SpinnerAdapter as the ListAdapter the dialog needs. It delegates to that adapter
     * when one is present. When it is null, it reports zero rows, null items, id -1 and no views.
     */
    private static class DropDownAdapter implements ListAdapter, SpinnerAdapter {

        private SpinnerAdapter mAdapter;

        public DropDownAdapter(SpinnerAdapter adapter) {
            this.mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter == null ? 0 : mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter == null ? null : mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter == null ? -1 : mAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Regular row requests are answered with the drop-down view, so the dialog rows look
            // like the spinner's dropdown entries.
            return getDropDownView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return mAdapter == null ? null : mAdapter.getDropDownView(position,
                    convertView, parent);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter != null && mAdapter.hasStableIds();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Every row counts as enabled, whatever the wrapped adapter says.
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            // Only one view type is reported, so the list may hand back a recycled view from any
            // row.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }
    }
}
