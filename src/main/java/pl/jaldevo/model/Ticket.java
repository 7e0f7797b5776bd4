/*
 * Model of a purchased ticket, either a dated performance or a museum entry valid over a range.
 * The constructor normalizes server strings: museum bounds parse to seconds or fall back to 0, and
 * a literal "null" map string becomes null. Identity rests on qrCode alone, ordering rests on the
 * ticket's relevant date, and the distance and place descriptions can be set after creation.
 */
package pl.jaldevo.model;

import java.io.Serializable;

import pl.jaldevo.utils.DateUtil;

public class Ticket extends SerializableElementWithDistance implements Serializable, EventParameters {

	private static final long serialVersionUID = 1L;

	public final int transactionId;

	public final int repertoireId;

	public final int sellerId;

	/**
	 * Event time in seconds, shown by getDateTimeString and used to order non-museum tickets.
	 */
	public final int repertoireDateTime;

	public final String title;

	public final String sellerName;

	public final String address;

	/** Jeśli jest = 1, to wtedy informacja o muzeum daty od do */
	public final int isMuseum;

	/** W sekundach */
	public int museumDateFrom;

	/** W sekundach */
	public int museumDateTo;

	/** Współrzędne do mapy, albo null */
	public final String googleMaps;

	/** Dodatkowy opis */
	public final String additionalDescription;

	/** Adres do strony eventu */
	public final String eventUrl;

	/** b24 bilety.roomName */
	public final String roomName;

	/** b24 bilety.roomAddress */
	public final String roomAddress;

	/** b24 bilety.roomPostCode */
	public final String roomPostCode;

	/** b24 bilety.roomCity */
	public final String roomCity;

	/** Sektor */
	public final String sectionName;

	/** Opisy miejsc */
	private PlaceDescriptions placesDescriptions;

	public final int salesChannel;

	/** Id gatunku */
	public final int titleTypeId;

	public final String qrCode;

	/** Ilość biletów */
	public int numberTicket;

	/** Cena */
	public final String optionPricing;

	/** Odległość do tego obiektu */
	public Float mDistance;

	/**
	 * pTicketNumberedOrSectionName is stored as sectionName; placesDescriptions starts empty and
	 * grows through addPlaceDescription or is replaced by setPlacesDescriptions.
	 */
	public Ticket(
			int pTransactionId,
			int pRepertoireId,
			int pSellerId,
			int pRepertoireDateTime,
			String pTitle,
			String pSellerName,
			String pAddress,
			String pGoogleMaps,
			String pAdditionalDescription,
			String pEventUrl,
			String pRoomName,
			String pRoomAddress,
			String pRoomPostCode,
			String pRoomCity,
			String pTicketNumberedOrSectionName,
			int pTitleTypeId,
			int pSalesChannel,
			String pQrCode,
			int pNumberTicket,
			int pIsMuseum,
			String pMuseumDateFrom,
			String pMuseumDateTo,
			String pOptionPricing) {
		this.transactionId = pTransactionId;
		this.repertoireId = pRepertoireId;
		this.sellerId = pSellerId;
		this.repertoireDateTime = pRepertoireDateTime;
		this.title = pTitle;
		this.sellerName = pSellerName;
		this.address = pAddress;
		this.isMuseum = pIsMuseum;
		// Unparsable or null museum bounds become 0 instead of failing the whole ticket; for
		// example "abc" gives 0.
		try {
			this.museumDateFrom = Integer.parseInt(pMuseumDateFrom);
		} catch (Exception e) {
			this.museumDateFrom = 0;
		}
		try {
			this.museumDateTo = Integer.parseInt(pMuseumDateTo);
		} catch (Exception e) {
			this.museumDateTo = 0;
		}
		// The string "null" is turned into a real null, so a single null check covers both forms.
		if (pGoogleMaps != null && pGoogleMaps.equals("null")) {
			this.googleMaps = null;
		} else {
			this.googleMaps = pGoogleMaps;
		}
		this.additionalDescription = pAdditionalDescription;
		this.eventUrl = pEventUrl;
		this.roomName = pRoomName;
		this.roomAddress = pRoomAddress;
		this.roomPostCode = pRoomPostCode;
		this.roomCity = pRoomCity;
		this.sectionName = pTicketNumberedOrSectionName;
		this.placesDescriptions = new PlaceDescriptions();
		this.salesChannel = pSalesChannel;
		this.titleTypeId = pTitleTypeId;
		this.qrCode = pQrCode;
		this.numberTicket = pNumberTicket;
		this.optionPricing = pOptionPricing;
	}

	public PlaceDescriptions getPlacesDescriptions() {
		return placesDescriptions;
	}

	public void setPlacesDescriptions(PlaceDescriptions placedescriptions) {
		this.placesDescriptions = placedescriptions;
	}

	@Override
	public Float getDistance() {
		return mDistance;
	}

	/**
	 * Stores the given value as is, null included.
	 */
	@Override
	public void setDistance(Float pDistance) {
		if (pDistance == null) {
			mDistance = null;
		} else {
			mDistance = pDistance;
		}
	}

	/**
	 * Hashes only qrCode, matching equals, so two tickets with the same code count as one entry in
	 * a set.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((qrCode == null) ? 0 : qrCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (getClass() != object.getClass())
			return false;
		Ticket other = (Ticket) object;
		if (qrCode == null) {
			if (other.qrCode != null)
				return false;
		} else if (!qrCode.equals(other.qrCode))
			return false;
		return true;
	}

	/**
	 * Museums sort by museumDateTo and other tickets by repertoireDateTime, earlier first. For
	 * example, a museum ending at 2000 sorts after a show at 1500. Non-Ticket arguments compare as
	 * equal.
	 */
	@Override
	public int compareTo(SerializableElementWithDistance other) {
		if(other instanceof Ticket) {
			Ticket otherTicket = (Ticket) other;
			int thisDate = ((this.isMuseum()) ? this.museumDateTo : this.repertoireDateTime);
			int otherDate = ((otherTicket.isMuseum()) ? otherTicket.museumDateTo : otherTicket.repertoireDateTime);
			if(thisDate > otherDate) return 1;
			if(thisDate < otherDate) return -1;
		}

		return 0;
	}

	/**
	 * Only the value 1 counts as a museum; any other number is a regular event.
	 */
	public boolean isMuseum() {
		return isMuseum == 1;
	}

	/**
	 * Museums show the two bounds joined by " - "; other tickets format repertoireDateTime alone.
	 */
	public String getDateTimeString() {
		if (isMuseum()) {
			return DateUtil.getOnlyDateStringFromSeconds(museumDateFrom) + " - " + DateUtil.getOnlyDateStringFromSeconds(museumDateTo);
		}
		return DateUtil.getDateStringFromSeconds(repertoireDateTime);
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
	 * Delegates to the current PlaceDescriptions, so after setPlacesDescriptions it adds to the
	 * new one.
	 */
	public void addPlaceDescription(PlaceDescription placeDescription) {
		placesDescriptions.addPlace(placeDescription);
	}
}
