package com.jalvito.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.jalvito.util.EncryptionUtil;
import com.jalvito.util.IOUtil;
import com.jalvito.util.LogUtil;
import com.jalvito.util.StorageUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import pl.jaldevo.App;
import pl.jaldevo.utils.BitmapCache;

/**
 * Loads images from their addresses off the main thread and shows them in ImageViews. Bitmaps are
 * kept in memory and their bytes in the disk cache directory.
 */
public class ImageManager {

	public interface OnImageLoadedListener {
		/** Called on the main thread once the image is shown. */
		void onImageLoaded();
	}

	private static ImageManager instance;

	private final BitmapCache memoryCache = BitmapCache.createCache();
	/** The address each view waits for, so a reused view shows only its latest image. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	/**
	 * Synchronized so two first calls on different threads still create only one instance.
	 */
	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	public void loadImage(ImageView imageView, String url) {
		loadImage(imageView, url, null);
	}

	/**
	 * Call on the main thread: the pending map is read and written only there, without locking.
	 */
	public void loadImage(final ImageView imageView, final String url, final OnImageLoadedListener listener) {
		Bitmap cached = memoryCache.getBitmap(url.hashCode());
		if (cached != null) {
			// Drops any older request for this view, so a download still running cannot replace
			// this image.
			pending.remove(imageView);
			show(imageView, cached, listener);
			return;
		}
		// The latest address wins; older tasks for this view then only fill the cache.
		pending.put(imageView, url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					byte[] bytes = readBytes(url);
					return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (Exception e) {
					LogUtil.logE("Image not loaded: " + url, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failed load leaves the view as it was and never calls the listener.
				if (bitmap == null) {
					return;
				}
				memoryCache.addBitmap(url.hashCode(), bitmap);
				if (url.equals(pending.get(imageView))) {
					pending.remove(imageView);
					show(imageView, bitmap, listener);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static void show(ImageView imageView, Bitmap bitmap, OnImageLoadedListener listener) {
		imageView.setImageBitmap(bitmap);
		if (listener != null) {
			listener.onImageLoaded();
		}
	}

	/** Bytes from the disk cache, else downloaded and stored there. */
	private static byte[] readBytes(String url) throws Exception {
		File dir = StorageUtil.getDiskCacheDir(App.getContext(), "images");
		// The MD5 of the address gives a fixed-length file name for any address.
		File file = new File(dir, EncryptionUtil.getMD5Hash(url));
		if (file.exists()) {
			return IOUtil.readDataAsBytes(file);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream is = null;
		try {
			is = connection.getInputStream();
			byte[] bytes = IOUtil.readBytes(is);
			// If the directory cannot be made, the bytes are still returned, just not stored.
			if (dir.isDirectory() || dir.mkdirs()) {
				IOUtil.writeData(file, bytes);
			}
			return bytes;
		} finally {
			IOUtil.close(is);
			connection.disconnect();
		}
	}
}
