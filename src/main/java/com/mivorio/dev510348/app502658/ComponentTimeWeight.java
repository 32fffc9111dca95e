/*
 * Holds an immutable value that ties a component name to a time and a float weight, with value
 * equality, a matching hash and a readable form. The String constructor parses a flattened
 * component name. A string that ComponentName cannot unflatten leaves component null, and both
 * equals and hashCode handle that case.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {
    public final ComponentName component;

    public final long time;

    public final float weight;

    public ComponentTimeWeight(ComponentName ca, long t, float w) {
        this.component = ca;
        this.time = t;
        this.weight = w;
    }
    
    public ComponentTimeWeight(String pm, long t, float w) {
    	this(ComponentName.unflattenFromString(pm), t, w);
    }

    /**
     * Two instances are equal only when the components match (two nulls count as a match), the
     * times match and the weight bit patterns match.
     */
    public final boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (o == null) {
                result = false;
            } else if (getClass() != o.getClass()) {
                result = false;
            } else {
            	ComponentTimeWeight other = (ComponentTimeWeight) o;
                if (this.component == null) {
                    if (other.component != null) {
                        result = false;
                    }
                } else {
                    if (!this.component.equals(other.component)) {
                        result = false;
                    }
                }
                if (this.time != other.time) {
                    result = false;
                } else {
                    // Weights are compared by bit pattern, as Float.equals does, so NaN equals NaN
                    // and 0.0f differs from -0.0f.
                    if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    public final int hashCode() {
        int hashCode;
        if (this.component == null) {
            hashCode = 0;
        } else {
            hashCode = this.component.hashCode();
        }
        // Combines the same fields that equals uses, with 31 as the multiplier. Time folds its
        // high and low 32 bits together and weight contributes its raw bits, so equal objects get
        // equal hashes.
        return (((((hashCode + 31) * 31) + ((int) (this.time ^ (this.time >>> 32)))) * 31)
                + Float.floatToIntBits(this.weight));
    }

    public final String toString() {
        StringBuilder tempStringBuilder = new StringBuilder();
        // The weight is printed through BigDecimal, which gives the exact decimal of the float
        // widened to double; for example, 0.1f prints as 0.100000001490116119384765625.
        return tempStringBuilder.append("[").append(new StringBuilder().append("; activity:").append(this.component).toString()).append(new StringBuilder().append("; time:").append(this.time).toString())
        		.append(new StringBuilder().append("; weight:").append(new BigDecimal((double)this.weight)).toString()).append("]").toString();
    }
}
