/** Replaces android-all's EGLContext (the stubs jar precedes android-all on the classpath): Robolectric never loads
 *  javax.* in its sandbox, so the original's gles_jni.EGLImpl natives are unlinked. One config is reported so
 *  libGDX's checkGL20() passes. */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, m, a) -> {
                // This reports one config and succeeds, though the config array is never filled,
                // unlike real EGL.
                if (m.getName().equals("eglChooseConfig") && a[4] != null) ((int[]) a[4])[0] = 1;
                if (m.getName().equals("hashCode")) return 0;
                if (m.getName().equals("equals")) return proxy == a[0];
                return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null;
            });

    public static EGL getEGL() { return EGL_INSTANCE; }

    public abstract GL getGL();
}
