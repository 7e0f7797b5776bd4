/*
 * Shows a ticket count and a money amount in two labels of an inflated layout. Each setter stores
 * its value and redraws only its own label. initView draws both labels once the views are found,
 * so they start from the field defaults of zero tickets and 0.00.
 */
package pl.jaldevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.jaldevo.R;
import pl.jaldevo.utils.B24StringUtils;

public class CartSlidingDescriptionContentView extends FrameLayout {

    private TextView ticketsLabel;
    private TextView amountLabel;
    private int tickets;
    private float amount;

    public CartSlidingDescriptionContentView(Context context) {
        super(context);
        initView();
    }

    public CartSlidingDescriptionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        final View view = inflate(getContext(),
                R.layout.view_cart_sliding_description_content, null);
        addView(view);
        amountLabel = (TextView) view.findViewById(R.id.amount);
        ticketsLabel = (TextView) view.findViewById(R.id.tickets_in_cart);
        updateTicketsLabel();
        updateAmountLabel();
    }

    private void updateTicketsLabel() {
        // The resource text plus the count-dependent word becomes the format pattern, and any %d
        // placeholder in it receives the ticket count.
        String label = getContext().getString(R.string.slected_tickets);
        label += B24StringUtils.getTicketsString(getContext(), tickets);
        ticketsLabel.setText(String.format(label, tickets));
    }

    public void setTickets(int tickets) {
        this.tickets = tickets;
        updateTicketsLabel();
    }

    public void setAmount(float amount) {
        this.amount = amount;
        updateAmountLabel();
    }

    private void updateAmountLabel() {
        // The amount is shown with two decimals in the default locale, so 12.5 becomes 12.50
        // followed by a space and the currency text.
        amountLabel.setText(String.format("%.2f " + getContext().getString(R.string.currency_pln), amount));
    }
}
