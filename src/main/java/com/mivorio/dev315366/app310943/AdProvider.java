package com.mivorio.dev315366.app310943;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network in the fallback chain. Every member answers "nothing to show" until a network
 * overrides it; AdFallbackChain sets the listener and the flag on the provider it picks.
 */
public abstract class AdProvider {
	AdFallbackListener fallbackListener;
	boolean fallbackEnabled;

	void onActivityCreate(Activity activity) {
	}

	void onActivityStart(Activity activity) {
	}

	void onActivityResume(Activity activity) {
	}

	protected int getAdWidth() {
		return 0;
	}

	protected int getAdHeight() {
		return 0;
	}

	protected int getContainerViewId() {
		return 0;
	}

	protected int getAdLayoutId() {
		return 0;
	}

	protected boolean isReady() {
		return false;
	}

	protected boolean isAvailable() {
		return false;
	}

	protected boolean attach(Activity activity, View view) {
		return false;
	}

	protected boolean showAd(Activity activity, View container) {
		return false;
	}

	public boolean init(Activity activity) {
		return false;
	}

	public boolean load(Activity activity, ViewGroup parent, AdEventListener listener) {
		return false;
	}

	public boolean attachAd(Activity activity, ViewGroup container, AdOptions adOptions) {
		return false;
	}

	public boolean canShow(Activity activity) {
		return false;
	}
}
