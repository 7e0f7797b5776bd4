/*
 * Application subclass that, at start, stores the application context in a static field,
 * initialises the event-type drawable provider, loads typefaces from assets and reads the device's
 * ANDROID_ID. Other code reads these values through static getters. The custom typeface getters
 * fall back to the regular, bold and medium asset faces when the optional custom fonts failed to
 * load. It also holds one current TicketsCart, replaced each time one is created. checkVersion
 * compares the downloaded version result with the installed version code and shows either a
 * blocking dialog or an optional update dialog.
 */
package pl.jaldevo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;

import com.jalvito.util.DialogUtil;

import pl.jaldevo.activity.HomeActivity;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.model.room.TicketsCart;

public class App extends Application {

    public static String PREFERENCES_NAME = "bilety24prefs";

    public static Typeface FONT_HELVETICA_NEUE;
    public static Typeface FONT_HELVETICA_NEUE_BOLD;
    public static Typeface FONT_HELVETICA_NEUE_MEDIUM;

    public static Typeface FONT_CUSTOM_NORMAL;
    public static Typeface FONT_CUSTOM_BOLD;
    public static Typeface FONT_CUSTOM_MEDIUM;

    /**
     * 1 * 60 * 1000 = 60,000 milliseconds, which is one minute.
     */
    public static final long INTERVAL = 1 * 60 * 1000;

    /**
     * Cached ANDROID_ID, filled in onCreate, or lazily by getMobileId if it is read earlier or the
     * first lookup returned null.
     */
    private static String MOBILE_ID;

    private static final String MOBILE_ID_PREF_KEY = "mobile_id";

    private static Context context;

    private static TicketsCart ticketsCart;

    /**
     * Calls initMobileId again while the value is null, so a null answer from Settings is retried
     * on every call; this needs the static context to be set already.
     */
    public static String getMobileId() {
        if (MOBILE_ID == null) {
            initMobileId();
        }
        return MOBILE_ID;
    }

    /**
     * Replaces any previous cart; getTicketsCart returns this one until the next call, and null
     * before the first call.
     */
    public static TicketsCart createTicketsCart(int repertoireId, int maximumTicketsCount) {
        ticketsCart = new TicketsCart(repertoireId, maximumTicketsCount);
        return ticketsCart;
    }

    public static TicketsCart getTicketsCart() {
        return ticketsCart;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the other steps, because EventTypeDrawableProvider, initMobileId and
        // LoginManager's static initializer all read this static context.
        context = getApplicationContext();
        EventTypeDrawableProvider.init(context);

        initializeFonts(context);
        initMobileId();
    }

    private static void initMobileId() {
        MOBILE_ID = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private static void initializeFonts(Context context) {
        FONT_HELVETICA_NEUE = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        FONT_HELVETICA_NEUE_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        FONT_HELVETICA_NEUE_MEDIUM = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        // The custom fonts are optional: if one asset fails to load, the field for that weight and
        // the ones after it stay null, and the getters below substitute the asset faces loaded
        // above.
        try {
            FONT_CUSTOM_NORMAL = Typeface.createFromAsset(context.getAssets(), "fonts/Novecentowide-Normal.otf");
            FONT_CUSTOM_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/Novecentowide-Bold.otf");
            FONT_CUSTOM_MEDIUM = Typeface.createFromAsset(context.getAssets(), "fonts/Novecentowide-Medium.otf");
        } catch (Exception e) {
            //do nothing if Novecentowide-Normal.otf is missing
        }
    }

    /**
     * Falls back separately for each weight, so a partially loaded custom family mixes custom and
     * fallback faces.
     */
    public static Typeface getCustomNormalTf() {
        return FONT_CUSTOM_NORMAL == null ? FONT_HELVETICA_NEUE : FONT_CUSTOM_NORMAL;
    }

    public static Typeface getCustomBoldTf() {
        return FONT_CUSTOM_BOLD == null ? FONT_HELVETICA_NEUE_BOLD : FONT_CUSTOM_BOLD;
    }

    public static Typeface getCustomMediumTf() {
        return FONT_CUSTOM_MEDIUM == null ? FONT_HELVETICA_NEUE_MEDIUM : FONT_CUSTOM_MEDIUM;
    }

    /**
     * The dialog listeners in checkVersion cast this context to Activity, so it must hold the
     * current Activity whenever checkVersion runs.
     */
    public static void setContext(Context context) {
        App.context = context;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Does nothing until VersionProvider has a result. If the result says this build is not
     * compatible, it shows a dialog whose two buttons both end the activity with
     * EXIT_APP_RESULT_CODE, one of them opening the store page first. Otherwise, if the server
     * version number exceeds the installed version code, it shows an optional update dialog. For
     * example, versionNumber 72 against an installed 71 offers the update, and 71 shows nothing.
     */
    public static void checkVersion() {
        GetVersionResult getVersionResult = VersionProvider.getInstance().getResult();
        if (getVersionResult == null) {
            return;
        }

        Integer versionCode = null;
        try {
            versionCode = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (!getVersionResult.compability) {
            CustomOnClickListener closeListener = new CustomOnClickListener() {
                @Override
                public void onClick() {
                    ((Activity) App.getContext()).setResult(HomeActivity.EXIT_APP_RESULT_CODE);
                    ((Activity) App.getContext()).finish();
                }
            };
            CustomOnClickListener marketListener = new CustomOnClickListener() {
                @Override
                public void onClick() {
                    Uri uri = Uri.parse("market://details?id=" + App.getContext().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    App.getContext().startActivity(intent);
                    ((Activity) App.getContext()).setResult(HomeActivity.EXIT_APP_RESULT_CODE);
                    ((Activity) App.getContext()).finish();
                }
            };
            DialogUtil.showUnsupportedVersionDialogB24(App.getContext(),
                    App.getContext().getResources().getString(R.string.unsupported_version_info),
                    App.getContext().getResources().getString(R.string.unsupported_version_label),
                    marketListener,
                    closeListener);
        } else if (getVersionResult.versionNumber > versionCode) {
            CustomOnClickListener marketListener = new CustomOnClickListener() {
                @Override
                public void onClick() {
                    Uri uri = Uri.parse("market://details?id=" + App.getContext().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    App.getContext().startActivity(intent);
                }
            };
            DialogUtil.showYesNoDialogB24(App.getContext(),
                    App.getContext().getResources().getString(R.string.new_version_info),
                    App.getContext().getResources().getString(R.string.new_version_label),
                    marketListener);
        }
    }
}
