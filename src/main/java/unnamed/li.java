package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charsets in use. */
public final class li {
    public static final Charset a = StandardCharsets.UTF_8;

    private li() {
    }
}
