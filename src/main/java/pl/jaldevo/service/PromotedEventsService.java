/*
 * Fetches the first page of up to ten promoted events from getEventList, filtered by the saved
 * event types, seller and city, and passes the raw JSON or the error to PromotedEventsProvider.
 * The provider is marked pending before the request and told whether the task is alive while it
 * runs. A static isStarted flag blocks a second request while one is in progress. The service
 * stops itself after it delivers a result, an error or a cancellation.
 */
package pl.jaldevo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import com.jalvito.util.LogUtil;

import java.util.ArrayList;

import pl.jaldevo.App;
import pl.jaldevo.PromotedEventsProvider;
import pl.jaldevo.model.RepertoireType;
import pl.jaldevo.model.apiinput.SearchInput;
import pl.jaldevo.utils.EventsTypesArrayHelper;
import pl.jaldevo.utils.PropertiesUtil;
import pl.jaldevo.utils.WebServiceClient;

public class PromotedEventsService extends Service {

    /**
     * Set once the task is launched and cleared when an instance is created or destroyed.
     */
    private static boolean isStarted;

    public static boolean isStarted() {
        return isStarted;
    }

    public static void start(Context context) {
        context.startService(new Intent(context, PromotedEventsService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = false;
        LogUtil.logD("PROMOTED EVENTS SERVICE CREATED");
    }

    @Override
    public void onDestroy() {
        isStarted = false;
        LogUtil.logD("PROMOTED EVENTS SERVICE DESTROYED");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isStarted) {
            // Marks the download as pending before any input is built, so the provider already
            // reports a download on its way.
            PromotedEventsProvider.getInstance().setDownloadAsPending();

            SearchInput searchInput = new SearchInput();
            searchInput.setTitlePromoted(true);
            searchInput.setPage(1);
            searchInput.setCountPerPage(10);
            searchInput.setRepertoireTypesArray(getRepertoireTypeIds(EventsTypesArrayHelper.getSavedTypes(this)));

            SharedPreferences preferences = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);

            // seller_name and search_location are optional preferences; when one is absent, its
            // search field is left unset.
            String sellerName = preferences.getString("seller_name", null);
            if (sellerName != null) {
                searchInput.setSellerName(sellerName);
            }

            // An empty defaultSellerIds property means no seller filter is sent.
            String sellerId = PropertiesUtil.readProperty("defaultSellerIds");
            if (!sellerId.equals("")) {
                searchInput.setSellerId(sellerId);
            }

            String location = preferences.getString("search_location", null);
            if (location != null) {
                searchInput.setRoomCity(location);
            }
            new EventsDownloader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchInput);
            isStarted = true;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Copies the ids of the saved types in list order; a null or empty list gives an empty array,
     * and types with ids 2 and 5 give [2, 5].
     */
    private Integer[] getRepertoireTypeIds(ArrayList<RepertoireType> repertoireTypesList) {

        Integer[] types;

        if (repertoireTypesList == null || repertoireTypesList.isEmpty()) {
            types = new Integer[0];
        } else {
            types = new Integer[repertoireTypesList.size()];
            int i = 0;

            for (RepertoireType type : repertoireTypesList) {
                types[i] = type.id;
                i++;
            }
        }

        return types;
    }

    private void onDataLoaded(String promotedEventsJson) {
        PromotedEventsProvider.getInstance().setResult(promotedEventsJson);
        stopSelf();
    }

    private void onError(Exception exception) {
        PromotedEventsProvider.getInstance().setError(exception);
        stopSelf();
    }

    private void onCancelled() {
        Exception exception = new Exception("Loading cancelled");
        PromotedEventsProvider.getInstance().setError(exception);
        stopSelf();
    }

    private class EventsDownloader extends AsyncTask<SearchInput, Void, String> {

        /**
         * Holds any failure from the post; onPostExecute uses it to decide whether the result or
         * the error is delivered.
         */
        private Exception exception;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the provider reports the
            // service alive for the whole request.
            PromotedEventsProvider.getInstance().setServiceAlive(true);
        }

        @Override
        protected String doInBackground(SearchInput... params) {
            String searchResultJson = null;

            LogUtil.logD("PROMOTED EVENTS SERVICE TASK STARTED");
            try {
                searchResultJson = WebServiceClient.doPost(params[0].toJson(), "getEventList");
            } catch (Exception e) {
                LogUtil.logE(e);
                exception = e;
            }
            return searchResultJson;
        }

        @Override
        protected void onCancelled() {
            // The alive flag is cleared before the cancellation error is delivered, in the same
            // order as in onPostExecute.
            PromotedEventsProvider.getInstance().setServiceAlive(false);
            PromotedEventsService.this.onCancelled();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String promotedEventsJson) {
            PromotedEventsProvider.getInstance().setServiceAlive(false);
            // A null JSON with no exception is still passed on as a result.
            if (exception == null) {
                onDataLoaded(promotedEventsJson);
            } else {
                onError(exception);
            }

            super.onPostExecute(promotedEventsJson);
            LogUtil.logD("PROMOTED EVENTS SERVICE TASK COMPLETED");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
