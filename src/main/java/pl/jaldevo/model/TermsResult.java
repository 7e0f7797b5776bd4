/*
 * Holds the terms text with its current version and whether it was accepted; version and
 * acceptance stay mutable after construction.
 */
package pl.jaldevo.model;

public class TermsResult {
	
	public int currentVersion;
	
	public final String terms;
	
	public boolean accepted;
	
	public TermsResult(int currentVersion, String terms, boolean accepted) {
		this.currentVersion = currentVersion;
		this.terms = terms;
		this.accepted = accepted;
	}

	@Override
	public String toString() {
		return "TermsResult [currentVersion=" + currentVersion + ", terms=" + terms + ", accepted=" + accepted + "]";
	}

}
