/*
 * Runs the theme's single screen. onCreate fills the name and info text, adds one ImageView per
 * preview to the slide view, sets the indicator's dot count and posts message 0 to the
 * ThemesHandler; onSlideChanged posts the same message after each screen change. Applying the
 * theme opens the launcher package whose name prefixes this package. If that launcher is missing,
 * message 1 goes to the handler, and the OK button of showDownloadLauncherDialog runs
 * checkDownload. That check stores a DownloadRecord, which startDownload later hands to a
 * DownloadTask. The static accessors let outside code reach the private handler and download
 * state.
 */
package com.qihoo360.launcher.theme.ic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

import com.qihoo360.launcher.theme.green.R;

import unnamed.DownloadFileNames;
import unnamed.DownloadRecord;
import unnamed.DownloadSettings;
import unnamed.DownloadTask;
import unnamed.LauncherUtils;
import unnamed.SlideListener;
import unnamed.StreamUtils;
import unnamed.ThemeCache;
import unnamed.ThemeDownloadCallback;
import unnamed.ThemePreviewBinder;
import unnamed.ThemesHandler;

// The theme's one screen: its previews, its name and info, apply and remove
public class ThemesActivity extends Activity implements SlideListener, View.OnClickListener {

    /**
     * Drawable ids of the previews in screen order; their count sets the number of slides and
     * indicator dots.
     */
    private static final int[] PREVIEWS = {
            R.drawable.theme_preview_1, R.drawable.theme_preview_2, R.drawable.theme_preview_3 };

    // The shown preview, counting from 1
    public int currentScreen = 1;
    public ProgressDialog progressDialog;
    private Handler handler;
    private ThemePreviewBinder binder;
    private DownloadRecord downloadRecord;
    private boolean downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themes);
        handler = new ThemesHandler(this);
        binder = new ThemePreviewBinder(this);
        binder.nameView.setText(LauncherUtils.getAppName(this));
        binder.infoView.setText(LauncherUtils.readAssetText(this, getPackageName(), "theme_info.txt"));
        // One empty ImageView per preview; loadScreen fills them by index, so the child order must
        // match PREVIEWS.
        for (int i = 0; i < PREVIEWS.length; i++)
            binder.slideView.addView(new ImageView(this));
        binder.indicator.setCount(PREVIEWS.length);
        handler.sendEmptyMessage(0);
    }

    // Shows the preview at that index, scaled once and then taken from the cache
    public void loadScreen(int index) {
        // An out-of-range index is ignored, so asking for a neighbour of the first or last screen
        // is harmless.
        if (index < 0 || index >= PREVIEWS.length)
            return;
        Bitmap bitmap = ThemeCache.get(index);
        // On a miss the drawable is decoded, scaled by LauncherUtils with factor 0.7 and cached
        // under its index. The static cache serves later calls, including those from a new
        // instance of this activity in the same process.
        if (bitmap == null) {
            Bitmap source = BitmapFactory.decodeResource(getResources(), PREVIEWS[index]);
            bitmap = LauncherUtils.scaleBitmapToScreen(this, source, 0.7f);
            ThemeCache.put(index, bitmap);
        }
        ((ImageView) binder.slideView.getChildAt(index)).setImageBitmap(bitmap);
    }

    @Override
    public void onSlideChanged(MySlideView2 slideView, int screen) {
        // The view counts screens from 0 and this field from 1, so screen 0 becomes 1.
        currentScreen = screen + 1;
        binder.indicator.setCurrent(screen);
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onSlideScrolled(MySlideView2 slideView, int scrollX, int width) {
        // Follows the nearest screen during a drag, with the same rounding the view uses on
        // release; the width check avoids dividing by zero before layout.
        if (width > 0)
            binder.indicator.setCurrent((scrollX + width / 2) / width);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Uninstalls this theme's own package for a result, with request code 1.
        if (id == R.id.theme_remove)
            LauncherUtils.uninstallPackageForResult(this, getPackageName(), 1);
        else if (id == R.id.theme_apply_single || id == R.id.theme_slider_container)
            applyTheme();
    }

    private void applyTheme() {
        // The launcher's package is the one this theme's package sits under
        String launcher = getPackageName().substring(0, getPackageName().indexOf(".theme."));
        // For a package a.b.theme.x the launcher is a.b; the intent is null when that package has
        // no launchable activity, which leads to the downloading check or the download offer.
        Intent intent = getPackageManager().getLaunchIntentForPackage(launcher);
        if (intent != null) {
            intent.putExtra("theme_package", getPackageName());
            startActivity(intent);
        } else if (downloading) {
            LauncherUtils.showShortToast(this, R.string.is_downloading);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    // Asks the server for the current launcher build; answers with message 3, or 2 on failure
    private void checkDownload() {
        // Kept in a public field, where the tests read it.
        progressDialog = LauncherUtils.showProgressDialog(this, null, getString(R.string.download_checking), true, false);
        handler.sendEmptyMessage(4);
        final String url = getString(R.string.download_check_url);
        new Thread(() -> {
            try {
                // Runs on the new thread, so the network call stays off the main thread; results
                // go back only as handler messages.
                HttpResponse response = LauncherUtils.createHttpClient().execute(
                        (HttpUriRequest) LauncherUtils.createHttpRequest(this, url, true, false));
                // A non-200 status, and any read or JSON failure, including a missing url or md5
                // key, lands in the catch and becomes message 2.
                if (response.getStatusLine().getStatusCode() != 200)
                    throw new IOException("Check answered " + response.getStatusLine());
                JSONObject json = new JSONObject(StreamUtils.readString(LauncherUtils.getResponseStream(response)));
                // The record is stored before message 3 is sent.
                downloadRecord = new DownloadRecord(json.getString("url"), json.getString("md5"));
                handler.sendEmptyMessage(3);
            } catch (Exception e) {
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * These static accessors expose private state; the tests use them to drive the download flow
     * directly.
     */
    public static Handler getHandler(ThemesActivity activity) {
        return activity.handler;
    }

    public static void setDownloadRecord(ThemesActivity activity, DownloadRecord record) {
        activity.downloadRecord = record;
    }

    public static void setDownloading(ThemesActivity activity, boolean downloading) {
        activity.downloading = downloading;
    }

    /**
     * The OK button starts checkDownload; the title is the application name, and null is passed as
     * the last listener.
     */
    public static void showDownloadLauncherDialog(final ThemesActivity activity, String message, Context context) {
        LauncherUtils.showConfirmDialog(context, activity.getString(R.string.application_name), message,
                context.getString(android.R.string.ok), (dialog, which) -> activity.checkDownload(), null);
    }

    public static boolean startDownload(ThemesActivity activity, String packageName) {
        DownloadRecord record = activity.downloadRecord;
        // Without a record from the check there is nothing to fetch, and false tells the caller
        // that no download began.
        if (record == null)
            return false;
        // The file name comes from the record's URL, and the activity is passed twice to
        // ThemeDownloadCallback.
        DownloadTask task = new DownloadTask(activity, activity.getString(R.string.download_title),
                DownloadFileNames.getFile(record), record.getUrl(), record.getChecksum(),
                new DownloadSettings(), new ThemeDownloadCallback(activity, record, activity));
        task.setContentActivity(ThemesActivity.class);
        task.start();
        // Set after the task starts, so a later apply shows the is_downloading toast instead of
        // offering another download.
        activity.downloading = true;
        return true;
    }
}
