package com.mivorio.dev510348.app502658;

/**
 * Receives the stream URL and an alternative that a UrlResolverTask found; either may be null.
 */
public interface UrlResolverCallback {
    void onUrlsResolved(String url, String altUrl);
}
