/*
 * Checks how ActivityRanker weighs share targets from the history of past choices, and the order
 * in which it leaves ActivityList's candidates.
 */
package com.mivorio.dev315366.app310943;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareChooserTest {

    /**
     * The component comes out as "pkg/pkg.Share", which the history's shorthand "pkg/.Share" also
     * names.
     */
    private static WeightedResolveInfo candidate(ActivityList list, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        return new WeightedResolveInfo(list, info);
    }

    @Test
    public void rankerWeighsNewerChoicesMoreAndSortsByWeight() {
        ActivityList list = new ActivityList();
        WeightedResolveInfo mail = candidate(list, "mail"), chat = candidate(list, "chat"), notes = candidate(list, "notes");
        list.activities.addAll(Arrays.asList(notes, mail, chat));
        // Oldest first: chat three times, then mail twice; unknown packages age nothing.
        for (String pkg : new String[] {"chat", "chat", "chat", "gone", "mail", "mail"}) {
            list.history.add(new WeightedActivity(pkg + "/.Share", 0L, 1f));
        }
        new ActivityRanker(list, (byte) 0).onListsChanged(list.activities, list.history);

        assertEquals(1.95f, mail.weight, 1e-6f);
        // Chat's newest entry sits behind the two mail entries, so its three weights are 0.95^2,
        // 0.95^3 and 0.95^4; "gone" adds no extra factor.
        assertEquals(0.95f * 0.95f * (1f + 0.95f + 0.9025f), chat.weight, 1e-6f);
        // Notes has no history, so it weighs 0 and sorts last.
        assertEquals(0f, notes.weight, 0f);
        assertEquals(Arrays.asList(chat, mail, notes), new ArrayList<>(list.activities));
    }
}
