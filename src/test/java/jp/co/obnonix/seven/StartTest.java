/*
 * Checks how the launch screen decides between starting the game at once and asking for the
 * storage permission, and what each answer to that request does. Permission answers are delivered
 * straight to onRequestPermissionsResult, and the dialog on screen is read back as the latest
 * AlertDialog. The dialog kind is kept in default shared preferences under
 * PREF_FIRST_PERMISSION_DIALOG_TYPE: type 0 shows no quit button and type 1 shows one.
 */
package jp.co.obnonix.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch screen, from the expansion-file check to the storage-permission flow. */
public class StartTest extends GameTest {
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the activity as the launcher would and runs it through to resumed. Tests keep the
     * controller when they need to pause and resume the activity later.
     */
    private ActivityController<PermissionCheckActivity> launch() {
        return Robolectric.buildActivity(PermissionCheckActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /**
     * A started game means the next recorded activity is MainActivity and the launch screen is
     * finishing.
     */
    private void assertGameStarted(PermissionCheckActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void answer(PermissionCheckActivity activity, int result) {
        // Request code 16 matches the one the activity sends, as
        // okOfTheFirstDialogRequestsThePermission checks.
        activity.onRequestPermissionsResult(16, new String[] {PERMISSION}, new int[] {result});
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private boolean hasQuitButton() {
        // The quit choice is the negative button, and it counts only when it is visible.
        return dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE;
    }

    @Test
    public void readableExpansionFileStartsTheGameAtOnce() throws Exception {
        // A present main file skips the permission flow: the game starts and no dialog is ever
        // shown.
        placeMainFile();

        PermissionCheckActivity activity = launch().get();

        assertGameStarted(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void grantedPermissionStartsTheGame() {
        shadowOf(app).grantPermissions(PERMISSION);

        assertGameStarted(launch().get());
    }

    @Test
    public void okOfTheFirstDialogRequestsThePermission() {
        PermissionCheckActivity activity = launch().get();

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(16, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PERMISSION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(hasQuitButton());
    }

    @Test
    public void permanentDenialStoresTypeOneAndTheSecondOpensSettingsThenRechecks() {
        ActivityController<PermissionCheckActivity> controller = launch();
        PermissionCheckActivity activity = controller.get();

        // A denial without a rationale, the shadow's default, stores dialog type 1 and shows the
        // dialog with a quit button, but starts nothing.
        answer(activity, DENIED);

        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("PREF_FIRST_PERMISSION_DIALOG_TYPE", 0));
        assertTrue(hasQuitButton());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second denial sends the user to this app's settings page instead.
        answer(activity, DENIED);

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:jp.co.obnonix.seven", settings.getDataString());

        shadowOf(app).grantPermissions(PERMISSION);
        // The first pause and resume after the grant starts nothing; only the second one starts
        // the game.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().resume();
        assertGameStarted(activity);
    }

    @Test
    public void deniedWithRationaleAsksAgainWithTheFirstDialog() {
        PermissionCheckActivity activity = launch().get();
        AlertDialog first = dialog();
        // When the system reports a rationale to show, a denial is expected to keep type 0 and
        // open a new first dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);

        answer(activity, DENIED);

        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("PREF_FIRST_PERMISSION_DIALOG_TYPE", 0));
        assertNotNull(dialog());
        // This compares identity, so the dialog must be a new one rather than the first one still
        // showing.
        assertTrue(first != dialog());
        assertFalse(hasQuitButton());
    }

    @Test
    public void quitOfTheTypeOneDialogLeavesWithoutTheGame() {
        // commit() writes at once, so the type is already stored when the activity reads it on
        // launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PREF_FIRST_PERMISSION_DIALOG_TYPE", 1).commit();
        PermissionCheckActivity activity = launch().get();

        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
