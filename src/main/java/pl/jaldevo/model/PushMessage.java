/*
 * Stored push message made of text, an optional extra content id and a time in milliseconds. It
 * converts to and from JSON and formats its time for display. Natural ordering puts the newest
 * message first.
 */
package pl.jaldevo.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

public class PushMessage implements SerializableToJson, Serializable, Comparable<PushMessage> {

    private static final long serialVersionUID = 23423134728395679L;
    public static final String EXTRA_CONTENT_ID = "extra_content_id";
    public static final String MESSAGE = "message";
    public static final String TIME = "time";
    private String message;
    private long timeMillis;
    private String extraContentId;

    public PushMessage(String message, String extraContentId, long timeMillis) {
        super();
        this.message = message;
        this.extraContentId = extraContentId;
        this.timeMillis = timeMillis;
    }

    /**
     * Message and time are required, because getString and getLong throw when a key is missing.
     * The extra id is optional: optString returns "" when it is absent.
     */
    private PushMessage(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        this.message = jsonObject.getString(MESSAGE);
        this.extraContentId = jsonObject.optString(EXTRA_CONTENT_ID);
        this.timeMillis = jsonObject.getLong(TIME);
    }

    public static PushMessage parse(String json) throws JSONException {
        return new PushMessage(json);
    }

    @Override
    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(MESSAGE, message);
        jsonObject.put(EXTRA_CONTENT_ID, extraContentId);
        jsonObject.put(TIME, timeMillis);
        return JSONValue.toJSONString(jsonObject);
    }

    public String getMessage() {
        return message;
    }

    /**
     * Shows only the time when the message's day is later than yesterday's, which covers today and
     * later. Otherwise it shows day and month. The year test handles the new-year case: on the
     * first day of a year, yesterday belongs to the previous year, so a message from today has a
     * later year and still gets the time-only form.
     */
    public String getTimeString() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Date date = new Date(timeMillis);
        Calendar msgDate = Calendar.getInstance();
        msgDate.setTime(date);
        String format;
        if (msgDate.get(Calendar.YEAR) >= yesterday.get(Calendar.YEAR)
                && (msgDate.get(Calendar.YEAR) != yesterday.get(Calendar.YEAR) || msgDate.get(Calendar.DAY_OF_YEAR) > yesterday.get(Calendar.DAY_OF_YEAR))) {
            format = "HH:mm";
        } else {
            format = "dd MMM";
        }

        // SimpleDateFormat uses the device's default locale and time zone, so month names and
        // hours follow device settings.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtraContentId() {
        return extraContentId;
    }

    public void setExtraContentId(String extraContentId) {
        this.extraContentId = extraContentId;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    /**
     * The long millisecond value is boxed and accepted by format as a Number holding milliseconds.
     */
    public String getLongTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        return sdf.format(timeMillis);
    }

    /**
     * The arguments are reversed so that a larger timeMillis sorts first; equal times compare as
     * 0.
     */
    @Override
    public int compareTo(PushMessage another) {
        return Long.compare(another.timeMillis, timeMillis);
    }
}
