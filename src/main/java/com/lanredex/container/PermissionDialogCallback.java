package com.lanredex.container;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import unnamed.AlertDialogBuilder;

/**
 * The positive button of the dialog that follows a refused storage permission. which 0 asks for the
 * permission again; which 1 opens this app's page in Android's settings, where it can be turned on.
 */
public final class PermissionDialogCallback extends Lambda<Unit> implements Function1<AlertDialogBuilder, Unit> {
    private final int which;
    private final MainActivity activity;

    public PermissionDialogCallback(int which, MainActivity activity) {
        super(1);
        this.which = which;
        this.activity = activity;
    }

    @Override
    public Unit invoke(AlertDialogBuilder dialog) {
        if (which == 0) {
            activity.requestStoragePermission();
        } else {
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        }
        return Unit.INSTANCE;
    }
}
