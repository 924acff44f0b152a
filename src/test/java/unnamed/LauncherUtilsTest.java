/*
 * Checks three LauncherUtils helpers on Robolectric's simulated Android: saved preferences land in
 * a privately opened preferences file and read back through the helper; query parameters are
 * appended with "?" first and "&" after; and response bodies are gunzipped when marked as gzip and
 * passed through otherwise. Each test builds its own inputs and shares no state with the others.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherUtilsTest {

    @Test
    public void preferencesArePrivateInAFileNamedAfterThePackagesLastSegment() {
        Context context = RuntimeEnvironment.getApplication();
        // Platforms from N on refuse world-readable preferences.
        context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        // With the target set to N, a world-readable mode would throw, so reaching the assertions
        // shows the file was opened privately.
        LauncherUtils.savePreferenceString(context, "key", "value");
        // Mode 0 is MODE_PRIVATE; reading the named file directly proves where the value was
        // stored.
        assertEquals("value", context.getSharedPreferences("launcher_theme_green_preferences", 0).getString("key", null));
        assertEquals("value", LauncherUtils.getPreferenceString(context, "key", null));
    }

    @Test
    public void queryParametersJoinWithQuestionMarkThenAmpersand() {
        String url = LauncherUtils.appendQueryParam("http://localhost/check", "a", "1");
        assertEquals("http://localhost/check?a=1", url);
        // The URL already holds "?a=1", so the next pair must join with "&".
        assertEquals("http://localhost/check?a=1&b=2", LauncherUtils.appendQueryParam(url, "b", "2"));
    }

    @Test
    public void responseStreamUnpacksGzipAndPassesPlainBodies() throws Exception {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer before the bytes are taken.
        try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
            gzip.write("{\"md5\": \"x\"}".getBytes(StandardCharsets.UTF_8));
        }
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new ByteArrayEntity(packed.toByteArray()));
        response.addHeader("Content-Encoding", "gzip");
        assertEquals("{\"md5\": \"x\"}", StreamUtils.readString(LauncherUtils.getResponseStream(response)));

        BasicHttpResponse plain = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        plain.setEntity(new ByteArrayEntity("plain".getBytes(StandardCharsets.UTF_8)));
        // Without a Content-Encoding header, the bytes come back unchanged.
        assertEquals("plain", StreamUtils.readString(LauncherUtils.getResponseStream(plain)));
    }
}
