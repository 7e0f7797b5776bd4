/*
 * Drives the app's start through the shared launch helper against a local stub server and checks
 * its outcomes: the home list and push registration, and the unsupported-version dialog reached
 * through the first-run hints or a later version check. One test replaces the stub with its own
 * server on the same port, which answers with an error. Installed version codes and saved hint
 * flags prepare each case before launch.
 */
package pl.jaldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import pl.jaldevo.activity.HintActivity;
import pl.jaldevo.activity.HomeActivity;
import pl.jaldevo.model.Event;
import pl.jaldevo.service.GetVersionService;
import pl.jaldevo.service.RegisterPushService;
import stubs.server.TicketServiceStub;

/** The start: launcher activity, the splash's services against the stand-in, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * Each test gets the stub server started and reset. tearDown stops it again, so tests do not
     * share a running server.
     */
    @Before
    public void setUp() {
        TicketServiceStub.start();
        TicketServiceStub.reset();
    }

    @After
    public void tearDown() {
        TicketServiceStub.stop();
    }

    @Test
    public void launcherOpensHomeWithThePromotedEvents() {
        // Runs the splash, the services it starts, and the home activity it hands over to.
        HomeActivity home = StartApp.launch();
        ListView events = home.findViewById(R.id.events_list);
        // The list fills asynchronously, so the first row is read only after at least one row
        // exists.
        TestSupport.waitFor("the promoted events", () -> events.getAdapter().getCount() > 0);
        assertEquals("Koncert Noworoczny", ((Event) events.getAdapter().getItem(0)).title);
        // The version check run during launch must have found this version compatible.
        assertTrue(VersionProvider.getInstance().getResult().compability);
        SharedPreferences prefs = home.getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Registration completes in the background. Once its flag is saved, the stored id must be
        // one the stub server issued.
        TestSupport.waitFor("the push registration", () -> prefs.getBoolean(RegisterPushService.SHARED_PREFS_DEV_TO_B24_REGISTERED, false));
        assertTrue(prefs.getString(RegisterPushService.SHARED_PREFS_REG_ID, "").startsWith("stub-"));
    }

    @Test
    public void anIncompatibleVersionClosesTheApp() throws Exception {
        installVersion(0); // older than the stand-in's lowest supported version
        HomeActivity home = StartApp.launch();
        // the first-run hints (search, then password) hold the check back until they are closed
        shadowOf(home).receiveResult(TestSupport.started(HintActivity.class), Activity.RESULT_OK, null);
        shadowOf(home).receiveResult(TestSupport.started(HintActivity.class), Activity.RESULT_OK, null);
        // The dialog is found by its message; its cancel button is the exit path.
        TestSupport.dialog(home.getString(R.string.unsupported_version_info))
                .findViewById(R.id.cancel_buton).performClick();
        // Home finishes itself and reports the exit code as its result.
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.EXIT_APP_RESULT_CODE, shadowOf(home).getResultCode());
    }

    @Test
    public void exitOverTheFirstRunHintClosesTheAppWithNoPasswordHint() throws Exception {
        installVersion(0);
        HomeActivity home = StartApp.launch();
        // The first hint shown is the search hint, identified by the layout id in its intent
        // extra.
        Intent searchHint = TestSupport.started(HintActivity.class);
        assertEquals(R.layout.hint_layout_search, searchHint.getIntExtra(HintActivity.HINT_LAYOUT_ID, 0));
        HintActivity hint = Robolectric.buildActivity(HintActivity.class, searchHint).setup().get();
        Dialog dialog = TestSupport.dialog(home.getString(R.string.unsupported_version_info));
        // The dialog's context wraps the hint activity, which shows that the dialog appeared over
        // the hint and not over home.
        assertSame("shown over the hint", hint, ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.findViewById(R.id.cancel_buton).performClick();
        assertTrue(hint.isFinishing());
        assertEquals(HomeActivity.EXIT_APP_RESULT_CODE, shadowOf(hint).getResultCode());
        // Passes the hint's exit result back to home, which then closes instead of opening the
        // next hint.
        shadowOf(home).receiveResult(searchHint, HomeActivity.EXIT_APP_RESULT_CODE, null);
        assertTrue(home.isFinishing());
        assertNull("no password hint", TestSupport.started(HintActivity.class));
    }

    /** Installs the app as the given version code (the stand-in supports 1 and up). */
    private static void installVersion(int versionCode) throws Exception {
        // Changes the version code on the installed package's info and reinstalls it, so later
        // version lookups see the new code.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void aVersionCheckAfterAnAlreadySeenHintStillRuns() throws Exception {
        // Clears any cached version result, so the check after launch runs anew.
        VersionProvider.getInstance().nullify();
        SharedPreferences.Editor seen = RuntimeEnvironment.getApplication()
                .getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        for (String hint : new String[]{"hint_0", "hint_4", "hint_7"}) { // event, search, change password
            seen.putBoolean(hint, true);
        }
        // commit writes synchronously, so the launch below already sees every hint as seen and
        // opens no hint activity.
        seen.commit();
        HomeActivity home = StartApp.launch();
        ListView list = home.findViewById(R.id.events_list);
        View progress = list.findViewById(R.id.footer_progress);
        home.findViewById(R.id.button_search).performClick();
        // The footer progress shows while the search runs; waiting for it to hide ensures the
        // search has finished before the version changes.
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestSupport.waitFor("the search", () -> progress.getVisibility() == View.GONE);

        // the next check finds this version no longer supported
        installVersion(0);
        // Starts the version service directly. Its check must now produce the unsupported-version
        // dialog over home.
        Robolectric.buildService(GetVersionService.class).create().startCommand(0, 1);
        TestSupport.dialog(home.getString(R.string.unsupported_version_info));
    }

    @Test
    public void aRefusedVersionCheckIsReportedAndNotRepeated() throws Exception {
        VersionProvider.getInstance().nullify();
        // The stub server is stopped first so that its port is free for a server that refuses
        // every call.
        TicketServiceStub.stop();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", TicketServiceStub.PORT), 0);
        refusing.createContext("/", exchange -> {
            // Error code 9 is outside every range WebServiceClient maps, so the service receives a
            // plain WebServiceException.
            byte[] body = "{\"result\":{\"error\":{\"errorCode\":9,\"errorMessage\":\"Błąd\"}}}".getBytes(StandardCharsets.UTF_8);
            // HTTP status 200 makes the client read the body and take the JSON error path instead
            // of failing with an I/O error.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            Robolectric.buildService(GetVersionService.class).create().startCommand(0, 1);
            TestSupport.waitFor("the error", () -> VersionProvider.getInstance().getError() != null);
            // After the error is recorded, no service has been started again, so a refused check
            // is not retried.
            assertNull("no new try", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        } finally {
            // Stops at once, without waiting for open exchanges.
            refusing.stop(0);
        }
    }
}
