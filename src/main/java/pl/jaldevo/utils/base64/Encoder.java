/*
 * Declares an object-to-object encode step that reports failure through EncoderException.
 */
package pl.jaldevo.utils.base64;

public interface Encoder {

    public Object encode(final Object obj) throws EncoderException;

}
