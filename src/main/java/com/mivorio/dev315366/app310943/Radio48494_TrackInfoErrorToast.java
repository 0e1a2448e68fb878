/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string when track info
 * cannot be obtained.
 */
package com.mivorio.dev315366.app310943;

import android.widget.Toast;

final class Radio48494_TrackInfoErrorToast  implements Runnable{

    final Radio48494 radio;

    Radio48494_TrackInfoErrorToast(Radio48494 v) {
        radio = v;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }

}
