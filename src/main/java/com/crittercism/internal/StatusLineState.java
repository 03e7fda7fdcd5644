package com.crittercism.internal;

/**
 * Internal class for reading a status line. The transaction represented here
 * is within the response direction of a HTTP session.
 *
 */
public final class StatusLineState extends ParseState {

    /* The status code of the HTTP response. */
    private int statusCode = -1;

    public StatusLineState(HttpParser parser) {
        super(parser);
    }

    /**
     * Parses the HTTP status line. This is the first line of
     * a HTTP response.
     * @param lb
     *            LineBuffer with status line.
     */
    @Override
    public final boolean acceptLine(LineBuffer lb) {
        // At least two parts are needed, since reason phrases may be empty or contain spaces.
        // "HTTP/1.1 404 Not Found" gives four parts, and only the second is parsed.
        String[] parts = lb.toString().split(" ");

        if (parts.length < 2) {
            return false;
        }

        try {
            statusCode = Integer.parseInt(parts[1]);
            parser.setStatusCode(statusCode);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Return the response headers state because it follows this one.
     */
    @Override
    public final ParseState nextState() {
        // statusCode is still -1 if no line was accepted.
        return new ResponseHeadersState(this, statusCode);
    }

    @Override
    public final ParseState endState() {
        return TerminalState.instance;
    }

    @Override
    protected final int minLength() {
        return 20;
    }

    @Override
    protected final int maxLength() {
        return 64;
    }
}
