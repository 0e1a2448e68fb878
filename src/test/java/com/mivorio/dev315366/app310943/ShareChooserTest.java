package com.mivorio.dev315366.app310943;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareChooserTest {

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
        assertEquals(0.95f * 0.95f * (1f + 0.95f + 0.9025f), chat.weight, 1e-6f);
        assertEquals(0f, notes.weight, 0f);
        assertEquals(Arrays.asList(chat, mail, notes), new ArrayList<>(list.activities));
    }

    @Test
    public void shortNamedMembersHoldTheHistoryFileAndIntent() {
        ShareActionProvider provider = new ShareActionProvider(RuntimeEnvironment.getApplication());
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        provider.a("share_history.xml");
        provider.a(share);
        assertEquals("share_history.xml", ReflectionHelpers.getField(provider, "mShareHistoryFileName"));
        Object model = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.actionbarsherlock.widget.ActivityChooserModel"),
                "get", ReflectionHelpers.ClassParameter.from(android.content.Context.class, RuntimeEnvironment.getApplication()),
                ReflectionHelpers.ClassParameter.from(String.class, "share_history.xml"));
        assertSame(share, ReflectionHelpers.callInstanceMethod(model, "getIntent"));
    }
}
