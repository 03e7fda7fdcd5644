package com.crittercism.internal;

/**
 * Class for reading a body of indefinite length terminated by an
 * end-of-stream.
 */
public final class EofBodyState extends ParseState {
    /**
     * The body ends only at end of input. Every other byte is counted and never interpreted.
     */
    public EofBodyState(ParseState pred) {
        super(pred);
    }

    @Override
    public final int readBytes(byte[] buf, int off, int len) {
        /* len == -1 in case of an end-of-file indicator */
        if (len == -1) {
            // A length of -1 marks end of input. The body ends at the current position and the
            // parser moves to the terminal state.
            parser.bodyEnded(position());
            parser.setState(TerminalState.instance);
        } else {
            byteCount += len;
        }

        // Returns len as given, including -1 at end of input.
        return len;
    }

    @Override
    public final boolean readByte(int b) {
        /* b == -1 in case of an end-of-file indicator */
        if (b == -1) {
            parser.bodyEnded(position());
            parser.setState(TerminalState.instance);
            return true;
        } else {
            byteCount++;
            return false;
        }
    }

    @Override
    public final boolean acceptLine(LineBuffer lb) {
        return true;
    }

    @Override
    public final ParseState nextState() {
        return TerminalState.instance;
    }

    @Override
    public final ParseState endState() {
        return TerminalState.instance;
    }

    @Override
    protected final int minLength() {
        return 0;
    }

    @Override
    protected final int maxLength() {
        return Integer.MAX_VALUE;
    }

    /**
     * Called upon end of input, this method ends the body and switches to the
     * terminal state.
     */
    @Override
    public final void finish() {
        // Ends the body the same way an end-of-input byte does.
        parser.bodyEnded(position());
        parser.setState(TerminalState.instance);
    }
}
