package pl.jaldevo.model;

/**
 * Rodzaj repertuaru (typ wydarzenia): nazwa i id w systemie
 */
public class RepertoireType {

	public final String name;
	public final int id;

	/**
	 * Both fields are final, so a type never changes after construction.
	 */
	public RepertoireType(String name, int id) {
		this.name = name;
		this.id = id;
	}
}
