/*
 * Derives a download's local file from the text after the URL's last slash, placed where
 * LauncherUtils keeps upgrade files; a URL with no slash is used whole.
 */
package unnamed;

import java.io.File;

public class DownloadFileNames {

    public static String getFileName(DownloadRecord record) {
        String url = record.getUrl();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static File getFile(DownloadRecord record) {
        return LauncherUtils.getUpgradeFile(getFileName(record));
    }
}
