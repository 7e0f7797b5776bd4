/*
 * Gets a GCM registration id for the device, stores it in the app preferences and sends it with
 * the package name to the server through RegisterDeviceAsyncTask. Two preference keys carry the
 * state between runs: the stored id and a flag saying it was sent. On start the service registers
 * when no id is stored, sends when an id exists but the flag is false, and otherwise stops. A
 * failed registration sleeps five seconds and starts the service again, and a null answer from the
 * send also restarts it. Storing a new id resets the sent flag so that the new id gets sent.
 */
package pl.jaldevo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalvito.util.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import pl.jaldevo.App;
import pl.jaldevo.asynctasc.RegisterDeviceAsyncTask;
import pl.jaldevo.model.apiinput.RegisterDeviceParams;
import pl.jaldevo.utils.PropertiesUtil;

public class RegisterPushService extends Service implements RegisterDeviceAsyncTask.IDeviceRegistered {

    public static final String SHARED_PREFS_REG_ID = "registration_id";
    /**
     * Preference flag saved as false with each new id and set to true once onRegisterSentToB24
     * gets a non-null answer.
     */
    public static final String SHARED_PREFS_DEV_TO_B24_REGISTERED = "deviceToB24Registered";

    private static boolean isStarted;
    private GoogleCloudMessaging gcm;
    private String regId;
    /**
     * Read once from the gcmSenderId property when the class loads.
     */
    private static final String SENDER_ID = PropertiesUtil.readProperty("gcmSenderId");


    public static boolean isStarted() {
        return isStarted;
    }

    public static void start(Context context) {
        context.startService(new Intent(context, RegisterPushService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = false;
    }

    @Override
    public void onDestroy() {
        isStarted = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isStarted) {
            try {
                if (checkPlayServices()) {
                    gcm = GoogleCloudMessaging.getInstance(this);
                    regId = getRegistrationId(this);
                    // An empty id means none is stored yet; see getRegistrationId.
                    if (regId.equals("")) {
                        registerDevice();
                    } else if(!isRegisterIdSentToB24()) {
                            sendRegistrationIdToServer(regId);
                    } else {
                        isStarted = false;
                        stopSelf();
                    }
                } else {
                    isStarted = false;
                    stopSelf();
                }
            } catch (Exception e) {
                LogUtil.logE(e);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean checkPlayServices() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            LogUtil.logI("This device is not supported for GCM.");
            return false;
        }
        return true;
    }

    private String getRegistrationId(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key falls back to "", which onStartCommand treats as not registered.
        String registrationId = sharedPrefs.getString(SHARED_PREFS_REG_ID, "");
        if (registrationId.equals("")) {
            LogUtil.logI("Registration ID not found.");
            return "";
        }
        return registrationId;
    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SHARED_PREFS_REG_ID, regId);
        // A newly stored id has not been sent yet, so the flag is reset together with it; commit
        // writes synchronously.
        editor.putBoolean(SHARED_PREFS_DEV_TO_B24_REGISTERED, false);
        editor.commit();
    }

    private void registerDevice() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(RegisterPushService.this);
                    }
                    regId = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regId;
                    storeRegistrationId(RegisterPushService.this, regId);
                } catch (Exception ex) {
                    // On failure regId is cleared so onPostExecute skips sending, and this worker
                    // thread sleeps before requesting a new start.
                    msg = "Error :" + ex.getMessage();
                    regId = "";
                    // Retry the registration after a short pause
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }

                    RegisterPushService.start(App.getContext());
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                LogUtil.logD(msg + "\n");
                // Sends only when registration produced an id.
                if(!TextUtils.isEmpty(regId)) {
                    sendRegistrationIdToServer(regId);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    private void sendRegistrationIdToServer(String regId) {
        RegisterDeviceParams params = new RegisterDeviceParams(regId, getPackageName());
        new RegisterDeviceAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRegisterSentToB24(Boolean success) {
        if (success == null) {
            RegisterPushService.start(App.getContext());
        } else {
            SharedPreferences preferences = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(SHARED_PREFS_DEV_TO_B24_REGISTERED, true);
            editor.commit();
            LogUtil.logD("Saved register device to B24: " + success + ", dev id=" + regId);
        }
    }

    /**
     * Returns false when the flag was never written.
     */
    private Boolean isRegisterIdSentToB24() {
        SharedPreferences preferences = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(SHARED_PREFS_DEV_TO_B24_REGISTERED, false);
    }
}
