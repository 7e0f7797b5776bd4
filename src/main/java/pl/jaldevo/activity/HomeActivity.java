/*
 * Runs the app's home screen: a two-page swipe pager (event search and the user's tickets) with
 * tab headers above it and a side navigation drawer. onCreate builds the tabs and drawer, shows
 * any push message from the launching intent, then starts a chain of hint screens whose results
 * come back through onActivityResult. onResume and onNewIntent read deep-link data with
 * B24UriParser and pass it to the events fragment, and onResume also asks LocationUtil for a
 * position that the location listener filters before handing it to the pager adapter. The flags
 * isHintShown and isPushMessageShown are shared across these paths so a version check, a hint and
 * a push dialog do not stack on top of each other.
 */
package pl.jaldevo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.viewpager.widget.ViewPager;

import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;
import com.jalvito.utils.location.LocationExecutorListener;
import com.jalvito.utils.location.LocationUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.jaldevo.App;
import pl.jaldevo.LoginManager;
import pl.jaldevo.PromotedEventsProvider;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.adapter.MenuListAdapter;
import pl.jaldevo.adapter.TabsPagerAdapter;
import pl.jaldevo.asynctasc.PasswordResetter;
import pl.jaldevo.dialog.CustomInputOnClickListener;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.fragment.EventsListFragment;
import pl.jaldevo.fragment.TicketsListFragment;
import pl.jaldevo.model.DrawerMenuItem;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.model.ResetPasswordParams;
import pl.jaldevo.model.Ticket;
import pl.jaldevo.utils.B24UriParser;
import pl.jaldevo.utils.CheckVersionUtil;
import pl.jaldevo.utils.FontUtils;
import pl.jaldevo.utils.PropertiesUtil;

/**
 * Hosts the search and tickets fragments, the drawer and the hint, push-message and version-check
 * flow that links them.
 */
public class HomeActivity extends AppCompatActivity {

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Drawer taps are routed to selectItem, which decides by the item's label rather than its
         * row.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Request code checked in onActivityResult, where a result for it makes the pager adapter
     * react to the current-location choice.
     */
    public static final int SETTINGS_RESULT = 1;
    /**
     * Result code from any child screen that makes onActivityResult finish this activity as well.
     */
    public static final int EXIT_APP_RESULT_CODE = 22013;
    public static final int BARCODE_REQUEST = 0;
    /**
     * The two hint request codes chain: the search hint uses HINT_REQUEST, and every later hint
     * uses HINT_REQUEST_0, whose result opens the drawer on first run and checks the version.
     */
    private static final int HINT_REQUEST = 2;
    private static final int HINT_REQUEST_0 = 3;

    private CharSequence mTitle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Never read or written by the code in this class.
     */
    private ArrayList<Ticket> tickets;

    public EventsListFragment eventsList;
    public TicketsListFragment ticketsList;

    /**
     * Page indices in the pager; they match the order of tabsTitles in initTabs.
     */
    private static final int SEARCH_RESULTS = 0;
    private static final int MY_TICKETS = 1;
    public static final String SHOW_TICKET = "show_ticket";
    /**
     * -1 means no id; onNewIntent only starts a search when the parsed title or repertoire id is
     * above -1.
     */
    private int mRepertoireId = -1;
    private int mTitleId = -1;
    private TabsPagerAdapter mTabAdapter;
    private TabWidget tabWidget;
    private ViewPager mViewPager;
    private static final int APP_SETTINGS_CODE = 10;
    private static final String DRAWER_FIRST_RUNED = "drawerFirstRun";
    protected static final String SHOW_MY_TICKETS = "SHOW_MY_TICKETS";
    private View mLayoutParent;
    /**
     * Tag of the last push message shown; it is saved in onSaveInstanceState so the same message
     * is not shown again after the activity is recreated.
     */
    private int lastPushIntentTag;
    /**
     * While true, other hints and the version check are held back.
     */
    private boolean isPushMessageShown;
    private boolean isHintShown;

    private List<DrawerMenuItem> drawerMenuItems;
    private MenuListAdapter mMenuAdapter;

    /**
     * Most recent accepted location fix, compared against each new fix by the location listener.
     */
    private Location mLastFix;
    private static final int SECONDS_PER_24H = 86400;
    /**
     * Static, so it is shared by every instance of this activity and survives recreation within
     * the same process; 0 means no pause has been recorded yet.
     */
    private static long lastPauseTime;
    /**
     * 1000 * 60 * 10 = 600000 ms, the pause length after which updateLocationByTime drops the
     * stored location.
     */
    public static final int TEN_MINUTES = 1000 * 60 * 10;
    private boolean shouldCheckVersion = true;
    /**
     * isInFront is true between onResume and onPause, while active is true between onStart and
     * onStop.
     */
    private boolean isInFront;
    private boolean active;

    /**
     * Set on VersionProvider at each onResume. A version check only runs here when no hint or push
     * dialog is visible; if one is, the check happens later when the hint chain ends or the push
     * dialog is dismissed.
     */
    private VersionProvider.OnGetVersionCompletedListener mOnVersionListener = new VersionProvider.OnGetVersionCompletedListener() {

        @Override
        public void onGetVersionSuccess(GetVersionResult result) {
            if (!isHintShown && !isPushMessageShown) {
                CheckVersionUtil.checkVersion(HomeActivity.this);
            }
        }

        @Override
        public void onGetVersionError(Exception ex) {
        }
    };

    /**
     * Receives fixes from LocationUtil.getLocation, keeps the better or newer one in mLastFix and
     * forwards it to the pager adapter.
     */
    private LocationExecutorListener locationListener = new LocationExecutorListener() {

        // Time in ms of the last accepted fix; it starts at 0, so the first fix always passes the
        // 60-second test.
        private long lastFixTime = 0l;

        @Override
        public void onNoLocationProvider() {
            if (mTabAdapter != null) {
                // With no provider available, the adapter's location is cleared rather than left
                // stale.
                mTabAdapter.clearLocation();
            }
        }

        private boolean checkIfShouldApplyNewLocation(Location location) {
            long currentTime = System.currentTimeMillis();
            // A new fix replaces the stored one when there is none yet, when it is null, when it
            // is at least as accurate, or when it arrives more than 60 seconds after the last
            // accepted fix. Only a less accurate fix within that minute is ignored.
            if (mLastFix == null
                    || location == null
                    || location.getAccuracy() <= mLastFix.getAccuracy()
                    || (currentTime - lastFixTime - 60000L) > 0l) {
                // Example: the stored fix has accuracy 10 m and a new fix has 20 m. If it arrives
                // 30 s after the last accepted fix, 30000 - 60000 < 0 and it is rejected; if it
                // arrives 70 s later, 70000 - 60000 > 0 and it replaces the stored fix.
                return true;
            }

            return false;
        }

        @Override
        public void onLocationReceived(Location location) {
            if (checkIfShouldApplyNewLocation(location)) {
                mLastFix = location;

                if (mTabAdapter != null) {
                    mTabAdapter.setLastFix(location);
                }

                // The timestamp only moves when a fix is accepted, so the 60-second window is
                // measured from the last accepted fix, not from the last fix received.
                lastFixTime = System.currentTimeMillis();
            }

            // Unless the "singleLocation" property is exactly "false", processing stops here. When
            // it is "false", the adapter gets mLastFix again on every callback, even after a
            // rejected fix.
            if (!PropertiesUtil.readProperty("singleLocation").equals("false")) {
                return;
            }

            mTabAdapter.setLastFix(mLastFix);
        }

        @Override
        public void onLocationRequested() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks promoted events as pending before any UI is built.
        PromotedEventsProvider.getInstance().setDownloadAsPending();
        // Applied before setContentView so the layout is inflated with this theme.
        setTheme(R.style.AppTheme);

        LogUtil.logD("LIFECYCLE - HOME - onCreate " + savedInstanceState);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        setContentView(R.layout.activity_home);
        mLayoutParent = findViewById(R.id.home_parent);
        // Applies the custom font to every view under the root layout.
        FontUtils.setFont((ViewGroup) mLayoutParent, App.FONT_HELVETICA_NEUE);
        getSupportActionBar().setIcon(R.drawable.ic_empty);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // initTabs needs mViewPager, so the pager lookup above has to come first.
        initTabs();
        getSupportActionBar().setTitle(getString(R.string.label_events));
        initDrawerLayout(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before showPushMessage so a message shown before recreation is recognised
            // by its tag and skipped.
            lastPushIntentTag = savedInstanceState.getInt("lastPushIntentTag");
        }
        showPushMessage(getIntent());
        if (!isPushMessageShown) {
            // The first hint is skipped while a push dialog is up; isHintShown records what
            // HintActivity.showHint returned.
            isHintShown = HintActivity.showHint(this, R.layout.hint_layout_search, HINT_REQUEST);
        }
        // Apply the custom font to the system action bar title, if it can be found
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        // getIdentifier returns 0 when the system has no such id, and findViewById may still
        // return null, so both cases leave the title unchanged.
        if (titleId != 0) {
            TextView title = (TextView) findViewById(titleId);
            if (title != null) {
                title.setTypeface(App.getCustomMediumTf());
            }
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        active = true;
    }

    @Override
    public void onStop(){
        super.onStop();
        active = false;
    }

    public boolean isActive(){
        return active;
    }

    private void initDrawerLayout(Bundle savedInstanceState) {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.listview_drawer);

        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set up the drawer's list view with items and click listener
        drawerMenuItems = new ArrayList<DrawerMenuItem>();
        // Settings, favourites, contact and messages are always present; the movies entry depends
        // on the string resource below.
        drawerMenuItems.add(new DrawerMenuItem(R.string.navigation_drawer_settings, R.drawable.ic_drawer_settings));
        drawerMenuItems.add(new DrawerMenuItem(R.string.navigation_drawer_favourites, R.drawable.ic_drawer_star));
        // The movies entry is added only when youtube_user_name is a non-empty string, which is
        // why selectItem matches by label and not by position.
        if (!TextUtils.isEmpty(getString(R.string.youtube_user_name))) {
            drawerMenuItems.add(new DrawerMenuItem(R.string.navigation_drawer_movies, R.drawable.ic_drawer_yt));
        }

        drawerMenuItems.add(new DrawerMenuItem(R.string.navigation_drawer_contact, R.drawable.ic_drawer_contact));
        drawerMenuItems.add(new DrawerMenuItem(R.string.navigation_drawer_messages, R.drawable.ic_drawer_messages));

        mMenuAdapter = new MenuListAdapter(this, drawerMenuItems);
        mDrawerList.setAdapter(mMenuAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
        mDrawerLayout, /* DrawerLayout object */
        R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
        R.string.drawer_open, /* "open drawer" description for accessibility */
        R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Registering the toggle as the drawer listener keeps the action bar drawer icon in step
        // with the drawer's open and closed state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Opens the screen for the selected drawer item
     */
    private void selectItem(int position) {
        // Looks up the item's label resource so the right screen opens even when the optional
        // movies entry has shifted the rows below it.
        int itemId = ((DrawerMenuItem) mMenuAdapter.getItem(position)).getLabelRes();
        if (itemId == R.string.navigation_drawer_settings) {
            openSettings();
        } else if (itemId == R.string.navigation_drawer_favourites) {
            openFavorities();
        } else if (itemId == R.string.navigation_drawer_movies) {
            openMovies();
        } else if (itemId == R.string.navigation_drawer_contact) {
            openContact();
        } else if (itemId == R.string.navigation_drawer_messages) {
            openMessages();
        }


        // Highlight the selected item and close the drawer
        mDrawerList.setItemChecked(position, true);

        mDrawerLayout.closeDrawer(mDrawerList);
    }

    private void openMessages() {
        // Started with request code 0, the same value as BARCODE_REQUEST; onActivityResult only
        // acts on such results when they carry EXIT_APP_RESULT_CODE. openContact, openFavorities
        // and openMovies below do the same.
        startActivityForResult(new Intent(this, MessagesActivity.class), 0);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openContact() {
        startActivityForResult(new Intent(this, ContactActivity.class), 0);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openFavorities() {
        Intent intent = new Intent(this, FavoritiesActivity.class);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openMovies() {
        Intent intent = new Intent(this, YouTubeActivity.class);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof EventsListFragment) {
            eventsList = (EventsListFragment) fragment;
        } else if (fragment instanceof TicketsListFragment) {
            ticketsList = (TicketsListFragment) fragment;
        }
    }

    private void initTabs() {
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        // Tab titles double as tab tags, so onTabChanged maps a tag back to its page index by
        // comparing strings; the titles must be distinct.
        String[] tabsTitles = {getString(R.string.tab_search), getString(R.string.tab_my_tickets)};
        for (String tabTitle : tabsTitles) {
            TabHost.TabSpec spec;
            spec = tabHost.newTabSpec(tabTitle);
            // TabHost requires content for every tab; the visible content is in the ViewPager, so
            // each tab points at the same placeholder view.
            spec.setContent(R.id.fakeTabContent);
            spec.setIndicator(tabTitle);
            tabHost.addTab(spec);
        }

        // With no restored fragments the adapter creates both, and the fields take the adapter's
        // instances so the rest of the activity refers to the same objects.
        if (eventsList == null || ticketsList == null) {
            mTabAdapter = new TabsPagerAdapter(getSupportFragmentManager());
            eventsList = mTabAdapter.eventsList;
            ticketsList = mTabAdapter.ticketsList;
        } else {
            mTabAdapter = new TabsPagerAdapter(getSupportFragmentManager(), eventsList, ticketsList);
        }
        mViewPager.setAdapter(mTabAdapter);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // updatedColors is never set to true, so each tab is reset to the unselected
                // background and then the tab whose tag matched gets the selected one.
                boolean updatedColors = false;
                int tabToPageNum = -1;

                for (int i = 0; i < tabsTitles.length; i++) {
                    final String tempTitle = tabsTitles[i];
                    if (tabId.equals(tempTitle)) {
                        // Selecting a tab moves the pager, and onPageSelected below moves the tab,
                        // keeping the two in step in both directions.
                        mViewPager.setCurrentItem(i);
                        tabToPageNum = i;
                    }
                    if (!updatedColors) {
                        tabWidget.getChildAt(i).setBackgroundResource(R.drawable.actionbar_tab_unselected_bg);
                        tabWidget.getChildAt(i).setPadding(0, 0, 0, 0);
                    }
                }
                if (!updatedColors) {
                    if (tabToPageNum >= 0 && tabToPageNum < tabsTitles.length) {
                        tabWidget.getChildAt(tabToPageNum).setBackgroundResource(R.drawable.actionbar_tab_selected_bg);
                        tabWidget.getChildAt(tabToPageNum).setPadding(0, 0, 0, 0);
                    }
                }
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int newPage) {
                // Besides syncing the tab, choosing the search page resets the action bar title
                // and choosing My tickets refreshes the tickets through the adapter; the keyboard
                // is hidden on every page change.
                tabHost.setCurrentTab(newPage);
                switch (newPage) {
                    case SEARCH_RESULTS:
                        showSearchResults();
                        break;
                    case MY_TICKETS:
                        showMyTickets();
                        break;
                }
                HomeActivity.this.hideKeyboard();
            }
        });

        // tabWidget is assigned after the listeners are registered; they only read it on later tab
        // or page changes.
        tabWidget = tabHost.getTabWidget();
        tabWidget.setStripEnabled(false);
        tabWidget.setBackgroundColor(Color.BLACK);
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            final View tabView = tabWidget.getChildAt(i);
            final TextView tv = (TextView) tabView.findViewById(android.R.id.title);
            if (tv == null)
                continue;

            tv.setTextColor(Color.parseColor("#FFFFFF"));
            tabView.setBackgroundResource(R.drawable.actionbar_tab);
            // The first tab starts highlighted to match the pager's initial page, SEARCH_RESULTS.
            if (i == 0) {
                tabView.setBackgroundResource(R.drawable.actionbar_tab_selected_bg);
            } else {
                tabView.setBackgroundResource(R.drawable.actionbar_tab_unselected_bg);
            }
            tabView.setPadding(0, 0, 0, 0);
            // Converts 50 dp to pixels with rounding; at density 2.0, 50 * 2.0 + 0.5 = 100.5,
            // which becomes 100 px.
            tabView.getLayoutParams().height = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    private void showMyTickets() {
        mTabAdapter.showMyTickets();
    }

    public void hideKeyboard() {
        // Focus moves to the root layout first so no text field keeps focus once the keyboard is
        // hidden.
        mLayoutParent.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mLayoutParent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onBackPressed() {
        // The adapter gets the first chance to handle back; the activity only closes when the
        // adapter returns false.
        if (mTabAdapter.backPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void showSearchResults() {
        getSupportActionBar().setTitle(getString(R.string.label_events));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            openSettings();
        }

        // The action bar home button toggles the drawer; super still runs afterwards for both
        // cases.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void openSettings() {
        startActivityForResult(new Intent(this, SettingsActivity.class), APP_SETTINGS_CODE);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_home, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInFront = false;
        // Stored in ms for updateLocationByTime to compare on the next resume.
        lastPauseTime = Calendar.getInstance().getTimeInMillis();
        // Ticket downloads are cancelled whenever the screen leaves the foreground.
        mTabAdapter.cancelTicketsDownloads();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
        // Runs before the new location request below, so a stale location is cleared before any
        // fresh fix arrives.
        updateLocationByTime();

        App.setContext(this);
        LogUtil.logD("LIFECYCLE - HOME - onResume");

        // A location is requested when "singleLocation" is "false" or "enableLocationSearch" is
        // "true".
        if (PropertiesUtil.readProperty("singleLocation").equals("false")
                || PropertiesUtil.readProperty("enableLocationSearch").equals("true")) {
            LocationUtil.getLocation(locationListener);
        }

        VersionProvider.getInstance().setListener(mOnVersionListener);

        // Coming back while on My tickets refreshes that list.
        if (mViewPager.getCurrentItem() == MY_TICKETS) {
            showMyTickets();
        }
        // A launch from recent apps carries the old intent, so its deep link is skipped. Otherwise
        // the data is read once and then cleared from the intent so later resumes do not repeat
        // the same search.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            final Uri intentData = getIntent().getData();
            getIntent().setData(null);
            final int temptTitleId = B24UriParser.parseTitle(intentData);
            final int tempRepertoireId = B24UriParser.parseRepertoire(intentData);

            // The pager adds the events fragment at its first layout, after onResume, so the
            // search is posted to run after that layout.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (temptTitleId > -1 || tempRepertoireId > -1 && eventsList.isAdded()) {
                        eventsList.searchRepertoire(temptTitleId, tempRepertoireId);
                    }
                }
            });
        }
    }

    private void updateLocationByTime() {
        // Example: after an 11-minute pause, 660000 ms > 600000 ms, so the adapter's location is
        // cleared; after 5 minutes it is kept.
        if (lastPauseTime != 0 && Calendar.getInstance().getTimeInMillis() - lastPauseTime > TEN_MINUTES) {
            mTabAdapter.clearLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // finish does not return, so the checks below still run for the same result.
        if (resultCode == EXIT_APP_RESULT_CODE) {
            finish();
        }
        if (requestCode == SETTINGS_RESULT) {
            mTabAdapter.onCurrentLocationClicked();
        } else if (requestCode == APP_SETTINGS_CODE && resultCode == RESULT_OK) {
            // A result from app settings triggers a new search only when "defaultSellerIds" is
            // empty or "enableTypesFilter" is "true", and only when the screen reported that
            // filters changed; a missing extra counts as changed.
            if (PropertiesUtil.readProperty("defaultSellerIds").equals("")
                    || PropertiesUtil.readProperty("enableTypesFilter").equals("true")) {
                if (data.getBooleanExtra("filtersChanged", true)) {
                    mTabAdapter.searchAfterBackFromAppSettings();
                }
            }
        }
        // Hints are chained: finishing the HINT_REQUEST hint starts the password hint under
        // HINT_REQUEST_0, unless the hint closed the app.
        if (requestCode == HINT_REQUEST && resultCode != EXIT_APP_RESULT_CODE && !isPushMessageShown) {
            isHintShown = HintActivity.showHint(this, R.layout.hint_layout_change_password, HINT_REQUEST_0);
        }
        if (requestCode == HINT_REQUEST_0) {
            // Any hint finished under HINT_REQUEST_0 ends the hint chain, so other popups may show
            // again from here on.
            isHintShown = false;
            // Drawer: open automatically only once
            final SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFERENCES_NAME,
                    MODE_PRIVATE);
            if (!prefs.getBoolean(DRAWER_FIRST_RUNED, false)) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
                // commit writes the flag synchronously, so later hint results see it and the
                // drawer is not opened again.
                prefs.edit().putBoolean(DRAWER_FIRST_RUNED, true).commit();
            }

            // The version check that onGetVersionSuccess skipped while a hint was visible runs
            // here.
            CheckVersionUtil.checkVersion(this);
        }
    }

    public void showEventResultHint() {
        // Shown only on the search page, with no push dialog and while the activity is in the
        // foreground; because it uses HINT_REQUEST_0, closing it also runs the first-run drawer
        // step and the version check.
        if (mViewPager.getCurrentItem() == SEARCH_RESULTS && !isPushMessageShown && isInFront) {
            isHintShown = HintActivity.showHint(this, R.layout.hint_layout_event, HINT_REQUEST_0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.logD("LIFECYCLE - HOME - onNewIntent");
        LogUtil.logD("onNewIntent data: " + intent.getData());

        // A push message in the new intent is shown before any deep link or action is handled.
        showPushMessage(intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            final Uri intentData = intent.getData();
            mTitleId = B24UriParser.parseTitle(intentData);
            mRepertoireId = B24UriParser.parseRepertoire(intentData);
            // A deep link with a title or repertoire id starts that search and ends processing, so
            // no action or extras in the same intent are handled.
            if (mTitleId > -1 || mRepertoireId > -1) {
                eventsList.searchRepertoire(mTitleId, mRepertoireId);

                return;
            }
        }
        // Otherwise the action decides: SHOW_MY_TICKETS switches pages, SHOW_TICKET opens the
        // ticket details, and any other intent that has extras starts a new search on the search
        // page.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(SHOW_MY_TICKETS)) {
            mViewPager.setCurrentItem(MY_TICKETS);
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(SHOW_TICKET)) {
            Intent i = new Intent(this, TicketDetailsActivity.class);
            // The "ticket" extra must hold a Ticket, or the cast fails.
            i.putExtra("ticket", (Ticket) intent.getExtras().get("ticket"));
            startActivityForResult(i, BARCODE_REQUEST);
        } else if (intent != null && intent.getExtras() != null) {
            mTabAdapter.setNewSearchIntent(intent);
            mViewPager.setCurrentItem(SEARCH_RESULTS);
        }
    }

    private void showPushMessage(Intent intent) {
        String message = null;
        // Only a non-empty "gcmIntentMessage" extra produces a dialog.
        if ((message = intent.getStringExtra("gcmIntentMessage")) != null && !TextUtils.isEmpty(message)) {
            int tag = intent.getIntExtra("gcmIntentTag", 0);
            // A missing tag defaults to 0, which equals the initial lastPushIntentTag, so an
            // untagged message is skipped until some tagged message has been shown; a repeated tag
            // is always skipped.
            if (lastPushIntentTag == tag) {
                return;
            }
            lastPushIntentTag = tag;
            isPushMessageShown = true;
            DialogUtil.showInfoDialogB24(this, message, "", new CustomOnClickListener() {
                // Dismissing the dialog clears the flag and runs the version check that was held
                // back while it was visible.
                public void onClick() {
                    isPushMessageShown = false;
                    CheckVersionUtil.checkVersion(HomeActivity.this);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate before showPushMessage runs.
        outState.putInt("lastPushIntentTag", lastPushIntentTag);
    }

    /**
     * The View argument is not used; choosing the forgotten-password option leads to
     * resetPassword.
     */
    public void onHintClicked(View v) {
        DialogUtil.showTwoOptionsDialog(this,
                getString(R.string.login_how_to_info),
                getString(R.string.login_how_to_title),
                getString(R.string.login_password_forgotted),
                getString(R.string.button_ok),
                new CustomOnClickListener() {
                    public void onClick() {
                        resetPassword();
                    }
                },
                new CustomOnClickListener() {
                    public void onClick() {
                    }
                });
    }

    private void resetPassword() {
        // The input field is prefilled with the stored login email; the trailing null is passed as
        // the dialog's cancel listener argument.
        DialogUtil.showInputDialog(this,
                getString(R.string.password_reset_message),
                getString(R.string.password_reset_title),
                getString(R.string.dialog_button_ok),
                getString(R.string.dialog_button_cancel),
                LoginManager.getEmail(),
                getString(R.string.email),
                new CustomInputOnClickListener() {
                    public void onClick(String text) {
                        // Empty text or text that fails Patterns.EMAIL_ADDRESS shows an error
                        // dialog, and no request is sent.
                        if (TextUtils.isEmpty(text) || !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                            DialogUtil.showInfoDialogB24(HomeActivity.this, getString(R.string.enter_correct_email),
                                    getString(R.string.incorrect_email));
                            return;
                        }
                        sendResetPasswordCommand(text);
                    }
                },
                null);
    }

    private void sendResetPasswordCommand(String email) {
        ResetPasswordParams params = new ResetPasswordParams(email);
        // Runs on the thread-pool executor, so the reset request is not queued behind other
        // AsyncTasks on the default serial executor.
        new PasswordResetter(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void requestFocus() {
        mLayoutParent.requestFocus();
    }

    public void showSearchDetailsHint() {
        // Unlike showEventResultHint, this does not check isInFront; it also reports through
        // HINT_REQUEST_0.
        if (mViewPager.getCurrentItem() == SEARCH_RESULTS && !isPushMessageShown) {
            isHintShown = HintActivity.showHint(this, R.layout.hint_layout_search_details, HINT_REQUEST_0);
        }
    }
}
