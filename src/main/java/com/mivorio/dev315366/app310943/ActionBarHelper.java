package com.mivorio.dev315366.app310943;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The look and the common menu items of the screens' action bars. The theme value is the
 * app's accent colour (R.color.theme_accent).
 */
public final class ActionBarHelper {

    private ActionBarHelper() {
    }

    public static int getThemeId(Context context) {
        return context.getResources().getColor(R.color.theme_accent);
    }

    /** Display options, and the screen's own bar background (0 keeps the theme's). */
    public static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int background) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setHomeButtonEnabled(homeAsUp);
        if (background != 0) actionBar.setBackgroundDrawable(new ColorDrawable(background));
    }

    /** Colours the status bar and the bar's stacked/split parts with the theme colour. */
    public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        if (Build.VERSION.SDK_INT >= 21) activity.getWindow().setStatusBarColor(themeId);
        updateTheme(actionBar, themeId);
    }

    public static void updateTheme(ActionBar actionBar, int themeId) {
        if (actionBar == null) return;
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(themeId));
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(themeId));
    }

    public static String getAppTitle(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    /** Adds the About item; onMenuItemSelected opens dialog 0 (DialogFactory) for it. */
    public static void addMenuItems(MenuInflater inflater, Menu menu) {
        if (menu.findItem(R.id.menu_about) == null) menu.add(Menu.NONE, R.id.menu_about, Menu.CATEGORY_SECONDARY, R.string.service_menu_about);
    }

    @SuppressWarnings("deprecation")
    public static boolean onMenuItemSelected(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        if (item.getItemId() == R.id.menu_about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
