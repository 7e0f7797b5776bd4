package pl.jaldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jaldevo.activity.HintActivity;
import pl.jaldevo.activity.HomeActivity;
import pl.jaldevo.model.Event;
import pl.jaldevo.service.RegisterPushService;
import stubs.server.TicketServiceStub;

/** The start: launcher activity, the splash's services against the stand-in, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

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
        HomeActivity home = StartApp.launch();
        ListView events = home.findViewById(R.id.events_list);
        TestSupport.waitFor("the promoted events", () -> events.getAdapter().getCount() > 0);
        assertEquals("Koncert Noworoczny", ((Event) events.getAdapter().getItem(0)).title);
        assertTrue(VersionProvider.getInstance().getResult().compability);
        SharedPreferences prefs = home.getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        TestSupport.waitFor("the push registration", () -> prefs.getBoolean(RegisterPushService.SHARED_PREFS_DEV_TO_B24_REGISTERED, false));
        assertTrue(prefs.getString(RegisterPushService.SHARED_PREFS_REG_ID, "").startsWith("stub-"));
    }

    @Test
    public void anIncompatibleVersionClosesTheApp() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        info.versionCode = 0; // older than the stand-in's lowest supported version
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        HomeActivity home = StartApp.launch();
        // the first-run hint holds the check back until it is closed
        shadowOf(home).receiveResult(TestSupport.started(HintActivity.class), Activity.RESULT_OK, null);
        TestSupport.dialog(home.getString(R.string.unsupported_version_info))
                .findViewById(R.id.cancel_buton).performClick();
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.EXIT_APP_RESULT_CODE, shadowOf(home).getResultCode());
    }
}
