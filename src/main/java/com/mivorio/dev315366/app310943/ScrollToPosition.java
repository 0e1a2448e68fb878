/*
 * Runnable that scrolls the given ScrollView to x 0 and to Radio48492.trackInfoScrollY, read when
 * it runs.
 */
package com.mivorio.dev315366.app310943;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable
{
	final Radio48492 radio;
	final ScrollView scrollView;
	
	ScrollToPosition(Radio48492 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}

// ScrollToPosition
