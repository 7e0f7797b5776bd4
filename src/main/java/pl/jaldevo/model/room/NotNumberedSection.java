/*
 * Groups the price variants of one unnumbered section and reports whether any places are left.
 * Variants whose section id differs are silently ignored. getPriceVariants hands out the internal
 * list itself.
 */
package pl.jaldevo.model.room;

import java.util.ArrayList;
import java.util.List;

public class NotNumberedSection implements SectionInterface {

	private String sectionId;
	private String sectionLabel;
	private List<NotNumberedPriceVariant> priceVariants;

	public NotNumberedSection(String sectionId, String sectionLabel) {
		this.sectionId = sectionId;
		this.sectionLabel = sectionLabel;
		priceVariants = new ArrayList<NotNumberedPriceVariant>();
	}

	public void addPriceVariant(NotNumberedPriceVariant priceVariant) {
		// sectionId must not be null, or this throws; a mismatched variant is dropped without
		// notice.
		if (sectionId.equals(priceVariant.getSectionId())) {
			priceVariants.add(priceVariant);
		}
	}

	public List<NotNumberedPriceVariant> getPriceVariants() {
		return priceVariants;
	}
	
	public String getSectionId() {
		return sectionId;
	}

	@Override
	public String toString() {
		return sectionLabel + " (nienumerowane)";
	}
	
	/**
	 * Returns true as soon as one variant has a positive free-place count; an empty list gives
	 * false.
	 */
	public boolean hasFreeSeats() {
		for (NotNumberedPriceVariant pv: priceVariants) {
			if (pv.getFreePlaces() > 0) {
				return true;
			}
		}
		return false;
	}

	public String getSectionLabel() {
		return sectionLabel;
	}
}
