package pl.jaldevo.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.jaldevo.App;

/** PropertiesUtil reads assets/config.properties. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PropertiesUtilTest {

    @Before
    public void setUp() {
        App.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void presentKeyGivesItsValue() {
        assertEquals("http://127.0.0.1:8765/ws", PropertiesUtil.readProperty("webServiceUrl"));
    }

    @Test
    public void absentKeyGivesEmptyString() {
        assertEquals("", PropertiesUtil.readProperty("noSuchKey"));
    }
}
