/*
 * Turns Downloader status messages for one DownloadTask into notification, toast and callback
 * updates. The start message draws the first progress bar, shows the notification and a toast,
 * then schedules message 2. Message 2 posts the task's ProgressUpdater, which redraws and
 * schedules message 2 again, so progress refreshes about every two seconds. Finish, error and
 * message 5 each end that loop through dismissNotification before any listener is called.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {

    /**
     * Shared with ProgressUpdater, which reads the same task's context, notification, handler and
     * downloader.
     */
    final DownloadTask task;

    DownloadHandler(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                return;

            case Downloader.MSG_STARTED:
                task.notification.contentView.setProgressBar(
                        com.qihoo360.launcher.theme.green.R.id.file_downloading_progress,
                        100, task.downloader.getProgress(), false);
                LauncherUtils.showNotification(task.context, task.notificationId,
                        task.notification);
                LauncherUtils.showShortToast(task.context,
                        com.qihoo360.launcher.theme.green.R.string.download_download_start);
                task.handler.sendEmptyMessageDelayed(2, 2000L);
                return;

            case 2:
                task.handler.post(task.progressUpdater);
                // Rewritten on every tick, so while the download runs it holds the time of the
                // latest two-second beat.
                LauncherUtils.savePreferenceLong(task.context,
                        "last_downloading_timestamp",
                        System.currentTimeMillis());
                return;

            case Downloader.MSG_FINISHED:
                task.dismissNotification();
                LauncherUtils.showShortToast(task.context,
                        com.qihoo360.launcher.theme.green.R.string.download_download_finish);
                if (task.listener != null) {
                    task.listener.onDownloadComplete();
                }
                return;

            case Downloader.MSG_ERROR:
                task.dismissNotification();
                // The error code travels in the message's Bundle under errorNo; a missing key
                // reads as 0.
                int errorNo = message.getData().getInt("errorNo");
                if (task.listener != null)
                    task.listener.onDownloadError(errorNo);
                return;

            case 5:
                task.dismissNotification();
                return;
        }
    }
}
