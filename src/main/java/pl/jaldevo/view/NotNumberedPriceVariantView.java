/*
 * Shows one unnumbered price variant as a row with its name, its price to two decimals, and either
 * an increment/decrement control or a no-free-places label. setPriceVariantModel supplies the
 * variant and how many tickets the cart can still take, and the control is capped at the smaller
 * of the two. Each step of the control is forwarded to the TicketsInCartChanged listener as one
 * added or removed ticket for the current variant. The view holds no cart; the owner pushes the
 * current count and the cart-full state back through setAmount and setCartIsFull.
 */
package pl.jaldevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.jaldevo.R;
import pl.jaldevo.model.room.NotNumberedPriceVariant;

public class NotNumberedPriceVariantView
        extends FrameLayout
        implements IncDecInputView.ValueChangedListener {
    private TextView priceVariantName;
    private TextView priceVariantPrice;
    private TextView noFreePLacesLabel;
    private IncDecInputView amount;
    private NotNumberedPriceVariant priceVariant;
    private TicketsInCartChanged listener;

    public NotNumberedPriceVariantView(Context context) {
        super(context);
        initView();
    }

    public NotNumberedPriceVariantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflated with a null parent and then added, so the layout's root becomes the single
        // child of this FrameLayout.
        View v = inflate(getContext(), R.layout.view_not_numbered_price_variant, null);
        addView(v);
        priceVariantName = (TextView) v.findViewById(R.id.price_variant_name);
        priceVariantPrice = (TextView) v.findViewById(R.id.price_variant_price);
        noFreePLacesLabel = (TextView) v.findViewById(R.id.no_free_places);
        amount = (IncDecInputView) v.findViewById(R.id.amount_control);
        amount.setValueChangedListener(this);
    }

    public void setTicketsInCartChangedListener(TicketsInCartChanged listener) {
        this.listener = listener;
    }

    /**
     * Call this before the control is used, so that events carry a variant. Limit example: 5 free
     * places with 2 tickets left in the cart gives a limit of 2, while 0 free places hides the
     * control.
     */
    public void setPriceVariantModel(NotNumberedPriceVariant priceVariant, int ticketsLeftInCart) {
        this.priceVariant = priceVariant;
        priceVariantName.setText(priceVariant.getPriceVariantName());
        // String.format without a locale uses the device's default locale, so the decimal
        // separator follows it.
        priceVariantPrice.setText(String.format("%.2f", priceVariant.getPriceAsFloat()));
        setAmountLimit(Math.min(priceVariant.getFreePlaces(), ticketsLeftInCart));
    }

    private void setAmountLimit(int limit) {
        amount.setLimit(limit);
        // A limit of zero or below swaps the control for the no-free-places label.
        updateAmountVisibility(limit > 0);
    }

    private void updateAmountVisibility(boolean show) {
        if (show) {
            amount.setVisibility(VISIBLE);
            noFreePLacesLabel.setVisibility(GONE);
        } else {
            amount.setVisibility(GONE);
            noFreePLacesLabel.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onIncremented(int value) {
        notifyTicketAdded();
    }

    @Override
    public void onDecremented(int value) {
        notifyTicketRemoved();
    }

    private void notifyTicketAdded() {
        // With no listener set, the step is dropped silently.
        if (listener != null) {
            listener.onTicketAdded(priceVariant);
        }
    }

    private void notifyTicketRemoved() {
        if (listener != null) {
            listener.onTicketRemoved(priceVariant);
        }
    }

    /**
     * Used to show the count already in the cart for this variant.
     */
    public void setAmount(int amountInCart) {
        amount.setValue(amountInCart);
    }

    public void setCartIsFull(boolean cartFull) {
        amount.disableIncreasing(cartFull);
    }

    /**
     * Callback from a row to whoever owns the cart; the argument is the variant the row currently
     * shows.
     */
    public interface TicketsInCartChanged {
        void onTicketAdded(NotNumberedPriceVariant priceVariant);

        void onTicketRemoved(NotNumberedPriceVariant priceVariant);
    }
}
