package com.elbelor.sdk.ad;

/**
 * An ad's impression; parsing one can fail with ImpressionParseException.
 */
public class Impression {

    /**
     * The exception is checked, so callers that parse must catch or declare it.
     */
    public static class ImpressionParseException extends Exception {

        public ImpressionParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
