/*
 * Displays one selected ticket's label and amount, and passes taps on its remove icon to an
 * optional listener together with that ticket.
 */
package pl.jaldevo.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import pl.jaldevo.R;
import pl.jaldevo.model.room.SelectedTicket;

public class CartTicketView extends FrameLayout {

    private TextView label;
    private TextView amount;
    private ImageView remove;

    /**
     * Callback that receives the ticket this row is showing when its remove icon is tapped.
     */
    public interface RemoveClickListener {
        void onRemoveClicked(SelectedTicket ticket);
    }

    private RemoveClickListener listener;

    private SelectedTicket ticket;

    public CartTicketView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        final View view = inflate(getContext(), R.layout.view_cart_ticket_item,
                null);
        addView(view);
        label = (TextView) view.findViewById(R.id.label);
        amount = (TextView) view.findViewById(R.id.amount);
        remove = (ImageView) view.findViewById(R.id.remove);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket field is read at click time, so the listener gets whichever ticket
                // was set last, or null if setTicket was never called.
                if (listener != null)
                    listener.onRemoveClicked(ticket);
            }
        });
    }

    /**
     * Requires a non-null ticket, because its label and amount are read at once.
     */
    public void setTicket(SelectedTicket ticket) {
        this.ticket = ticket;
        label.setText(ticket.getTicketLabel());
        amount.setText(ticket.getAmountAsString());
    }

    public void setRemoveClickListener(RemoveClickListener listener) {
        this.listener = listener;
    }
}
