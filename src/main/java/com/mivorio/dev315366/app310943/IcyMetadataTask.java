package com.mivorio.dev315366.app310943;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the stream once and reads the icy-name header and the first ICY metadata block. It then
 * hands StreamTitle and the station name to the listener.
 */
final class IcyMetadataTask extends AsyncTask
{
	private MetadataListener listener;
	private long timeoutMillis;
	private boolean stopped = false;
	private long lastReadTime, startTime;
	private String streamUrl;

	public IcyMetadataTask(MetadataListener listener, long timeoutMillis)
	{
		this.listener = listener;
		this.timeoutMillis = timeoutMillis;
	}

	public void clearListener()
	{
		this.listener = null;
	}

	public String getStreamUrl()
	{
		return streamUrl != null ? streamUrl : "";
	}

	/**
	 * Only urls[0] is used. A bad URL or an I/O error returns whatever fields were already set,
	 * which are empty strings by default.
	 */
	private MetadataResult fetchMetadata(String... urls)
	{
		final MetadataResult result = new MetadataResult();

		InputStream inputStream = null;
		try {
			streamUrl = urls[0];

			startTime = System.currentTimeMillis();

			// Open connection to the stream remoteUrl
			URL remoteUrl = new URL(streamUrl);
			URLConnection con = remoteUrl.openConnection();
			// Ask for icy meta data
			con.setRequestProperty("Icy-MetaData", "1");
			con.setRequestProperty("Connection", "close");
			con.setRequestProperty("Accept", "*/*");
			con.connect();

			// Get info returned from remoteUrl
			Map<String, List<String>> headers = con.getHeaderFields();
			inputStream = new BufferedInputStream(con.getInputStream());

			// Does this store contain the header icy-name?
			if (headers.containsKey("icy-name")) {
				// If so grab the name
				result.stationName = headers.get("icy-name").get(0);
			}

			// Does the store have the header icy-metaint ?
			int metaDataOffset = -1;
			if (headers.containsKey("icy-metaint")) {
				// Extract the meta data interval value
				metaDataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));
			} else {
				final List<String> icyHeaders = new ArrayList<String>(
						PrimaryTypeList.entries.size() + SecondaryTypeList.entries.size()
						+ ExtraTypeList.entries.size() + FallbackTypeList.entries.size());
				icyHeaders.addAll(PrimaryTypeList.entries);
				icyHeaders.addAll(SecondaryTypeList.entries);
				icyHeaders.addAll(ExtraTypeList.entries);
				icyHeaders.addAll(FallbackTypeList.entries);
				// On a match the task stops without reading the body.
				if (HttpFetcher.matchesAny(con, icyHeaders))
				{
					stopped = true;
					return result;
				}

				// read the header text up to the blank line that ends it
				final BoundedCharBuffer str = new BoundedCharBuffer(4096);
				int value;
				final long headerReadStartTime = System.currentTimeMillis();
				int readCount = 0;
				while ((value = inputStream.read()) != -1)
				{
					str.append((char) value);
					if (str.endsWith("\r\n\r\n"))
						break;

					if (isCancelled()) {
						return result;
					}
					// The clock is read only once every 32768 bytes, to keep the per-byte loop
					// cheap. A negative elapsed time also stops the read.
					if (readCount++ > 32768)
					{
						readCount = 0;
						final long now = System.currentTimeMillis();
						final long dt = now - headerReadStartTime;
						if (dt < 0 || dt >= timeoutMillis)
						{
							stopped = true;
							return result;
						}
					}
				}

				// Get the meta data interval value from the header text we've read
				Matcher m = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n").matcher(str.toString());
				if (m.find()) {
					metaDataOffset = Integer.parseInt(m.group(2));
				}
			}

			// If metaDataOffset is -1 the stream does not return meta data
			if (metaDataOffset == -1) {
				stopped = true;
				return result;
			}

			lastReadTime = System.currentTimeMillis();

			int nextInt;
			int intCount = 0;
			// metaDataOffset is the count of audio bytes before the length byte, and the length
			// byte counts 16-byte blocks. Example: with metaint 8192 and a length byte of 2,
			// metaDataLength is 32 and bytes 8194 to 8225 are collected. A length byte of 0 ends
			// the loop with no data.
			int metaDataLength = 4080; // 4080 is the max length
			boolean inData = false;
			final StringBuilder incomingData = new StringBuilder(4080);
			while ((nextInt = inputStream.read()) != -1) {
				++intCount;

				// Check if we have reached the beginning of the meta data
				if (intCount ==	metaDataOffset + 1) {
					// Read in the metadata length byte
					metaDataLength = nextInt * 16; // Length is count of 16 byte blocks
				}

				inData = intCount > metaDataOffset + 1 && intCount <= metaDataOffset + 1 + metaDataLength;

				// Check if we are in the meta data
				if (inData) {
					// Append the next byte to the incoming data
					if (nextInt != 0)
						incomingData.append((char)nextInt);
				}

				// stop if done reading interval...
				if (intCount > metaDataOffset + metaDataLength || isCancelled())
					break;
			} // while ((nextInt = inputStream.read()) != -1) {

			// Set the stream title from the meta data
			final Map<String, String> m = parseMetadata(incomingData.toString());
			if (m.containsKey("StreamTitle")) {
				result.streamTitle = m.get("StreamTitle");
				result.streamTitle = result.streamTitle.trim();
			}
		}
		catch (MalformedURLException e)
		{
		}
		catch (IOException e)
		{
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Splits on ';' and keeps only parts of the exact form Key='value'. A repeated key keeps its
	 * last value.
	 */
	private static Map parseMetadata(String metaString)
	{
		final Map<String, String> metaData = new HashMap<String, String>();
		final String[] metaParts = metaString.split(";");
		final Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
		for (int ii = 0; ii < metaParts.length; ++ii)
		{
			Matcher m = p.matcher(metaParts[ii]);
			if (m.find())
			{
				metaData.put(m.group(1), m.group(2));
			}
		}
		return metaData;
	}

	/**
	 * Drops the listener and the URL so that a cancelled task reports nothing.
	 */
	@Override
	protected void onCancelled()
	{
		this.listener = null;
		this.streamUrl = "";
		this.lastReadTime = 0;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return (Object)this.fetchMetadata((String[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// A null result is reported as two empty strings.
		if (!isCancelled())
		{
			if (listener != null)
			{
				final MetadataResult md = (MetadataResult)result;
				if (md != null)
					listener.onMetadata(md.streamTitle, md.stationName);
				else
					listener.onMetadata("", "");
			}
		}
	}
}
