package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A walk over a file and, where it is a folder, everything below it, in the order that qg gives. */
public final class pg {
    private final File start;

    /** BOTTOM_UP is the one order that qg has, so direction only names it. */
    public pg(File start, qg direction) {
        this.start = start;
    }

    public Iterator<File> a() {
        List<File> files = new ArrayList<>();
        addBottomUp(start, files);
        return files.iterator();
    }

    private static void addBottomUp(File file, List<File> files) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                addBottomUp(child, files);
            }
        }
        files.add(file);
    }
}
