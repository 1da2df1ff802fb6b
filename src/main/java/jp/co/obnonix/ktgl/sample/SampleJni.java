/*
 * Java side of the native bridge: declares the native entry points that the activity and view
 * call, bound to the library the activity loads. It also carries the sRGB flag that the GL thread
 * writes when it creates a window surface and that the view reads back.
 */
package jp.co.obnonix.ktgl.sample;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.annotation.Keep;

import java.io.IOException;

import jp.co.obnonix.ktgl.Jni;

/** サンプル用のネイティブ関数の呼び出し口 */
public class SampleJni extends Jni {
    public SampleJni(final GLSurfaceView owner, final Context context) {
        super(owner, context);
    }

    /**
     * Written by the window-surface factory on the GL thread each time a surface is created; until
     * then the field keeps false.
     */
    public void set_can_use_srgb_buffer(boolean can_use_srgb_buffer) {
        can_use_srgb_buffer_ = can_use_srgb_buffer;
    }
    public boolean get_can_use_srgb_buffer() {
        return can_use_srgb_buffer_;
    }
    private boolean can_use_srgb_buffer_ = false;

    @Keep
    public native void initSystem(Activity activity);

    @Keep
    public native void onStart();
    @Keep
    public native void onResume();
    @Keep
    public native void onPause();
    @Keep
    public native void onStop();
    @Keep
    public native void onRestart();
    @Keep
    public native void onDestroy();
    @Keep
    public native boolean onBackPressed();
    @Keep
    public native void onDrawFrame() throws IOException;
    @Keep
    public native void onSurfaceCreated();
    @Keep
    public native void onSurfaceChanged(final int width, final int height);
}
