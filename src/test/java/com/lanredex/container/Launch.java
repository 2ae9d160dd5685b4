/*
 * Starts MainActivity once under Robolectric with the app's real resources and prints its status
 * screen, one labelled line per view, with the two boxes shown as [x] or [ ]. It shows the screen
 * without a device and asserts nothing.
 */
package com.lanredex.container;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import unnamed.ActivityMainBinding;

/**
 * The start command (see README): launches the app as Android launches a launcher activity, with
 * the app's own assets, and prints what its screen shows. Surefire's default patterns skip it.
 */
@RunWith(Launch.AppRunner.class)
public class Launch {

    /** Runs on the app's resource APK, without the tests' sample data. */
    public static class AppRunner extends RobolectricTestRunner {
        public AppRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            // putAll first keeps every property Robolectric computed; only the resource APK path
            // is changed after that.
            properties.putAll(super.getBuildSystemApiProperties());
            // Swapping the file name points Robolectric at the app's resource package instead of
            // the test one.
            properties.setProperty("android_resource_apk",
                    properties.getProperty("android_resource_apk").replace("test-resources.ap_", "resources.ap_"));
            return properties;
        }
    }

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start, post-create, resume and visible, so the status that the
        // activity fills in on resume is in place before the prints.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ActivityMainBinding views = activity.views;
        System.out.println("app:         " + views.targetAppName.getText());
        System.out.println("             " + views.targetAppAdditionalInfo.getText());
        System.out.println("free space:  [" + (views.remainingCapacityCheckbox.isChecked() ? "x" : " ") + "] "
                + views.remainingCapacity.getText());
        System.out.println("storage:     [" + (views.sdCardPermissionsCheckbox.isChecked() ? "x" : " ") + "] "
                + views.sdPermissionsStatus.getText());
        // The help text is loaded into the WebView as data, so the shadow's last loaded data is
        // the HTML itself.
        System.out.println("help:        " + shadowOf(views.helpTextWeb).getLastLoadData().data);
        System.out.println("button:      " + views.installAppText.getText());
    }
}
