/*
 * Keeps the logged-in user id and login email in static fields mirrored to the app's shared
 * preferences, loading both once when the class is first used. The static initializer reads App's
 * context, so nothing may touch this class before App.onCreate has set it. A user id of 0 means
 * logged out.
 */
package pl.jaldevo;

import android.content.Context;
import android.content.SharedPreferences;

import pl.jaldevo.database.DatabaseHelper;

public class LoginManager {

    private static int userId;
    private static String userLogin = "";

    static {
        loadPersistentLoginData();
    }

    /**
     * Switching to a different id first logs out, which deletes the previous user's tickets;
     * logging in again with the same id keeps them. Calling login(0) ends logged out with the
     * stored id removed.
     */
    public static void login(int userId) {
        if (userId != LoginManager.userId) {
            logout();
        }

        LoginManager.userId = userId;

        savePersistentLoginData();
    }

    /**
     * A null email is ignored and the previous one is kept.
     */
    public static void saveEmail(String email) {
        if (email != null) {
            LoginManager.userLogin = email;
            final SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SavedPrefsModel.USER_LOGIN, userLogin);
            editor.commit();
        }
    }

    public static String getEmail() {
        return userLogin;
    }

    /**
     * Tickets are cleared before the id is reset because clearTicketsById needs the old id; the
     * saved email is left in place.
     */
    public static void logout() {
        final DatabaseHelper databaseHelper = new DatabaseHelper(App.getContext());
        if (isLogged()) {
            databaseHelper.clearTicketsById(getUserId());
        }
        clearLoginData();
        clearPersistentLoginData();
    }

    public static boolean isLogged() {
        return userId != 0;
    }

    public static int getUserId() {
        return userId;
    }

    private static void clearLoginData() {
        userId = 0;
    }

    private static void savePersistentLoginData() {
        if (!isLogged()) {
            clearPersistentLoginData();
            return;
        }
        SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SavedPrefsModel.USER_ID, userId);
        editor.commit();
    }

    private static void loadPersistentLoginData() {
        SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        userId = prefs.getInt(SavedPrefsModel.USER_ID, 0);
        userLogin = prefs.getString(SavedPrefsModel.USER_LOGIN, "");
    }

    private static void clearPersistentLoginData() {
        SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(SavedPrefsModel.USER_ID);
        editor.commit();
    }

    public class SavedPrefsModel {
        public static final String USER_ID = "user_id";
        public static final String USER_LOGIN = "userLogin";
    }
}
