/*
 * Handles a theme download's lifecycle for ThemesActivity. It clears the activity's current
 * record, sends status codes to the activity's handler, and on completion hands the finished file
 * to the package installer. On error it maps Downloader error codes to a short toast. Codes 5 and
 * 6 match the ThemesHandler cases that stop the repeating timestamp message and clear ThemeCache.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.launcher.theme.ic.ThemesActivity;

public class ThemeDownloadCallback
    implements DownloadCallback
{

    final DownloadRecord record;
    final ThemesActivity activity;
    final Context context;

    public ThemeDownloadCallback(ThemesActivity themesactivity, DownloadRecord downloadrecord, Context context1)
    {
        activity = themesactivity;
        record = downloadrecord;
        context = context1;
    }

    @Override
    public void onDownloadComplete()
    {
        // Code 6 follows code 5, so in ThemesHandler the timestamp loop stops before the cache is
        // cleared.
        ThemesActivity.getHandler(activity).sendEmptyMessage(5);
        ThemesActivity.getHandler(activity).sendEmptyMessage(6);
        ThemesActivity.setDownloadRecord(activity, null);
        ThemesActivity.setDownloading(activity, false);
        // The file comes from this callback's own record, so clearing the activity's record just
        // above does not affect it.
        LauncherUtils.installApk(activity, DownloadFileNames.getFile(record));
    }

    @Override
    public void onDownloadError(int i)
    {
        int j;
        ThemesActivity.getHandler(activity).sendEmptyMessage(5);
        ThemesActivity.setDownloadRecord(activity, null);
        ThemesActivity.setDownloading(activity, false);
        // Map the downloader's error code to a message
        switch (i)
        {
        // Save-file and write failures share one message; any code not listed here falls through
        // to the generic error text.
        case Downloader.ERROR_SAVE_FILE:
        case Downloader.ERROR_WRITE:
            j = com.qihoo360.launcher.theme.green.R.string.download_error_savefile;
            break;
        case Downloader.ERROR_NO_CONNECTION:
        case Downloader.ERROR_BAD_RESPONSE:
            j = com.qihoo360.launcher.theme.green.R.string.download_error_connection;
            break;
        case Downloader.ERROR_CHECKSUM:
            j = com.qihoo360.launcher.theme.green.R.string.download_error_validatefile;
            break;
        default:
            j = com.qihoo360.launcher.theme.green.R.string.download_error;
            break;
        }
        LauncherUtils.showShortToast(context, j);
    }

    @Override
    public void saveDownloadState()
    {
        ThemesActivity.getHandler(activity).sendEmptyMessage(5);
        // Stored under fixed keys in the shared preference file, next to the
        // last_downloading_timestamp that DownloadHandler refreshes.
        LauncherUtils.savePreferenceString(activity, "last_downloading_checksum", record.getChecksum());
        LauncherUtils.savePreferenceString(activity, "last_downloading_filename", DownloadFileNames.getFileName(record));
        // Only the record is cleared here; the activity's downloading flag is left as it was.
        ThemesActivity.setDownloadRecord(activity, null);
    }
}
