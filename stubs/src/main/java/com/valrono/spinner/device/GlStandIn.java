/** Stands in for the device's OpenGL ES 2.0 driver, absent on the JVM under Robolectric: a no-op GL20 for Gdx.gl plus
 *  javax GL10 for AndroidGraphics' renderer callbacks. Shaders compile, programs link, glGen and glCreate hand out
 *  ids, GL_VERSION reads "OpenGL ES 2.0 stub"; everything else answers zero, false or empty. */
package com.valrono.spinner.device;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class GlStandIn {
    private GlStandIn() {
    }

    public static GL20 create() {
        AtomicInteger ids = new AtomicInteger();
        return (GL20) Proxy.newProxyInstance(GlStandIn.class.getClassLoader(),
                new Class<?>[] {GL20.class, javax.microedition.khronos.opengles.GL10.class}, (p, m, a) -> {
                    String n = m.getName();
                    Class<?> r = m.getReturnType();
                    // Compile and link status always read 1 (success) whatever the source, while a
                    // real driver reports failures.
                    if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv"))
                            && ((int) a[1] == GL20.GL_COMPILE_STATUS || (int) a[1] == GL20.GL_LINK_STATUS)) {
                        ((IntBuffer) a[2]).put(0, 1);
                    }
                    if (n.equals("glGetString")) return "OpenGL ES 2.0 stub";   // GLVersion parses GL_VERSION
                    if (r == int.class) return n.startsWith("glGen") || n.startsWith("glCreate") ? ids.incrementAndGet() : 0;
                    return r == boolean.class ? false : r == String.class ? "" : null;
                });
    }
}
