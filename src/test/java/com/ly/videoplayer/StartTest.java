/*
 * Launches the app as the system does, resolving the launcher activity from the manifest, and
 * follows what a user meets first. That is the tips dialog with its agreement box, the runtime
 * permission request, and the timed hand-over to the home screen. launcherIntent() and show() are
 * shared by the tests. Each test grants or withholds the STORAGE permissions beforehand, which
 * decides whether the dialog path is taken.
 */
package com.ly.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ly.videoplayer.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start: the launcher activity of the manifest, as a user meets it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Granting all three of these before launch is what makes the start skip the dialog in
     * grantedStartOpensHomeAfterDelay.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /** The app's launcher activity, read from the manifest as the system does. */
    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity the query resolves; its class name is what show() later loads.
        String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        // Copies the action, category and package of the query intent and adds the explicit
        // component.
        return new Intent(main).setClassName(app, name);
    }

    /** Starts what the intent names and brings it on screen. */
    static Activity show(Intent intent) throws Exception {
        // Loads the named class and narrows it to Activity for buildActivity; a class that is not
        // an Activity subclass throws here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs posted work, so dialogs and messages queued during setup have taken effect before
        // the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** First run: the tips dialog, the box ticked, OK, the system's permission request granted, home after 1.5 s. */
    @Test
    public void userGrantsPermissionsAndReachesHome() throws Exception {
        Activity splash = show(launcherIntent());
        assertEquals(SplashActivity.class, splash.getClass());
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.cb_checked).performClick();
        tips.findViewById(R.id.btn_ok).performClick();
        // OK with the box ticked must dismiss the dialog and start the system permission request.
        // Robolectric records that request as an activity start with the REQUEST_PERMISSIONS
        // action.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tips.isShowing());

        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so this
        // reports every permission as granted.
        int[] granted = new int[STORAGE.length];
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                STORAGE, granted);
        // 1400 ms is short of the 1.5 s delay, so nothing may be started yet. The next 200 ms
        // passes it, and by then home must be started and the splash finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        Activity home = show(next);
        assertEquals(HomeActivity.class, home.getClass());
        System.out.println("On screen: " + home.getClass().getName());
    }

    /** OK is refused until the box is ticked; close ends the app. */
    @Test
    public void tipsDialogRefusesOkUntilTicked() throws Exception {
        Activity splash = show(launcherIntent());
        Dialog tips = ShadowDialog.getLatestDialog();
        // OK is tapped before the box is ticked.
        tips.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tips.isShowing());
        // The toast uses a custom view, and the refusal text is in its message view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_textview);
        assertEquals("请阅读并点击同意下方的用户协议", toast.getText().toString());
        tips.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** With the permissions already granted, home opens after the splash delay without any dialog. */
    @Test
    public void grantedStartOpensHomeAfterDelay() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Activity splash = show(launcherIntent());
        assertNull(ShadowDialog.getLatestDialog());
        // Exactly the 1500 ms delay is enough for home to be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
