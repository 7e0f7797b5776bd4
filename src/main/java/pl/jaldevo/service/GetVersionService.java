/*
 * Sends the installed version code and package name to the getVersion web method on a background
 * task, then passes the parsed result or the error to VersionProvider and stops the service. A
 * static isStarted flag keeps repeated start commands from launching a second request while one is
 * running. An IOException leaves neither a result nor an error, so the worker restarts the service
 * after a pause, and fetching repeats until the server answers or another error occurs.
 * Cancellation is reported to VersionProvider as an error.
 */
package pl.jaldevo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;

import com.jalvito.util.LogUtil;

import java.io.IOException;

import pl.jaldevo.App;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.model.apiinput.GetVersionInput;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.WebServiceClient;

public class GetVersionService extends Service {

    /**
     * Shared by all instances; it is set once a task is launched and cleared in onCreate, in
     * onDestroy and before a retry.
     */
    private static boolean isStarted;

    public static boolean isStarted() {
        return isStarted;
    }

    public static void start(Context context) {
        context.startService(new Intent(context, GetVersionService.class));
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
                // If the package cannot be found, the error is only logged, isStarted stays false
                // and no request runs.
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                GetVersionInput input = new GetVersionInput(versionCode, getPackageName());
                new VersionGetter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, input);
                isStarted = true;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.logE(e);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * On a null result without an error the worker thread sleeps three seconds and then restarts
     * the service, so retries repeat until a result arrives.
     */
    private void onDataLoaded(GetVersionResult result) {
        if (result == null) {
            // No result: stop and retry after a short pause
            stopSelf();
            isStarted = false;
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }

            GetVersionService.start(App.getContext());
        } else {
            VersionProvider.getInstance().setVersion(result);
            stopSelf();
        }
    }

    /**
     * Hands the error to the provider before the service stops.
     */
    private void onError(Exception exception) {
        VersionProvider.getInstance().setError(exception);
        stopSelf();
    }

    private void onCancelled() {
        Exception exception = new Exception("Loading cancelled");
        VersionProvider.getInstance().setError(exception);
        stopSelf();
    }

    private class VersionGetter extends AsyncTask<GetVersionInput, Void, GetVersionResult> {

        /**
         * Set on the background thread by any non-IO failure and read on the main thread in
         * onPostExecute to choose between onError and onDataLoaded.
         */
        private Exception exception;

        @Override
        protected GetVersionResult doInBackground(GetVersionInput... params) {
            GetVersionResult result = null;
            try {
                String json = WebServiceClient.doPost(params[0].toJson(), "getVersion");
                result = JsonParser.parseGetVersion(json);
            } catch (IOException e) {
                LogUtil.logD("Internet connection, repeat getVersion after sleep");
            } catch (Exception e) {
                LogUtil.logE(e);
                exception = e;
            }
            // A null result without an error (no connection) is retried here on the background
            // thread, so onPostExecute only handles errors and real results.
            if (result == null && exception == null) {
                onDataLoaded(result);
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            GetVersionService.this.onCancelled();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(GetVersionResult result) {
            LogUtil.logD("GET VERSION RESULT " + result);
            // An error takes precedence over a result; a null result with no error was already
            // handled in doInBackground and is ignored here.
            if (exception != null) {
                onError(exception);
            } else if (result != null) {
                onDataLoaded(result);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
