/*
 * One chosen ticket: either a numbered seat with a price variant, or a not-numbered price variant
 * with a count. Amounts are integer hundredths and are divided by 100 for display. toJsonObject
 * gives the wire form, and remove and revert toggle the seat's selection.
 */
package pl.jaldevo.model.room;

import org.json.JSONException;
import org.json.JSONObject;

import pl.jaldevo.model.SerializableToJson;

public class SelectedTicket implements SerializableToJson {
    private Seat seat;
    private int amount;
    private String ticketLabel;
    private boolean numberedSeat;
    private int seatId;
    private int priceListId;
    /**
     * Starts at 1. Aggregated not-numbered tickets are zeroed and then incremented once per entry.
     */
    private int count = 1;
    private NotNumberedPriceVariant notNumberedPriceVariant;

    /**
     * Leaves seat null and numberedSeat false, so remove and revert have no effect on these
     * tickets.
     */
    private SelectedTicket(NotNumberedPriceVariant notNumberedPriceVariant) {
        this.notNumberedPriceVariant = notNumberedPriceVariant;
        seatId = notNumberedPriceVariant.getSeatId();
        priceListId = notNumberedPriceVariant.getPriceVariantId();
        ticketLabel = notNumberedPriceVariant.getPriceVariantName();
        amount = notNumberedPriceVariant.getPrice();
    }

    public SelectedTicket(Seat seat, PriceVariant priceVariant) {
        this.seat = seat;
        this.seatId = seat.getId();
        this.priceListId = priceVariant.getPriceVariantId();
        // Builds the label from the row label, the seat label and the variant label.
        this.ticketLabel = String.format("Rząd %s m. %s, %s", seat.getRowLabel(), seat.getLabel(), priceVariant.getLabel());
        numberedSeat = true;
        this.amount = priceVariant.getPrice();
    }

    public static SelectedTicket createTicket(NotNumberedPriceVariant priceVariant) {
        return new SelectedTicket(priceVariant);
    }

    @Override
    public String toJson() throws JSONException {
        return toJsonObject().toString();
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The ids are sent as strings and the count as a number. seat_type is 1 for numbered seats
        // and 2 for not-numbered ones.
        jsonObject.put("sm_id", "" + seatId);
        jsonObject.put("ocw_id", "" + priceListId);
        jsonObject.put("count", count);
        jsonObject.put("seat_type", isNumberedSeat() ? 1 : 2);
        return jsonObject;
    }

    public int getCount() {
        return count;
    }

    /**
     * Compares ids only, so a not-numbered ticket whose seatId equals the seat's id also matches.
     */
    public boolean isForSeat(Seat seat) {
        return this.seatId == seat.getId();
    }

    public boolean isNumberedSeat() {
        return numberedSeat;
    }

    public String getTicketLabel() {
        return ticketLabel;
    }

    /**
     * Shows the unit price, not multiplied by count. For example, 2550 gives "25.50 zł", with the
     * decimal separator of the default locale.
     */
    public String getAmountAsString() {
        return String.format("%.2f zł", amount / 100f);
    }

    public void remove() {
        if (seat != null) {
            seat.setSelected(false);
        }
    }

    public void revert() {
        if (seat != null) {
            seat.setSelected(true);
        }
    }

    /**
     * For example, 1500 × 3 gives 4500.
     */
    public float getAmount() {
        return amount * count;
    }

    public float getAmountAsFloat() {
        return getAmount() / 100f;
    }

    public int getPriceVariantId() {
        return this.priceListId;
    }

    public NotNumberedPriceVariant getNotNumberedPriceVariant() {
        return notNumberedPriceVariant;
    }

    public void incrementCount() {
        count++;
    }

    public void clearCount() {
        count = 0;
    }

    public int getSeatId() {
        return this.seatId;
    }
}
