/*
 * Holds a section id and label; the fields are set in the constructor and have only getters.
 */
package pl.jaldevo.model;

public class SectionInfo {

	private String sectionId;
	private String sectionLabel;

	public SectionInfo(String sectionId, String sectionLabel) {
		this.sectionId = sectionId;
		this.sectionLabel = sectionLabel;
	}

	public String getSectionId() {
		return sectionId;
	}

	public String getSectionLabel() {
		return sectionLabel;
	}
}
