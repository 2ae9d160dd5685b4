package unnamed;

/** A function of no argument. */
public interface sg<R> {
    R a();
}
