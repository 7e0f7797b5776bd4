/*
 * Turns one room-plan JSON object into the matching element subclass by its object_type. Sections
 * become the new-layout variant when newRoom is set, so their rectangles must still be supplied
 * separately.
 */
package pl.jaldevo.model.room;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomElementFactory {

  // zwraca element sali albo null dla nieznanego typu
  public static RoomElement createFromJson(JSONObject json, boolean newRoom) throws JSONException {
    String type = json.getString("object_type");

    if (type.equals("section")) {
      return createSection(json, newRoom);
    } else if (type.equals("rowName")) {
      return new Row(json, newRoom);
    } else if (type.equals("seat")) {
      return new Seat(json, newRoom);
    }

    return null;
  }

  private static Section createSection(JSONObject json, boolean newRoom) throws JSONException {
    // A NewRoomSection always receives newRoom as true here.
    if (newRoom) {
      return new NewRoomSection(json, newRoom);
    }

    return new Section(json, newRoom);
  }
}
