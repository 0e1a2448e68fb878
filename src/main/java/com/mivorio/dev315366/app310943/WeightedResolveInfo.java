/*
 * Pairs a ResolveInfo with a mutable float weight. Ordering, equality and hashing look only at the
 * weight's bit pattern, never at the ResolveInfo, apart from the class check in equals.
 */
package com.mivorio.dev315366.app310943;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * A wrapper class for ResolveInfo which is aware of a weight.
 * Instances sort by descending weight.
 */
public final class WeightedResolveInfo implements Comparable {
    final ActivityList owner;

    public WeightedResolveInfo(ActivityList owner, ResolveInfo resolveInfo) {
        this.owner = owner;
        this.resolveInfo = resolveInfo;
    }

    public final ResolveInfo resolveInfo;
    public float weight;

    @Override
    public final int compareTo(final Object o) {
        WeightedResolveInfo other = (WeightedResolveInfo)o;
        // Example: this weight is 2.0f (bits 0x40000000) and the other is 1.0f (0x3F800000). The
        // result is negative, so the heavier item sorts first.
        return Float.floatToIntBits(other.weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        WeightedResolveInfo other = (WeightedResolveInfo)obj;
        // Two entries with equal weights are equal even if they wrap different ResolveInfo
        // objects.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 31 + Float.floatToIntBits(weight);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString()).append("; ");
        // BigDecimal prints the float's exact binary value, so 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }
}
