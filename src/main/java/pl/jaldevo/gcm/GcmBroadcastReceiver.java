/*
 * Handles an incoming push broadcast. When the intent carries a non-empty "message" extra, it
 * saves the message through SavedPushMessages and then posts a notification with sound and
 * vibration. Tapping the notification opens HomeActivity with the message, the optional "aid"
 * value and a random tag as extras. Broadcasts without a message are ignored entirely.
 */
package pl.jaldevo.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.jalvito.util.LogUtil;

import java.util.Random;

import pl.jaldevo.R;
import pl.jaldevo.activity.HomeActivity;
import pl.jaldevo.model.SavedPushMessages;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    /**
     * The GCM_INTENT_* keys name extras written onto the HomeActivity intent, while the
     * GCM_INPUT_* keys name extras read from the incoming broadcast.
     */
    public static final String GCM_INTENT_MESSAGE = "gcmIntentMessage";
    public static final String GCM_INTENT_AID = "gcmIntentAid";
    public static final String GCM_INTENT_TAG = "gcmIntentTag";
    public static final String GCM_INPUT_MESSAGE = "message";
    public static final String GCM_INPUT_AID = "aid";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, missing extras, or a null or empty message means nothing is saved and
        // nothing is shown.
        if (intent != null && intent.getExtras() != null
                && !TextUtils.isEmpty(intent.getExtras().getString(GCM_INPUT_MESSAGE))) {
            String message = intent.getExtras().getString(GCM_INPUT_MESSAGE);
            String aId = intent.getExtras().getString(GCM_INPUT_AID);
            // Saving happens before any notification work, so the message is stored even if a
            // later step throws.
            SavedPushMessages.addFromIntent(context, intent);
            LogUtil.logD("GCM Message received: " + message + ", aId:" + aId);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.ic_stat_notify).setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message).setAutoCancel(true);
            int defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            mBuilder.setDefaults(defaults);
            Intent homeIntent = new Intent(context, HomeActivity.class);
            homeIntent.setAction(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            homeIntent.putExtra(GCM_INTENT_MESSAGE, message);
            // The aid extra is only added when non-empty, so the receiving activity must treat its
            // absence as "no aid".
            if (!TextUtils.isEmpty(aId)) {
                homeIntent.putExtra(GCM_INTENT_AID, aId);
            }
            // The pending intent below always uses request code 0 with FLAG_UPDATE_CURRENT.
            // Because of that, the newest message's extras, including this random tag, replace
            // those held by an earlier pending intent of the same kind.
            homeIntent.putExtra(GCM_INTENT_TAG, new Random().nextInt());
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Builds the back stack from the parent declared for HomeActivity, so pressing back
            // from it follows that parent chain.
            stackBuilder.addParentStack(HomeActivity.class);
            stackBuilder.addNextIntent(homeIntent);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is always 0, so each new message replaces the one already shown
            // instead of adding another.
            mNotificationManager.notify(0, mBuilder.build());
        }
    }
}
