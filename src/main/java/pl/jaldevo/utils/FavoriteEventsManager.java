/*
 * Keeps the user's favorite events in a lazily created singleton that mirrors one
 * shared-preferences string. The constructor loads that string into two parallel lists, one of
 * Events and one of their repertoire ids as strings. Each add or remove updates both lists, then
 * rewrites the whole string. Membership is checked against the id list, so an event whose
 * repertoireId is already stored is never added twice.
 */
package pl.jaldevo.utils;

import android.content.Context;

import com.jalvito.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.jaldevo.App;
import pl.jaldevo.model.Event;

public class FavoriteEventsManager {

    private static final String KEY_EVENT = "favoriteEvents";
    private static FavoriteEventsManager instance;
    private List<String> favoriteEventsIds;
    private List<Event> favoriteEvents;

    private FavoriteEventsManager() {
        loadFavorities();
    }

    /**
     * The first call reads preferences, so App's context must be available by then.
     */
    public static FavoriteEventsManager getInstance() {
        if (instance == null) {
            instance = new FavoriteEventsManager();
        }
        return instance;
    }

    
    /**
     * The stored form is event JSON objects joined by "|", so "{...}|{...}" gives two events.
     */
    private void loadFavorities() {
        String storedEvents = App.getContext().getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_EVENT, "");

        // Only a "|" that starts a new object separates events; one inside a text value is kept.
        String[] eventStrings = storedEvents.split("\\|(?=\\{\")");

        favoriteEventsIds = new ArrayList<String>();
        favoriteEvents = new ArrayList<Event>();

        // Splitting an empty string yields one empty piece, so this check skips parsing when
        // nothing is stored.
        if (storedEvents.length() > 0) {
            for (String eventString : eventStrings) {
                try {
                    favoriteEvents.add(JsonParser.parseEvent(new JSONObject(eventString)));
                    // The id is added only after parsing succeeds, which keeps both lists aligned;
                    // an entry that fails to parse is logged and dropped.
                    favoriteEventsIds.add(favoriteEvents.get(favoriteEvents.size() - 1).repertoireId + "");
                } catch (JSONException e) {
                    LogUtil.logE(e);
                }
            }
        }
    }

    private void saveFavorities() {
        StringBuilder sb = new StringBuilder();
        for (Event e : favoriteEvents) {
            sb.append(e.toJSON());
            sb.append("|");
        }

        String favoriteEventJSON = sb.toString();
        // Drops the trailing separator; with no events the string stays empty, which loading
        // treats as no favorites.
        if (favoriteEventJSON.length() > 1)
            favoriteEventJSON = favoriteEventJSON.substring(0, favoriteEventJSON.length() - 1);

        // commit writes synchronously, so the saved string is on disk before the method returns.
        App.getContext().getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(KEY_EVENT, favoriteEventJSON).commit();
    }

    public void addEvent(Event event) {
        if (!favoriteEventsIds.contains(event.repertoireId + "")) {
            favoriteEventsIds.add(event.repertoireId + "");
            favoriteEvents.add(event);
            saveFavorities();
        }
    }

    public void removeEvent(Event event) {
        String id = event.repertoireId + "";
        if (favoriteEventsIds.contains(id)) {
            // remove on a List<String> removes the matching id, not an index.
            favoriteEventsIds.remove(id);
            for (int a = 0; a < favoriteEvents.size(); a++) {
                if ((favoriteEvents.get(a).repertoireId + "").equals(id)) {
                    favoriteEvents.remove(a);
                    break;
                }
            }
            saveFavorities();
        }
    }

    public boolean checkEvent(Event event) {
        return favoriteEventsIds.contains(event.repertoireId + "");
    }

    public boolean toggleEvent(Event event) {
        if (!favoriteEventsIds.contains(event.repertoireId + "")) {
            addEvent(event);
        } else {
            removeEvent(event);
        }

        // Returns the new state: true after adding, false after removing.
        return checkEvent(event);
    }

    /**
     * Returns the live id list, so changes made by callers alter membership checks without being
     * saved.
     */
    public List<String> getFavoritiesIds() {
        return favoriteEventsIds;
    }

    // Returns a copy so callers cannot modify the stored list
    public List<Event> getFavoritiesEvents() {
        return new ArrayList<Event>(favoriteEvents);
    }
}
