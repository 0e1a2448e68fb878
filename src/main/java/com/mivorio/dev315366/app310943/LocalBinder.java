/*
 * Binder that holds a service object through a weak reference. getService returns null once that
 * object has been garbage collected.
 */
package com.mivorio.dev315366.app310943;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class LocalBinder extends Binder
{
	private WeakReference serviceRef;
	private String tag = "LocalBinder";

	public LocalBinder(final Object TheService)
	{
		this.serviceRef = new WeakReference(TheService);
	}

	public Object getService()
	{
		return this.serviceRef.get();
	}

}
