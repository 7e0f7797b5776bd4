/*
 * Read-only view of an event exposing its room name and its event type id.
 */
package pl.jaldevo.model;

public interface EventParameters {
    String getRoomName();
    int getEventTypeId();
}
