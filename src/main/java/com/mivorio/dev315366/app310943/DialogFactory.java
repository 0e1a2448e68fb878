/*
 * Builds and refreshes the About dialog. Call createDialog once, then prepareDialog before each
 * showing to put the app name and current version into its message.
 */
package com.mivorio.dev315366.app310943;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Dialog 0 of the screens: the About dialog.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static Dialog createDialog(Activity activity) {
        // The empty message is a placeholder that prepareDialog replaces.
        return new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage("")
                .setPositiveButton(android.R.string.ok, null).create();
    }

    /** Fills in the app name and version each time the dialog is shown. */
    public static void prepareDialog(Dialog dialog) {
        // Dialogs of any other type are left unchanged.
        if (!(dialog instanceof AlertDialog)) return;
        Context context = dialog.getContext();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be found, the message is still shown, with an empty
            // version.
            version = "";
        }
        ((AlertDialog)dialog).setMessage(context.getString(R.string.service_about_message, context.getString(R.string.app_name), version));
    }
}
