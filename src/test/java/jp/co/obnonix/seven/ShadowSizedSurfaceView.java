/*
 * Replaces the GLSurfaceView holder in tests, so that the surface frame comes from the static
 * frame and any setFixedSize call is recorded in the static fixedSize.
 */
package jp.co.obnonix.seven;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView;

/** Test shadow: a surface holder whose frame the test sets and whose fixed size it reads back. */
@Implements(GLSurfaceView.class)
public class ShadowSizedSurfaceView extends ShadowGLSurfaceView {
    /**
     * Both rects are static and shared by every shadowed view, so a test writes frame before the
     * view asks for it and reads fixedSize afterwards.
     */
    static final Rect frame = new Rect();
    static final Rect fixedSize = new Rect();

    private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
        @Override
        public Rect getSurfaceFrame() {
            // A copy is returned so that a caller's changes cannot alter the shared frame.
            return new Rect(frame);
        }

        @Override
        public void setFixedSize(int width, int height) {
            fixedSize.set(0, 0, width, height);
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
