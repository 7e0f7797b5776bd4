/*
 * Lists a channel's videos through the YouTube Data API search endpoint, following page tokens
 * until the last page and collecting each item's snippet into Video objects. The channel id and
 * API key come from string resources, and the base URL comes from the "youTubeApiUrl" property.
 * Any failure discards all pages, returns null and leaves the exception for onError. In quiet mode
 * onError does nothing; otherwise it offers a retry or finishes the activity. A non-null list is
 * passed to the listener along with whether the run was quiet.
 */
package pl.jaldevo.asynctasc;

import android.app.Activity;
import android.os.AsyncTask;

import com.jalvito.util.CancalableAsyncTaksWithDialogs;
import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.jaldevo.R;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.Video;
import pl.jaldevo.utils.PropertiesUtil;
import pl.jaldevo.utils.WebServiceException;

public class YouTubeListAsyncTask extends CancalableAsyncTaksWithDialogs<Void, Void, List<Video>> {

	/**
	 * Page size sent as maxResults, so 120 matching videos would take three requests returning 50,
	 * 50 and 20 items.
	 */
	private static final int MAX_RESULTS = 50;

	private IVideosDownloaded onVideosDownloaded;

	/**
	 * Holds the token from the previous page. It is null on the first request, so no pageToken is
	 * sent then.
	 */
	private String nextPageToken;

	public YouTubeListAsyncTask(Activity activity, IVideosDownloaded onVideosDownloaded) {
		super(activity, false, activity.getString(R.string.loading_videos));

		this.onVideosDownloaded = onVideosDownloaded;

	}

	public YouTubeListAsyncTask(Activity activity, IVideosDownloaded onVideosDownloaded, boolean quiet) {
		super(activity, false, activity.getString(R.string.loading_videos));

		this.onVideosDownloaded = onVideosDownloaded;

		// Quiet runs turn dialogs off, which also makes onError return without showing anything.
		showDialog = !quiet;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected List<Video> doInBackground(Void... params) {

		List<Video> videos = null;

		try {

			HttpClient httpclient = new DefaultHttpClient();
			videos = new ArrayList<Video>();

			// Ends only when a response lacks nextPageToken or an exception escapes to the catch
			// below.
			while (true) {

				String url = String.format(PropertiesUtil.readProperty("youTubeApiUrl") + "/search?channelId=%s&key=%s" +
						"&part=snippet" +
						"&order=date" +
						"&type=video" +
						"&maxResults=%s", activity.getString(R.string.youtube_playlist_id),
						activity.getString(R.string.youtube_api_key), MAX_RESULTS);

				if (nextPageToken != null) {
					url += "&pageToken=" + nextPageToken;
				}

				HttpGet request = new HttpGet(url);

				HttpParams httpParameters = httpclient.getParams();
				// Connect and read timeouts are both 60 seconds, reapplied to the same client
				// params on every page.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpResponse response = httpclient.execute(request);
				InputStream input = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				JSONObject root = new JSONObject(sb.toString());
				JSONArray items = root.getJSONArray("items");

				for (int i = 0; i < items.length(); i++) {
					JSONObject obj = items.getJSONObject(i).getJSONObject("snippet");
					String date = obj.getString("publishedAt");
					String channelId = obj.getString("channelId");
					// Only the &quot; entity is turned back into a double quote; other HTML
					// entities stay as sent.
					String title = obj.getString("title").replaceAll("&quot;", "\"");
					String description = obj.getString("description");
					String videoId = items.getJSONObject(i).getJSONObject("id").getString("videoId");
					String thumburl = obj.getJSONObject("thumbnails").getJSONObject("default").getString("url");
					// The default thumbnail URL fills both the image field and the thumbnail
					// field.
					String imageurl = thumburl;

					videos.add(new Video(channelId, date, title, description, imageurl, thumburl, videoId));
				}

				if (root.has("nextPageToken")) {
					nextPageToken = root.getString("nextPageToken");
				} else {
					break;
				}
			}
		} catch (Exception e) {
			exception = e;

			// Returning null instead of the partial list means any pages already read are lost.
			return null;
		}

		return videos;
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();

		LogUtil.logD("LOGIN cancelled");

	}

	@Override
	protected void onError() {

		if (!showDialog)
		{
			return;
		}

		CustomOnClickListener tryAgain = new CustomOnClickListener() {
			@Override
			public void onClick() {
				// The retry uses the two-argument constructor, so quiet mode is not passed on;
				// onError runs this path only when the run was not quiet.
				new YouTubeListAsyncTask(activity, onVideosDownloaded)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};

		CustomOnClickListener finishActivityListener = new CustomOnClickListener() {

			@Override
			public void onClick() {
				activity.finish();
			}
		};

		if (exception instanceof WebServiceException)
		{
			String errorInfo = ((WebServiceException)exception).mErrorInfo.getErrorInfo();

			DialogUtil.showRetryDialogB24(activity, errorInfo,	activity.getString(R.string.error),
					tryAgain, finishActivityListener);
		}
		else {


			DialogUtil.showRetryDialogB24(activity, activity.getString(R.string.server_error),
					activity.getString(R.string.error), tryAgain, finishActivityListener);
		}
	}

	@Override
	protected void onPostExecute(List<Video> result) {

		super.onPostExecute(result);

		if (result != null)
		{
			if (onVideosDownloaded != null)
			{
				// quietRun is derived from showDialog rather than stored, so any later change to
				// showDialog changes what the listener receives.
				onVideosDownloaded.onVideosDownloaded(result, !showDialog);
			}
		}

	}


	public interface IVideosDownloaded {

		void onVideosDownloaded(List<Video> videos, boolean quietRun);

	}

}
