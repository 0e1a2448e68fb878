/*
 * Static helpers for file paths and file reading. They resolve a relative path against a base
 * file's folder, check storage state and whether a file exists, and load a file's bytes into
 * memory. openFileStream reads through readStreamBytes and turns any IOException into an unchecked
 * throw through rethrow.
 */
package com.mivorio.dev315366.app310943;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils
{
	public static String resolvePath(final String path, final String basePath)
	{
		String tempPath = "";
		if (path != null)
		{
			if (isFileUrl(path))
				return path;

			tempPath = basePath;
			if (tempPath == null)
				tempPath = "";

			// Keeps only the folder part of basePath. For example, path b.mp3 with base
			// /music/list.m3u gives /music/b.mp3, while a base with no separator after index 0
			// gives an empty string.
			final int last = tempPath.lastIndexOf(File.separator);
			if (last > 0)
				tempPath = tempPath.substring(0, last);
			else
				tempPath = "";

			if (tempPath != null && tempPath.length() > 0)
				tempPath += File.separator + path;
		}
		return tempPath;
	}

	public static boolean isFileUrl(final String path)
	{
		// The length check guards substring(0, 5), and the prefix match ignores case.
		return path != null && path.length() > 4 && "file:".equalsIgnoreCase(path.substring(0, 5));
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable()
	{
	    final String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state))
	    	return true;
	    return false;
	}
	/* Checks if external storage is available to at least read */
	public static boolean isExternalStorageAvailable()
	{
	    final String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
	    	return true;
	    return false;
	}
	public static boolean fileExists(final String filename)
	{
		boolean exists = false;
		if (filename != null && filename.length() > 0)
		{
			String correctedName = filename.replaceFirst("file://", "/");
			final File file = new File(correctedName);
			exists = file.exists();
		}
		return exists;
	}

	public static String withTrailingSeparator(final String path)
	{
		String result = path;
		if (result != null)
		{
			// A separator is added only when one is not already the final character. An empty
			// string stays empty because both sides equal -1, and null becomes the separator
			// alone.
			if (result.lastIndexOf(File.separatorChar) != result.length() - 1)
				result += File.separator;
		}
		else
			result = File.separator;
		return result;
	}

	static ByteArrayInputStream openFileStream(final String path, final int readLimit)
	{
		try
		{
			// A null path returns null. The file stream is closed in finally even when reading
			// fails.
			ByteArrayInputStream result = null;
			if (path != null)
			{
				final FileInputStream stream = new FileInputStream(path);
				try
				{
					result = new ByteArrayInputStream(readStreamBytes(stream, readLimit));
				}
				finally
				{
					stream.close();
				}
			}
			return result;
		}
		catch (IOException e)
		{
			throw FileUtils.<RuntimeException>rethrow(e);
		}
	}

	private static byte[] readStreamBytes(final InputStream stream, final int readLimit) throws IOException
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final byte[] buffer = new byte[0x2000];
		int bytesRead;
		while ((bytesRead  = stream.read(buffer)) != -1)
		{
			bytes.write(buffer, 0, bytesRead);
			if (readLimit > 0)
			{
				// A readLimit of 0 or less reads to the end. Otherwise the limit is checked after
				// each 8 KB chunk, so up to 8191 extra bytes may be kept.
				if (bytes.size() >= readLimit)
					break;
			}
		}

		return bytes.toByteArray();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
	{
		// Because of erasure the cast does nothing at run time, so the original checked exception
		// propagates. The RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
