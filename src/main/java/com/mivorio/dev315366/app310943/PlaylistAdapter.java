/*
 * Backs a list with one row per track of a playlist that setPlaylist may swap at any time. A null
 * playlist gives zero rows and null items. getView reuses a recycled row or inflates rowLayoutRes,
 * then fills title_text and description_text when the layout has them.
 */
package com.mivorio.dev315366.app310943;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Rows of a playlist: title (or the uri without one) and description; the current track's title is bold. */
public class PlaylistAdapter extends BaseAdapter
{
    private final LayoutInflater inflater;
    private final int rowLayoutRes;
    private Playlist playlist;

    public PlaylistAdapter(final Context context, final Playlist playlist, final int rowLayoutRes)
    {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    public void setPlaylist(final Playlist playlist)
    {
        this.playlist = playlist;
        // Without this the list would keep drawing rows from the old playlist's count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(final int position)
    {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(final int position)
    {
        // The position is the id, so ids follow row order, not track identity.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final View row = convertView != null ? convertView : inflater.inflate(rowLayoutRes, parent, false);
        final AudioItem item = getItem(position);
        final TextView title = (TextView) row.findViewById(R.id.title_text);
        final TextView description = (TextView) row.findViewById(R.id.description_text);
        if (title != null)
        {
            final String text = item == null ? null : item.getTitle();
            // A null or empty title falls back to the uri, so a track with title "" shows its uri.
            title.setText(text == null || text.length() == 0 ? (item == null ? null : item.getUri()) : text);
            // isCurrentIndex also checks the range, so a current index of -1 leaves every row
            // normal.
            title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (description != null)
            description.setText(item == null ? null : item.getDescription());
        return row;
    }
}
