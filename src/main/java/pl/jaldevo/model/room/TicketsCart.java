/*
 * Holds the tickets a user picks for one repertoire, grouped by section id, and turns them into
 * the request bodies for registering a transaction and for asking for a promo-code discount.
 * Adding, removing or clearing tickets goes through notifyCartChanged, which zeroes any stored
 * discount and calls the single listener, so the discount has to be fetched again after each
 * change. Section labels come from a SectionInfo list that is filled in step with the section map
 * the first time a section gets a ticket. Amounts are summed as integers and shown divided by 100.
 * The two checksums hash similar fields in different orders, and each JSON body carries its own
 * checksum.
 */
package pl.jaldevo.model.room;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.LoginManager;
import pl.jaldevo.R;
import pl.jaldevo.model.SectionInfo;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.model.apiinput.WebServiceInputObject;
import pl.jaldevo.utils.AnswersLogger;
import pl.jaldevo.utils.PropertiesUtil;
import pl.jaldevo.utils.WebServiceClient;

public class TicketsCart extends WebServiceInputObject implements SerializableToJson {
    public static final int SEAT_TYPE__NUMBERED = 1;

    /**
     * Maps section id to the tickets picked in it. As a Hashtable it rejects null keys and values,
     * and its iteration order, not insertion order, decides the order of ss_id and tickets in both
     * JSON bodies.
     */
    private Map<String, SelectedTickets> ticketsForSections;
    /**
     * Holds one SectionInfo per key of ticketsForSections, added when that section first gets a
     * ticket; getSectionLabel and getSectionInfo read it.
     */
    private List<SectionInfo> sectionInfos;
    private int repertoireId;
    /**
     * Upper bound used by canAddTicket and howManyTicketsToAdd; it is 8 unless the second
     * constructor is used.
     */
    private int maxTicketsCount;
    private TicketsCartChangeListener listener;
    private static final int DEFAULT_MAX_TICKETS_COUNT = 8;

    /**
     * Discount in the same units as ticket amounts, subtracted in getCartAmount; every cart change
     * and setPromoCode reset it to 0.
     */
    private int discount;
    private String promoCode;
    private Object channel;

    public TicketsCart(int repertoireId) {
        this.maxTicketsCount = DEFAULT_MAX_TICKETS_COUNT;
        this.ticketsForSections = new Hashtable<>();
        this.sectionInfos = new ArrayList<>();
        // Web method for the register request; the discount request uses getDiscountWebMethodName
        // instead.
        webMethodName = "trnRegisterManual";
        this.repertoireId = repertoireId;
    }

    public TicketsCart(int repertoireId, int maximumTicketsCount) {
        this.maxTicketsCount = maximumTicketsCount;
        this.ticketsForSections = new Hashtable<>();
        this.sectionInfos = new ArrayList<>();
        webMethodName = "trnRegisterManual";
        this.repertoireId = repertoireId;
    }

    /**
     * Counts the non-numbered tickets in the variant's section that have the variant's seat id,
     * and allows one more only while that count is below the variant's free places. For example, 3
     * free places with 2 such tickets gives true, and with 3 tickets gives false. A section with
     * no tickets yet counts as 0.
     */
    public boolean canAddNNTicket(NotNumberedPriceVariant priceVariant) {
        SelectedTickets selectedTickets = ticketsForSections.get(priceVariant.getSectionId());

        int nnTicketCount = 0;
        if (selectedTickets != null) {
            for (SelectedTicket ticket : selectedTickets.getTickets()) {
                if (!ticket.isNumberedSeat() && ticket.getSeatId() == priceVariant.getSeatId()) {
                    nnTicketCount++;
                }
            }
        }

        return nnTicketCount < priceVariant.getFreePlaces();
    }

    /**
     * True when a promo code is set but no discount is stored, which is the state after
     * setPromoCode or after any cart change.
     */
    public boolean shouldRecalculateDiscount() {
        return !TextUtils.isEmpty(promoCode) && discount == 0;
    }
    /**
     * Returns 3 when the defaultSellerIds property is non-empty and 1 otherwise; the value goes
     * into both checksums and both JSON bodies.
     */
    public int getChannel() {
        return TextUtils.isEmpty(PropertiesUtil.readProperty("defaultSellerIds")) ? 1:3;
    }
    public void setChannel(Object channel) {
        this.channel = channel;
    }
    /**
     * Sums count() over all sections; canAddTicket compares this number with maxTicketsCount.
     */
    public int getTicketsCount() {
        int count = 0;
        for (SelectedTickets selectedTickets:ticketsForSections.values()) {
            count += selectedTickets.count();
        }
        return count;
    }

    public boolean hasTickets() {

        return getTicketsCount()>0;
    }

    /**
     * Sums aggregatedCount() over all sections; this, not getTicketsCount, is what both checksums
     * hash.
     */
    public int getAggregatedTicketsCount() {
        int count = 0;
        for (SelectedTickets selectedTickets:ticketsForSections.values()) {
            count+=selectedTickets.aggregatedCount();
        }
        return count;
    }

    public boolean canAddTicket() {
        return (getTicketsCount() < maxTicketsCount);
    }

    /**
     * Creates the section's bucket and records its SectionInfo only for the first ticket with that
     * id, so sectionInfos keeps one entry per section. An empty section id or a null ticket throws
     * NullPointerException before anything changes. The analytics log and the change notification
     * run only after the ticket is stored, and this method does not itself check canAddTicket.
     */
    public void addTicket(SelectedTicket selectedTicket, SectionInfo sectionInfo) {
        String sectionId = sectionInfo.getSectionId();
        if (!TextUtils.isEmpty(sectionId) && selectedTicket != null) {

            if (!ticketsForSections.containsKey(sectionId)) {
                ticketsForSections.put(sectionId, new SelectedTickets());
                sectionInfos.add(sectionInfo);
            }

            ticketsForSections.get(sectionId).add(selectedTicket);

            AnswersLogger.logAddToCart(
                    selectedTicket.getAmountAsFloat(),
                    selectedTicket.getTicketLabel(),
                    sectionInfo.getSectionLabel(),
                    selectedTicket.isNumberedSeat());

            notifyCartChanged();
        } else {
            throw new NullPointerException("ticket or section id is null");
        }

    }


    /**
     * Looks up the seat's section directly, so that section must already hold tickets; the
     * listener is notified only when a ticket was actually removed.
     */
    public void removeTicket(Seat seat) {

        if(ticketsForSections.get(seat.getSectionId()).remove(seat)) {
            notifyCartChanged();
        }
    }

    /**
     * Stops at the first section whose collection accepts the removal, so one call changes at most
     * one section.
     */
    public void removeTicket(SelectedTicket ticket){

        for (SelectedTickets selectedTickets:ticketsForSections.values()) {
            if(selectedTickets.remove(ticket)) {
                notifyCartChanged();
                break;
            }
        }
    }

    /**
     * Any change makes a fetched discount stale, so the discount is zeroed before the listener
     * runs and the listener sees the undiscounted amount.
     */
    private void notifyCartChanged() {
        this.discount = 0;
        if (listener != null) {
            listener.onCartChanged();
        }
    }

    /**
     * Empties each section's collection before dropping the map entries, then notifies once, even
     * if the cart was already empty.
     */
    public void clear() {
        for (SelectedTickets selectedTickets:ticketsForSections.values()) {
            selectedTickets.clear();
        }
        ticketsForSections.clear();
        sectionInfos.clear();
        notifyCartChanged();
    }

    /**
     * Joins mobile id, user id, repertoire id, section count, aggregated ticket count, promo code
     * and channel with no separators, then hashes the text with MD5. Changing the order or set of
     * fields changes the hash.
     */
    @Override
    protected String getChecksum() {
        StringBuilder builder = new StringBuilder();
        builder.append(App.getMobileId())
                .append(LoginManager.getUserId())
                .append(repertoireId)
                .append(ticketsForSections.size())
                .append(getAggregatedTicketsCount())
                .append(getPromoCode())
                .append(getChannel())
        ;
        String checksum = WebServiceClient.getMD5Hash(builder.toString());
        return checksum;
    }

    /**
     * Builds the discount request's checksum the same way but without the user id, and with promo
     * code and channel placed before the counts, so it differs from getChecksum for the same cart.
     */
    protected String getDiscountChecksum() {
        StringBuilder builder = new StringBuilder();
        builder.append(App.getMobileId())
                .append(repertoireId)
                .append(getPromoCode())
                .append(getChannel())
                .append(ticketsForSections.size())
                .append(getAggregatedTicketsCount())

        ;
        String checksum = WebServiceClient.getMD5Hash(builder.toString());
        return checksum;
    }
    /**
     * Builds the register body in a LinkedHashMap so the keys keep their insertion order:
     * mobile_id, checksum, uzm_id, re_id, ss_id, tickets, code and channel. An empty cart gives
     * empty ss_id and tickets arrays, and an unset promo code is sent as "".
     */
    @Override
    public String toJson() throws JSONException {
        Map orderedMap = new LinkedHashMap();
        orderedMap.put("mobile_id", App.getMobileId());
        orderedMap.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));
        orderedMap.put("uzm_id", LoginManager.getUserId());
        orderedMap.put("re_id", repertoireId);

        JSONArray selectedSectionIdsJson = new JSONArray();
        for (String id:ticketsForSections.keySet()) {
            selectedSectionIdsJson.put(id);
        }

        orderedMap.put("ss_id", selectedSectionIdsJson);

        JSONArray ticketsJson = new JSONArray();
        for (SelectedTickets selectedTickets : ticketsForSections.values()) {
            addTicketsToJsonArray(selectedTickets, ticketsJson);
        }

        orderedMap.put("tickets", ticketsJson);
        orderedMap.put("code", getPromoCode());
        orderedMap.put("channel", getChannel());
        return JSONValue.toJSONString(orderedMap);
    }

    /**
     * Holds the same parts as toJson minus uzm_id, with code and channel placed ahead of the
     * section ids and tickets, and uses the checksum from getDiscountChecksum.
     */
    public String toGetDiscountJson()throws JSONException {
        Map orderedMap = new LinkedHashMap();
        orderedMap.put("mobile_id", App.getMobileId());
        orderedMap.put("checksum", WebServiceClient.getChecksumFromInput(getDiscountChecksum()));
        orderedMap.put("re_id", repertoireId);
        orderedMap.put("code", getPromoCode());
        orderedMap.put("channel", getChannel());
        JSONArray selectedSectionIdsJson = new JSONArray();
        for (String id:ticketsForSections.keySet()) {
            selectedSectionIdsJson.put(id);
        }

        orderedMap.put("ss_id", selectedSectionIdsJson);

        JSONArray ticketsJson = new JSONArray();
        for (SelectedTickets selectedTickets : ticketsForSections.values()) {
            addTicketsToJsonArray(selectedTickets, ticketsJson);
        }

        orderedMap.put("tickets", ticketsJson);
        return JSONValue.toJSONString(orderedMap);
    }
    /**
     * Each SelectedTickets appends its own entries to the shared array, so the tickets of all
     * sections end up in one flat list.
     */
    private void addTicketsToJsonArray(SelectedTickets selectedTickets, JSONArray ticketsJson) throws JSONException {
        selectedTickets.putToJsonArray(ticketsJson);
    }

    /**
     * Set through setCartChangeListener and called synchronously from notifyCartChanged.
     */
    public interface TicketsCartChangeListener {
        void onCartChanged();
    }

    /**
     * Returns the room left before the limit; for example, a maximum of 8 with 5 tickets gives 3.
     * The value is negative when more tickets than the maximum were added.
     */
    public int howManyTicketsToAdd() {
        return maxTicketsCount - getTicketsCount();
    }

    public int getMaxTicketsCount() {
        return maxTicketsCount;
    }

    public void setCartChangeListener(TicketsCartChangeListener cartChangeListener) {
        this.listener = cartChangeListener;
    }

    /**
     * Returns the live map, so changes made through it bypass notifyCartChanged and leave
     * sectionInfos untouched.
     */
    public Map<String, SelectedTickets> getTicketsForSections() {
        return ticketsForSections;
    }

    /**
     * Falls back to the section id itself when no SectionInfo matches it.
     */
    public String getSectionLabel(String sectionId) {
        String sectionLabel = sectionId;

        for (SectionInfo info:sectionInfos) {
            if (info.getSectionId().equals(sectionId)) {
                sectionLabel = info.getSectionLabel();
                break;
            }
        }

        return sectionLabel;
    }

    /**
     * Sums the section amounts and subtracts the discount; for example, 4500 and 3000 with a
     * discount of 1000 give 6500.
     */
    public int getCartAmount() {
        int amount = 0;
        for (SelectedTickets selectedTickets:ticketsForSections.values()) {
            amount += selectedTickets.getAmount();
        }
        amount-=discount;
        return amount;
    }

    /**
     * Converts from hundredths, so 6500 becomes 65.0.
     */
    public float getCartAmountAsFloat() {
        return getCartAmount()/100f;
    }

    /**
     * Formats with two decimals in the default locale and appends a space and the currency string,
     * e.g. "65.00 " followed by the currency label.
     */
    public String getCartAmountString(Context context) {
        return String.format("%.2f ", getCartAmountAsFloat()) + context.getString(R.string.currency_pln);
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public boolean hasDiscount() {
        return discount > 0;
    }

    public String getPromoCode() {
        return TextUtils.isEmpty(promoCode) ? "":promoCode;
    }

    /**
     * A new code drops the old discount, so shouldRecalculateDiscount is true again for any
     * non-empty code.
     */
    public void setPromoCode(String promoCode) {

        this.promoCode = promoCode;
        discount = 0;
    }

    public String getDiscountWebMethodName() {
        return "getValueDiscount";
    }

    /**
     * Removes one ticket matching the variant from the first section that accepts the removal,
     * then notifies.
     */
    public void removeOneTicket(NotNumberedPriceVariant priceVariant) {
        for (SelectedTickets selectedTickets:ticketsForSections.values()) {
            if(selectedTickets.remove(priceVariant)) {
                notifyCartChanged();
                break;
            }
        }
    }

    /**
     * Looks only in the variant's own section and returns 0 when that section holds no tickets.
     */
    public int countTicketsForVariant(NotNumberedPriceVariant priceVariant){
        SelectedTickets selectedTickets = ticketsForSections.get(priceVariant.getSectionId());
        if (selectedTickets != null) {
            return selectedTickets.countTicketsForVariant(priceVariant);
        }

        return 0;
    }

    /**
     * First finds the section that contains the ticket. If none does, requiredSectionId stays "",
     * and the method returns null unless a SectionInfo matches.
     */
    public SectionInfo getSectionInfo(SelectedTicket ticket) {
        String requiredSectionId = "";
        for (String sectionId:ticketsForSections.keySet()) {
            if(ticketsForSections.get(sectionId).contains(ticket)) {
                requiredSectionId = sectionId;
                break;

            }
        }

        // Section map keys are the same String instances as the stored section ids
        for (SectionInfo sectionInfo:sectionInfos) {
            if (sectionInfo.getSectionId() == requiredSectionId) {
                return sectionInfo;
            }
        }
        return null;
    }
}
