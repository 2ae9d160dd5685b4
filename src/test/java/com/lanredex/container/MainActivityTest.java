/*
 * Launches MainActivity under Robolectric and checks the paths a user takes, through the views it
 * exposes and the shadows of the activity, package manager and dialogs. These paths are the status
 * screen, the storage request and its refusal dialog, the website link, the install with its
 * free-space and install-permission checks, and the installer's answer. Permissions and
 * package-manager answers are set on the shadows before the launch or the call under test, since
 * the activity reads them on resume or on tap. The install works off the UI thread, so tests that
 * reach the installer wait in awaitInstaller. It idles the main looper until the INSTALL_PACKAGE
 * intent is started and the button is enabled again.
 */
package com.lanredex.container;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetInputStream;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * What MainActivity does, as Android runs it. The tests' assets add sample data: obb/info.json
 * lists one file that parts 1 and 2 split, external_data/info.json two files in one part.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Package name of the sample target app. The install writes under Android/data and Android/obb
     * folders named by resource target_app_package_name, so the path checks below hold only if
     * that resource equals this value.
     */
    private static final String TARGET = "com.example.sampleapp";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the package manager, used to install target versions, allow or refuse installs and
     * set the rationale answer.
     */
    private final ShadowPackageManager packages = shadowOf(context.getPackageManager());

    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity launch() {
        // The launcher intent, as the home screen sends it, with no install_app extra.
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Storage granted and installs allowed: a tap on the button runs the install to the installer. */
    private MainActivity launchReady() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Without this, a tap stops at the Allow installing apps dialog instead of reaching the
        // installer.
        packages.setCanRequestPackageInstalls(true);
        return launch();
    }

    /** Each test has its own data folder, but FileProvider keeps the first one's paths for the process. */
    @After
    public void forgetFileProviderPaths() {
        // Clearing the static cache makes the next URI lookup read the paths again. The
        // installer's URI then points into this test's folder and not an earlier one.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Waits for the install's work to end in the installer's intent, and for the button to come back. */
    private static ShadowActivity.IntentForResult awaitInstaller(MainActivity activity) throws InterruptedException {
        ShadowActivity.IntentForResult installer = null;
        // At most 200 rounds of 50 ms, about 10 seconds. The loop keeps going after the installer
        // appears until the button is enabled again, since InstallRunnable enables it only when
        // its work has ended.
        for (int i = 0; i < 200 && (installer == null || !activity.views.installAppLayout.isEnabled()); i++) {
            Thread.sleep(50);
            // Runs what the background thread posted to the UI thread, such as progress labels and
            // the re-enabling of the button.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started;
            // Drains started activities in order until the installer turns up; after that nothing
            // more is taken from the queue.
            while (installer == null && (started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if ("android.intent.action.INSTALL_PACKAGE".equals(started.intent.getAction())) {
                    installer = started;
                }
            }
        }
        assertNotNull("the installer was not started", installer);
        assertTrue(activity.views.installAppLayout.isEnabled());
        return installer;
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String latestDialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return shadowOf(dialog).getTitle().toString();
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PackageInfo target(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = TARGET;
        info.versionCode = versionCode;
        return info;
    }

    // The status screen, refreshed on resume.
    @Test
    public void statusScreenShowsTheTargetAppAndTheDevice() {
        // Built without an intent; setup() still runs onResume, which fills the status views.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        assertEquals("Sample App", activity.views.targetAppName.getText().toString());
        // 5.0 MB is the target's size, 5 × 1024 × 1024 = 5242880 bytes, the figure the free-space
        // box below is compared against.
        assertEquals("Version 1.0, 5.0 MB", activity.views.targetAppAdditionalInfo.getText().toString());
        assertEquals("Install", activity.views.installAppText.getText().toString());
        assertEquals(context.getString(com.oppanagames.car.simulator.modyolo.R.string.help_text),
                shadowOf(activity.views.helpTextWeb).getLastLoadData().data);
        long free = activity.getExternalFilesDir(null).getUsableSpace();
        // The box is checked exactly when the app's external files folder has at least 5242880
        // bytes usable, so this holds whatever space the machine has.
        assertEquals(free >= 5242880L, activity.views.remainingCapacityCheckbox.isChecked());
        assertFalse(activity.views.remainingCapacity.getText().toString().isEmpty());
        // the sample data needs the storage permission, which is not held yet
        assertFalse(activity.views.sdCardPermissionsCheckbox.isChecked());
        assertEquals("Storage permission not granted", activity.views.sdPermissionsStatus.getText().toString());

        // An installed version 1 turns the label into Update. The status is refreshed only on
        // resume, hence pause().resume() after each change.
        packages.installPackage(target(1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        screen.pause().resume();
        assertEquals("Update", activity.views.installAppText.getText().toString());
        assertTrue(activity.views.sdCardPermissionsCheckbox.isChecked());
        assertEquals("Storage permission granted", activity.views.sdPermissionsStatus.getText().toString());

        // With version 2 installed the label reads Install again, so Update shows only for the
        // lower installed version code.
        packages.installPackage(target(2));
        screen.pause().resume();
        assertEquals("Install", activity.views.installAppText.getText().toString());
    }

    // A touch on the box asks for the permission; the box itself does not flip.
    @Test
    public void touchOnPermissionBoxAsksForStorage() {
        MainActivity activity = launch();
        long now = SystemClock.uptimeMillis();
        // Only a press is dispatched. The request starts on it, and no click follows that could
        // flip the box.
        activity.views.sdCardPermissionsCheckbox.dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 1 is the storage request; the refusal and grant tests pass the same code to
        // onRequestPermissionsResult.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        assertFalse(activity.views.sdCardPermissionsCheckbox.isChecked());
    }

    // A refusal shows a dialog whose button asks again or opens the app's settings.
    @Test
    public void refusedPermissionDialogAsksAgainOrOpensSettings() {
        MainActivity activity = launch();
        // With a rationale to show, the dialog's positive button asks again; with none, as below,
        // it opens the app's settings page.
        packages.setShouldShowRequestPermissionRationale(STORAGE, true);
        // -1 is PackageManager.PERMISSION_DENIED, the value the system reports for a refusal.
        activity.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {-1});
        assertEquals("Storage permission", latestDialogTitle());
        clickPositive();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        packages.setShouldShowRequestPermissionRationale(STORAGE, false);
        activity.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {-1});
        clickPositive();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // This app's own package, not the target's: its settings page is where the storage
        // permission is turned on.
        assertEquals("package:com.lanredex.container", settings.getDataString());
    }

    // A grant that an install waited for lets the install go on by itself.
    @Test
    public void grantAfterInstallTapResumesTheInstall() throws Exception {
        packages.setCanRequestPackageInstalls(true);
        MainActivity activity = launch();
        activity.views.installAppLayout.performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Storage is not granted here, so the tap asks for it and starts no work; the button
        // staying enabled shows that nothing runs in the background.
        assertTrue("the install must wait for the permission", activity.views.installAppLayout.isEnabled());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // 0 is PERMISSION_GRANTED. The shadow's grant comes first so that any permission check
        // made by the resumed install also passes.
        activity.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {0});
        assertNotNull(awaitInstaller(activity));
    }

    // The website icon opens the website in a browser.
    @Test
    public void websiteIconOpensTheWebsite() {
        MainActivity activity = launch();
        activity.views.websiteImage.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/", browser.getDataString());
    }

    // The data lands whole in its folders and the APK reaches the installer.
    @Test
    public void installPutsDataInPlaceAndHandsTheApkToTheInstaller() throws Exception {
        MainActivity activity = launchReady();
        activity.views.installAppLayout.performClick();
        ShadowActivity.IntentForResult installer = awaitInstaller(activity);

        // Request code 2 tells the installer's answer apart from 1, the storage request, and 3,
        // the install settings screen.
        assertEquals(2, installer.requestCode);
        // Asks the installer to report back, which the OK and cancel tests below depend on.
        assertTrue(installer.intent.getBooleanExtra("android.intent.extra.RETURN_RESULT", false));
        // The installer reads the copy through the FileProvider URI, so it needs this read grant.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION,
                installer.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("com.lanredex.container.fileprovider", installer.intent.getData().getAuthority());
        byte[] apk;
        try (InputStream read = context.getContentResolver().openInputStream(installer.intent.getData());
                InputStream asset = context.getAssets().open("app.png")) {
            apk = read.readAllBytes();
            // The bytes behind the URI must match the asset app.png byte for byte.
            assertArrayEquals(asset.readAllBytes(), apk);
        }

        File android = new File(Environment.getExternalStorageDirectory(), "Android");
        // obb/info.json splits this file over parts 1 and 2; the joined text shows that both parts
        // were written in order into one file.
        assertEquals("obb part one, part 2", text(new File(android, "obb/" + TARGET + "/main.2." + TARGET + ".obb")));
        // external_data/info.json lists both files in one part, so each must start and end at its
        // listed size.
        assertEquals("alpha\n", text(new File(android, "data/" + TARGET + "/files/a.txt")));
        assertEquals("bravo\n", text(new File(android, "data/" + TARGET + "/files/b.txt")));
        assertEquals("Install 100%", activity.views.installAppText.getText().toString());
    }

    /** Asset streams that, as on many devices, return at most 5 bytes a read before a part ends. */
    @Implements(className = "android.content.res.AssetManager$AssetInputStream")
    public static class ShortReadAssets extends ShadowArscAssetInputStream {
        /**
         * The real AssetInputStream behind this shadow, on which the framework's own read is
         * called.
         */
        @RealObject private InputStream stream;

        @Implementation
        protected int read(byte[] buffer, int offset, int length) {
            // Caps each read at 5 bytes. @Direct calls the framework's read rather than this
            // shadow again, which would recurse.
            return reflector(Reads.class, stream).read(buffer, offset, Math.min(length, 5));
        }

        @ForType(className = "android.content.res.AssetManager$AssetInputStream")
        interface Reads {
            @Direct
            int read(byte[] buffer, int offset, int length);
        }
    }

    // A short read goes on in the same part; only the part's end opens the next one.
    @Test
    @Config(shadows = ShortReadAssets.class)
    public void shortReadsKeepTheDataWhole() throws Exception {
        MainActivity activity = launchReady();
        activity.views.installAppLayout.performClick();
        awaitInstaller(activity);
        File android = new File(Environment.getExternalStorageDirectory(), "Android");
        // The text is longer than 5 bytes and split over two parts, so it comes out whole only if
        // a short read is not taken as a part's end.
        assertEquals("obb part one, part 2", text(new File(android, "obb/" + TARGET + "/main.2." + TARGET + ".obb")));
        assertEquals("bravo\n", text(new File(android, "data/" + TARGET + "/files/b.txt")));
    }

    // Too little free space stops the flow with a dialog.
    @Test
    public void tooLittleSpaceShowsTheNeedSpaceDialog() {
        MainActivity activity = launchReady();
        // what refreshStatus shows when the free space is below target_size
        activity.views.remainingCapacityCheckbox.setChecked(false);
        // The checkbox is read at tap time, so unchecking it is enough to stop the flow at the
        // space check.
        activity.views.installAppLayout.performClick();
        assertEquals("Not enough space", latestDialogTitle());
        // Still enabled: the dialog came before any background work started.
        assertTrue(activity.views.installAppLayout.isEnabled());
    }

    // Without leave to install apps, a dialog leads to Android's screen for it (request code
    // 3); coming back with OK resumes the install in place below API 31.
    @Test
    public void installPermissionRoundTripResumesTheInstall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Storage is granted so the tap passes the permission check and reaches the
        // install-permission dialog.
        packages.setCanRequestPackageInstalls(false);
        MainActivity activity = launch();
        activity.views.installAppLayout.performClick();
        assertEquals("Allow installing apps", latestDialogTitle());
        clickPositive();
        ShadowActivity.IntentForResult unknownSources = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, unknownSources.intent.getAction());
        assertEquals("package:com.lanredex.container", unknownSources.intent.getDataString());
        assertEquals(3, unknownSources.requestCode);

        packages.setCanRequestPackageInstalls(true);
        int sdk = Build.VERSION.SDK_INT;
        // Below API 31 the OK resumes the install in place. SDK_INT is set to 30 and put back in
        // finally so that later tests see the configured level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            // Sends request code 3 back to onActivityResult with RESULT_OK, now that installs are
            // allowed.
            shadowOf(activity).receiveResult(unknownSources.intent, Activity.RESULT_OK, null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNotNull(awaitInstaller(activity));
    }

    // From API 31 the app comes back relaunched with install_app, which starts the install.
    @Test
    public void launchWithInstallAppStartsTheInstall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        packages.setCanRequestPackageInstalls(true);
        Intent relaunch = new Intent(context, MainActivity.class).putExtra("install_app", true);
        // No tap is made: the install_app extra alone starts the flow on launch.
        assertNotNull(awaitInstaller(launch(relaunch)));
    }

    // The installer's OK deletes the copy, launches the target app and closes the screen.
    @Test
    public void installerOkLaunchesTheTargetAppAndCloses() throws Exception {
        ComponentName targetMain = new ComponentName(TARGET, TARGET + ".Main");
        packages.addActivityIfNotPresent(targetMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity for the target gives the package manager a launch intent to return
        // when the installer says OK.
        packages.addIntentFilterForActivity(targetMain, launcher);
        MainActivity activity = launchReady();
        activity.views.installAppLayout.performClick();
        ShadowActivity.IntentForResult installer = awaitInstaller(activity);
        // The APK copy is kept in cache/target_app until the installer answers.
        File copies = new File(activity.getCacheDir(), "target_app");
        assertTrue(copies.exists());

        shadowOf(activity).receiveResult(installer.intent, Activity.RESULT_OK, null);
        assertFalse(copies.exists());
        assertEquals(targetMain, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    // A cancelled install deletes the copy and leaves the screen usable.
    @Test
    public void installerCancelDeletesTheCopyAndStays() throws Exception {
        MainActivity activity = launchReady();
        activity.views.installAppLayout.performClick();
        ShadowActivity.IntentForResult installer = awaitInstaller(activity);

        shadowOf(activity).receiveResult(installer.intent, Activity.RESULT_CANCELED, null);
        assertFalse(new File(activity.getCacheDir(), "target_app").exists());
        assertFalse(activity.isFinishing());
        assertTrue(activity.views.installAppLayout.isEnabled());
    }
}
