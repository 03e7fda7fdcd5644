package com.crittercism.internal;

/**
 * Class for reading the byte count of a HTTP chunk. If the chunk is the last
 * chunk, it also ends the body.
 *
 */
public final class ChunkSizeState extends ParseState {

    /*
     * Flag indicating that the line belongs to the last chunk.
     */
    private boolean lastChunk = false;

    public ChunkSizeState(ParseState pred) {
        super(pred);
    }

    @Override
    public final boolean acceptLine(LineBuffer lb) {
        // A size of zero (hex, before any extension) marks the last chunk. Any other line means
        // more chunks follow.
        try {
            lastChunk = Integer.parseInt(lb.text(lb.length).split(";", 2)[0].trim(), 16) == 0;
        } catch (NumberFormatException e) {
            lastChunk = false;
        }
        return true;
    }

    /**
     * Return the next step in the session; either the state after the body
     * or the next chunk.
     */
    @Override
    public final ParseState nextState() {
        if (lastChunk) {
            // The body ends here, and the parser supplies the state that follows it.
            parser.bodyEnded(position());
            return parser.afterBodyState();
        } else {
            // Chunks still follow, so prepare to read next chunk size
            lineBuffer.length = 0;
            return this;
        }
    }

    @Override
    public final ParseState endState() {
        lineBuffer.length = 0;
        return new LineEndState(this);
    }

    @Override
    protected final int minLength() {
        return 8;
    }

    @Override
    protected final int maxLength() {
        return 128;
    }
}
