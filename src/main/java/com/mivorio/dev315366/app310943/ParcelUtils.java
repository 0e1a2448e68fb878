/*
 * Writes a map of Parcelable values to a Parcel as a key array followed by a Bundle. It reads them
 * back in the same order into a HashMap, so both methods must keep that order.
 */
package com.mivorio.dev315366.app310943;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ParcelUtils
{
	private static final String[] EMPTY_STRINGS = new String[0];

	@SuppressWarnings("unchecked")
	public static Map readParcelableMap(final Parcel source, final Class cls)
	{
		final Map map = new HashMap();
		if (source != null)
		{
			final String[] keys = source.createStringArray();
			final ClassLoader classLoader = cls.getClassLoader();
			// The class loader of cls lets the bundle recreate values of that type.
			final Bundle bundle = source.readBundle(classLoader);
			// Each value is cast to cls, so a value of another type throws ClassCastException. A
			// key missing from the bundle maps to null.
			for (final String key : keys)
			{
				final Object o = bundle.getParcelable(key);
				final Object item = cls.cast(o);
				map.put(key, item);
			}
		}
		return map;
	}

	public static void writeParcelableMap(final Map map, final Parcel dest)
	{
		if (map == null || map.size() <= 0)
		{
			// An empty key array and an empty Bundle keep the same layout, so readParcelableMap
			// returns an empty map.
			dest.writeStringArray(EMPTY_STRINGS);
			dest.writeBundle(Bundle.EMPTY);
		}
		else
		{
			final Bundle bundle = new Bundle();
			for (final Map.Entry<String, Parcelable> entry : (Set<Map.Entry<String, Parcelable>>)map.entrySet())
			{
				final String key = entry.getKey();
				final Parcelable parcelable = entry.getValue();
				bundle.putParcelable(key, parcelable);
			}

			final Set<String> keys = (Set<String>)map.keySet();
			dest.writeStringArray(keys.toArray(new String[keys.size()]));
			dest.writeBundle(bundle);
		}
	}
}
