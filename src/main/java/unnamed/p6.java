package unnamed;

/** MainActivity reads b before it asks whether to show the permission rationale; it holds nothing else. */
public final class p6 {
    public static int b;

    private p6() {
    }
}
