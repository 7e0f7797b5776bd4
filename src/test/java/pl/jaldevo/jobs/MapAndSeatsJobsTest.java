package pl.jaldevo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jaldevo.TestSupport.find;
import static pl.jaldevo.TestSupport.idle;
import static pl.jaldevo.TestSupport.started;
import static pl.jaldevo.TestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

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
import java.util.List;

import pl.jaldevo.App;
import pl.jaldevo.R;
import pl.jaldevo.TestSupport;
import pl.jaldevo.activity.EventDetailsActivity;
import pl.jaldevo.activity.EventMapActivity;
import pl.jaldevo.activity.RoomActivity;
import pl.jaldevo.activity.SelectTicketsActivity;
import pl.jaldevo.activity.TicketsCartActivity;
import pl.jaldevo.model.Event;
import pl.jaldevo.model.apiinput.SearchInput;
import pl.jaldevo.model.room.NotNumberedSection;
import pl.jaldevo.model.room.RoomElement;
import pl.jaldevo.model.room.RoomViewModel;
import pl.jaldevo.model.room.Seat;
import pl.jaldevo.model.room.Section;
import pl.jaldevo.model.room.SectionInterface;
import pl.jaldevo.model.room.TicketsCart;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.ShareUtils;
import pl.jaldevo.utils.WebServiceClient;
import pl.jaldevo.view.ManualSeatSelectionTouchListener;
import pl.jaldevo.view.ManualSeatSelectionView;
import stubs.server.TicketServiceStub;

/** Jobs 5 (the event map) and 6 (seat selection) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapAndSeatsJobsTest {

    @Before
    public void setUp() {
        TicketServiceStub.start();
        TicketServiceStub.reset();
    }

    @After
    public void tearDown() {
        TicketServiceStub.stop();
    }

    /** The event as the app's own search reads it from the stand-in. */
    private static Event event(int id) throws Exception {
        SearchInput search = new SearchInput();
        search.setRepertoireId(id);
        return JsonParser.parseGetEventListResult(WebServiceClient.doPost(search.toJson(), "getEventList")).result[0];
    }

    /** Event details, then its map button. */
    private static EventMapActivity openMap(Event event) {
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class)
                        .putExtra(EventDetailsActivity.EVENT, event)).setup().get();
        details.findViewById(R.id.button_map).performClick();
        Intent intent = started(EventMapActivity.class);
        assertNotNull("the map button opens the map", intent);
        return Robolectric.buildActivity(EventMapActivity.class, intent).setup().get();
    }

    private static Menu menu(Activity a) {
        idle();
        return find(a.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SelectTicketsActivity selection(Intent intent) {
        SelectTicketsActivity select = Robolectric.buildActivity(SelectTicketsActivity.class, intent).setup().get();
        waitFor("the room", () -> field(select, "roomModel") != null);
        return select;
    }

    private static List<SectionInterface> sections(SelectTicketsActivity select) {
        return ((RoomViewModel) field(select, "roomModel")).getSectionsForView();
    }

    /** Picks the section in the action bar's list as the user does, by its label. */
    private static void show(SelectTicketsActivity select, String label) {
        List<SectionInterface> list = sections(select);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).toString().equals(label)) {
                select.getSupportActionBar().setSelectedNavigationItem(i);
            }
        }
        idle();
    }

    /** Taps the seat in the seat view: a finger down and up at its place on the screen. Gives the price chooser it opens. */
    private static AlertDialog tap(SelectTicketsActivity select, int seatId) {
        ManualSeatSelectionView view = select.findViewById(R.id.manualSelectionView);
        Seat seat = null;
        for (SectionInterface s : sections(select)) {
            if (s instanceof Section) {
                for (RoomElement e : ((Section) s).getElements()) {
                    if (e instanceof Seat && ((Seat) e).getId() == seatId) {
                        seat = (Seat) e;
                    }
                }
            }
        }
        ManualSeatSelectionTouchListener touch = (ManualSeatSelectionTouchListener) field(view, "touchListener");
        Rect r = seat.getPixelRect();
        float x = (r.centerX() - touch.getPivot().x) * touch.getScaleFactor() + touch.getPivot().x + touch.getTranslateXForRealRedraw();
        float y = (r.centerY() - touch.getPivot().y) * touch.getScaleFactor() + touch.getPivot().y + touch.getTranslateYForRealRedraw();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        return after == before ? null : after;
    }

    /** The screen's frames for the time given: the looper's time goes on and the window is drawn (the panel slides in draw). */
    private static void frames(Activity a, int ms) {
        View decor = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** An installed app's activity. */
    private static ResolveInfo resolver(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    private static View variantRow(SelectTicketsActivity select, int i) {
        ListView variants = select.findViewById(R.id.payment_variants_container);
        waitFor("the not-numbered prices", () -> variants.getChildCount() > i);
        return variants.getChildAt(i);
    }

    private static void press(SelectTicketsActivity select, int row, int button, int times) {
        for (int i = 0; i < times; i++) {
            variantRow(select, row).findViewById(button).performClick();
            idle();
        }
    }

    // ---- job 5: the event map

    @Test
    public void eventMapShowsDistanceRouteShareAndBuy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:")), resolver("com.example.maps"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(ShareUtils.createShareIntent(null, null), resolver("com.example.mail"));
        Event event = event(81234);
        EventMapActivity map = openMap(event);
        assertEquals("Koncert Noworoczny", text(map, R.id.event_name));
        assertEquals("Sala Koncertowa", text(map, R.id.event_place_name));
        View distance = map.findViewById(R.id.event_place_distance);
        assertEquals(View.INVISIBLE, distance.getVisibility());

        // a fix in Warsaw's centre
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.2297);
        fix.setLongitude(21.0122);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals(View.VISIBLE, distance.getVisibility());
        assertEquals("176 km", text(map, R.id.event_place_distance));

        // share: the provider lists the sharing apps; picking one sends the event's title and address
        Menu menu = menu(map);
        menu.performIdentifierAction(R.id.menu_item_share, 0);
        menu.findItem(R.id.menu_item_share).getSubMenu().performIdentifierAction(0, 0);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(event.title, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://tickets-portal.example/events/koncert-noworoczny/57/4410", share.getStringExtra(Intent.EXTRA_TEXT));

        // route: a geo: intent with the place and the title
        assertTrue(menu.findItem(R.id.menu_item_route).isVisible());
        menu.performIdentifierAction(R.id.menu_item_route, 0);
        Intent route = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals("geo:0,0?q=53.1265,23.159(Koncert Noworoczny)", route.getDataString());

        // buy: seat selection of this event, which downloads its room
        map.findViewById(R.id.button_buy_ticket).performClick();
        SelectTicketsActivity select = selection(shadowOf(map).getNextStartedActivityForResult().intent);
        assertEquals(81234, ((RoomViewModel) field(select, "roomModel")).getRepertoireId());
        TestSupport.png(map, "event_map.png");
    }

    @Test
    public void mapWithoutMapsAppOrLocationHidesRouteAndDistance() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        EventMapActivity map = openMap(event(81260));
        assertFalse(menu(map).findItem(R.id.menu_item_route).isVisible());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.event_place_distance).getVisibility());
    }

    // ---- job 6: seat selection

    private static TicketsCart cart() {
        return App.getTicketsCart();
    }

    private static View cartBadge(SelectTicketsActivity select) {
        idle();
        return select.getWindow().getDecorView().findViewById(R.id.cart_count);
    }

    @Test
    public void seatSelectionRefusesTakenSeatAndKeepsPanelAndCount() throws Exception {
        SelectTicketsActivity select = selection(SelectTicketsActivity.createIntent(RuntimeEnvironment.getApplication(), event(81234)));
        // both parts of the room: numbered sections and the not-numbered balcony
        assertEquals("[Parter, Amfiteatr, Balkon (nienumerowane)]", sections(select).toString());
        show(select, "Parter");
        View anchor = select.findViewById(R.id.slidingPanelAnchor);
        SlidingUpPanelLayout panel = select.findViewById(R.id.slidingPanel);

        assertNull("no prices for a taken seat", tap(select, 5003)); // sold
        assertEquals(0, cart().getTicketsCount());
        assertEquals(View.INVISIBLE, anchor.getVisibility());
        assertEquals(View.GONE, cartBadge(select).getVisibility());

        AlertDialog chooser = tap(select, 5005); // free: its prices, then the second one
        assertNotNull(chooser);
        assertEquals("Rząd 1, miejsce 5", shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(1);
        idle();
        assertEquals(1, cart().getTicketsCount());
        assertEquals(6000, cart().getCartAmount());
        assertEquals(View.VISIBLE, anchor.getVisibility());
        assertEquals("Wybrano: 1 bilet", text(select, R.id.tickets_in_cart));
        assertEquals(String.format("%.2f zł", 60f), text(select, R.id.amount));
        frames(select, 500);
        assertEquals("the first ticket shows the panel", SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        frames(select, SelectTicketsActivity.ADDED_TICKET_BLINK_TIME);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals("1", ((TextView) cartBadge(select)).getText().toString());

        // not numbered: up twice, down twice
        show(select, "Balkon (nienumerowane)");
        assertEquals(View.VISIBLE, select.findViewById(R.id.nnSelectionView).getVisibility());
        press(select, 0, R.id.inc, 2);
        assertEquals(3, cart().getTicketsCount());
        assertEquals("2", ((TextView) variantRow(select, 0).findViewById(R.id.label)).getText().toString());
        assertEquals("3", ((TextView) cartBadge(select)).getText().toString());
        assertEquals("Wybrano: 3 bilety", text(select, R.id.tickets_in_cart));
        press(select, 0, R.id.dec, 2);
        assertEquals(1, cart().getTicketsCount());
        assertEquals("0", ((TextView) variantRow(select, 0).findViewById(R.id.label)).getText().toString());
        assertFalse(variantRow(select, 0).findViewById(R.id.dec).isEnabled());
        assertEquals(6000, cart().getCartAmount());

        // the badge opens the cart; a second tap on the seat takes it out
        cartBadge(select).getRootView().findViewById(R.id.container).performClick();
        assertEquals(TicketsCartActivity.class.getName(),
                shadowOf(select).getNextStartedActivityForResult().intent.getComponent().getClassName());
        show(select, "Parter");
        tap(select, 5005);
        assertEquals(0, cart().getTicketsCount());
        assertEquals(View.INVISIBLE, anchor.getVisibility());
        TestSupport.png(select, "seat_selection.png");
    }

    @Test
    public void transactionLimitStopsAdding() throws Exception {
        SelectTicketsActivity select = selection(SelectTicketsActivity.createIntent(RuntimeEnvironment.getApplication(), event(81240)));
        show(select, "Balkon (nienumerowane)");
        press(select, 0, R.id.inc, 6); // the event's limit is 6
        assertEquals(6, cart().getTicketsCount());
        TextView full = select.findViewById(R.id.cart_full_info);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals("Możesz zamówić najwyżej 6 biletów.", full.getText().toString());
        assertFalse(variantRow(select, 0).findViewById(R.id.inc).isEnabled());
        assertFalse(variantRow(select, 1).findViewById(R.id.inc).isEnabled());

        // a seat now gives the notice, whose button opens the cart
        show(select, "Parter");
        assertNull(tap(select, 5005));
        TestSupport.clickOk("Możesz zamówić najwyżej 6 biletów.");
        assertEquals(TicketsCartActivity.class.getName(),
                shadowOf(select).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(6, cart().getTicketsCount());

        show(select, "Balkon (nienumerowane)");
        press(select, 0, R.id.dec, 1);
        assertEquals(View.GONE, full.getVisibility());
        assertTrue(variantRow(select, 1).findViewById(R.id.inc).isEnabled());
    }

    @Test
    public void roomPlanShowsTheImage() throws Exception {
        SelectTicketsActivity select = selection(SelectTicketsActivity.createIntent(RuntimeEnvironment.getApplication(), event(81234)));
        Menu menu = menu(select);
        assertTrue(menu.findItem(R.id.menu_item_places).isVisible());
        menu.performIdentifierAction(R.id.menu_item_places, 0);
        Intent intent = started(RoomActivity.class);
        assertEquals(TicketServiceStub.BASE_URL + "/images/room.png", intent.getStringExtra(RoomActivity.EVENT_ROOM_URL));
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
        ImageView image = room.findViewById(R.id.room_img);
        waitFor("the room plan", () -> image.getDrawable() != null);
        assertEquals(View.GONE, room.findViewById(R.id.room_progress).getVisibility());
        assertEquals("Koncert Noworoczny", text(room, R.id.event_name));
        TestSupport.png(room, "room_plan.png");
    }

    @Test
    public void roomWithoutNumberedSeatsOrPlan() throws Exception {
        // the stand-in answers 300 (no room) to the numbered part
        SelectTicketsActivity select = selection(SelectTicketsActivity.createIntent(RuntimeEnvironment.getApplication(), event(81260)));
        assertEquals("[Widownia (nienumerowane)]", sections(select).toString());
        assertEquals(View.VISIBLE, select.findViewById(R.id.nnSelectionView).getVisibility());
        assertFalse(menu(select).findItem(R.id.menu_item_places).isVisible());
    }

    @Test
    public void roomDownloadErrorOffersRetry() throws Exception {
        Intent intent = SelectTicketsActivity.createIntent(RuntimeEnvironment.getApplication(), event(81234));
        TicketServiceStub.stop();
        SelectTicketsActivity select = Robolectric.buildActivity(SelectTicketsActivity.class, intent).setup().get();
        android.app.Dialog retry = TestSupport.dialog(select.getString(R.string.server_error));
        TicketServiceStub.start();
        retry.findViewById(R.id.confirm_buton).performClick();
        waitFor("the room", () -> field(select, "roomModel") != null);
        assertFalse(select.isFinishing());
    }
}
