/*
 * Runs under Robolectric with native graphics so that views draw real pixels into the screenshots.
 * run hides one kind of stderr message, clears old PNG files, launches the app, then calls
 * App.perform and show in turn for each step. show lays out the top window, paints it, draws any
 * showing dialog centred over it, and prints the visible texts through texts. The toasts field
 * carries the shown-toast count from one step to the next.
 */
package com.mivorio.dev315366.app310943;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start (see README): opens the manifest's launcher activity, then runs the user
 * actions given in -Dsteps, separated by ';' (the steps App describes). After the start and after
 * each step it saves a screenshot into -Dscreens.dir and prints the texts that show, with any
 * dialog and new toast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private App app;
    private File screens;
    /**
     * Number of toasts already counted, so each call to show prints only a newer one.
     */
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
        app = App.launch();
        show(0, "start");
        // A missing or blank property means no steps, so only the start screen is shown.
        String steps = System.getProperty("steps", "").trim();
        int n = 0;
        // Blank parts take no number, so "a;;b" runs as steps 1 and 2.
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            n++;
            System.out.println("== step " + n + ": " + step);
            app.perform(step);
            // When a step closes the last activity there is no window left for show to draw.
            if (app.top() == null) {
                System.out.println("(the app closed; the steps after this one are not run)");
                return;
            }
            show(n, step);
        }
    }

    /** Saves the screenshot and prints the screen's texts, the dialog's and a new toast. */
    private void show(int n, String step) throws Exception {
        View decor = app.top().getWindow().getDecorView();
        // The width and height read next come from this layout.
        App.layout(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        System.out.println("screen: " + app.top().getClass().getSimpleName() + " \"" + app.top().getTitle() + "\"");
        texts(decor, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // With a screen 1080 wide, the dialog is 810 to 972 wide and keeps its own width when
            // that falls in between; its height is at most the screen's.
            int width = Math.min(decor.getWidth() * 9 / 10, Math.max(window.getWidth(), decor.getWidth() * 3 / 4));
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            // Dims the screen shot with black at 0x99 alpha, then centres the dialog over it.
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            System.out.println("dialog:");
            texts(window, "  ");
        }
        // Printing only when the count has grown means each toast is printed once; if several
        // toasts came in one step, only the latest is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Each run of non-alphanumeric characters becomes '_', so step 1 "tap:Radio 48498" is
        // saved as "01-tap_Radio_48498.png".
        File png = new File(screens, String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
    }

    private static void texts(View view, String indent) {
        // A view that is not shown, or that sits under a hidden ancestor, is skipped together with
        // all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // CompoundButtons get a [x] or [ ] mark; newlines become spaces so each text stays on
            // one line, and the indent does not grow with depth.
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
