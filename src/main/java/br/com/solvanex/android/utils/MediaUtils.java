/*
 * Both registration calls use deprecated AudioManager APIs, hence the warning suppression; the
 * client returned by registerRemoteControlClient is what the caller later hands to
 * unregisterRemoteControlClient, and the service call passes nothing but an action string.
 */
package br.com.solvanex.android.utils;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.os.Build;

import br.com.solvanex.android.content.MediaPlaybackManager;
import br.com.solvanex.android.content.overlays.AudioPlayable;
import br.com.solvanex.android.content.overlays.BackgroundAudioService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Connects background audio to the system: media buttons and lock-screen controls go to
 * MediaPlaybackManager, and the playing notification is kept by BackgroundAudioService.
 */
@Singleton
public class MediaUtils {
    private final Context _context;

    @Inject
    public MediaUtils(Context context) {
        _context = context;
    }

    /**
     * Routes media-button presses to the given receiver and registers a remote control client
     * whose metadata the caller fills in.
     */
    @SuppressWarnings("deprecation")
    public RemoteControlClient registerRemoteControlClient(MediaPlaybackManager receiver) {
        // The receiver's runtime class becomes the component that media-button broadcasts are
        // addressed to, and the same component is put into the intent below.
        AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        ComponentName receiverName = new ComponentName(_context, receiver.getClass());
        audioManager.registerMediaButtonEventReceiver(receiverName);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(receiverName);
        // Android 12 and later refuse a PendingIntent without a mutability flag; FLAG_IMMUTABLE
        // exists from API 23, so older versions pass 0. Request code 0 with the same component
        // intent yields the same PendingIntent on every call.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, 0, mediaButtonIntent, flags);

        RemoteControlClient client = new RemoteControlClient(pendingIntent);
        // These flags decide which transport buttons the lock screen offers: play, pause,
        // play/pause and stop, with no skip buttons.
        client.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        audioManager.registerRemoteControlClient(client);
        return client;
    }

    @SuppressWarnings("deprecation")
    public void unregisterRemoteControlClient(RemoteControlClient client) {
        // Undoes both registrations; the client must be the instance returned by
        // registerRemoteControlClient.
        AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterRemoteControlClient(client);
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(_context, MediaPlaybackManager.class));
    }

    /**
     * Sends an action to the background audio service, which reads the playable from
     * MediaPlaybackManager.
     */
    public void startBackgroundAudioService(AudioPlayable playable, String action) {
        // The playable appears only in this log line; the intent carries just the action, and
        // startService delivers it to the service whether or not it is already running.
        DpsLog.d(DpsLogCategory.AUDIO, "Background audio action %s for %s", action,
                playable != null ? playable.getDisplayTitle() : null);
        Intent intent = new Intent(_context, BackgroundAudioService.class);
        intent.setAction(action);
        _context.startService(intent);
    }
}
