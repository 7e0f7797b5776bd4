/*
 * Runs favourites, the movies list, push messages and first-run hints through HomeActivity and the
 * other screens under Robolectric, with TicketServiceStub started and reset before each test and
 * stopped after. Screens are reached as a user would reach them: search and pick in the events
 * list, pick a drawer entry, or send a push broadcast, after which each started intent is built
 * into its activity. FavoriteEventsManager's static instance is cleared by reflection before each
 * test, and again mid-test to read stored favourites back. Assertions cover list adapters,
 * dialogs, notifications, saved push messages, shared preferences and started intents.
 */
package pl.jaldevo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowNotificationManager;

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

/** Favourites, movies, push messages and first-run hints, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    @Before
    public void setUp() throws Exception {
        TicketServiceStub.start();
        TicketServiceStub.reset();
        clearManager(); // a process-wide singleton: each test starts from its (cleared) storage
    }

    @After
    public void tearDown() {
        TicketServiceStub.stop();
    }

    // 9. Favourites
    @Test
    public void favouriteFromDetailsIsListedOpensDetailsAndIsRemoved() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Event event = openDetailsAndStar(home);
        // The starred event's JSON with a new repertoire id and a date two days back, in seconds
        // (millis / 1000 - 2 * 86400), makes a second, past favourite.
        JSONObject json = event.toJSON().put("repertoire_id", 99999);
        Event past = JsonParser.parseEvent(json.put("repertoire_date_time", System.currentTimeMillis() / 1000 - 2 * 86400));
        FavoriteEventsManager.getInstance().addEvent(past);

        clearManager(); // stored, not only in memory: a new manager (next app start) reads it back
        FavoritiesActivity favourites = openFromDrawer(home, R.string.navigation_drawer_favourites, FavoritiesActivity.class);
        ListView list = favourites.findViewById(R.id.lvFavorities);
        // Only the starred event is listed: the past one, more than a day old, is dropped when the
        // favourites are read back.
        assertEquals(1, list.getAdapter().getCount());
        assertFalse("an event over a day old is dropped", favourite(past));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(event.title, ((TextView) row.findViewById(R.id.event_name)).getText().toString());
        // A row click starts the details for that event and finishes the favourites screen.
        row.findViewById(R.id.click_view).performClick();
        Intent details = started(EventDetailsActivity.class);
        assertEquals("a row opens the event's details", event.repertoireId, ((Event) details.getSerializableExtra(EventDetailsActivity.EVENT)).repertoireId);
        assertTrue(favourites.isFinishing());
        // The details screen is kept to toggle its star once the list is empty.
        EventDetailsActivity detailsActivity = Robolectric.buildActivity(EventDetailsActivity.class, details).setup().get();

        // A fresh favourites screen lists the event again; its star opens a confirmation whose
        // cancel leaves the favourite in place.
        favourites = Robolectric.buildActivity(FavoritiesActivity.class).setup().get();
        list = favourites.findViewById(R.id.lvFavorities);
        list.getAdapter().getView(0, null, list).findViewById(R.id.event_favorites).performClick();
        dialog(favourites.getString(R.string.remove_event_from_favorities)).findViewById(R.id.cancel_buton).performClick();
        assertTrue("cancel keeps it", favourite(event));

        // The row is fetched again from the adapter before the second press; OK removes the event
        // and leaves the empty-list view visible.
        list.getAdapter().getView(0, null, list).findViewById(R.id.event_favorites).performClick();
        clickOk(favourites.getString(R.string.remove_event_from_favorities));
        assertFalse(favourite(event));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.empty_events_list).getVisibility());
        // The details' star toggles: the first press adds the event back, the second removes it.
        shadowOf(detailsActivity).clickMenuItem(R.id.menu_item_favorite);
        assertTrue("the details' star adds it again", favourite(event));
        shadowOf(detailsActivity).clickMenuItem(R.id.menu_item_favorite);
        assertFalse("and removes it", favourite(event));
    }

    // 10. Movies
    @Test
    public void moviesListsTheSearchWithThumbnailsAndARowOpensTheVideo() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        YouTubeActivity movies = openFromDrawer(home, R.string.navigation_drawer_movies, YouTubeActivity.class);
        ListView list = movies.findViewById(R.id.lvVideos);
        // The list fills asynchronously from the stub with three videos.
        waitFor("the videos", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 0 must be the newest video, with &quot; in its title decoded to a quote character.
        assertTrue("newest first, &quot; read as a quote", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tvTitle)).getText().toString().startsWith("Koncert Noworoczny \"Gala\""));
        // Thumbnails load separately; the wait holds until three child rows exist and the first
        // and last show a drawable.
        waitFor("the thumbnails", () -> list.getChildCount() == 3
                && ((ImageView) list.getChildAt(0).findViewById(R.id.ivThumb)).getDrawable() != null
                && ((ImageView) list.getChildAt(2).findViewById(R.id.ivThumb)).getDrawable() != null);

        // Clicking position 1 starts a VIEW intent for that video's YouTube watch URL.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent video = shadowOf(movies).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=ofp0000002", video.getDataString());
    }

    @Test
    public void moviesShowTheCachedListOfflineAndARetryDialogWithoutIt() throws Exception {
        TicketServiceStub.stop();
        YouTubeActivity movies = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
        // With the server down and no kept list, the screen shows the server_error dialog; after
        // the restart its confirm button retries and three videos load.
        View retry = dialog(movies.getString(R.string.server_error)).findViewById(R.id.confirm_buton);
        TicketServiceStub.start();
        retry.performClick();
        ListView list = movies.findViewById(R.id.lvVideos);
        waitFor("the videos after retry", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        TicketServiceStub.stop();
        // Second visit offline: ShadowDialog.reset forgets the first dialog so the final check
        // sees only new ones.
        ShadowDialog.reset();
        movies = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
        // The kept list is shown at once on create, before any refresh.
        assertEquals("the list kept from the last visit", 3, ((ListView) movies.findViewById(R.id.lvVideos)).getAdapter().getCount());
        // The sleep gives the background refresh time to fail against the stopped server, and idle
        // then runs what it posted to the main looper.
        Thread.sleep(500);
        idle();
        assertTrue("the quiet refresh shows no error", ShadowDialog.getShownDialogs().isEmpty());
    }

    // 11. Messages
    @Test
    public void pushIsSavedNotifiedShownAtHomeAndSwipedAwayInMessages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A broadcast with the receive action but no message extra is neither saved nor notified.
        app.sendBroadcast(push().putExtra("aid", "81234"));
        idle();
        assertEquals("a push without a message is ignored", 0, SavedPushMessages.readFromStorage(app).size());
        assertEquals(0, notifications.size());

        String text = "Koncert Noworoczny: ostatnie wolne miejsca!";
        // With a message it is saved once and notified, and the notification's content intent
        // opens HomeActivity.
        app.sendBroadcast(push().putExtra("message", text).putExtra("aid", "81234"));
        idle();
        assertEquals(1, SavedPushMessages.readFromStorage(app).size());
        Notification n = notifications.getNotification(0);
        assertEquals(text, shadowOf(n).getContentText().toString());
        Intent homeIntent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        HomeActivity home = controller.get();
        // Opened from the push, home shows the push dialog instead of the first-run hint; clickOk
        // presses OK in the dialog with the message text.
        assertNull("no hint over the push dialog", started(HintActivity.class));
        clickOk(text);
        int shown = ShadowDialog.getShownDialogs().size();
        // Delivering the same intent again keeps the count of shown dialogs, so the push is not
        // shown a second time.
        controller.newIntent(homeIntent);
        assertEquals("the same push is not shown twice", shown, ShadowDialog.getShownDialogs().size());

        MessagesActivity messages = openFromDrawer(home, R.string.navigation_drawer_messages, MessagesActivity.class);
        ListView list = messages.findViewById(R.id.list);
        idle();
        View row = list.getChildAt(0);
        assertEquals(text, ((TextView) row.findViewById(R.id.message)).getText().toString());

        // A swipe of a fifth of the row's width slides back and keeps the message; three quarters
        // removes it from the list and from storage, and the empty view shows.
        swipe(list, row, row.getWidth() / 5);
        assertEquals("a short swipe slides back", 1, list.getAdapter().getCount());
        swipe(list, row, row.getWidth() * 3 / 4);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, SavedPushMessages.readFromStorage(app).size());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.empty).getVisibility());
    }

    // 12. Hints
    @Test
    public void firstRunHintShowsOnceAndATapClosesIt() throws Exception {
        // Robolectric gives each test a fresh application and preferences, so this is a first run
        // and home starts the search hint.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent hintIntent = started(HintActivity.class);
        assertEquals("the search hint on the first run", R.layout.hint_layout_search, hintIntent.getIntExtra(HintActivity.HINT_LAYOUT_ID, 0));

        // The hint is built from its intent and tapped on the first child of its content view.
        HintActivity hint = Robolectric.buildActivity(HintActivity.class, hintIntent).setup().get();
        ((ViewGroup) hint.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue("a tap closes it", hint.isFinishing());
        // A cancelled result for the search hint makes home start the password hint; cancelling
        // that one stores drawerFirstRun.
        shadowOf(home).receiveResult(hintIntent, Activity.RESULT_CANCELED, null);
        Intent passwordHint = started(HintActivity.class);
        assertEquals("then the password hint", R.layout.hint_layout_change_password, passwordHint.getIntExtra(HintActivity.HINT_LAYOUT_ID, 0));
        shadowOf(home).receiveResult(passwordHint, Activity.RESULT_CANCELED, null);
        assertTrue("after the hints the drawer opens, once", home.getSharedPreferences(App.PREFERENCES_NAME,
                Context.MODE_PRIVATE).getBoolean("drawerFirstRun", false));

        // A second home in the same test finds the stored flags and starts no hint.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull("not shown again", started(HintActivity.class));
    }

    /** Searches, opens "Koncert Noworoczny" from the list and stars it in its details. */
    private static Event openDetailsAndStar(HomeActivity home) {
        // Search fills the events list asynchronously; the wait holds until it has rows beyond the
        // footer views.
        home.eventsList.getView().findViewById(R.id.button_search).performClick();
        ListView list = home.eventsList.getView().findViewById(R.id.events_list);
        waitFor("the events", () -> list.getAdapter().getCount() > list.getFooterViewsCount());
        // Footer views are left out because their items are not Events; each row titled Koncert
        // Noworoczny is clicked.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if ("Koncert Noworoczny".equals(((Event) list.getItemAtPosition(i)).title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Intent intent = started(EventDetailsActivity.class);
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        // clickMenuItem returns true when the star item was handled; the event read back from the
        // intent is the one starred.
        assertTrue(shadowOf(details).clickMenuItem(R.id.menu_item_favorite));
        return (Event) intent.getSerializableExtra(EventDetailsActivity.EVENT);
    }

    private static boolean favourite(Event event) {
        // Asks whichever FavoriteEventsManager instance is current whether the event is stored as
        // a favourite.
        return FavoriteEventsManager.getInstance().checkEvent(event);
    }

    private static void clearManager() throws Exception {
        // The static field must exist under the exact name instance, or the test fails with
        // NoSuchFieldException.
        java.lang.reflect.Field instance = FavoriteEventsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static <A extends Activity> A openFromDrawer(HomeActivity home, int label, Class<A> cls) {
        // Finds the drawer entry by its label resource and clicks it, then builds the screen from
        // the intent started for cls; a label with no entry clicks nothing.
        ListView drawer = home.findViewById(R.id.listview_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((DrawerMenuItem) drawer.getAdapter().getItem(i)).getLabelRes() == label) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    private static Intent push() {
        // The receive action with the app's package as category; callers add extras such as
        // message and aid.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(App.getContext().getPackageName());
    }

    /** A finger put on the row and drawn right by dx, as the ListView receives it. */
    private static void swipe(ListView list, View row, int dx) {
        // Starts 10 px inside the row's left edge at its vertical centre.
        float x = row.getLeft() + 10;
        float y = row.getTop() + row.getHeight() / 2f;
        // Twelve events 30 ms apart: down at i = 0, moves at i = 1 to 10 each a tenth further, up
        // at i = 11 at the full dx. With dx 200 the moves go 20, 40 ... 200 px and the up stays at
        // 200.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 30, action, x + dx * Math.min(i, 10) / 10f, y, 0));
        }
        // One second of main looper time lets the slide-back or removal animation finish before
        // the caller checks the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
