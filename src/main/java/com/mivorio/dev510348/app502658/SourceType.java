package com.mivorio.dev510348.app502658;

/**
 * Where an item plays from. The track types arrays name these constants in any letter case.
 */
public enum SourceType {
    URI,
    ASSET,
    STREAM,
    FEED;

    public boolean isLiveStream() {
        return this == STREAM;
    }

    public boolean isLocal() {
        return this == ASSET;
    }
}
