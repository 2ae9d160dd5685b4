package unnamed;

/** One file that info.json lists: its path under the target folder, and its size in bytes. */
public final class ExtractEntry {
    public final String name;
    public final long size;

    public ExtractEntry(String name, long size) {
        this.name = name;
        this.size = size;
    }
}
