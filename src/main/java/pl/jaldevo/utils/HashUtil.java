package pl.jaldevo.utils;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

/**
 * SHA-256 of the UTF-8 bytes of the input, as lowercase hex.
 */
public class HashUtil {

    public static String SHA256(String data) {
        // The same text always gives the same 64-character hex string.
        return Hashing.sha256().hashString(data, Charsets.UTF_8).toString();
    }
}
