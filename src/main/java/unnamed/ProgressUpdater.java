package unnamed;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.widget.RemoteViews;

class ProgressUpdater implements Runnable {

    final DownloadTask task;

    ProgressUpdater(DownloadTask paramDownloadTask) {
        task = paramDownloadTask;
    }

    @Override
    public void run() {
        RemoteViews localRemoteViews = task.notification.contentView;
        Context localContext = task.context;
        int i = task.notificationId;
        Notification localNotification = task.notification;
        int j = com.qihoo360.launcher.theme.green.R.id.file_downloading_progress;
        int k = task.downloader.getProgress();

        localRemoteViews.setProgressBar(j, 100, k, false);
        LauncherUtils.showNotification(localContext, i, localNotification);

        Handler localHandler = task.handler;
        localHandler.sendEmptyMessageDelayed(2, 2000L);
    }
}
