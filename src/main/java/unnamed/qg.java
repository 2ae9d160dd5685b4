package unnamed;

/** The order of a file-tree walk. */
public enum qg {
    /** each folder after all that it holds, so the deepest entries come first */
    BOTTOM_UP
}
