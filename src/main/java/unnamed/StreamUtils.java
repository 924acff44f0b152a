/*
 * Reads a stream to its end and decodes the bytes as UTF-8 without closing the stream. Also closes
 * streams while ignoring close failures; closeQuietly accepts null, so callers can pass a stream
 * that never opened.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtils {

    public static String readString(InputStream inputstream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = inputstream.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }
}
