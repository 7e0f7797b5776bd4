/*
 * Lets the user pick a seller, switch event types on or off, choose how often hints appear, and
 * reach account update or deletion, saving each choice in the app's private SharedPreferences.
 * onCreate builds the type switch rows and the seller spinner from stored values. When no default
 * seller is configured, it also refreshes the seller list from the web service at most once a day
 * through UpdateInstitutionList. Spinner and switch listeners set filtersChanged, onPause writes
 * the checked types back as a JSON array, and finish() returns filtersChanged to the caller.
 * onResume recomputes the login-dependent buttons and registers a version listener.
 */
package pl.jaldevo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvito.util.AsyncTaskWithDialogs;
import com.jalvito.util.CancalableAsyncTaksWithDialogs;
import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.EventTypeDrawableProvider;
import pl.jaldevo.LoginManager;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.adapter.SellerNamesSpinnerAdapter;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.model.MobileDealer;
import pl.jaldevo.model.RepertoireType;
import pl.jaldevo.model.apiinput.GetMobileDealersInput;
import pl.jaldevo.utils.CheckVersionUtil;
import pl.jaldevo.utils.FontUtils;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.PropertiesUtil;
import pl.jaldevo.utils.WebServiceClient;

public class SettingsActivity extends AppCompatActivity {

    /**
     * refreshSellerSpinnerSelection treats position 0 of this spinner as all sellers and position
     * n+1 as the n-th name in the stored SELLER_NAMES list.
     */
    private Spinner mSellerName;
    /**
     * Holds one inflated row per event type; each row is tagged with its RepertoireType and
     * contains a switch_type CompoundButton, which onPause and deleteAccount read back.
     */
    private LinearLayout mSwitchesContainer;
    /**
     * Configured default seller ids; an empty value means the user picks a seller on this screen,
     * any other value hides the seller picker.
     */
    private String sellerId;
    /**
     * Request code used to start UpdateAccountActivity; onActivityResult also compares the
     * returned result code against this value.
     */
    public static final int UPDATE_DATA_ACTIVITY = 225;
    public static final String FILTERS_CHANGED = "filtersChanged";
    /**
     * Set when the user changes the seller or any type switch, and returned to the caller under
     * FILTERS_CHANGED by finish().
     */
    private boolean filtersChanged;
    private SellerNamesSpinnerAdapter spinnerAdapter;
    /**
     * Raised before a programmatic setSelection so the onItemSelected callback that follows clears
     * it instead of marking filtersChanged.
     */
    private boolean selectedProgramatically;
    /**
     * preference key holding the time of the last institution list update
     */
    public static final String INSTITUTIONS_UPDATED = "institutionsUpdated";
    private View hintSetting;
    private CompoundButton hintSwitch;
    private TextView hintSwitchLabel;

    /**
     * Preference keys shared by the seller spinner, the type cache and the list of selected types.
     */
    public class PreferencesModel {

        /**
         * Key for the JSON array of all known types written by cacheTypes.
         */
        public static final String CACHED_TYPES = "cashed_types";
        public static final String LAST_CACHE_TIME = "cache_time";
        public static final String ID = "id";
        public static final String NAME = "name";
        /**
         * Key for the JSON array of checked types written by onPause; whether this key exists
         * decides the default switch state in initTypesViews.
         */
        public static final String TYPES_ARRAY = "types_array";
        public static final String SELLER_NAME = "seller_name";
        public static final String SELLER_NAMES = "seller_names";
    }


    /**
     * Registered on VersionProvider in onResume; a successful version fetch runs CheckVersionUtil
     * against this screen, and errors are ignored.
     */
    private VersionProvider.OnGetVersionCompletedListener mOnVersionListener =
            new VersionProvider.OnGetVersionCompletedListener() {
                @Override
                public void onGetVersionSuccess(GetVersionResult result) {
                    CheckVersionUtil.checkVersion(SettingsActivity.this);
                }

                @Override
                public void onGetVersionError(Exception ex) {
                }
            };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout is set up because its empty or non-empty value chooses which
        // sections are shown further down.
        sellerId = PropertiesUtil.readProperty("defaultSellerIds");

        setContentView(R.layout.activity_settings);

        mSellerName = (Spinner) findViewById(R.id.edit_text_seller_name);
        mSwitchesContainer = (LinearLayout) findViewById(R.id.types_container);

        // Boolean.parseBoolean yields true only for a case-insensitive "true", so any other value,
        // including null, disables the type filter.
        boolean enableTypeFilter = Boolean.parseBoolean(PropertiesUtil.readProperty("enableTypesFilter"));

        // show types filter
        if (enableTypeFilter) {
            initTypesViews(EventTypeDrawableProvider.getInstance().getTypes());
        } else {
            findViewById(R.id.types_filter_layout).setVisibility(View.GONE);
        }

        initListeners();

        ViewGroup settings_parent = (ViewGroup) findViewById(R.id.settings_parent);
        settings_parent.requestFocus();

        FontUtils.setFont(settings_parent, App.FONT_HELVETICA_NEUE);

        initSellerNameSpinner();
        initHintSwitch();

        if (sellerId.equals("")) {

            initSellerNameSpinner();

            // refresh the institution list at most once a day
            long lastRefreshDate = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(INSTITUTIONS_UPDATED, 0);
            // 24 hours in milliseconds: 60 * 60 * 24 * 1000 = 86,400,000, which fits in an int
            // before being widened to long.
            long oneDay = 60 * 60 * 24 * 1000;
            // With no stored timestamp the default 0 is always more than a day old, so the first
            // run always refreshes.
            if (lastRefreshDate < (new Date().getTime() - oneDay)) {

                UpdateInstitutionList updateInstitutions = new UpdateInstitutionList(this);
                // Runs on the thread pool so it does not queue behind other AsyncTasks on the
                // default serial executor.
                updateInstitutions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

        } else {
            // hide selection container

            View parent = (View) mSellerName.getParent();

            // Hides the whole row that contains the spinner, not only the spinner.
            parent.setVisibility(View.GONE);

            // hide "other settings header" if there are no types to show (types filter disabled)
            if (!enableTypeFilter) {
                findViewById(R.id.other_settings_header).setVisibility(View.GONE);
            }
        }

        // set up custom font for action bar title
        int titleId = this.getResources().getIdentifier("action_bar_title", "id", "android");
        // getIdentifier returns 0 when the platform has no action_bar_title id, and findViewById
        // can still return null when this window has no such view, so both cases are checked.
        if (titleId != 0) {
            TextView title = (TextView) findViewById(titleId);
            if (title != null) {
                title.setTypeface(App.getCustomMediumTf());
            }
        }
    }

    /**
     * The stored state is applied before the listener is attached, so the initial setChecked does
     * not write the preference back.
     */
    private void initHintSwitch() {
        hintSetting = findViewById(R.id.hint_setting);
        hintSwitch = (CompoundButton) hintSetting.findViewById(R.id.switch_type);
        updateHintSwitchLayout();

        hintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences sp = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("hint_show_hints", isChecked);
                edit.commit();
                // This calls setChecked with the value just committed; because the state is
                // unchanged, the listener does not fire again.
                updateHintSwitchLayout();
            }
        });
    }

    /**
     * Copies the hint_show_hints preference (default false) onto the switch and its label: true
     * shows the "always" label, false the "once" label.
     */
    private void updateHintSwitchLayout() {
        hintSwitchLabel = (TextView) hintSetting.findViewById(R.id.label_switch_row);
        boolean hintsShow = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("hint_show_hints", false);
        hintSwitch.setChecked(hintsShow);
        if (hintsShow) {
            hintSwitchLabel.setText(R.string.label_show_hints_always);
        } else {
            hintSwitchLabel.setText(R.string.label_show_hints_once);
        }

        // only when the layout uses real Switch widgets
        if(findViewById(R.id.switch_present) != null){
            if (hintsShow) {
                ((Switch) hintSwitch).setSwitchTextAppearance(this, R.style.SwitchOnTextAppearance);
            }
            else {
                ((Switch) hintSwitch).setSwitchTextAppearance(this, R.style.SwitchOffTextAppearance);
            }
        }
    }

    /**
     * Creates a fresh adapter on every call, attaches the selection listener only once (guarded by
     * getOnItemSelectedListener), then restores the saved seller.
     */
    private void initSellerNameSpinner() {

        spinnerAdapter = new SellerNamesSpinnerAdapter(this);
        mSellerName.setAdapter(spinnerAdapter);

        if (mSellerName.getOnItemSelectedListener() == null) {
            mSellerName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SharedPreferences sp = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    String sellerName = ((SellerNamesSpinnerAdapter) mSellerName.getAdapter()).getItem(position);
                    // ALL_SELLERS is stored as null; putString with null removes the key, so later
                    // reads fall back to the null default and select position 0.
                    edit.putString(PreferencesModel.SELLER_NAME, spinnerAdapter.ALL_SELLERS.equals(sellerName) ? null : sellerName);
                    edit.commit();
                    // Only user-driven selections count as a filter change; the programmatic
                    // selection made by refreshSellerSpinnerSelection just clears the flag.
                    if (!selectedProgramatically) {
                        filtersChanged = true;
                    } else {
                        selectedProgramatically = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        refreshSellerSpinnerSelection();
    }

    /**
     * Maps the saved SELLER_NAME to a spinner position: null, empty, ALL_SELLERS or a name missing
     * from the stored list select 0; otherwise the list index plus one is used, e.g. names [A, B,
     * C] with B saved gives position 2.
     */
    private void refreshSellerSpinnerSelection() {

        SharedPreferences sp = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String sellerName = sp.getString(PreferencesModel.SELLER_NAME, null);
        selectedProgramatically = true;
        if (sellerName == null || sellerName.equals("") || sellerName.equals(spinnerAdapter.ALL_SELLERS)) {
            mSellerName.setSelection(0);
        } else {
            // The list is parsed from SELLER_NAMES, with an empty string as the default when no
            // list has been saved.
            List<String> sellerNames = JsonParser.parseSellerNames(sp.getString(PreferencesModel.SELLER_NAMES, ""));
            if (sellerNames.contains(sellerName)) {
                mSellerName.setSelection(1 + sellerNames.indexOf(sellerName));
            } else {
                mSellerName.setSelection(0);
            }

        }

    }

    /**
     * Called after a new seller list is saved: the adapter reloads its values, the view redraws,
     * and the saved selection is reapplied against the new order.
     */
    private void updateSellerNamesSpinner() {

        spinnerAdapter.refreshValues();

        spinnerAdapter.notifyDataSetChanged();
        refreshSellerSpinnerSelection();
    }

    /**
     * The action bar home button goes through the overridden finish(), so filtersChanged is
     * returned here as on any other exit.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds types from the CACHED_TYPES JSON; a missing key gives an empty list, and a
     * JSONException is logged and returns the entries read before the bad one.
     */
    private ArrayList<RepertoireType> loadTypesFromCache() {
        ArrayList<RepertoireType> types = new ArrayList<RepertoireType>();

        SharedPreferences sp = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);

        String typesJson = sp.getString(PreferencesModel.CACHED_TYPES, null);

        if (typesJson != null) {
            try {
                JSONArray jArray = new JSONArray(typesJson);

                for (int i = 0, size = jArray.length(); i < size; i++) {
                    JSONObject typeObj = jArray.getJSONObject(i);
                    String name = typeObj.getString(PreferencesModel.NAME);
                    int id = typeObj.getInt(PreferencesModel.ID);
                    RepertoireType type = new RepertoireType(name, id);
                    types.add(type);
                }
            } catch (JSONException jsone) {
                LogUtil.logE(jsone);
            }
        }

        return types;
    }

    /**
     * A null result is ignored so a failed download leaves the current rows untouched; otherwise
     * rows are added and the list is cached.
     */
    public void onTypesDownloaded(ArrayList<RepertoireType> types) {
        if (types == null) {
            return;
        }

        initTypesViews(types);
        cacheTypes(types);
    }

    /**
     * Inflates one row per type and appends it to mSwitchesContainer; existing children are not
     * removed.
     */
    private void initTypesViews(ArrayList<RepertoireType> types) {

        // Checked before any writes: when the TYPES_ARRAY key has never been saved, every switch
        // starts on; otherwise only types whose id is in the saved array start on.
        boolean hadTypesPreferenceSet = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE).contains(PreferencesModel.TYPES_ARRAY);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ArrayList<Integer> ids = getSelectedIds();

        for (final RepertoireType type : types) {
            View typeRow = inflater.inflate(R.layout.layout_repertoire_type_row, null);

            TextView label = (TextView) typeRow.findViewById(R.id.label);
            label.setText(type.name);

            int color = EventTypeDrawableProvider.getInstance().getTypeColor(type.id);
            View colorView = typeRow.findViewById(R.id.settings_color);
            colorView.setBackgroundColor(color);
            // The tag carries the RepertoireType so onPause can rebuild id and name from the row.
            typeRow.setTag(type);

            mSwitchesContainer.addView(typeRow);
            CompoundButton switchTypeCompat = (CompoundButton) typeRow.findViewById(R.id.switch_type);

            // if type is in selected ids set, then switch should be set to checked
            if (ids.contains(type.id) == false) {
                switchTypeCompat.setChecked(false);
            } else {
                switchTypeCompat.setChecked(true);
            }

            // if the types preference didn't exist in SharedPreferences
            // then switches should default to a state of "on" for all of them
            // otherwise, leave them as they are
            if (hadTypesPreferenceSet == false) {
                switchTypeCompat.setChecked(true);
            }

            // Attached after the initial setChecked calls so that building the rows does not set
            // filtersChanged.
            switchTypeCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    filtersChanged = true;
                }
            });

            // only when the layout uses real Switch widgets
            if(findViewById(R.id.switch_present) != null) {

                // change the switch text appearance for the type switches on toggle
                final Switch cbs = ((Switch) switchTypeCompat);
                // A CompoundButton keeps a single change listener, so this one replaces the
                // listener above and must set filtersChanged itself.
                cbs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            cbs.setSwitchTextAppearance(SettingsActivity.this, R.style.SwitchOnTextAppearance);
                        else
                            cbs.setSwitchTextAppearance(SettingsActivity.this, R.style.SwitchOffTextAppearance);
                        filtersChanged = true;
                    }
                });

                // types not in the "selected event types" array get the "off" appearance
                if (ids.contains(type.id) == false)
                    cbs.setSwitchTextAppearance(SettingsActivity.this, R.style.SwitchOffTextAppearance);
                else
                    cbs.setSwitchTextAppearance(SettingsActivity.this, R.style.SwitchOnTextAppearance);

                // if the types preference didn't exist in SharedPreferences
                // then switches should default to a state of "on" for all of them
                // otherwise, leave them as they are according to the above if statement
                if (hadTypesPreferenceSet == false)
                    cbs.setSwitchTextAppearance(SettingsActivity.this, R.style.SwitchOnTextAppearance);
            }

        }

    }

    /**
     * Stores the full type list as [{id, name}, ...] under CACHED_TYPES, together with the current
     * time under LAST_CACHE_TIME; an entry that fails to serialise is logged and left out.
     */
    private void cacheTypes(ArrayList<RepertoireType> types) {
        SharedPreferences sp = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        // cache types
        JSONArray jArray = new JSONArray();

        for (RepertoireType type : types) {
            JSONObject typeObj = new JSONObject();
            try {
                typeObj.put(PreferencesModel.ID, type.id);
                typeObj.put(PreferencesModel.NAME, type.name);

                jArray.put(typeObj);
            } catch (JSONException jsone) {
                LogUtil.logE(jsone);
            }

        }

        edit.putString(PreferencesModel.CACHED_TYPES, jArray.toString());
        edit.putLong(PreferencesModel.LAST_CACHE_TIME, Calendar.getInstance().getTimeInMillis());
        edit.commit();
    }

    /**
     * Reads ids from the saved TYPES_ARRAY; a missing key gives an empty list, and on malformed
     * JSON the ids parsed so far are returned.
     */
    private ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        SharedPreferences sp = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);

        String jsonString = sp.getString(PreferencesModel.TYPES_ARRAY, null);
        if (jsonString != null) {
            try {
                JSONArray jArray = new JSONArray(jsonString);
                for (int i = 0, size = jArray.length(); i < size; i++) {
                    JSONObject typeObj = jArray.getJSONObject(i);
                    int id = typeObj.getInt(PreferencesModel.ID);

                    ids.add(id);
                }
            } catch (JSONException jsone) {
                LogUtil.logE(jsone);
            }
        }

        return ids;
    }

    private void initListeners() {
        View deleteAccountButton = findViewById(R.id.button_delete_account);
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount();
            }
        });

        View updateAccountButton = findViewById(R.id.button_update_account);
        updateAccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateAccount();
            }
        });
    }

    /**
     * Acts only after the user confirms: logs out, clears WebView cookies, turns every type switch
     * back on and hides the account buttons. The next onPause writes the re-checked switches to
     * TYPES_ARRAY.
     */
    protected void deleteAccount() {
        DialogUtil.showYesNoDialogB24(SettingsActivity.this, getString(R.string.delete_account_confirmation), getString(R.string.confirmation_required), new CustomOnClickListener() {

            @Override
            public void onClick() {

                LoginManager.logout();
                // clear the WebView cookies saved on the device
                CookieSyncManager.createInstance(App.getContext().getApplicationContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();

                int childCount = mSwitchesContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View row = mSwitchesContainer.getChildAt(i);
                    CompoundButton switchType = (CompoundButton) row.findViewById(R.id.switch_type);
                    // Turning on a switch that was off fires its listener, so this also sets
                    // filtersChanged.
                    switchType.setChecked(true);
                }

                checkIfShouldDisableDeleteButton();
            }
        });
    }

    private void updateAccount() {
        Intent intent = new Intent(this, UpdateAccountActivity.class);
        // The returned result code is handled in onActivityResult.
        startActivityForResult(intent, UPDATE_DATA_ACTIVITY);
    }

    /**
     * Recomputes account button visibility and re-registers this screen's version listener, since
     * either may have changed while another activity was on top.
     */
    protected void onResume() {
        super.onResume();
        App.setContext(this);
        checkIfShouldDisableDeleteButton();
        VersionProvider provider = VersionProvider.getInstance();
        provider.setListener(mOnVersionListener);
    }

    /**
     * Both account buttons are shown only while LoginManager reports a logged-in user; otherwise
     * they are removed from layout with GONE.
     */
    private void checkIfShouldDisableDeleteButton() {
        Button deleteButton = (Button) findViewById(R.id.button_delete_account);
        Button updateButton = (Button) findViewById(R.id.button_update_account);
        if (LoginManager.isLogged()) {
            deleteButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Writes only the checked rows as [{id, name}, ...] under TYPES_ARRAY, replacing the previous
     * value. With no rows, as when the type filter is disabled, an empty array is stored, and the
     * key then counts as set in initTypesViews.
     */
    protected void onPause() {
        super.onPause();

        //save prefs
        SharedPreferences sp = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        JSONArray jArray = new JSONArray();

        int childCount = mSwitchesContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View row = mSwitchesContainer.getChildAt(i);

            CompoundButton switchType = (CompoundButton) row.findViewById(R.id.switch_type);
            if (switchType.isChecked()) {

                RepertoireType type = (RepertoireType) row.getTag();

                JSONObject typeObj = new JSONObject();
                try {
                    typeObj.put(PreferencesModel.ID, type.id);
                    typeObj.put(PreferencesModel.NAME, type.name);

                    jArray.put(typeObj);
                } catch (JSONException jsone) {
                    LogUtil.logE(jsone);
                }
            }
        }

        edit.putString(PreferencesModel.TYPES_ARRAY, jArray.toString());
        // commit writes synchronously, so the selection is stored before the activity can be
        // stopped.
        edit.commit();
    }


    /**
     * Downloads the event type list from the getEventType endpoint in the background, passes it to
     * onTypesDownloaded on success and offers a retry dialog on failure.
     */
    private class GetEventTypeTask extends AsyncTaskWithDialogs<Void, Void, ArrayList<RepertoireType>> {

        public GetEventTypeTask(Activity activity) {
            super(activity, false, SettingsActivity.this.getString(R.string.loading_options));
        }

        /**
         * Any exception is logged and kept in exception, and null is returned; onPostExecute and
         * onError read that field.
         */
        protected ArrayList<RepertoireType> doInBackground(Void... params) {

            ArrayList<RepertoireType> result = null;
            try {
                String page = WebServiceClient.doPost(getMapJsonString(), "getEventType");
                result = JsonParser.parseGetEventTypeTask(page);
            } catch (Exception ex) {
                LogUtil.logE(ex);
                this.exception = ex;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<RepertoireType> result) {
            super.onPostExecute(result);
            if (exception == null) {
                onTypesDownloaded(result);
            }
        }

        @Override
        protected void onError() {
            super.onError();
            // A new task is built for each retry because an AsyncTask instance can run only once.
            CustomOnClickListener retryListener = new CustomOnClickListener() {

                @Override
                public void onClick() {
                    GetEventTypeTask getEventTypeTask = new GetEventTypeTask(GetEventTypeTask.this.activity);
                    getEventTypeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            };

            // The exact message text selects the connection-error title; every other failure is
            // reported as a server error.
            if (exception != null && "No Internet connection".equals(exception.getMessage())) {
                DialogUtil.showRetryDialogB24(SettingsActivity.this, getString(R.string.connection_error), getString(R.string.comunication_error_label), retryListener);
            } else {
                DialogUtil.showRetryDialogB24(SettingsActivity.this, getString(R.string.server_error), getString(R.string.comunication_error_label), retryListener);
            }
        }


        /**
         * The request body is a JSON object with mobile_id then checksum; LinkedHashMap keeps that
         * insertion order in the output.
         */
        private String getMapJsonString() {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("mobile_id", App.getMobileId());
            String checksum = getChecksum();
            map.put("checksum", WebServiceClient.getChecksumFromInput(checksum));

            return JSONValue.toJSONString(map);
        }


        /**
         * MD5 of the mobile id as a string; String.valueOf turns a null id into the text "null"
         * before hashing.
         */
        public String getChecksum() {
            String mobileId = App.getMobileId();

            String checksum = String.valueOf(mobileId);
            return WebServiceClient.getMD5Hash(checksum);
        }


    }

    /**
     * Keeps only non-null, non-empty names and sorts them in natural String order, which is
     * case-sensitive ("Zeta" comes before "alpha"). The names are saved with the current time
     * under INSTITUTIONS_UPDATED, which limits onCreate to one refresh per day, and the spinner is
     * then refreshed.
     */
    private void updateSellerNamesSetting(List<MobileDealer> institutions) throws JSONException {
        SharedPreferences sp = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);

        // collect non-empty institution names
        ArrayList<String> institutionNames = new ArrayList<>();
        for (MobileDealer dealer : institutions) {
            String institutionName = dealer.getSellerName();
            if (institutionName != null && !institutionName.equals("")) {
                institutionNames.add(institutionName);
            }
        }

        Collections.sort(institutionNames);

        SharedPreferences.Editor edit = sp.edit();
        edit.putString(PreferencesModel.SELLER_NAMES, JsonParser.seiralizeSellerNames(institutionNames));
        edit.putLong(INSTITUTIONS_UPDATED, new Date().getTime());
        edit.commit();
        updateSellerNamesSpinner();

    }

    /**
     * Fetches dealers from the getMobileDealers endpoint; on success their seller names are saved,
     * and on failure a retry dialog is shown.
     */
    public class UpdateInstitutionList extends CancalableAsyncTaksWithDialogs<Void, Void, List<MobileDealer>> {

        public UpdateInstitutionList(Activity activity) {
            super(activity, false, activity.getString(R.string.institutions_update_in_progress));
        }

        /**
         * Any exception is logged and stored in exception, leaving result null for onPostExecute
         * and onError to act on.
         */
        protected List<MobileDealer> doInBackground(Void... params) {
            List<MobileDealer> result = null;
            GetMobileDealersInput mobileDealersInput = new GetMobileDealersInput();
            try {
                String page = WebServiceClient.doPost(mobileDealersInput.toJson(), "getMobileDealers");
                result = JsonParser.parseGetMobileDealers(page);

            } catch (Exception ex) {
                LogUtil.logE(ex);
                this.exception = ex;
            }

            return result;
        }

        @Override
        protected void onError() {
            CustomOnClickListener retryListener = new CustomOnClickListener() {

                @Override
                public void onClick() {
                    // Each retry uses a new instance bound to the same activity, since a task
                    // cannot be executed twice.
                    UpdateInstitutionList updateInstitutionList = new UpdateInstitutionList(UpdateInstitutionList.this.activity);
                    updateInstitutionList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            };

            if (exception != null && "No Internet connection".equals(exception.getMessage())) {
                DialogUtil.showRetryDialogB24(this.activity, this.activity.getString(R.string.connection_error), activity.getString(R.string.comunication_error_label), retryListener);
            } else {
                DialogUtil.showRetryDialogB24(this.activity, this.activity.getString(R.string.server_error), activity.getString(R.string.comunication_error_label), retryListener);
            }
        }

        @Override
        protected void onPostExecute(List<MobileDealer> result) {
            super.onPostExecute(result);
            // The seller list and its timestamp are written only when the request succeeded and
            // returned a list, so a failed run leaves INSTITUTIONS_UPDATED unchanged and the next
            // onCreate tries again.
            if (this.exception == null) {
                if (result != null) {
                    try {
                        updateSellerNamesSetting(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Button visibility is recomputed whatever the outcome of the request.
            checkIfShouldDisableDeleteButton();
        }
    }

    /**
     * Every exit reports RESULT_OK with the filtersChanged flag, then plays the right-slide exit
     * transition, which has to follow super.finish().
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(FILTERS_CHANGED, filtersChanged);

        setResult(RESULT_OK, intent);
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code equal to UPDATE_DATA_ACTIVITY closes this screen through the overridden
        // finish(), so filtersChanged is still returned.
        if (resultCode == UPDATE_DATA_ACTIVITY) {
            finish();
        } else if (resultCode == HomeActivity.EXIT_APP_RESULT_CODE) {
            // pass the logout result on to the caller; this class's finish() would replace it
            setResult(HomeActivity.EXIT_APP_RESULT_CODE);
            super.finish();
        }
    }
}
