package jp.co.obnonix.ktgl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/** ネイティブ関数呼び出しの基底。ViewからEGLの各インスタンスを受け取り、ネイティブ側のために保持する. */
public class Jni {
    protected final GLSurfaceView owner_;
    protected final Context context_;
    protected EGLConfig egl_config_ = null;
    protected EGLSurface egl_surface_ = null;
    protected EGLContext egl_context_ = null;
    protected EGLDisplay egl_display_ = null;

    public Jni(final GLSurfaceView owner, final Context context) {
        owner_ = owner;
        context_ = context;
    }

    public void setEglConfig(final EGLConfig config) {
        egl_config_ = config;
    }

    public void setEglSurface(final EGLSurface surface) {
        egl_surface_ = surface;
    }

    public void setEglContext(final EGLContext context, final EGLDisplay display) {
        egl_context_ = context;
        egl_display_ = display;
    }
}
