package com.mivorio.dev315366.app310943;

import android.view.View;

final class AdContainerFinder {
	/** The ad container with the given id in the view's window, or null. */
	static View findContainer(View view, int containerId) {
		return containerId == 0 ? null : view.getRootView().findViewById(containerId);
	}
}
