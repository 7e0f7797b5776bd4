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

    /** Picks the section in the action bar's list as the user does; numbered or not. */
    private static void showSection(SelectTicketsActivity select, boolean numbered) {
        List<SectionInterface> list = sections(select);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Section == numbered) {
                select.getSupportActionBar().setSelectedNavigationItem(i);
                break;
            }
        }
        idle();
    }

    /** Taps the seat in the seat view: a finger down and up at its place on the screen. */
    private static void tap(SelectTicketsActivity select, int seatId) {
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
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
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
        for (int id : new int[] {R.id.parent, R.id.eventRow, R.id.mapFragment, R.id.button_buy_ticket}) { View v = map.findViewById(id); System.out.println("DBG " + v + " " + v.getTop() + " " + v.getHeight() + " " + v.getVisibility() + " " + v.getParent()); }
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
}
