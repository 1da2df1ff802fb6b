/*
 * Configures a GLSurfaceView so that EGL setup and every renderer callback go through a SampleJni.
 * reset installs a window-surface factory, a context factory, a config chooser and a renderer, in
 * that order. The GL thread then uses them to choose a config, create an ES 2 context and a window
 * surface (sRGB where supported), and hands each to the SampleJni. The renderer passes surface
 * creation, size changes and per-frame drawing to native code and then calls the activity's hooks.
 * Lifecycle calls from the activity are queued onto the GL thread, so native code sees them on the
 * same thread as rendering.
 */
package jp.co.obnonix.ktgl.sample;

import android.app.Application;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import jp.co.obnonix.ktgl.android.util.Log;

/** EGL 生成ロジックを1ヶ所に. */
public class SampleView extends GLSurfaceView {

    /** 呼び出し保証更新処理. */
    private static class Renderer implements GLSurfaceView.Renderer {
        /**
         * Captures the current uptime so that the first frame's interval is measured from
         * construction rather than from zero.
         */
        Renderer(final SampleJni ktgl, final SampleActivity activity) {
            ktgl_ = ktgl;
            activity_ = activity;
            prev_time_ = SystemClock.uptimeMillis();
            count_ = 0;
            fps_ = 0f;
            step_elapse_ = 0f;
        }

        @Override
        public void onDrawFrame(final GL10 gl) {
            // FPS計算
            final long curr_time = SystemClock.uptimeMillis();
            // Skipped when two frames land in the same millisecond, which avoids dividing by zero;
            // otherwise the rate is averaged half-and-half with the previous estimate, e.g. a 16
            // ms gap gives 62.5 and turns a prior 60 into 61.25.
            if (curr_time > prev_time_) {
                final long duration = curr_time - prev_time_;
                final float fps = 1000f / duration;
                fps_ = (fps_ + fps) / 2f;
            }
            prev_time_ = curr_time;

            // フレーム描画
            {
                try {
                    final long start_time = SystemClock.uptimeMillis();
                    ktgl_.onDrawFrame();
                    final long drawing_time = SystemClock.uptimeMillis()
                            - start_time;
                    // Zero-millisecond draws are ignored, and the first positive time seeds the
                    // average so it is not halved against zero: a first draw of 10 ms gives 10,
                    // and a following 20 ms gives 15.
                    if (0L < drawing_time) {
                        if (0f == step_elapse_) {
                            step_elapse_ = drawing_time;
                        }
                        step_elapse_ = (step_elapse_ + drawing_time) / 2f;
                    }
                } catch (final IOException exception) {
                    // A failing frame only logs the message; the counter still advances and
                    // drawing continues with the next frame.
                    Log.e(exception.getMessage());
                }
            }
            // count_ cycles from 1 to 61: once it holds 61, the next frame resets it to 0 and
            // increments it to 1, so it stays within a byte.
            if (60 < count_) {
                count_ = 0;
            }
            ++count_;
        }

        @Override
        public void onSurfaceChanged(final GL10 gl, final int width,
                final int height) {
            Log.i("SampleView.onSurfaceChanged will be called");
            // Runs on the GL thread with the new size; the activity hook is called only after the
            // native call has returned.
            ktgl_.onSurfaceChanged(width, height);
            Log.i("SampleView.onSurfaceChanged has been called");
            activity_.didSurfaceChanged();
        }

        @Override
        public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
            // The chosen config reaches SampleJni before native onSurfaceCreated runs, so native
            // code can already use it.
            ktgl_.setEglConfig(config);
            Log.i("SampleView.onSurfaceCreated will be called");
            ktgl_.onSurfaceCreated();
            Log.i("SampleView.onSurfaceCreated has been called");
            activity_.onSurfaceCreated();
        }

        private SampleJni ktgl_ = null;
        private SampleActivity activity_ = null;
        /**
         * Uptime of the previous frame in milliseconds, the base for the next frame's interval.
         */
        private long prev_time_;
        private byte count_;
        /**
         * Running averages: fps_ in frames per second, step_elapse_ in milliseconds spent inside
         * the native draw call.
         */
        private float fps_;
        private float step_elapse_;

    }

    /**
     * Asks EGL for candidates with at least 4 bits per colour channel and ES 2 support, logs them,
     * then returns the first with exactly the requested RGBA sizes and at least the requested
     * depth and stencil.
     */
    private static class ConfigChooser implements EGLConfigChooser {

        public ConfigChooser(final int r, final int g, final int b,
                final int a, final int depth, final int stencil,
                final boolean multisample) {
            red_ = r;
            green_ = g;
            blue_ = b;
            alpha_ = a;
            depth_ = depth;
            stencil_ = stencil;
            multisample_ = multisample;
        }

        /**
         * Single-slot output buffer reused by every findConfigAttrib call.
         */
        private int[] mValue = new int[1];

        protected int red_;
        protected int green_;
        protected int blue_;
        protected int alpha_;
        protected int depth_;
        protected int stencil_;
        protected boolean multisample_;

        private static final int EGL_OPENGL_ES2_BIT = 4;
        /**
         * EGL_NONE-terminated key/value list; each key is followed by its minimum value.
         */
        private static final int[] s_configAttribs2 = { EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };

        @Override
        public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display) {
            // まず情報表示
            String desc = egl.eglQueryString(display, EGL_CLIENT_APIS);
            // Each query is followed by emptying the EGL error queue, so an error left by one
            // query is logged under its own label and not blamed on the next call.
            SampleView.checkEglError("queries EGL_CLIENT_APIS", egl);
            if (null != desc) {
                Log.i("EGL_CLIENT_APIS: " + desc);
            }
            desc = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS);
            SampleView.checkEglError("queries EGL_EXTENSIONS", egl);
            if (null != desc) {
                Log.i("EGL_EXTENSIONS: " + desc);
            }
            desc = egl.eglQueryString(display, EGL10.EGL_VENDOR);
            SampleView.checkEglError("queries EGL_VENDOR", egl);
            if (null != desc) {
                Log.i("EGL_VENDOR: " + desc);
            }
            desc = egl.eglQueryString(display, EGL10.EGL_VERSION);
            SampleView.checkEglError("queries EGL_VERSION", egl);
            if (null != desc) {
                Log.i("EGL_VERSION: " + desc);
            }

            final int[] num_configs = new int[1];
            // Called first with a null array only to get the match count, then again below with an
            // array of that size to fetch the configs.
            egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_configs);

            final int numConfigs = num_configs[0];

            // When no config meets even the minimum list, creation stops here with an exception.
            if (numConfigs <= 0) {
                throw new IllegalArgumentException(
                        "No configs match configSpec");
            }

            // できたてのコンフィグリスト
            final EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, s_configAttribs2, configs,
                    numConfigs, num_configs);

            // コンフィグをLogに出す
            printConfigs(egl, display, configs);

            // Delegates the exact match to the overload; the config it returns is null when none
            // of the candidates fits.
            return chooseConfig(egl, display, configs);
        }

        /**
         * chooseConfigによるコンフィグリスト文字列の表出.
         * 
         * @param egl
         * @param display
         *            取得元
         * @param configs
         *            コンフィグリスト配列
         * */
        private final void printConfigs(final EGL10 egl,
                final EGLDisplay display, final EGLConfig[] configs) {
            final int count = configs.length;
            String text = String.format("%d configurations", count);
            Log.i(text);
            for (int configIndex = 0; configIndex < count; configIndex++) {
                text = dumpConfig(egl, display, configs[configIndex]);
                // Each config is logged as a numbered header followed by one indented line per
                // attribute it reports.
                text = String.format("Configuration %d:\n%s", configIndex, text);
                Log.i(text);
            }
        }

        /**
         * コンフィグの各属性値を文字列にする関数.
         * 
         * @param egl
         * @param display
         *            取得元
         * @param config
         *            コンフィグ
         * @return 属性名と値の一覧
         * */
        private final String dumpConfig(final EGL10 egl,
                final EGLDisplay display, final EGLConfig config) {
            // EGL_ATTR and EGL_NAME are parallel arrays read with the same index, so they must
            // keep the same length and order when an attribute is added or removed.
            final int[] EGL_ATTR = { EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE,
                    EGL10.EGL_BLUE_SIZE, EGL10.EGL_GREEN_SIZE,
                    EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE,
                    EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_CAVEAT,
                    EGL10.EGL_CONFIG_ID, EGL10.EGL_LEVEL,
                    EGL10.EGL_MAX_PBUFFER_HEIGHT, EGL10.EGL_MAX_PBUFFER_PIXELS,
                    EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE,
                    EGL10.EGL_NATIVE_VISUAL_ID, EGL10.EGL_NATIVE_VISUAL_TYPE,
                    0x3030, // EGL_PRESERVED_RESOURCES
                    EGL10.EGL_SAMPLES,
                    EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SURFACE_TYPE,
                    EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_TRANSPARENT_RED_VALUE,
                    EGL10.EGL_TRANSPARENT_GREEN_VALUE,
                    EGL10.EGL_TRANSPARENT_BLUE_VALUE,
                    0x3039, // EGL_BIND_TO_TEXTURE_RGB
                    0x303A, // EGL_BIND_TO_TEXTURE_RGBA
                    0x303B, // EGL_MIN_SWAP_INTERVAL
                    0x303C, // EGL_MAX_SWAP_INTERVAL
                    EGL10.EGL_LUMINANCE_SIZE, EGL10.EGL_ALPHA_MASK_SIZE,
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RENDERABLE_TYPE,
                    0x3042, // EGL_CONFORMANT
            };

            final String[] EGL_NAME = { "EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE",
                    "EGL_BLUE_SIZE", "EGL_GREEN_SIZE", "EGL_RED_SIZE",
                    "EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT",
                    "EGL_CONFIG_ID", "EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT",
                    "EGL_MAX_PBUFFER_PIXELS", "EGL_MAX_PBUFFER_WIDTH",
                    "EGL_NATIVE_RENDERABLE", "EGL_NATIVE_VISUAL_ID",
                    "EGL_NATIVE_VISUAL_TYPE", "EGL_PRESERVED_RESOURCES",
                    "EGL_SAMPLES", "EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE",
                    "EGL_TRANSPARENT_TYPE", "EGL_TRANSPARENT_RED_VALUE",
                    "EGL_TRANSPARENT_GREEN_VALUE", "EGL_TRANSPARENT_BLUE_VALUE",
                    "EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA",
                    "EGL_MIN_SWAP_INTERVAL", "EGL_MAX_SWAP_INTERVAL",
                    "EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE",
                    "EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE",
                    "EGL_CONFORMANT" };
            final int[] value = new int[1];
            String result = new String();
            for (int index = 0; index < EGL_ATTR.length; index++) {
                final int attr = EGL_ATTR[index];
                final String name = EGL_NAME[index];
                // An attribute the driver does not support makes the query fail; it is left out of
                // the text, and the error queue is emptied so later queries do not see a stale
                // error.
                if (egl.eglGetConfigAttrib(display, config, attr, value)) {
                    result += String.format("  %s: %d\n", name, value[0]);
                } else {
                    // 溜まったエラーを読み捨てる
                    while (egl.eglGetError() != EGL10.EGL_SUCCESS)
                        ;
                }
            }
            return result;
        }

        public EGLConfig chooseConfig(final EGL10 egl,
                final EGLDisplay display, final EGLConfig[] configs) {
            // First match wins, in the order EGL returned. With reset's values (RGBA 8/8/8/8,
            // depth 24, stencil 8, no multisampling), a config with depth 24, stencil 8 and RGBA
            // 8/8/8/8 is returned, while one with alpha 0 or depth 16 is passed over.
            for (final EGLConfig config : configs) {
                final int d = findConfigAttrib(egl, display, config,
                        EGL10.EGL_DEPTH_SIZE, 0);
                final int s = findConfigAttrib(egl, display, config,
                        EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= depth_) && (s >= stencil_)) {
                    final int r = findConfigAttrib(egl, display, config,
                            EGL10.EGL_RED_SIZE, 0);
                    final int g = findConfigAttrib(egl, display, config,
                            EGL10.EGL_GREEN_SIZE, 0);
                    final int b = findConfigAttrib(egl, display, config,
                            EGL10.EGL_BLUE_SIZE, 0);
                    final int a = findConfigAttrib(egl, display, config,
                            EGL10.EGL_ALPHA_SIZE, 0);

                    // True without any query when multisampling is not requested; when it is
                    // requested, the config needs exactly one sample buffer.
                    final boolean multisample_satisfied = !multisample_
                            || (1 == findConfigAttrib(egl, display, config,
                                    EGL10.EGL_SAMPLE_BUFFERS, 0));

                    if (multisample_satisfied && (r == red_)
                            && (g == green_) && (b == blue_) && (a == alpha_)) {
                        return config;
                    }
                }
            }
            return null;
        }

        /**
         * A failed query returns def; every caller passes 0, so an unsupported attribute counts as
         * size 0.
         */
        private final int findConfigAttrib(final EGL10 egl,
                final EGLDisplay display, final EGLConfig config,
                final int attribute, final int def) {
            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }
            return def;
        }
    }

    /**
     * Creates each window surface, deciding per surface whether to request the sRGB colour space
     * and recording that decision in SampleJni.
     */
    private static class EGLWindowSurfaceFactory implements
            GLSurfaceView.EGLWindowSurfaceFactory {
        private SampleJni ktgl_;

        EGLWindowSurfaceFactory(final SampleJni jni) {
            ktgl_ = jni;
        }

        @Override
        public final EGLSurface createWindowSurface(final EGL10 egl,
                final EGLDisplay display, final EGLConfig config,
                final Object native_window) {
            // sRGBサーフェスに必要なEGLバージョン
            final float sRGBRequiredVersion = 1.5f;
            // バージョンが読めなかった場合のEGLバージョン
            float eglVersion = 1.4f;
            String extensions = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS);
            checkEglError("queries EGL_EXTENSIONS", egl);
            String version = egl.eglQueryString(display, EGL10.EGL_VERSION);
            checkEglError("queries EGL_VERSION", egl);
            // The version string is split at spaces and its first token parsed, e.g. a string
            // starting "1.5 " gives 1.5; a null or unparsable string keeps the 1.4 default, which
            // on its own does not enable sRGB.
            if (null != version) {
                try {
                    // 先頭の数値部分をバージョンとして読む
                    final String[] versionList = version.split(" ");
                    eglVersion = Float.parseFloat(versionList[0]);
                } catch (final Exception e) {
                    Log.e(e);
                }
            }
            // 拡張の有無かEGLバージョンでsRGBサーフェスを使えるか判定する
            boolean is_available = (null != extensions)
                    && (-1 != extensions.indexOf("EGL_KHR_gl_colorspace"));
            is_available = is_available || (sRGBRequiredVersion <= eglVersion);
            // The flag is stored before the surface is created, so it describes the latest surface
            // request.
            ktgl_.set_can_use_srgb_buffer(is_available);

            final int[] srgb_attrs = new int[] {
                    EGL_GL_COLORSPACE, EGL_GL_COLORSPACE_SRGB,
                    EGL10.EGL_NONE
            };
            // Without sRGB support no attribute list is passed, so the surface gets the driver's
            // default colour space.
            final EGLSurface surface = egl.eglCreateWindowSurface(display, config, native_window,
                    is_available ? srgb_attrs : null);
            // SampleJni is given each newly created surface.
            ktgl_.setEglSurface(surface);
            return surface;
        }

        @Override
        public final void destroySurface(final EGL10 egl, final EGLDisplay display,
                final EGLSurface surface) {
            egl.eglDestroySurface(display, surface);
        }
    }

    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        private SampleJni ktgl_;

        public ContextFactory(final SampleJni ktgl) {
            ktgl_ = ktgl;
        }

        @Override
        public final EGLContext createContext(final EGL10 egl,
                final EGLDisplay display, final EGLConfig config) {
            Log.i("creating OpenGL ES 2.0 context");
            // Errors left by earlier EGL calls are emptied and logged first, so the check after
            // creation reports only eglCreateContext's own errors.
            checkEglError("Before eglCreateContext", egl);
            // Requests an OpenGL ES 2 context; EGL_NO_CONTEXT below means it shares resources with
            // no other context.
            final int[] attrib_list = {
                    EGL_CONTEXT_CLIENT_VERSION,
                    2,
                    EGL10.EGL_NONE
            };
            EGLContext context = egl.eglCreateContext(display, config,
                    EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            // インスタンスの相互解決
            ktgl_.setEglContext(context, display);

            return context;
        }

        @Override
        public final void destroyContext(final EGL10 egl, final EGLDisplay display,
                final EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    /** SampleViewインスタンス生成 */
    public SampleView(final Application application) {
        super(application);
    }

    private static final int EGL_CLIENT_APIS = 0x308D;
    private static final int EGL_GL_COLORSPACE = 0x309D;
    private static final int EGL_GL_COLORSPACE_SRGB = 0x3089;
    private static final int EGL_GL_COLORSPACE_LINEAR = 0x308A;

    /**
     * Reads the flag that SampleJni holds; needs reset() to have run first, because ktgl_ is null
     * before that.
     */
    public boolean can_use_srgb_buffer() {
        return ktgl_.get_can_use_srgb_buffer();
    }

    /** Jniの登録とEGL関連の設定、更新呼び出し保証生成 */
    public final void reset(final SampleJni ktgl, final SampleActivity activity,
            final boolean use_hi_color_buffer, final int depth_size, final int stencil_size) {
        // インスタンスを保持
        // Viewの登録
        ktgl_ = ktgl;

        // グラフィックスチェックエラー
        if (activity.debuggable()) {
            // GL error checking and call logging are turned on only when debuggable() is true;
            // SampleActivity returns false, so flags are set to 0 there.
            setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);
        } else {
            setDebugFlags(0);
        }

        // 色バッファ指定
        if (use_hi_color_buffer) {
            // 半透明のサーフェスにする
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        // GLSurfaceView requires the surface factory, context factory and config chooser to be set
        // before setRenderer, which starts the GL thread, so this order must be kept.
        setEGLWindowSurfaceFactory(new EGLWindowSurfaceFactory(ktgl_));
        setEGLContextFactory(new ContextFactory(ktgl_));

        // 5→8
        // 6→8
        // 5→8
        // 0→8
        final int red_size = use_hi_color_buffer ? 8 : 5;
        final int green_size = use_hi_color_buffer ? 8 : 6;
        final int blue_size = use_hi_color_buffer ? 8 : 5;
        final int alpha_size = use_hi_color_buffer ? 8 : 0;
        setEGLConfigChooser(
                use_hi_color_buffer ? new ConfigChooser(red_size, green_size,
                        blue_size, alpha_size, depth_size, stencil_size, false)
                        : new ConfigChooser(red_size, green_size,
                                blue_size, alpha_size, depth_size,
                                stencil_size, false)
                );
        // GLSurfaceView accepts setRenderer only once per view, so reset must not be called twice
        // on the same instance.
        renderer_ = new Renderer(ktgl_, activity);
        setRenderer(renderer_);
    }

    public Renderer renderer_ = null;
    private SampleJni ktgl_ = null;

    /**
     * EGLエラーの有無.
     * 
     * @param text
     *            エラー発生箇所の説明
     * @param egl
     *            診断先
     * */
    private static void checkEglError(final String text, final EGL10 egl) {
        // Loops until eglGetError reports success, logging each pending code in hex with the
        // caller's label; eglGetError clears the code it returns, so the loop ends.
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(String.format("%s: EGL error: 0x%x", text, error));
        }
    }
    // androidシステム側ライフライン通知とスレッドキューを通して、更新スレッド内でjniを介し再度システムへ処理を通達してもらう
    public void onStart() {
        // queueEvent runs the runnable later on the GL thread, so native lifecycle calls share
        // that thread with rendering; it needs the renderer set by reset() to be installed.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ktgl_.onStart();
            }
        });
    }
    @Override
    public void onResume() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ktgl_.onResume();
            }
        });
        super.onResume();
    }
    @Override
    public void onPause() {
        // The native pause is queued before super.onPause pauses the GL thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ktgl_.onPause();
            }
        });
        super.onPause();
    }
    public void onStop() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ktgl_.onStop();
            }
        });
    }
    public void onRestart() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ktgl_.onRestart();
            }
        });
    }
    public void onDestroy() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ktgl_.onDestroy();
            }
        });
    }

}
