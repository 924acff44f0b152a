/*
 * Static helpers for the download and theme screens: dialogs and toasts, notifications, a
 * per-package SharedPreferences file, external-storage paths, uninstall and install intents,
 * bitmap scaling and Apache HttpClient setup. Requests from createHttpRequest can ask for gzip,
 * and getResponseStream undoes it by checking Content-Encoding. State is process-wide: one reused
 * Toast, a preferences file name fixed by the first caller's package, and a flag that silences
 * showNotification. The dialog helpers return null when the activity is finishing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class LauncherUtils {

    /**
     * Single shared toast; the first call creates it, and later calls cancel and retext it, so
     * messages replace one another instead of queuing.
     */
    private static Toast toast = null;

    /**
     * Storage states counted as writable: only MEDIA_MOUNTED, since a read-only mount still allows
     * reads.
     */
    static Set writableMediaStates = new HashSet();

    /**
     * Read-capable states, including read-only mounts.
     */
    static Set readableMediaStates = new HashSet();

    /**
     * Cached file name for every preference helper, computed once from the first Context's package
     * and reused for the rest of the process.
     */
    private static String preferencesName = null;

    /**
     * While true, showNotification drops every notify call; cancelNotification still works.
     */
    private static boolean notificationsSilenced = false;

    static {
        readableMediaStates.add(Environment.MEDIA_MOUNTED);
        readableMediaStates.add(Environment.MEDIA_MOUNTED_READ_ONLY);
        writableMediaStates.add(Environment.MEDIA_MOUNTED);
    }

    public static ProgressDialog showProgressDialog(Context context,
            CharSequence charsequence, CharSequence charsequence1,
            boolean flag, boolean flag1) {
        ProgressDialog obj = null;
        // A finishing activity gets no dialog, and the caller receives null.
        if (isActivityFinishing(context))
            return obj;
        ProgressDialog progressdialog = new ProgressDialog(context);
        progressdialog.setTitle(charsequence);
        progressdialog.setMessage(charsequence1);
        progressdialog.setIndeterminate(flag);
        progressdialog.setCancelable(flag1);
        progressdialog.setOnKeyListener(new ProgressKeyListener());
        try {
            progressdialog.show();
            obj = progressdialog;
            return obj;
        } catch (Throwable throwable) {
            Log.d("Utils", "Show progress dialog failed and safe ignored.",
                    throwable);
            return progressdialog;
        }
    }

    public static void dismissProgressDialog(ProgressDialog progressdialog,
            Context context) {
        // The dialog is left alone for a finishing activity.
        if (isActivityFinishing(context)) {
            Log.e("Utils",
                    "[Silent Exception] Activity finished. No need to Dismiss progress dialog ");
            return;
        }
        // A null or already hidden dialog is a no-op, so callers may dismiss repeatedly.
        if (progressdialog != null && progressdialog.isShowing()) {
            try {
                progressdialog.dismiss();
                return;
            } catch (RuntimeException runtimeexception) {
                Log.e("Utils",
                        "[Silent Exception] Dismiss progress dialog failed. ",
                        runtimeexception);
                return;
            }
        }
    }

    /**
     * Splits on a literal dot and returns the last piece. "a.b.c" gives "c", a name with no dot
     * comes back whole, and "a.b." gives "b" because split drops trailing empty pieces.
     */
    public static String getLastSegment(String s) {
        String as[] = s.split("\\.");
        return as[-1 + as.length];
    }

    /**
     * Picks the separator by whether a '?' is already present: "p" with k and v becomes "p?k=v",
     * and "p?a=1" becomes "p?a=1&k=v". The name and value are appended as given.
     */
    public static String appendQueryParam(String s, String s1, String s2) {
        StringBuilder stringbuilder = (new StringBuilder(s)).append(
                s.indexOf("?") != -1 ? "&" : "?").append(s1).append("=")
                .append(s2);
        return stringbuilder.toString();
    }

    /**
     * Does nothing when buildUninstallIntent returns null, so no activity result arrives for
     * system or missing packages.
     */
    public static void uninstallPackageForResult(Activity activity,
            String packageName, int requestCode) {
        Intent intent = buildUninstallIntent(activity, packageName);
        if (intent != null)
            activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null for a package that is not installed or carries FLAG_SYSTEM; otherwise returns
     * an ACTION_DELETE intent whose data is the package: URI.
     */
    private static Intent buildUninstallIntent(Context context,
            String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationinfo = packageManager
                    .getApplicationInfo(packageName, 0);
            // System apps cannot be uninstalled
            if ((ApplicationInfo.FLAG_SYSTEM & applicationinfo.flags) != 0)
                return null;
        } catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
            return null;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DELETE);
        Uri uri = Uri.parse((new StringBuilder("package:"))
                .append(packageName).toString());
        intent.setData(uri);
        return intent;
    }

    /**
     * Reads a text asset out of another installed package through a context created for that
     * package. Returns null when the package is missing or reading fails. The finally block closes
     * the stream on every path, including when it was never opened.
     */
    public static String readAssetText(Context context,
            String packageName, String filepath) {
        InputStream inputstream = null;

        String s;
        try {
            AssetManager assetmanager = getPackageAssets(context, packageName);
            inputstream = assetmanager.open(filepath);
            s = StreamUtils.readString(inputstream);
            return s;
        } catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
            return null;
        } catch (IOException e) {
        } finally {
            StreamUtils.closeQuietly(inputstream);
        }

        return null;
    }

    public static void installApk(Context context,
            File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        // The package-archive MIME type routes the file URI to the system installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Required because the context may not be an Activity, and starting an activity from any
        // other Context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Returns the telephony device id, or an empty string when the lookup throws, for example a
     * SecurityException without the phone-state permission; a null from the service is passed
     * through unchanged.
     */
    public static String getDeviceId2(Context context) {
        String deviceid = "";
        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceid = manager.getDeviceId();
        } catch (Exception ignore) {
        }

        return deviceid;

    }

    /**
     * Returns null for a null response; otherwise returns the entity's content, wrapped in
     * GZIPInputStream when Content-Encoding is gzip in any letter case. The wrapper reads the gzip
     * header at once, so a bad header surfaces here as an IOException, rethrown unchecked.
     */
    public static InputStream getResponseStream(HttpResponse httpresponse) {
        try {
            InputStream obj = null;
            if (httpresponse == null)
                return obj;
            InputStream inputstream = httpresponse.getEntity().getContent();
            Header header = httpresponse.getFirstHeader("Content-Encoding");
            if (header != null
                    && header.getValue().equalsIgnoreCase("gzip"))
                inputstream = new GZIPInputStream(inputstream);
            obj = inputstream;
            return obj;
        } catch (IOException ioexception) {
            throw sneakyThrow(ioexception);
        }

    }

    public static File getUpgradeFile(String s) {
        return new File(getUpgradeDir(), s);
    }

    public static String getUpgradeDir() {
        return resolveAppPath("upgrade/");
    }

    /**
     * Appends path to getBaseDir(), which already ends in '/', with no separator added.
     * getUpgradeDir passes "upgrade/", and getUpgradeFile puts the file name under that folder.
     */
    public static String resolveAppPath(String path) {
        StringBuilder stringbuilder = new StringBuilder()
                .append(getBaseDir());
        stringbuilder.append(path);
        return stringbuilder.toString();
    }

    /**
     * The absolute external storage path plus a fixed app folder ending in '/'. Whether storage is
     * mounted is not checked here; isExternalStorageWritable does that.
     */
    public static String getBaseDir() {
        File file = Environment.getExternalStorageDirectory();
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(file.getAbsolutePath());
        stringbuilder.append("/360launcher/");
        String s2 = stringbuilder.toString();
        return s2;
    }

    /**
     * Every preference writer uses commit(), which writes to disk synchronously before returning;
     * its success result is ignored.
     */
    public static void savePreferenceLong(Context context, String s, long l) {
        SharedPreferences sharedpreferences = context
                .getSharedPreferences(getPreferencesName(context), Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedpreferences
                .edit();
        editor.putLong(s, l);
        editor.commit();
    }

    public static boolean getPreferenceBoolean(Context context, String s,
            boolean flag) {
        return context.getSharedPreferences(getPreferencesName(context), Context.MODE_PRIVATE)
                .getBoolean(s, flag);
    }

    public static void savePreferenceBoolean(Context context, String s,
            boolean flag) {
        SharedPreferences sharedpreferences = context
                .getSharedPreferences(getPreferencesName(context), Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedpreferences
                .edit();
        editor.putBoolean(s, flag);
        editor.commit();
    }

    public static String getPreferenceString(Context context, String s,
            String s1) {
        String s2 = context.getSharedPreferences(getPreferencesName(context),
                Context.MODE_PRIVATE).getString(s, s1);
        return s2;
    }

    public static void savePreferenceString(Context context, String s,
            String s1) {
        SharedPreferences sharedpreferences = context
                .getSharedPreferences(getPreferencesName(context), Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedpreferences
                .edit();
        editor.putString(s, s1);
        editor.commit();
    }

    /**
     * Lazily builds launcher_theme_<last package segment>_preferences; for package "a.b.c" that is
     * launcher_theme_c_preferences. A later Context from another package still gets the cached
     * name.
     */
    private static String getPreferencesName(Context context) {
        if (preferencesName == null) {
            StringBuilder stringbuilder = (new StringBuilder())
                    .append("launcher_theme_");
            String s = getLastSegment(context.getPackageName());
            stringbuilder.append(s).append(
                    "_preferences");
            String s1 = stringbuilder.toString();
            preferencesName = s1;
        }
        return preferencesName;
    }

    /**
     * Builds and shows a dialog from any subset of title, message and three buttons. Each null
     * label leaves out that part, and a button's listener is used only together with its label.
     * Returns null without showing anything when the activity is finishing; builder.show() creates
     * and shows in one step.
     */
    public static AlertDialog buildAlertDialog(Context context,
            CharSequence charsequence, CharSequence charsequence1,
            CharSequence charsequence2,
            OnClickListener onclicklistener, CharSequence charsequence3,
            OnClickListener onclicklistener1, CharSequence charsequence4,
            OnClickListener onclicklistener2,
            OnCancelListener oncancellistener) {
        AlertDialog obj = null;
        if (isActivityFinishing(context))
            return obj;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                context);
        if (charsequence != null)
            builder.setTitle(charsequence);
        if (charsequence1 != null)
            builder.setMessage(charsequence1);
        if (charsequence2 != null)
            builder.setPositiveButton(charsequence2, onclicklistener);
        if (charsequence3 != null)
            builder.setNegativeButton(charsequence3, onclicklistener1);
        if (charsequence4 != null)
            builder.setNeutralButton(charsequence4, onclicklistener2);
        if (oncancellistener != null)
            builder.setOnCancelListener(oncancellistener);
        builder.setOnKeyListener(new AlertKeyListener());
        obj = builder.show();
        return obj;

    }

    /**
     * Only an Activity can be finishing; application and service contexts always give false.
     */
    public static boolean isActivityFinishing(Context context) {
        boolean isfinishing = (context instanceof Activity)
                && ((Activity) context).isFinishing();
        return isfinishing;

    }

    /**
     * Title and message only, with no buttons and no cancel listener.
     */
    public static AlertDialog showMessageDialog(Context context,
            CharSequence charsequence, CharSequence charsequence1) {
        AlertDialog alertdialog = buildAlertDialog(context, charsequence,
                charsequence1, null, null, null, null, null, null, null);
        return alertdialog;
    }

    /**
     * A single positive button, plus an optional cancel listener.
     */
    public static AlertDialog showConfirmDialog(Context context,
            CharSequence charsequence, CharSequence charsequence1,
            CharSequence charsequence2, OnClickListener onclicklistener, OnCancelListener oncancellistener) {
        AlertDialog alertdialog = buildAlertDialog(context, charsequence,
                charsequence1, charsequence2, onclicklistener, null, null, null, null, oncancellistener);
        return alertdialog;
    }

    /**
     * Positive and negative buttons, with no neutral button or cancel listener.
     */
    public static AlertDialog showTwoButtonDialog(Context context,
            CharSequence charsequence, CharSequence charsequence1,
            CharSequence charsequence2, OnClickListener onclicklistener,
            CharSequence charsequence3, OnClickListener onclicklistener1) {
        AlertDialog alertdialog = buildAlertDialog(context, charsequence,
                charsequence1, charsequence2, onclicklistener, charsequence3, onclicklistener1, null, null, null);
        return alertdialog;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount counts as not writable.
     */
    public static boolean isExternalStorageWritable() {
        String s = Environment.getExternalStorageState();
        boolean writable = writableMediaStates.contains(s);
        return writable;

    }

    /**
     * Scales the bitmap to fraction f of the screen width while keeping its aspect ratio. Example:
     * screen 480 wide, bitmap 240x400, f 1.0; height j is 400*480/240 = 800, and the scales are
     * 480/240 = 2.0 and 800/400 = 2.0, giving 480x800. Target sizes are truncated to int before
     * dividing, and a zero-width bitmap fails on the integer division.
     */
    public static Bitmap scaleBitmapToScreen(Context context,
            Bitmap bitmap, float f) {
        Bitmap scaledbitmap;
        WindowManager windowmanager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowmanager.getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        int i = displaymetrics.widthPixels;
        int j = bitmap.getHeight() * i / bitmap.getWidth();
        int k = bitmap.getWidth();
        int l = bitmap.getHeight();
        float f1 = (float) (int) ((float) i * f) / (float) k;
        float f2 = (float) (int) ((float) j * f) / (float) l;
        Matrix matrix = new Matrix();
        matrix.postScale(f1, f2);
        scaledbitmap = createBitmapSafe(bitmap, 0, 0, k, l, matrix, true);
        return scaledbitmap;

    }

    /**
     * Retries the same createBitmap once after an OutOfMemoryError and a GC request; a second
     * OutOfMemoryError propagates to the caller.
     */
    public static Bitmap createBitmapSafe(Bitmap source,
            int x, int y, int width, int height, Matrix m, boolean filter) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(source, x, y, width, height, m, filter);
            return bitmap;
        } catch (OutOfMemoryError outofmemoryerror) {
            runGarbageCollector();
        }
        bitmap = Bitmap.createBitmap(source, x, y, width, height, m, filter);
        return bitmap;

    }

    public static void runGarbageCollector() {
        System.gc();
    }

    public static String getLocaleString(Context context) {
        // Locale.toString form, such as en_US.
        String s = context.getResources().getConfiguration().locale
                .toString();
        return s;
    }

    /**
     * Throws NameNotFoundException when packageName is not installed; readAssetText turns that
     * into null.
     */
    public static AssetManager getPackageAssets(Context context,
            String packageName) throws PackageManager.NameNotFoundException {
        Context context1 = context.createPackageContext(packageName, 0);
        AssetManager assetmanager = context1.getAssets();
        return assetmanager;
    }

    /**
     * The message is bound to handler, so sendToTarget() delivers it there; a null bundle or obj
     * leaves that field untouched.
     */
    public static Message obtainMessage(Handler handler,
            int messageId, Bundle bundle, Object obj) {
        Message message = Message.obtain(handler, messageId);
        if (obj != null)
            message.obj = obj;
        if (bundle != null)
            message.setData(bundle);
        return message;

    }

    /**
     * 20-second connect and read timeouts, an 8 KiB socket buffer and a fixed user agent; each
     * call builds a new client.
     */
    public static HttpClient createHttpClient() {
        HttpParams httpparams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpparams, 20000);
        HttpConnectionParams.setSoTimeout(httpparams, 20000);
        HttpConnectionParams.setSocketBufferSize(httpparams, 8192);
        HttpProtocolParams.setUserAgent(httpparams, "360launcher");
        DefaultHttpClient defaulthttpclient = new DefaultHttpClient(httpparams);
        return defaulthttpclient;

    }

    /**
     * flag chooses GET over POST, and flag1 adds Accept-Encoding: gzip, whose responses
     * getResponseStream unwraps. The request is returned as Object, so the caller must cast it.
     */
    public static Object createHttpRequest(Context context, String s, boolean flag,
            boolean flag1) {
        ConnectivityManager connectivitymanager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Object obj2 = null;
        String s1 = null;
        boolean flag2 = false;
        int j = -1;
        NetworkInfo networkinfo;
        if (connectivitymanager == null)
            networkinfo = null;
        else
            networkinfo = connectivitymanager.getActiveNetworkInfo();
        // Use the system proxy on non-Wi-Fi connections
        if (networkinfo != null && networkinfo.getType() != ConnectivityManager.TYPE_WIFI) {
            s1 = Proxy.getHost(context);
            j = Proxy.getPort(context);
            // The proxy applies only when a host is set and the port is positive; Wi-Fi and no
            // active network connect directly.
            if (s1 != null && j > 0)
                flag2 = true;
            else
                flag2 = false;
        }
        Object obj1;
        if (flag)
            obj1 = new HttpGet(s);
        else
            obj1 = new HttpPost(s);
        if (flag2) {
            HttpHost httphost = new HttpHost(s1, j);
            HttpParams httpparams = ((HttpRequest) obj1).getParams();
            ConnRouteParams.setDefaultProxy(httpparams, httphost);
        }
        if (flag1) {
            String s2 = "Accept-Encoding";
            String s3 = "gzip";
            ((HttpRequest) obj1).addHeader(s2, s3);
        }
        obj2 = obj1;
        return obj2;

    }

    /**
     * False when the service is missing, no network is active, or the active network is not
     * CONNECTED yet, for example while still CONNECTING.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivitymanager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean flag = false;
        if (connectivitymanager != null) {
            NetworkInfo networkinfo = connectivitymanager
                    .getActiveNetworkInfo();
            if (networkinfo != null) {
                if (networkinfo.getState() == android.net.NetworkInfo.State.CONNECTED)
                    flag = true;
                else
                    flag = false;
            }

        }

        return flag;
    }

    /**
     * Skips silently on a null notification, a missing service, or while notificationsSilenced is
     * set. Calling notify again with the same id replaces the shown notification, which is how
     * ProgressUpdater refreshes progress.
     */
    public static void showNotification(Context context,
            int i, Notification notification) {
        if (notification != null) {
            NotificationManager notificationmanager = getNotificationManager(context);
            if (notificationmanager != null)
                if (!notificationsSilenced)
                    notificationmanager.notify(i, notification);
        }
    }

    public static void cancelNotification(Context context, int i) {
        NotificationManager notificationmanager = getNotificationManager(context);
        if (notificationmanager != null)
            notificationmanager.cancel(i);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void showShortToast(Context context, int i) {
        showToast(context, i, Toast.LENGTH_SHORT);
    }

    /**
     * Duration j matters only when the toast is first made: anything but LENGTH_LONG becomes
     * LENGTH_SHORT, and later calls keep that first duration. The cached toast holds the
     * application context, not the caller's.
     */
    public static void showToast(Context context, int i, int j) {
        if (toast == null) {
            Context context1 = context.getApplicationContext();
            if (j != Toast.LENGTH_LONG)
                j = Toast.LENGTH_SHORT;
            toast = Toast.makeText(context1, i, j);
        } else {
            toast.cancel();
            toast.setText(i);
        }
        toast.show();
    }

    public static String getAppName(Context context) {
        Resources resources = context.getResources();
        int i = com.qihoo360.launcher.theme.green.R.string.application_name;
        String s = resources.getString(i);
        return s;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast to T lets the original checked exception be thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) throwable;
    }

    static {
        // Runs after the field initializers and the first static block, leaving both fields at
        // their defaults.
        preferencesName = null;
        notificationsSilenced = false;
    }
}
