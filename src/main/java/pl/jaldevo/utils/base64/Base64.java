package pl.jaldevo.utils.base64;

/**
 * Base64 decoding; characters outside the Base64 alphabet (line breaks, spaces) are skipped.
 */
public class Base64 {

    public static byte[] decodeBase64(final byte[] base64Data) {
        // Malformed padding still throws IllegalArgumentException, not DecoderException.
        return java.util.Base64.getMimeDecoder().decode(base64Data);
    }

}
