/*
 * Runs one download on its own thread. It checks that external storage is writable and the target
 * folder exists, fetches the URL, and streams the body to the file. While streaming it feeds an
 * MD5 digest and counts bytes in the DownloadSession, then compares the digest with the expected
 * checksum. A handled outcome ends in MSG_FINISHED, or in MSG_ERROR with an errorNo in its data.
 * MSG_STARTED is sent once the file is open and the length is known.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

// Downloads one file on a thread of its own and reports to the task's handler
public class Downloader implements Runnable {

    static final int MSG_STARTED = 1;
    static final int MSG_FINISHED = 3;
    static final int MSG_ERROR = 4;

    static final int ERROR_SAVE_FILE = 1;
    static final int ERROR_NO_CONNECTION = 2;
    static final int ERROR_BAD_RESPONSE = 3;
    static final int ERROR_WRITE = 5;
    static final int ERROR_CHECKSUM = 7;

    private final Context context;
    private final File file;
    private final String url;
    private final String checksum;
    private final Handler handler;
    private final DownloadSettings settings;
    /**
     * The session is read from other threads; its fields are volatile because this thread writes
     * them while others read.
     */
    private final DownloadSession session = new DownloadSession();

    public Downloader(Context context, File file, String url, String checksum,
            Handler handler, DownloadSettings settings) {
        this.context = context;
        this.file = file;
        this.url = url;
        this.checksum = checksum;
        this.handler = handler;
        this.settings = settings;
    }

    public DownloadSession getSession() {
        return session;
    }

    public int getProgress() {
        return session.getProgress();
    }

    public void start() {
        // Each call starts a new thread that runs on this same object and session.
        new Thread(this, "Downloader").start();
    }

    @Override
    public void run() {
        File dir = file.getParentFile();
        // mkdirs is tried only when the folder is missing; either failure reports ERROR_SAVE_FILE
        // before any network use.
        if (!LauncherUtils.isExternalStorageWritable()
                || !(dir.isDirectory() || dir.mkdirs())) {
            fail(ERROR_SAVE_FILE);
            return;
        }
        HttpResponse response;
        try {
            response = LauncherUtils.createHttpClient().execute((HttpUriRequest) LauncherUtils
                    .createHttpRequest(context, url, true, settings.acceptGzip));
        } catch (IOException e) {
            fail(ERROR_NO_CONNECTION);
            return;
        }
        // Any status but 200 is an error, and the body is not read.
        if (response.getStatusLine().getStatusCode() != 200) {
            fail(ERROR_BAD_RESPONSE);
            return;
        }
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            fail(ERROR_SAVE_FILE);
            return;
        }
        // The announced length is -1 when unknown, and then getProgress reports 0 for the whole
        // transfer.
        session.total = response.getEntity().getContentLength();
        handler.sendEmptyMessage(MSG_STARTED);
        InputStream in = null;
        MessageDigest md5;
        try {
            // The file and the digest get the same bytes in the same order, so the checksum covers
            // exactly what was written.
            md5 = MessageDigest.getInstance("MD5");
            in = LauncherUtils.getResponseStream(response);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                md5.update(buffer, 0, n);
                session.downloaded += n;
            }
            // Closed inside the try so a failing close is reported as ERROR_WRITE; on the error
            // path the stream is closed quietly instead.
            out.close();
        } catch (IOException | NoSuchAlgorithmException e) {
            StreamUtils.closeQuietly(out);
            fail(ERROR_WRITE);
            return;
        } finally {
            StreamUtils.closeQuietly(in);
        }
        // Zero-padded to 32 hex digits because BigInteger drops leading zeros; the comparison
        // ignores case, so an upper-case checksum also matches.
        String digest = String.format("%032x", new BigInteger(1, md5.digest()));
        if (!digest.equalsIgnoreCase(checksum)) {
            // The file is deleted on a mismatch, so no unverified file stays behind.
            file.delete();
            fail(ERROR_CHECKSUM);
            return;
        }
        handler.sendEmptyMessage(MSG_FINISHED);
    }

    private void fail(int errorNo) {
        Bundle data = new Bundle();
        data.putInt("errorNo", errorNo);
        // The error number travels in the message's Bundle under the key errorNo.
        LauncherUtils.obtainMessage(handler, MSG_ERROR, data, null).sendToTarget();
    }
}
