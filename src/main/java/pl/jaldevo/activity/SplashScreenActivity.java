/*
 * Shows the splash layout, clears cached version and promoted-event data, starts the promoted
 * events, version and push registration services, then opens HomeActivity after a short delay.
 * onResume posts a delayed START_HOME message to a fresh SplashHandler, and onPause sends STOP to
 * it. If the screen is left before the delay ends, it finishes without launching home.
 */
package pl.jaldevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.jalvito.util.LogUtil;

import pl.jaldevo.App;
import pl.jaldevo.PromotedEventsProvider;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.service.GetVersionService;
import pl.jaldevo.service.PromotedEventsService;
import pl.jaldevo.service.RegisterPushService;

public class SplashScreenActivity extends Activity {

    private Handler splashHandler;

    /**
     * Delay in milliseconds before HomeActivity is launched.
     */
    private static int SPLASH_SCREEN_DURATION = 500;
    private static final int START_HOME = 1;
    private static final int STOP = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // reset cached version and promoted events data
        VersionProvider.getInstance().nullify();
        PromotedEventsProvider.getInstance().nullify();

        LogUtil.logD("LIFECYCLE SPLASH SCREEN : onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);

        // Set before the services start, because each service is given App.getContext().
        App.setContext(SplashScreenActivity.this);

        PromotedEventsService.start(App.getContext());
        GetVersionService.start(App.getContext());
        RegisterPushService.start(App.getContext());
    }


    protected void onResume() {
        super.onResume();
        Message msg = new Message();
        msg.arg1 = START_HOME;


        splashHandler = new SplashHandler();
        splashHandler.sendMessageDelayed(msg, SPLASH_SCREEN_DURATION);
    }

    protected void onPause() {
        super.onPause();
        Message msg = new Message();
        msg.arg1 = STOP;
        // Goes to the handler created in onResume; STOP is handled at once, ahead of a START_HOME
        // that is still pending.
        splashHandler.sendMessage(msg);
    }


    public class SplashHandler extends Handler {
        private boolean stopped = false;

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == STOP) {
                stopped = true;
                finish();
            }
            // The stopped flag drops a delayed START_HOME that arrives after STOP; the incoming
            // intent's data URI is passed on to HomeActivity.
            if (msg.arg1 == START_HOME && !stopped) {
                Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                intent.setData(getIntent().getData());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }

        }
    }
}
