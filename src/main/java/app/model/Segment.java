package app.model;

import app.documents.Action;

/**
 * Holds a long start and an int length taken from the constructor's first two arguments.
 */
public class Segment {
    public long start;
    public int length;

    public Segment(long start, int length, Action.Status status) {
        this.start = start;
        this.length = length;
    }
}
