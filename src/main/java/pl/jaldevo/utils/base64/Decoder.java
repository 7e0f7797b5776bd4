/*
 * Declares an object-to-object decode step that reports failure through DecoderException.
 */
package pl.jaldevo.utils.base64;

public interface Decoder {

    public Object decode(final Object obj) throws DecoderException;

}
