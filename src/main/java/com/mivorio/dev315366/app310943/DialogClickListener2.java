package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class DialogClickListener2  implements DialogInterface.OnClickListener{

    final Radio48494 radio;

    DialogClickListener2(Radio48494 v) {
        radio = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, the same as cancelling the dialog.
        radio.showingTrackInfo = false;
    }

}
