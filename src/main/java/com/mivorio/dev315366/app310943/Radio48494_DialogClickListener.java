/*
 * Clears showingTrackInfo on the shared Radio48494 when a button of the dialog it is attached to
 * is clicked.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class Radio48494_DialogClickListener  implements DialogInterface.OnClickListener{

    final Radio48494 radio;

    Radio48494_DialogClickListener(Radio48494 v) {
        radio = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

}
