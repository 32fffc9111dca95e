/*
 * Null-tolerant equality checks: two nulls are equal, a null and a non-null are not, and otherwise
 * equals decides.
 */
package com.mivorio.dev510348.app502658;

public final class EqualityUtils {
    public static boolean isEqual(Object obj1, Object obj2) {
        if(obj1 == null) return obj2 == null;
        return obj1.equals(obj2);
    }

    public static boolean isEqual(long long1, long long2) {
        return long1 == long2;
    }
}
