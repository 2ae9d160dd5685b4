package unnamed;

import kotlin.jvm.functions.Function1;

/** The install's progress callback: a function of the percentage done. */
public interface ProgressCallbackFunction<P, R> extends Function1<P, R> {
}
