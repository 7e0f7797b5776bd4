/*
 * Holds either one error, made of a code and a message, or a list of nested errors; the
 * constructor used decides which. getErrorInfo returns the plain message, or the nested texts each
 * followed by a newline. toString prints the code and message when a code is set and otherwise
 * concatenates the nested strings.
 */
package pl.jaldevo.model;

import java.util.ArrayList;

public class ErrorInfo {
	public final Integer errorCode;
	private final String message;
	private final ArrayList<ErrorInfo> mErrors;

	public ErrorInfo(int errorCode, String message) {
		super();
		this.errorCode = errorCode;
		this.message = message;
		this.mErrors = null;
	}

    /**
     * Recurses into nested errors, so deeper lists are expanded too. A null or empty list falls
     * back to message, which is null for list-form instances.
     */
    public String getErrorInfo() {
        if (mErrors != null && !mErrors.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (ErrorInfo error: mErrors) {
                stringBuilder.append(error.getErrorInfo());
                stringBuilder.append("\n");
            }
            return stringBuilder.toString();
        }
        return message;
    }

	public ErrorInfo(ArrayList<ErrorInfo> errors) {
		super();
		this.errorCode = null;
		this.message = null;
		this.mErrors = errors;
	}
	
	public ArrayList<ErrorInfo> getErrors() {
		return mErrors;
	}

	@Override
	public String toString() {
		// The single-error form is used when a code is set; otherwise the nested errors are joined.
		if (errorCode != null) {
			return "ErrorInfo [errorCode=" + errorCode + ", message=" + message
					+ "]";
		} else {
			StringBuilder sb = new StringBuilder();
			// Nested strings are joined with no separator, unlike getErrorInfo, which adds a
			// newline after each one.
			for (ErrorInfo error: mErrors) {
				sb.append(error.toString());
			}
			return sb.toString();
		}	
	}

	
}
