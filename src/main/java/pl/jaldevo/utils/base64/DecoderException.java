package pl.jaldevo.utils.base64;

/**
 * Thrown by a Decoder that cannot decode its input.
 */
public class DecoderException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked exception, so callers must catch or declare it.
     */
    public DecoderException(final String message) {
        super(message);
    }

}
