/*
 * Ranks candidate activities by recent use. Each time the lists change, every candidate's weight
 * is rebuilt from the activity history, and the candidate list is then sorted in place.
 * packageScores is a scratch index from package name to candidate that is cleared and refilled on
 * every call.
 */
package com.mivorio.dev315366.app310943;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ActivityRanker
    implements ListsChangeListener
{

    private ActivityRanker( ActivityList activitylist )
    {
        activities = activitylist;
        packageScores = new HashMap();
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ActivityRanker( ActivityList activitylist, byte byte0 )
    {
        this( activitylist );
    }

    @Override
    public final void onListsChanged( List list, List list1 )
    {
        Map map = packageScores;
        map.clear();
        int i = list.size();
        for( int j = 0; j < i; j++ )
        {
            WeightedResolveInfo weightedresolveinfo2 = (WeightedResolveInfo)list.get( j );
            weightedresolveinfo2.weight = 0.0F;
            // Candidates that share a package name overwrite each other here, so only the last one
            // per package collects history weight.
            map.put( weightedresolveinfo2.resolveInfo.activityInfo.packageName, weightedresolveinfo2 );
        }

        // Newer entries count more: each older entry's weight is damped by a further 0.95.
        float f = 1.0F;
        // Walks the history from its last entry back to its first, and f only drops on a match.
        // For history [A 1.0, B 1.0], B gets 1.0 and A gets 0.95.
        for( int k = -1 + list1.size(); k >= 0; k--)
           {
            WeightedActivity weightedactivity = (WeightedActivity)list1.get( k );
            WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo)map.get( weightedactivity.activity.getPackageName() );
            if( weightedresolveinfo != null )
            {
                weightedresolveinfo.weight = weightedresolveinfo.weight + f * weightedactivity.weight;
                f *= 0.95F;
            }
        }

        Collections.sort( list );
    }

    final ActivityList activities;
    private final Map packageScores;
}
