package pl.jaldevo.utils;

import android.net.Uri;

import java.util.List;

public class B24UriParser {

	// Reads the id from paths starting with "tickets" or "nfrontbuy" (id in the fourth segment)
	public static int parseRepertoire(Uri uri) {
		// Returns -1 for a null uri, another host, a wrong first segment or a fourth segment that
		// is not an integer.
		if (uri != null && isB24Host(uri)) {
			int id = getIdParam(uri, "tickets");
			if (id != -1) return id;
			else return getIdParam(uri, "nfrontbuy");
		}
		return -1;
	}

	// Reads the id from paths starting with "events" (id in the fourth segment)
	public static int parseTitle(Uri uri) {
		if (uri != null && isB24Host(uri)) {
			// getParam returns an empty string rather than null, so equals is safe to call here.
			if (getParam(uri, 0).equals("events")) {
				return getIdParam(uri, "events");
			}
		}
		return -1;
	}

	private static int getIdParam(Uri uri, String segmentKey) {
		List<String> paths = uri.getPathSegments();
		// At least four segments are needed, e.g. "/tickets/a/b/123" yields 123.
		if (paths.size() > 3) {
			try {

				if (segmentKey.equals(paths.get(0))) {
					return Integer.parseInt(paths.get(3));
				}
			} catch (Exception e) {
				return -1;
			}
		}
		return -1;
	}

	private static String getParam(Uri uri, int position) {
		List<String> paths = uri.getPathSegments();
		if (paths.size() > position - 1) {
			try {
				return paths.get(position);
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}

	private static boolean isB24Host(Uri uri) {
		return uri.getHost() != null && (uri.getHost().equals("www.tickets-portal.example") || uri.getHost().equals("tickets-portal.example"));
	}
}
