/*
 * Runs a started service that mirrors an outside player's state into a media session and a
 * foreground media notification, and sends user controls back as in-package broadcasts. Callers
 * use the static helpers, which pack title, progress, speed, seek and play flags into intents.
 * onStartCommand reads these into fields, publishes metadata and playback state, then rebuilds
 * notification 250 through buildNotification. Notification buttons send PendingIntents back into
 * onStartCommand, while media-session callbacks broadcast directly; both end as a broadcast whose
 * "action" extra names the command. Cover art loads asynchronously with Glide and triggers a
 * second metadata and notification refresh.
 */
package com.quanevan.tyty.common.service;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.palette.graphics.Palette;

import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;

import resources.ResourceUtil;

/**
 * Holds the last known player state in instance fields, so each start intent can update part of it
 * while the rest carries over.
 */
public class AudioService extends Service {
    private static final String ALBUM_000 = "notification_channel_id_audio";  //前台服务 必须要传一个Id
    /**
     * Set in onCreate and cleared in onDestroy; the cover-carrying helpers read it to choose
     * between a plain start and a foreground start.
     */
    public static boolean isRunning = false;
    /**
     * Mirrors !playing from the latest state intent, for other code to read.
     */
    public static boolean paused = false;
    private MediaSessionCompat mediaSession;
    private NotificationManagerCompat notificationManager;
    private Bitmap cover;
    private String title, artist;
    private int duration;
    private boolean playing;
    /**
     * Taken from the clock on the first notification build and kept after that, but
     * setShowWhen(false) hides it in the notification.
     */
    private long startTime=0;
    /**
     * Starts as empty, so a non-empty URL in the first intent counts as new and triggers a load.
     */
    private String coverUrl = "";
    private int currentTime;
    private boolean canSeek;
    /**
     * Always sends STATUS false, so the session shows paused; playAudio true gives the
     * three-button layout, and no cover URL is sent, so the current cover stays.
     */
    public static void startAudio(Context context, String audioTitle, String book,
                                  int currentTime, int duration, float spend, boolean canSeek) {
        Intent intent=new Intent(context, AudioService.class);
        intent.putExtra("playAudio",true);
        intent.putExtra("key_audio_title",audioTitle);
        intent.putExtra("bookTitle",book);
        intent.putExtra("duration",duration);
        intent.putExtra("STATUS",false);
        intent.putExtra("currentTime",currentTime);
        intent.putExtra("spend",spend);
        intent.putExtra("canSeek",canSeek);
        context.startService(intent);
    }

    /**
     * An empty title is replaced by a string resource; with no playAudio extra the service reads
     * it as false, giving the single-button layout and metadata without an artist.
     */
    public static void startAudioWithoutCover(Context context, String audioTitle,  int currentTime, int duration, float spend, boolean canSeek,boolean playing) {
        Intent intent = new Intent(context, AudioService.class);
        intent.putExtra("key_audio_title", TextUtils.isEmpty(audioTitle) ?  ResourceUtil.getString(R.string.description_s_pin) : audioTitle);
        intent.putExtra("duration",duration);
        intent.putExtra("STATUS",playing);
        intent.putExtra("currentTime", currentTime);
        intent.putExtra("spend", spend);
        intent.putExtra("canSeek",canSeek);
        context.startService(intent);
    }

    /**
     * Sends no title, so onStartCommand keeps the previous title and metadata and only refreshes
     * the playback state and the notification.
     */
    public static void startAudioProgress(Context context, int currentTime, float spend, boolean play, boolean canSeek) {
        Intent intent=new Intent(context, AudioService.class);
        intent.putExtra("playAudio",true);
        intent.putExtra("STATUS",play);
        intent.putExtra("currentTime",currentTime);
        intent.putExtra("spend",spend);
        intent.putExtra("canSeek",canSeek);
        context.startService(intent);
    }

    /**
     * Always marks the session as playing. On Android O and later, the first start goes through
     * startForegroundService, which requires onStartCommand to call startForeground soon; once
     * isRunning is true, a plain start is enough.
     */
    public static void playAudioWithCover(Context context, String audioTitle, String book, String coverUrl,
                                          int currentTime, int duration, float spend, boolean canSeek) {
        Intent intent = new Intent(context, AudioService.class);
        intent.putExtra("playAudio", true);
        intent.putExtra("key_audio_title", audioTitle);
        intent.putExtra("bookTitle", book);
        intent.putExtra("duration", duration);
        intent.putExtra("currentTime", currentTime);
        intent.putExtra("coverUrl", coverUrl);
        intent.putExtra("spend", spend);
        intent.putExtra("canSeek", canSeek);
        intent.putExtra("STATUS", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isRunning){
                context.startService(intent);
            }else {
                context.startForegroundService(intent);
            }
        } else {
            context.startService(intent);
        }
    }

    /**
     * Uses the same start logic as playAudioWithCover, but playing comes from the caller and no
     * playAudio extra is sent, so the single-button layout is used.
     */
    public static void updateAudioWithCover(Context context, String audioTitle,String coverUrl,
                                            int currentTime, int duration, float spend, boolean canSeek,boolean playing) {
        Intent intent = new Intent(context, AudioService.class);
        intent.putExtra("key_audio_title", TextUtils.isEmpty(audioTitle) ?  ResourceUtil.getString(R.string.description_s_pin) : audioTitle);
        intent.putExtra("duration", duration);
        intent.putExtra("currentTime", currentTime);
        intent.putExtra("coverUrl", coverUrl);
        intent.putExtra("spend", spend);
        intent.putExtra("canSeek", canSeek);
        intent.putExtra("STATUS",playing);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isRunning){
                context.startService(intent);
            }else {
                context.startForegroundService(intent);
            }
        } else {
            context.startService(intent);
        }
    }

    /**
     * Carries no title and no playAudio extra, so metadata is kept and the layout falls back to a
     * single button.
     */
    public static void updatePlaybackState(Context context, int currentTime, float spend, boolean playing, boolean canSeek) {
        Intent intent = new Intent(context, AudioService.class);
        intent.putExtra("STATUS", playing);
        intent.putExtra("currentTime", currentTime);
        intent.putExtra("spend", spend);
        intent.putExtra("canSeek", canSeek);
        context.startService(intent);
    }

    /**
     * Ensures startForeground runs once per service instance, on the first onStartCommand.
     */
    private boolean foregroundStarted;

    /**
     * Keeps the service alive: onStartCommand marks the state paused and cancels notification 250
     * instead of rebuilding it.
     */
    public static void stopAudio(Context context) {
        Intent intent = new Intent(context, AudioService.class);
        intent.putExtra("STATUS", false);
        intent.putExtra("PLAY_STOP", true);
        context.startService(intent);
    }

    /**
     * Ends the service, which runs onDestroy to remove the notification and release the session.
     */
    public static void stopPlayback(Context context) {

        context.stopService(new Intent(context, AudioService.class));
    }

    /**
     * The channel is created here so it exists before the first onStartCommand posts to it through
     * startForeground.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;

        notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
        initMediaSession();
        createNotificationChannel2();

    }

    /**
     * Reads the shared fields playing, cover, artist, startTime and playAudio, so callers must set
     * them before rebuilding. When cover is still null, it decodes a bundled drawable or the app
     * icon as a fallback; an app icon resource of 0 means the system default icon is used.
     */
    private Notification buildNotification(String aTitle) {
        boolean isPlaying = playing;
        int toggleResId = isPlaying ? R.drawable.ls_listen_audio_pause : R.drawable.ls_listen_audio_play;
        if (cover == null) {
            if (playAudio){
                cover = BitmapFactory.decodeResource(getResources(), R.drawable.img_course_audiocenter_icon);
            }else {
                cover = BitmapFactory.decodeResource(getResources(), AppContext.config.appIconResId == 0 ? android.R.mipmap.sym_def_app_icon : AppContext.config.appIconResId);
            }
        }

        if (startTime==0){
            startTime=System.currentTimeMillis();
        }
        NotificationCompat.Builder mBuilder;
        // Three actions at indexes 0 prev, 1 toggle and 2 next; the single-button layout has only
        // the toggle, at index 0.
        if (playAudio){
            mBuilder = new NotificationCompat.Builder(this.getApplicationContext(),
                    ALBUM_000)
                    .setSmallIcon(AppContext.config.appIconResId == 0 ? android.R.mipmap.sym_def_app_icon : AppContext.config.appIconResId).
                            setLargeIcon(cover).
                            setContentText(artist).
                            setContentTitle(aTitle).setWhen(startTime).
                            addAction(R.drawable.ls_listen_audio_prev, "", createActionIntent("ACTION_PREV")).
                            addAction(toggleResId, "", createActionIntent("ACTION_PLAY_PAUSE")).
                            addAction(R.drawable.ls_listen_audio_next, "", createActionIntent("ACTION_NEXT")).
                            setDeleteIntent(createActionIntent("DELETE_NOTIFICATION"));
        }else {
            mBuilder = new NotificationCompat.Builder(this.getApplicationContext(),
                    ALBUM_000)
                    .setSmallIcon(AppContext.config.appIconResId == 0 ? android.R.mipmap.sym_def_app_icon : AppContext.config.appIconResId).
                            setLargeIcon(cover).
                            setContentText(artist).
                            setContentTitle(aTitle).setWhen(startTime).
                            addAction(toggleResId, "", createActionIntent("ACTION_PLAY_PAUSE")).
                            setDeleteIntent(createActionIntent("DELETE_NOTIFICATION"));
        }
        mBuilder.setShowWhen(false);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // setShowActionsInCompactView takes positions in addAction order, so (0,1,2) fits the
        // three-action builder and (0) fits the one-action builder. Linking the session token lets
        // system media controls drive the session.
        androidx.media.app.NotificationCompat.MediaStyle style = playAudio ?
        new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken()).setShowActionsInCompactView(0, 1, 2) :
                new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken()).setShowActionsInCompactView(0);

        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setStyle(style);
        // Palette picks the cover's vibrant color and falls back to a theme color when it finds
        // none; colorizing then tints the notification on platforms that support it.
        if (cover !=null){
            int c = Palette.from(cover).generate()
                    .getVibrantColor(ResourceUtil.getColor(R.color.ls_color_three));
            mBuilder.setColor(c);
        }
        mBuilder.setColorized(true);
        return mBuilder.build();
    }

    private boolean playAudio;

    /**
     * Returns null, so the service can only be started, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Low importance keeps the notification silent. Before Android O, channels do not exist and
     * nothing is done.
     */
    private void createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel2 = new NotificationChannel(
                    ALBUM_000, "audioPlay", NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(notificationChannel2);

        }
    }

    /**
     * Each button targets this service explicitly, so a tap arrives in onStartCommand with only an
     * action set. All use request code 0, but the different action strings keep the PendingIntents
     * separate. Android S and later require a mutability flag, which is why FLAG_IMMUTABLE is used
     * there.
     */
    private PendingIntent createActionIntent(String action) {
        ComponentName serviceName = new ComponentName(getApplicationContext(), AudioService.class);
        Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        int piFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            piFlags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getService(getApplicationContext(), 0, intent, piFlags);
    }

    /**
     * Glide delivers the bitmap later, on the main thread. onResourceReady then replaces cover,
     * republishes metadata including the artist, and rebuilds the notification with the current
     * title.
     */
    private void loadCoverArt() {
        if (coverUrl  == null) return;
        Glide.with(getApplicationContext()).asBitmap().load(coverUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                cover = resource;
                // Skipped once onDestroy has released and nulled the session, so a late load
                // changes only the cover field.
                if (mediaSession != null) {
                    mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, cover)
                            .build());
                    updateNotification(title);
                }
            }
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Posting under id 250, the same id used by startForeground, replaces the foreground
     * notification in place instead of adding a second one.
     */
    public void updateNotification(String aTitle) {
        if (notificationManager != null) {
            notificationManager.notify(250, buildNotification(aTitle));
        }
        }

        /**
         * Each transport callback except onStop becomes a broadcast limited to this package with
         * an "action" extra. The player acts on it; the service changes no state here.
         */
        private void initMediaSession () {
            mediaSession = new MediaSessionCompat(this.getApplicationContext(), "Timber");

            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                // onPlay and onPause both send the toggle command, so the receiver decides the
                // direction from its own state.
                @Override
                public void onPlay() {
                    Intent localIntent2 = new Intent("com.quanevan.klxt.MY_DYNAMIC_BROADCAST_AUDIO");
                    localIntent2.setPackage(getPackageName());
                    localIntent2.putExtra("action", "ACTION_PLAY_PAUSE");
                    localIntent2.setPackage(getPackageName());
                    sendBroadcast(localIntent2);
                }

                @Override
                public void onPause() {
                    Intent localIntent3 = new Intent("com.quanevan.klxt.MY_DYNAMIC_BROADCAST_AUDIO");
                    localIntent3.setPackage(getPackageName());
                    localIntent3.putExtra("action", "ACTION_PLAY_PAUSE");
                    localIntent3.setPackage(getPackageName());
                    sendBroadcast(localIntent3);
                }

                @Override
                public void onSkipToNext() {
                    Intent localIntent3 = new Intent("com.quanevan.klxt.MY_DYNAMIC_BROADCAST_AUDIO");
                    localIntent3.setPackage(getPackageName());
                    localIntent3.putExtra("action", "ACTION_NEXT");
                    localIntent3.setPackage(getPackageName());
                    sendBroadcast(localIntent3);
                }

                @Override
                public void onSkipToPrevious() {
                    Intent localIntent3 = new Intent("com.quanevan.klxt.MY_DYNAMIC_BROADCAST_AUDIO");
                    localIntent3.setPackage(getPackageName());
                    localIntent3.putExtra("action", "ACTION_PREV");
                    localIntent3.setPackage(getPackageName());
                    sendBroadcast(localIntent3);
                }

                // Stop requests from the session are ignored.
                @Override
                public void onStop() {
                }

                @Override
                public void onSeekTo(long pos) {
                    Intent localIntent3 = new Intent("com.quanevan.klxt.MY_DYNAMIC_BROADCAST_AUDIO");
                    localIntent3.setPackage(getPackageName());
                    localIntent3.putExtra("action", "SEEK_TO");
                    localIntent3.putExtra("Progress", pos);
                    localIntent3.setPackage(getPackageName());
                    sendBroadcast(localIntent3);
                }
            });

            // session flags: handle media buttons and transport controls
            mediaSession.setFlags(3);
        }

        @Override
        public void onDestroy () {
            super.onDestroy();
            notificationManager.cancel(250);
            isRunning = false;
            stopForeground(true);
            stopSelf();
            if (mediaSession != null) {
                mediaSession.release();
                mediaSession = null;
            }
        }

        @Override
        public int onStartCommand (Intent intent,int flags, int startId){

            // Runs before the null-intent check, so even a sticky restart with no intent calls
            // startForeground. playAudio still holds its previous value here (false on a new
            // instance), so this first notification uses the one-button layout and decodes the app
            // icon as cover. Later code keeps that cover, because it decodes only when cover is
            // null.
            if (!foregroundStarted) {
                Notification notification = buildNotification("");
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q) {
                    startForeground(250, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                }else {
                    startForeground(250, notification);
                }
                foregroundStarted = true;
            }

            // START_STICKY asks the system to recreate the service after it is killed, calling
            // this method again with a null intent.
            if (intent == null) return START_STICKY;

            if (mediaSession == null) {
                initMediaSession();
            }
            String spAudioTitle;
            String spBook;
            // Read before the action check, so a notification button tap, whose intent has no
            // extras, also sets playAudio to false for the next rebuild.
            playAudio = intent.getBooleanExtra("playAudio",false);
            int duration;
            float spend;

            String action = intent.getAction();

            // Button taps and notification dismissal only forward their action as a broadcast and
            // return, leaving state and notification unchanged.
            if ("DELETE_NOTIFICATION".equals(action)) {
                Intent localIntent2 = new Intent("com.quanevan.klxt.MY_DYNAMIC_BROADCAST_AUDIO");
                localIntent2.putExtra("action", action);
                localIntent2.setPackage(getPackageName());
                sendBroadcast(localIntent2);
                return START_STICKY;
            }else if ("ACTION_PLAY_PAUSE".equals(action) || "ACTION_PREV".equals(action) || "ACTION_NEXT".equals(action)) {
                Intent localIntent2 = new Intent("com.quanevan.klxt.MY_DYNAMIC_BROADCAST_AUDIO");
                localIntent2.putExtra("action", action);
                localIntent2.setPackage(getPackageName());
                sendBroadcast(localIntent2);
                return START_STICKY;
            }


            // Missing extras fall back to defaults: duration 0, position 0, speed 1.0, not playing
            // and no seeking.
            spAudioTitle = intent.getStringExtra("key_audio_title");
            spBook = intent.getStringExtra("bookTitle");
            duration = intent.getIntExtra("duration",0);
            currentTime = intent.getIntExtra("currentTime", 0);
            spend = intent.getFloatExtra("spend", 1.0f);
            playing = intent.getBooleanExtra("STATUS", false);
            canSeek = intent.getBooleanExtra("canSeek", false);
            paused = !playing;
            mediaSession.setActive(playing);
            boolean isStop = intent.getBooleanExtra("PLAY_STOP",false);
            String cover = intent.getStringExtra("coverUrl");
            // Reloads only when a URL is given and differs from the stored one. For example,
            // sending the same URL twice loads it once, and an intent without coverUrl keeps the
            // current art.
            if (cover != null && (coverUrl == null || !cover.equals(coverUrl))) {
                coverUrl = cover;
                loadCoverArt();
            }
            // A missing title keeps the previous one, so progress-only intents still show the last
            // title.
            title = spAudioTitle != null ? spAudioTitle : title;

            // Metadata is rebuilt only for a non-empty title, and the artist key is set only in
            // three-button mode. The duration is also stored in the field so loadCoverArt can
            // republish it.
            if (!TextUtils.isEmpty(spAudioTitle)) {
                if (this.cover == null) {
                    if (playAudio) {
                        this.cover = BitmapFactory.decodeResource(getResources(), R.drawable.img_course_audiocenter_icon);
                    } else {
                        this.cover = BitmapFactory.decodeResource(getResources(), AppContext.config.appIconResId == 0 ? android.R.mipmap.sym_def_app_icon : AppContext.config.appIconResId);
                    }
                }
                artist = spBook;

                this.duration = duration;

                if (playAudio) {
                    mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, this.cover)
                            .build());
                } else {
                    mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, this.cover)
                            .build());
                }
            }

            // setState takes the position and playback speed so controllers can extrapolate
            // progress. ACTION_SEEK_TO is added only when canSeek is true, which lets system
            // controls show a seek bar and reach onSeekTo.
            int state = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            if (canSeek) {
                mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                        .setState(state, currentTime, spend)
                        .setActions(PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE)
                        .build());
            }else {
                mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                        .setState(state, currentTime, spend)
                        .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE)
                        .build());
            }

            // Cancelling removes the notification while the service keeps running; a later state
            // intent posts it again through updateNotification.
            if (isStop) {
                notificationManager.cancel(250);
            } else {
                updateNotification(title);
            }
            return START_STICKY;
        }
    }
