package com.mivorio.dev315366.app310943;

import android.content.Context;

/**
 * Looks up a screen's theme setting by key: the colour resource "theme_" + key, 0 when there is
 * none ("list" = the action bar background of the list screens).
 */
public class ThemeHelper {

    public int getSetting(Context context, String key) {
        int id = context.getResources().getIdentifier("theme_" + key, "color", context.getPackageName());
        return id != 0 ? context.getResources().getColor(id) : 0;
    }
}
