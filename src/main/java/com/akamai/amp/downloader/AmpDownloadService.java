/*
 * Runs the foreground download service over the DownloadManager held statically in
 * DownloadSession. It shows a progress notification for active downloads and a separate
 * notification when a download completes or fails. The service hands that shared manager to the
 * base class and, on newer devices, restarts work through the platform job scheduler. Terminal
 * notifications come from a listener registered on the manager, which takes its ids from a counter
 * that starts just above the foreground id.
 */
package com.akamai.amp.downloader;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.akamai.amp.downloader.duplicate.DownloadNotificationHelper;
import com.akamai.amp.exoplayer2.offline.Download;
import com.akamai.amp.exoplayer2.offline.DownloadManager;
import com.akamai.amp.exoplayer2.offline.DownloadService;
import com.akamai.amp.exoplayer2.scheduler.PlatformScheduler;
import com.akamai.amp.exoplayer2.util.NotificationUtil;
import com.akamai.amp.exoplayer2.util.Util;

import java.util.List;

/**
 * A {@link DownloadService} for tracking downloads.
 */
public class AmpDownloadService extends DownloadService {

    /**
     * Job id under which PlatformScheduler registers its restart job.
     */
    private static final int JOB_ID = 1;
    /**
     * Id 1 belongs to the progress notification, so terminal-state notifications start at 2 and
     * don't replace it.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    private static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";

    /**
     * Created lazily by getDownloadNotificationHelper and then reused for both progress and
     * terminal notifications.
     */
    private DownloadNotificationHelper downloadNotificationHelper;

    public AmpDownloadService() {
        // Passes the foreground notification id, a 1000 ms notification update interval, the
        // channel id and name, and 0 for no channel description.
        super(
                FOREGROUND_NOTIFICATION_ID,
                1000L,
                DOWNLOAD_NOTIFICATION_CHANNEL_ID,
                R.string.exo_download_notification_channel_name,
                /* channelDescriptionResourceId= */ 0);
    }

    public DownloadNotificationHelper getDownloadNotificationHelper() {
        if (downloadNotificationHelper == null) {
            downloadNotificationHelper = new DownloadNotificationHelper(this, DOWNLOAD_NOTIFICATION_CHANNEL_ID);
        }
        return downloadNotificationHelper;
    }

    @NonNull
    @Override
    protected synchronized DownloadManager getDownloadManager() {

        // Each call builds a new terminal-state listener and registers it on the shared manager,
        // under the same DownloadManager class lock that DownloadSession.initDownloadManager
        // takes. That method must already have created the static manager; otherwise addListener
        // throws a NullPointerException.
        synchronized (DownloadManager.class) {
            TerminalStateNotificationHelper terminalStateNotificationHelper =
                    new TerminalStateNotificationHelper(this, getDownloadNotificationHelper(), FOREGROUND_NOTIFICATION_ID + 1);

            DownloadSession.downloadManager.addListener(terminalStateNotificationHelper);
        }
        return DownloadSession.downloadManager;
    }

    @Override
    protected PlatformScheduler getScheduler() {
        // Below API 21 this returns null, so the base service has no scheduler.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, JOB_ID) : null;
    }

    @NonNull
    @Override
    protected Notification getForegroundNotification(@NonNull List<Download> downloads) {
        return getDownloadNotificationHelper().buildProgressNotification(this,
                R.drawable.ic_download, null, null, downloads);
    }

    /**
     * Listener that posts a standalone notification whenever a download reaches the completed or
     * failed state.
     */
    private static final class TerminalStateNotificationHelper implements DownloadManager.Listener {

        private final DownloadNotificationHelper notificationHelper;
        private final Context context;

        /**
         * Incremented after each posted notification, so terminal notifications get ids 2, 3, 4
         * and so on, and earlier ones stay visible.
         */
        private int nextNotificationId;

        public TerminalStateNotificationHelper(Context context,
                                               DownloadNotificationHelper notificationHelper, int firstNotificationId) {
            // Keeps the application context, so the listener holds no reference to the service
            // instance itself.
            this.context = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            nextNotificationId = firstNotificationId;
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download,
                                      @Nullable Exception finalException) {
            Notification notification;
            // The request's data bytes, decoded as UTF-8, become the notification text.
            if (download.state == Download.STATE_COMPLETED) {
                notification =
                        notificationHelper.buildDownloadCompletedNotification(
                                context,
                                R.drawable.ic_download_done,
                                /* contentIntent= */ null,
                                Util.fromUtf8Bytes(download.request.data));
            } else if (download.state == Download.STATE_FAILED) {
                notification =
                        notificationHelper.buildDownloadFailedNotification(
                                context,
                                R.drawable.ic_download_done,
                                /* contentIntent= */ null,
                                Util.fromUtf8Bytes(download.request.data));
            } else {
                // Any other state posts nothing and leaves the id counter unchanged.
                return;
            }
            NotificationUtil.setNotification(context, nextNotificationId++, notification);
        }
    }
}
