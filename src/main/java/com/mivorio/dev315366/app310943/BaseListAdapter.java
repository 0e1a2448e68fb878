/*
 * Feeds the home screen list, with one row per entry of the titles array and the position used as
 * the item id. Rows are recycled through a view holder kept in the row's tag. Each icon is
 * requested asynchronously from IconLoader, and the icon view's tag records the position it
 * currently shows.
 */
package com.mivorio.dev315366.app310943;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The home screen's rows: a title from R.array.activity_000_titles and an icon loaded by index
 * from R.array.activity_000_icons through IconLoader.
 */
public class BaseListAdapter extends BaseAdapter {

    public BaseListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.titles = context.getResources().getStringArray(R.array.activity_000_titles);
        this.iconLoader = new IconLoader(new LruDrawableCache(context), context);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ListItemHolder holder;
        // A row is only inflated when no recycled view is offered; the holder saves repeated
        // findViewById calls.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_000_row, parent, false);
            holder = new ListItemHolder();
            holder.titleView = view.findViewById(R.id.activity_000_title);
            holder.iconView = view.findViewById(R.id.activity_000_icon);
            view.setTag(holder);
        } else {
            holder = (ListItemHolder) view.getTag();
        }
        holder.titleView.setText(titles[position]);
        // The tag tells ImageViewTarget which position the view shows now.
        holder.iconView.setImageDrawable(null);
        holder.iconView.setTag(position);
        iconLoader.loadIcon(position, new ImageViewTarget(holder.iconView, position));
        return view;
    }

    final IconLoader iconLoader;

    private final LayoutInflater inflater;

    private final String[] titles;
}
