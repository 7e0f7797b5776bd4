/*
 * Common base for serializable, mutually comparable elements that carry a distance.
 */
package pl.jaldevo.model;

import java.io.Serializable;

public abstract class SerializableElementWithDistance implements ElementWithDistance, Serializable, Comparable<SerializableElementWithDistance> {

}
