/*
 * Flattens a ticket cart into one list for a ListView. Each section that holds at least one ticket
 * adds its label string, followed by its SelectedTicket objects. getView picks a label view or a
 * ticket view from the item's runtime type. When a ticket row's remove control is pressed, the
 * adapter removes that ticket from the cart, rebuilds the flat list, and keeps the removed ticket
 * with its section info so that revertRemovedTicket can put it back. A TicketRemoveListener, if
 * set, is told about both the removal and the revert.
 */
package pl.jaldevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.jaldevo.model.SectionInfo;
import pl.jaldevo.model.room.SelectedTicket;
import pl.jaldevo.model.room.SelectedTickets;
import pl.jaldevo.model.room.TicketsCart;
import pl.jaldevo.view.CartSectionLabelView;
import pl.jaldevo.view.CartTicketView;

public class TicketsCartListAdapter extends BaseAdapter implements CartTicketView.RemoveClickListener {

    private TicketsCart cart;
    private Context context;
    /**
     * Mixed list of String section labels and SelectedTicket items, in the iteration order of the
     * cart's section map; it is rebuilt from the cart after every change rather than edited in
     * place.
     */
    private List<Object> viewModels;
    //Ticket removal stuff
    private SelectedTicket removedTicket;
    private TicketRemoveListener listener;
    private SectionInfo removedTicketSectionInfo;

    public interface TicketRemoveListener {
        void onTicketRemoved();

        void onTicketReverted();
    }


    public TicketsCartListAdapter(Context context, TicketsCart cart) {
        this.context = context;
        this.cart = cart;
        initModelsList();
    }

    /**
     * Rebuilds from scratch. For example, section A with two tickets and section B with none give
     * [labelA, ticket1, ticket2]; B is skipped, so no empty header appears.
     */
    private void initModelsList() {
        viewModels = new ArrayList<>();
        Map<String, SelectedTickets> ticketsForSections = cart.getTicketsForSections();
        for (String sectionKey : ticketsForSections.keySet()) {
            SelectedTickets ticketsInSection = ticketsForSections.get(sectionKey);
            String sectionName = cart.getSectionLabel(sectionKey);
            if (ticketsInSection.count() > 0) {
                viewModels.add(sectionName);
                viewModels.addAll(ticketsInSection.getTickets());
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        return getViewTypeForModel(item);
    }

    /**
     * Anything that is not a SelectedTicket is treated as a label, which matches the two kinds of
     * object that initModelsList adds.
     */
    private int getViewTypeForModel(Object itemModel) {
        int result;
        if (itemModel instanceof SelectedTicket) {
            SelectedTicket selectedTicket = (SelectedTicket) itemModel;
            result = selectedTicket.isNumberedSeat() ? NUMBERED_TICKET : NOT_NUMBERED_TICKET;
        } else {
            result = SECTION_LABEL;
        }
        return result;
    }

    public static final int SECTION_LABEL = 0;
    public static final int NUMBERED_TICKET = 1;
    public static final int NOT_NUMBERED_TICKET = 2;

    @Override
    public int getViewTypeCount() {
        // Must cover the three type constants 0 to 2, since the ListView keeps recycled views
        // apart by these ids.
        return 3;
    }

    @Override
    public int getCount() {
        return viewModels.size();
    }

    @Override
    public Object getItem(int i) {
        return viewModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift whenever the list is rebuilt after a removal or a cart
        // update.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View resultView = view;
        // A view is created only when none is recycled; a recycled view already fits, because the
        // ListView hands back only views of the same item view type.
        if (resultView == null) {
            resultView = createViewForItem(i);
        }

        // Binding is chosen from the view's class, not the item's, so a label view always reads
        // its item as a String and a ticket view as a SelectedTicket.
        if (resultView instanceof CartSectionLabelView) {
            CartSectionLabelView labelView = (CartSectionLabelView) resultView;
            String label = (String) getItem(i);
            labelView.setLabel(label);
        } else if (resultView instanceof CartTicketView) {
            CartTicketView ticketView = (CartTicketView) resultView;
            SelectedTicket ticket = (SelectedTicket) getItem(i);
            ticketView.setTicket(ticket);
        }

        return resultView;
    }

    private View createViewForItem(int position) {
        View result = null;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case SECTION_LABEL:
                result = new CartSectionLabelView(context);
                break;
            case NOT_NUMBERED_TICKET:
            case NUMBERED_TICKET:
                // Numbered and not-numbered tickets share this view class; their separate type ids
                // only keep their recycled views apart.
                result = new CartTicketView(context);
                ((CartTicketView) result).setRemoveClickListener(this);
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onRemoveClicked(SelectedTicket ticket) {
        removeTicket(ticket);
        // removeTicket has already rebuilt the list, so this only asks the ListView to redraw.
        notifyDataSetChanged();
    }

    private void removeTicket(SelectedTicket ticket) {
        // The section info must be read before the ticket leaves the cart, because a revert needs
        // it to re-add the ticket to the right section.
        removedTicketSectionInfo = cart.getSectionInfo(ticket);
        removedTicket = ticket;
        cart.removeTicket(ticket);
        initModelsList();
        if (listener != null) listener.onTicketRemoved();
    }

    public void cartWasUpdated() {
        initModelsList();
        notifyDataSetChanged();
    }

    public void setTicketRemoveListener(TicketRemoveListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the last removed ticket back into the cart with its saved section info and calls revert
     * on the ticket. It then clears the saved pair so it cannot be restored twice, and refreshes
     * the list. onTicketReverted is called even when there was nothing to restore.
     */
    public void revertRemovedTicket() {
        if (canRevert()) {
            cart.addTicket(removedTicket, removedTicketSectionInfo);
            removedTicket.revert();
            removedTicket = null;
            removedTicketSectionInfo = null;
            cartWasUpdated();
        }
        if (listener != null)
            listener.onTicketReverted();
    }

    /**
     * True only while a removal is pending; removeTicket sets both fields together and a revert
     * clears them together.
     */
    public boolean canRevert() {
        return removedTicket != null && removedTicketSectionInfo != null;
    }
}
