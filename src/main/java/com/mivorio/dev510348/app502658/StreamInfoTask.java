/*
 * Every I/O or parse failure becomes StreamInfo.empty(), so the listener gets a value rather than
 * an exception. A task cancelled before it finishes delivers nothing.
 */
package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a stream's status page (7.html beside the stream URL) in the background and hands the
 * StreamInfo it holds to the callback on the main thread.
 */
public final class StreamInfoTask extends AsyncTask implements CancellableTask {
    private StreamInfoListener callback;

    public StreamInfoTask(StreamInfoListener callback) {
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String streamUrl = (String) params[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(streamUrl), "7.html").openConnection();
            // Ten-second limits on connecting and on each read keep a silent server from holding
            // the background thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // ISO-8859-1 maps each byte to exactly one char, so any byte sequence decodes without
            // error.
            Reader reader = new InputStreamReader(connection.getInputStream(), "ISO-8859-1");
            try {
                return parse(streamUrl, reader);
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            return StreamInfo.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The fields stand between the body tags. A page without them, or with fewer than seven
     * fields, gives StreamInfo.empty().
     */
    static StreamInfo parse(String streamUrl, Reader reader) throws IOException {
        // Holds the last eight lowercased chars, enough for the seven-char closing tag. Tags
        // therefore match in any case, while body keeps the original chars.
        CharRingBuffer window = new CharRingBuffer(8);
        StringBuilder body = null;
        int c;
        while ((c = reader.read()) != -1) {
            window.addLast(Character.toLowerCase((char) c));
            if (body == null) {
                if (window.endsWith("<body>")) {
                    body = new StringBuilder();
                }
            } else {
                body.append((char) c);
                if (window.endsWith("</body>")) {
                    // The closing tag's seven chars were appended before it was recognised, so
                    // they are cut off again.
                    body.setLength(body.length() - "</body>".length());
                    break;
                }
            }
        }
        // Without an opening tag nothing was collected. A missing closing tag simply takes
        // everything up to the end of the stream.
        if (body == null) {
            return StreamInfo.empty();
        }
        // The song title is last and may itself hold commas.
        String[] f = body.toString().split(",", 7);
        // For example, 5,1,10,100,4,128,Song, Live gives seven parts with the title Song, Live;
        // six fields or fewer give empty().
        if (f.length < 7) {
            return StreamInfo.empty();
        }
        return new StreamInfo(streamUrl, Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
                Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()), Integer.parseInt(f[4].trim()),
                Integer.parseInt(f[5].trim()), f[6].trim());
    }

    @Override
    protected final void onCancelled() {
        // Dropping the callback keeps a cancelled task from reaching the screen.
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        if (!isCancelled() && this.callback != null) {
            this.callback.onStreamInfo((StreamInfo) obj);
        }
    }
}
