package com.mivorio.dev315366.app310943;

import java.util.ArrayList;
import java.util.List;

/** The share chooser's candidate activities and its choice history, which ActivityRanker orders. */
final class ActivityList {
	final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();
	final List<WeightedActivity> history = new ArrayList<WeightedActivity>();
}
