package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the stream URL behind a live-stream item: a .pls or .m3u playlist is fetched and its
 * first two entries become the URL and the alternative; any other address is the stream itself.
 * The callback gets nulls when the playlist cannot be read.
 */
final class UrlResolverTask extends AsyncTask implements CancellableTask {
    private UrlResolverCallback callback;

    UrlResolverTask(UrlResolverCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String address = (String) params[0];
        String path = address.toLowerCase();
        if (!path.endsWith(".pls") && !path.endsWith(".m3u")) {
            return new String[] {address, null};
        }
        List<String> urls = new ArrayList<String>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // .pls entries read File1=..., .m3u entries are bare lines; comments start with #.
                    if (line.regionMatches(true, 0, "File", 0, 4) && line.indexOf('=') > 0) {
                        urls.add(line.substring(line.indexOf('=') + 1).trim());
                    } else if (line.startsWith("http://") || line.startsWith("https://")) {
                        urls.add(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            // reported as no URL
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new String[] {urls.size() > 0 ? urls.get(0) : null, urls.size() > 1 ? urls.get(1) : null};
    }

    @Override
    protected final void onCancelled() {
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        String[] urls = (String[]) obj;
        if (!isCancelled() && this.callback != null) {
            this.callback.onUrlsResolved(urls[0], urls[1]);
        }
    }
}
