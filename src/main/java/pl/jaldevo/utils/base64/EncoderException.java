package pl.jaldevo.utils.base64;

/**
 * Thrown by an Encoder that cannot encode its input.
 */
public class EncoderException extends Exception {

    private static final long serialVersionUID = 1L;

    public EncoderException(final String message) {
        // Checked exception; callers have to catch or declare it.
        super(message);
    }

}
