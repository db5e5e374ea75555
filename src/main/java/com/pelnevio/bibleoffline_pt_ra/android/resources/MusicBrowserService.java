/*
 * Runs a media browser service that streams chapter audio files and exposes them to media
 * controllers through a MediaSessionCompat. onCreate reads the chosen version from the "Options"
 * preferences and picks the audio host. It then builds one flat playlist with one entry per
 * chapter, in book order and then chapter order. Each entry's media id is its stream URL, and its
 * icon URI "@"+bookCode groups it by book. The session callbacks move currentTrack together with
 * the previous and next indices trackIndex and playIndex, and prepareTrack prepares the shared
 * MediaPlayer asynchronously and advances when a track completes. onLoadChildren serves a tree of
 * root, then "ot"/"nt", then books, then chapters.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.ArrayList;
import java.util.List;

public class MusicBrowserService extends MediaBrowserServiceCompat {
    private MediaSessionCompat session;
    /**
     * Set from the player once a track is prepared and published as the metadata duration.
     */
    private int duration;
    private List<MediaMetadataCompat> playlist;
    private MediaMetadataCompat currentTrack;
    private MediaPlayer player;
    // Playlist indices of the tracks before and after the current one
    private int trackIndex;
    private int playIndex;
    private BackupManager backupManager;
    String[] bookNames;
    String[] bookTitles;
    private SharedPreferences prefs;
    String version;
    /**
     * Default base URL, replaced in onCreate by the remote config value "hostaudio" when that
     * value is non-empty.
     */
    String audioHost = "http://static.audio-host.example/audio/";

    public void onCreate() {
        super.onCreate();

        backupManager = new BackupManager(this);
        prefs = this.getSharedPreferences(
                "Options", Context.MODE_PRIVATE);
        // Version id from the "versaob" preference, falling back to the R.string.versaob resource.
        version = prefs.getString("versaob", getString(R.string.versaob));
        bookNames = ResourceHelper.getBookNames(version, this);
        // The listed version ids, plus any id containing "sqlite" or "apsotolica", use the
        // ablivros_pt title array; every other id uses ablivros_en.
        if(version.contentEquals("portuguese") || version.contentEquals("nvipt") || version.contentEquals("kja") ||
                version.contentEquals("ptrecebida") || version.contentEquals("ptantiga") || version.contains("sqlite") || version.contains("apsotolica")) {
            bookTitles = this.getResources().getStringArray(R.array.ablivros_pt);
        }else{
            bookTitles = this.getResources().getStringArray(R.array.ablivros_en);
        }

        com.google.firebase.remoteconfig.FirebaseRemoteConfig mRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        if(!mRemoteConfig.getString("hostaudio").isEmpty()){
            audioHost = mRemoteConfig.getString("hostaudio");
        }

        String ver;
        // Only these four version ids map to the "nvies" audio folder; every other version streams
        // from "nvipt".
        if(version.contentEquals("spanish_reina_valera_1909") || version.contentEquals("spanish_reina_valera_nt_1858") || version.contentEquals("spanish_sagradas_escrituras_1569")
                || version.contentEquals("nvies"))
            ver = "nvies";
        else
            ver = "nvipt";

        // For example, with ver "nvipt" a chapter URL becomes audioHost + "nvipt/16/" + bookCode +
        // "_3.mp3" for chapter 3.
        String urlbase = audioHost+ver+"/16/";

        playlist = new ArrayList<MediaMetadataCompat>();
        // Books 0 to 65 are added in order with chapters 1 to getChapterCount(code). A playlist
        // index is therefore a running chapter number, which the index arithmetic in the callbacks
        // relies on.
        for(int i=0; i<66;i++){
            String name = ResourceHelper.getBookCode(i);
            String bookname = bookNames[i];
            int k = ResourceHelper.getChapterCount(name);
            for (int j = 1; j <= k; j++) {
                // The media id holds the full stream URL that prepareTrack parses. The icon URI
                // "@"+code is the key that onLoadChildren matches against book ids.
                playlist.add(new MediaMetadataCompat.Builder().putString("android.media.metadata.MEDIA_ID",
                        urlbase+name+"_"+j+".mp3").putString("android.media.metadata.TITLE",
                        getString(R.string.capitulo)+" "+j).putString("android.media.metadata.ARTIST",
                        bookname).putString("android.media.metadata.GENRE", bookname)
                        .putString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, "@" + name).build());
            }
        }
        player = new MediaPlayer();

        session = new MediaSessionCompat(this, "MyMusicService");
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // Linear search by media id, which sets the previous and next indices around the
                // match. If nothing matches, currentTrack and both indices keep their old values
                // and prepareTrack runs with them.
                int i = 0;
                for(MediaMetadataCompat track : playlist) {
                    if(track.getDescription().getMediaId().equals(mediaId)) {
                        trackIndex = i-1;
                        playIndex = i+1;
                        currentTrack = track; break;
                    } i++;
                }
                prepareTrack();
            }

            @Override
            public void onPlay() {
                // Play with nothing selected starts at playlist index 0, with previous -1 and next
                // 1.
                if(currentTrack == null) {
                    trackIndex = -1;
                    playIndex = 1;
                    currentTrack = playlist.get(0);
                    prepareTrack();
                } else {
                    // Otherwise it resumes the already prepared player without reloading the
                    // track.
                    player.start();
                    session.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_PLAYING));
                }
            }

            @Override
            public void onPause() {
                player.pause();
                session.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_PAUSED));
            }

            @Override
            public void onSkipToNext() {
                Log.v("MusicBrowserService", "Entrei Skip: "+playIndex);
                // Past the end, the indices are reset so that index 1188, treated as the last
                // playlist index, plays again. For example, playIndex 1189 becomes 1188, and after
                // the increments trackIndex is 1187 and playIndex is 1189.
                if(playIndex > 1188){trackIndex=1186; playIndex = 1188;}
                currentTrack = playlist.get(playIndex);
                prepareTrack();
                // After playing index p, trackIndex becomes p-1 and playIndex p+1; for example,
                // when playing 5 (4 and 6), skipping plays 6 and leaves 5 and 7.
                trackIndex++;
                playIndex++;
            }

            @Override
            public void onSkipToPrevious() {
                Log.v("MusicBrowserService", "Entrei Previous: "+trackIndex);
                // Before the start, index 0 is played; the decrements then leave trackIndex -1 and
                // playIndex 1, the same state as the first play.
                if(trackIndex < 0){trackIndex=0; playIndex =2;}
                // For example, when playing 5 (4 and 6), going back plays 4 and leaves 3 and 5.
                currentTrack = playlist.get(trackIndex);
                prepareTrack();
                trackIndex--;
                playIndex--;
            }
        });        
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setActive(true);
        setSessionToken(session.getSessionToken());
    }

    /**
     * Every published state advertises the same five actions. It includes the player position,
     * speed 1.0 and the elapsedRealtime timestamp, so controllers can extrapolate progress.
     */
    private PlaybackStateCompat createPlaybackState(int state) {
        return new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT  | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, player.getCurrentPosition(), 1.0f, SystemClock.elapsedRealtime()).build();
    }

    private void prepareTrack() {
        // PLAYING state and the playlist metadata are published at once, before the audio is
        // prepared.
        session.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_PLAYING));
        session.setMetadata(currentTrack);
        try{
            // reset returns the player to idle so setDataSource is allowed again. If any setup
            // step throws, the method returns without preparing, and the published state remains
            // PLAYING.
            player.reset();
            player.setDataSource(this,
                    Uri.parse(currentTrack.getDescription().getMediaId()));
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Listeners are reassigned on every call, each replacing the one set before.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once prepared, the duration is known. The metadata is rebuilt from the current
                // track with that duration and a bitmap icon, keeping the "@code" icon URI.
                duration = player.getDuration();
                MediaMetadataCompat track = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentTrack.getDescription().getMediaId())
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTrack.getDescription().getTitle().toString())
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentTrack.getDescription().getSubtitle().toString())
                        .putString(MediaMetadataCompat.METADATA_KEY_GENRE, currentTrack.getDescription().getSubtitle().toString())
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, currentTrack.getDescription().getIconUri().toString())
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, BitmapFactory.decodeResource(getResources(),R.drawable.ic_music_note_black_24dp))
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
								duration).build();
                session.setMetadata(track);
                player.start();
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.v("MusicBrowserService", "Complete");
                // Auto-advance uses the same index shift as skip to next and stops after index
                // 1188 has finished.
                if(playIndex <= 1188) {
                    currentTrack = playlist.get(playIndex);
                    prepareTrack();
                    trackIndex++;
                    playIndex++;
                }
            }
        });

        // prepareAsync returns immediately; playback starts only in onPrepared above.
        player.prepareAsync();
    }

    @Override
    public void onDestroy() {
        // Releases the player and the session that onCreate created.
        player.release();
        session.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String packageName, int uid, Bundle rootHints) {
        // Every caller receives the same root id "root", whatever its package or uid.
        return new BrowserRoot("root", null);
    }

    @Override
	public void onLoadChildren(String parentMediaId, Result<List<MediaItem>> result) {
        List<MediaItem> mediaItems = new ArrayList<MediaItem>();
        // The root lists two browsable nodes, "ot" and "nt".
        if("root".equalsIgnoreCase(parentMediaId)) {
            MediaDescriptionCompat description0 = new MediaDescriptionCompat.Builder()
                    .setMediaId("ot")
                    .setTitle(getString(R.string.option2))
                    .setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_library_music_black_24dp))
                    .build();
            mediaItems.add(new MediaItem(description0, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            MediaDescriptionCompat description1 = new MediaDescriptionCompat.Builder()
                    .setMediaId("nt")
                    .setTitle(getString(R.string.option3))
                    .setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_library_music_black_24dp))
                    .build();
            mediaItems.add(new MediaItem(description1, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }else if("ot".equalsIgnoreCase(parentMediaId)) {
            // "ot" lists books at indices 0 to 38 and "nt" lists 39 to 65. Each book's id "@"+code
            // equals the icon URI of that book's tracks.
            for(int i=0; i<39;i++) {
                String name = ResourceHelper.getBookCode(i);
                MediaDescriptionCompat description2 = new MediaDescriptionCompat.Builder()
                        .setMediaId("@"+name)
                        .setTitle(bookNames[i])
                        .setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_library_music_black_24dp))
                        .build();
                mediaItems.add(new MediaItem(description2, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            }
        }else if("nt".equalsIgnoreCase(parentMediaId)) {
            for(int i=39; i<66;i++) {
                String name = ResourceHelper.getBookCode(i);
                MediaDescriptionCompat description3 = new MediaDescriptionCompat.Builder()
                        .setMediaId("@"+name)
                        .setTitle(bookNames[i])
                        .setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_library_music_black_24dp))
                        .build();
                mediaItems.add(new MediaItem(description3, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            }
        }else {
            // An id containing "@" returns the tracks whose icon URI matches it
            // case-insensitively. Any other unknown id returns the whole playlist.
            if(parentMediaId.contains("@")){
                for(MediaMetadataCompat track : playlist) {
                    if(track.getDescription().getIconUri().toString().equalsIgnoreCase(parentMediaId))
                        mediaItems.add(new MediaItem(track.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                }
            }else{
                for(MediaMetadataCompat track : playlist) {
                    mediaItems.add(new MediaItem(track.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                }
            }
        }
        // The list is built and sent synchronously, so detach is never needed.
        result.sendResult(mediaItems);
    }
}
