/*
 * Pairs a section's display name with its ticket-type id. Two sections are equal only when both
 * strings match, with null matching null, and toString shows just the name.
 */
package pl.jaldevo.model;

/**
 * Przypisanie sektora oraz numerowania do miejsca
 */
public class Section {

	/** Nazwa, czyli to co widzi użytkownik */
	public final String name;

	/** Id miejsca w systemie */
	public final String sectionIdTicketType;

	public Section(String sectionIdTicketType, String name) {
		this.name = name;
		this.sectionIdTicketType = sectionIdTicketType;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Combines both fields with the 31 multiplier, consistent with equals, so sections behave
	 * correctly as hash keys.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((sectionIdTicketType == null) ? 0 : sectionIdTicketType.hashCode());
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
		Section other = (Section) object;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (sectionIdTicketType == null) {
			if (other.sectionIdTicketType != null)
				return false;
		} else if (!sectionIdTicketType.equals(other.sectionIdTicketType))
			return false;
		return true;
	}

	/**
	 * Returns the ticket-type id unchanged; no formatting is applied.
	 */
	public String getFormattedIdNumbered() {
		return sectionIdTicketType;
	}
}
