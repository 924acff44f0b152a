/*
 * Ties one download to an ongoing status-bar notification. The constructor builds the Downloader
 * with this task's DownloadHandler, so every progress message lands there, and prepares the
 * notification with a progress layout. The handler and ProgressUpdater are created in field
 * initializers, so they exist before the constructor hands the handler to the Downloader.
 * DownloadHandler and ProgressUpdater read this task's package-private fields directly.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import java.io.File;

public class DownloadTask {

    Context context = null;
    Downloader downloader = null;
    ProgressUpdater progressUpdater = new ProgressUpdater(this);
    DownloadCallback listener = null;
    private DownloadSession session = null;
    Notification notification = null;
    Handler handler = new DownloadHandler(this);
    int notificationId = 0;

    /**
     * Stops the two-second refresh loop before cancelling; cancelling alone would let a pending
     * message 2 or a posted updater show the notification again.
     */
    final void dismissNotification() {
        handler.removeCallbacks(progressUpdater);
        handler.removeMessages(2);
        LauncherUtils.cancelNotification(context, notificationId);
    }

    public DownloadTask(Context paramContext,
            String title, File paramFile,
            String paramString2, String paramString3,
            DownloadSettings paramDownloadSettings,
            DownloadCallback paramDownloadCallback) {
        context = paramContext;
        listener = paramDownloadCallback;

        downloader = new Downloader(paramContext, paramFile, paramString2,
                paramString3, handler, paramDownloadSettings);
        session = downloader.getSession();
        // Derived from the package name, so every task in one package shares and replaces a single
        // notification; ThemesHandler cancels by the same hash.
        notificationId = paramContext.getPackageName().hashCode();

        notification = new Notification(android.R.drawable.stat_sys_download,
                title, System.currentTimeMillis());
        notification.contentView = new RemoteViews(context.getPackageName(),
        		com.qihoo360.launcher.theme.green.R.layout.file_downloading);
        int i = com.qihoo360.launcher.theme.green.R.id.file_downloading_message;
        notification.contentView.setCharSequence(i, "setText", title);
        // Mark the notification as an ongoing event
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
    }

    public void start() {
        downloader.start();
        // Called straight after start, while the download may already be running.
        if (listener != null)
            listener.saveDownloadState();
    }

    public void setContentActivity(Class paramClass) {
        Intent intent = new Intent(context, paramClass);
        // Request code and flags are 0, so a later call for the same activity class may receive
        // the existing PendingIntent rather than a new one.
        notification.contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
    }
}
