package app.action.ui;

/**
 * The file list's sort types as FileListAdapter stores them: 1 name, 2 date, 3 size, 4 type.
 */
public final class SortType {
    public static final int NAME = 1;
    public static final int DATE = 2;
    public static final int SIZE = 3;
    public static final int TYPE = 4;

    private SortType() {
    }

    /** The comparators' branch for a sort type: 0 name, 1 date, 2 size, 3 type. */
    public static int ordinal(int sortType) {
        return sortType - 1;
    }

    public static String name(int sortType) {
        switch (sortType) {
            case NAME: return "NAME";
            case DATE: return "DATE";
            case SIZE: return "SIZE";
            case TYPE: return "TYPE";
            default: return "null";
        }
    }
}
