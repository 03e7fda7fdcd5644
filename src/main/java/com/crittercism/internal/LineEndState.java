package com.crittercism.internal;

/**
 * Line end state, traversed when a HTTP session sees a line end.
 * <p>
 * This state only recognises line ends, no other input is allowed here. When
 * the end of the line is detected, the state switches to a successor which is
 * supplied during construction.
 *
 */
public final class LineEndState extends ParseState {

    /* the state to change to when a line end has been seen */
    private ParseState succ;

    /**
     * succ is both the predecessor given to super and the state resumed after the line feed.
     */
    public LineEndState(ParseState succ) {
        super(succ);
        this.succ = succ;
    }

    /**
     * Read a line end. If the next character is not LF, give up.
     *
     * @param b
     *            byte to read
     * @return false if the byte was not a line feed, true otherwise
     *         (including end of input).
     */
    @Override
    public final boolean readByte(int b) {
        // End of input in the middle of a line end stops the session.
        if (b == -1) {
            parser.setState(TerminalState.instance);
        } else {
            byteCount++;
            if ((char) b == '\n') {
                // The successor continues from this position, so byte positions stay continuous
                // across the line break.
                succ.setPosition(position());
                parser.setState(succ);
            } else {
                // A byte other than LF is counted but rejected.
                return false;
            }
        }

        return true;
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
    public final boolean acceptLine(LineBuffer lb) {
        return true;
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
