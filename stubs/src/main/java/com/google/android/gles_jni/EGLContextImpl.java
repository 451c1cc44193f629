/** Replaces android-all's EGLContextImpl (the stubs jar precedes android-all on the classpath): the original's
 *  constructor creates GLImpl, whose natives are unlinked, while EGL10 initialises EGL_NO_CONTEXT. */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;
    public EGLContextImpl(long ctx) { mEGLContext = ctx; }
    /**
     * This gives null, while the android-all class returns its GLImpl.
     */
    @Override public GL getGL() { return null; }
}
