package app.model;

/**
 * Pairs a long start position with an int length, both public and mutable.
 */
public class Range {
    public long start;
    public int length;

    public Range(long start, int length) {
        this.start = start;
        this.length = length;
    }
}
