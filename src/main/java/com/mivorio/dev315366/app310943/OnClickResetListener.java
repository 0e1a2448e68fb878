/*
 * Resets showingTrackInfo to false on any button click of the attached dialog; the button index is
 * ignored.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class OnClickResetListener implements DialogInterface.OnClickListener {
    final Radio48488 radio;

    OnClickResetListener(Radio48488 radio) {
        this.radio = radio;
    }

    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
