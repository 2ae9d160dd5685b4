package unnamed;

import java.util.Objects;

/** Null checks, equality and string joining. */
public final class vh {
    private vh() {
    }

    /** Equality that holds for two nulls. */
    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static void c(Object value) {
        Objects.requireNonNull(value);
    }

    /** Checks the value of an expression: expression names it. */
    public static void d(Object value, String expression) {
        Objects.requireNonNull(value, expression + " must not be null");
    }

    /** Checks a parameter: parameter names it. */
    public static void e(Object value, String parameter) {
        Objects.requireNonNull(value, "Parameter specified as non-null is null: " + parameter);
    }

    public static String i(String first, Object second) {
        return first + second;
    }
}
