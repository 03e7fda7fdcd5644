package com.crittercism.internal;

/**
 * Internal class for reading a request line. The transaction represented here
 * is within the request direction of a HTTP session.
 *
 */
public final class RequestLineState extends ParseState {
    public RequestLineState(HttpParser parser) {
        super(parser);
    }

    /**
     * Parse the HTTP request line. This is the first line of
     * a HTTP request.
     * @param lb
     *            LineBuffer with request line.
     */
    @Override
    public final boolean acceptLine(LineBuffer lb) {
        // Needs exactly three space-separated parts: "GET /a HTTP/1.1" gives method "GET" and
        // target "/a". A doubled space adds an empty part, and the line is rejected.
        String[] parts = lb.toString().split(" ");

        if (parts.length == 3) {
            parser.setRequest(parts[0], parts[1]);
            return true;
        }

        return false;
    }

    /**
     * Return the request headers state because it follows this one.
     */
    @Override
    public final ParseState nextState() {
        return new RequestHeadersState(this);
    }

    @Override
    public final ParseState endState() {
        return TerminalState.instance;
    }

    @Override
    protected final int minLength() {
        return 64;
    }

    @Override
    protected final int maxLength() {
        return 2048;
    }
}
