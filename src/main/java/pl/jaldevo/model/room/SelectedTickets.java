/*
 * Holds the selected tickets in insertion order. A numbered seat is one entry. Each not-numbered
 * ticket is its own entry with count 1, and entries that share a price variant id are merged only
 * when serialized or counted by aggregatedCount. Removing by ticket or clearing deselects the
 * seat; removing by seat or by variant does not.
 */
package pl.jaldevo.model.room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectedTickets {

    private List<SelectedTicket> tickets = new ArrayList<>();

    public void add(SelectedTicket ticket) {
        tickets.add(ticket);
    }

    /**
     * Sums counts, which are 1 per entry unless changed elsewhere.
     */
    public int count() {
        int result = 0;
        for (SelectedTicket ticket : tickets) {
            result += ticket.getCount();
        }
        return result;
    }

    /**
     * Returning right after the removal keeps the for-each loop from going on over a changed list,
     * which would throw ConcurrentModificationException.
     */
    public boolean remove(Seat seat) {
        for (SelectedTicket ticket : tickets) {
            if (ticket.isForSeat(seat)) {
                tickets.remove(ticket);
                return true;
            }
        }
        return false;

    }

    /**
     * SelectedTicket does not override equals here, so the match is by identity.
     */
    public boolean remove(SelectedTicket ticket) {
        if (tickets.remove(ticket)) {
            ticket.remove();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes one not-numbered entry for the variant; numbered entries are never matched.
     */
    public boolean remove(NotNumberedPriceVariant priceVariant) {
        for (SelectedTicket ticket : tickets) {
            if (!ticket.isNumberedSeat() && ticket.getPriceVariantId() == priceVariant.getPriceVariantId()) {
                tickets.remove(ticket);
                return true;
            }
        }
        return false;
    }

    /**
     * Numbered tickets are written in list order. Not-numbered ones become one object per variant
     * id, so three entries of variant 7 give one object with count 3. The merged objects come
     * last, in unspecified HashMap order.
     */
    public void putToJsonArray(JSONArray ticketsArray) throws JSONException {

        //aggregate NN tickets
        Map<Integer, SelectedTicket> nnTickets = new HashMap<>();

        for (SelectedTicket ticket : tickets) {
            if (ticket.isNumberedSeat()) {
                ticketsArray.put(ticket.toJsonObject());
            } else {
                if (!nnTickets.containsKey(ticket.getPriceVariantId())) {
                    SelectedTicket nnTicket = SelectedTicket.createTicket(ticket.getNotNumberedPriceVariant());
                    // createTicket starts the count at 1, so without zeroing, the increment below
                    // would count one too many.
                    nnTicket.clearCount();
                    nnTickets.put(ticket.getPriceVariantId(), nnTicket);
                }
                nnTickets.get(ticket.getPriceVariantId()).incrementCount();
            }
        }
        for (SelectedTicket ticket : nnTickets.values()) {
            ticketsArray.put(ticket.toJsonObject());
        }

    }

    public List<SelectedTicket> getTickets() {
        return tickets;
    }

    /**
     * Each float amount is narrowed back to int by the compound assignment. Entries of 1500 and
     * 2000 give 3500.
     */
    public int getAmount() {
        int amount = 0;
        for (SelectedTicket ticket : tickets) {
            amount += ticket.getAmount();
        }
        return amount;
    }

    /**
     * Deselects the seats before emptying the list, so no seat stays marked as selected.
     */
    public void clear() {
        for (SelectedTicket ticket : tickets) {
            ticket.remove();
        }
        tickets.clear();
    }

    /**
     * Counts every entry with a matching variant id, whether numbered or not.
     */
    public int countTicketsForVariant(NotNumberedPriceVariant priceVariant) {
        int result = 0;
        for (SelectedTicket ticket : tickets) {
            if (ticket.getPriceVariantId() == priceVariant.getPriceVariantId()) {
                result++;
            }
        }
        return result;
    }

    public boolean contains(SelectedTicket ticket) {
        return tickets.contains(ticket);
    }

    /**
     * Each numbered entry counts 1 and each distinct not-numbered variant counts 1. Two seats,
     * three entries of variant 5 and one of variant 9 give 4, the same number of objects
     * putToJsonArray writes.
     */
    public int aggregatedCount() {
        int result = 0;
        Map<Integer, Integer> nnCounts = new HashMap<>();
        for (SelectedTicket ticket : tickets) {
            if (ticket.isNumberedSeat()) {
                result++;
            } else {
                int priceVariantId = ticket.getPriceVariantId();
                if (!nnCounts.containsKey(ticket.getPriceVariantId())) {
                    nnCounts.put(priceVariantId, 0);
                }
                nnCounts.put(priceVariantId, nnCounts.get(priceVariantId) + 1);
            }
        }
        result += nnCounts.size();
        return result;
    }

}
