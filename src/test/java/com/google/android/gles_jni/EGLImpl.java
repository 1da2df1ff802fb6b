package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.opengles.GL;

/**
 * Test doubles on the test class path, ahead of android-all's: Robolectric loads javax.* from the
 * JVM's class loader, so EGL10's constants initialise android-all's EGLImpl and GLImpl there,
 * whose native class init needs a device. These have none.
 */
public class EGLImpl implements EGL {
}

class GLImpl implements GL {
}
