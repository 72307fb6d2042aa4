/*
 * Builds download notifications for one channel; a shared builder sets icon, tap intent, message
 * and a localized title, and each public method chooses that title.
 */
package com.akamai.amp.downloader.duplicate;

import android.app.*;
import android.content.Context;

import com.akamai.amp.downloader.R;
import com.akamai.amp.exoplayer2.offline.Download;

import java.util.List;

/**
 * Builds the download notifications of a notification channel.
 */
public class DownloadNotificationHelper {
	private final String channelId;

	public DownloadNotificationHelper(Context context, String channelId) {
		this.channelId = channelId;
	}

	public Notification buildProgressNotification(Context context, int smallIcon, PendingIntent contentIntent,
			String message, List<Download> downloads) {
		// Any downloading entry gives the downloading title and an indeterminate bar; otherwise
		// the paused title is used and setProgress(0, 0, false) shows no bar; either way the
		// notification is ongoing so it cannot be swiped away.
		boolean downloading = downloads.stream().anyMatch(download -> download.state == Download.STATE_DOWNLOADING);
		return newBuilder(context, smallIcon, contentIntent, message,
				downloading ? R.string.exo_download_downloading : R.string.exo_download_paused)
				.setOngoing(true).setProgress(0, 0, downloading).build();
	}

	public Notification buildDownloadCompletedNotification(Context context, int smallIcon, PendingIntent contentIntent,
			String message) {
		return newBuilder(context, smallIcon, contentIntent, message, R.string.exo_download_completed).build();
	}

	public Notification buildDownloadFailedNotification(Context context, int smallIcon, PendingIntent contentIntent,
			String message) {
		return newBuilder(context, smallIcon, contentIntent, message, R.string.exo_download_failed).build();
	}

	/**
	 * Notification.Builder with a channel id needs API level 26 or higher.
	 */
	private Notification.Builder newBuilder(Context context, int smallIcon, PendingIntent contentIntent, String message,
			int titleId) {
		return new Notification.Builder(context, channelId).setSmallIcon(smallIcon).setContentIntent(contentIntent)
				.setContentTitle(context.getString(titleId)).setContentText(message);
	}
}
