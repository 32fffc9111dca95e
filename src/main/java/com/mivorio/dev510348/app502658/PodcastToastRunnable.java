package com.mivorio.dev510348.app502658;

import android.widget.Toast;

final class PodcastToastRunnable
  implements Runnable
{
  final Podcast14648 podcast;
  
  PodcastToastRunnable(Podcast14648 podcast)
  {
    this.podcast = podcast;
  }
  
  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
    Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
