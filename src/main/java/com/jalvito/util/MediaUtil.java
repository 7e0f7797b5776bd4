/*
 * Prepares image and video file locations and post-processes camera photos. Both output-file
 * methods share checkMediaDirExists, which requires available external storage and creates the
 * directory; they only build paths and never create the files. scaleAndRotateCameraImage chains
 * the rest: scaleBitmap decodes a downsampled bitmap, getCameraImageOrientation finds the rotation
 * from MediaStore or EXIF, rotateBitmap turns the pixels, and the result is written back over the
 * source file as JPEG.
 */
package com.jalvito.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaUtil {
	
	public enum MediaType {
		IMAGE,
		VIDEO
	}

	/**
	 * Builds IMG_ or VID_ plus a yyyyMMdd_HHmmss stamp, so two calls for the same type within one
	 * second return the same path; a null mediaType reaches the IllegalArgumentException branch.
	 */
	public static File getNewOutputMediaFile(MediaType mediaType, File mediaDir) throws IOException {
		// Check that the SDCard is mounted
		checkMediaDirExists(mediaDir);
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
		File mediaFile;
		if (mediaType == MediaType.IMAGE){
			mediaFile = new File(mediaDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
		} else if(mediaType == MediaType.VIDEO) {
			mediaFile = new File(mediaDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
		} else {
			throw new IllegalArgumentException("Illegal mediaType value: " + mediaType);
		}
		return mediaFile;
	}

	/**
	 * The name is fixed per type, so every call for a directory returns the same path and each
	 * later write replaces the earlier file.
	 */
	public static File getTempOutputMediaFile(MediaType mediaType, File mediaDir) throws IOException {
		// Check that the SDCard is mounted
		checkMediaDirExists(mediaDir);
		// Create a media file name
		File mediaFile;
		if (mediaType == MediaType.IMAGE){
			mediaFile = new File(mediaDir.getPath() + File.separator + "IMG_TEMP.jpg");
		} else if(mediaType == MediaType.VIDEO) {
			mediaFile = new File(mediaDir.getPath() + File.separator + "VID_TEMP.mp4");
		} else {
			throw new IllegalArgumentException("Illegal mediaType value: " + mediaType);
		}
		return mediaFile;
	}

	public static File getPersistentMediaDir(String dirName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
	}

	public static File getNonPersistentMediaDir(Context context) {
		return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}

	/**
	 * Overwrites the file behind imageUri with a copy scaled toward maxWidth by maxHeight and
	 * rotated upright; dateAdded is in milliseconds and narrows the MediaStore lookup, and
	 * compressQuality is the JPEG quality from 0 to 100.
	 */
	public static void scaleAndRotateCameraImage(ContentResolver contentResolver, Uri imageUri, long dateAdded,
												 int maxWidth, int maxHeight, int compressQuality) throws Exception {
		// Scale
		Bitmap bitmap = scaleBitmap(contentResolver, imageUri, maxWidth, maxHeight);
		if (bitmap == null) {
			throw new IOException("Image cannot be decoded: " + imageUri);
		}
		File imageFile = IOUtil.uriToFile(contentResolver, imageUri);
		// Rotate
		int orientation = getCameraImageOrientation(contentResolver, imageFile, dateAdded);
		if (orientation != -1
				&& orientation != ExifInterface.ORIENTATION_NORMAL
				&& orientation != ExifInterface.ORIENTATION_UNDEFINED) {
			removeImageOrientation(imageFile);
		}
		Bitmap rotated = rotateBitmap(bitmap, orientation);
		// The file is opened for writing only after decoding and rotation succeed, so a failure
		// above leaves it untouched; the stream is closed even if compression throws.
		FileOutputStream out = new FileOutputStream(imageFile);
		try {
			rotated.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
		}
		finally {
			IOUtil.close(out);
		}
	}
	
	/**
	 * Decodes in two passes: the first only fills the bounds in options, and the second decodes
	 * the pixels with the computed sample size. Returns null when the data cannot be decoded; an
	 * OutOfMemoryError is logged and rethrown as an IOException.
	 */
	public static Bitmap scaleBitmap(ContentResolver contentResolver, Uri imageUri,
									 int reqWidth, int reqHeight) throws IOException {
		InputStream in = contentResolver.openInputStream(imageUri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			IOUtil.close(in);
			in = contentResolver.openInputStream(imageUri);
			options.inSampleSize = calculateBitmapInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeStream(in, null, options);
		} catch (OutOfMemoryError e) {
			LogUtil.logE(e);
			throw IOUtil.createIoException(e);
		} finally {
			IOUtil.close(in);
		}
	}

	/**
	 * degrees is taken modulo 360, so 450 becomes 90, and 360 returns source unchanged. Once a new
	 * bitmap is created, source is recycled, and the caller must not use it afterwards.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int degrees) throws IOException {
		degrees %= 360;
		if (degrees != 0) {
			try {
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
				if (rotated != source) {
					source.recycle();
				}
				return rotated;
			} catch (OutOfMemoryError e) {
				LogUtil.logE(e);
				throw IOUtil.createIoException(e);
			}
		} else {
			return source;
		}
	}
	
	/**
	 * Returns the MediaStore orientation of the image matching the file size if the query finds one,
	 * otherwise reads the EXIF orientation tag of the file and maps it to degrees.
	 * @param imageFile an image file
	 * @param dateAdded a time stamp in milliseconds; images added since one second before it are queried
	 * @return orientation in degrees
	 */
	public static int getCameraImageOrientation(ContentResolver contentResolver, File imageFile, long dateAdded) throws Exception {
		// Columns are read by index: 0 is orientation and 1 is size. Rows come newest first.
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			new String[]{ MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.SIZE }, 
			"date_added>=?",
			new String[] { String.valueOf(dateAdded / 1000 - 1) },
			"date_added desc"
		);
		int result = -1;
		if(cursor != null && dateAdded != 0 && cursor.getCount() != 0) {
			long fileSize = imageFile.length();
			while (cursor.moveToNext()) {
				// Checking 'size' field with file size can differentiate images
				// which are captured with the same timestamp (MediaStore.Images.Media.DATE_ADDED).
				if (cursor.getLong(1) == fileSize) {
					result = cursor.getInt(0);
					break;
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		if (result == -1) {
			// Fallback: read orientation directly from imageFile.
			int orientation = new ExifInterface(imageFile.getAbsolutePath()).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			result = orientationExifToDegrees(orientation);
		}
		return result;
	}
	
	public static void removeImageOrientation(File imageFile) throws IOException {
		ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
		exif.saveAttributes();
	}

	/**
	 * Throws when external storage is unavailable, or when the directory is absent and mkdirs
	 * fails.
	 */
	private static void checkMediaDirExists(File mediaDir) throws IOException {
		if (!StorageUtil.isExternalStorageAvailable()) {
			throw new IOException("SD card not mounted");
		}
		// Create the storage directory if it does not exist
		if (!mediaDir.exists()){
			if (!mediaDir.mkdirs()){
				throw new IOException("Failed to create media storage directory");
			}
		}
	}
	
	private static int calculateBitmapInSampleSize(BitmapFactory.Options options,
	                                               int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
	
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			int ratio;
			// The ratio uses the shorter side. For 4000x3000 against 1024x768 it uses the height:
			// round(3000 / 768.0) = 4. For a portrait 500x2000 it gives round(500 / 1024.0) = 0,
			// which BitmapFactory treats as 1.
			if(width > height) {
				ratio = Math.round((float)height / (float)reqHeight);
			} else {
				ratio = Math.round((float)width / (float)reqWidth);
			}
			inSampleSize = ratio;
	    }
	
	    return inSampleSize;
	}
	
	/**
	 * Normal, undefined, mirrored and transposed codes all map to 0.
	 */
	private static int orientationExifToDegrees(int orientation) {
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}
}
