/*
 * Clears the showingTrackInfo flag on the shared Radio48494 when the dialog it is attached to is
 * cancelled.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Radio48494 radio;

    DialogCancelListener(Radio48494 v) {
        radio = v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
