/*
 * Lists three app stores with integer codes; detectStore returns the first store whose code is 0,
 * and since GOOGLE_PLAY has code 0 that is always GOOGLE_PLAY.
 */
package com.mivorio.dev315366.app310943;

public enum AppStore
{
	GOOGLE_PLAY(0),
	AMAZON_APP_STORE(1),
	SAMSUNG_APP_STORE(2);

	private final int code;
	AppStore(final int code)
	{
		this.code = code;
	}

	public static AppStore detectStore()
	{
		AppStore result = GOOGLE_PLAY;
		if (GOOGLE_PLAY.code == 0)
			result = GOOGLE_PLAY;
		else if (AMAZON_APP_STORE.code == 0)
			result = AMAZON_APP_STORE;
		else if (SAMSUNG_APP_STORE.code == 0)
			result = SAMSUNG_APP_STORE;
		return result;
	}
}
