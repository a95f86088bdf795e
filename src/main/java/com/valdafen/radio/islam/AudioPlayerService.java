/*
 * Runs radio playback as a started and bound service. Each start intent carries a Radio and the
 * station list, and from them onStartCommand builds an ExoPlayer, a media notification and a media
 * session around the station's URL. The notification listener makes the service foreground when
 * the notification is posted; when it is removed, the listener releases the player and stops the
 * service. onDestroy releases the session, the connector and the player. Bound clients reach the
 * instance through MyBinder and register a CallBack, which receives each playback state change.
 * The media source type is inferred from the stream URL, and DASH and SmoothStreaming manifests go
 * through their own HTTP-backed factory.
 */
package com.valdafen.radio.islam;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.valdafen.radio.islam.pojo.Radio;

import java.util.ArrayList;
import java.util.Objects;

public class AudioPlayerService extends Service {
    /**
     * Set in onCreate, so it is ready before onStartCommand uses it to build the player, the
     * factories and the notification.
     */
    Context context;
    private SimpleExoPlayer player;
    /**
     * Station being played. The notification adapter and the queue navigator read it each time
     * they are called, so replacing it changes the name, band and logo they report next.
     */
    Radio radioStation;
    /**
     * Handed back to MainActivity under radio_array in the intent that runs when the notification
     * is tapped.
     */
    private ArrayList<Radio> radioList;
    private PlayerNotificationManager playerNotificationManager;

    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;
    /**
     * Data source for HLS, progressive streams and DASH/SS chunks. It is created in onStartCommand
     * before buildMediaSource reads it.
     */
    DefaultDataSourceFactory mediaDataSourceFactory;
    int processId;


    /**
     * Receives the ExoPlayer playback state constant, such as buffering, ready or ended, on each
     * change.
     */
    public interface CallBack {
        void onAudioPlayerStateChanged(int playerState);
    }


    /**
     * Null until a bound client calls setCallBack.
     */
    private CallBack mCallBack;
    private MyBinder mLocalBinder = new MyBinder();
    /**
     * A client in the same process casts the IBinder returned by onBind to this type and calls
     * getService() to reach the running instance.
     */
    class MyBinder extends Binder {
        AudioPlayerService getService() {
            return AudioPlayerService.this;

        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null in the intent, in its extras or in the station fields used below ends in the
        // catch, which releases what was built and stops the service. Because of START_STICKY, the
        // system may restart the service with a null intent; intent.getExtras() then throws, and
        // the service stops itself again instead of playing.
        try {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    if (key.equals("stop")) {
                        this.onDestroy();
                    }
                }
            }
            // Objects.requireNonNull turns missing extras into the NullPointerException handled
            // below.
            radioStation = (Radio) Objects.requireNonNull(intent.getExtras()).get("radio");
            radioList = intent.getParcelableArrayListExtra("radio_array");
            processId = intent.getExtras().getInt("processId");
            player = new SimpleExoPlayer.Builder(context).build();
            mediaDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, getString(R.string.app_name)));
            MediaSource mediaSource = buildMediaSource(Uri.parse(radioStation.getUrl()));
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
            // WAKE_MODE_NETWORK holds wake and Wi-Fi locks during playback, so the stream keeps
            // running with the screen off.
            player.setWakeMode(C.WAKE_MODE_NETWORK);

            // Forwards each state change to the bound client. The catch absorbs the exception
            // thrown when no client has registered, so playback continues without one.
            Player.EventListener eventListener = new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    try {
                        mCallBack.onAudioPlayerStateChanged(playbackState);
                    } catch (Exception e) {

                    }

                }
            };

            player.addListener(eventListener);


            PlayerNotificationManager.NotificationListener notificationListener = new PlayerNotificationManager.NotificationListener() {
                @Override
                public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                    // Posting the notification makes this a foreground service, which keeps it
                    // running after the app leaves the screen.
                    startForeground(notificationId, notification);
                }
                @Override
                public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                    // When the notification is removed, the player is released and the service
                    // stops, which leads to onDestroy.
                    if (player != null) {
                        player.release();
                    }
                    stopForeground(true);
                    stopSelf();
                }
            };

            // Uses channel playback_channel and notification id 1. The adapter supplies the title,
            // text, tap intent and icon from the current radioStation.
            playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(
                    context,
                    "playback_channel",
                    R.string.playback_channel_name,
                   1,
                    new PlayerNotificationManager.MediaDescriptionAdapter() {
                        @Override
                        public String getCurrentContentTitle(Player player) {
                            return radioStation.getName();
                        }

                        @Nullable
                        @Override
                        public PendingIntent createCurrentContentIntent(Player player) {
                            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of
                            // stacking a new one. FLAG_UPDATE_CURRENT refreshes the extras of an
                            // existing PendingIntent with request code 1.
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putParcelableArrayListExtra("radio_array", radioList);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            return PendingIntent.getActivity(context,
                                    1,
                                    intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        @Nullable
                        @Override
                        public String getCurrentContentText(Player player) {
                            return radioStation.getBand();
                        }

                        @Nullable
                        @Override
                        public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                            // The one-element array lets the Glide target write back. The method
                            // returns the bundled common drawable unless the target is filled
                            // before into() returns; a logo that arrives later reaches the
                            // notification through the callback.
                            final Bitmap[] myBitmap = {BitmapFactory.decodeResource(context.getResources(), R.drawable.common)};
                            Glide.with(context.getApplicationContext())
                                    .asBitmap()
                                    .load(radioStation.getLogo())
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            myBitmap[0] = resource;
                                            // The logo arrives after the placeholder was returned, so hand it over
                                            callback.onBitmap(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                        }
                                    });
                            return myBitmap[0];
                        }

                    }, notificationListener
            );

            playerNotificationManager.setUseStopAction(true);
            //If stream remove Rewind and FF
            if (!radioStation.getCategory().equals("recorded")) {
                // Any category other than "recorded", for example a live stream, counts as live
                // here. It gets zero increments, which hide rewind and fast-forward, and it loses
                // play/pause. A null category throws and ends in the catch.
                playerNotificationManager.setRewindIncrementMs(0);
                playerNotificationManager.setFastForwardIncrementMs(0);
                playerNotificationManager.setUsePlayPauseActions(false);
            }

            playerNotificationManager.setUseNavigationActionsInCompactView(true);
            // Previous and next buttons are turned off.
            playerNotificationManager.setUseNavigationActions(false);
            // Attaching the player lets the manager post the notification, and posting triggers
            // startForeground through the listener.
            playerNotificationManager.setPlayer(player);
            mediaSession = new MediaSessionCompat(context, "audio_demo");
            mediaSession.setActive(true);

            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            Bitmap myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_full_logo);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, myBitmap);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, myBitmap);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, myBitmap);
            mediaSession.setMetadata(builder.build());
            // Giving the notification the session token ties the system media controls to this
            // session.
            playerNotificationManager.setMediaSessionToken(mediaSession.getSessionToken());


            mediaSessionConnector = new MediaSessionConnector(mediaSession);
            // Builds the queue item from radioStation, whatever windowIndex is asked for. It sets
            // ic_full_logo as the icon and puts album_art in the extras as album art and display
            // icon.
            mediaSessionConnector.setQueueNavigator(new TimelineQueueNavigator(mediaSession) {
                @Override
                public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
                    Bitmap notificationBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.album_art);
                    Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_full_logo);
                    Bundle meta = new Bundle();
                    meta.putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, notificationBitmap);
                    meta.putParcelable(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, notificationBitmap);
                    return new MediaDescriptionCompat.Builder()
                            .setMediaId(String.valueOf(radioStation.getId()))
                            .setIconBitmap(logoBitmap)
                            .setTitle(radioStation.getName())
                            .setDescription(radioStation.getBand())
                            .setExtras(meta)
                            .build();
                }
            });
            // Connecting the player lets media buttons and system controls drive playback through
            // the session.
            mediaSessionConnector.setPlayer(player);

        } catch (NullPointerException e) {
            if(player!=null) {
                player.release();
            }
            stopForeground(true);
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mLocalBinder;
    }

    @Override
    public void onDestroy() {
        // The session is released and the connector and notification manager are detached before
        // the player is released. Setting player to null makes the later null checks in
        // onNotificationCancelled skip it.
        if (mediaSession != null) {
            mediaSession.release();
        }
        if (mediaSessionConnector != null) {
            mediaSessionConnector.setPlayer(null);
        }
        if (playerNotificationManager != null) {
            playerNotificationManager.setPlayer(null);
        }
        if (player != null) {
            player.release();
            player = null;
        }
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }


    private MediaSource buildMediaSource(Uri uri) {
        @C.ContentType int type;
        // The empty literal makes this condition true, so the type always comes from the URI.
        // Util.inferContentType reads the path ending: a .m3u8 stream gives TYPE_HLS, .mpd gives
        // TYPE_DASH, and a URL with no known ending gives TYPE_OTHER and plays progressively.
        if (TextUtils.isEmpty("")) {
            type = Util.inferContentType(uri);
        } else {
            type = Util.inferContentType("." + "");
        }
        switch (type) {
            // DASH and SmoothStreaming fetch chunks through mediaDataSourceFactory, but they fetch
            // manifests through the HTTP-backed factory from buildDataSourceFactory.
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory())
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory())
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            // Reached only for a type that none of the four cases covers.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    /**
     * Each call builds a new bandwidth meter and wraps an HTTP factory in a
     * DefaultDataSourceFactory, which also serves file and content URIs.
     */
    private DataSource.Factory buildDataSourceFactory() {
        DefaultBandwidthMeter bandwidthMeter= new DefaultBandwidthMeter.Builder(context).build();
        return buildDataSourceFactory(bandwidthMeter);
    }
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                buildHttpDataSourceFactory());
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        // Sets 8000 ms connect and read timeouts; true allows redirects between http and https.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getString(R.string.app_name)), 8000,8000,true);
    }

}
