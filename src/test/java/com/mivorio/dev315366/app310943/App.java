/*
 * Drives the app through Robolectric activity controllers kept on a stack, newest on top. launch
 * starts the Host and the local station server, resolves the launcher activity and opens it.
 * perform runs each step, lets Host settle, then follow opens a controller for every activity the
 * step started and tears down the ones that are finishing. Steps find their targets through roots,
 * which looks in the latest showing dialog before the top activity's window. Steps need at least
 * one open activity, so an App is obtained through launch.
 */
package com.mivorio.dev315366.app310943;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as a user drives it, shared by the start command (StartApp) and the tests: {@link #launch}
 * opens the manifest's launcher with the {@link Host} and the station stand-in running, then
 * {@link #perform} runs one user action, given as a step:
 *
 *   tap:TEXT            tap the view (or list row) showing TEXT
 *   press:ID            click the view with that id name (android:ID for the platform's ids)
 *   menu:TITLE          choose an options-menu item
 *   context:ROW>TITLE   long-press the list row showing ROW, choose the context-menu item TITLE
 *   back | rotate | wait:MS
 */
public final class App {

    /**
     * Controllers of the open activities; peek gives the front one, and push and pop follow
     * back-stack order.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Starts the host and the station stand-in, then opens the launcher activity. */
    public static App launch() throws Exception {
        Host.start();
        // The playlists' live streams point at the station stand-in on this machine.
        stubs.station.StationServer.start(Integer.getInteger("station.port", stubs.station.StationServer.DEFAULT_PORT));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // Looks for activities in this package that handle MAIN with the LAUNCHER category; the
        // first match is opened.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new AssertionError("the manifest names no MAIN/LAUNCHER activity");
        }
        App app = new App();
        // The class name is set explicitly so open can load the class by name.
        app.open(main.setClassName(pkg, found.get(0).activityInfo.name));
        Host.settle();
        return app;
    }

    /** Runs the steps one after another (separated by ';'), letting the app settle after each. */
    public App perform(String... steps) throws Exception {
        // Each step is followed by settling and by follow before the next one runs, so every step
        // acts on the screen the previous step produced.
        for (String step : steps) {
            step(step);
            Host.settle();
            follow();
        }
        return this;
    }

    /** The activity in front, or null once the app has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private void step(String step) throws Exception {
        // Splits at the first colon only, so the argument may contain colons; "menu:Sort: A-Z"
        // gives verb "menu" and argument "Sort: A-Z".
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        // A step with no colon, such as back, gets an empty argument.
        String arg = colon < 0 ? "" : step.substring(colon + 1).trim();
        switch (verb) {
            case "tap": {
                View view = find(arg);
                // Walks up from the found view to the nearest AdapterView ancestor, keeping row as
                // the child directly under it.
                ViewGroup parent = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
                View row = view;
                while (parent != null && !(parent instanceof AdapterView)) {
                    row = parent;
                    parent = parent.getParent() instanceof ViewGroup ? (ViewGroup) parent.getParent() : null;
                }
                // Inside a list, the tap is delivered as an item click with that row's position
                // and id, as a touch on the row would be.
                if (parent != null) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    View target = view;
                    // Outside lists, the click goes to the nearest clickable ancestor; if none is
                    // clickable, the found view itself is clicked.
                    while (!target.isClickable() && target.getParent() instanceof View) {
                        target = (View) target.getParent();
                    }
                    (target.isClickable() ? target : view).performClick();
                }
                break;
            }
            case "press": {
                // A leading "android:" selects the platform package, so "android:button1" looks up
                // id button1 in package android.
                boolean platform = arg.startsWith("android:");
                String name = platform ? arg.substring(8) : arg;
                // getIdentifier returns 0 for an unknown name; that skips the search and leads to
                // the error below.
                int id = top().getResources().getIdentifier(name, "id", platform ? "android" : top().getPackageName());
                View view = null;
                for (View root : roots()) {
                    // The first root holding the id wins, so a showing dialog takes precedence
                    // over the activity behind it.
                    if (view == null && id != 0) {
                        view = root.findViewById(id);
                    }
                }
                // A view that exists but is not shown counts as missing.
                if (view == null || !view.isShown()) {
                    throw new AssertionError("nothing on the screen has the id '" + arg + "'");
                }
                view.performClick();
                break;
            }
            case "menu": {
                // A fresh menu goes through the activity's create and prepare callbacks, so
                // visibility reflects the current state before the item is chosen.
                MenuBuilder menu = new MenuBuilder(top());
                top().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
                top().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
                top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(menu, arg, "options menu"));
                break;
            }
            case "context": {
                // Row text and item title are split at the first '>'; "context:Song A>Delete"
                // gives row "Song A" and item "Delete".
                int gt = arg.indexOf('>');
                if (gt < 0) {
                    throw new AssertionError("write context:ROW TEXT>ITEM TITLE");
                }
                View view = find(arg.substring(0, gt).trim());
                View row = view;
                // Climbs until the parent is a ListView, leaving row as the list's direct child;
                // unlike tap, only a ListView qualifies here.
                while (row.getParent() instanceof View && !(row.getParent() instanceof ListView)) {
                    row = (View) row.getParent();
                }
                if (!(row.getParent() instanceof ListView)) {
                    throw new AssertionError("'" + arg.substring(0, gt).trim() + "' is not in a list row");
                }
                ListView list = (ListView) row.getParent();
                int position = list.getPositionForView(row);
                // Builds the same menu info a long press would give, so the activity can read the
                // row position from it.
                ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, list.getItemIdAtPosition(position));
                ContextMenuBuilder menu = new ContextMenuBuilder(top());
                menu.setCurrentMenuInfo(info);
                top().onCreateContextMenu(menu, list, info);
                top().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item(menu, arg.substring(gt + 1).trim(), "context menu"));
                break;
            }
            case "back":
                top().onBackPressed();
                break;
            case "rotate": {
                // Toggles orientation: landscape switches to +port, anything else to +land, and
                // then the controller applies the configuration change.
                boolean land = top().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
                RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
                stack.peek().configurationChange();
                if (top().getWindow().getDecorView().getParent() == null) {
                    stack.peek().visible(); // a recreated activity gets its window here
                }
                break;
            }
            case "wait":
                // Advances the main looper's clock by MS milliseconds, running the tasks due in
                // that span; a non-numeric MS throws NumberFormatException.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Long.parseLong(arg), java.util.concurrent.TimeUnit.MILLISECONDS);
                break;
            default:
                throw new AssertionError("unknown step '" + step + "' (tap, press, menu, context, back, rotate, wait)");
        }
    }

    /** The menu item with this title, looked up in submenus too. */
    private static MenuItem item(Menu menu, String title, String where) {
        // Searches depth-first in menu order. Visibility is checked only for the matching item, so
        // hidden items' submenus are searched too. A miss inside a submenu is caught and the loop
        // goes on; only a full miss throws.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && title.equals(String.valueOf(item.getTitle()))) {
                return item;
            }
            if (item.hasSubMenu()) {
                try {
                    return item(item.getSubMenu(), title, where);
                } catch (AssertionError notThere) {
                    // look on
                }
            }
        }
        throw new AssertionError("the " + where + " has no item '" + title + "'");
    }

    /** The showing dialog's window (if any), then the top activity's window. */
    List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Only the latest dialog is considered, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** A shown TextView with this text; list rows out of sight are scrolled to. */
    public View find(String text) {
        // Each root is searched as it is laid out first; only on a miss are its shown ListViews
        // stepped through, selecting each position and laying out again so that rows out of sight
        // get views.
        for (View root : roots()) {
            View view = findText(root, text);
            if (view == null) {
                for (ListView list : lists(root, new ArrayList<>())) {
                    // Stops at the first selection whose layout brings a matching row into view;
                    // if none does, the search moves on to the next list.
                    for (int i = 0; view == null && i < list.getCount(); i++) {
                        list.setSelection(i);
                        layout(root);
                        view = findText(root, text);
                    }
                }
            }
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("nothing on the screen shows '" + text + "'");
    }

    private static View findText(View view, String text) {
        // A hidden view hides its whole subtree, so the search stops there.
        if (!view.isShown()) {
            return null;
        }
        // Text is compared after trimming and must match exactly, including case.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<ListView> lists(View view, List<ListView> out) {
        // A shown ListView is collected without looking inside it; any other ViewGroup, including
        // a hidden ListView, is walked into.
        if (view instanceof ListView && view.isShown()) {
            out.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Opens the activities the last step started, and closes the finished ones. */
    private void follow() {
        Intent intent;
        List<Intent> started = new ArrayList<>();
        // Each started intent is inserted at the front, reversing the order in which
        // getNextStartedActivity yields them, before each is opened.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(0, intent);
        }
        for (Intent next : started) {
            open(next);
        }
        // Finishing activities are torn down from the top, and the one below is restarted, resumed
        // and made visible; this repeats while the new top is also finishing.
        while (!stack.isEmpty() && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.peek().restart().start().resume().visible().topActivityResumed(true);
            }
        }
        Host.settle();
    }

    private void open(Intent intent) {
        Class<? extends Activity> type;
        try {
            // An intent with no component, or whose class is not an Activity of this app, cannot
            // become a controller; it is printed with any EXTRA_TEXT and skipped.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException | NullPointerException e) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            System.out.println("(started outside the app: " + intent + (text != null ? ", text: " + text : "") + ")");
            return;
        }
        // The activity below is paused before the new one is set up, and afterwards its state is
        // saved and it is stopped, in the order the platform uses when one activity starts
        // another.
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        // setup() takes the new activity through create, start and resume and makes it visible.
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.saveInstanceState(new android.os.Bundle()).stop();
        }
        Host.settle();
    }

    static void layout(View root) {
        // Measures and lays out the whole tree at the full display size with exact specs, so after
        // setSelection a list builds views for the rows that fit.
        android.util.DisplayMetrics metrics = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }
}
