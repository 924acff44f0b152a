/*
 * Callbacks for a download: completion, an error by number, and saving its state.
 */
package unnamed;

public interface DownloadCallback {

    void onDownloadComplete();

    void onDownloadError(int errorNo);

    void saveDownloadState();
}
