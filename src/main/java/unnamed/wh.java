package unnamed;

/** The base of a function object: arity is the number of arguments that it takes. */
public abstract class wh {
    public final int arity;

    public wh(int arity) {
        this.arity = arity;
    }
}
