// Small stand-in for ExoPlayer's extension-mediasession (MediaSessionConnector), written for this
// project, since the published extension does not fit ExoPlayer 2.14.2.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;

/**
 * Keeps a MediaSessionCompat in step with a Player: playback state, position and metadata of the
 * current window are set once on setPlayer and again on every player event.
 */
public class MediaSessionConnector {

    /**
     * Describes the media of a window; the connector turns it into session metadata.
     */
    public interface QueueNavigator {
        MediaDescriptionCompat getMediaDescription(Player player, int windowIndex);
    }

    private final MediaSessionCompat mediaSession;
    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            update();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            update();
        }
    };
    @Nullable
    private Player player;
    @Nullable
    private QueueNavigator queueNavigator;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        // ExoPlayer's MediaSessionConnector sets a callback on the session here, so play, pause
        // and stop from controllers reach the player; this stub sets none.
        this.mediaSession = mediaSession;
    }

    public void setQueueNavigator(@Nullable QueueNavigator queueNavigator) {
        this.queueNavigator = queueNavigator;
    }

    /**
     * Moves the listener from the old player to the new one; null only detaches.
     */
    public void setPlayer(@Nullable Player player) {
        if (this.player != null) {
            this.player.removeListener(listener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(listener);
            update();
        }
    }

    private void update() {
        int state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case Player.STATE_READY:
                state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                break;
            case Player.STATE_ENDED:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            default:
                state = PlaybackStateCompat.STATE_NONE;
        }
        // Speed is fixed at 1 in this stub, whereas ExoPlayer's connector reports a speed taken
        // from the player's playback parameters.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, player.getCurrentPosition(), 1f)
                .build());
        if (queueNavigator != null) {
            MediaDescriptionCompat description = queueNavigator.getMediaDescription(player, player.getCurrentWindowIndex());
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, description.getMediaId())
                    .putText(MediaMetadataCompat.METADATA_KEY_TITLE, description.getTitle())
                    .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, description.getTitle())
                    .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, description.getSubtitle())
                    .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, description.getDescription())
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, description.getIconBitmap())
                    .build());
        }
    }
}
