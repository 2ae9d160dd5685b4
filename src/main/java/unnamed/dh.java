package unnamed;

/** A function of one argument: the name under which MainActivity passes ProgressCallbackFunction on. */
public interface dh<P, R> extends ProgressCallbackFunction<P, R> {
}
