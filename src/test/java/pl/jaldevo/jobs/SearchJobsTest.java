/*
 * Robolectric tests drive the search tab of HomeActivity against TicketServiceStub, which is
 * started before each test and stopped after it. Each test calls start to build the activity and
 * keep its events fragment view and ListView. Helpers then click, pick dates and feed scanner
 * results, and read titles from the EventsListAdapter that sits inside a HeaderViewListAdapter.
 * The shadowed Geocoder returns whatever static address list the test sets, so the town
 * suggestions and the "near me" town come from the test. downloaded must come right after an
 * action that starts a download, because it first asserts that the footer progress is visible.
 */
package pl.jaldevo.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pl.jaldevo.App;
import pl.jaldevo.R;
import pl.jaldevo.TestSupport;
import pl.jaldevo.activity.HomeActivity;
import pl.jaldevo.activity.SplashScreenActivity;
import pl.jaldevo.adapter.EventsListAdapter;
import stubs.server.TicketServiceStub;

/** Searching events in the search tab, by hand, by location, by QR code and by link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchJobsTest.HostGeocoder.class)
public class SearchJobsTest {

    /** The device's geocoder. ShadowGeocoder keeps addresses per instance and misses getFromLocationName(String, int). */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static, so every Geocoder instance the app creates sees the same list; setUp replaces it
         * before each test so one test's addresses never reach the next.
         */
        static List<Address> addresses = new ArrayList<>();

        /**
         * The name and max are ignored, so the app gets every address the test set; the location
         * test expects the app itself to drop the address whose country code is SK.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return addresses;
        }

        /**
         * Reverse geocoding of any fix returns the same list, so the test chooses the town of a
         * fix by swapping the list before "near me" is picked.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return addresses;
        }
    }

    /**
     * Used for preferences, strings and the permission, package manager and location shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;
    private View view;
    private ListView list;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        TicketServiceStub.start();
        // The reset comes after start and before any activity is built, so no search reaches the
        // server before it is reset.
        TicketServiceStub.reset();
        HostGeocoder.addresses = new ArrayList<>();
    }

    @After
    public void tearDown() {
        // This also covers tests that stop and restart the server partway through.
        TicketServiceStub.stop();
    }

    private void start(Intent intent) {
        // setup runs the create, start and resume steps; a null intent is a plain launch, and the
        // link test passes the intent the splash screen forwarded.
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = controller.get();
        // Every later lookup by id goes through this fragment view, so start must run before any
        // helper.
        view = home.eventsList.getView();
        list = view.findViewById(R.id.events_list);
    }

    private EventsListAdapter events() {
        // The list's adapter is wrapped because of the footer row, so unwrapping gives counts and
        // items without the footer.
        return (EventsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < events().getCount(); i++) {
            titles.add(events().getItem(i).title);
        }
        return titles;
    }

    /** Waits for the list's download that the last action started. */
    private void downloaded() {
        // Checking for VISIBLE first makes a missing download fail at once, instead of passing the
        // GONE check right away against an idle footer.
        View progress = list.findViewById(R.id.footer_progress);
        assertEquals("a download runs", View.VISIBLE, progress.getVisibility());
        TestSupport.waitFor("the events", () -> progress.getVisibility() == View.GONE);
    }

    private void search() {
        // The click starts the download, and downloaded then waits for it to end.
        view.findViewById(R.id.button_search).performClick();
        downloaded();
    }

    private void click(int id) {
        view.findViewById(id).performClick();
        TestSupport.idle();
    }

    private TextView text(int id) {
        return view.findViewById(id);
    }

    /** Picks the day so many days from today in the date picker the button opens. */
    private void pickDate(int button, int days) {
        click(button);
        Calendar c = Calendar.getInstance();
        // add rolls over month and year ends, so any offset gives a valid date.
        c.add(Calendar.DAY_OF_MONTH, days);
        // The dialog the click just opened is the latest one.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar's zero-based month matches what updateDate expects, so the fields pass straight
        // through.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static Address address(String city, String country, double latitude, double longitude) {
        // The country code is set separately, and that is what the location test filters on.
        Address a = new Address(new Locale("pl", "PL"));
        a.setLocality(city);
        a.setCountryCode(country);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return a;
    }

    // ----------------------------------------------------------------------------- 1. search

    @Test
    public void searchByPhraseCityDatesAndSavedTypesThenMoreRowThenNoMatch() {
        // The event types switched on in Settings (what its onPause saves): Teatr, Koncerty, Opera.
        app.getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString("types_array",
                "[{\"id\":1,\"name\":\"Teatr\"},{\"id\":2,\"name\":\"Koncerty\"},{\"id\":14,\"name\":\"Opera\"}]").commit();
        // A null intent is a plain launch, so only the saved types filter the first search.
        start(null);
        search();
        // Jezioro łabędzie (balet) is not among the saved types.
        assertEquals(Arrays.asList("Koncert Noworoczny", "Zemsta", "Straszny dwór"), titles());

        // The "more" row asks for the next page; the stand-in's four events fill less than one page of ten.
        ((View) list.findViewById(R.id.footer_progress).getParent()).performClick();
        // The "more" row starts a download as well, so downloaded can wait for it.
        downloaded();
        // The page counter moves to 2 while the count stays 3: the second page added nothing and
        // repeated nothing.
        assertEquals(2, events().getLatelyDownloadedPage());
        assertEquals(3, events().getCount());

        // The phrase box opens the city and date rows. "a" leaves out Koncert Noworoczny, days 4..8 Straszny dwór (day 10).
        text(R.id.searchbox_phrase).requestFocus();
        // Focusing the phrase box is what shows the date rows, so the date buttons can be clicked
        // after this.
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_date_to).getVisibility());
        text(R.id.searchbox_phrase).setText("a");
        text(R.id.searchbox_location).setText("Białystok");
        pickDate(R.id.button_pick_date_from, 4);
        pickDate(R.id.button_pick_date_to, 8);
        // Phrase, city and the date range apply together; only one event passes all of them.
        search();
        assertEquals(Arrays.asList("Zemsta"), titles());

        text(R.id.searchbox_location).setText("Warszawa");
        search();
        // The same filters with another city match nothing, and the empty-list message is shown
        // instead.
        assertEquals(0, events().getCount());
        assertEquals(app.getString(R.string.empty_result_list), text(R.id.empty_events_textview).getText().toString());
    }

    @Test
    public void serverErrorRetryAndDateRangeRule() {
        start(null);
        // With the server down the search fails and the server_error dialog appears.
        TicketServiceStub.stop();
        click(R.id.button_search);
        TestSupport.dialog(app.getString(R.string.server_error));
        // The server must be running again before the dialog's button retries, or the retry fails
        // too.
        TicketServiceStub.start();
        TestSupport.clickOk(app.getString(R.string.server_error)); // "Ponów"
        // listed waits because the retry downloads in the background; no saved types here, so all
        // four events return.
        listed("Koncert Noworoczny", "Zemsta", "Straszny dwór", "Jezioro łabędzie");

        // "To" is set first (day 2), so a "from" of day 5 is later than it and is rejected with
        // the toast.
        pickDate(R.id.button_pick_date_to, 2);
        pickDate(R.id.button_pick_date_from, 5);
        assertEquals(app.getString(R.string.date_to_error), ShadowToast.getTextOfLatestToast());
        // The rejected "from" button keeps its choose_date label.
        assertEquals(app.getString(R.string.choose_date), text(R.id.button_pick_date_from).getText().toString());

        // the chosen date stays when the screen is made anew (a rotation)
        String to = text(R.id.button_pick_date_to).getText().toString();
        // recreate builds a new activity as a rotation does, and the label is read from that new
        // instance.
        assertEquals(to, ((TextView) controller.recreate().get().findViewById(R.id.button_pick_date_to)).getText().toString());
    }

    // ----------------------------------------------------------------------------- 2. location

    @Test
    @Config(instrumentedPackages = "pl.jaldevo.activity") // its clock is the test's, which can go on two minutes
    public void citySuggestionsAndNearMeFromFixGiveDistances() {
        // Granting the permission lets the "near me" row use the location manager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HostGeocoder.addresses = Arrays.asList(address("Białystok", "PL", 53.13, 23.16),
                address("Biała Podlaska", "PL", 52.03, 23.13), address("Bialka", "SK", 49.1, 20.3));
        start(null);
        AutoCompleteTextView box = view.findViewById(R.id.searchbox_location);
        box.setText("Bia");
        // "near me" first, then the Polish towns only
        TestSupport.waitFor("suggestions", () -> box.getAdapter().getCount() == 3);
        assertEquals("W pobliżu", box.getAdapter().getItem(0).toString());
        // Index 2 is the second PL town, so the rows keep the geocoder's order.
        assertEquals("Biała Podlaska", box.getAdapter().getItem(2).toString());
        pick(box, 2);
        assertEquals("Biała Podlaska", box.getText().toString());

        // "near me" without a fix: the location settings dialog
        pick(box, 0);
        // No fix has been simulated yet, so "near me" opens the location settings dialog.
        TestSupport.dialog(app.getString(R.string.current_localization_error_message));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.1472);
        fix.setLongitude(23.1590);
        // simulateLocation hands the fix to the listeners registered with the location manager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.idle();
        // The list is swapped before "near me" is picked, so the reverse geocoding of this fix
        // gives Białystok.
        HostGeocoder.addresses = Arrays.asList(address("Białystok", "PL", 53.13, 23.16));
        pick(box, 0);
        TestSupport.waitFor("the town of the fix", () -> box.getText().toString().equals("Białystok"));

        search();
        // All four events come back, and each row below shows the same 2 km distance from the fix.
        assertEquals(4, events().getCount());
        for (int i = 0; i < 4; i++) {
            TextView distance = list.getAdapter().getView(i, null, list).findViewById(R.id.event_place_distance);
            assertEquals(View.VISIBLE, distance.getVisibility());
            assertEquals("2 km", distance.getText().toString());
        }

        // two minutes on, a less accurate fix from Warsaw replaces the kept one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // The pause and resume cycle stands for leaving the screen and coming back.
        controller.pause().resume();
        Location later = new Location(LocationManager.GPS_PROVIDER);
        later.setLatitude(52.2297);
        later.setLongitude(21.0122);
        // The first fix keeps Location's default accuracy of 0, so 50 is less accurate; it
        // replaces the old fix only because that one is two minutes old.
        later.setAccuracy(50);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(later);
        TestSupport.idle();
        TextView distance = list.getAdapter().getView(0, null, list).findViewById(R.id.event_place_distance);
        // Only the first row is checked for the new 176 km distance.
        assertEquals("176 km", distance.getText().toString());
    }

    /** What a tap on a row of the box's drop-down does (Robolectric shows no drop-down: the window stays GONE). */
    private static void pick(AutoCompleteTextView box, int position) {
        // The listener is called directly with a null parent and view, and the id equals the
        // position.
        box.getOnItemClickListener().onItemClick(null, null, position, position);
        TestSupport.idle();
    }

    // ----------------------------------------------------------------------------- 3. QR code

    @Test
    public void scannedQrCodeSearchesItsEvent() {
        // The camera feature is switched on so the QR button starts the scanner.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        start(null);
        scan("https://tickets-portal.example/tickets/straszny-dwor/57/81240");
        listed("Straszny dwór");
    }

    @Test
    public void qrCodeOfRepertoireListAndUnknownCode() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        start(null);
        // no link: the first number after '#' is the repertoire id
        scan("OFP#81250,2");
        listed("Jezioro łabędzie");
        // The code has no '#', so nothing can be read from it and the scan error dialog shows.
        scan("bilet 81250");
        TestSupport.dialog(app.getString(R.string.code_scan_error));
        // nothing after the '#': no ids, so every event
        scan("bilet#");
        listed("Koncert Noworoczny", "Zemsta", "Straszny dwór", "Jezioro łabędzie");
    }

    /** Taps the QR button; the scanner started by it gives back the contents. */
    private void scan(String contents) {
        click(R.id.button_qr_code);
        // The click must have started the scanner for a result, or this throws.
        Intent scanner = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // receiveResult sends the contents back to the activity's result handler, which runs the
        // search.
        shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
    }

    private void listed(String... titles) {
        // Both order and count must match, and the helper waits until they do.
        TestSupport.waitFor("the events " + Arrays.toString(titles), () -> titles().equals(Arrays.asList(titles)));
    }

    // ----------------------------------------------------------------------------- 4. link

    @Test
    public void linkOpenedThroughSplashSearchesItsEvent() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tickets-portal.example/events/straszny-dwor/57/4420"));
        // The manifest's filter must route this link to the splash screen.
        assertEquals(SplashScreenActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(SplashScreenActivity.class, link).setup();
        // One second of main-looper time lets the splash screen start HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = TestSupport.started(HomeActivity.class);
        // The link's data must reach HomeActivity unchanged; start then uses that same intent.
        assertEquals(link.getData(), intent.getData());
        start(intent);
        listed("Straszny dwór");
    }
}
