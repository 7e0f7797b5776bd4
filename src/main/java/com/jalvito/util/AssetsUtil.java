/*
 * Loads files bundled in the app's assets through the context's AssetManager, either as UTF-8 text
 * via IOUtil or decoded into a Bitmap. Each method closes the stream in its finally block, even
 * when reading or decoding throws.
 */
package com.jalvito.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

	public static String getFileAsString(Context context, String filePath) throws IOException {
		AssetManager am = context.getAssets();
		InputStream is = null;
		byte[] bs;

		try {
			is = am.open(filePath);
			bs = IOUtil.readBytes(is);

			return IOUtil.bytesToString(bs);
		}
		finally {
			IOUtil.close(is);
		}
	}

	public static Bitmap getBitmap(Context context, String filePath) throws IOException {
		AssetManager am = context.getAssets();
		InputStream is = null;

		try {
			is = am.open(filePath);
			// BitmapFactory returns null instead of throwing when the bytes are not a decodable
			// image, so callers must check the result.
			return BitmapFactory.decodeStream(is);
		}
		finally {
			IOUtil.close(is);
		}
	}

}
