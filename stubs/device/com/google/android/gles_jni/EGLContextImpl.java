package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in (stubs/, see README): the real one creates a GLImpl, whose static initializer calls a native
 * method. javax.microedition.khronos.egl.EGL10's constants (EGL_NO_CONTEXT) construct one.
 */
public class EGLContextImpl extends EGLContext {
  long mEGLContext;

  public EGLContextImpl(long ctx) { mEGLContext = ctx; }

  /**
   * getGL gives null here, while android-all's EGLContextImpl returns its GLImpl.
   */
  @Override public GL getGL() { return null; }

  @Override public boolean equals(Object o) {
    return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
  }

  @Override public int hashCode() { return Long.hashCode(mEGLContext); }
}
