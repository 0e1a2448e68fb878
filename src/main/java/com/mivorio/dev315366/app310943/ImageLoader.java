/*
 * Loads a drawable resource into an ImageView, downscaled by a power of two. It first reads only
 * the image size, then decodes with a sample size computed against the texture limits.
 */
package com.mivorio.dev315366.app310943;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class ImageLoader
{
	static int maxTextureWidth, maxTextureHeight;

	private static int computeSampleSize(final BitmapFactory.Options options,
			int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		int maxWidth = maxTextureWidth > 0 ? maxTextureWidth : 1024;
		int maxHeight = maxTextureHeight > 0 ? maxTextureHeight : 1024;

		final String limits = "requested max: 1024 x 1024\r\nmax texture size: "
			+ maxWidth + " x " + maxHeight;

		// A texture limit of 1024 or more gives way to the requested size. A smaller limit is
		// kept, so a limit of 512 caps the image at 512 even when 1024 is requested.
		if (1024 <= maxWidth)
			maxWidth = reqWidth;
		if (1024 <= maxHeight)
			maxHeight = reqHeight;

		final String sampleInfo = "image is: " + width + " x " + height;

		// Doubles the sample size until both sides fit. A 4000 x 3000 image against 1024 x 1024
		// tries 2 (2000 x 1500), then 4 (1000 x 750), and returns 4.
		while (height / inSampleSize > maxHeight || width / inSampleSize > maxWidth)
			inSampleSize *= 2;

		return inSampleSize;
	}

	public static void loadResourceBitmap(final ImageView imageView,
			final Resources res, final int resId)
	{
		if (imageView == null)
			return;

		Bitmap bitmap = null;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass fills outWidth and outHeight without allocating pixels. It must
		// run before computeSampleSize reads them.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		int reqWidth = 1024;
		int reqHeight = 1024;
		options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

		final String sampleInfo = "Using sample size: " + options.inSampleSize;

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeResource(res, resId, options);
		// A failed decode leaves the view's current image unchanged.
		if (bitmap != null)
		{
			final String resultInfo = "Loaded bitmap: " + bitmap;
			imageView.setImageBitmap(bitmap);
		}
	}
}
