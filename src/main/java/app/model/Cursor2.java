/*
 * Holds a long offset paired with an int index; the one-argument constructor sets the index to -1.
 */
package app.model;

public class Cursor2 {
    public long offset;
    public int index;

    public Cursor2(final long offset) {
        this.offset = offset;
        this.index = -1;
    }

    public Cursor2(long offset, int index) {
        this.offset = offset;
        this.index = index;
    }
}
