/*
 * Describes one event listing: repertoire entry, seller, room, location and image URLs, plus a
 * settable distance. It can be written to JSON and can format its date. Museum entries, where
 * isMuseum equals 1, use a from/to range parsed from strings. All other entries use the single
 * repertoireDateTime for display and as the finish value.
 */
package pl.jaldevo.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import pl.jaldevo.utils.DateUtil;

public class Event extends SerializableElementWithDistance implements Serializable,EventParameters {


	/**
	 * Serialized form is tied to this fixed id; changing field types makes older serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = 1;

	public final int repertoireId;
	public final int sellerId;
	public final String sellerName;
	public final int repertoireDateTime;
	public final String title;
	public final String titleDescription;
	public final String googleMaps;
	public final String adress;
	public final String roomName;
	public final String roomAddress;
	public final String roomPostCode;
	public final String roomCity;
	public final int titleTypeId;
	public final int titleId;
	public final String urlViewRoom;
	public final String eventUrl;
	public final String eventImageUrl;
	public final String eventImageOriginalUrl;
	public final int isMuseum;
	/**
	 * Unlike the fields above, the museum range and the discount flag are not final and can be
	 * reassigned after construction.
	 */
	public int museumDateFrom;
	public int museumDateTo;
	public int isDiscount;
    /**
     * The distance stays null until setDistance is called, and toJSON leaves it out.
     */
    private Float mDistance;

	public Event(int repertoireId, int sellerId, String sellerName,
			int repertoireDateTime, String title, String titleDescription,
			String googleMaps, String adress, String roomName,
			String roomAddress, String roomPostCode, String roomCity,
			int titleTypeId, int titleId, String eventUrl, String urlViewRoom,
			String eventImageUrll, String eventImageOriginalUrl, int isMuseum, String museumDateFrom, String museumDateTo, int isDiscount) {
		super();
		this.repertoireId = repertoireId;
		this.sellerId = sellerId;
		this.sellerName = sellerName;
		this.repertoireDateTime = repertoireDateTime;
		this.title = title;
		this.titleDescription = titleDescription;
		this.googleMaps = googleMaps;
		this.adress = adress;
		this.roomName = roomName;
		this.roomAddress = roomAddress;
		this.roomPostCode = roomPostCode;
		this.roomCity = roomCity;
		this.titleTypeId = titleTypeId;
		this.titleId = titleId;
		this.urlViewRoom = urlViewRoom;
		this.eventUrl = eventUrl;
		this.eventImageUrl = eventImageUrll;
		this.eventImageOriginalUrl = eventImageOriginalUrl;
		this.isMuseum = isMuseum;
		// Any parse failure falls back to 0 instead of failing construction. For example, null, ""
		// or "abc" give 0, while "12345" gives 12345. Because 0 is indistinguishable from a real
		// zero, getFinishDateTime can return 0 for a museum entry.
		try {
			this.museumDateFrom = Integer.parseInt(museumDateFrom);
		} catch (Exception e) {
			this.museumDateFrom = 0;
		}
		try {
			this.museumDateTo = Integer.parseInt(museumDateTo);
		} catch (Exception e){
			this.museumDateTo = 0;
		}
		this.isDiscount = isDiscount;
	}

    /**
     * Returns the stored distance, which may be null.
     */
    @Override
    public Float getDistance() {
        return mDistance;
    }

    @Override
    public void setDistance(Float distance) {
        this.mDistance = distance;
    }

    @Override
    public String toString() {
        return "Event [repertoireId=" + repertoireId + ", sellerId="
                + sellerId + ", sellerName=" + sellerName
                + ", repertoireDateTime=" + repertoireDateTime + ", title="
                + title + ", titleTypeId=" + titleTypeId
                + ", titleDescription=" + titleDescription + ", googleMaps="
                + googleMaps + ", adress=" + adress + ", roomName=" + roomName
                + ", roomAddress=" + roomAddress + ", roomPostCode="
                + roomPostCode + ", roomCity=" + roomCity + ", mDistance="
                + mDistance + ", eventImageUrl=" + eventImageUrl
                + ", isMuseum=" + isMuseum + ", museumDateFrom=" + museumDateFrom
				+ ", museumDateTo=" + museumDateTo +", isDiscount=" + isDiscount + "]";
    }

    /**
     * Keys are written exactly as spelled here, such as event_image_oryginal_url, is_muzeum and
     * muzeum_date_from, so any reader must use the same names. Only String and int values are put.
     * If a JSONException does occur, the whole object is dropped and null is returned, so callers
     * must check for null.
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("google_maps", googleMaps);
            result.put("seller_id", sellerId);
            result.put("seller_name", sellerName);
            result.put("repertoire_id", repertoireId);
            result.put("repertoire_date_time", repertoireDateTime);
            result.put("title", title);
            result.put("title_description", titleDescription);
            result.put("address", adress);
            result.put("room_name", roomName);
            result.put("room_address", roomAddress);
            result.put("room_post_code", roomPostCode);
            result.put("room_city", roomCity);
            result.put("title_type_id", titleTypeId);
            result.put("title_id", titleId);
            result.put("event_url", eventUrl);
			result.put("event_image_oryginal_url", eventImageOriginalUrl);
			result.put("url_view_room", urlViewRoom);
			result.put("event_image_url", eventImageUrl);
			result.put("is_muzeum", isMuseum);
			result.put("muzeum_date_from", museumDateFrom);
			result.put("muzeum_date_to", museumDateTo);
			result.put("is_discount", isDiscount);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

	/**
	 * Only the exact value 1 counts as a museum; 0, 2 or any other value is treated as a regular
	 * event.
	 */
	public boolean isMuseum(){
		return (isMuseum == 1);
	}

	/**
	 * Museum entries show a "from - to" range of dates without times. Other entries show one
	 * date-time built from repertoireDateTime.
	 */
	public String getDateTimeString() {
		if (isMuseum() == true) {
			return DateUtil.getOnlyDateStringFromSeconds(museumDateFrom) + " - "
					+ DateUtil.getOnlyDateStringFromSeconds(museumDateTo);
		} else {
			return DateUtil.getDateStringFromSeconds(repertoireDateTime);
		}
	}

	/**
	 * Picks the end point: museumDateTo for museums and the repertoire time otherwise.
	 */
	public int getFinishDateTime(){
		if (isMuseum() == true) {
			return museumDateTo;
		}else {
			return repertoireDateTime;
		}
	}

	/**
	 * Every pair compares as equal, so a stable sort keeps the existing order.
	 */
	@Override
	public int compareTo(SerializableElementWithDistance another) {
		return 0;
	}

	@Override
	public String getRoomName() {
		return roomName;
	}

	@Override
	public int getEventTypeId() {
		return titleTypeId;
	}

	/**
	 * Only the exact value 1 means a discount applies.
	 */
	public boolean hasDiscount() {
		return isDiscount == 1;
	}
}
