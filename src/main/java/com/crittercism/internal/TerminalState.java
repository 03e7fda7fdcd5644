package com.crittercism.internal;

/**
 * This is a terminating state for a HTTP session. This class is stateless and
 * is used as a marker of session end only.
 *
 */
public final class TerminalState extends ParseState {

    /**
     * Shared instance.
     */
    public static final TerminalState instance = new TerminalState();

    /**
     * There is a single shared instance with no parser, so nothing here may use parser.
     */
    private TerminalState() {
        super((HttpParser) null);
    }

    @Override
    public final boolean readByte(int b) {
        /* count the byte without accepting it */
        byteCount++;
        return false;
    }

    @Override
    public final boolean acceptLine(LineBuffer lb) {
        return true;
    }

    @Override
    public final int readBytes(byte[] buf, int off, int len) {
        // Counts the bytes but always returns -1.
        byteCount += len;
        return -1;
    }

    @Override
    public final ParseState nextState() {
        return this;
    }

    @Override
    public final ParseState endState() {
        return this;
    }

    @Override
    protected final int minLength() {
        return 0;
    }

    @Override
    protected final int maxLength() {
        return 0;
    }
}
