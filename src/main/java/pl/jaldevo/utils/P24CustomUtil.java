/*
 * Helpers for the payment flow: building form-style request data, an MD5 hex signature, RSA
 * decryption of hex ciphertext, a blocking HTTP GET, and loading X.509 RSA public keys.
 * getPublicKey is the shared decoder: getPublicKeyFromAsset feeds it asset text, and the config
 * classes feed it embedded PEM strings.
 */
package pl.jaldevo.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import pl.jaldevo.utils.base64.Base64;

public class P24CustomUtil {
	
	/**
	 * Joins entries as key=value pairs separated by &, in map iteration order and without URL
	 * encoding, so {a=1, b=2} gives "a=1&b=2". An empty map leaves the builder empty, and
	 * substring(1) then throws StringIndexOutOfBoundsException.
	 */
	public static String generatePostData(Map<String, String> params) {
        StringBuilder data = new StringBuilder();
        
        for (String key : params.keySet()) {
            data.append("&" + key + "=" + params.get(key));
        }
        
        return data.substring(1).toString();
    }
	
	public static String generateMD5(String sessionId, String merchantId, String amount, String crc)
	        throws Exception {

	    // The fields are joined with | in this fixed order. The digest is taken over their UTF-8
	    // bytes and comes back as 32 lowercase hex characters.
	    String s = sessionId + "|" + merchantId + "|" + amount + "|" + crc;
	    byte[] bytesOfMessage = s.getBytes("UTF-8");
	    MessageDigest md = MessageDigest.getInstance("MD5");
	    byte[] theDigest = md.digest(bytesOfMessage);

	    StringBuffer hexString = new StringBuffer();
	    for (int i = 0; i < theDigest.length; i++) {
	        // Adding 0x100 to the unsigned byte forces three hex digits, and substring(1, 3) keeps
	        // the last two, which preserves leading zeros. So 0x0A becomes "10a" and then "0a",
	        // and -1 becomes 0xFF, "1ff" and then "ff".
	        hexString.append(Integer.toHexString(0x0100 + (theDigest[i] & 0x00FF)).substring(1, 3));
	    }

	    return hexString.toString();
	}
	
	public static String decryptData(String s, PublicKey publicKey) throws Exception {
	        
        Cipher decryptCipher;
        // Needs the BC security provider to be registered, or getInstance throws. The hex input is
        // turned into bytes first, and the plaintext is decoded as UTF-8.
        decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        decryptCipher.init(Cipher.DECRYPT_MODE, publicKey);

        byte[] decryptedMessageBytes;
        decryptedMessageBytes = decryptCipher.doFinal(hexStringToByteArray(s));
        String decryptedMessage;
        decryptedMessage = new String(decryptedMessageBytes, "UTF8");
        return decryptedMessage;
    }
	
	/**
	 * Returns the whole body with each line followed by the platform line separator, the last line
	 * included, read with the default charset. The reader is closed in finally, and close errors
	 * are ignored.
	 */
	public static String doGet(String url) throws Exception {

		BufferedReader reader = null;
		try {
		    // Set up a HTTP client & a GET request
		    HttpClient client = new DefaultHttpClient();
		    HttpGet request = new HttpGet();
		    request.setURI(new URI(url));
		    HttpResponse response = client.execute(request);
	
		    // Read the response into a string
		    reader = new BufferedReader(
		            new InputStreamReader(
		                    response.getEntity().getContent()
		            )
		    );
		    StringBuffer result = new StringBuffer("");
		    String line = "";
		    String NL = System.getProperty("line.separator");
		    while ((line = reader.readLine()) != null) {
		        result.append(line + NL);
		    }
	
		    return result.toString();
		} finally {
		    if (reader != null) {
		        try {
		            reader.close();
		        } catch (Exception e) {
		        }
		    }
		}
	}
	
	public static PublicKey getPublicKeyFromAsset(Context context, final String assetFileName) throws Exception {
		
		BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(assetFileName)));
		String publicKeyBase64 = "";
		try {
		    publicKeyBase64 = new String();
		    StringBuilder buffer = new StringBuilder();
		    String line;

		    while ((line = br.readLine()) != null) {
		        // Any line containing "----" is dropped, which removes the PEM header and footer
		        // lines; the remaining base64 lines are joined without separators.
		        if (!line.contains("----")) {
		        	buffer.append(line);
		        }
		    }
		    
		    publicKeyBase64 = buffer.toString();
		} finally {
		    try {
		        br.close();
		    } catch (IOException ignore) {
		    }
		}
		
		PublicKey publicKey = getPublicKey( publicKeyBase64 );		        

		return publicKey;
	}
	
	public static PublicKey getPublicKey(String publicKeyBase64) throws Exception{

        // The markers are stripped so that the rest is plain base64, which decodes to X.509
        // SubjectPublicKeyInfo bytes. A key that is not RSA makes generatePublic throw
        // InvalidKeySpecException.
        if( publicKeyBase64.contains( "-----BEGIN PUBLIC KEY-----" ) ){
            publicKeyBase64 = publicKeyBase64.replace( "-----BEGIN PUBLIC KEY-----", "" );
        }
        if( publicKeyBase64.contains( "-----END PUBLIC KEY-----" ) ){
            publicKeyBase64 = publicKeyBase64.replace( "-----END PUBLIC KEY-----", "" );
        }
        
        byte [] publicKeyBytes = Base64.decodeBase64( publicKeyBase64.getBytes() );
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFact = KeyFactory.getInstance("RSA");
        return (RSAPublicKey) keyFact.generatePublic(x509KeySpec);
    }
	
	/**
	 * Two hex digits form each byte, high nibble first, so "0aff" gives {0x0A, (byte) 0xFF}. An
	 * odd-length string throws StringIndexOutOfBoundsException when the missing second digit is
	 * read.
	 */
	private static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
}
