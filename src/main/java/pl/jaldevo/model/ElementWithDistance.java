/*
 * Contract for items carrying a nullable Float distance that callers can read and set.
 */
package pl.jaldevo.model;

public interface ElementWithDistance {
    Float getDistance();

    void setDistance(Float distance);
}
