/*
 * Holds a stream title and a station name, both starting as empty strings.
 */
package com.mivorio.dev315366.app310943;

final class MetadataResult
{
	String streamTitle;
	String stationName;

	MetadataResult()
	{
		streamTitle = "";
		stationName = "";
	}
}
