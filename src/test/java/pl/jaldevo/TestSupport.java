package pl.jaldevo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: waiting for the app's AsyncTasks, finding its dialogs and started
 * screens, and drawing a screen to target/NAME.png.
 */
public final class TestSupport {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestSupport() {
    }

    /**
     * Robolectric's own TabHost shadow keeps tabs in a list and never builds their indicators: every test runs
     * the real one (robolectric.properties names the shadows of this class).
     */
    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * An empty shadow keeps the real TabSpec for the same reason as RealTabHost.
     */
    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The host device has Google Play services (push registration goes to the GCM stand-in). */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            // Reports SUCCESS whatever the context, so every availability check in the app finds
            // the services present.
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * Runs only what is already queued on the main looper. Results that background threads post
     * later need another pass, which is what waitFor gives.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the AsyncTasks' results give the condition (20 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is in real time because the background threads do not follow the looper's
        // clock.
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            // Checked only after the condition fails, so a condition met on the last pass still
            // succeeds.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The short sleep lets background threads post their results before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    /** The shown custom dialog (pl.jaldevo.dialog / DialogUtil) whose text holds the string. */
    public static Dialog dialog(String text) {
        // A one-element array, because the lambda can only write through captured state that is
        // effectively final.
        Dialog[] found = new Dialog[1];
        waitFor("dialog \"" + text + "\"", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView content = d.findViewById(R.id.content);
                // Shown dialogs stay in the list after they are dismissed, hence isShowing.
                // Dialogs without R.id.content are skipped.
                if (d.isShowing() && content != null && content.getText().toString().contains(text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static void clickOk(String dialogText) {
        dialog(dialogText).findViewById(R.id.confirm_buton).performClick();
        idle();
    }

    /** The next started activity of this class, skipping others. */
    public static Intent started(Class<?> cls) {
        Intent i;
        // Each call takes the intent off the queue, so skipped intents are gone for later calls.
        // Returns null once the queue is empty.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The first view of the class in the tree, depth first. */
    public static <V extends View> V find(View root, Class<V> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), cls);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Draws the screen (tests with @GraphicsMode(NATIVE)) to target/NAME. */
    public static void png(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // finishes the views' animations
        View decor = activity.getWindow().getDecorView();
        // Ends drawable transitions so the picture shows their final states.
        decor.jumpDrawablesToCurrentState();
        // The decor must be laid out, because createBitmap throws on a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the run, and the target directory must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
