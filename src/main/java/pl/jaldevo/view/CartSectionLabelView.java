/*
 * Wraps one inflated label layout so callers can set its text through setLabel.
 */
package pl.jaldevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.jaldevo.R;

public class CartSectionLabelView extends FrameLayout {

    private TextView label;

    public CartSectionLabelView(Context context) {
        super(context);
        initView();
    }

    public CartSectionLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        final View view = inflate(getContext(),
                R.layout.view_cart_section_label, null);
        addView(view);
        // The inflated root itself is cast, so the layout's root element has to be a TextView.
        label = (TextView) view;
    }

    public void setLabel(String line) {
        label.setText(line);
    }
}
