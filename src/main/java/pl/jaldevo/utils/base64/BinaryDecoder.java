/*
 * Narrows the generic decoder to byte arrays in and out.
 */
package pl.jaldevo.utils.base64;

public interface BinaryDecoder extends Decoder {

    public byte[] decode(final byte[] source) throws DecoderException;

}
