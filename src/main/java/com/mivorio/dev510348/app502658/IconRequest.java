/*
 * One pending icon load: an index into the loader's typed array and the target that receives the
 * drawable.
 */
package com.mivorio.dev510348.app502658;

final class IconRequest {
    final IconArrayLoader loader;
    public int iconId;
    public DrawableTarget target;

    private IconRequest(IconArrayLoader loader) {
        this.loader = loader;
    }

    IconRequest(IconArrayLoader loader, byte b) {
        this(loader);
    }
}
