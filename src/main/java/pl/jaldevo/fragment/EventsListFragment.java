/*
 * Drives an event search screen: a phrase box, a location box with suggestions, optional from and
 * to date pickers and a QR scanner each build a SearchInput, which performSearch or
 * onQRContentLoaded hands to startDownloading, where the inner EventsDownloader posts it to the
 * web service and appends the parsed page to the list adapter. Before any search, the list shows
 * promoted events delivered through the PromotedEventsProvider listener callbacks, but only while
 * mShouldLoadPromotedEvents is still true. Scrolling to the bottom or tapping the footer requests
 * the next page of the same SearchInput. A pending scroll load sets the mDownloadPending flag,
 * which also detaches the scroll listener until that load ends. Results, input, box texts and
 * dates are saved in onSaveInstanceState and restored in onCreateView, while the last location
 * text also persists in shared preferences.
 */
package pl.jaldevo.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalvito.util.CancalableAsyncTaksWithDialogs;
import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;
import com.jalvito.utils.location.GeocoderByLocationTask;
import com.jalvito.utils.location.GeocoderTaskListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.IllegalFormatConversionException;
import java.util.List;

import pl.jaldevo.App;
import pl.jaldevo.PromotedEventsListener;
import pl.jaldevo.PromotedEventsProvider;
import pl.jaldevo.R;
import pl.jaldevo.activity.EventDetailsActivity;
import pl.jaldevo.activity.HomeActivity;
import pl.jaldevo.adapter.EventsListAdapter;
import pl.jaldevo.adapter.ListAdapterSavedInstance;
import pl.jaldevo.adapter.LocationSuggestionAdapter;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.GetEventListResult;
import pl.jaldevo.model.RepertoireType;
import pl.jaldevo.model.SearchSuggestion;
import pl.jaldevo.model.SimpleDate;
import pl.jaldevo.model.apiinput.SearchInput;
import pl.jaldevo.utils.AnswersLogger;
import pl.jaldevo.utils.B24UriParser;
import pl.jaldevo.utils.EventsTypesArrayHelper;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.PropertiesUtil;
import pl.jaldevo.utils.WebServiceClient;

public class EventsListFragment extends Fragment implements PromotedEventsListener {

    /**
     * Selects which field setDate writes; any value other than DATE_FROM writes mDateTo.
     */
    protected static final int DATE_FROM = 0;
    protected static final int DATE_TO = 1;
    /**
     * Pattern passed to SimpleDate.getString for the date buttons: abbreviated weekday, then
     * two-digit day and month and a four-digit year separated by dots.
     */
    private static final String DATE_FORMAT = "EEE, dd.MM.yyyy";

    /**
     * Feeds the location box's drop-down; created in onCreateView before initSearchboxes attaches
     * it, and asked for suggestions once the typed text has three or more characters.
     */
    private LocationSuggestionAdapter mSuggestionsAdapter;

    /**
     * Extra keys read by setNewSearchIntent; both values must be non-empty for the search to be
     * queued.
     */
    public static final String EVENT_TITLE_INTENT = "event-title";
    public static final String EVENT_CITY_INTENT = "event-city";
    /**
     * Shared-preferences key for the last location text, written on each form search and on
     * clearing the location, and read back by initLocation.
     */
    public static final String SAVED_SEARCH_LOCATION = "search_location";

    /**
     * Bundle keys written in onSaveInstanceState and read by initDates and initAdapters; results
     * and input are restored only when both of their keys are present.
     */
    private static final String INSTANCE_STATE_SAVED_SEARCH_RESULTS = "_sr";
    private static final String INSTANCE_STATE_SAVED_SEARCH_INPUT = "saved_si";
    private static final String INSTANCE_STATE_SEARCH_PHRASE = "sp";
    private static final String INSTANCE_STATE_SEARCH_LOCATION = "sl";
    private static final String INSTANCE_STATE_DATE_FROM_STRING = "dfs";
    private static final String INSTANCE_STATE_DATE_TO_STRING = "dts";
    private static final String INSTANCE_STATE_DATE_FROM_DATE = "dfd";
    private static final String INSTANCE_STATE_DATE_TO_DATE = "dtd";

    /**
     * Stays true until startDownloading runs; after that onSuccess ignores promoted events, so a
     * promoted result that arrives late cannot replace the results of a search.
     */
    private boolean mShouldLoadPromotedEvents = true;
    private EventsListAdapter mEventsAdapter;
    /**
     * Null means no bound on that side; onButtonSearchPressed sends a bound only when set, and the
     * date listeners keep the from date no later than the to date.
     */
    private SimpleDate mDateFrom, mDateTo;
    private Button mSearchButton;
    private View mFooterView, mMoreSearchboxesButton;

    private AutoCompleteTextView mSearchboxLocation;
    private EditText mSearchboxPhrase;
    private Button mButtonPickDateTo;
    private TextView mEmptyEventsListTextView, mButtonPickDateFrom;
    private ProgressBar mEmptyEventsProgressView;
    private Button mButtonClearLocation;
    private View layoutDateFrom, layoutDateTo;
    private ListView mEventsListView;
    private AbsListView.OnScrollListener listScrollListener;

    private DatePickerDialog.OnDateSetListener mOnFromDateSetListener;
    private DatePickerDialog.OnDateSetListener mOnToDateSetListener;

    /**
     * Title and city queued by setNewSearchIntent, consumed once by onResume and then set back to
     * null.
     */
    private String newSearchCity;
    private String newSearchTitle;

    /**
     * Read and written only inside synchronized blocks on the fragment; true from a
     * scroll-triggered page request until that download finishes, is cancelled or its error dialog
     * is dismissed.
     */
    private boolean mDownloadPending;
    /**
     * Follows the visibility last requested for the location and date rows; while true, scroll
     * paging is skipped and backPressed collapses the rows instead of letting the host handle
     * back.
     */
    private boolean mExtraOptionsVisible;
    /**
     * The request that paging reuses: onMoreClicked only changes its page number before each
     * further download.
     */
    private SearchInput mCurrentSearchInput;
    private View view;

    private RelativeLayout mLayoutLocation;
    private ArrayList<RepertoireType> mCurrentRepertoireTypes;
    private String mSellerName;

    /**
     * Last known position from setLastFix; while null, the nearby search shows a settings dialog
     * instead of starting reverse geocoding.
     */
    private Location mLastFix;

    /**
     * Set by performSearch when the city has to be resolved from the device position, so the
     * geocoder callback continues the search.
     */
    private boolean mPerformSearchWhenLocationAvailable;
    /**
     * Set by setNewSearchIntent; onResume runs the queued search once and clears it.
     */
    private boolean mShouldStartSearch = false;
    private boolean notScrolledToBottomYet = true;

    /**
     * Receives the results of the reverse geocoding started by startTaskGetCityNameFromLocation
     * and puts the locality into the location box.
     */
    private GeocoderTaskListener mOnReverseGeocodingComplete = new GeocoderTaskListener() {

        @Override
        public void onAddressesLoaded(List<Address> addresses) {
            // we get the list of addresses, but we can take only the first one.
            Address adress = addresses.get(0);
            String locality = adress.getLocality();
            hideKeyboard();
            mSearchboxLocation.setText(locality);
            // The search reads the box again, which now holds the locality, so the fixed nearby
            // text that started the lookup is not sent as a city.
            if (mPerformSearchWhenLocationAvailable) {
                performSearch(mSearchboxPhrase.getText().toString(), mSearchboxLocation
                        .getText()
                        .toString());
            }

        }

        @Override
        public void onAddressesLoadError(Exception e) {
            // Shows the exception message, logs it and empties the box, so the nearby text does
            // not stay in the location field.
            DialogUtil.showInfoDialogB24(getContext(), e.getMessage(), getString(R.string.localization_downloading_error));
            LogUtil.logE(e);
            mSearchboxLocation.setText("");
        }
    };
    /**
     * Casts the host to HomeActivity, so this fragment must be hosted by that activity or the cast
     * fails.
     */
    private void hideKeyboard() {
        HomeActivity activity = (HomeActivity) getActivity();
        activity.hideKeyboard();
    }

    /**
     * Starts a fresh search from the form: paging, dates, event types and seller come from the
     * fragment's state, phrase and city from the text boxes.
     */
    private View.OnClickListener onButtonSearchPressed = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The adapter is reset first so the page number read on the next line is computed from
            // the emptied adapter and not from the previous results.
            mEventsAdapter.reset();
            SearchInput si = new SearchInput();
            si.setPage(mEventsAdapter.getLatelyDownloadedPage() + 1);
            si.setCountPerPage(EventsListAdapter.PER_PAGE);

            if (mDateFrom != null) {
                // The request takes seconds as an int, so milliseconds are divided by 1000; for
                // example 86,400,000 ms becomes 86,400.
                si.setRepertoireDateTimeFrom((int) (mDateFrom.getMilis() / 1000l));
            }

            if (mDateTo != null) {
                si.setRepertoireDateTimeTo((int) (mDateTo.getMilis() / 1000l));
            }

            // The new input has to be stored before the two helpers run, because they write the
            // event types and seller into mCurrentSearchInput.
            mCurrentSearchInput = si;
            setRepertoireTypesInSearchInput();
            setSellerNameInSearchInput();

            // The typed location is saved before searching so initLocation can show it the next
            // time the view is built; commit writes synchronously.
            SharedPreferences storedPrefs = getContext().getSharedPreferences(
                    App.PREFERENCES_NAME, Context.MODE_PRIVATE);
            Editor editor = storedPrefs.edit();
            editor.putString(SAVED_SEARCH_LOCATION,
                    mSearchboxLocation.getText().toString());
            editor.commit();
            // performSearch adds the phrase and city to mCurrentSearchInput, or starts a location
            // lookup when the city is the fixed nearby text.
            performSearch(mSearchboxPhrase.getText().toString(), mSearchboxLocation.getText().toString());

            hideKeyboard();
        }
    };

    private View.OnClickListener onButtonMoreSearchboxesPressed = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The expand button runs the same search as the search button.
            onButtonSearchPressed.onClick(v);
        }
    };

    private View.OnClickListener onButtonQrCodeClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // forSupportFragment routes the scanner result back to this fragment's
            // onActivityResult, which hands the QR text to onQRContentLoaded.
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(EventsListFragment.this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setPrompt("Scan a QR Code");
            // Uses camera 0, no beep, keeps the scanned image, allows rotation and accepts only
            // the QR format set above.
            integrator.setCameraId(0);
            integrator.setBeepEnabled(false);
            integrator.setBarcodeImageEnabled(true);
            integrator.setOrientationLocked(false);
            integrator.initiateScan();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in the view field because initDates, onSaveInstanceState and
        // setExtraOptionsVisibility look up child views through it.
        view = inflater.inflate(R.layout.layout_list_events, null);
        // Has to run first, since every later init step uses the view fields it assigns.
        initViewsReferences();

        mSuggestionsAdapter = new LocationSuggestionAdapter(getActivity());

        // Both dates are cleared and then initDates overwrites them with any saved values, so a
        // restored screen keeps its dates and a new one starts with both buttons showing the
        // choose-date text.
        clearDate();
        initDates(savedInstanceState);
        initDatePickerListener();
        initEventsFooter(); // Musi byc przed initAdapters(savedInstanceState);
        // Creates a new adapter or one rebuilt from the saved results, and attaches the paging
        // scroll listener.
        initAdapters(savedInstanceState);
        // Runs after initAdapters, so the location saved in shared preferences replaces any
        // location text restored from the bundle.
        initLocation();
        initSearchboxes();
        initSuggestionsStuff();
        initListeners();

        // The location and date rows start hidden; focusing the phrase box shows them.
        setExtraOptionsVisibility(View.GONE);
        mExtraOptionsVisible = false;
        return view;
    }

    /**
     * Looks up the views and wires their click handlers; the QR button is hidden when the device
     * has no camera.
     */
    private void initViewsReferences() {
        mSearchboxPhrase = (EditText) view.findViewById(R.id.searchbox_phrase);
        mSearchboxLocation = (AutoCompleteTextView) view.findViewById(R.id.searchbox_location);
        mLayoutLocation = (RelativeLayout) view.findViewById(R.id.layout_location);
        mEventsListView = (ListView) view.findViewById(R.id.events_list);

        // The empty view holds the status text and progress bar that promoted-event loading and
        // empty results write to.
        mEventsListView.setEmptyView(view.findViewById(R.id.empty_events_view));
        mEventsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mEmptyEventsListTextView = (TextView) view.findViewById(R.id.empty_events_textview);
        mEmptyEventsProgressView = (ProgressBar) view.findViewById(R.id.empty_events_progress);
        mButtonPickDateFrom = (TextView) view.findViewById(R.id.button_pick_date_from);
        // One listener serves both date buttons; onDatePickerClicked tells them apart by comparing
        // the clicked view.
        View.OnClickListener datePickerClicked = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDatePickerClicked(v);
            }
        };
        mButtonPickDateFrom.setOnClickListener(datePickerClicked);

        mButtonPickDateTo = (Button) view.findViewById(R.id.button_pick_date_to);
        mButtonPickDateTo.setOnClickListener(datePickerClicked);

        mSearchButton = (Button) view.findViewById(R.id.button_search);
        mSearchButton.setOnClickListener(onButtonSearchPressed);

        mButtonClearLocation = (Button) view.findViewById(R.id.button_clear_location);
        mButtonClearLocation
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClearLocationButtonClicked(v);
                    }
                });

        mMoreSearchboxesButton = view.findViewById(R.id.button_more_searchboxes_l);
        mMoreSearchboxesButton.setOnClickListener(onButtonMoreSearchboxesPressed);

        View buttonQr = view.findViewById(R.id.button_qr_code);
        buttonQr.setOnClickListener(onButtonQrCodeClicked);

        layoutDateFrom = view.findViewById(R.id.layout_date_from);
        // Tapping anywhere on the from-date row, not just its clear button, clears the from date;
        // the to-date row below works the same way.
        View.OnClickListener listenerr = new OnClickListener() {

            @Override
            public void onClick(View v) {
                onClearDateFromButtonClicked(v);
            }
        };
        layoutDateFrom.setOnClickListener(listenerr);
        view.findViewById(R.id.button_clear_date_from)
                .setOnClickListener(listenerr);

        layoutDateTo = view.findViewById(R.id.layout_date_to);
        listenerr = new OnClickListener() {

            @Override
            public void onClick(View v) {
                onClearDateToButtonClicked(v);
            }
        };
        layoutDateTo.setOnClickListener(listenerr);
        view.findViewById(R.id.button_clear_date_to).setOnClickListener(listenerr);

        // Without a camera the QR button and its image are hidden and the search icon is drawn
        // inside the phrase box instead.
        if (!isCamAvailable()) {
            buttonQr.setVisibility(View.GONE);
            view.findViewById(R.id.imageView1).setVisibility(View.GONE);
            mSearchboxPhrase.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search), null, null, null);
        }
    }

    /**
     * Builds the callbacks the two date dialogs report to; each builds a SimpleDate from the
     * picked day, month and year and checks it against the other bound before storing it.
     */
    private void initDatePickerListener() {
        mOnFromDateSetListener = new OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                SimpleDate date = new SimpleDate(dayOfMonth, monthOfYear, year);

                if (mDateTo != null) {
                    // Equal dates pass, so a one-day range is allowed; a from date later than the
                    // current to date shows a toast and the previous from date is kept.
                    if (mDateTo.getMilis() >= date.getMilis()) {
                        setDate(date, DATE_FROM, mButtonPickDateFrom);
                    } else {
                        Toast.makeText(getContext(), R.string.date_to_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setDate(date, DATE_FROM, mButtonPickDateFrom);
                }
            }
        };

        mOnToDateSetListener = new OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                SimpleDate date = new SimpleDate(dayOfMonth, monthOfYear, year);

                if (mDateFrom != null) {
                    // Mirrors the from check: a to date earlier than the from date shows a toast
                    // and is not stored, and with no from date any to date is accepted.
                    if (mDateFrom.getMilis() <= date.getMilis()) {
                        setDate(date, DATE_TO, mButtonPickDateTo);
                    } else {
                        Toast.makeText(getContext(), R.string.date_from_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setDate(date, DATE_TO, mButtonPickDateTo);
                }
            }
        };
    }

    private void initListeners() {
        // Opens the details screen for a tapped event, passing the adapter item as the event extra
        // with request code 0.
        mEventsListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits at position getCount(), so this check keeps footer taps out;
                // the footer has its own click listener below.
                if (position < mEventsAdapter.getCount()) {
                    Intent intent = new Intent(getContext(), EventDetailsActivity.class);
                    intent.putExtra("event", mEventsAdapter.getItem(position));
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_out_left);
                }
            }
        });
        // Tapping the footer loads the next page directly, without the pending check that scroll
        // paging does first.
        mFooterView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onMoreClicked();
            }
        });
    }

    /**
     * Opens a date dialog for the clicked button, starting at its chosen date; with no date set it
     * starts at today, or for the to button at the from date when one is set.
     */
    public void onDatePickerClicked(View v) {
        Context context = getContext();
        SimpleDate date = null;
        OnDateSetListener pickListener = null;

        if (v.equals(mButtonPickDateFrom)) {
            date = mDateFrom;
            pickListener = mOnFromDateSetListener;
        } else if (v.equals(mButtonPickDateTo)) {
            date = mDateTo;
            pickListener = mOnToDateSetListener;
        }

        if (date == null) {
            Calendar calendar = Calendar.getInstance();
            if (v.equals(mButtonPickDateTo)) {
                if (mDateFrom != null) {
                    calendar.setTimeInMillis(mDateFrom.getMilis());
                }
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            date = new SimpleDate(day, month, year);
        }
        try {
            // On the matched devices the dialog gets a Holo light theme up front; elsewhere the
            // themed context is used only if showing the default dialog throws
            // IllegalFormatConversionException.
            if (isBrokenSamsungDevice()) {
                context = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
            }
            showDatePicker(context, date, pickListener);
        } catch (IllegalFormatConversionException e) {
            showDatePicker(new ContextThemeWrapper(context,
                            android.R.style.Theme_Holo_Light_Dialog),
                    date,
                    pickListener);
        }
    }

    /**
     * True only for that manufacturer on API 21 or 22, LOLLIPOP through LOLLIPOP_MR1.
     */
    private static boolean isBrokenSamsungDevice() {
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && isBetweenAndroidVersions(
                Build.VERSION_CODES.LOLLIPOP,
                Build.VERSION_CODES.LOLLIPOP_MR1));
    }

    /**
     * Inclusive at both ends; with 21 and 22, SDK 22 gives true and SDK 23 gives false.
     */
    private static boolean isBetweenAndroidVersions(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    private void showDatePicker(Context context, SimpleDate date, OnDateSetListener pickListener) {
        // DatePickerDialog takes a zero-based month, so one is subtracted from getMonth() before
        // the dialog is created.
        new DatePickerDialog(context, pickListener, date.getYear(), date.getMonth() - 1, date.getDay()).show();
    }

    /**
     * Empties the box and saves the empty text, so the next initLocation also shows an empty
     * location.
     */
    public void onClearLocationButtonClicked(View v) {
        mSearchboxLocation.setText("");
        SharedPreferences storedPrefs = getContext().getSharedPreferences(
                App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor editor = storedPrefs.edit();
        editor.putString(SAVED_SEARCH_LOCATION,
                mSearchboxLocation.getText().toString());
        editor.commit();
    }

    /**
     * Stores the date in the field chosen by type and shows it on the given button formatted with
     * DATE_FORMAT.
     */
    private void setDate(SimpleDate date, int type, TextView dateButton) {
        if (type == DATE_FROM) {
            mDateFrom = date;
        } else {
            mDateTo = date;
        }
        dateButton.setText(date.getString(DATE_FORMAT));
    }

    private void initSuggestionsStuff() {
        mSearchboxLocation.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Suggestions are fetched only from three characters on: typing "ab" does nothing,
                // "abc" asks the adapter to fetch.
                if (s.length() >= 3) {
                    mSuggestionsAdapter.fetchSuggestions(s.toString());
                }
            }
        });
    }

    private boolean isCamAvailable() {
        // Asks the package manager for FEATURE_CAMERA; false hides the QR scanning controls in
        // initViewsReferences.
        return getContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    /**
     * Restores date values and button labels separately: the SimpleDate values drive the request
     * and the range checks, while the saved label strings are put back on the buttons as they
     * were.
     */
    private void initDates(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(INSTANCE_STATE_DATE_FROM_DATE)) {
                mDateFrom = (SimpleDate) savedInstanceState
                        .getSerializable(INSTANCE_STATE_DATE_FROM_DATE);
            }
            if (savedInstanceState.containsKey(INSTANCE_STATE_DATE_TO_DATE)) {
                mDateTo = (SimpleDate) savedInstanceState
                        .getSerializable(INSTANCE_STATE_DATE_TO_DATE);
            }
            if (savedInstanceState
                    .containsKey(INSTANCE_STATE_DATE_FROM_STRING)) {
                ((TextView) view.findViewById(R.id.button_pick_date_from))
                        .setText(savedInstanceState
                                .getString(INSTANCE_STATE_DATE_FROM_STRING));
            }
            if (savedInstanceState.containsKey(INSTANCE_STATE_DATE_TO_STRING)) {
                ((TextView) view.findViewById(R.id.button_pick_date_to))
                        .setText(savedInstanceState
                                .getString(INSTANCE_STATE_DATE_TO_STRING));
            }
        }
    }

    private void initAdapters(Bundle savedInstanceState) {
        // Restores results only when both the search input and the results were saved; otherwise a
        // fresh empty adapter is created.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(INSTANCE_STATE_SAVED_SEARCH_INPUT)
                && savedInstanceState.containsKey(INSTANCE_STATE_SAVED_SEARCH_RESULTS)) {
            ListAdapterSavedInstance savedAdapterInstnace = (ListAdapterSavedInstance) savedInstanceState
                    .getSerializable(INSTANCE_STATE_SAVED_SEARCH_RESULTS);
            mEventsAdapter = new EventsListAdapter(getContext(), savedAdapterInstnace);
            mCurrentSearchInput = (SearchInput) savedInstanceState
                    .getSerializable(INSTANCE_STATE_SAVED_SEARCH_INPUT);

            // A restored empty list shows the no-results text, with the seller variant when a
            // seller name is set.
            if (mEventsAdapter.isEmpty()) {
                mEmptyEventsListTextView.setText(getString(mSellerName == null ? R.string.empty_result_list
                        : R.string.empty_result_list_for_seller));
            }

            // The search box texts are restored only when both keys exist; initLocation later
            // replaces the location text anyway.
            if (savedInstanceState.containsKey(INSTANCE_STATE_SEARCH_LOCATION)
                    && savedInstanceState.containsKey(INSTANCE_STATE_SEARCH_PHRASE)) {
                mSearchboxLocation.setText(savedInstanceState
                        .getString(INSTANCE_STATE_SEARCH_LOCATION));
                mSearchboxPhrase.setText(savedInstanceState
                        .getString(INSTANCE_STATE_SEARCH_PHRASE));
            }
        } else {
            mEventsAdapter = new EventsListAdapter(getContext());
        }

        mEventsListView.setAdapter(mEventsAdapter);
        // Requests the next page when the last row of the list comes into view.
        listScrollListener = new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Paging is skipped while a status or empty message is shown, while the extra
                // options are open, or on the callback right after a trigger.
                if (TextUtils.isEmpty(mEmptyEventsListTextView.getText()) && !mExtraOptionsVisible && notScrolledToBottomYet) {
                    // Example: first visible row 15 plus 5 visible rows equals the 20 rows the
                    // list reports, and if the server reported 50 events in total the next page is
                    // requested.
                    if (firstVisibleItem + visibleItemCount == totalItemCount
                            && totalItemCount != 0
                            && totalItemCount < mEventsAdapter.getTotalItemCount()) {
                        // The latch blocks only one callback, since the next one takes the else
                        // branch and sets it back; further loads are held off by the pending flag,
                        // which also detaches this listener.
                        notScrolledToBottomYet = false;
                        if (!isDownloadPending()) {
                            setmDownloadPending(true);
                            onMoreClicked();
                        }
                    }
                } else {
                    notScrolledToBottomYet = true;
                }
            }
        };
        mEventsListView.setOnScrollListener(listScrollListener);
        mEventsAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads event types and seller name from preferences on each resume, runs any search queued
     * by setNewSearchIntent, then brings promoted events up to date.
     */
    @Override
    public void onResume() {
        super.onResume();
        mCurrentRepertoireTypes = EventsTypesArrayHelper.getSavedTypes(getContext());
        mSellerName = getContext().getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE).getString("seller_name", null);
        if (mShouldStartSearch) {
            clearDate();
            mEventsAdapter.reset();
            SearchInput si = new SearchInput();
            si.setPage(mEventsAdapter.getLatelyDownloadedPage() + 1);
            si.setCountPerPage(EventsListAdapter.PER_PAGE);
            mCurrentSearchInput = si;
            setRepertoireTypesInSearchInput();
            // Queued title and city are used only when both are non-empty and are then nulled, so
            // later searches read the text boxes.
            if (!TextUtils.isEmpty(newSearchTitle) && !TextUtils.isEmpty(newSearchCity)) {
                performSearch(newSearchTitle, newSearchCity);
                newSearchTitle = null;
                newSearchCity = null;
            } else {
                performSearch(mSearchboxPhrase.getText().toString(), mSearchboxLocation.getText().toString());
            }
            hideKeyboard();
            mShouldStartSearch = false;
        }
        handlePromotedEvents();
    }

    /**
     * Searches by title id and repertoire id; a negative value leaves that id out. The empty
     * phrase and city make performSearch go straight to downloading without a city filter.
     */
    public void searchRepertoire(int titleId, int repertoireId) {
        mEventsAdapter.reset();
        SearchInput si = new SearchInput();
        si.setPage(mEventsAdapter.getLatelyDownloadedPage() + 1);
        si.setCountPerPage(EventsListAdapter.PER_PAGE);
        if (repertoireId > -1) {
            si.setRepertoireId(repertoireId);
        }
        if (titleId > -1) {
            si.setTitleId(titleId);
        }
        mCurrentSearchInput = si;
        performSearch("", "");
        hideKeyboard();
    }

    /**
     * Registers as the provider's listener and matches the screen to its state: a stored error is
     * shown and ends the method, a ready result goes to onSuccess, and otherwise a downloading
     * message and spinner appear, with the spinner hidden again if the provider is not
     * downloading.
     */
    private void handlePromotedEvents() {
        LogUtil.logD("PROMOTED handlePromotedEvents");
        PromotedEventsProvider promotedEventsProvider = PromotedEventsProvider.getInstance();
        promotedEventsProvider.registerListener(this);
        if (promotedEventsProvider.getError() != null) {
            onError(promotedEventsProvider.getError());
            return;
        }
        if (promotedEventsProvider.getResult() != null) {
            onSuccess(promotedEventsProvider.getResult());
        } else {
            mEmptyEventsListTextView.setText(R.string.downloading_promoted_events);
            mEmptyEventsProgressView.setVisibility(View.VISIBLE);
        }
        if (!promotedEventsProvider.isDownloading()) {
            mEmptyEventsProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the list with promoted events at most once; it does nothing when detached, after a
     * search has started, or when the provider already marks the download resolved.
     */
    @Override
    public void onSuccess(String result) {
        if (getContext() == null) return;
        LogUtil.logD("PROMOTED onSuccess " + result);
        mEmptyEventsProgressView.setVisibility(View.GONE);
        boolean alreadyResolved = PromotedEventsProvider.getInstance().isDownloadResolved();
        if (mShouldLoadPromotedEvents && !alreadyResolved) {
            LogUtil.logD("PROMOTED onSuccess updating list");
            // A page 1 request limited to promoted titles is kept as mCurrentSearchInput, so
            // scroll and footer paging continue the promoted list.
            mCurrentSearchInput = new SearchInput();
            mCurrentSearchInput.setPage(1);
            setRepertoireTypesInSearchInput();
            mCurrentSearchInput.setTitlePromoted(true);
            setSellerNameInSearchInput();
            mCurrentSearchInput.setCountPerPage(EventsListAdapter.PER_PAGE);
            GetEventListResult parsedResult;
            try {
                parsedResult = JsonParser.parseGetEventListResult(result);
            } catch (Exception e) {
                onError(e);
                return;
            }
            // An empty promoted result goes through onError with a plain exception, which shows
            // the generic promoted-events error text.
            if (parsedResult.totalItemCount == 0) {
                onError(new Exception());
                return;
            }
            mEventsAdapter.reset();
            mEventsAdapter.add(parsedResult.result);
            mEventsAdapter.setTotalItemCount(parsedResult.totalItemCount);
            if (mEventsAdapter.isEmpty()) {
                mEmptyEventsListTextView.setText(getString(mSellerName == null ? R.string.empty_result_list
                        : R.string.empty_result_list_for_seller));
            } else {
                mEmptyEventsListTextView.setText("");
            }

            if (mLastFix != null) {
                mEventsAdapter.setLastLocation(mLastFix);
            }
            mEventsAdapter.notifyDataSetChanged();
            // Marking the download resolved stops later onSuccess calls, such as the one from each
            // onResume, from reloading the list.
            PromotedEventsProvider.getInstance().setDownloadAsResolved();
        }
    }

    /**
     * Builds a search from scanned QR text: the title and repertoire ids come from the parsed
     * link, or from a number after a # when the link gives neither.
     */
    public void onQRContentLoaded(String result) {
        int titleId;
        int repertoireId;
        Uri uri = Uri.parse(result);
        titleId = B24UriParser.parseTitle(uri);
        repertoireId = B24UriParser.parseRepertoire(uri);

        // Fallback when the parser finds no ids: the first comma-separated value after the first #
        // becomes the repertoire id, so "x#123,45" gives 123.
        if (titleId == -1 && repertoireId == -1) {
            if (result.contains("#")) {
                // Limit -1 keeps a trailing empty part, so "x#" gives an empty parts[1]; the empty
                // token skips the digit check, parseInt throws, the exception is ignored and the
                // search runs with neither id set.
                String parts[] = result.split("#", -1);
                String number = parts[1];
                String[] numbers = number.split(",");
                // A non-empty token containing any non-digit shows the scan error dialog and no
                // search starts.
                if (!TextUtils.isEmpty(numbers[0]) && !TextUtils.isDigitsOnly(numbers[0])) {
                    DialogUtil.showInfoDialogB24(getContext(), getString(R.string.code_scan_error), getString(R.string.code_scan_error_title));
                    return;
                }
                try {
                    repertoireId = Integer.parseInt(numbers[0]);
                } catch (Exception ignored){}
            } else {
                DialogUtil.showInfoDialogB24(getContext(), getString(R.string.code_scan_error), getString(R.string.code_scan_error_title));
                return;
            }
        }
        mEventsAdapter.reset();
        SearchInput si = new SearchInput();
        if (repertoireId > -1) {
            si.setRepertoireId(repertoireId);
        }
        if (titleId > -1) {
            si.setTitleId(titleId);
        }
        si.setPage(mEventsAdapter.getLatelyDownloadedPage() + 1);
        si.setCountPerPage(EventsListAdapter.PER_PAGE);
        // A non-empty defaultSellerIds property adds seller ids to the request; any exception from
        // setSellerId is ignored.
        String ids = PropertiesUtil.readProperty("defaultSellerIds");
        if (!ids.equals("")) {
            try {
                si.setSellerId(ids);
            } catch (Exception e) {
            }
        }
        mCurrentSearchInput = si;

        // Downloads directly rather than through performSearch, so no phrase, city or event types
        // are added and no search is logged.
        startDownloading();
    }

    /**
     * Marks the promoted download resolved so a later onSuccess cannot fill the list, then shows
     * an error in the empty view and hides the spinner.
     */
    @Override
    public void onError(Exception e) {
        if (getActivity() == null) return;
        LogUtil.logD("PROMOTED onError " + e);
        PromotedEventsProvider.getInstance().setDownloadAsResolved();
        String error = getString(R.string.promoted_events_downloading_error);
        // The internet-specific text is used only for an IOException whose message is exactly "No
        // Internet connection" or starts with the UnknownHostException class name; anything else
        // gets the generic text.
        if (e instanceof IOException) {

            if (e.getMessage().equals("No Internet connection")
                    || (e.getMessage().startsWith("java.net.UnknownHostException"))) {
                error = getString(R.string.promoted_events_downloading_internet_error);
            }
        }
        mEmptyEventsListTextView.setText(error);
        mEmptyEventsProgressView.setVisibility(View.GONE);
    }

    /**
     * Adds phrase and city to the current input and downloads it, or for the nearby text starts a
     * position lookup and leaves the search to the geocoder callback.
     */
    private void performSearch(String title, String city) {
        // Resets the promoted-titles filter that onSuccess sets to true on its own input.
        mCurrentSearchInput.setTitlePromoted(null);
        if (!TextUtils.isEmpty(title)) {
            mCurrentSearchInput.setTitle(title);
        }
        // This fixed location text asks for the device's position instead of a city; the flag
        // makes the geocoder callback return here with the resolved locality.
        if (city.equals("W pobli\u017cu")) {
            onCurrentLocationClicked();
            mPerformSearchWhenLocationAvailable = true;
        } else {
            // An empty city leaves the city filter unset.
            if (!TextUtils.isEmpty(city)) {
                mCurrentSearchInput.setRoomCity(city);
            }
            remoteLogSearchAction();
            startDownloading();
        }
    }

    /**
     * Sends the phrase, city and date bounds of the current input to AnswersLogger.
     */
    private void remoteLogSearchAction() {
        AnswersLogger.logSearch(mCurrentSearchInput.getTitle(),
                mCurrentSearchInput.getRoomCity(),
                mCurrentSearchInput.getRepertoireDateTimeFrom(),
                mCurrentSearchInput.getRepertoireDateTimeTo());
    }

    /**
     * Turns the current position into a city. Without a fix a dialog offers cancel, which empties
     * the box, retry, which calls this method again, and settings, which opens the system location
     * settings with SETTINGS_RESULT; with a fix reverse geocoding starts with a progress
     * indicator.
     */
    public void onCurrentLocationClicked() {
        CustomOnClickListener mRetryListener = new CustomOnClickListener() {

            @Override
            public void onClick() {
                EventsListFragment.this.onCurrentLocationClicked();
            }
        };
        CustomOnClickListener mSettingsListener = new CustomOnClickListener() {

            @Override
            public void onClick() {
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, HomeActivity.SETTINGS_RESULT);
                getActivity().overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_left);
            }
        };
        final CustomOnClickListener mCancelListener = new CustomOnClickListener() {

            @Override
            public void onClick() {
                mSearchboxLocation.setText("");
            }
        };
        if (mLastFix == null) {
            String title = getString(R.string.current_localization_error);
            String message = getString(R.string.current_localization_error_message);
            DialogUtil.showSettingsDialogB24(getContext(), message, title, mCancelListener, mRetryListener, mSettingsListener);
        } else {
            startTaskGetCityNameFromLocation(true);
        }
    }

    /**
     * Copies the saved type ids into the input as an array, so types with ids 3 and 7 give [3, 7];
     * a null or empty list leaves the input unchanged.
     */
    private void setRepertoireTypesInSearchInput() {
        if (mCurrentRepertoireTypes != null && !mCurrentRepertoireTypes.isEmpty()) {
            Integer repertoireRypes[] = new Integer[mCurrentRepertoireTypes.size()];
            int index = 0;
            for (RepertoireType type : mCurrentRepertoireTypes) {
                repertoireRypes[index] = type.id;
                index++;
            }
            mCurrentSearchInput.setRepertoireTypesArray(repertoireRypes);
        }
    }

    /**
     * Every download turns off promoted loading; the thread pool executor lets it run alongside
     * the geocoding task, which uses the same executor.
     */
    public void startDownloading() {
        mShouldLoadPromotedEvents = false;
        new EventsDownloader(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurrentSearchInput);
    }

    public boolean isDownloadPending() {
        synchronized (this) {
            return mDownloadPending;
        }
    }

    /**
     * While a load is pending the scroll listener is detached so scrolling cannot request more
     * pages; clearing the flag attaches it again.
     */
    public void setmDownloadPending(boolean mDownloadPending) {
        synchronized (this) {
            if (mDownloadPending) {
                mEventsListView.setOnScrollListener(null);
            } else {
                mEventsListView.setOnScrollListener(listScrollListener);
            }
            this.mDownloadPending = mDownloadPending;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Inflates the footer, which holds the footer_progress spinner the downloader toggles, and
     * adds it below the list rows.
     */
    private void initEventsFooter() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mFooterView = layoutInflater.inflate(R.layout.layout_footer, null, false);
        mEventsListView.addFooterView(mFooterView);
    }

    /**
     * Prefills the location box from preferences, or leaves it empty when nothing was saved.
     */
    private void initLocation() {
        SharedPreferences sharedPrefs = getContext().getSharedPreferences(
                App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String lastLocation = sharedPrefs.getString(SAVED_SEARCH_LOCATION, "");
        mSearchboxLocation.setText(lastLocation);
    }

    /**
     * Clears both dates and sets both buttons back to the choose-date text.
     */
    private void clearDate() {
        clearFromDate();
        clearToDate();
    }

    private void clearToDate() {
        mDateTo = null;
        mButtonPickDateTo.setText(R.string.choose_date);
    }

    private void clearFromDate() {
        mDateFrom = null;
        mButtonPickDateFrom.setText(R.string.choose_date);
    }

    public void onClearDateFromButtonClicked(View v) {
        clearFromDate();
    }

    public void onClearDateToButtonClicked(View v) {
        clearToDate();
    }

    /**
     * Saves the adapter snapshot, the current input, both box texts, both button labels and both
     * dates; a null date is stored under its key as null, so initDates assigns null back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.logD("lifecycle saving instance state");
        super.onSaveInstanceState(outState);
        outState.putSerializable(INSTANCE_STATE_SAVED_SEARCH_RESULTS,
                mEventsAdapter.getSavedInstance());
        outState.putSerializable(INSTANCE_STATE_SAVED_SEARCH_INPUT,
                mCurrentSearchInput);
        outState.putString(INSTANCE_STATE_SEARCH_PHRASE,
                mSearchboxPhrase.getText().toString());
        outState.putString(INSTANCE_STATE_SEARCH_LOCATION, mSearchboxLocation
                .getText().toString());
        outState.putString(
                INSTANCE_STATE_DATE_FROM_STRING,
                ((TextView) view
                        .findViewById(R.id.button_pick_date_from)).getText()
                        .toString());
        outState.putString(
                INSTANCE_STATE_DATE_TO_STRING,
                ((TextView) view
                        .findViewById(R.id.button_pick_date_to)).getText()
                        .toString());
        outState.putSerializable(INSTANCE_STATE_DATE_FROM_DATE, mDateFrom);
        outState.putSerializable(INSTANCE_STATE_DATE_TO_DATE, mDateTo);
    }

    /**
     * Queues a title-and-city search for the next onResume; the intent has to carry extras, and
     * the call changes nothing unless both values are non-empty.
     */
    public void setNewSearchIntent(Intent intent) {
        String eventTitle = intent.getExtras().getString(EVENT_TITLE_INTENT);
        String city = intent.getExtras().getString(EVENT_CITY_INTENT);

        if (!TextUtils.isEmpty(eventTitle) && !TextUtils.isEmpty(city)) {
            newSearchTitle = eventTitle;
            newSearchCity = city;
            mShouldStartSearch = true;

        }
    }

    /**
     * Can be called before the adapter exists; the fix is kept and also applied after each
     * download and each promoted load.
     */
    public void setLastFix(Location lastFix) {
        mLastFix = lastFix;
        if (mEventsAdapter != null) {
            mEventsAdapter.setLastLocation(lastFix);
            mEventsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the adapter, if it exists, to drop its location, while mLastFix stays as it is.
     */
    public void clearLocation() {
        if (mEventsAdapter != null) {
            mEventsAdapter.clearLocation();
        }
    }

    /**
     * Geocodes mLastFix on the thread pool and reports to mOnReverseGeocodingComplete;
     * showProgress is passed on to the task.
     */
    private void startTaskGetCityNameFromLocation(boolean showProgress) {
        new GeocoderByLocationTask(getActivity(), mOnReverseGeocodingComplete, showProgress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mLastFix);
    }

    private void initSearchboxes() {
        // Shared by both text boxes: these keyboard actions run the same search as the search
        // button and consume the event.
        OnEditorActionListener mSearchboxesActionListener = new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL also covers the Enter key of a hardware keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    onButtonSearchPressed.onClick(v);
                    return true;
                }
                return false;
            }
        };
        mSearchboxPhrase.setOnEditorActionListener(mSearchboxesActionListener);
        mSearchboxPhrase.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the phrase box shows the location and date rows and asks the host to
                // show its search hint.
                if (hasFocus) {
                    setExtraOptionsVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).showSearchDetailsHint();
                }
            }
        });
        mSearchboxLocation.setAdapter(mSuggestionsAdapter);
        mSearchboxLocation.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A place suggestion fills the box with its name and moves the cursor to the end;
                // any other suggestion type starts the current-location lookup.
                SearchSuggestion suggestion = mSuggestionsAdapter.getItem(position);
                if (suggestion.type == SearchSuggestion.SearchSuggestionType.PLACE) {
                    // The threshold is raised so setText does not reopen the drop-down for the
                    // chosen text, and set back to 1 after 500 ms.
                    mSearchboxLocation.setThreshold(10000);
                    mSearchboxLocation.setText(suggestion.name);
                    mSearchboxLocation.setSelection(suggestion.name.length());
                    mSearchboxLocation.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSearchboxLocation.setThreshold(1);
                        }
                    }, 500);
                } else {
                    onCurrentLocationClicked();
                }
            }
        });
        mSearchboxLocation.setOnEditorActionListener(mSearchboxesActionListener);
        int textColor = getResources().getColor(android.R.color.black);
        mSearchboxLocation.setTextColor(textColor);
    }

    /**
     * Shows or hides the location and date rows together and records the request in
     * mExtraOptionsVisible.
     */
    private void setExtraOptionsVisibility(int visibility) {
        mExtraOptionsVisible = visibility != View.GONE;
        // When the enableLocationSearch property is "false" the location row stays hidden even on
        // a visible request, while mExtraOptionsVisible still follows the request.
        if (PropertiesUtil.readProperty("enableLocationSearch").equals("false")) {
            mLayoutLocation.setVisibility(View.GONE);
        } else {
            mLayoutLocation.setVisibility(visibility);
        }
        view.findViewById(R.id.layout_date_from).setVisibility(visibility);
        view.findViewById(R.id.layout_date_to).setVisibility(visibility);
    }

    /**
     * Reloads seller name and event types from preferences and runs a form search; the null view
     * is fine because the search handler never reads its argument.
     */
    public void searchAfterBackFromAppSettings() {
        mSellerName = getContext().getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString("seller_name", null);
        mCurrentRepertoireTypes = EventsTypesArrayHelper.getSavedTypes(getContext());
        onButtonSearchPressed.onClick(null);
    }

    private void setSellerNameInSearchInput() {
        mCurrentSearchInput.setSellerName(mSellerName);
        String ids = PropertiesUtil.readProperty("defaultSellerIds");
        if (!ids.equals("")) {
            try {
                mCurrentSearchInput.setSellerId(ids);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any scan with content goes to onQRContentLoaded; other results, including scans with no
     * content, go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            onQRContentLoaded(result.getContents());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true when the back press was used to collapse the extra rows, and false to let the
     * caller handle it.
     */
    public boolean backPressed() {
        if (mExtraOptionsVisible) {
            hideKeyboard();
            setExtraOptionsVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Requests the next page while the loaded count does not exceed the server total; with 20 of
     * 50 loaded, the page becomes the last downloaded page plus one.
     */
    private void onMoreClicked() {
        if (mEventsAdapter.getCount() <= mEventsAdapter.getTotalItemCount()) {
            mCurrentSearchInput.setPage(mEventsAdapter.getLatelyDownloadedPage() + 1);
            startDownloading();
        }
    }

    /**
     * Downloads one page for a SearchInput on a background thread and appends it to the list on
     * the main thread.
     */
    private class EventsDownloader extends CancalableAsyncTaksWithDialogs<SearchInput, Void, GetEventListResult> {

        public EventsDownloader(Activity activity) {
            super(activity, false, getString(R.string.loading));
            // The loading dialog is shown only when the list is empty, so the first page gets a
            // dialog and later pages only the footer spinner.
            showDialog = mEventsAdapter.isEmpty();
        }

        /**
         * Shows a retry dialog only while the host HomeActivity is active; retry starts a new
         * download of the same input, cancel clears the pending flag so scroll paging works again.
         * Exceptions from showing the dialog are ignored.
         */
        @Override
        protected void onError() {
            if (getActivity() != null && ((HomeActivity) getActivity()).isActive()) {
                CustomOnClickListener retryListener = new CustomOnClickListener() {
                    @Override
                    public void onClick() {
                        startDownloading();
                    }
                };
                CustomOnClickListener cancelListener = new CustomOnClickListener() {
                    @Override
                    public void onClick() {
                        setmDownloadPending(false);
                    }
                };
                try {
                    // Only the exact "No Internet connection" message picks the connection text;
                    // any other failure shows the server error text.
                    if (exception != null && "No Internet connection".equals(exception.getMessage())) {
                        DialogUtil.showRetryDialogB24(activity, getString(R.string.connection_error), getString
                                (R.string.comunication_error_label), retryListener, cancelListener);
                    } else {
                        DialogUtil.showRetryDialogB24(activity, getString(R.string.server_error), getString
                                (R.string.comunication_error_label), retryListener, cancelListener);
                    }
                } catch (Exception ignored) {}
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled download clears the pending flag, which attaches the scroll listener
            // again.
            super.onCancelled();
            setmDownloadPending(false);
        }

        @Override
        protected void onPreExecute() {
            // The footer spinner is shown before the base class prepares its own dialog.
            mFooterView.findViewById(R.id.footer_progress).setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        /**
         * Posts the input as JSON to getEventList and parses the reply; any failure is logged and
         * kept in exception and null is returned, so onPostExecute checks exception before reading
         * the result.
         */
        @Override
        protected GetEventListResult doInBackground(SearchInput... params) {
            GetEventListResult result = null;
            try {
                String jsonString = WebServiceClient.doPost(
                        params[0].toJson(), "getEventList");
                result = JsonParser.parseGetEventListResult(jsonString);
            } catch (Exception e) {
                LogUtil.logE(e);
                exception = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetEventListResult result) {
            // Nothing is updated when the host is gone or not active, and the base class
            // onPostExecute is not called then.
            if(getActivity() != null && ((HomeActivity) getActivity()).isActive()) {
                mFooterView.findViewById(R.id.footer_progress).setVisibility(View.GONE);
                mEmptyEventsProgressView.setVisibility(View.GONE);
                // The status text is cleared first so the empty view shows no stale message; it is
                // set again below only when the list stays empty.
                mEmptyEventsListTextView.setText("");
                if (exception == null) {
                    // A successful load collapses the extra rows, which also lets scroll paging
                    // run again.
                    setExtraOptionsVisibility(View.GONE);

                    // Appends the page to the rows already loaded; new searches empty the adapter
                    // with reset before downloading.
                    mEventsAdapter.add(result.result);
                    mEventsAdapter.setTotalItemCount(result.totalItemCount);
                    if (mEventsAdapter.isEmpty()) {
                        mEmptyEventsListTextView.setText(getString(mSellerName == null ? R.string.empty_result_list
                                : R.string.empty_result_list_for_seller));
                    } else {
                        ((HomeActivity) getActivity()).showEventResultHint();
                    }
                    mEventsAdapter.notifyDataSetChanged();
                    ((HomeActivity) getActivity()).requestFocus();
                    // Clearing the flag attaches the scroll listener again so the next page can be
                    // requested.
                    setmDownloadPending(false);

                    // The last fix is set on the adapter after the new rows are added.
                    if (mLastFix != null) {
                        mEventsAdapter.setLastLocation(mLastFix);
                    }
                }
                super.onPostExecute(result);
            }
        }
    }
}
