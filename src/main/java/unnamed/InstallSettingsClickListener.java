package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lanredex.container.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * The positive button of the install-permission dialog: opens Android's screen that lets this app
 * install packages. Its answer comes back to MainActivity.onActivityResult with request code 3.
 */
public final class InstallSettingsClickListener extends Lambda<Unit> implements Function1<AlertDialogBuilder, Unit> {
    private final MainActivity activity;

    public InstallSettingsClickListener(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(AlertDialogBuilder dialog) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri), 3);
        return Unit.INSTANCE;
    }
}
