package pl.jaldevo;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.jalvito.util.DialogUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import java.io.FileOutputStream;
import pl.jaldevo.activity.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ScreensOpenTest.RealTabHost.class, ScreensOpenTest.RealTabSpec.class})
public class TmpRenderTest {
    static void save(View decor, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/dbg_" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    static Activity open(Intent i, Class c) throws Exception {
        Activity a = (Activity) Robolectric.buildActivity(c, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }
    @Test
    public void t() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Activity a = open(new Intent(app, SettingsActivity.class), SettingsActivity.class);
        save(a.getWindow().getDecorView(), "settings");
        a = open(new Intent(app, EventMapActivity.class).putExtra("type", 2).putExtra("navigation_info", "53.1,23.1"), EventMapActivity.class);
        save(a.getWindow().getDecorView(), "map_contact");
        a = open(new Intent(app, HintActivity.class).putExtra(HintActivity.HINT_LAYOUT_ID, R.layout.hint_layout_search_details), HintActivity.class);
        save(a.getWindow().getDecorView(), "hint");
        a = open(new Intent(app, UpdateAccountActivity.class), UpdateAccountActivity.class);
        save(a.getWindow().getDecorView(), "update");
        a = open(new Intent(app, HomeActivity.class), HomeActivity.class);
        ((android.widget.TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        save(a.getWindow().getDecorView(), "home_tickets");
        ((androidx.drawerlayout.widget.DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.LEFT, false);
        shadowOf(Looper.getMainLooper()).idle();
        save(a.getWindow().getDecorView(), "home_drawer");
        a = open(new Intent(app, MessagesActivity.class), MessagesActivity.class);
        DialogUtil.showSettingsDialogB24(a, "Nie można ustalić lokalizacji.", "Brak lokalizacji", null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog3");
        DialogUtil.showYesNoDialogB24(a, "Czy na pewno usunąć konto?", "Potwierdzenie", null);
        shadowOf(Looper.getMainLooper()).idle();
        save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog2");
    }
}
