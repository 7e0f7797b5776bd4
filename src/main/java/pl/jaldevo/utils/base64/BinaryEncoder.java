/*
 * Narrows the generic encoder to byte arrays in and out.
 */
package pl.jaldevo.utils.base64;

public interface BinaryEncoder extends Encoder {

    public byte[] encode(final byte[] source) throws EncoderException;

}
