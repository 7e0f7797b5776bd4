/*
 * Contract for objects that render themselves as a JSON string.
 */
package pl.jaldevo.model;

import org.json.JSONException;

public interface SerializableToJson {

	public String toJson() throws JSONException;

}
