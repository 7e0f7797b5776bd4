/*
 * Immutable price option for an unnumbered seating area, read from one JSON object. Every key is
 * fetched with getInt or getString, so a missing or mistyped key throws JSONException and no
 * partial object is built. Prices are stored in hundredths of the currency unit.
 */
package pl.jaldevo.model.room;

import org.json.JSONException;
import org.json.JSONObject;

public class NotNumberedPriceVariant {

	private final String sectionId;
	private final String priceVariantName;
	private final int priceVariantId;
	private final int price;
	private final int freePlaces;
	private final String sectionLabel;
	private final int seatId;
	
	public NotNumberedPriceVariant(JSONObject json) throws JSONException {
		priceVariantId = json.getInt("price_variant_id");
		price = json.getInt("price_variant_price");
		priceVariantName = json.getString("price_variant_name");
		freePlaces = json.getInt("area_free_places");
		sectionLabel = json.getString("section");
		sectionId = json.getString("section_id");
		seatId = json.getInt("seat_id");
	}

	
	public String getSectionId() {
		return sectionId;
	}
	
	public String getPriceVariantName() {
		return priceVariantName;
	}

	/**
	 * Converts hundredths to units, e.g. 1250 becomes 12.5.
	 */
	public float getPriceAsFloat() {
		return price/100f;
	}

	public int getFreePlaces() {
		return freePlaces;
	}

	public String getSectionLabel() {
		return sectionLabel;
	}

	public int getSeatId() {
		return seatId;
	}

	public int getPriceVariantId() {
		return priceVariantId;
	}

	public int getPrice() {
		return price;
	}
}
