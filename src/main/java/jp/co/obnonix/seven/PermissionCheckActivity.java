/*
 * Shows a black screen before the game and tries to read the main expansion file, starting
 * MainActivity at once when that read works; otherwise it guides the user to grant
 * external-storage write permission. A persisted dialogType chooses the explanation dialog: type 0
 * offers only a request button, and type 1 also offers quitting. Repeated refusals escalate from
 * the system prompt to type 1 and finally to the app's settings screen, after which onResume
 * counts the returns and runs the check again. bootMainGame is the only way into the game and
 * always finishes this activity.
 */
package jp.co.obnonix.seven;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import jp.co.obnonix.seven.fine.ObbDef;

public class PermissionCheckActivity extends Activity {

    /**
     * This is the request code matched in onRequestPermissionsResult, and other codes are ignored.
     */
    private final int REQUEST_PERMISSION = 16;

    /**
     * bootMainGame sets this to true on every launch into the game.
     */
    private static final String PREF_FIRST_PERMISSION_FLAG = "PREF_FIRST_PERMISSION_FLAG";
    /**
     * Persists dialogType (0 or 1) across launches, and once it becomes 1 nothing in this activity
     * resets it.
     */
    private static final String PREF_FIRST_PERMISSION_DIALOG_TYPE = "PREF_FIRST_PERMISSION_DIALOG_TYPE";
    private boolean isReturnSystemScreen = false;
    /**
     * A value of 0 means idle. It is set to 1 after the settings screen is opened, and onResume
     * advances it until it reaches 3.
     */
    private int resumeCounter = 0;

    /**
     * Chooses the explanation dialog to show. checkStep loads it, and it rises to 1 after a denial
     * with no rationale.
     */
    private int dialogType = 0;

    /**
     * Holds this for the dialog listeners, which need the activity for requestPermissions and
     * finish.
     */
    private PermissionCheckActivity activity;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout l = new LinearLayout(this);
        l.setBackgroundColor(Color.BLACK);
        setContentView(l);
        // checkStep runs on every creation, so a readable expansion file skips all permission UI.
        checkStep();
    }

    void checkStep() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The type is read each time, so a type saved by an earlier refusal applies on the next
        // launch.
        dialogType = pref.getInt(PREF_FIRST_PERMISSION_DIALOG_TYPE, 0);

        // check obb file
        boolean readable = true;
        try
        {
            // The path is the helper's save directory plus the main expansion file name at
            // ObbDef's version. Only opening and reading matter, and the lines read are discarded.
            String fileName = Helpers.getSaveFilePath(this) + "/" + Helpers.getExpansionAPKFileName(this, true, ObbDef.MAIN_EXPANSION_ZIP_FILE_VERSION);
            File file = new File(fileName);
            BufferedReader rd = new BufferedReader(new FileReader(file));
            int l = 0;
            String content = null;
            // Reads until end of file or the 11th line: l reaches 11 on that read and the loop
            // breaks, so at most 11 lines are read.
            while((content = rd.readLine()) != null) {
                if (++l > 10) {
                    break;
                }
            }
            rd.close();
        }catch(IOException e)
        {
            // Any IOException, such as a missing file or a refused read, marks the file
            // unreadable.
            readable = false;
        }
        if(readable==false) {
            // obb file check error
            permissionCheck();
        }
        else{
            bootMainGame();
        }
    }

    //ストレージへのアクセス権限をユーザーから取得する
    void permissionCheck(){
        // Below API 23, permissions are granted at install time, so no prompt is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Both rationale outcomes show the same explanation dialog, whose buttons then
                    // start the system request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //以前拒否された場合も説明ダイアログを表示
                        showInductionDialog();

                    } else {
                        //初回、あるいは「今後表示しない」を押した状態で権限ダイアログを表示
                        showInductionDialog();
                    }
            } else {
                //権限がある場合、ゲーム画面に遷移させる
                bootMainGame();
            }
        } else {
            //6.0未満の為そのままゲーム画面に遷移
            bootMainGame();
        }
    }

    //メインゲーム画面を起動する
    void bootMainGame(){
        // commit() writes the flag synchronously before the activity finishes.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PermissionCheckActivity.this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_FIRST_PERMISSION_FLAG, true);
        editor.commit();
        // finish() removes this screen, so Back from the game does not return here.
        startActivity(new Intent(getApplication(), MainActivity.class));
        finish();
    }

    //種別に応じた権限説明ダイアログを表示する
    void showInductionDialog() {
        activity = this;
        // Types 0 and 1 share the same message. Type 0 offers only a button that requests the
        // permission, and any other value shows no dialog.
        if(dialogType==0){
            try {
                // The themed builder is tried first, and if building or showing it throws, the
                // same dialog is built with the activity's default theme. setCancelable(false)
                // makes the user choose a button.
                dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.my_dialog_style))
                        .setCancelable(false)
                        .setMessage("\u672c\u30a2\u30d7\u30ea\u3067\u306f\u30b2\u30fc\u30e0\u30c7\u30fc\u30bf\u306e\u4fdd\u5b58\u30fb\u8aad\u307f\u8fbc\u307f\u306e\u305f\u3081\u306b\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u304c\u5fc5\u8981\u3068\u306a\u308a\u307e\u3059\u3002\n\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u3092\u8a31\u53ef\u3057\u306a\u3044\u5834\u5408\u306f\u30b2\u30fc\u30e0\u30b5\u30fc\u30d3\u30b9\u3092\u3054\u5229\u7528\u3044\u305f\u3060\u3051\u306a\u304f\u306a\u308b\u5834\u5408\u304c\u3054\u3056\u3044\u307e\u3059\u306e\u3067\u3054\u4e86\u627f\u304f\u3060\u3055\u3044\u3002")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                            }
                        }).show();
            }catch(Exception e){
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage("\u672c\u30a2\u30d7\u30ea\u3067\u306f\u30b2\u30fc\u30e0\u30c7\u30fc\u30bf\u306e\u4fdd\u5b58\u30fb\u8aad\u307f\u8fbc\u307f\u306e\u305f\u3081\u306b\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u304c\u5fc5\u8981\u3068\u306a\u308a\u307e\u3059\u3002\n\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u3092\u8a31\u53ef\u3057\u306a\u3044\u5834\u5408\u306f\u30b2\u30fc\u30e0\u30b5\u30fc\u30d3\u30b9\u3092\u3054\u5229\u7528\u3044\u305f\u3060\u3051\u306a\u304f\u306a\u308b\u5834\u5408\u304c\u3054\u3056\u3044\u307e\u3059\u306e\u3067\u3054\u4e86\u627f\u304f\u3060\u3055\u3044\u3002")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                            }
                        }).show();
            }
        }else if(dialogType==1){
            try {
                // Type 1 adds a negative button that finishes this activity and moves the task to
                // the back. Its positive button still calls requestPermissions rather than opening
                // settings directly.
                dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.my_dialog_style))
                        .setCancelable(false)
                        .setMessage("\u672c\u30a2\u30d7\u30ea\u3067\u306f\u30b2\u30fc\u30e0\u30c7\u30fc\u30bf\u306e\u4fdd\u5b58\u30fb\u8aad\u307f\u8fbc\u307f\u306e\u305f\u3081\u306b\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u304c\u5fc5\u8981\u3068\u306a\u308a\u307e\u3059\u3002\n\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u3092\u8a31\u53ef\u3057\u306a\u3044\u5834\u5408\u306f\u30b2\u30fc\u30e0\u30b5\u30fc\u30d3\u30b9\u3092\u3054\u5229\u7528\u3044\u305f\u3060\u3051\u306a\u304f\u306a\u308b\u5834\u5408\u304c\u3054\u3056\u3044\u307e\u3059\u306e\u3067\u3054\u4e86\u627f\u304f\u3060\u3055\u3044\u3002")
                        .setPositiveButton("\u30a2\u30d7\u30ea\u306e\u8a2d\u5b9a\u3078", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //ここからクリックイベント
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);

                            }
                        }).setNegativeButton("\u30b2\u30fc\u30e0\u7d42\u4e86", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Cancelのクリックイベント
                                activity.finish();
                                activity.moveTaskToBack(true);
                            }
                        }).show();
            }catch(Exception e){
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage("\u672c\u30a2\u30d7\u30ea\u3067\u306f\u30b2\u30fc\u30e0\u30c7\u30fc\u30bf\u306e\u4fdd\u5b58\u30fb\u8aad\u307f\u8fbc\u307f\u306e\u305f\u3081\u306b\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u304c\u5fc5\u8981\u3068\u306a\u308a\u307e\u3059\u3002\n\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u3092\u8a31\u53ef\u3057\u306a\u3044\u5834\u5408\u306f\u30b2\u30fc\u30e0\u30b5\u30fc\u30d3\u30b9\u3092\u3054\u5229\u7528\u3044\u305f\u3060\u3051\u306a\u304f\u306a\u308b\u5834\u5408\u304c\u3054\u3056\u3044\u307e\u3059\u306e\u3067\u3054\u4e86\u627f\u304f\u3060\u3055\u3044\u3002")
                        .setPositiveButton("\u30a2\u30d7\u30ea\u306e\u8a2d\u5b9a\u3078", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //ここからクリックイベント
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);

                            }
                        }).setNegativeButton("\u30b2\u30fc\u30e0\u7d42\u4e86", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Cancelのクリックイベント
                                activity.finish();
                                activity.moveTaskToBack(true);
                            }
                        }).show();
            }
        }
    }

    //権限リクエストの結果を取得する
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, and so is an empty grantResults array, such
        // as one from a cancelled request.
        switch (requestCode) {
            case REQUEST_PERMISSION:
                if(grantResults.length > 0)
                    switch(grantResults[0]) {
                        // Granting the permission goes straight into the game.
                        case PackageManager.PERMISSION_GRANTED:
                            //ゲーム画面に遷移
                            bootMainGame();
                            break;
                        // On denial, if the system can still show its prompt, permissionCheck
                        // starts again; otherwise the escalation below applies.
                        default:
                            //初回はそのまま権限ダイアログに。２回目以降は権限説明を記載ダイアログを出す
                            if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                //ユーザーが拒否したが、システム側の権限ダイアログ再表示可能(１回目 or Don't ask again非チェック)
                                permissionCheck();
                            }else{
                                // On the first denial without a rationale, dialogType becomes 1
                                // and is committed, so permissionCheck now shows the dialog with
                                // the quit button, both here and on later launches.
                                if(dialogType==0){
                                    dialogType = 1;
                                    SharedPreferences pref2 = PreferenceManager.getDefaultSharedPreferences(PermissionCheckActivity.this);
                                    SharedPreferences.Editor editor2 = pref2.edit();
                                    editor2.putInt(PREF_FIRST_PERMISSION_DIALOG_TYPE, dialogType);
                                    editor2.commit();
                                    //２回目以降から権限が処理された場合
                                    permissionCheck();
                                }else{
                                    // When the type is already 1, this opens the app's details
                                    // page in Settings and arms resumeCounter, so onResume checks
                                    // again after the user comes back.
                                    Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+getPackageName()));
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(in);
                                    resumeCounter = 1;
                                }
                            }
                            break;
                    }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trace: resumeCounter is 1 after the settings screen opens. The next onResume makes it 2,
        // and the one after makes it 3, resets it to 0 and runs permissionCheck, so the check
        // waits for the second resume.
        if(resumeCounter>=1){
            resumeCounter++;
            if(resumeCounter>=3){
                resumeCounter=0;
                permissionCheck();
            }
        }
    }
}
