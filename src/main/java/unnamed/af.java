package unnamed;

import java.io.Closeable;
import java.io.IOException;

/** Closing after use, and array lookup. */
public final class af {
    private af() {
    }

    /**
     * Closes a resource after use. cause is what ended the use, or null: a failure to close is
     * added to it rather than hiding it.
     */
    public static void a(Closeable resource, Throwable cause) throws IOException {
        if (cause == null) {
            resource.close();
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }

    public static <T> boolean b(T[] array, T element) {
        for (T item : array) {
            if (vh.a(item, element)) {
                return true;
            }
        }
        return false;
    }
}
