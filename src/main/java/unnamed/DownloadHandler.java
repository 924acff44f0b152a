package unnamed;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

class DownloadHandler extends Handler {

    final DownloadTask task;

    DownloadHandler(DownloadTask paramDownloadTask) {
        task = paramDownloadTask;
    }

    @Override
    public void handleMessage(Message paramMessage) {
        switch (paramMessage.what) {
            default:
                return;

            case 1:
                RemoteViews localRemoteViews2 = task.notification.contentView;
                int i = com.qihoo360.launcher.theme.green.R.id.file_downloading_progress;
                int j = task.downloader.getProgress();
                localRemoteViews2.setProgressBar(i, 100, j,
                        false);
                Context localContext2 = task.context;
                int k = task.notificationId;
                Notification localNotification2 = task.notification;
                LauncherUtils.showNotification(localContext2, k,
                        localNotification2);
                Context localContext3 = task.context;
                int m = com.qihoo360.launcher.theme.green.R.string.download_download_start;
                LauncherUtils.showShortToast(localContext3, m);
                Handler localHandler2 = task.handler;
                localHandler2.sendEmptyMessageDelayed(2, 2000L);
                return;

            case 2:
                Handler localHandler1 = task.handler;
                Runnable localRunnable = task.progressUpdater;
                localHandler1.post(localRunnable);
                LauncherUtils.savePreferenceLong(task.context,
                        "last_downloading_timestamp",
                        System.currentTimeMillis());
                return;

            case 3:
                task.dismissNotification();
                Context localContext1 = task.context;
                int i1 = com.qihoo360.launcher.theme.green.R.string.download_download_finish;
                LauncherUtils.showShortToast(localContext1, i1);
                if (task.listener != null) {
                    task.listener.onDownloadComplete();
                }
                return;

            case 4:
                task.dismissNotification();
                int n = paramMessage.getData().getInt("errorNo");
                if (task.listener != null)
                    task.listener.onDownloadError(n);
                return;

            case 5:
                task.dismissNotification();
                return;
        }
    }
}
