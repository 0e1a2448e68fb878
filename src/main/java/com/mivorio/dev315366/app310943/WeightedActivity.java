/*
 * Holds a value pairing an activity component with a time and a float weight, all in final public
 * fields. equals and hashCode are built from all three fields, and toString prints them.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class WeightedActivity {

    public final ComponentName activity;
    public final long time;
    public final float weight;

    public WeightedActivity(ComponentName c, long t, float w) {
        activity = c;
        time = t;
        weight = w;
    }

    /**
     * unflattenFromString returns null for a string it cannot parse, so activity may be null,
     * which equals and hashCode both allow for.
     */
    public WeightedActivity(String s, long t, float w) {
        this(ComponentName.unflattenFromString(s), t, w);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (getClass() != o.getClass()) {
            return false;
        } else {
            WeightedActivity wa = (WeightedActivity) o;
            if (activity == null) {
                if (wa.activity != null) {
                    return false;
                }
            } else if (!activity.equals(wa.activity)) {
                return false;
            }
            if (time != wa.time) {
                return false;
            } else if (Float.floatToIntBits(weight) != Float.floatToIntBits(wa.weight)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((activity == null) ? 0 : activity.hashCode());
        // Folds the long into an int. For example, time 4294967301 (2^32 + 5) gives 5 ^ 1 = 4.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(activity);
        builder.append("; time:").append(time);
        // BigDecimal prints the float's exact binary value, so 0.1f appears as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }
}
