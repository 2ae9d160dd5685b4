package unnamed;

/** The result of a function object that has nothing to give back. */
public final class cg {
    public static final cg a = new cg();

    private cg() {
    }
}
