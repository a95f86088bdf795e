// Small stand-in for ExoPlayer's extension-mediasession (TimelineQueueNavigator), written for this
// project, since the published extension does not fit ExoPlayer 2.14.2.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

/**
 * Queue navigator whose subclass describes each window of the player's timeline.
 */
public abstract class TimelineQueueNavigator implements MediaSessionConnector.QueueNavigator {

    /**
     * The session is taken for the callers' sake; the connector already holds it.
     */
    public TimelineQueueNavigator(MediaSessionCompat mediaSession) {
    }

    /**
     * Unlike ExoPlayer's class, this stub ignores the session and never sets its queue.
     */
    @Override
    public abstract MediaDescriptionCompat getMediaDescription(Player player, int windowIndex);
}
