/*
 * Runs the launch flow end to end with real native drawing, from the launcher intent through the
 * storage-permission dialog to the game screen. It prints each step's name and writes a PNG of it.
 * Unlike the other tests it does not extend GameTest, so it sets up nothing beyond what
 * Robolectric gives and answers the permission request itself.
 */
package jp.co.obnonix.seven;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: launches the app as Android's launcher does and walks it as a new user would, into
 * the game screen, printing each screen's name and saving a PNG of it under target/screens/.
 * Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Draws the view into a bitmap of its current size, so the view must already be laid out; a
     * zero width or height makes createBitmap throw. The folder is created when it is missing, and
     * a file with the same name is overwritten.
     */
    private static void screen(String name, View view) throws IOException {
        System.out.println("screen: " + name);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), PermissionCheckActivity.class.getName());
        PermissionCheckActivity launch = Robolectric.buildActivity(PermissionCheckActivity.class, launcher).setup().get();
        // Lets posted main-looper work run so that the dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        screen("1-PermissionCheckActivity", launch.getWindow().getDecorView());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        screen("2-PermissionCheckActivity-dialog", dialog.getWindow().getDecorView());

        // The dialog's OK asks for the storage permission, and the user grants it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the permissions the activity really asked for, so the answer below matches its
        // request.
        String[] asked = shadowOf(launch).getLastRequestedPermission().requestedPermissions;
        // The grant is recorded before the result is delivered, so any permission check the
        // activity makes while handling it sees the permission as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 16 is the request code the activity used for this request.
        launch.onRequestPermissionsResult(16, asked, new int[] {PackageManager.PERMISSION_GRANTED});

        // The game is built from the intent the launch screen started, so it receives that same
        // intent.
        Intent next = shadowOf(launch).getNextStartedActivity();
        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        screen("3-MainActivity", game.getWindow().getDecorView());
    }
}
