package pl.jaldevo.jobs;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import pl.jaldevo.R;
import pl.jaldevo.TestSupport;
import pl.jaldevo.activity.*;
import pl.jaldevo.model.SavedPushMessages;
import stubs.server.TicketServiceStub;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpLookOtherTest {
    @Test public void t() throws Exception {
        TicketServiceStub.start();
        try {
            YouTubeActivity yt = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
            ListView l = yt.findViewById(R.id.lvVideos);
            TestSupport.waitFor("v", () -> l.getAdapter() != null && l.getAdapter().getCount() == 3);
            Thread.sleep(1500); TestSupport.idle(); Thread.sleep(500);
            TestSupport.png(yt, "look_youtube.png");
            SavedPushMessages.addFromIntent(RuntimeEnvironment.getApplication(), new Intent().putExtra("message", "Zapraszamy na koncert!"));
            MessagesActivity m = Robolectric.buildActivity(MessagesActivity.class).setup().get();
            TestSupport.png(m, "look_messages.png");
            HintActivity h = Robolectric.buildActivity(HintActivity.class, new Intent().putExtra(HintActivity.HINT_LAYOUT_ID, R.layout.hint_layout_search)).setup().get();
            TestSupport.png(h, "look_hint.png");
            FavoritiesActivity f = Robolectric.buildActivity(FavoritiesActivity.class).setup().get();
            TestSupport.png(f, "look_fav_empty.png");
        } finally { TicketServiceStub.stop(); }
    }
}
