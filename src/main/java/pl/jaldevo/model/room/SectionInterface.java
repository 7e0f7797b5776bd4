/*
 * A common type for section list entries that requires only toString.
 */
package pl.jaldevo.model.room;

public interface SectionInterface {
    @Override
    public String toString();
}
