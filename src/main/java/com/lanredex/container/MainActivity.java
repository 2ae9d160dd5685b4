/*
 * Installs or updates a bundled app and prepares its extra data. onCreate binds the layout views.
 * refreshStatus compares the installed version of the target package with a required version code,
 * checks storage permission and free space, and sets mode and the checkboxes. A tap on the install
 * row, or the install_app extra, leads to startInstallFlow, which runs its checks and then hands
 * InstallRunnable a ProgressCallback that posts percentages to the UI thread. copyApkAndInstall
 * starts the system installer with request code 2, and onActivityResult then deletes the temp
 * folder and launches the target on success. The fields mode and pendingInstall carry state
 * between these steps.
 */
package com.lanredex.container;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.io.FileTreeWalk;
import kotlin.io.FileWalkDirection;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

import unnamed.WebsiteClickListener;
import unnamed.InstallRunnable;
import unnamed.InstallClickListener;
import unnamed.ProgressRunnable;
import unnamed.InstallSettingsClickListener;
import unnamed.ProgressCallbackFunction;
import unnamed.ExtractEntry;
import unnamed.ActivityMainBinding;
import unnamed.AlertDialogBuilder;

public final class MainActivity extends Activity {
    /**
     * Set to 0 in the static block, the same value refreshStatus stores in mode when it shows the
     * install text.
     */
    public static final int DEFAULT_MODE;

    /**
     * 0 means the install text is shown and 1 the update text. Only refreshStatus writes it and
     * startInstallFlow reads it, throwing for any other value.
     */
    public int mode;
    /**
     * startInstallFlow sets this to 1 on every call, so a later grant of storage permission in
     * onRequestPermissionsResult resumes the flow. It goes back to 0 only when the
     * permission-disabled dialog is shown.
     */
    public int pendingInstall;

    /**
     * Set once in onCreate. Every other method reaches the screen through it, so none of them may
     * run before onCreate has assigned it.
     */
    public ActivityMainBinding views;

    /**
     * Handles two request codes. Code 2 is the installer started by copyApkAndInstall. Code 3 with
     * RESULT_OK resumes the install flow. Every other code, and code 3 with any other result, is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 2) {
            if (requestCode == 3 && resultCode == RESULT_OK) {
                // From Android 12 on, the flow does not go on in this instance. A new MainActivity
                // is started with the install_app extra, and this process is then ended; onCreate
                // in the new process sees the extra and clicks the install row.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Context context = getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(context, "applicationContext");
                    Intrinsics.checkNotNullParameter(context, "context");
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("install_app", true);
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the
                    // application context, and CLEAR_TASK removes the current task, this activity
                    // included, before the new one starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    System.exit(0);
                    // Only reached if exit returned. It stops this branch from falling through to
                    // startInstallFlow below.
                    throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
                }
                // Below Android 12 the flow resumes directly, and it starts again with the
                // permission and free-space checks.
                startInstallFlow();
            }
        } else {
            // Code 2: the folder holds the APK copies made by copyApkAndInstall and is removed
            // whatever the installer's result was.
            File tempFolder = getTempFolder();
            if (tempFolder.exists()) {
                // delete the whole temp folder, deepest entries first
                Intrinsics.checkNotNullParameter(tempFolder, "$this$deleteRecursively");
                Intrinsics.checkNotNullParameter(tempFolder, "$this$walkBottomUp");
                FileWalkDirection dir = FileWalkDirection.BOTTOM_UP;
                Intrinsics.checkNotNullParameter(tempFolder, "$this$walk");
                Intrinsics.checkNotNullParameter(dir, "direction");
                // A bottom-up walk yields a directory's children before the directory itself, so
                // each directory is already empty when its delete is tried, and the temp folder
                // comes last.
                Iterator<File> it = new FileTreeWalk(tempFolder, dir).iterator();
                boolean complete = true;
                while (it.hasNext()) {
                    File file = it.next();
                    // An entry counts as removed when delete succeeds or when it no longer exists.
                    // Either way the walk goes on to the remaining entries.
                    if (!((file.delete() || !file.exists()) && complete)) {
                        complete = false;
                    }
                }
            }
            // Only after a successful install is the target app launched and this
            // activity finished. If the package has no launch intent, the activity still finishes.
            if (resultCode == RESULT_OK) {
                // The package name comes from the same string resource that refreshStatus uses to
                // find the installed version. An ActivityNotFoundException is swallowed so that
                // finish still runs.
                PackageManager packageManager = getPackageManager();
                String targetPackageName = getString(com.oppanagames.car.simulator.modyolo.R.string.target_app_package_name);
                Intent launchIntent = packageManager.getLaunchIntentForPackage(targetPackageName);
                if (launchIntent != null) {
                    try {
                        startActivity(launchIntent);
                    } catch (ActivityNotFoundException unused) {
                    }
                }
                finish();
            }
        }
    }

    /**
     * Inflates the layout and looks up each required view by id, in a fixed order. The first
     * lookup that returns null ends the chain and leads to a NullPointerException naming that
     * view. When all are found, it builds the binding, sets up the screen and returns early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try {
            super.onCreate(savedInstanceState);
            // Inflated without a parent, so root is the top element of the layout. It is later
            // cast to ConstraintLayout and passed to the binding as both its root and its
            // root-layout field.
            View root = getLayoutInflater().inflate(com.oppanagames.car.simulator.modyolo.R.layout.activity_main, null, false);
            // id of the view being looked up, reported when it is missing
            int missingId = com.oppanagames.car.simulator.modyolo.R.id.app_icon;
            CircleImageView appIconView = (CircleImageView) root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.app_icon);
            if (appIconView != null) {
                missingId = com.oppanagames.car.simulator.modyolo.R.id.divider;
                View divider = root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.divider);
                if (divider != null) {
                    missingId = com.oppanagames.car.simulator.modyolo.R.id.help_text_web;
                    WebView helpTextWeb = (WebView) root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.help_text_web);
                    if (helpTextWeb != null) {
                        missingId = com.oppanagames.car.simulator.modyolo.R.id.install_app_layout;
                        LinearLayout installAppLayout = (LinearLayout) root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.install_app_layout);
                        if (installAppLayout != null) {
                            missingId = com.oppanagames.car.simulator.modyolo.R.id.install_app_text;
                            TextView installAppText = (TextView) root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.install_app_text);
                            if (installAppText != null) {
                                missingId = com.oppanagames.car.simulator.modyolo.R.id.middle_guideline;
                                Guideline middleGuideline = (Guideline) root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.middle_guideline);
                                if (middleGuideline != null) {
                                    missingId = com.oppanagames.car.simulator.modyolo.R.id.remaining_capacity;
                                    TextView remainingCapacity = (TextView) root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.remaining_capacity);
                                    if (remainingCapacity != null) {
                                        missingId = com.oppanagames.car.simulator.modyolo.R.id.remaining_capacity_checkbox;
                                        CheckBox remainingCapacityCheckbox = (CheckBox) root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.remaining_capacity_checkbox);
                                        if (remainingCapacityCheckbox != null) {
                                            // Cast without a check, so the layout's top element
                                            // has to be a ConstraintLayout, or a
                                            // ClassCastException is rethrown through the outer
                                            // catch.
                                            ConstraintLayout rootLayout = (ConstraintLayout) root;
                                            CheckBox sdCardPermissionsCheckbox = (CheckBox) root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.sd_card_permissions_checkbox);
                                            if (sdCardPermissionsCheckbox != null) {
                                                TextView sdPermissionsStatus = (TextView) root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.sd_permissions_status);
                                                if (sdPermissionsStatus != null) {
                                                    TextView targetAppAdditionalInfo = (TextView) root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.target_app_additional_info);
                                                    if (targetAppAdditionalInfo != null) {
                                                        TextView targetAppName = (TextView) root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.target_app_name);
                                                        if (targetAppName != null) {
                                                            View topBar = root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.top_bar);
                                                            if (topBar != null) {
                                                                View topBarBottom = root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.top_bar_bottom);
                                                                if (topBarBottom != null) {
                                                                    Guideline topBarGuideline = (Guideline) root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.top_bar_guideline);
                                                                    if (topBarGuideline != null) {
                                                                        ImageView websiteImage = (ImageView) root.findViewById(com.oppanagames.car.simulator.modyolo.R.id.website_image);
                                                                        if (websiteImage != null) {
                                                                            // rootLayout appears twice on purpose: once as the
                                                                            // binding root and once as the field that names the
                                                                            // root view itself.
                                                                            ActivityMainBinding binding = new ActivityMainBinding(rootLayout, appIconView, divider, helpTextWeb,
                                                                                    installAppLayout, installAppText, middleGuideline, remainingCapacity, remainingCapacityCheckbox,
                                                                                    rootLayout, sdCardPermissionsCheckbox, sdPermissionsStatus, targetAppAdditionalInfo, targetAppName,
                                                                                    topBar, topBarBottom, topBarGuideline, websiteImage);
                                                                            Intrinsics.checkNotNullExpressionValue(binding, "inflate(layoutInflater)");
                                                                            views = binding;
                                                                            // The content view is set only after the binding is
                                                                            // complete, so the code below can use views right
                                                                            // away.
                                                                            setContentView(rootLayout);
                                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                                // The flag is OR-ed into the decor view's current
                                                                                // visibility flags, which keeps the ones already
                                                                                // set.
                                                                                View decorView = getWindow().getDecorView();
                                                                                // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR only exists
                                                                                // from API 26. It is added to the
                                                                                // existing flags so none of them are cleared.
                                                                                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                                                                            }
                                                                            views.targetAppName.setText(getString(com.oppanagames.car.simulator.modyolo.R.string.target_app_name));
                                                                            // InstallClickListener handles taps on the install
                                                                            // row. The auto-start further down calls
                                                                            // performClick on the same row, so both reach the
                                                                            // same handler.
                                                                            views.installAppLayout.setOnClickListener(new InstallClickListener(this));
                                                                            views.websiteImage.setOnClickListener(new WebsiteClickListener(this));
                                                                            CircleImageView appIcon = views.appIcon;
                                                                            Intrinsics.checkNotNullExpressionValue(appIcon, "views.appIcon");
                                                                            // The icon assets are optional.
                                                                            // FileNotFoundException leaves the view's default
                                                                            // image, while any other IOException is rethrown by
                                                                            // the outer catch and stops onCreate.
                                                                            try {
                                                                                InputStream iconStream = getAssets().open("target_app_icon.png");
                                                                                Drawable app_icon = Drawable.createFromStream(iconStream, null);
                                                                                iconStream.close();
                                                                                appIcon.setImageDrawable(app_icon);
                                                                            } catch (FileNotFoundException e) {
                                                                            }
                                                                            ImageView website_image = views.websiteImage;
                                                                            Intrinsics.checkNotNullExpressionValue(website_image, "views.websiteImage");
                                                                            // Same optional handling for the website icon, whose
                                                                            // clicks go to WebsiteClickListener.
                                                                            try {
                                                                                InputStream imageStream = getAssets().open("website_icon.png");
                                                                                Drawable image = Drawable.createFromStream(imageStream, null);
                                                                                imageStream.close();
                                                                                website_image.setImageDrawable(image);
                                                                            } catch (FileNotFoundException e2) {
                                                                            }

                                                                            // A finger down on the storage checkbox requests the
                                                                            // permission again if it is missing. Its checked
                                                                            // state is not toggled by the tap.
                                                                            views.sdCardPermissionsCheckbox.setOnTouchListener(new MainActivity.TouchDownListener(new MainActivity.RecheckPermissionAction()));
                                                                            // The help string resource is treated as HTML and
                                                                            // shown in the WebView with UTF-8 encoding.
                                                                            views.helpTextWeb.loadData(this.getString(com.oppanagames.car.simulator.modyolo.R.string.help_text), "text/html", "utf-8");
                                                                            // Runs before the possible auto-click, because
                                                                            // startInstallFlow reads mode and the free-space
                                                                            // checkbox that refreshStatus sets.
                                                                            this.refreshStatus();
                                                                            // onActivityResult adds the install_app extra when
                                                                            // it restarts the activity on Android 12 or later. A
                                                                            // normal launch lacks it and waits for a tap.
                                                                            boolean isInstall = getIntent().getBooleanExtra("install_app", false);
                                                                            if (isInstall) {
                                                                                views.installAppLayout.performClick();
                                                                            }
                                                                            return;
                                                                        }
                                                                        missingId = com.oppanagames.car.simulator.modyolo.R.id.website_image;
                                                                    } else {
                                                                        missingId = com.oppanagames.car.simulator.modyolo.R.id.top_bar_guideline;
                                                                    }
                                                                } else {
                                                                    missingId = com.oppanagames.car.simulator.modyolo.R.id.top_bar_bottom;
                                                                }
                                                            } else {
                                                                missingId = com.oppanagames.car.simulator.modyolo.R.id.top_bar;
                                                            }
                                                        } else {
                                                            missingId = com.oppanagames.car.simulator.modyolo.R.id.target_app_name;
                                                        }
                                                    } else {
                                                        missingId = com.oppanagames.car.simulator.modyolo.R.id.target_app_additional_info;
                                                    }
                                                } else {
                                                    missingId = com.oppanagames.car.simulator.modyolo.R.id.sd_permissions_status;
                                                }
                                            } else {
                                                missingId = com.oppanagames.car.simulator.modyolo.R.id.sd_card_permissions_checkbox;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when a lookup returned null. missingId then holds that view's id; for
            // example, a layout without top_bar gives a message ending in top_bar's resource name.
            String resourceName = root.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        } catch (Throwable thrown) {
            // Every throwable, checked ones included, leaves onCreate unchanged through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Handles only request code 1, the storage request from requestStoragePermission. The status
     * is refreshed first, so the checkboxes show the user's answer before any dialog appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            return;
        }
        refreshStatus();
        if (!hasStoragePermission()) {
            // After a denial, shouldShowRequestPermissionRationale is true while the app may still
            // ask again and false once the user chose not to be asked. Below API 23 it counts as
            // false. The first case shows the not-granted message with callback 0, the second the
            // disabled message with callback 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE") : false) {
                AlertDialogBuilder dialog = new AlertDialogBuilder(this, null, 2);
                AlertDialogBuilder.title(dialog, com.oppanagames.car.simulator.modyolo.R.string.permission_disabled_title, null, 2);
                AlertDialogBuilder.message(dialog, com.oppanagames.car.simulator.modyolo.R.string.permission_not_granted_message, null, null, 6);
                AlertDialogBuilder.negativeButton(dialog, com.oppanagames.car.simulator.modyolo.R.string.permission_disabled_negative_button, null, null, 6);
                AlertDialogBuilder.positiveButton(dialog, com.oppanagames.car.simulator.modyolo.R.string.permission_disabled_positive_button, null, new PermissionDialogCallback(0, this), 2);
                dialog.show();
            } else {
                AlertDialogBuilder dialog = new AlertDialogBuilder(this, null, 2);
                AlertDialogBuilder.title(dialog, com.oppanagames.car.simulator.modyolo.R.string.permission_disabled_title, null, 2);
                AlertDialogBuilder.message(dialog, com.oppanagames.car.simulator.modyolo.R.string.permission_disabled_message, null, null, 6);
                AlertDialogBuilder.negativeButton(dialog, com.oppanagames.car.simulator.modyolo.R.string.permission_disabled_negative_button, null, null, 6);
                AlertDialogBuilder.positiveButton(dialog, com.oppanagames.car.simulator.modyolo.R.string.permission_disabled_positive_button, null, new PermissionDialogCallback(1, this), 2);
                dialog.show();
                // Only the permission-disabled dialog clears the pending install, so a grant made
                // later elsewhere does not restart the flow by itself.
                pendingInstall = 0;
            }
        } else {
            // A grant resumes installing only when pendingInstall is 1. The same code 1 result,
            // when requested from the checkbox touch with nothing pending, only refreshes the
            // status.
            if (pendingInstall == 1) {
                startInstallFlow();
            }
        }
    }

    /**
     * Refreshing on every resume brings mode, the permission state and the free space up to date
     * after the user returns from settings or the installer.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        this.refreshStatus();
    }

    /**
     * Copies the asset app.png, byte for byte, into a new temp file named app….apk under
     * getTempFolder. It reports whole percentages through the callback, then opens the system
     * installer with request code 2 so that onActivityResult can clean up. The blocking file work
     * runs on the calling thread.
     */
    public final void copyApkAndInstall(Function1<? super Integer, Unit> progressCallback)
    {
        try {
            File tempFolder = getTempFolder();
            tempFolder.mkdirs();
            // createTempFile picks a new unique name on each call, so repeated attempts never
            // overwrite each other. The whole folder is deleted after the installer returns.
            File file = File.createTempFile("app", ".apk", tempFolder);
            Intrinsics.checkNotNullExpressionValue(file, "createTempFile(\"app\", \".apk\", tempFolder)");

            // The total size comes from a file descriptor, and the descriptor is closed right
            // after. openFd only works for assets stored uncompressed; otherwise it throws and the
            // copy never starts.
            AssetFileDescriptor fileDescriptor = this.getAssets().openFd("app.png");
            long total;
            try {
                total = fileDescriptor.getLength();
            } catch (Throwable e) {
                CloseableKt.closeFinally(fileDescriptor, e);
                throw e;
            }
            CloseableKt.closeFinally(fileDescriptor, null);
            InputStream input = this.getAssets().open("app.png");

            try {
                OutputStream output = new FileOutputStream(file);

                try {
                    Intrinsics.checkNotNullExpressionValue(input, "input");
                    // An 8 KB buffer. read returns -1 at the end of the asset, which ends the
                    // loop.
                    byte[] buffer = new byte[8192];
                    long copied = 0L;
                    int bytes = input.read(buffer);
                    int lastProgress = 0;
                    while(bytes > 0) {
                        copied += (long)bytes;
                        output.write(buffer, 0, bytes);
                        // Whole percent of bytes copied, computed in long before the cast. For
                        // example, with a total of 819,200 bytes each 8,192-byte chunk adds
                        // exactly 1, so the callback sees 1, 2, … 100. It fires only when the
                        // value changes.
                        int progress = (int)(100 * copied / total);
                        if (progress != lastProgress) {
                            ((ProgressCallbackFunction) progressCallback).invoke(progress);
                            lastProgress = progress;
                        }

                        bytes = input.read(buffer);
                    }
                } catch (Throwable e) {
                    CloseableKt.closeFinally(output, e);
                    throw e;
                }
                // The output is closed before the input, in reverse order of opening. Each close
                // passes on the exception from the body when there was one.
                CloseableKt.closeFinally(output, null);
            } catch (Throwable e) {
                CloseableKt.closeFinally(input, e);
                throw e;
            }
            CloseableKt.closeFinally(input, null);
            Intent installIntent = new Intent("android.intent.action.INSTALL_PACKAGE");
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String packageName = this.getPackageName();
                packageName = Intrinsics.stringPlus(packageName, ".fileprovider");
                uri = FileProvider.getUriForFile(this, packageName, file);
                Intrinsics.checkNotNullExpressionValue(uri, "{\n            FileProvid\u2026rovider\", file)\n        }");
            } else {
                // Below API 24 a plain file URI is used. It pairs with the external cache folder
                // that getTempFolder returns on those versions.
                uri = Uri.fromFile(file);
                Intrinsics.checkNotNullExpressionValue(uri, "{\n            Uri.fromFile(file)\n        }");
            }

            installIntent.setData(uri);
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content
            // URI.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // RETURN_RESULT asks the installer to report back, so onActivityResult gets RESULT_OK
            // only after a successful install.
            installIntent.putExtra("android.intent.extra.RETURN_RESULT", true);
            this.startActivityForResult(installIntent, 2);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads an index from infoAssetsFile: a JSON array of objects with name and size. It then
     * rebuilds each listed file under directory by taking its size in bytes, in order, from the
     * assets externalDataDirectory/1, /2, …, read as one continuous stream, so an entry may start
     * in one part and end in another. Progress is one percentage across all entries.
     */
    public final void extractExternalData(String externalDataDirectory, String infoAssetsFile, File directory, Function1<? super Integer, Unit> progressCallback)
    {
        try {
            InputStream input = this.getAssets().open(infoAssetsFile);
            Intrinsics.checkNotNullExpressionValue(input, "assets.open(infoAssetsFile)");
            ArrayList<ExtractEntry> entries;
            try {
                entries = new ArrayList<>();
                Charset charset = Charsets.UTF_8;
                InputStreamReader reader = new InputStreamReader(input, charset);
                JsonReader json = new JsonReader(reader);
                json.beginArray();
                while (json.hasNext()) {
                    json.beginObject();
                    String name = "";
                    // An object without a size key keeps 0, so its file is created empty and takes
                    // no bytes from the parts.
                    long entrySize = 0L;
                    while (json.hasNext()) {
                        String key = json.nextName();
                        if (Intrinsics.areEqual(key, "name")) {
                            name = json.nextString();
                            Intrinsics.checkNotNullExpressionValue(name, "json.nextString()");
                            continue;
                        }
                        if (Intrinsics.areEqual(key, "size")) {
                            entrySize = json.nextLong();
                        }
                    }
                    // The list keeps the index order. The bytes are taken from the parts in this
                    // same order, so the index must list the files in the order their bytes appear
                    // across the parts.
                    entries.add(new ExtractEntry(name, entrySize));
                    json.endObject();
                }
                json.endArray();
            } catch (Throwable e) {
                CloseableKt.closeFinally(input, e);
                throw e;
            }
            CloseableKt.closeFinally(input, null);

            // Sum of all entry sizes. It is the denominator for every percentage below.
            long total = 0L;
            for (ExtractEntry entry : entries) {
                total += entry.size;
            }
            long copied = 0L;
            long oldPercent = 100 * copied / total;
            // Starting at -1 makes the 0% report fire once before any bytes are copied.
            long currentPercent = -1L;
            if (oldPercent > currentPercent) {
                progressCallback.invoke((int)oldPercent);
                currentPercent = oldPercent;
            }

            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            // the data is stored as numbered assets: <directory>/1, <directory>/2, ...
            InputStream partStream = null;
            int number = 1;

            try {
                Iterator<ExtractEntry> entryIterator = entries.iterator();
                while (entryIterator.hasNext()) {
                    ExtractEntry entry = entryIterator.next();
                    String entryName = entry.name;
                    // Entry names may contain slashes. The missing parent directories are created
                    // so that the FileOutputStream can open the file.
                    File target = new File(directory, entryName);
                    File parentFile = target.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    OutputStream output = new FileOutputStream(target);

                    try {
                        long remaining = entry.size;

                        while (remaining > 0L) {
                            // At most one buffer per chunk. An entry of 20,000 bytes, for example,
                            // is copied as chunks of 8,192, 8,192 and 3,616, so the check below
                            // never fails.
                            int chunk = (int)Math.min((long) bufferSize, remaining);
                            if (!(chunk <= bufferSize)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }

                            int toRead = chunk;
                            int offset = 0;
                            while (toRead > 0) {
                                // The first part is opened only when the first byte is needed, and
                                // number then points at the part to open next.
                                if (partStream == null) {
                                    String nextAsset = externalDataDirectory + '/' + number;
                                    partStream = this.getAssets().open(nextAsset);
                                    number += 1;
                                }

                                // Fills the chunk from offset onward. This loop runs until the
                                // whole chunk is in the buffer.
                                int read = partStream.read(buffer, offset, toRead);
                                // A read of -1 means the current part is used up, so an entry may
                                // span two or more parts. A shorter read does not end the part; the
                                // rest of the chunk is read from it on the next pass.
                                if (read < 0) {
                                    // current part is used up, continue with the next one
                                    partStream.close();
                                    // If the next numbered asset does not exist, open throws, and
                                    // the exception leaves the method through the outer catch.
                                    String nextAsset = externalDataDirectory + '/' + number;
                                    partStream = this.getAssets().open(nextAsset);
                                    number += 1;
                                }

                                // A read of -1 or 0 moves nothing forward. The loop then reads
                                // again, after -1 from the part that was just opened.
                                if (read > 0) {
                                    offset += read;
                                    toRead -= read;
                                }
                            }

                            // The buffer is written only once the whole chunk is in it, so each
                            // write moves exactly chunk bytes.
                            output.write(buffer, 0, chunk);
                            copied += (long)chunk;
                            // For example, with a total of 200,000 bytes, the first 8,192-byte
                            // chunk gives 819,200 / 200,000 = 4. The callback runs only when the
                            // percent rises, so it gets at most 101 calls.
                            long newPercent = (long)100 * copied / total;
                            if (newPercent > currentPercent) {
                                progressCallback.invoke((int)newPercent);
                                currentPercent = newPercent;
                            }

                            remaining -= (long)chunk;
                        }
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(output, e);
                        throw e;
                    }
                    CloseableKt.closeFinally(output, null);
                }
            } finally {
                // Closes whichever part is open last, on success and on error alike. Each output
                // file has already been closed by its own closeFinally.
                if (partStream != null) {
                    partStream.close();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Marks an install as pending, then runs the same checks in order in both modes. First,
     * storage permission: if missing, it is requested and the flow resumes from
     * onRequestPermissionsResult. Next, the free-space checkbox. Last, from API 26, whether this
     * app may request package installs. Only when all pass does background work start. The two
     * modes differ only in the label given to ProgressCallback.
     */
    public final void startInstallFlow()
    {
        boolean canInstall = true;
        this.pendingInstall = 1;
        int mode = this.mode;
        String checkMessage;
        switch (mode) {
            case 0:
                // The literal serves only as the message for the null check.
                checkMessage = "getString(R.string.install_app)";
                String installText = this.getString(com.oppanagames.car.simulator.modyolo.R.string.install_app);
                Intrinsics.checkNotNullExpressionValue(installText, checkMessage);
                // The callback carries the install label, and ProgressRunnable receives it with
                // each percentage.
                MainActivity.ProgressCallback installCallback = new MainActivity.ProgressCallback(installText);
                if (!this.hasStoragePermission()) {
                    this.requestStoragePermission();
                } else {
                    AlertDialogBuilder dialog;
                    // This box is set by refreshStatus from the target size against free space. If
                    // it is not checked, the need-space dialog is shown instead.
                    if (!this.views.remainingCapacityCheckbox.isChecked()) {
                        dialog = new AlertDialogBuilder(this, null, 2);
                        AlertDialogBuilder.title(dialog, com.oppanagames.car.simulator.modyolo.R.string.need_space_on_device_title, null, 2);
                        AlertDialogBuilder.message(dialog, com.oppanagames.car.simulator.modyolo.R.string.need_space_on_device_message, null, null, 6);
                        AlertDialogBuilder.positiveButton(dialog, com.oppanagames.car.simulator.modyolo.R.string.need_space_on_device_positive_button, null, null, 6);
                    } else {
                        // Below API 26 canInstall stays true, and the per-app install permission
                        // is not checked here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            canInstall = getPackageManager().canRequestPackageInstalls();
                        }

                        if (canInstall) {
                            // The install button is disabled while the background work runs so
                            // that a second tap cannot start a parallel install. Each tap that
                            // gets here creates a new single-thread executor, shut down at once
                            // so that its thread ends when the queued work is done.
                            this.views.installAppLayout.setEnabled(false);
                            // Each call that reaches this point creates its own single-thread
                            // executor.
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(new InstallRunnable(this, installCallback));
                            executor.shutdown();
                            return;
                        }

                        dialog = new AlertDialogBuilder(this, null, 2);
                        AlertDialogBuilder.title(dialog, com.oppanagames.car.simulator.modyolo.R.string.manage_package_installation_title, null, 2);
                        AlertDialogBuilder.message(dialog, com.oppanagames.car.simulator.modyolo.R.string.manage_package_installation_message, null, null, 6);
                        AlertDialogBuilder.negativeButton(dialog, com.oppanagames.car.simulator.modyolo.R.string.manage_package_installation_negative_button, null, null, 6);
                        // The positive button goes to InstallSettingsClickListener. Once the user
                        // grants permission in settings and returns with RESULT_OK, request code 3
                        // resumes the flow in onActivityResult.
                        AlertDialogBuilder.positiveButton(dialog, com.oppanagames.car.simulator.modyolo.R.string.manage_package_installation_positive_button, null, new InstallSettingsClickListener(this), 2);
                    }

                    // Both dialogs that reach here, need-space and install-permission, are made
                    // non-cancelable before being shown.
                    dialog.cancelable(false);
                    dialog.show();
                }
                break;
            case 1:
                checkMessage = "getString(R.string.update_app)";
                String updateText = this.getString(com.oppanagames.car.simulator.modyolo.R.string.update_app);
                Intrinsics.checkNotNullExpressionValue(updateText, checkMessage);
                // The update branch mirrors the install branch and differs only in this label.
                MainActivity.ProgressCallback updateCallback = new MainActivity.ProgressCallback(updateText);
                if (!this.hasStoragePermission()) {
                    this.requestStoragePermission();
                } else {
                    AlertDialogBuilder dialog;
                    if (!this.views.remainingCapacityCheckbox.isChecked()) {
                        dialog = new AlertDialogBuilder(this, null, 2);
                        AlertDialogBuilder.title(dialog, com.oppanagames.car.simulator.modyolo.R.string.need_space_on_device_title, null, 2);
                        AlertDialogBuilder.message(dialog, com.oppanagames.car.simulator.modyolo.R.string.need_space_on_device_message, null, null, 6);
                        AlertDialogBuilder.positiveButton(dialog, com.oppanagames.car.simulator.modyolo.R.string.need_space_on_device_positive_button, null, null, 6);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            canInstall = getPackageManager().canRequestPackageInstalls();
                        }

                        if (canInstall) {
                            // As in the install branch, the row stays disabled while
                            // InstallRunnable runs, and a new executor is made and shut down for
                            // this call.
                            this.views.installAppLayout.setEnabled(false);
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(new InstallRunnable(this, updateCallback));
                            executor.shutdown();
                            return;
                        }
                        // 弹窗→去设置安装应用
                        dialog = new AlertDialogBuilder(this, null, 2);
                        AlertDialogBuilder.title(dialog, com.oppanagames.car.simulator.modyolo.R.string.manage_package_installation_title, null, 2);
                        AlertDialogBuilder.message(dialog, com.oppanagames.car.simulator.modyolo.R.string.manage_package_installation_message, null, null, 6);
                        AlertDialogBuilder.negativeButton(dialog, com.oppanagames.car.simulator.modyolo.R.string.manage_package_installation_negative_button, null, null, 6);
                        AlertDialogBuilder.positiveButton(dialog, com.oppanagames.car.simulator.modyolo.R.string.manage_package_installation_positive_button, null, new InstallSettingsClickListener(this), 2);
                    }

                    dialog.cancelable(false);
                    dialog.show();
                }
                break;
            default:
                // refreshStatus only writes 0 or 1, so this is reached only if mode is set some
                // other way.
                throw new IllegalArgumentException("Unknown mode: " + this.mode);
        }
    }

    /**
     * From API 24, the folder target_app in internal cache, which FileProvider can expose. Below
     * that, .temp in external cache. getExternalCacheDir may return null when shared storage is
     * unavailable, and checkNotNull then throws.
     */
    public final File getTempFolder()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new File(this.getCacheDir(), "target_app");
        }
        File externalCacheDir = this.getExternalCacheDir();
        Intrinsics.checkNotNull(externalCacheDir);
        return new File(externalCacheDir, ".temp");
    }

    /**
     * True when the asset folder external_data contains info.json. A null listing counts as empty,
     * and an IOException is rethrown unchanged.
     */
    public final boolean hasExternalDataInfo()
    {
        try {
            String[] externalFilesList = this.getAssets().list("external_data");
            return ArraysKt.contains(externalFilesList == null ? new String[0] : externalFilesList, "info.json");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same test for the asset folder obb.
     */
    public final boolean hasObbInfo()
    {
        try {
            String[] obbFilesList = this.getAssets().list("obb");
            return ArraysKt.contains(obbFilesList == null ? new String[0] : obbFilesList, "info.json");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * When neither asset folder has info.json, no storage access is needed and true is returned
     * without asking the system. Otherwise, the result is whether WRITE_EXTERNAL_STORAGE is
     * granted.
     */
    public final boolean hasStoragePermission()
    {
        boolean needsPermission;
        if (this.hasExternalDataInfo()) {
            needsPermission = true;
        } else {
            if (!this.hasObbInfo()) {
                return true;
            }

            needsPermission = true;
        }

        return needsPermission && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Updates three groups of state: mode and the install row text, the storage checkbox and
     * status text, and the size info with the free-space checkbox.
     */
    public final void refreshStatus()
    {
        boolean enoughSpace = true;
        String targetPackageName = this.getString(com.oppanagames.car.simulator.modyolo.R.string.target_app_package_name);
        Intrinsics.checkNotNullExpressionValue(targetPackageName, "getString(R.string.target_app_package_name)");
        TextView status;
        String statusStr;
        long size;
        int requiredVersion;
        long bytes;
        int additionalInfoFormat;
        ActivityMainBinding binding;
        try {
            // Throws NameNotFoundException when the target is not installed, which leads to
            // install mode below.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(targetPackageName, 0);
            Intrinsics.checkNotNullExpressionValue(packageInfo, "packageManager.getPackag\u2026(targetAppPackageName, 0)");
            String requiredVersionCode = this.getString(com.oppanagames.car.simulator.modyolo.R.string.target_app_version_code);
            Intrinsics.checkNotNullExpressionValue(requiredVersionCode, "getString(R.string.target_app_version_code)");
            // A non-numeric resource value throws NumberFormatException, which is not caught here.
            requiredVersion = Integer.parseInt(requiredVersionCode);
            // An installed version code at or above the required one gives install mode, and a
            // lower one gives update mode. For example, requiring 120 with 118 installed gives
            // mode 1.
            if (requiredVersion <= packageInfo.versionCode) {
                views.installAppText.setText(this.getString(com.oppanagames.car.simulator.modyolo.R.string.install_app));
                this.mode = 0;
            } else {
                views.installAppText.setText(this.getString(com.oppanagames.car.simulator.modyolo.R.string.update_app));
                this.mode = 1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            views.installAppText.setText(this.getString(com.oppanagames.car.simulator.modyolo.R.string.install_app));
            this.mode = 0;
        }
        if (this.hasStoragePermission()) {
            this.views.sdCardPermissionsCheckbox.setChecked(true);
            status = this.views.sdPermissionsStatus;
            statusStr = this.getString(com.oppanagames.car.simulator.modyolo.R.string.permission_granted);
        } else {
            this.views.sdCardPermissionsCheckbox.setChecked(false);
            status = this.views.sdPermissionsStatus;
            statusStr = this.getString(com.oppanagames.car.simulator.modyolo.R.string.permission_not_granted);
        }

        status.setText(statusStr);
        String targetSizeText = this.getString(com.oppanagames.car.simulator.modyolo.R.string.target_size);
        Intrinsics.checkNotNullExpressionValue(targetSizeText, "getString(R.string.target_size)");
        String targetSize = targetSizeText;
        // target_size holds a byte count. It is compared with free bytes below and shown in MiB.
        // For example, 157,286,400 / 1,048,576 = 150.0.
        size = Long.parseLong(targetSize);
        // Without an external files dir, free space counts as 0, so any positive target size
        // leaves the free-space box unchecked.
        File externalFilesDir = this.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            bytes = 0L;
        } else {
            bytes = externalFilesDir.getUsableSpace();
        }
        additionalInfoFormat = com.oppanagames.car.simulator.modyolo.R.string.target_app_additional_info;
        Object[] formatArgs = new Object[2];
        String additionalInfo = this.getString(com.oppanagames.car.simulator.modyolo.R.string.target_app_version_name);
        formatArgs[0] = additionalInfo;
        double sizeValue = (double)size;
        double bytesPerMegabyte = (double)1048576;
        formatArgs[1] = sizeValue / bytesPerMegabyte;
        // The format string takes the version name and the size in MiB as a double.
        additionalInfo = this.getString(additionalInfoFormat, formatArgs);

        this.views.targetAppAdditionalInfo.setText(additionalInfo);
        binding = this.views;
        // holds the sign prefix first, then the formatted free space
        String capacityText = bytes < 0 ? "-" : "";
        // Math.abs of Long.MIN_VALUE stays negative, so that one value is mapped to MAX_VALUE.
        long absBytes = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        // Uses decimal units of 1000 with one decimal digit, in the default locale. Each step
        // moves up at 999,950 because that value would round to 1000.0. For example, 999,950 bytes
        // becomes 999, then 0.999, printed as "1.0 MB"; 12,345,678 becomes 12,345, printed as
        // "12.3 MB".
        if (absBytes < 1000L) {
            // Below 1000 the signed value is printed directly, so the prefix set above is
            // replaced, not used.
            capacityText = bytes + " B";
        } else {
            if (absBytes < 999950L) {
                Object[] args = new Object[2];
                args[0] = capacityText;
                double amount = absBytes;
                amount = amount / 1000.0;
                args[1] = amount;
                String pattern = "%s%.1f kB";
                capacityText = String.format(pattern, args);
            } else {
                absBytes /= 1000L;
                if (absBytes < 999950L) {
                    Object[] args = new Object[2];
                    args[0] = capacityText;
                    double amount = absBytes;
                    amount = amount / 1000.0;
                    args[1] = amount;
                    String pattern = "%s%.1f MB";
                    capacityText = String.format(pattern, args);
                } else {
                    absBytes /= 1000L;
                    if (absBytes < 999950L) {
                        Object[] args = new Object[2];
                        args[0] = capacityText;
                        double amount = absBytes;
                        amount = amount / 1000.0;
                        args[1] = amount;
                        String pattern = "%s%.1f GB";
                        capacityText = String.format(pattern, args);
                    } else {
                        absBytes /= 1000L;
                        if (absBytes < 999950L) {
                            Object[] args = new Object[2];
                            args[0] = capacityText;
                            double amount = absBytes;
                            amount = amount / 1000.0;
                            args[1] = amount;
                            String pattern = "%s%.1f TB";
                            capacityText = String.format(pattern, args);
                        } else {
                            absBytes /= 1000L;
                            if (absBytes < 999950L) {
                                Object[] args = new Object[2];
                                args[0] = capacityText;
                                double amount = absBytes;
                                amount = amount / 1000.0;
                                args[1] = amount;
                                String pattern = "%s%.1f PB";
                                capacityText = String.format(pattern, args);
                            } else {
                                // absBytes has been divided by 1000 four times by now and counts
                                // TB, so dividing by one million gives EB. A long holds at most
                                // about 9.2 EB.
                                Object[] args = new Object[2];
                                args[0] = capacityText;
                                double amount = absBytes;
                                amount = amount / 1.0E6;
                                args[1] = amount;
                                String pattern = "%s%.1f EB";
                                capacityText = String.format(pattern, args);
                            }
                        }
                    }
                }
            }
        }

        binding.remainingCapacity.setText(capacityText);
        binding = this.views;
        // Free space equal to the target size still counts as enough.
        if (size > bytes) {
            enoughSpace = false;
        }

        binding.remainingCapacityCheckbox.setChecked(enoughSpace);
    }

    /**
     * Runtime requests exist only from API 23. Below that, storage permissions are granted at
     * install time, and the call only logs. The answer arrives in onRequestPermissionsResult with
     * code 1.
     */
    public final void requestStoragePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        } else {
            Log.e("Container", "calling `requestPermissions` from lower api");
        }

    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is not checked at run time, so the original throwable is thrown
        // as is. The RuntimeException return type lets callers write throw sneakyThrow(x) and end
        // that path.
        throw (T) thrown;
    }

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * Called with a percentage from the worker. It posts a ProgressRunnable with this label to the
     * UI thread, since views may only be changed there.
     */
    public final class ProgressCallback extends Lambda implements ProgressCallbackFunction {
        private final String label;

        public ProgressCallback(String label)
        {
            super(1);
            this.label = label;
        }

        @Override
        public Object invoke(Object value)
        {
            // The argument has to be a Number, or the cast throws ClassCastException on the worker
            // thread.
            int percentage = ((Number)value).intValue();
            MainActivity.this.runOnUiThread(new ProgressRunnable(MainActivity.this, this.label, percentage));
            return Unit.INSTANCE;
        }
    }

    /**
     * Run on a finger down on the storage checkbox. It asks for the permission only when it is
     * missing, so touches after a grant do nothing.
     */
    public final class RecheckPermissionAction extends Lambda implements Function0 {
        public RecheckPermissionAction() {
            super(0);
        }

        @Override
        public Object invoke()
        {
            if (!MainActivity.this.hasStoragePermission()) {
                MainActivity.this.requestStoragePermission();
            }

            return Unit.INSTANCE;
        }
    }

    public static final class TouchDownListener implements View.OnTouchListener {
        /**
         * Called on each ACTION_DOWN, on the UI thread that delivers touch events.
         */
        public final Function0<Unit> onTouchDown;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            Intrinsics.checkNotNullParameter(v, "v");
            Intrinsics.checkNotNullParameter(event, "event");
            // Returning true for ACTION_DOWN keeps the checkbox's own touch
            // handling from receiving the down event, so a tap does not flip the checked state;
            // refreshStatus sets that state from the real permission.
            boolean handled = event.getAction() == MotionEvent.ACTION_DOWN;
            if (handled) {
                this.onTouchDown.invoke();
            }

            return handled;
        }

        public TouchDownListener(Function0<Unit> onTouchDown)
        {
            Intrinsics.checkNotNullParameter(onTouchDown, "onTouchDown");
            this.onTouchDown = onTouchDown;
        }
    }
}
