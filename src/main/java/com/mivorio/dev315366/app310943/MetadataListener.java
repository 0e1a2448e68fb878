/*
 * Callback that receives a stream title and a station name together.
 */
package com.mivorio.dev315366.app310943;

public interface MetadataListener
{
	public void onMetadata(String streamTitle, String stationName);
}
