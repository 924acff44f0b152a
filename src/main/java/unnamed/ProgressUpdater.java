/*
 * Runnable that redraws the task's notification progress bar from the Downloader and re-notifies,
 * then schedules message 2 two seconds out so DownloadHandler posts it again.
 */
package unnamed;

class ProgressUpdater implements Runnable {

    final DownloadTask task;

    ProgressUpdater(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.notification.contentView.setProgressBar(
                com.qihoo360.launcher.theme.green.R.id.file_downloading_progress,
                100, task.downloader.getProgress(), false);
        LauncherUtils.showNotification(task.context, task.notificationId, task.notification);
        task.handler.sendEmptyMessageDelayed(2, 2000L);
    }
}
