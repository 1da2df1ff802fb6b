package jp.co.obnonix.seven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

import jp.co.obnonix.ktgl.sample.SampleView;

/**
 * The EGL rules the game view sets up, run against a fake EGL10 (GL needs a device; see
 * the test double com.google.android.gles_jni.EGLImpl).
 */
public class EglTest extends GameTest {
    private static final EGLDisplay DISPLAY = new EGLDisplay() {};

    /** A fake EGL: its configs with their attributes, its version and extensions; it records attribute lists. */
    private static class FakeEgl implements InvocationHandler {
        final Map<EGLConfig, Map<Integer, Integer>> configs = new LinkedHashMap<EGLConfig, Map<Integer, Integer>>();
        String version = "1.4 Android META-EGL";
        String extensions = "EGL_KHR_image";
        int[] surfaceAttribs;
        int[] contextAttribs;
        EGLContext shared;

        EGLConfig add(int r, int g, int b, int a, int depth, int stencil) {
            Map<Integer, Integer> attribs = new HashMap<Integer, Integer>();
            attribs.put(EGL10.EGL_RED_SIZE, r);
            attribs.put(EGL10.EGL_GREEN_SIZE, g);
            attribs.put(EGL10.EGL_BLUE_SIZE, b);
            attribs.put(EGL10.EGL_ALPHA_SIZE, a);
            attribs.put(EGL10.EGL_DEPTH_SIZE, depth);
            attribs.put(EGL10.EGL_STENCIL_SIZE, stencil);
            EGLConfig config = new EGLConfig() {};
            configs.put(config, attribs);
            return config;
        }

        EGL10 egl() {
            return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class}, this);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.equals("eglGetError")) {
                return EGL10.EGL_SUCCESS;
            } else if (name.equals("eglQueryString")) {
                int what = (Integer) args[1];
                return what == EGL10.EGL_VERSION ? version : what == EGL10.EGL_EXTENSIONS ? extensions : "fake";
            } else if (name.equals("eglChooseConfig")) {
                EGLConfig[] out = (EGLConfig[]) args[2];
                if (out != null) {
                    configs.keySet().toArray(out);
                }
                ((int[]) args[4])[0] = configs.size();
                return true;
            } else if (name.equals("eglGetConfigAttrib")) {
                Integer value = configs.get(args[1]).get((Integer) args[2]);
                if (value != null) {
                    ((int[]) args[3])[0] = value;
                }
                return value != null;
            } else if (name.equals("eglCreateWindowSurface")) {
                surfaceAttribs = (int[]) args[3];
                return new EGLSurface() {};
            } else if (name.equals("eglCreateContext")) {
                shared = (EGLContext) args[2];
                contextAttribs = (int[]) args[3];
                return new EGLContext() {
                    @Override
                    public GL getGL() {
                        return null;
                    }
                };
            }
            return null;
        }
    }

    private final SampleView view = launchGame().get().getView_();
    private final FakeEgl fake = new FakeEgl();

    private GLSurfaceView.EGLConfigChooser chooser() {
        return ReflectionHelpers.getField(view, "mEGLConfigChooser");
    }

    @Test
    public void chooserTakesTheFirstExactColourMatchWithEnoughDepthAndStencil() {
        fake.add(5, 6, 5, 0, 24, 8);
        fake.add(8, 8, 8, 8, 16, 8);
        fake.add(8, 8, 8, 8, 24, 0);
        EGLConfig wanted = fake.add(8, 8, 8, 8, 24, 8);
        fake.add(8, 8, 8, 8, 32, 8);

        assertSame(wanted, chooser().chooseConfig(fake.egl(), DISPLAY));
    }

    @Test
    public void chooserFindsNothingOrFailsWithoutConfigs() {
        fake.add(5, 6, 5, 0, 24, 8);
        fake.add(8, 8, 8, 0, 24, 8);
        assertNull(chooser().chooseConfig(fake.egl(), DISPLAY));

        fake.configs.clear();
        try {
            chooser().chooseConfig(fake.egl(), DISPLAY);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private boolean createsSrgbSurface(String version, String extensions) {
        fake.version = version;
        fake.extensions = extensions;
        GLSurfaceView.EGLWindowSurfaceFactory factory = ReflectionHelpers.getField(view, "mEGLWindowSurfaceFactory");
        factory.createWindowSurface(fake.egl(), DISPLAY, fake.add(8, 8, 8, 8, 24, 8), new Object());
        boolean srgb = fake.surfaceAttribs != null;
        if (srgb) {
            assertArrayEquals(new int[] {0x309D, 0x3089, EGL10.EGL_NONE}, fake.surfaceAttribs);
        }
        assertEquals(srgb, view.can_use_srgb_buffer());
        return srgb;
    }

    @Test
    public void srgbSurfaceWithEgl15OrTheColorspaceExtension() {
        assertTrue(createsSrgbSurface("1.5 Android META-EGL", "EGL_KHR_image"));
        assertTrue(createsSrgbSurface("1.4 Android META-EGL", "EGL_KHR_image EGL_KHR_gl_colorspace"));
        assertFalse(createsSrgbSurface("1.4 Android META-EGL", "EGL_KHR_image"));
        assertFalse(createsSrgbSurface("unknown", null));
    }

    @Test
    public void contextIsOpenGlEs2WithNothingShared() {
        GLSurfaceView.EGLContextFactory factory = ReflectionHelpers.getField(view, "mEGLContextFactory");

        factory.createContext(fake.egl(), DISPLAY, fake.add(8, 8, 8, 8, 24, 8));

        assertArrayEquals(new int[] {0x3098, 2, EGL10.EGL_NONE}, fake.contextAttribs);
        assertSame(EGL10.EGL_NO_CONTEXT, fake.shared);
    }
}
