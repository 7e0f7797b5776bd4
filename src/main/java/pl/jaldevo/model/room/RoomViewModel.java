/*
 * Turns a web-service JSON reply describing a venue's seating into drawable sections, a price
 * table and a transaction limit, and serves them to the view. The constructor parses the
 * numbered-seat reply at once. Not-numbered sections come from a second reply given to
 * parseAndAddNotNumberedSections, which merges them into a map keyed by section id. The new_room
 * flag picks one of two seat layouts: in old rooms each element goes under the Section before it,
 * and in new rooms elements go into one NewRoomSection with its rectangles. Display metrics and
 * screen width are set before invalidateBoundsAndSizes, which passes the metrics to every section
 * and centers each one on the width.
 */
package pl.jaldevo.model.room;

import android.graphics.Point;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.jaldevo.model.WebServiceResponseObject;

public class RoomViewModel extends WebServiceResponseObject {
    /**
     * Null until setDisplayMetrics is called; it is passed as is to each section and rectangle
     * when sizes are recomputed.
     */
    private DisplayMetrics displayMetrics;

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    private int repertoireId;
    private boolean newRoom;
    private List<Section> sections;
    private List<Rectangle> rectangles;
    /**
     * Keyed by section id string; filled only by parseAndAddNotNumberedSections, one entry per
     * distinct id.
     */
    private Map<String, NotNumberedSection> notNumberedSections;
    private int transactionLimit;

    /**
     * Keyed by the integer parsed from each key of the reply's prices object.
     */
    private Map<Integer, Price> prices;
    /**
     * Set only from the first NewRoomSection in a new-room seats array; stays null for old rooms,
     * and several methods branch on that null.
     */
    private NewRoomSection newRoomSection;

    /**
     * Parsing is skipped, so newRoom stays false and transactionLimit stays 0 until
     * parseAndAddNotNumberedSections raises it.
     */
    public RoomViewModel(int repertoireId) throws JSONException {
        this(null, repertoireId);
    }

    public RoomViewModel(String jsonString, int repertoireId) throws JSONException {
        super(jsonString);
        this.repertoireId = repertoireId;
        // The collections are created before parsing because every parse method adds into them.
        sections = new ArrayList<>();
        notNumberedSections = new HashMap<>();
        prices = new HashMap<>();
        rectangles = new ArrayList<>();

        parseRoomViewJson(jsonString);
    }

    /**
     * Reads result.info, and a missing path throws JSONException. Prices are read only when a
     * seats array exists, and then the prices object is required. A missing transaction_limit
     * gives 8.
     */
    private void parseRoomViewJson(String jsonString) throws JSONException {
        if (jsonString != null) {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject json = jsonObject.getJSONObject("result").getJSONObject("info");
            // Only the value 1 marks a new room; an absent key or any other value means the old
            // layout.
            newRoom = (json.optInt("new_room", 0) == 1);
            JSONArray seats = json.optJSONArray("seats");
            if (seats != null) {
                parseSeats(seats);
                JSONObject jsonPrices = json.getJSONObject("prices");
                parsePrices(jsonPrices);

                if (newRoom) {
                    JSONArray rectanglesJson = json.optJSONArray("rectangle");
                    parseRectangles(rectanglesJson);
                }

            }
            transactionLimit = json.optInt("transaction_limit", 8);
        }
    }

    /**
     * Null entries from the factory are skipped, and the collected list is then handed to the
     * new-room section as a whole.
     */
    private void parseRectangles(JSONArray rectanglesJson) throws JSONException {
        if (rectanglesJson == null) {
            return;
        }
        for (int i = 0; i < rectanglesJson.length(); i++) {
            Rectangle rectangle = Rectangle.createFromJson(rectanglesJson.getJSONObject(i));
            if (rectangle != null) {
                rectangles.add(rectangle);
            }
        }
        newRoomSection.setRectangles(rectangles);
    }

    private void parsePrices(JSONObject jsonPrices) throws JSONException {
        // Each key must be a decimal integer, or parseInt throws NumberFormatException rather than
        // JSONException. optJSONObject gives null for a value that is not an object.
        for (Iterator<String> priceIterator = jsonPrices.keys(); priceIterator.hasNext(); ) {
            String key = priceIterator.next();
            int priceId = Integer.parseInt(key);
            Price price = Price.createFromJson(priceId, jsonPrices.optJSONObject(key));
            prices.put(priceId, price);
        }
    }

    private void parseSeats(JSONArray seats) throws JSONException {
        if (newRoom) {
            parseNewRoomSeats(seats);
        } else {
            parseOldRoomSeats(seats);
        }
    }

    /**
     * The array is flat, and each Section opens a group that takes the following elements. For
     * example [S1, a, b, S2, c] gives S1 {a, b} and S2 {c}. Elements before the first Section are
     * dropped.
     */
    private void parseOldRoomSeats(JSONArray seats) throws JSONException {
        Section currentSection = null;
        for (int i = 0; i < seats.length(); i++) {
            JSONObject seatJson = seats.optJSONObject(i);
            RoomElement roomElement = RoomElementFactory.createFromJson(seatJson, newRoom);
            if (roomElement != null) {
                if (roomElement instanceof Section) {
                    currentSection = (Section) roomElement;
                    sections.add(currentSection);
                } else if (currentSection != null) {
                    currentSection.addElement(roomElement);
                }
            }
        }
    }

    /**
     * The first NewRoomSection becomes the single container. Elements before it are dropped, and
     * elements that are Section instances are never added to it.
     */
    private void parseNewRoomSeats(JSONArray seats) throws JSONException {
        for (int i = 0; i < seats.length(); i++) {
            JSONObject seatJson = seats.optJSONObject(i);
            RoomElement roomElement = RoomElementFactory.createFromJson(seatJson, newRoom);
            if (roomElement != null) {
                if (roomElement instanceof NewRoomSection && newRoomSection == null) {
                    newRoomSection = (NewRoomSection) roomElement;
                    // Replaces whatever label the JSON gave with fixed text.
                    newRoomSection.updateLabel("Miejsca numerowane");
                } else if (newRoomSection != null && !(roomElement instanceof Section)) {
                    newRoomSection.addElement(roomElement);
                }
            }
        }
    }

    /**
     * Sizes are recomputed before bounds, because the bounds come from the pixel rects that sizing
     * produces. The shift returned by centering the new-room section is applied to every
     * rectangle, so the rectangles stay aligned with the moved seats.
     */
    public void invalidateBoundsAndSizes() {
        for (Section section : sections) {
            section.invalidateSizes(displayMetrics);
            section.invalidateBounds();
        }
        if (this.newRoomSection != null) {
            this.newRoomSection.invalidateSizes(displayMetrics);
            Point difference = this.newRoomSection.invalidateBounds();
            for (Rectangle rectangle : rectangles) {
                rectangle.invalidateSize(displayMetrics);
                rectangle.updateBounds(difference);
            }
        }
    }

    /**
     * Returns null when the seat has no positive price id or the id is not in the price table.
     */
    public Price getPriceVariantsForSeat(Seat seat) {
        Integer pricesId = seat.getPricesId();
        if (pricesId > 0 && prices.containsKey(pricesId)) {
            return prices.get(pricesId);
        }
        return null;
    }

    /**
     * The new-room section takes the place of all numbered sections. Old sections appear only if
     * they have sellable seats. Not-numbered sections with free seats follow them, in HashMap
     * iteration order, which is unspecified.
     */
    public List<SectionInterface> getSectionsForView() {
        List<SectionInterface> result = new ArrayList<>();
        if (newRoomSection != null) {
            result.add(newRoomSection);
        } else {
            for (Section section : sections) {
                if (section.hasSeatsToSell()) {
                    result.add(section);
                }
            }
        }
        for (NotNumberedSection notNumberedSection : notNumberedSections.values()) {
            if (notNumberedSection.hasFreeSeats()) {
                result.add(notNumberedSection);
            }
        }
        return result;
    }

    /**
     * Counts only old-layout sections, so a new room gives 0.
     */
    public int getSectionsCount() {
        return sections.size();
    }

    /**
     * Only stores the width. Centering on it happens in the next invalidateBoundsAndSizes.
     */
    public void setScreenWidth(int screenWidth) {
        if (newRoomSection != null) {
            newRoomSection.setScreenWidth(screenWidth);
        } else {
            for (Section section : sections) {
                section.setScreenWidth(screenWidth);
            }
        }
    }

    public int getRepertoireId() {
        return repertoireId;
    }

    public int getTransactionLimit() {
        return transactionLimit;
    }

    /**
     * The reply must contain result.info. The limit becomes the larger of the current limit and
     * the reply's, where an absent value counts as 0. For example, a current 8 and a reply of 10
     * give 10, and a reply without the key leaves 8. Nothing changes when seats is absent.
     */
    public void parseAndAddNotNumberedSections(String rawJson) throws JSONException {
        JSONObject seatsNNJson = new JSONObject(rawJson).getJSONObject("result").getJSONObject("info");
        JSONArray seatsNN = seatsNNJson.optJSONArray("seats");
        if (seatsNN != null) {
            parseNotNumberedSections(seatsNN);
            transactionLimit = Math.max(transactionLimit, seatsNNJson.optInt("transaction_limit", 0));
        }
    }

    /**
     * Each array entry is one price variant, grouped into a section by its section id.
     */
    private void parseNotNumberedSections(JSONArray notNumberedSectionsJson) throws JSONException {
        for (int i = 0; i < notNumberedSectionsJson.length(); i++) {
            NotNumberedPriceVariant priceVariant = new NotNumberedPriceVariant(notNumberedSectionsJson.getJSONObject(i));
            createNnSectionIfNotExists(priceVariant);
            notNumberedSections.get(priceVariant.getSectionId()).addPriceVariant(priceVariant);
        }
    }

    /**
     * The first variant seen for an id names the section; labels on later variants with that id
     * are ignored.
     */
    private void createNnSectionIfNotExists(NotNumberedPriceVariant priceVariant) {
        if (!notNumberedSections.containsKey(priceVariant.getSectionId())) {
            NotNumberedSection notNumberedSection = new NotNumberedSection(priceVariant.getSectionId(), priceVariant.getSectionLabel());
            notNumberedSections.put(priceVariant.getSectionId(), notNumberedSection);
        }

    }

    /**
     * Checks the new-room section, then the old sections, then the not-numbered sections, and
     * returns true at the first one with seats left.
     */
    public boolean hasFreeSeats() {
        if (newRoomSection != null && newRoomSection.hasSeatsToSell()) {
            return true;
        }

        for (Section section : sections) {
            if (section.hasSeatsToSell()) {
                return true;
            }
        }

        for (String key : notNumberedSections.keySet()) {
            NotNumberedSection value = notNumberedSections.get(key);
            if (value.hasFreeSeats()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ids the price table lacks, such as 0 from seats without a price, are skipped, so the result
     * can be shorter than the section's id list. It keeps that list's order.
     */
    public List<Price> getPricesForSection(Section section) {
        List<Integer> pricesIds = section.getPricesIds();
        List<Price> result = new ArrayList<>();
        for (Integer priceId : pricesIds) {
            if (this.prices.containsKey(priceId)) {
                result.add(this.prices.get(priceId));
            }
        }
        return result;
    }

    public boolean isNewRoom() {
        return newRoom;
    }
}
