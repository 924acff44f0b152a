/*
 * Runs ThemesActivity's main-thread work keyed by message code: a launcher download prompt,
 * loading nearby preview screens, the failure and start of a download check, and a repeating
 * timestamp save. Code 4 reschedules itself every two seconds and keeps storing
 * last_downloading_timestamp until code 2 or 5 removes it. Codes without a case are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qihoo360.launcher.theme.ic.ThemesActivity;

public class ThemesHandler extends Handler
{

    final ThemesActivity activity;

    public ThemesHandler(ThemesActivity themesactivity)
    {
        activity = themesactivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 1:
            ThemesActivity.showDownloadLauncherDialog(activity, activity.getString(com.qihoo360.launcher.theme.green.R.string.download_launcher_msg), activity);
            return;

        case 0:
            // Loads the previous screen, the current one, then the one two back, in that order;
            // with currentScreen 3 that is 2, 3 and then 1.
            activity.loadScreen(activity.currentScreen - 1);
            activity.loadScreen(activity.currentScreen);
            activity.loadScreen(activity.currentScreen - 2);
            return;

        case 2:
            LauncherUtils.dismissProgressDialog(activity.progressDialog, activity);
            LauncherUtils.showShortToast(activity, com.qihoo360.launcher.theme.green.R.string.download_checking_error);
            // A failed check also stops the repeating timestamp message.
            ThemesActivity.getHandler(activity).removeMessages(4);
            return;

        case 3:
        	LauncherUtils.dismissProgressDialog(activity.progressDialog, activity);
            // On success an indeterminate, cancelable progress dialog replaces the checking
            // dialog. On failure the notification keyed by the package-name hash, the id
            // DownloadTask uses, is cancelled instead.
            if(ThemesActivity.startDownload(activity, activity.getPackageName()))
                activity.progressDialog = LauncherUtils.showProgressDialog(activity, activity.getString(com.qihoo360.launcher.theme.green.R.string.theme_begin_download), activity.getString(com.qihoo360.launcher.theme.green.R.string.is_downloading), true, true);
            else
                LauncherUtils.cancelNotification(activity, activity.getPackageName().hashCode());
            return;

        case 4:
            LauncherUtils.savePreferenceLong(activity, "last_downloading_timestamp", System.currentTimeMillis());
            // Self-rescheduling keeps the timestamp fresh every two seconds until code 2 or 5
            // removes the pending message.
            ThemesActivity.getHandler(activity).sendEmptyMessageDelayed(4, 2000L);
            return;

        case 5:
            ThemesActivity.getHandler(activity).removeMessages(4);
            return;

        case 6:
            ThemeCache.clear();
            return;
        }
    }
}
