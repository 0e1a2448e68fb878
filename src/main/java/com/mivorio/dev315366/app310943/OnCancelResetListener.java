/*
 * Resets showingTrackInfo to false when the attached dialog is cancelled, undoing the true that is
 * set before the track-info dialog is shown.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class OnCancelResetListener implements DialogInterface.OnCancelListener {
    final Radio48488 radio;

    OnCancelResetListener(Radio48488 radio) {
        this.radio = radio;
    }

    @Override  // android.content.DialogInterface$OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
