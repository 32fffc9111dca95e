/*
 * Declares isActive, one query for whether an implementing object is still active.
 */
package com.mivorio.dev510348.app502658;

public interface Stoppable {
    public boolean isActive();
}
