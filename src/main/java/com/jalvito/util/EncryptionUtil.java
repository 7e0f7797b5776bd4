/*
 * Hashes text encoded as UTF-8 using Guava and returns the digest as lowercase hex: 40 characters
 * for SHA-1 and 32 for MD5.
 */
package com.jalvito.util;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

public class EncryptionUtil {

	public static String getSHA1Hash(String dataToHash) {
		return Hashing.sha1().hashString(dataToHash, Charsets.UTF_8).toString();
	}

	public static String getMD5Hash(String dataToHash) {
		return (Hashing.md5().hashString(dataToHash, Charsets.UTF_8)).toString();
	}
}
