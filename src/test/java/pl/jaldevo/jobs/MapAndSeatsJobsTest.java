/*
 * Drives the event map and seat selection screens under Robolectric against TicketServiceStub,
 * which every test starts and resets first and stops afterwards. Events are fetched through the
 * app's own SearchInput, WebServiceClient and JsonParser path, then handed to
 * EventDetailsActivity, EventMapActivity or SelectTicketsActivity built with Robolectric. Helpers
 * read private fields by reflection (roomModel, touchListener, drawingSectionPrices) to find
 * seats, turn their plan rectangles into screen touches and read the loaded sections. Tests then
 * check views, menus, dialogs, started intents and App's ticket cart, whose count and amount carry
 * across the sections of one selection screen.
 */
package pl.jaldevo.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pl.jaldevo.TestSupport.find;
import static pl.jaldevo.TestSupport.idle;
import static pl.jaldevo.TestSupport.started;
import static pl.jaldevo.TestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.jaldevo.App;
import pl.jaldevo.R;
import pl.jaldevo.TestSupport;
import pl.jaldevo.activity.EventDetailsActivity;
import pl.jaldevo.activity.EventMapActivity;
import pl.jaldevo.activity.RoomActivity;
import pl.jaldevo.activity.SelectTicketsActivity;
import pl.jaldevo.activity.TicketsCartActivity;
import pl.jaldevo.adapter.ShareAdapter;
import pl.jaldevo.model.Event;
import pl.jaldevo.model.apiinput.SearchInput;
import pl.jaldevo.model.room.RoomElement;
import pl.jaldevo.model.room.RoomViewModel;
import pl.jaldevo.model.room.Seat;
import pl.jaldevo.model.room.Section;
import pl.jaldevo.model.room.SectionInterface;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.ShareUtils;
import pl.jaldevo.utils.WebServiceClient;
import pl.jaldevo.view.ManualSeatSelectionTouchListener;
import stubs.server.TicketServiceStub;

/** The event map and seat selection against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapAndSeatsJobsTest {

    /**
     * Label of the not-numbered balcony section exactly as its toString appears in the section
     * list; show and the section-order assertion both match on this text.
     */
    private static final String BALCONY = "Balkon (nienumerowane)";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Started before it is reset, so each test begins with the server up and in its initial
        // state; roomDownloadErrorOffersRetry stops and restarts it on its own.
        TicketServiceStub.start();
        TicketServiceStub.reset();
    }

    @After
    public void tearDown() {
        TicketServiceStub.stop();
    }

    /** The event as the app's own search reads it from the stand-in. */
    private static Event event(int id) throws Exception {
        // Posts a search limited to one repertoire id and takes the first parsed entry, so the
        // server must be up and must return at least one event for that id.
        SearchInput search = new SearchInput();
        search.setRepertoireId(id);
        return JsonParser.parseGetEventListResult(WebServiceClient.doPost(search.toJson(), "getEventList")).result[0];
    }

    /** Event details, then its map button. */
    private EventMapActivity openMap(Event event) {
        // The details screen is set up with the event and its map button clicked; the map screen
        // is then built from the intent TestSupport.started reports for EventMapActivity, so it
        // opens as the details screen asked.
        Intent details = new Intent(app, EventDetailsActivity.class).putExtra(EventDetailsActivity.EVENT, event);
        Robolectric.buildActivity(EventDetailsActivity.class, details).setup().get().findViewById(R.id.button_map).performClick();
        return Robolectric.buildActivity(EventMapActivity.class, started(EventMapActivity.class)).setup().get();
    }

    private SelectTicketsActivity selection(int eventId) throws Exception {
        // Uses the app's own createIntent for the fetched event, the same intent the screens
        // themselves would build.
        return selection(SelectTicketsActivity.createIntent(app, event(eventId)));
    }

    private static SelectTicketsActivity selection(Intent intent) {
        // setup runs create, start and resume, but the room arrives later, so waitFor holds until
        // the private roomModel field is set and every caller can read sections straight away.
        SelectTicketsActivity select = Robolectric.buildActivity(SelectTicketsActivity.class, intent).setup().get();
        waitFor("the room", () -> field(select, "roomModel") != null);
        return select;
    }

    private static Menu menu(Activity a) {
        // Idles the main looper first so the options menu is inflated, then takes the Menu of the
        // first ActionMenuView under the decor view.
        idle();
        return find(a.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static Object field(Object o, String name) {
        try {
            // Looks only at fields declared on the object's own runtime class, not its
            // superclasses, and opens private access; a missing field fails the test as an
            // AssertionError instead of a checked exception.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<SectionInterface> sections(SelectTicketsActivity select) {
        // Sections in the order the action bar list shows them, so an index here is the navigation
        // index show selects.
        return ((RoomViewModel) field(select, "roomModel")).getSectionsForView();
    }

    /** Picks the section by its label in the action bar's list. */
    private static void show(SelectTicketsActivity select, String label) {
        // Every section whose toString equals the label gets selected; an unknown label selects
        // nothing and the current section stays shown.
        for (int i = 0; i < sections(select).size(); i++) {
            if (sections(select).get(i).toString().equals(label)) {
                select.getSupportActionBar().setSelectedNavigationItem(i);
            }
        }
        // Idling lets the screen redraw the chosen section before the caller looks up its views.
        idle();
    }

    /** A finger down and up on the seat in the shown section; gives the price chooser it opens. */
    private static AlertDialog tap(SelectTicketsActivity select, int seatId) {
        View view = select.findViewById(R.id.manualSelectionView);
        // The touch listener holds the plan's pivot, scale and translation, needed to turn a
        // seat's plan rectangle into view coordinates.
        ManualSeatSelectionTouchListener touch = (ManualSeatSelectionTouchListener) field(view, "touchListener");
        Rect r = null;
        // Searches only section 0, so the seat id must belong to it; callers show Parter first.
        // The last matching Seat wins, and r stays null when none has the id.
        for (RoomElement e : ((Section) sections(select).get(0)).getElements()) { // Parter
            r = e instanceof Seat && ((Seat) e).getId() == seatId ? e.getPixelRect() : r;
        }
        // Plan to screen: scale around the pivot, then add the current translation. With centreX
        // 100, pivot 50, scale 2 and translation 10, x = (100 - 50) * 2 + 50 + 10 = 160.
        float x = (r.centerX() - touch.getPivot().x) * touch.getScaleFactor() + touch.getPivot().x + touch.getTranslateXForRealRedraw();
        float y = (r.centerY() - touch.getPivot().y) * touch.getScaleFactor() + touch.getPivot().y + touch.getTranslateYForRealRedraw();
        // The latest dialog is noted before the tap so a new price chooser can be told apart from
        // one left by an earlier tap.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Down and up 50 ms apart at the same point with no move between them make a tap rather
        // than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        // Compared by identity: null means the tap opened no new AlertDialog, as for a sold seat,
        // a seat without a price or a full cart.
        return after == before ? null : after;
    }

    /** Frames for the time given: the clock goes on and the window is drawn (the panel slides while drawn). */
    private static void frames(Activity a, int ms) {
        View decor = a.getWindow().getDecorView();
        // Draws into an off-screen ARGB_8888 bitmap the size of the decor view, so the window must
        // already be laid out with a non-zero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps of 16 ms, each advancing the main looper's clock and then drawing; 500 ms gives 32
        // steps, t = 0 to 496, so 512 ms pass.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** An installed app handling the intent. */
    private void install(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = new ApplicationInfo();
        // Activity name, its package and the application package all take pkg, enough for
        // queryIntentActivities on the shadow package manager to return this entry for the intent.
        info.activityInfo.name = info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Presses + or - of a not-numbered price row; gives the row. */
    private static View row(SelectTicketsActivity select, int i, int button, int times) {
        ListView variants = select.findViewById(R.id.payment_variants_container);
        // Price rows appear asynchronously, so this waits for more than i children; the row is
        // looked up again on every press and at the end, and zero presses only looks it up.
        waitFor("the not-numbered prices", () -> variants.getChildCount() > i);
        for (int n = 0; n < times; n++) {
            variants.getChildAt(i).findViewById(button).performClick();
            // Idling after each press lets the list rebind before the next one.
            idle();
        }
        return variants.getChildAt(i);
    }

    /** The action bar's Up button shows, and pressing it closes the screen. */
    private static void upCloses(Activity a) {
        // The Up button is taken as the first ImageButton under the first Toolbar in the window.
        ImageButton up = find(find(a.getWindow().getDecorView(), Toolbar.class), ImageButton.class);
        assertEquals(View.VISIBLE, up.getVisibility());
        up.performClick();
        assertTrue(a.isFinishing());
    }

    private static String openedScreen(Activity a) {
        // Takes the next activity this screen started for result, consuming it from the shadow's
        // queue, and gives its component's class name.
        return shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    private static String badge(SelectTicketsActivity select) {
        idle();
        View count = select.getWindow().getDecorView().findViewById(R.id.cart_count);
        // A hidden cart_count counts as empty, so "" in an assertion means no badge shown rather
        // than a zero.
        return count.getVisibility() == View.VISIBLE ? text(count) : "";
    }

    // ---- the event map

    @Test
    public void eventMapShowsDistanceRouteShareAndBuy() throws Exception {
        // Location permissions let the map screen receive the fix simulated below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Handlers for geo: and for the share intent give the route and share menu items an app to
        // resolve to.
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:")), "com.example.maps");
        install(ShareUtils.createShareIntent(null, null), "com.example.mail");
        EventMapActivity map = openMap(event(81234));
        assertEquals("Mapa", map.getTitle().toString());
        assertEquals("Koncert Noworoczny", text(map.findViewById(R.id.event_name)));
        View distance = map.findViewById(R.id.event_place_distance);
        // Before any location fix the distance stays invisible.
        assertEquals(View.INVISIBLE, distance.getVisibility());
        Location fix = new Location(LocationManager.GPS_PROVIDER); // Warsaw's centre
        fix.setLatitude(52.2297);
        fix.setLongitude(21.0122);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix makes the map compute its distance to the event, whose coordinates
        // 53.1265,23.159 appear in the route URI below; the result shows as 176 km.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals(View.VISIBLE, distance.getVisibility());
        assertEquals("176 km", text(distance));

        // share: the provider lists the sharing apps; picking one sends the title and the address
        Menu menu = menu(map);
        // Opening the share item first lets its provider fill the submenu; item id 0 there is the
        // first sharing app, the only one registered for the share intent above.
        menu.performIdentifierAction(R.id.menu_item_share, 0);
        menu.findItem(R.id.menu_item_share).getSubMenu().performIdentifierAction(0, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Koncert Noworoczny", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://tickets-portal.example/events/koncert-noworoczny/57/4410", share.getStringExtra(Intent.EXTRA_TEXT));
        // ShareAdapter is built separately from the same package query to check that the sharing
        // apps' rows get a positive measured width.
        assertTrue("the sharing apps' rows are measured", new ShareAdapter(map, new ArrayList<>(app.getPackageManager()
                .queryIntentActivities(ShareUtils.createShareIntent(null, null), 0))).getViewWidth() > 0);

        // Visible because a geo: handler was installed above; noMapsAppNoNumberedRoomNoPlan checks
        // the case without one.
        assertTrue(menu.findItem(R.id.menu_item_route).isVisible());
        menu.performIdentifierAction(R.id.menu_item_route, 0);
        Intent route = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // geo:0,0 with q= puts a marker at the event's coordinates labelled with its title.
        assertEquals("geo:0,0?q=53.1265,23.159(Koncert Noworoczny)", route.getDataString());

        map.findViewById(R.id.button_buy_ticket).performClick();
        // The buy button starts the selection for result; that exact intent is replayed so the
        // loaded room can be checked for the same repertoire id.
        SelectTicketsActivity select = selection(shadowOf(map).getNextStartedActivityForResult().intent);
        assertEquals(81234, ((RoomViewModel) field(select, "roomModel")).getRepertoireId());
        TestSupport.png(map, "event_map.png");
        upCloses(map);
    }

    // ---- seat selection

    @Test
    @SuppressWarnings("unchecked")
    public void aTapAfterADragHitsItsSeatAndASeatWithoutItsPriceIsLeft() throws Exception {
        SelectTicketsActivity select = selection(81234);
        show(select, "Parter");
        View view = select.findViewById(R.id.manualSelectionView);
        ManualSeatSelectionTouchListener touch = (ManualSeatSelectionTouchListener) field(view, "touchListener");
        // Translation before the drag, compared afterwards to prove the plan moved.
        PointF start = new PointF(touch.getTranslateXForRealRedraw(), touch.getTranslateYForRealRedraw());
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Down, one move 15 px right and down, and up 40 ms later form a drag, which shifts the
        // translation without opening a chooser.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + 15, y + 15, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x + 15, y + 15, 0));
        idle();
        PointF dragged = new PointF(touch.getTranslateXForRealRedraw(), touch.getTranslateYForRealRedraw());
        assertNotEquals("the drag moves the plan", start, dragged);
        // tap reads the translation at call time, so it aims at seat 5005 where the drag left it;
        // the next assertion checks that the tap itself did not move the plan.
        AlertDialog chooser = tap(select, 5005);
        assertEquals("a tap leaves the plan where it was dragged", dragged,
                new PointF(touch.getTranslateXForRealRedraw(), touch.getTranslateYForRealRedraw()));
        assertEquals("Rząd 1, miejsce 5", shadowOf(chooser).getTitle().toString());
        // Cancelled and idled so the next tap starts with no chooser open.
        chooser.cancel();
        idle();

        // the server gave no price for the seat's price group: nothing to choose, and the plan stays usable
        List<Object> prices = (List<Object>) field(view, "drawingSectionPrices");
        // The view's own list of the shown section's prices is emptied in place and later refilled
        // from this copy, making a seat with no price entry without changing the server.
        List<Object> kept = new ArrayList<>(prices);
        prices.clear();
        assertNull(tap(select, 5005));
        prices.addAll(kept);
        // Once the list is refilled the same seat opens its chooser again, so the missing-price
        // case left nothing behind.
        assertNotNull(tap(select, 5005));
    }

    @Test
    public void seatSelectionRefusesTakenSeatAndKeepsPanelAndCount() throws Exception {
        SelectTicketsActivity select = selection(81234);
        // both getRoomView parts: the numbered sections and the not-numbered balcony
        assertEquals("[Parter, Amfiteatr, " + BALCONY + "]", sections(select).toString());
        show(select, "Parter");
        View anchor = select.findViewById(R.id.slidingPanelAnchor);
        View tickets = select.findViewById(R.id.tickets_in_cart);
        // Tapping seat 5003 opens nothing, and with the cart still empty the badge stays hidden.
        assertNull("no prices for a sold seat", tap(select, 5003));
        assertEquals("", badge(select));

        AlertDialog chooser = tap(select, 5005);
        assertEquals("Rząd 1, miejsce 5", shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(1); // Ulgowy, 60 zł
        idle();
        // The cart keeps amounts in hundredths: the 60 zł ticket gives 6000, shown with %.2f as
        // the amount below.
        assertEquals(6000, App.getTicketsCart().getCartAmount());
        assertEquals(View.VISIBLE, anchor.getVisibility());
        assertEquals("Wybrano: 1 bilet", text(tickets));
        assertEquals(String.format("%.2f zł", 60f), text(select.findViewById(R.id.amount)));
        SlidingUpPanelLayout panel = select.findViewById(R.id.slidingPanel);
        // 500 ms of frames let the panel slide open after the first ticket; running the blink time
        // further lets it close again, after which the badge shows the count.
        frames(select, 500);
        assertEquals("the first ticket opens the panel", PanelState.EXPANDED, panel.getPanelState());
        frames(select, SelectTicketsActivity.ADDED_TICKET_BLINK_TIME);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals("1", badge(select));
        TestSupport.png(select, "seat_selection.png");

        // The balcony swaps the numbered plan for nnSelectionView's price rows; the cart carries
        // over, so two presses of + on row 0 make the badge 1 + 2 = 3.
        show(select, BALCONY);
        assertEquals(View.VISIBLE, select.findViewById(R.id.nnSelectionView).getVisibility());
        assertEquals("2", text(row(select, 0, R.id.inc, 2).findViewById(R.id.label)));
        assertEquals("3", badge(select));
        assertEquals("Wybrano: 3 bilety", text(tickets));
        // Two presses of - bring row 0 back to 0 and disable its -, and the amount returns to the
        // seat's 6000.
        View normal = row(select, 0, R.id.dec, 2);
        assertEquals("0", text(normal.findViewById(R.id.label)));
        assertFalse(normal.findViewById(R.id.dec).isEnabled());
        assertEquals(6000, App.getTicketsCart().getCartAmount());
        // The badge's container opens the cart screen for result.
        select.getWindow().getDecorView().findViewById(R.id.container).performClick(); // the badge
        assertEquals(TicketsCartActivity.class.getName(), openedScreen(select));
    }

    @Test
    public void transactionLimitStopsAdding() throws Exception {
        SelectTicketsActivity select = selection(81240); // transaction_limit 6
        show(select, BALCONY);
        // Six presses on the first balcony row reach the limit exactly; the full notice shows and
        // + on the next row is disabled.
        row(select, 0, R.id.inc, 6);
        assertEquals(6, App.getTicketsCart().getTicketsCount());
        View full = select.findViewById(R.id.cart_full_info);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals("Możesz zamówić najwyżej 6 biletów.", text(full));
        assertFalse(row(select, 1, R.id.inc, 0).findViewById(R.id.inc).isEnabled());

        // a seat gives the notice instead of its prices; its button opens the cart
        show(select, "Parter");
        // tap gives null because no new price chooser appears; clickOk then presses OK in the
        // dialog bearing the limit text.
        assertNull(tap(select, 5005));
        TestSupport.clickOk("Możesz zamówić najwyżej 6 biletów.");
        assertEquals(TicketsCartActivity.class.getName(), openedScreen(select));
        assertEquals(6, App.getTicketsCart().getTicketsCount());

        show(select, BALCONY);
        // One press of - drops the count to 5, under the limit, which hides the notice and enables
        // + again.
        row(select, 0, R.id.dec, 1);
        assertEquals(View.GONE, full.getVisibility());
        assertTrue(row(select, 1, R.id.inc, 0).findViewById(R.id.inc).isEnabled());
    }

    @Test
    public void roomPlanShowsTheImage() throws Exception {
        SelectTicketsActivity select = selection(81234);
        // The places item starts RoomActivity with the plan image URL built on the stub's base
        // URL.
        menu(select).performIdentifierAction(R.id.menu_item_places, 0);
        Intent intent = started(RoomActivity.class);
        assertEquals(TicketServiceStub.BASE_URL + "/images/room.png", intent.getStringExtra(RoomActivity.EVENT_ROOM_URL));
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
        ImageView image = room.findViewById(R.id.room_img);
        // The image arrives asynchronously; once its drawable is set the progress view is gone.
        waitFor("the room plan", () -> image.getDrawable() != null);
        assertEquals(View.GONE, room.findViewById(R.id.room_progress).getVisibility());
        assertEquals("Koncert Noworoczny", text(room.findViewById(R.id.event_name)));
        TestSupport.png(room, "room_plan.png");
        upCloses(room);
    }

    @Test
    public void noMapsAppNoNumberedRoomNoPlan() throws Exception {
        EventMapActivity map = openMap(event(81260));
        // No geo: handler is installed in this test, so the route item is hidden.
        assertFalse("no maps app, no route", menu(map).findItem(R.id.menu_item_route).isVisible());
        map.findViewById(R.id.button_buy_ticket).performClick();
        // the numbered part of getRoomView answers 300 (no room)
        SelectTicketsActivity select = selection(shadowOf(map).getNextStartedActivityForResult().intent);
        // Only the not-numbered section is left, so its view shows at once and the places item is
        // hidden.
        assertEquals("[Widownia (nienumerowane)]", sections(select).toString());
        assertEquals(View.VISIBLE, select.findViewById(R.id.nnSelectionView).getVisibility());
        assertFalse(menu(select).findItem(R.id.menu_item_places).isVisible());
    }

    @Test
    public void roomDownloadErrorOffersRetry() throws Exception {
        // The intent is built while the server is up, since event() queries it; only then is the
        // server stopped so the room download fails.
        Intent intent = SelectTicketsActivity.createIntent(app, event(81234));
        TicketServiceStub.stop();
        SelectTicketsActivity select = Robolectric.buildActivity(SelectTicketsActivity.class, intent).setup().get();
        // The failed download shows a dialog with the server_error text; its confirm button is
        // kept to press once the server is back.
        View retry = TestSupport.dialog(select.getString(R.string.server_error)).findViewById(R.id.confirm_buton);
        TicketServiceStub.start();
        retry.performClick();
        // The retry loads the room and the screen stays open rather than finishing.
        waitFor("the room", () -> field(select, "roomModel") != null);
        assertFalse(select.isFinishing());
    }
}
