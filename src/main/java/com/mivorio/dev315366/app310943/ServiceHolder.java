package com.mivorio.dev315366.app310943;

/** Holds the target that UpdateRunnable brings up to date. */
final class ServiceHolder {
	interface Target {
		void updateState();

		void refreshView();
	}

	final Target target;

	ServiceHolder(Target target) {
		this.target = target;
	}
}
