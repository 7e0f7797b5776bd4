/*
 * Shows a list of videos and caches it as JSON in the app's shared preferences. On create, a
 * cached list is shown at once and then refreshed in the background; with no cache, it is simply
 * downloaded. onVideosDownloaded sorts the result, skips it when its hash matches what is already
 * shown, and otherwise rebuilds the adapter and rewrites the cache. Tapping a row opens the
 * video's URL with an ACTION_VIEW intent. Every finish plays the slide-out animation.
 */
package pl.jaldevo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;
import java.util.List;

import pl.jaldevo.App;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.adapter.VideosListAdapter;
import pl.jaldevo.asynctasc.YouTubeListAsyncTask;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.model.Video;
import pl.jaldevo.utils.CheckVersionUtil;
import pl.jaldevo.utils.FontUtils;

public class YouTubeActivity
	extends AppCompatActivity
	implements
	YouTubeListAsyncTask.IVideosDownloaded,
	AdapterView.OnItemClickListener {

	/**
	 * Preferences key under which the last shown list is stored as JSON.
	 */
	private static final String SAVED_STATE_KEY = "savedVideos";

	private SharedPreferences sharedPreferences;
	private ListView lvVideos;
	/**
	 * Stays null until a non-empty list has been shown.
	 */
	private VideosListAdapter adapter;

	private VersionProvider.OnGetVersionCompletedListener mOnVersionListener = new VersionProvider.OnGetVersionCompletedListener() {
		@Override
		public void onGetVersionSuccess(GetVersionResult result) {
			CheckVersionUtil.checkVersion(YouTubeActivity.this);
		}

		@Override
		public void onGetVersionError(Exception e) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_tube);
		FontUtils.setFont((ViewGroup) findViewById(R.id.parent), App.FONT_HELVETICA_NEUE);
		lvVideos = (ListView) findViewById(R.id.lvVideos);
		lvVideos.setOnItemClickListener(this);

		sharedPreferences = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences.contains(SAVED_STATE_KEY)) {
			// Parses the cached JSON so the list appears before the network answers.
			List<Video> videos = Video.getVideos(sharedPreferences.getString(SAVED_STATE_KEY, ""));
			updateAdapter(videos);
			new YouTubeListAsyncTask(this, this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new YouTubeListAsyncTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		if (titleId != 0) {
			TextView title = (TextView) findViewById(titleId);
			if (title != null) {
				title.setTypeface(App.getCustomMediumTf());
			}
		}

	}

	@Override protected void onResume() {
		super.onResume();
		App.setContext(this);
		VersionProvider.getInstance().setListener(mOnVersionListener);

	}

	/**
	 * When the flag is set, a progress dialog is shown while the adapter and cache are updated,
	 * and a toast follows.
	 */
	@Override
	public void onVideosDownloaded(List<Video> videos, boolean isStartWithShowProgress) {
		if (videos != null) {
			// Sorting and then reversing puts the list in descending order of Video's natural
			// ordering.
			Collections.sort(videos);
			Collections.reverse(videos);
			String videosJson = Video.videosToJson(videos);
			// If the new list hashes the same as the adapter's current content, neither the list
			// nor the cache is touched.
			if (adapter != null && adapter.getVideosHash().equals(Video.getHash(videos))) {
				return;
			}
			ProgressDialog progressDialog = null;
			if (isStartWithShowProgress) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(getString(R.string.updating_videos));
				progressDialog.show();
			}
			updateAdapter(videos);
			// commit writes synchronously, so the cache is on disk before the dialog is dismissed.
			sharedPreferences.edit().putString(SAVED_STATE_KEY, videosJson).commit();
			if (progressDialog != null) {
				progressDialog.dismiss();
				Toast.makeText(YouTubeActivity.this, R.string.videos_updated, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A null or empty list leaves any existing adapter in place rather than blanking the screen.
	 */
	private void updateAdapter(List<Video> videos) {
		if (videos != null && videos.size() > 0) {
			adapter = new VideosListAdapter(YouTubeActivity.this);
			adapter.add(videos.toArray(new Video[videos.size()]));
			lvVideos.setAdapter(adapter);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows with no item are ignored.
		if (adapter.getItem(position) == null) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getItem(position).getUrl()));
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == HomeActivity.EXIT_APP_RESULT_CODE) {
			setResult(HomeActivity.EXIT_APP_RESULT_CODE);
			finish();
		}
	}

	/**
	 * Adds the slide-out animation to every finish call, including the one made after an exit
	 * result.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
}
