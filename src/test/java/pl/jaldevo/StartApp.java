package pl.jaldevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import pl.jaldevo.activity.HomeActivity;
import pl.jaldevo.activity.SplashScreenActivity;
import pl.jaldevo.model.Event;
import stubs.server.TicketServiceStub;

/**
 * Starts the app as Android would, with Robolectric as the host and the web service stand-in of stubs/server
 * in-process: `mvn -q test -Dtest=StartApp`. Prints what the home screen shows and draws it to target/start.png.
 * Not part of the normal test run (its name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Stopped in finally, so a failed wait still frees the port for the next run.
        TicketServiceStub.start();
        try {
            HomeActivity home = launch();
            ListView events = home.findViewById(R.id.events_list);
            // Waits until the first row is an Event, not merely any row.
            TestSupport.waitFor("the promoted events", () -> events.getAdapter().getCount() > 0
                    && events.getAdapter().getItem(0) instanceof Event);
            TabHost tabs = home.findViewById(android.R.id.tabhost);
            System.out.println("Screen: " + home.getClass().getSimpleName() + " \"" + home.getTitle() + "\", tab: "
                    + tabs.getCurrentTabTag());
            for (int i = 0; i < events.getAdapter().getCount(); i++) {
                Object row = events.getAdapter().getItem(i);
                if (row instanceof Event) {
                    Event e = (Event) row;
                    System.out.println("  " + e.getDateTimeString() + "  " + e.title + "  (" + e.roomName + ", " + e.roomCity + ")");
                }
            }
            TestSupport.png(home, "start.png");
            System.out.println("Screen drawn to target/start.png");
        } finally {
            TicketServiceStub.stop();
        }
    }

    /**
     * The host's part: starts the launcher activity, runs the services it starts, and lets the splash hand over
     * to the activity it opens.
     */
    public static HomeActivity launch() {
        // The same intent the home screen launcher sends to the splash.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName());
        Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        runStartedServices();
        // Advances the main looper one second, so work the splash posted within that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The activity the splash started, rebuilt from the intent it used.
        Intent next = TestSupport.started(HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Runs the services the home screen starts on creation.
        runStartedServices();
        return home;
    }

    @SuppressWarnings("unchecked")
    private static void runStartedServices() {
        Intent intent;
        // Drains the queue, so services started by other services also run, in start order.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Flags 0 and start id 1, as for a first start.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
