/*
 * Extends the base list adapter so each row view it returns gets a background drawable chosen from
 * the row's position and the row count. This lets grouped lists draw top, middle, bottom or
 * single-row panels.
 */
package com.mivorio.dev315366.app310943;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class BackgroundListAdapter extends BaseListAdapter
{
	public BackgroundListAdapter(Context context)
	{
		super(context);
	}

	private boolean firstGroup;
	private int styleMode = 0;
	private int cornerMode = 3;
	private int defaultBackgroundRes = R.drawable.dash_list_selector_holo_light_000;
	private int stretchedTopRes = R.drawable.selector_panel_list_top_when_stretched_000;
	private int stretchedMiddleRes = R.drawable.selector_panel_list_middle_when_stretched_000;
	private int singleItemRes = R.drawable.selector_panel_list_single_000;
	private int topItemRes = R.drawable.selector_panel_list_top_000;
	private int middleItemRes = R.drawable.selector_panel_list_middle_000;
	private int bottomItemRes = R.drawable.selector_panel_list_bottom_000;

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		view = super.getView(position, view, parent);
		
		if (view != null)
		{
			// A styleMode or cornerMode of 0 turns shaping off, so every row gets the plain
			// selector. Otherwise firstGroup picks stretched top and middle panels, with no bottom
			// piece.
			if (this.styleMode == 0 || this.cornerMode == 0)
				view.setBackgroundResource(this.defaultBackgroundRes);
			else if (this.firstGroup)
			{
				if (position == 0)
					view.setBackgroundResource(this.stretchedTopRes);
				else
					view.setBackgroundResource(this.stretchedMiddleRes);
			}
			else
			{
				if (position == 0)
				{
					// This is tested before the last-row case because in a one-row list position 0
					// is also the last row. A three-row list gets top, middle, bottom.
					if (super.getCount() == 1)
						view.setBackgroundResource(this.singleItemRes);
					else
						view.setBackgroundResource(this.topItemRes);
				}
				else if (position == super.getCount() - 1)
					view.setBackgroundResource(this.bottomItemRes);
				else
					view.setBackgroundResource(this.middleItemRes);
			}
		}
		return view;
	}
}
