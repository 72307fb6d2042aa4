// Stand-in for the player engine's DownloadService.
package com.akamai.amp.exoplayer2.offline;

import android.app.*;
import android.content.*;
import android.os.IBinder;

import com.akamai.amp.exoplayer2.scheduler.PlatformScheduler;

import java.util.List;

public abstract class DownloadService extends Service implements DownloadManager.Listener {
	private final int foregroundNotificationId;
	private final String channelId;
	private final int channelNameResourceId;
	private DownloadManager downloadManager;

	/**
	 * updateInterval and the description resource are ignored here; the library uses them to
	 * refresh the notification and to describe the channel.
	 */
	protected DownloadService(int foregroundNotificationId, long updateInterval, String channelId,
			int channelNameResourceId, int channelDescriptionResourceId) {
		this.foregroundNotificationId = foregroundNotificationId;
		this.channelId = channelId;
		this.channelNameResourceId = channelNameResourceId;
	}

	protected abstract DownloadManager getDownloadManager();
	protected abstract PlatformScheduler getScheduler();
	protected abstract Notification getForegroundNotification(List<Download> downloads);

	public static void start(Context context, Class<? extends DownloadService> clazz) {
		context.startService(new Intent(context, clazz));
	}

	@Override
	public void onCreate() {
		getSystemService(NotificationManager.class).createNotificationChannel(
				new NotificationChannel(channelId, getString(channelNameResourceId), NotificationManager.IMPORTANCE_LOW));
		downloadManager = getDownloadManager();
		downloadManager.addListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		update();
		return START_STICKY;
	}

	@Override
	public void onDownloadChanged(DownloadManager manager, Download download, Exception finalException) { update(); }

	@Override
	public void onDownloadRemoved(DownloadManager manager, Download download) { update(); }

	private void update() {
		List<Download> downloads = downloadManager.getCurrentDownloads();
		if (downloads.isEmpty()) {
			stopForeground(STOP_FOREGROUND_REMOVE);
			stopSelf();
			return;
		}
		startForeground(foregroundNotificationId, getForegroundNotification(downloads));
		PlatformScheduler scheduler = getScheduler();
		if (scheduler != null) scheduler.cancel();
	}

	@Override
	public void onDestroy() {
		downloadManager.removeListener(this);
		PlatformScheduler scheduler = getScheduler();
		if (scheduler != null && !downloadManager.getCurrentDownloads().isEmpty()) {
			scheduler.schedule(getPackageName(), getClass().getName());
		}
	}

	@Override
	public IBinder onBind(Intent intent) { return null; }
}
