package com.mivorio.dev315366.app310943;

import android.app.Activity;
import android.view.View;

/** Lets a provider that could not show an ad hand over to the next network of the chain. */
public interface AdFallbackListener {
	void resetFallbackIndex();

	void getNextFallbackNetwork(Activity activity, View addButtonView);
}
