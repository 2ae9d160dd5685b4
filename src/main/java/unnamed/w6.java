package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Content URIs of files under a file provider's authority. */
public final class w6 {
    private final Context context;
    private final String authority;

    private w6(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    public static w6 a(Context context, String authority) {
        return new w6(context, authority);
    }

    /** The file's content URI, which FileProvider serves to the apps that it is granted to. */
    public Uri b(File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
