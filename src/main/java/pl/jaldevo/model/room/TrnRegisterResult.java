/*
 * Reads the session id found at result.info.session_id in a register response; a missing key makes
 * the constructor throw JSONException.
 */
package pl.jaldevo.model.room;

import org.json.JSONException;
import org.json.JSONObject;

public class TrnRegisterResult {

    private final String sessionId;

    public TrnRegisterResult(String txt) throws JSONException {
        JSONObject root = new JSONObject(txt);
        JSONObject result = root.getJSONObject("result");
        JSONObject info = (JSONObject) result.get("info");
        sessionId = info.getString("session_id");
    }

    public String getSessionId() {
        return sessionId;
    }
}
