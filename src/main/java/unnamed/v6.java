package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Permission checks. */
public final class v6 {
    private v6() {
    }

    /** PackageManager.PERMISSION_GRANTED (0) where this process holds the permission. */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
