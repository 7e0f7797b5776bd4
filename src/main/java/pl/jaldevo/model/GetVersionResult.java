/*
 * Immutable result pairing an int version number with a compatibility flag, both set once.
 * toString lists both values.
 */
package pl.jaldevo.model;

public class GetVersionResult {
	public final int versionNumber;
	public final boolean compability;

	public GetVersionResult(int versionNb, boolean compability) {
		this.versionNumber = versionNb;
		this.compability = compability;
	}

	@Override
	public String toString() {
		return "GetVersionResult [versionNumber=" + versionNumber
				+ ", compability=" + compability + "]";
	}

}
