/*
 * Task type that adds nothing to Cancellable's single cancel method.
 */
package com.mivorio.dev510348.app502658;

public interface CancellableTask extends Cancellable {
}
