package com.talmezo.bubbles.device;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the GL renderer (stubs/, see README): a GLES 1.x that draws nothing; every call
 * answers a default, a few answer plausible values.
 */
public final class FakeGl {
  public static final AtomicInteger calls = new AtomicInteger();

  public static GL10 create() {
    return (GL10) Proxy.newProxyInstance(FakeGl.class.getClassLoader(),
        new Class<?>[] {GL10.class, GL11.class},
        (proxy, m, args) -> {
          calls.incrementAndGet();
          String n = m.getName();
          switch (n) {
            case "glGetString": {
              int what = (Integer) args[0];
              if (what == GL10.GL_VERSION) return "OpenGL ES-CM 1.1";
              if (what == GL10.GL_EXTENSIONS) return "";
              return "FakeGL 1.1";
            }
            // Every glGetIntegerv query gets 2048 in a single slot, whichever parameter is asked
            // for, where GL writes that parameter's own value.
            case "glGetIntegerv":
              if (args[1] instanceof IntBuffer) {
                IntBuffer b = (IntBuffer) args[1];
                b.put(b.position(), 2048);
              } else if (args[1] instanceof int[]) {
                ((int[]) args[1])[(Integer) args[2]] = 2048;
              }
              return null;
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "toString": return "FakeGl";
            default: break;
          }
          Class<?> r = m.getReturnType();
          if (r == void.class) return null;
          if (r == boolean.class) return false;
          if (r == int.class) return 0;
          if (r == float.class) return 0f;
          if (r == long.class) return 0L;
          if (r == String.class) return "";
          return null;
        });
  }

  private FakeGl() {}
}
