package pl.jaldevo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jaldevo.TestSupport.clickOk;
import static pl.jaldevo.TestSupport.dialog;
import static pl.jaldevo.TestSupport.idle;
import static pl.jaldevo.TestSupport.started;
import static pl.jaldevo.TestSupport.waitFor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pl.jaldevo.App;
import pl.jaldevo.R;
import pl.jaldevo.activity.EventDetailsActivity;
import pl.jaldevo.activity.FavoritiesActivity;
import pl.jaldevo.activity.HintActivity;
import pl.jaldevo.activity.HomeActivity;
import pl.jaldevo.activity.MessagesActivity;
import pl.jaldevo.activity.YouTubeActivity;
import pl.jaldevo.model.DrawerMenuItem;
import pl.jaldevo.model.Event;
import pl.jaldevo.model.SavedPushMessages;
import pl.jaldevo.utils.FavoriteEventsManager;
import pl.jaldevo.utils.JsonParser;
import stubs.server.TicketServiceStub;

/** Jobs 9-12: favourites, movies, push messages and first-run hints, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    @Before
    public void setUp() throws Exception {
        TicketServiceStub.start();
        TicketServiceStub.reset();
        // The manager is a process-wide singleton; each test starts from its (cleared) storage.
        java.lang.reflect.Field instance = FavoriteEventsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        TicketServiceStub.stop();
    }

    // ------------------------------------------------------------------------------ 9. Favourites

    @Test
    public void favouriteFromDetailsIsListedOpensDetailsAndIsRemoved() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Event event = openDetailsAndStar(home);

        // Stored, not only in memory: a new manager (next app start) reads it back.
        clearManager();
        FavoritiesActivity favourites = openFromDrawer(home, R.string.navigation_drawer_favourites, FavoritiesActivity.class);
        ListView list = favourites.findViewById(R.id.lvFavorities);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(event.title, ((TextView) row.findViewById(R.id.event_name)).getText().toString());

        row.findViewById(R.id.click_view).performClick();
        Intent details = started(EventDetailsActivity.class);
        assertNotNull("a row opens the event's details", details);
        assertEquals(event.repertoireId, ((Event) details.getSerializableExtra(EventDetailsActivity.EVENT)).repertoireId);
        assertTrue(favourites.isFinishing());

        favourites = Robolectric.buildActivity(FavoritiesActivity.class).setup().get();
        list = favourites.findViewById(R.id.lvFavorities);
        list.getAdapter().getView(0, null, list).findViewById(R.id.event_favorites).performClick();
        dialog(favourites.getString(R.string.remove_event_from_favorities)).findViewById(R.id.cancel_buton).performClick();
        assertTrue("cancel keeps it", FavoriteEventsManager.getInstance().checkEvent(event));

        list.getAdapter().getView(0, null, list).findViewById(R.id.event_favorites).performClick();
        clickOk(favourites.getString(R.string.remove_event_from_favorities));
        assertFalse(FavoriteEventsManager.getInstance().checkEvent(event));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.empty_events_list).getVisibility());
    }

    @Test
    public void favouritesDropEventsPastByADayAndTheStarTogglesBack() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Event event = openDetailsAndStar(home);
        JSONObject json = event.toJSON();
        json.put("repertoire_id", 99999).put("repertoire_date_time", System.currentTimeMillis() / 1000 - 2 * 86400);
        Event past = JsonParser.parseEvent(json);
        FavoriteEventsManager.getInstance().addEvent(past);

        FavoritiesActivity favourites = Robolectric.buildActivity(FavoritiesActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.lvFavorities);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(event.repertoireId, ((Event) list.getAdapter().getItem(0)).repertoireId);
        assertFalse("an event over a day old is dropped", FavoriteEventsManager.getInstance().checkEvent(past));

        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent().putExtra(EventDetailsActivity.EVENT, event)).setup().get();
        assertTrue(shadowOf(details).clickMenuItem(R.id.menu_item_favorite));
        assertFalse("the star again removes it", FavoriteEventsManager.getInstance().checkEvent(event));
    }

    // --------------------------------------------------------------------------------- 10. Movies

    @Test
    public void moviesListsTheSearchWithThumbnailsAndARowOpensTheVideo() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        YouTubeActivity movies = openFromDrawer(home, R.string.navigation_drawer_movies, YouTubeActivity.class);
        ListView list = movies.findViewById(R.id.lvVideos);
        waitFor("the videos", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        assertTrue("newest first, &quot; read as a quote",
                ((TextView) first.findViewById(R.id.tvTitle)).getText().toString().startsWith("Koncert Noworoczny \"Gala\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the thumbnails", () -> list.getChildCount() == 3
                && ((ImageView) list.getChildAt(0).findViewById(R.id.ivThumb)).getDrawable() != null
                && ((ImageView) list.getChildAt(2).findViewById(R.id.ivThumb)).getDrawable() != null);

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent video = shadowOf(movies).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=ofp0000002", video.getDataString());
    }

    @Test
    public void moviesShowTheCachedListOfflineAndARetryDialogWithoutIt() throws Exception {
        TicketServiceStub.stop();
        YouTubeActivity movies = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
        dialog(movies.getString(R.string.server_error));

        TicketServiceStub.start();
        dialog(movies.getString(R.string.server_error)).findViewById(R.id.confirm_buton).performClick();
        ListView list = movies.findViewById(R.id.lvVideos);
        waitFor("the videos after retry", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        TicketServiceStub.stop();
        ShadowDialog.reset();
        movies = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
        ListView cached = movies.findViewById(R.id.lvVideos);
        assertEquals("the list kept from the last visit", 3, cached.getAdapter().getCount());
        Thread.sleep(500);
        idle();
        assertTrue("the quiet refresh shows no error", ShadowDialog.getShownDialogs().isEmpty());
    }

    // ------------------------------------------------------------------------------- 11. Messages

    @Test
    public void pushIsSavedNotifiedShownAtHomeAndSwipedAwayInMessages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String text = "Koncert Noworoczny: ostatnie wolne miejsca!";
        app.sendBroadcast(push().putExtra("message", text).putExtra("aid", "81234"),
                "com.google.android.c2dm.permission.SEND");
        idle();

        assertEquals(1, SavedPushMessages.readFromStorage(app).size());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull("the push is notified", n);
        assertEquals(text, shadowOf(n).getContentText().toString());
        Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        Intent homeIntent = opened[opened.length - 1];
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        HomeActivity home = controller.get();
        assertNull("no hint over the push dialog", started(HintActivity.class));
        clickOk(text);
        int shown = ShadowDialog.getShownDialogs().size();
        controller.newIntent(homeIntent);
        assertEquals("the same push is not shown twice", shown, ShadowDialog.getShownDialogs().size());

        MessagesActivity messages = openFromDrawer(home, R.string.navigation_drawer_messages, MessagesActivity.class);
        ListView list = messages.findViewById(R.id.list);
        idle();
        View row = list.getChildAt(0);
        assertEquals(text, ((TextView) row.findViewById(R.id.message)).getText().toString());

        swipe(list, row, row.getWidth() / 5);
        assertEquals("a short swipe slides back", 1, list.getAdapter().getCount());
        swipe(list, row, row.getWidth() * 3 / 4);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, SavedPushMessages.readFromStorage(app).size());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void pushWithoutMessageIsIgnored() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push().putExtra("aid", "81234"), "com.google.android.c2dm.permission.SEND");
        idle();
        assertEquals(0, SavedPushMessages.readFromStorage(app).size());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    // ---------------------------------------------------------------------------------- 12. Hints

    @Test
    public void firstRunHintShowsOnceAndATapClosesIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent hintIntent = started(HintActivity.class);
        assertNotNull("the search hint on the first run", hintIntent);
        assertEquals(R.layout.hint_layout_search, hintIntent.getIntExtra(HintActivity.HINT_LAYOUT_ID, 0));

        HintActivity hint = Robolectric.buildActivity(HintActivity.class, hintIntent).setup().get();
        ((ViewGroup) hint.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue("a tap closes it", hint.isFinishing());
        shadowOf(home).receiveResult(hintIntent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("after the first hint the drawer opens once",
                ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(home.findViewById(R.id.listview_drawer)));

        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull("not shown again", started(HintActivity.class));
    }

    // -------------------------------------------------------------------------------------- helpers

    /** Searches, opens "Koncert Noworoczny" from the list and stars it in its details. */
    private static Event openDetailsAndStar(HomeActivity home) {
        home.eventsList.getView().findViewById(R.id.button_search).performClick();
        ListView list = home.eventsList.getView().findViewById(R.id.events_list);
        waitFor("the events", () -> list.getAdapter().getCount() > list.getFooterViewsCount());
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if ("Koncert Noworoczny".equals(((Event) list.getItemAtPosition(i)).title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Intent intent = started(EventDetailsActivity.class);
        assertNotNull(intent);
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        assertTrue(shadowOf(details).clickMenuItem(R.id.menu_item_favorite));
        return (Event) intent.getSerializableExtra(EventDetailsActivity.EVENT);
    }

    private static void clearManager() throws Exception {
        java.lang.reflect.Field instance = FavoriteEventsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static <A extends Activity> A openFromDrawer(HomeActivity home, int label, Class<A> cls) {
        ListView drawer = home.findViewById(R.id.listview_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((DrawerMenuItem) drawer.getAdapter().getItem(i)).getLabelRes() == label) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        Intent intent = started(cls);
        assertNotNull("the drawer opens " + cls.getSimpleName(), intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent push() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(App.getContext().getPackageName());
    }

    /** A finger put on the row and drawn right by dx, as the ListView receives it. */
    private static void swipe(ListView list, View row, int dx) {
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + 10;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
