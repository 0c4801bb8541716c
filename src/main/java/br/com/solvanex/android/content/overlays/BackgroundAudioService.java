/*
 * A foreground service that drives the media manager's background audio from start commands and
 * mirrors its state in a custom notification. Each onStartCommand looks up the current background
 * playable. With none, the service stops itself; otherwise it applies the command's action and
 * rebuilds the notification. While playing, the notification is posted through startForeground and
 * marked ongoing. When paused, the service leaves the foreground but reposts the same notification
 * id, so the notification stays visible and can be dismissed. Dismissing it sends a stop command
 * back here. Dependencies are injected in onCreate, before any command is handled.
 */
package br.com.solvanex.android.content.overlays;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.content.MediaPlaybackManager;
import br.com.solvanex.android.content.delegates.IPlayable;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * Keeps the background audio of the media manager playing outside its article: a foreground
 * service with a notification that shows the title and play/pause and stop buttons. Its commands
 * come from the audio overlays, the media buttons (through MediaPlaybackManager) and the
 * notification itself.
 */
public class BackgroundAudioService extends Service {

	@Inject MediaPlaybackManager _mediaManager;
	@Inject OverlayFactory _overlayFactory;

	private static final int NOTIFICATION_ID = 0x0A0D10;
	private static final String CHANNEL_ID = "background_audio";

	@Override
	public void onCreate() {
		super.onCreate();
		// Injection must happen here because onStartCommand uses both injected fields straight
		// away.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives a null action, which matches no branch below and only refreshes the
		// notification.
		final String action = intent != null ? intent.getAction() : null;
		final AudioPlayable playable = _mediaManager.getBackgroundAudioPlayable();
		DpsLog.d(DpsLogCategory.AUDIO, "BackgroundAudioService %s for %s", action, playable != null ? playable.getAudioOverlay().id : null);
		// With no background playable there is nothing to control or show, so the service ends
		// without posting a notification.
		if (playable == null) {
			stopForeground(true);
			stopSelf();
			return START_NOT_STICKY;
		}
		// Any other action, including null, only refreshes the notification. For example, TOGGLE
		// while PAUSED or STOPPED calls play().
		if ("TOGGLE_BACKGROUND_AUDIO".equals(action)) {
			if (playable.getPlayState() == IPlayable.PlayState.PLAYING) {
				playable.pause();
			} else {
				playable.play();
			}
		} else if ("PLAY_BACKGROUND_AUDIO".equals(action)) {
			playable.play();
		} else if ("PAUSE_BACKGROUND_AUDIO".equals(action)) {
			playable.pause();
		} else if ("STOP_BACKGROUND_AUDIO".equals(action)) {
			// Unregistering stops and frees the sound.
			_mediaManager.setBackgroundAudioPlayable(null);
			stopForeground(true);
			stopSelf();
			return START_NOT_STICKY;
		}
		updateNotification(playable);
		return START_NOT_STICKY;
	}

	/**
	 * Foreground while playing; when paused the notification stays but may be swiped away.
	 */
	private void updateNotification(AudioPlayable playable) {
		final boolean playing = playable.getPlayState() == IPlayable.PlayState.PLAYING;
		final RemoteViews views = _overlayFactory.getViewForAudioNotification();
		views.setTextViewText(R.id.audio_notification_title, playable.getDisplayTitle());
		views.setTextViewText(R.id.audio_notification_subtitle, playable.getDisplaySubtext());
		// The toggle label names the action a tap will perform: pause while playing, play
		// otherwise.
		views.setTextViewText(R.id.audio_notification_toggle, getString(playing ? R.string.audio_notification_pause : R.string.audio_notification_play));
		// Request codes 1, 2 and 3 keep the three PendingIntents distinct. Without them,
		// FLAG_UPDATE_CURRENT could merge the stop button and delete intents, which share an
		// action.
		views.setOnClickPendingIntent(R.id.audio_notification_toggle, commandIntent("TOGGLE_BACKGROUND_AUDIO", 1));
		views.setOnClickPendingIntent(R.id.audio_notification_stop, commandIntent("STOP_BACKGROUND_AUDIO", 2));

		final NotificationCompat.Builder builder = _overlayFactory.getBuilderForAudioNotification(this);
		// Notification channels exist only from Android O on, and the channel must exist before
		// its id is set there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ensureChannel();
			builder.setChannelId(CHANNEL_ID);
		}
		builder.setSmallIcon(android.R.drawable.ic_media_play)
				.setContent(views)
				.setContentTitle(playable.getDisplayTitle())
				.setOngoing(playing)
				.setDeleteIntent(commandIntent("STOP_BACKGROUND_AUDIO", 3));
		final Notification notification = builder.build();
		// Both branches use NOTIFICATION_ID, so a paused notification replaces the foreground one
		// in place instead of adding a second.
		if (playing) {
			startForeground(NOTIFICATION_ID, notification);
		} else {
			// false keeps the notification on screen while giving up foreground status.
			stopForeground(false);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
		}
	}

	private PendingIntent commandIntent(String action, int requestCode) {
		final Intent intent = new Intent(this, BackgroundAudioService.class);
		intent.setAction(action);
		return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void ensureChannel() {
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created once; later calls find it and skip creation.
		if (manager.getNotificationChannel(CHANNEL_ID) == null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.audio_notification_channel),
					NotificationManager.IMPORTANCE_LOW));
		}
	}
}
