package unnamed;

import android.os.Environment;

import com.lanredex.container.MainActivity;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The install, off the UI thread: the external data and the OBB files are put in place, then the APK
 * is copied and handed to the installer. The install button is enabled again when the work ends.
 */
public final class InstallRunnable implements Runnable {
    private final MainActivity activity;
    private final Function1<? super Integer, Unit> progressCallback;

    public InstallRunnable(MainActivity activity, Function1<? super Integer, Unit> progressCallback) {
        this.activity = activity;
        this.progressCallback = progressCallback;
    }

    @Override
    public void run() {
        try {
            String targetPackageName = activity.getString(com.oppanagames.car.simulator.modyolo.R.string.target_app_package_name);
            File android = new File(Environment.getExternalStorageDirectory(), "Android");
            if (activity.hasExternalDataInfo()) {
                activity.extractExternalData("external_data", "external_data/info.json",
                        new File(android, "data/" + targetPackageName), progressCallback);
            }
            if (activity.hasObbInfo()) {
                activity.extractExternalData("obb", "obb/info.json", new File(android, "obb/" + targetPackageName),
                        progressCallback);
            }
            activity.copyApkAndInstall(progressCallback);
        } finally {
            activity.runOnUiThread(() -> activity.views.installAppLayout.setEnabled(true));
        }
    }
}
