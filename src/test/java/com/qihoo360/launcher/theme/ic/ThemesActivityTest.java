/*
 * Checks the theme screen under Robolectric: the start-up content, swiping between previews, apply
 * with and without the launcher, uninstall, and key handling in the dialogs from LauncherUtils.
 * launch starts the activity from the manifest's launcher intent, and DownloadTest reuses it.
 * installLauncher registers a launcher activity, so applyTheme finds a launch intent. The touch
 * helpers send motion events straight to the slide view, and the main looper is idled after each
 * gesture so posted messages run.
 */
package com.qihoo360.launcher.theme.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.launcher.theme.green.R;

import unnamed.LauncherUtils;

@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    // Starts the app as the home screen does: through its manifest's launcher entry
    static ThemesActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the manifest's launch intent, instead of naming the class, checks that the
        // entry point really is ThemesActivity; the cast below fails otherwise.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and have a width.
        return (ThemesActivity) Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup().get();
    }

    // The launcher: the package that this theme's package sits under
    private static String launcherPackage() {
        String theme = RuntimeEnvironment.getApplication().getPackageName();
        // Same derivation as applyTheme: everything before .theme. in the package name.
        return theme.substring(0, theme.indexOf(".theme."));
    }

    // Installs the launcher, as the host would have it
    static void installLauncher() {
        // A Home activity in the launcher package, with a MAIN and LAUNCHER filter, is what
        // getLaunchIntentForPackage looks for.
        ComponentName home = new ComponentName(launcherPackage(), launcherPackage() + ".Home");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    @Test
    public void startShowsNameInfoPreviewsAndIndicator() throws Exception {
        ThemesActivity activity = launch();
        // The name comes from the app name, and the info comes from theme_info.txt in the assets.
        assertEquals("Green Theme", ((TextView) activity.findViewById(R.id.theme_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.theme_info)).getText().toString().startsWith("A calm green theme"));
        MySlideView2 slides = activity.findViewById(R.id.theme_image_container);
        assertEquals(3, slides.getChildCount());
        // The first preview is expected to be loaded at start.
        assertNotNull(((ImageView) slides.getChildAt(0)).getDrawable());
        ScreenIndicator indicator = activity.findViewById(R.id.theme_slider_indicator);
        // One dot per preview, with the first dot current.
        assertEquals(3, indicator.count);
        assertEquals(0, indicator.current);
    }

    private static void touch(MySlideView2 slides, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Y is fixed at 100; the slide view uses only x.
        slides.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    private static void drag(MySlideView2 slides, float from, float to) {
        touch(slides, MotionEvent.ACTION_DOWN, from);
        // The midpoint move lets the drag flag be set before the final position is reached.
        touch(slides, MotionEvent.ACTION_MOVE, (from + to) / 2);
        touch(slides, MotionEvent.ACTION_MOVE, to);
        touch(slides, MotionEvent.ACTION_UP, to);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeMovesBetweenPreviewsWithinRange() throws Exception {
        ThemesActivity activity = launch();
        MySlideView2 slides = activity.findViewById(R.id.theme_image_container);
        ScreenIndicator indicator = activity.findViewById(R.id.theme_slider_indicator);
        int width = slides.getWidth();
        assertTrue(width > 0);
        // The third preview is absent at start and is expected once the second screen is shown.
        assertNull(((ImageView) slides.getChildAt(2)).getDrawable());

        // A drag of 0.3 width does not reach halfway: (0.3w + 0.5w) / w rounds to screen 0, and
        // the same-screen rule then steps forward to 1.
        drag(slides, width * 0.8f, width * 0.5f);
        assertEquals(2, activity.currentScreen);
        assertEquals(1, indicator.current);
        assertEquals(width, slides.getScrollX());
        assertNotNull(((ImageView) slides.getChildAt(2)).getDrawable());

        // From screen 1 the first drag scrolls to 1.6w and rounds to screen 2; the second is
        // clamped at 2w, steps to 3 and is clamped back to 2.
        drag(slides, width * 0.8f, width * 0.2f);
        drag(slides, width * 0.8f, width * 0.2f);
        assertEquals(3, activity.currentScreen);
        assertEquals(2 * width, slides.getScrollX());

        // Each right drag of 0.4 width rounds back to the current screen and steps one screen
        // left: 2 to 1, 1 to 0, and the third is clamped at 0.
        drag(slides, width * 0.2f, width * 0.6f);
        drag(slides, width * 0.2f, width * 0.6f);
        drag(slides, width * 0.2f, width * 0.6f);
        assertEquals(1, activity.currentScreen);
        assertEquals(0, indicator.current);
        assertEquals(0, slides.getScrollX());
    }

    @Test
    public void applyStartsTheLauncherOrOffersItsDownload() throws Exception {
        ThemesActivity activity = launch();
        // Without the launcher, apply shows the offer dialog.
        activity.findViewById(R.id.theme_apply_single).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_launcher_msg), shadowOf(offer).getMessage().toString());
        offer.dismiss();

        // With a download marked as running, apply only shows a toast, and the dismissed offer
        // stays hidden.
        ThemesActivity.setDownloading(activity, true);
        activity.findViewById(R.id.theme_apply_single).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.is_downloading), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        installLauncher();
        MySlideView2 slides = activity.findViewById(R.id.theme_image_container);
        // A tap without movement goes to the parent's performClick; the parent is expected to be
        // the container whose id also applies the theme.
        touch(slides, MotionEvent.ACTION_DOWN, 50);
        touch(slides, MotionEvent.ACTION_UP, 50);
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcherPackage(), launcher.getComponent().getPackageName());
        assertEquals(activity.getPackageName(), launcher.getStringExtra("theme_package"));
        activity.findViewById(R.id.theme_apply_single).performClick();
        // Once the launcher is installed, the apply button starts it as well.
        assertEquals(launcherPackage(), shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void removeAsksToUninstallTheTheme() throws Exception {
        ThemesActivity activity = launch();
        activity.findViewById(R.id.theme_remove).performClick();
        // The uninstall request uses ACTION_DELETE on the theme's own package URI, with request
        // code 1.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, request.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());
        assertEquals(1, request.requestCode);
    }

    // Presses and releases a key on the dialog; whether the dialog took it
    private static boolean press(Dialog dialog, int keyCode) {
        boolean taken = dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Both the down and the up must be consumed for the key to count as taken.
        taken &= dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
        return taken;
    }

    @Test
    public void dialogsSwallowTheSearchKeyOnly() throws Exception {
        ThemesActivity activity = launch();
        // Both kinds of dialog from LauncherUtils get the same checks.
        Dialog[] dialogs = {
                LauncherUtils.showProgressDialog(activity, "title", "message", true, true),
                LauncherUtils.showConfirmDialog(activity, "title", "message", "OK", null, null) };
        for (Dialog dialog : dialogs) {
            // Search is consumed and leaves the dialog showing, while back still closes it.
            assertTrue(press(dialog, KeyEvent.KEYCODE_SEARCH));
            assertTrue(dialog.isShowing());
            press(dialog, KeyEvent.KEYCODE_BACK);
            assertFalse(dialog.isShowing());
        }
    }
}
