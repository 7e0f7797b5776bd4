package pl.jaldevo.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Geocoder;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.HeaderViewListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jaldevo.R;
import pl.jaldevo.TestSupport;
import pl.jaldevo.activity.HomeActivity;
import stubs.server.TicketServiceStub;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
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
    public void explore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try {
            System.out.println("name: " + new Geocoder(app).getFromLocationName("Bia", 5));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        System.out.println("gps enabled " + lm.isProviderEnabled("gps") + " net " + lm.isProviderEnabled("network"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        System.out.println("listeners " + shadowOf(lm).getLocationUpdateListeners());
        System.out.println("added " + home.eventsList.isAdded());
        home.eventsList.getView().findViewById(R.id.button_search).performClick();
        ListView list = home.eventsList.getView().findViewById(R.id.events_list);
        TestSupport.waitFor("rows", () -> list.getAdapter().getCount() > 1);
        System.out.println("rows " + list.getAdapter().getCount());
    }
}
