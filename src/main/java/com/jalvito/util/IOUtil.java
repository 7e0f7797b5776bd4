package com.jalvito.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class IOUtil {

	/**
	 * Reads until end of stream and does not close the stream; the caller owns it.
	 */
	public static byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream bis = new ByteArrayOutputStream();
		byte[] byteBuffer = new byte[8 * 1024];

		while (true) {
			int bytesRead = is.read(byteBuffer, 0, byteBuffer.length);
			if (bytesRead == -1) {
				break;
			}
			bis.write(byteBuffer, 0, bytesRead);
		}

		return bis.toByteArray();
	}

	public static InputStream readDataAsStream(File file) throws IOException {
		return new FileInputStream(file);
	}

	/**
	 * Reads file contents and converts them to <tt>byte</tt> array.
	 * 
	 * @param file
	 * @return <tt>byte</tt> array
	 * @throws IOException
	 */
	public static byte[] readDataAsBytes(File file) throws IOException {

		FileInputStream filestream = null;

		try {

			filestream = new FileInputStream(file);
			// A read call may return fewer bytes than asked, so it repeats until the array is full.
			// Files over 2 GB overflow the int cast.
			byte[] bytes = new byte[(int) file.length()];
			for (int read = 0, n; read < bytes.length; read += n) {
				if ((n = filestream.read(bytes, read, bytes.length - read)) == -1) {
					throw new IOException("EOF reached while trying to read the whole file");
				}
			}

			return bytes;
		} finally {
			IOUtil.close(filestream);
		}
	}

	/**
	 * Reads FileInputStream contents and converts them to <tt>byte</tt> array.
	 * 
	 * @param filestream
	 * @return <tt>byte</tt> array
	 * @throws IOException
	 */
	public static byte[] readDataAsBytes(FileInputStream filestream) throws IOException {

		try {

			BufferedInputStream bis = new BufferedInputStream(filestream);
			// Read to the end of the stream. The stream passed in is closed.
			return readBytes(bis);
		} finally {
			IOUtil.close(filestream);
		}
	}

	/**
	 * @param file
	 * @param data
	 * @return <tt>true</tt>
	 * @throws IOException
	 */
	public static boolean writeData(File file, byte[] data) throws IOException {
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			return true;
		} finally {
			IOUtil.close(fos);
		}
	}

	/**
	 * Accepts null and ignores close errors, so it can sit in finally blocks without hiding the
	 * primary exception.
	 */
	public static void close(Closeable is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	public static String bytesToString(byte[] bytes) {
		return bytesToString(bytes, "UTF-8");
	}

	public static byte[] stringToBytes(String string) throws UnsupportedEncodingException {
		return string.getBytes("UTF-8");
	}

	public static String bytesToString(byte[] bytes, String encoding) {
		try {
			return new String(bytes, encoding);
		} catch (UnsupportedEncodingException e) {
			LogUtil.logE(e.getLocalizedMessage(), e);
			// Returns null, not an exception, when the encoding name is unknown.
			return null;
		}
	}

	/**
	 * @return File pointed by Uri.
	 */
	@SuppressWarnings("deprecation")
	public static File uriToFile(ContentResolver resolver, Uri uri) {
		String filePath;

		// Content URIs are resolved through the media DATA column; any other scheme uses the URI
		// path directly.
		if (uri != null && "content".equals(uri.getScheme())) {
			Cursor cursor = resolver.query(uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
			try {
				cursor.moveToFirst();
				filePath = cursor.getString(0);
			} finally {
				cursor.close();
			}
		} else {
			filePath = uri.getPath();
		}

		return new File(filePath);
	}

	/**
	 * Convenience wrapper method for {@link IOException#IOException(Throwable)}
	 */
	public static IOException createIoException(Throwable cause) {
		return new IOException(cause);
	}

	/**
	 * Convenience wrapper method for {@link IOException#IOException(String, Throwable)}
	 */
	public static IOException createIoException(String message, Throwable cause) {
		return new IOException(message, cause);
	}
}
