package com.crittercism.internal;

/**
 * Abstract base class for the two header states of a HTTP session, the request
 * headers and the response headers.
 */
public abstract class HeadersState extends ParseState {

    /* Flag indicating whether a Host: header has been seen. */
    private boolean hostSeen = false;

    /* Flag indicating whether the blank line after a HTTP header has been
       seen. */
    private boolean blankLineSeen = false;

    /* Flag indicating whether a Content-Length header has been seen */
    boolean hasContentLength = false;

    /* Value of any Content-Length header seen. */
    int contentLength;

    /* Flag indicating whether a Transfer-Encoding: chunked header has been seen */
    boolean chunked = false;

    public HeadersState(ParseState pred) {
        super(pred);
    }

    /**
     * Parse a HTTP header, looking only for Content-Length, Transfer-Encoding
     * and Host.
     *
     * @param lb
     *            LineBuffer with header string.
     */
    @Override
    public final boolean acceptLine(LineBuffer lb) {
        // An empty line, or one holding only CR, ends the header block and is not parsed as a
        // header.
        if (lineBuffer.length == 0 || (lineBuffer.length == 1 && lineBuffer.chars[0] == '\r')) {
            blankLineSeen = true;
        } else {
            try {
                // Splits at the first colon only, so "Host: a:80" gives key "Host" and value
                // "a:80".
                String[] parts = lb.toString().split(":", 2);

                // A line without a colon is rejected.
                if (parts.length != 2) {
                    return false;
                }

                String key = parts[0].trim();
                String value = parts[1].trim();

                // Only the first Content-Length counts; later ones are ignored.
                if (!hasContentLength && key.equalsIgnoreCase("content-length")) {
                    // A non-numeric value throws NumberFormatException, which is caught below as a
                    // rejected line.
                    int l = Integer.parseInt(value);
                    if (l < 0) {
                        return false; // a negative length is not a valid header
                    } else {
                        hasContentLength = true;
                        contentLength = l;
                    }
                } else if (key.equalsIgnoreCase("transfer-encoding")) {
                    // Each Transfer-Encoding header overwrites chunked. Only the value "chunked",
                    // in any case, sets it.
                    chunked = value.equalsIgnoreCase("chunked");
                } else if (!hostSeen && key.equalsIgnoreCase("host")) {
                    if (value != null) {
                        hostSeen = true;
                        parser.setHost(value);
                    }
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Moves to the body state once the blank line ending the headers has been
     * seen; otherwise clears the line buffer and stays in this state.
     *
     * @return next state
     */
    @Override
    public final ParseState nextState() {
        // The body state is created only after the blank line. Until then the buffer is cleared
        // for the next header.
        if (blankLineSeen) {
            return createBodyState();
        } else {
            lineBuffer.length = 0;
            return this;
        }
    }

    @Override
    public final ParseState endState() {
        // The buffer is cleared before the line end, so the next line starts empty.
        lineBuffer.length = 0;
        return new LineEndState(this);
    }

    /*
     * Creates the state that reads the message body.
     */
    protected abstract ParseState createBodyState();

    @Override
    protected final int minLength() {
        return 32;
    }

    @Override
    protected final int maxLength() {
        return 128;
    }
}
