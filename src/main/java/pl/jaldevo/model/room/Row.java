/*
 * A room element for a row, holding the id of the section it belongs to and painted in a fixed
 * grey.
 */
package pl.jaldevo.model.room;

import android.graphics.Paint;

import org.json.JSONException;
import org.json.JSONObject;

public class Row extends RoomElement {

    private final String sectionId;

    public Row(JSONObject jsonSeat, boolean newRoom) throws JSONException {
        super(jsonSeat, newRoom);
        sectionId = jsonSeat.getString("object_section_id");
        paint = new Paint();
        paint.setColor(0xff666666);
    }

    public String getSectionId() {
        return sectionId;
    }
}
