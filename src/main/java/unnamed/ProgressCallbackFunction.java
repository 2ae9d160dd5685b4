package unnamed;

/** A function of one argument. */
public interface ProgressCallbackFunction<P, R> {
    R c(P argument);
}
