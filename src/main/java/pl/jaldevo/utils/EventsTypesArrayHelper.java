/*
 * Returns repertoire types read from a JSON array stored under "types_array" in the app's shared
 * preferences. When nothing is stored, it returns EventTypeDrawableProvider's list instead.
 */
package pl.jaldevo.utils;

import android.content.Context;

import com.jalvito.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.jaldevo.App;
import pl.jaldevo.EventTypeDrawableProvider;
import pl.jaldevo.model.RepertoireType;

public class EventsTypesArrayHelper {
    public static ArrayList<RepertoireType> getSavedTypes(Context context) {
        ArrayList<RepertoireType> localTypes = new ArrayList<RepertoireType>();
        String types = context.getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE).getString("types_array", null);
        if (types != null) {
            try {
                JSONArray array = new JSONArray(types);
                int count = array.length();
                // Each element needs a string "name" and an int "id"; for example,
                // [{"name":"Opera","id":3}] yields one RepertoireType.
                for (int a = 0; a < count; a++) {
                	JSONObject object = array.getJSONObject(a);
                	String name = object.getString("name");
                	int id = object.getInt("id");
                	localTypes.add(new RepertoireType(name, id));
                }
            } catch (JSONException e) {
                LogUtil.logE(e);
            }
        } else {
            localTypes = EventTypeDrawableProvider.getInstance().getTypes();
        }

        return localTypes;
    }
}
