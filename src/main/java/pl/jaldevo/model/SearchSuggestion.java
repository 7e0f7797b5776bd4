package pl.jaldevo.model;

/**
 * Podpowiedź w polu wyszukiwania miejsca: konkretne miejsce albo bieżąca lokalizacja
 */
public class SearchSuggestion {

	public enum SearchSuggestionType {
		PLACE, CURRENT_LOCATION
	}

	/**
	 * toString returns name for both types, so CURRENT_LOCATION also needs a displayable name.
	 */
	public final SearchSuggestionType type;
	public final String name;

	public SearchSuggestion(SearchSuggestionType type, String name) {
		this.type = type;
		this.name = name;
	}

	/** The suggestion list writes this text into the search box. */
	@Override
	public String toString() {
		return name;
	}
}
