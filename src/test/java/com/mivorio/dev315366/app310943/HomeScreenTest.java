/*
 * Opens whichever activity the package manager resolves first for MAIN/LAUNCHER in this package,
 * as a ListActivity, and checks its station list. The tests cover twelve entries named Radio 48487
 * to Radio 48498, a title and icon in each visible row, a row bound without waiting on the icon
 * worker's lock, and a tap on each entry. Host.start runs before the activity is built and
 * Host.settle after it, so pending main-looper work and AsyncTasks have run before any test reads
 * the rows.
 */
package com.mivorio.dev315366.app310943;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private ListActivity home;

    /** The home screen is the manifest's launcher activity. */
    @Before
    public void open() throws Exception {
        Host.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws if no launcher activity resolves for the
        // package; asSubclass below throws if that activity is not a ListActivity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        home = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(ListActivity.class)).setup().get();
        Host.settle();
    }

    @Test
    public void listsTheTwelveStationsWithIcons() {
        ListView list = home.getListView();
        assertEquals(12, list.getAdapter().getCount());
        for (int i = 0; i < 12; i++) {
            // Position i holds "Radio " + (48487 + i), so i = 11 is Radio 48498.
            assertEquals("Radio " + (48487 + i), list.getAdapter().getItem(i));
        }
        // Only rows the list has laid out are children, so the row check may cover fewer than
        // twelve rows but needs at least one.
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertEquals("Radio " + (48487 + i), ((TextView) row.findViewById(R.id.activity_000_title)).getText().toString());
            assertNotNull("icon of row " + i, ((ImageView) row.findViewById(R.id.activity_000_icon)).getDrawable());
        }
    }

    /** The worker holds its lock while it decodes; a row bound meanwhile does not wait for it. */
    @Test
    public void aRowIsBoundWhileTheIconWorkerDecodes() throws Exception {
        ListView list = home.getListView();
        BaseListAdapter adapter = (BaseListAdapter) list.getAdapter();
        FutureTask<View> bind = new FutureTask<>(() -> adapter.getView(0, null, list));
        // The test thread holds the loader's lock while another thread binds row 0; if getView
        // needed that lock, bind.get would time out after 5 seconds.
        synchronized (adapter.iconLoader.loaderRunnable) {
            new Thread(bind).start();
            assertNotNull(bind.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void aTapOpensThatStation() {
        ListView list = home.getListView();
        for (int i = 0; i < 12; i++) {
            // For i = 1 this is the package name plus .Radio48488.
            String name = home.getPackageName() + ".Radio" + (48487 + i);
            list.performItemClick(null, i, i);
            Intent started = shadowOf(home).getNextStartedActivity();
            // A station whose activity class is absent must start nothing; one that exists must be
            // started with FLAG_ACTIVITY_CLEAR_TOP set.
            if (inBuild(name)) {
                assertNotNull(name, started);
                assertEquals(name, started.getComponent().getClassName());
                assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            } else {
                assertNull("a station that is not in the build opens nothing", started);
            }
        }
    }

    /**
     * Reports whether a class of that name loads in this build.
     */
    private static boolean inBuild(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
