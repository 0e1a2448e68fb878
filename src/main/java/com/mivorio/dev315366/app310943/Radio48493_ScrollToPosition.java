/*
 * Runnable that scrolls the given ScrollView to x 0 and to Radio48493.scrollY, read when it runs
 * rather than when it is built.
 */
package com.mivorio.dev315366.app310943;

import android.widget.ScrollView;

final class Radio48493_ScrollToPosition implements Runnable
{
	final Radio48493 radio;
	final ScrollView scrollView;
	
	Radio48493_ScrollToPosition(Radio48493 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.scrollY);
	}
}

// Radio48493_ScrollToPosition
