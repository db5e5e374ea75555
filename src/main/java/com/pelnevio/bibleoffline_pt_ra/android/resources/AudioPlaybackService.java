package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

/**
 * Plays a downloaded chapter file with MediaPlayer. It is started with action "action_play" and
 * the extras "audio_url" (path relative to getExternalFilesDir(null)), "title_url", "01O" (book
 * code), "1" (chapter) and "speed" (Float), and bound through LocalBinder for the player controls.
 */
public class AudioPlaybackService extends Service {

    public static final String ACTION_PLAY = "action_play";

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;

    // The track last handed over by action_play
    private String title;
    private String bookCode;
    private Integer chapter;
    private float speed = 1.0f;

    public class LocalBinder extends Binder {
        public AudioPlaybackService getService() {
            return AudioPlaybackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            String audioUrl = intent.getStringExtra("audio_url");
            title = intent.getStringExtra("title_url");
            bookCode = intent.getStringExtra("01O");
            chapter = intent.getIntExtra("1", 1);
            speed = intent.getFloatExtra("speed", 1.0f);
            if (audioUrl != null) {
                playFile(new File(getExternalFilesDir(null), audioUrl));
            }
        }
        return START_NOT_STICKY;
    }

    private void playFile(File file) {
        releasePlayer();
        Log.v("AudioPlaybackService", "Play " + title + " (" + bookCode + " " + chapter + "): " + file);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                applySpeed(mp);
            }
        });
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("AudioPlaybackService", "Cannot play " + file, e);
            releasePlayer();
        }
    }

    // Playback speed needs PlaybackParams, which exist from API 23 on; older devices play at 1x.
    private void applySpeed(MediaPlayer mp) {
        if (Build.VERSION.SDK_INT >= 23 && speed > 0) {
            try {
                mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speed));
            } catch (Exception e) {
                Log.e("AudioPlaybackService", "Speed " + speed + " not applied", e);
            }
        }
    }

    public void play() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Ends playback of the current file and releases the player; a later action_play loads the
     * next one.
     */
    public void stop() {
        releasePlayer();
        stopSelf();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Length of the loaded file in ms, 0 when none is loaded. */
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /** Playback position in ms, 0 when no file is loaded. */
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
