/*
 * Shows either a button for entering a promo code or the current code, and lets the user edit the
 * code in an input dialog. The TextView code is the only place the value is kept: the dialog is
 * seeded from it, getPromoCode and isCodeSet read it, and updateLayout picks which of the two
 * child views is visible based on whether it is empty. Dialog input that differs from the current
 * text updates the text and the layout, then notifies the PromoCodeChangeObserver. setPromoCode
 * updates the text and layout without notifying.
 */
package pl.jaldevo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvito.util.DialogUtil;

import pl.jaldevo.R;
import pl.jaldevo.dialog.CustomInputOnClickListener;

public class SetPromoCodeView
        extends FrameLayout {

    private View setPromoCode;
    private View promoCode;
    private TextView code;
    private PromoCodeChangeObserver promoCodeChangedListener;
    /**
     * One listener serves both the button and the code container, so tapping either opens the same
     * dialog. Field initializers run before the constructor body, so this exists when initView
     * assigns it.
     */
    private View.OnClickListener promptPromoCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            promptForPromoCode();
        }
    };

    public SetPromoCodeView(Context context) {
        super(context);
        initView();
    }

    public SetPromoCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View promoCodeView = inflate(getContext(), R.layout.view_set_promo_code, null);
        addView(promoCodeView);
        setPromoCode = promoCodeView.findViewById(R.id.set_code_button);
        setPromoCode.setOnClickListener(promptPromoCode);
        promoCode = promoCodeView.findViewById(R.id.code_container);
        promoCode.setOnClickListener(promptPromoCode);
        code = (TextView) promoCodeView.findViewById(R.id.code);
    }

    private void promptForPromoCode() {
        CustomInputOnClickListener listener = new CustomInputOnClickListener() {
            @Override
            public void onClick(String input) {
                // Input equal to the current text does nothing, so the observer hears only real
                // changes; empty input clears the code and brings the button back.
                if (!input.equals(code.getText().toString())) {
                    code.setText(input);
                    updateLayout();
                    notifyObserver();
                }
            }
        };
        // The dialog receives the current code text along with the localized prompt and button
        // texts, and the listener above receives the entered string.
        DialogUtil.showInputDialog(getContext(), "", getContext().getString(R.string.enter_promo_code),
                getContext().getString(R.string.dialog_button_ok), getContext().getString(R.string.dialog_button_cancel),
                code.getText().toString(), getContext().getString(R.string.code), listener, null);
    }

    private void notifyObserver() {
        if (promoCodeChangedListener != null) {
            promoCodeChangedListener.onPromoCodeChanged(code.getText().toString());
        }
    }

    private void updateLayout() {
        // TextUtils.isEmpty treats only null or zero length as empty, so even a code made of
        // spaces shows the code view.
        if (TextUtils.isEmpty(code.getText())) {
            setPromoCode.setVisibility(VISIBLE);
            promoCode.setVisibility(GONE);
        } else {
            setPromoCode.setVisibility(GONE);
            promoCode.setVisibility(VISIBLE);
        }
    }

    public String getPromoCode() {
        return code.getText().toString();
    }

    /**
     * Unlike the dialog path, this does not notify the observer.
     */
    public void setPromoCode(String promo) {
        code.setText(promo);
        updateLayout();
    }

    public boolean isCodeSet() {
        // True for any text of length above zero.
        return !TextUtils.isEmpty(code.getText().toString());
    }

    public void setPromoCodeChangedListener(PromoCodeChangeObserver listener) {
        promoCodeChangedListener = listener;
    }

    public interface PromoCodeChangeObserver {
        void onPromoCodeChanged(String newCode);
    }
}
