/*
 * Holds a video list for a ListView that grows page by page. It also keeps a separately set total
 * item count and the number of pages added so far, and both counters can be restored from a
 * ListAdapterSavedInstance. Each row shows a title, a description and a thumbnail whose loading
 * waits until the image view has been laid out.
 */
package pl.jaldevo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalvito.image.ImageManager;

import java.util.ArrayList;

import pl.jaldevo.App;
import pl.jaldevo.R;
import pl.jaldevo.model.Video;

public class VideosListAdapter extends BaseAdapter implements ListAdapter {

	public static final int PER_PAGE = 10;

	private ArrayList<Video> mVideos = new ArrayList<Video>();

	/**
	 * Set through setTotalItemCount and separate from getCount, which counts only the videos
	 * loaded so far. For example, 25 in total with two pages of 10 loaded gives 25 here and 20
	 * from getCount.
	 */
	private int mTotalItemCount = 0;
	private int mLastDownloadedPage = 0;

	private Context mContext;

	public VideosListAdapter(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Restores only the counters; the video list itself starts empty, so getCount is 0 until add
	 * is called again.
	 */
	public VideosListAdapter(Context context, ListAdapterSavedInstance instance) {
		super();
		this.mContext = context;
		this.mTotalItemCount = instance.totalItemCount;
		this.mLastDownloadedPage = instance.lastDownloadedPage;
	}

	public int getTotalItemCount() {
		return mTotalItemCount;
	}

	public void setTotalItemCount(int count) {
		mTotalItemCount = count;
	}

	@Override
	public int getCount() {
		return mVideos.size();
	}

	@Override
	public Video getItem(int position) {
		return mVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View mRowLayout = convertView;
		// Any recycled view is reused as it is, since every row uses the same layout.
		if (mRowLayout == null) {

			mRowLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_video_row, null);

			ViewHolder viewHolder = new ViewHolder();

			viewHolder.title = (TextView) mRowLayout.findViewById(R.id.tvTitle);
			viewHolder.title.setTypeface(App.getCustomBoldTf());

			viewHolder.desc = (TextView) mRowLayout.findViewById(R.id.tvDescription);
			viewHolder.thumb = (ImageView) mRowLayout.findViewById(R.id.ivThumb);

			mRowLayout.setTag(viewHolder);
		}

		final Video video = mVideos.get(position);

		if (video != null) {
			ViewHolder holder = (ViewHolder) mRowLayout.getTag();

			loadImage(holder.thumb, video.getThumbnail());
			holder.title.setText(video.getTitle());
			holder.desc.setText(video.getDescription());
		}

		return mRowLayout;
	}

	private static class ViewHolder {
		TextView title;
		TextView desc;
		ImageView thumb;
	}

	/**
	 * The image loader runs on the first global layout pass after this call, and the listener then
	 * removes itself so it fires once; by that point the ImageView has been laid out.
	 */
	private void loadImage(final ImageView imageView, final String url) {

		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				ImageManager.getInstance().loadImage(imageView, url);
				imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

	}

	/**
	 * Each call counts as one downloaded page whatever its size, so even an empty array advances
	 * the page number; no notifyDataSetChanged is issued here.
	 */
	public void add(Video[] videos) {
		for (int i = 0, length = videos.length; i < length; i++) {
			mVideos.add(videos[i]);
		}
		mLastDownloadedPage += 1;
	}

	public int getLatelyDownloadedPage() {
		return mLastDownloadedPage;
	}

	/**
	 * Clears the list and both counters and redraws, bringing the adapter back to its
	 * just-constructed state.
	 */
	public void reset() {
		mTotalItemCount = 0;
		mLastDownloadedPage = 0;
		mVideos.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it change what the adapter
	 * shows.
	 */
	public ArrayList<Video> getVideos() {
		return mVideos;
	}

	public String getVideosHash() {
		return Video.getHash(mVideos);
	}
}
