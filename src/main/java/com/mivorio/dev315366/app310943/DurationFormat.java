/*
 * Turns a millisecond count into a clock-style duration string and drops any leftover
 * milliseconds.
 */
package com.mivorio.dev315366.app310943;

public final class DurationFormat
{
	static final long[] UNIT_SIZES =
		new long[] { 1024L*1024L*1024L*1024L, 1024L*1024L*1024L, 1024*1024L, 1024L, 1L };
	static final String[] UNIT_NAMES =
		new String[] { "TB", "GB", "MB", "KB", "bytes" };

	public static String formatDuration(final int milliseconds)
	{
		final int seconds = milliseconds / 1000;

		final String hours = String.format("%d", seconds / 3600);
		final String minutes = String.format("%02d", seconds % 3600 / 60);
		final String secs = String.format("%02d", seconds % 60);

		String result;
		// For example, 3725000 ms is 3725 s and gives 1:02:05, while 65000 ms gives 1:05. Anything
		// under one second, or negative, gives 0:00.
		if (seconds >= 3600)
			result = hours + ":" + minutes + ":" + secs;
		else if (seconds > 0)
		{
			result = String.format("%d:%02d", seconds / 60, seconds % 60);
		}
		else
			result = "0:00";

		return result;
	}
}
