/*
 * Acts on stream info. A missing or offline stream becomes an error message; otherwise playback
 * starts unless the service has been released.
 */
package com.mivorio.dev510348.app502658;

final class AudioServiceStreamCallback implements StreamInfoListener {
    final AudioService service;

    AudioServiceStreamCallback(AudioService service) {
        this.service = service;
    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo) {
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            service.showError(service.getString(R.string.error_accessing_audio_file));
        } else if (!streamInfo.isOnline()) {
            service.showError(service.getString(R.string.shoutcast_stream_offline));
        } else {
            if (!service.released) {
                // The status runnable is posted 100 ms ahead and the timer is started before
                // startPlayback, with state set to Stopped first.
                service.handler.postDelayed(service.statusRunnable, 100L);
                service.timer.start();
                service.state = PlaybackState.Stopped;
                service.startPlayback();
            } else {
                service.showError(service.getString(R.string.error_accessing_audio_file));
            }
        }
    }
}
