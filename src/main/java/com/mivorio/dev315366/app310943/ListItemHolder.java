/*
 * Holds the title, subtitle and icon views of one list row.
 */
package com.mivorio.dev315366.app310943;

import android.widget.ImageView;
import android.widget.TextView;

final class ListItemHolder {
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
}
