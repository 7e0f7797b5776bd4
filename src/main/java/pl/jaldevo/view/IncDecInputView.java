/*
 * A counter with plus and minus buttons that keeps its value between minLimit and maxLimit,
 * redraws the label and notifies an optional listener. Button taps go through inc and dec, which
 * clamp the value, refresh the label and then notify. setValue only refreshes and never notifies.
 * The minus button is disabled whenever the value is at the lower limit, while the plus button
 * changes only through disableIncreasing.
 */
package pl.jaldevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import pl.jaldevo.R;

public class IncDecInputView extends FrameLayout {

    public interface ValueChangedListener {
        void onIncremented(int value);
        void onDecremented(int value);
    }

    private int value;
    private int minLimit = 0;
    /**
     * Stays 0 until setLimit is called, so before that inc gives min(1, 0) = 0 from a value of 0.
     */
    private int maxLimit;

    private TextView label;
    private ImageButton incButton;
    private ImageButton decButton;
    private ValueChangedListener listener;

    public IncDecInputView(Context context) {
        super(context);
        initView();
    }

    public IncDecInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        final View view = inflate(getContext(), R.layout.view_inc_dec_edittext,
                null);

        addView(view);

        label = (TextView) view.findViewById(R.id.label);
        incButton = (ImageButton) view.findViewById(R.id.inc);
        decButton = (ImageButton) view.findViewById(R.id.dec);

        incButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inc();
            }
        });

        decButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dec();
            }
        });

        refreshValue();
    }

    private void dec() {
        // With a value of 0 and minLimit 0 this gives max(-1, 0) = 0, and onDecremented still
        // fires with 0.
        value = Math.max(value - 1, minLimit);
        refreshValue();
        notifyDecremented();
    }

    private void refreshValue() {
        label.setText(Integer.toString(value));
        decButton.setEnabled(value > minLimit);
    }

    private void inc() {
        // With a value of 3 and maxLimit 3 this gives min(4, 3) = 3, and onIncremented still fires
        // with 3.
        value = Math.min(value + 1, maxLimit);
        refreshValue();
        notifyIncremented();
    }

    private void notifyIncremented() {
        if (listener != null) {
            listener.onIncremented(value);
        }
    }

    private void notifyDecremented() {
        if (listener != null) {
            listener.onDecremented(value);
        }
    }

    public void setLimit(int limit) {
        maxLimit = limit;
    }

    public void setValueChangedListener(ValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The value is stored as given, without clamping to either limit.
     */
    public void setValue(int value) {
        this.value = value;
        refreshValue();
    }

    public void disableIncreasing(boolean set) {
        incButton.setEnabled(!set);
    }
}
