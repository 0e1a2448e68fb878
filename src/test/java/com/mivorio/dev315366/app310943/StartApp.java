package com.mivorio.dev315366.app310943;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start (see README): opens the manifest's launcher activity, then runs the user
 * actions given in -Dsteps, separated by ';'. After the start and after each step it saves a
 * screenshot into -Dscreens.dir and prints the texts that show, with any dialog and new toast.
 *
 *   tap:TEXT            tap the view (or list row) showing TEXT
 *   press:ID            click the view with that id name (android:ID for the platform's ids)
 *   menu:TITLE          choose an options-menu item
 *   context:ROW>TITLE   long-press the list row showing ROW, choose the context-menu item TITLE
 *   back | rotate | wait:MS
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private File screens;
    private int toasts;

    @Test
    public void run() throws Exception {
        // Robolectric prints every broadcast's receivers on stderr; that is not the app's output.
        System.setErr(new PrintStream(System.err, true) {
            @Override
            public PrintStream format(String format, Object... args) {
                return format.startsWith("Intent = %s; Matching wrappers") ? this : super.format(format, args);
            }
        });
        screens = new File(System.getProperty("screens.dir", "target/screens"));
        screens.mkdirs();
        for (File old : screens.listFiles((dir, name) -> name.endsWith(".png"))) {
            old.delete();
        }
        Host.start();
        // The playlists' live streams point at the station stand-in on this machine.
        stubs.station.StationServer.start(Integer.getInteger("station.port", stubs.station.StationServer.DEFAULT_PORT));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new AssertionError("the manifest names no MAIN/LAUNCHER activity");
        }
        open(main.setClassName(pkg, found.get(0).activityInfo.name));
        Host.settle();
        show(0, "start");
        String steps = System.getProperty("steps", "").trim();
        int n = 0;
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            n++;
            System.out.println("== step " + n + ": " + step);
            perform(step);
            Host.settle();
            follow();
            if (stack.isEmpty()) {
                System.out.println("(the app closed; the steps after this one are not run)");
                return;
            }
            show(n, step);
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void perform(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1).trim();
        switch (verb) {
            case "tap": {
                View view = find(arg);
                ViewGroup parent = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
                View row = view;
                while (parent != null && !(parent instanceof AdapterView)) {
                    row = parent;
                    parent = parent.getParent() instanceof ViewGroup ? (ViewGroup) parent.getParent() : null;
                }
                if (parent != null) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    View target = view;
                    while (!target.isClickable() && target.getParent() instanceof View) {
                        target = (View) target.getParent();
                    }
                    (target.isClickable() ? target : view).performClick();
                }
                break;
            }
            case "press": {
                boolean platform = arg.startsWith("android:");
                String name = platform ? arg.substring(8) : arg;
                int id = top().getResources().getIdentifier(name, "id", platform ? "android" : top().getPackageName());
                View view = null;
                for (View root : roots()) {
                    if (view == null && id != 0) {
                        view = root.findViewById(id);
                    }
                }
                if (view == null || !view.isShown()) {
                    throw new AssertionError("nothing on the screen has the id '" + arg + "'");
                }
                view.performClick();
                break;
            }
            case "menu": {
                MenuBuilder menu = new MenuBuilder(top());
                top().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
                top().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
                top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(menu, arg, "options menu"));
                break;
            }
            case "context": {
                int gt = arg.indexOf('>');
                if (gt < 0) {
                    throw new AssertionError("write context:ROW TEXT>ITEM TITLE");
                }
                View view = find(arg.substring(0, gt).trim());
                View row = view;
                while (row.getParent() instanceof View && !(row.getParent() instanceof ListView)) {
                    row = (View) row.getParent();
                }
                if (!(row.getParent() instanceof ListView)) {
                    throw new AssertionError("'" + arg.substring(0, gt).trim() + "' is not in a list row");
                }
                ListView list = (ListView) row.getParent();
                int position = list.getPositionForView(row);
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
                boolean land = top().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
                RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
                stack.peek().configurationChange();
                if (top().getWindow().getDecorView().getParent() == null) {
                    stack.peek().visible(); // a recreated activity gets its window here
                }
                break;
            }
            case "wait":
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Long.parseLong(arg), java.util.concurrent.TimeUnit.MILLISECONDS);
                break;
            default:
                throw new AssertionError("unknown step '" + step + "' (tap, press, menu, context, back, rotate, wait)");
        }
    }

    /** The menu item with this title, looked up in submenus too. */
    private static MenuItem item(Menu menu, String title, String where) {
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
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** A shown TextView with this text; list rows out of sight are scrolled to. */
    private View find(String text) {
        for (View root : roots()) {
            View view = findText(root, text);
            if (view == null) {
                for (ListView list : lists(root, new ArrayList<>())) {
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
        if (!view.isShown()) {
            return null;
        }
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
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(0, intent);
        }
        for (Intent next : started) {
            open(next);
        }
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
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException | NullPointerException e) {
            System.out.println("(started outside the app: " + intent + ")");
            return;
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.saveInstanceState(new android.os.Bundle()).stop();
        }
        Host.settle();
    }

    private void layout(View root) {
        android.util.DisplayMetrics metrics = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /** Saves the screenshot and prints the screen's texts, the dialog's and a new toast. */
    private void show(int n, String step) throws Exception {
        View decor = top().getWindow().getDecorView();
        layout(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        System.out.println("screen: " + top().getClass().getSimpleName() + " \"" + top().getTitle() + "\"");
        texts(decor, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            int width = Math.min(decor.getWidth() * 9 / 10, Math.max(window.getWidth(), decor.getWidth() * 3 / 4));
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            System.out.println("dialog:");
            texts(window, "  ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File(screens, String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
    }

    private static void texts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(indent + mark + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
