/*
 * Ad provider with no behaviour. Width and height are zero, and init, attach, load and isReady all
 * return false, so nothing is ever reported as loaded or ready.
 */
package com.mivorio.dev315366.app310943;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdController extends AdProvider
{
	@Override
	protected int getAdWidth()
	{
		return 0;
	}

	@Override
	protected int getAdHeight()
	{
		return 0;
	}

	@Override
	public boolean init(Activity activity)
	{
		return false;
	}

	@Override
	protected boolean attach(Activity activity, View view)
	{
		return false;
	}

	@Override
	public boolean load(Activity activity, ViewGroup viewGroup, AdEventListener listener)
	{
		return false;
	}

	@Override
	protected boolean isReady()
	{
		return false;
	}
}
