/*
 * Folds an object into a running hash with multiplier 37. It recurses into array elements so
 * arrays hash by content, and null just multiplies by 37.
 */
package com.mivorio.dev315366.app310943;

import java.lang.reflect.Array;

public final class HashHelper
{
	public static int combineHash(int hash, final Object item)
	{
		if (item == null)
			hash = hash * 37;
		else if (item.getClass().isArray())
		{
			final int len = Array.getLength(item);
			for (int i = 0; i < len; ++i)
				hash = combineHash(hash, Array.get(item, i));
		}
		else
			hash = hash * 37 + item.hashCode();
		return hash;
	}
}
