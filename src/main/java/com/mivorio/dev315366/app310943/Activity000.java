/*
 * Home list screen: BackgroundListAdapter supplies the rows, a tap hands ActivityLauncher a class
 * name and the row's item, and onDestroy recycles the adapter's icons.
 */
package com.mivorio.dev315366.app310943;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The home screen: lists the stations; a tap opens that station's screen.
 */
public class Activity000 extends SherlockListActivity {

    private BackgroundListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_000_label);
        adapter = new BackgroundListAdapter(this);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The class array is read by position, so it needs one entry per adapter row in the same
        // order; a shorter array throws here.
        String[] classes = getResources().getStringArray(R.array.activity_000_classes);
        ActivityLauncher.launchActivity(this, classes[position], (String) adapter.getItem(position));
    }

    @Override
    protected void onDestroy() {
        adapter.iconLoader.recycleIcons();
        super.onDestroy();
    }
}
