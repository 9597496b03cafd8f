package app.model;

/**
 * Declares no fields, only a constructor taking an id, an index and a path.
 */
public class Ticket {
    public Ticket(long id, int index, String path) {
        super();
    }
}
