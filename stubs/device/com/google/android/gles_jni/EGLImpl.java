package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in (stubs/, see README) for android-all's EGL binding. Robolectric never acquires javax.* classes, so
 * javax.microedition.khronos.egl.EGLContext (and the EGLImpl its static initializer creates) are
 * loaded uninstrumented by the application class loader, where the real EGLImpl's static
 * initializer dies on a native method. target/test-classes comes before android-all on the test
 * class path, so this class wins. Every call answers "no EGL".
 */
public class EGLImpl implements EGL10 {
  public EGLImpl() {}
  /**
   * Creating, choosing and querying all fail here, giving false, a count of 0 configs or an
   * EGL_NO_ constant, while android-all's EGLImpl passes these calls to native EGL.
   */
  @Override public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] num) { if (num != null && num.length > 0) num[0] = 0; return false; }
  @Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
  @Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] a) { return EGL_NO_CONTEXT; }
  @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return EGL_NO_SURFACE; }
  @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return EGL_NO_SURFACE; }
  @Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return EGL_NO_SURFACE; }
  @Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
  @Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
  @Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attr, int[] v) { return false; }
  @Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] num) { if (num != null && num.length > 0) num[0] = 0; return false; }
  @Override public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
  @Override public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
  @Override public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
  @Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return EGL_NO_DISPLAY; }
  /**
   * Always EGL_SUCCESS here, even after the failures above, whereas EGL reports the error of the
   * last failing call.
   */
  @Override public int eglGetError() { return EGL_SUCCESS; }
  @Override public boolean eglInitialize(EGLDisplay d, int[] mm) { return false; }
  @Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface dr, EGLSurface rd, EGLContext c) { return false; }
  @Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attr, int[] v) { return false; }
  @Override public String eglQueryString(EGLDisplay d, int name) { return ""; }
  @Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attr, int[] v) { return false; }
  @Override public boolean eglReleaseThread() { return true; }
  @Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
  @Override public boolean eglTerminate(EGLDisplay d) { return true; }
  @Override public boolean eglWaitGL() { return true; }
  @Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
