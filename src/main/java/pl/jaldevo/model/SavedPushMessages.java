/*
 * Keeps received push messages as a JSON array string in the app's shared preferences.
 * readFromStorage parses and sorts a snapshot. addFromIntent and remove change the list and then
 * write the whole list back, so each save replaces whatever another instance stored earlier. size
 * and get give indexed access to the sorted snapshot.
 */
package pl.jaldevo.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONValue;

import pl.jaldevo.App;

public class SavedPushMessages implements SerializableToJson {

	private static final String PREFERENCE_NAME = "SavedPushMessages";

	private List<PushMessage> messages;

	/**
	 * Empty or missing JSON gives an empty list; if parsing fails partway, the messages read
	 * before the failing element are kept.
	 */
	private SavedPushMessages(String messagesJson) {
		messages = new ArrayList<PushMessage>();
		if(!TextUtils.isEmpty(messagesJson)) {
			try {
				parseJson(messagesJson);
			} catch (Exception e) {

			}
		}
		Collections.sort(messages);
	}

	private void parseJson(String messagesJson) throws JSONException {
		JSONArray array = new JSONArray(messagesJson);
		for(int i = 0; i < array.length(); i++) {
			// Each array element is a string holding one message's JSON, which matches what toJson
			// writes.
			messages.add(PushMessage.parse(array.getString(i)));
		}
	}

	public static SavedPushMessages readFromStorage(Context context) {
		String json = context.getSharedPreferences(App.PREFERENCES_NAME, 0).getString(PREFERENCE_NAME, "");
		return new SavedPushMessages(json);
	}

	public void saveToPreferences(Context context) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(App.PREFERENCES_NAME, 0).edit();
			editor.putString(PREFERENCE_NAME, toJson());
			editor.commit();
		} catch (Exception e) {

		}
	}

	@Override
	public String toJson() throws JSONException {
		JSONArray array = new JSONArray();
		for(PushMessage message : messages) {
			array.put(message.toJson());
		}
		return JSONValue.toJSONString(array);
	}

	public static void addFromIntent(Context context, Intent intent) {
		SavedPushMessages saved = SavedPushMessages.readFromStorage(context);
		long timestamp = Calendar.getInstance().getTimeInMillis();
		// The new message is appended with the current time in milliseconds and is not re-sorted
		// until the next read from storage.
		saved.messages.add(new PushMessage(intent.getStringExtra("message"), intent.getStringExtra("aid"), timestamp));

		saved.saveToPreferences(context);
	}

	public int size() {
		return messages.size();
	}

	public PushMessage get(int position) {
		return messages.get(position);
	}

	public void remove(Context context, PushMessage message) {
		messages.remove(message);

		saveToPreferences(context);
	}

}
