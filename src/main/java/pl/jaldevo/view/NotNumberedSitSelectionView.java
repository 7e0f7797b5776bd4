/*
 * Lists the price variants of one unnumbered section and applies ticket additions and removals
 * from their rows to a shared TicketsCart. Rows come from NotNumberedPriceVariantsAdapter over
 * showingPriceVariants, and this view is registered as the adapter's row listener. The list is
 * refilled in place from the section whenever initSeatSelection or refreshView runs.
 * setTicketsCart must come before any row event, because both callbacks use the cart without a
 * null check, and initSeatSelection must come before an add, because the section's id and label
 * are read then. After each change, the cart-full message is shown or hidden according to
 * canAddTicket.
 */
package pl.jaldevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.jaldevo.R;
import pl.jaldevo.adapter.NotNumberedPriceVariantsAdapter;
import pl.jaldevo.model.SectionInfo;
import pl.jaldevo.model.room.NotNumberedPriceVariant;
import pl.jaldevo.model.room.NotNumberedSection;
import pl.jaldevo.model.room.SelectedTicket;
import pl.jaldevo.model.room.TicketsCart;
import pl.jaldevo.utils.B24StringUtils;

public class NotNumberedSitSelectionView
        extends FrameLayout
        implements NotNumberedPriceVariantView.TicketsInCartChanged {
    private ListView priceVariantsContainer;
    private NotNumberedSection selectedSection;
    private TextView cartFullInfo;
    private TicketsCart ticketsCart;
    private NotNumberedPriceVariantsAdapter adapter;
    private List<NotNumberedPriceVariant> showingPriceVariants;

    public NotNumberedSitSelectionView(Context context) {
        super(context);
        initView();
    }

    public NotNumberedSitSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.view_not_numbered_selection, null);
        addView(view);
        priceVariantsContainer = (ListView) view.findViewById(R.id.payment_variants_container);
        cartFullInfo = (TextView) view.findViewById(R.id.cart_full_info);
        // The same list instance goes to the adapter, and redrawView keeps that instance and
        // refills it instead of creating a new one.
        showingPriceVariants = new ArrayList<>();
        adapter = new NotNumberedPriceVariantsAdapter(getContext(), showingPriceVariants);
        adapter.setTicketsInCartChangedListener(this);
        priceVariantsContainer.setAdapter(adapter);
    }

    public void initSeatSelection(NotNumberedSection selectedSection) {
        this.selectedSection = selectedSection;
        redrawView();
    }

    public void setTicketsCart(TicketsCart ticketsCart) {
        this.ticketsCart = ticketsCart;
        // This view and the adapter hold the same cart.
        adapter.setTicketsCart(ticketsCart);
    }

    private void redrawView() {
        // With no section yet, the list is left as it is.
        if (selectedSection != null) {
            showingPriceVariants.clear();
            showingPriceVariants.addAll(selectedSection.getPriceVariants());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-reads the current section's price variants into the list.
     */
    public void refreshView() {
        redrawView();
    }

    @Override
    public void onTicketAdded(NotNumberedPriceVariant priceVariant) {
        // The cart is checked twice: once to decide whether to add, and again afterwards so the
        // message appears as soon as the last allowed ticket is added. For example, with a maximum
        // of 4 and 3 in the cart, the fourth add succeeds and the second check shows the message
        // at once.
        if (ticketsCart.canAddTicket()) {
            // Each ticket is stored with the id and label of the section selected at that moment.
            SectionInfo info = new SectionInfo(selectedSection.getSectionId(), selectedSection.getSectionLabel());
            SelectedTicket ticket = SelectedTicket.createTicket(priceVariant);
            ticketsCart.addTicket(ticket, info);
        }
        if (!ticketsCart.canAddTicket()) {
            int maxCount = ticketsCart.getMaxTicketsCount();
            // The format string is filled with the maximum count and the word for tickets that
            // B24StringUtils picks for that count.
            String message = String.format(getContext().getString(R.string.you_can_order_max_tickets_count),
                    maxCount, B24StringUtils.getTicketsString(getContext(), maxCount));
            cartFullInfo.setText(message);
            cartFullInfo.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onTicketRemoved(NotNumberedPriceVariant priceVariant) {
        // One ticket of this variant is removed. The message is only hidden here, once the cart
        // has room again, and its text is never updated.
        ticketsCart.removeOneTicket(priceVariant);
        if (ticketsCart.canAddTicket()) {
            cartFullInfo.setVisibility(GONE);
        }
    }
}
