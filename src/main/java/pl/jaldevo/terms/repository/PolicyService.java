package pl.jaldevo.terms.repository;

/**
 * Holds the CMS policy text the web service returns.
 */
public class PolicyService {

	public static final class Policy {

		private final String text;

		/**
		 * Private, so instances come only from of(text).
		 */
		private Policy(String text) {
			this.text = text;
		}

		public static Policy of(String text) {
			return new Policy(text);
		}
	}
}
