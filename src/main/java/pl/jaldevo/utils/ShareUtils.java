package pl.jaldevo.utils;

import android.content.Intent;

/**
 * Builds the intent that shares an event's address as plain text.
 */
public class ShareUtils {

    public static Intent createShareIntent(String title, String url) {
        // The title goes in as the subject; the body text is only the url.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        return intent;
    }
}
