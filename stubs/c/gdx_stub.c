/*
 * Stand-in for libGDX 0.9.9's libgdx native library (stubs/, see README): no libgdx build is
 * served for Arm64 Linux, so the build compiles this on every machine. It implements the JNI functions that a GLES 1.x game's
 * create()/render() reach when the GL itself is a no-op stand-in:
 *  - Gdx2DPixmap: decodes only the image size (PNG IHDR, JPEG SOF); pixels are zeroed memory
 *    of the right size; simple pixel ops work on that memory.
 *  - BufferUtils: real copies.
 *  - Matrix4: real math (column-major, as libGDX).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* ---------------------------------------------------------------- Gdx2DPixmap */

#define FMT_ALPHA 1
#define FMT_LUMINANCE_ALPHA 2
#define FMT_RGB888 3
#define FMT_RGBA8888 4
#define FMT_RGB565 5
#define FMT_RGBA4444 6

typedef struct {
  int width, height, format;
  unsigned char *pixels;
} pixmap;

static const char *failure = "";

static int bpp(int format) {
  switch (format) {
    case FMT_ALPHA: return 1;
    case FMT_LUMINANCE_ALPHA: case FMT_RGB565: case FMT_RGBA4444: return 2;
    case FMT_RGB888: return 3;
    default: return 4;
  }
}

static int be16(const unsigned char *p) { return (p[0] << 8) | p[1]; }
static int be32(const unsigned char *p) { return (int)(((unsigned)p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3]); }

/* Returns 1 and fills w/h/format when the header of a PNG or baseline/progressive JPEG is found. */
static int read_header(const unsigned char *d, int len, int *w, int *h, int *format) {
  static const unsigned char png_sig[8] = {0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A};
  if (len >= 26 && memcmp(d, png_sig, 8) == 0 && memcmp(d + 12, "IHDR", 4) == 0) {
    int color = d[25];
    *w = be32(d + 16);
    *h = be32(d + 20);
    *format = color == 0 ? FMT_ALPHA : color == 4 ? FMT_LUMINANCE_ALPHA : color == 2 ? FMT_RGB888 : FMT_RGBA8888;
    return 1;
  }
  if (len >= 4 && d[0] == 0xFF && d[1] == 0xD8) {
    int i = 2;
    while (i + 4 <= len) {
      if (d[i] != 0xFF) { i++; continue; }
      int m = d[i + 1];
      if (m == 0xFF) { i++; continue; }
      if (m == 0x01 || (m >= 0xD0 && m <= 0xD9)) { i += 2; continue; }
      int seg = be16(d + i + 2);
      if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
        if (i + 10 > len) break;
        *h = be16(d + i + 5);
        *w = be16(d + i + 7);
        *format = d[i + 9] == 1 ? FMT_ALPHA : FMT_RGB888;
        return 1;
      }
      i += 2 + seg;
    }
  }
  return 0;
}

static jobject new_pixmap(JNIEnv *env, jlongArray nativeData, int w, int h, int format) {
  pixmap *p = (pixmap *)malloc(sizeof(pixmap));
  size_t size = (size_t)w * h * bpp(format);
  if (!p) { failure = "out of memory"; return NULL; }
  p->width = w; p->height = h; p->format = format;
  p->pixels = (unsigned char *)calloc(size ? size : 1, 1);
  if (!p->pixels) { free(p); failure = "out of memory"; return NULL; }
  jlong nd[4] = {(jlong)(intptr_t)p, w, h, format};
  (*env)->SetLongArrayRegion(env, nativeData, 0, 4, nd);
  return (*env)->NewDirectByteBuffer(env, p->pixels, (jlong)size);
}

JNIEXPORT jobject JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_load(
    JNIEnv *env, jclass c, jlongArray nativeData, jbyteArray buffer, jint offset, jint len, jint req) {
  int w = 0, h = 0, format = 0;
  jbyte *bytes = (*env)->GetPrimitiveArrayCritical(env, buffer, 0);
  int ok = read_header((const unsigned char *)bytes + offset, len, &w, &h, &format);
  (*env)->ReleasePrimitiveArrayCritical(env, buffer, bytes, JNI_ABORT);
  if (!ok) { failure = "stand-in decoder: not a PNG or JPEG"; return NULL; }
  return new_pixmap(env, nativeData, w, h, req ? req : format);
}

JNIEXPORT jobject JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_newPixmap(
    JNIEnv *env, jclass c, jlongArray nativeData, jint w, jint h, jint format) {
  return new_pixmap(env, nativeData, w, h, format);
}

JNIEXPORT void JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_free(JNIEnv *env, jclass c, jlong ptr) {
  pixmap *p = (pixmap *)(intptr_t)ptr;
  if (p) { free(p->pixels); free(p); }
}

/* pixel values are RGBA8888 ints, as in gdx2d; stored in the pixmap's own format */
static void put_pixel(pixmap *p, int x, int y, unsigned int col) {
  if (x < 0 || y < 0 || x >= p->width || y >= p->height) return;
  unsigned char *d = p->pixels + ((size_t)y * p->width + x) * bpp(p->format);
  unsigned r = col >> 24, g = (col >> 16) & 0xff, b = (col >> 8) & 0xff, a = col & 0xff;
  switch (p->format) {
    case FMT_ALPHA: d[0] = a; break;
    case FMT_LUMINANCE_ALPHA: d[0] = (r + g + b) / 3; d[1] = a; break;
    case FMT_RGB888: d[0] = r; d[1] = g; d[2] = b; break;
    case FMT_RGB565: { unsigned v = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3); d[0] = v & 0xff; d[1] = v >> 8; break; }
    case FMT_RGBA4444: { unsigned v = ((r >> 4) << 12) | ((g >> 4) << 8) | ((b >> 4) << 4) | (a >> 4); d[0] = v & 0xff; d[1] = v >> 8; break; }
    default: d[0] = r; d[1] = g; d[2] = b; d[3] = a;
  }
}

static unsigned int get_pixel(pixmap *p, int x, int y) {
  if (x < 0 || y < 0 || x >= p->width || y >= p->height) return 0;
  unsigned char *d = p->pixels + ((size_t)y * p->width + x) * bpp(p->format);
  switch (p->format) {
    case FMT_ALPHA: return 0xffffff00u | d[0];
    case FMT_LUMINANCE_ALPHA: return ((unsigned)d[0] << 24) | (d[0] << 16) | (d[0] << 8) | d[1];
    case FMT_RGB888: return ((unsigned)d[0] << 24) | (d[1] << 16) | (d[2] << 8) | 0xff;
    case FMT_RGB565: { unsigned v = d[0] | (d[1] << 8); return (((v >> 11) & 0x1f) << 27) | (((v >> 5) & 0x3f) << 18) | ((v & 0x1f) << 11) | 0xff; }
    case FMT_RGBA4444: { unsigned v = d[0] | (d[1] << 8); return (((v >> 12) & 0xf) << 28) | (((v >> 8) & 0xf) << 20) | (((v >> 4) & 0xf) << 12) | ((v & 0xf) << 4); }
    default: return ((unsigned)d[0] << 24) | (d[1] << 16) | (d[2] << 8) | d[3];
  }
}

JNIEXPORT void JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_clear(JNIEnv *env, jclass c, jlong ptr, jint col) {
  pixmap *p = (pixmap *)(intptr_t)ptr;
  for (int y = 0; y < p->height; y++) for (int x = 0; x < p->width; x++) put_pixel(p, x, y, (unsigned)col);
}

JNIEXPORT void JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_setPixel(JNIEnv *env, jclass c, jlong ptr, jint x, jint y, jint col) {
  put_pixel((pixmap *)(intptr_t)ptr, x, y, (unsigned)col);
}

JNIEXPORT jint JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_getPixel(JNIEnv *env, jclass c, jlong ptr, jint x, jint y) {
  return (jint)get_pixel((pixmap *)(intptr_t)ptr, x, y);
}

/* nearest-neighbour copy, no blending */
JNIEXPORT void JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_drawPixmap(JNIEnv *env, jclass c, jlong src, jlong dst,
    jint sx, jint sy, jint sw, jint sh, jint dx, jint dy, jint dw, jint dh) {
  pixmap *s = (pixmap *)(intptr_t)src, *d = (pixmap *)(intptr_t)dst;
  if (dw <= 0 || dh <= 0) return;
  for (int y = 0; y < dh; y++)
    for (int x = 0; x < dw; x++)
      put_pixel(d, dx + x, dy + y, get_pixel(s, sx + x * sw / dw, sy + y * sh / dh));
}

JNIEXPORT void JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_setBlend(JNIEnv *env, jclass c, jint blend) {}
JNIEXPORT void JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_setScale(JNIEnv *env, jclass c, jint scale) {}

JNIEXPORT jstring JNICALL Java_com_badlogic_gdx_graphics_g2d_Gdx2DPixmap_getFailureReason(JNIEnv *env, jclass c) {
  return (*env)->NewStringUTF(env, failure);
}

/* ---------------------------------------------------------------- BufferUtils */

static unsigned char *addr(JNIEnv *env, jobject buf) { return (unsigned char *)(*env)->GetDirectBufferAddress(env, buf); }

/* copyJni(float[] src, Buffer dst, int numFloats, int offset): to the start of dst */
JNIEXPORT void JNICALL Java_com_badlogic_gdx_utils_BufferUtils_copyJni___3FLjava_nio_Buffer_2II(
    JNIEnv *env, jclass c, jfloatArray src, jobject dst, jint numFloats, jint offset) {
  float *s = (*env)->GetPrimitiveArrayCritical(env, src, 0);
  memcpy(addr(env, dst), s + offset, (size_t)numFloats << 2);
  (*env)->ReleasePrimitiveArrayCritical(env, src, s, JNI_ABORT);
}

/* copyJni(T[] src, int srcOffset (elements), Buffer dst, int dstOffset (bytes), int numBytes) */
#define COPY_ARRAY(SIG, JTYPE, CTYPE) \
  JNIEXPORT void JNICALL Java_com_badlogic_gdx_utils_BufferUtils_copyJni___3##SIG##ILjava_nio_Buffer_2II( \
      JNIEnv *env, jclass c, JTYPE src, jint srcOffset, jobject dst, jint dstOffset, jint numBytes) { \
    CTYPE *s = (*env)->GetPrimitiveArrayCritical(env, src, 0); \
    memcpy(addr(env, dst) + dstOffset, s + srcOffset, (size_t)numBytes); \
    (*env)->ReleasePrimitiveArrayCritical(env, src, s, JNI_ABORT); \
  }
COPY_ARRAY(B, jbyteArray, jbyte)
COPY_ARRAY(C, jcharArray, jchar)
COPY_ARRAY(S, jshortArray, jshort)
COPY_ARRAY(I, jintArray, jint)
COPY_ARRAY(J, jlongArray, jlong)
COPY_ARRAY(F, jfloatArray, jfloat)
COPY_ARRAY(D, jdoubleArray, jdouble)

JNIEXPORT void JNICALL Java_com_badlogic_gdx_utils_BufferUtils_copyJni__Ljava_nio_Buffer_2ILjava_nio_Buffer_2II(
    JNIEnv *env, jclass c, jobject src, jint srcOffset, jobject dst, jint dstOffset, jint numBytes) {
  memmove(addr(env, dst) + dstOffset, addr(env, src) + srcOffset, (size_t)numBytes);
}

JNIEXPORT jlong JNICALL Java_com_badlogic_gdx_utils_BufferUtils_getBufferAddress(JNIEnv *env, jclass c, jobject buf) {
  return (jlong)(intptr_t)addr(env, buf);
}

JNIEXPORT jobject JNICALL Java_com_badlogic_gdx_utils_BufferUtils_newDisposableByteBuffer(JNIEnv *env, jclass c, jint n) {
  return (*env)->NewDirectByteBuffer(env, calloc(n ? n : 1, 1), n);
}

JNIEXPORT void JNICALL Java_com_badlogic_gdx_utils_BufferUtils_freeMemory(JNIEnv *env, jclass c, jobject buf) {
  free(addr(env, buf));
}

JNIEXPORT void JNICALL Java_com_badlogic_gdx_utils_BufferUtils_clear(JNIEnv *env, jclass c, jobject buf, jint n) {
  memset(addr(env, buf), 0, (size_t)n);
}

/* ---------------------------------------------------------------- Matrix4 (column-major) */

static void mul4(float *a, const float *b) {
  float t[16];
  for (int c = 0; c < 4; c++)
    for (int r = 0; r < 4; r++)
      t[r + 4 * c] = a[r] * b[4 * c] + a[r + 4] * b[4 * c + 1] + a[r + 8] * b[4 * c + 2] + a[r + 12] * b[4 * c + 3];
  memcpy(a, t, sizeof t);
}

static void mulvec(const float *m, float *v) {
  float x = v[0] * m[0] + v[1] * m[4] + v[2] * m[8] + m[12];
  float y = v[0] * m[1] + v[1] * m[5] + v[2] * m[9] + m[13];
  float z = v[0] * m[2] + v[1] * m[6] + v[2] * m[10] + m[14];
  v[0] = x; v[1] = y; v[2] = z;
}

static void prjvec(const float *m, float *v) {
  float iw = 1.0f / (v[0] * m[3] + v[1] * m[7] + v[2] * m[11] + m[15]);
  float x = (v[0] * m[0] + v[1] * m[4] + v[2] * m[8] + m[12]) * iw;
  float y = (v[0] * m[1] + v[1] * m[5] + v[2] * m[9] + m[13]) * iw;
  float z = (v[0] * m[2] + v[1] * m[6] + v[2] * m[10] + m[14]) * iw;
  v[0] = x; v[1] = y; v[2] = z;
}

static void rotvec(const float *m, float *v) {
  float x = v[0] * m[0] + v[1] * m[4] + v[2] * m[8];
  float y = v[0] * m[1] + v[1] * m[5] + v[2] * m[9];
  float z = v[0] * m[2] + v[1] * m[6] + v[2] * m[10];
  v[0] = x; v[1] = y; v[2] = z;
}

/* cofactor expansion; inv receives the adjugate (transposed cofactors) */
static float adj_det(const float *m, float *inv) {
  inv[0] = m[5] * m[10] * m[15] - m[5] * m[11] * m[14] - m[9] * m[6] * m[15] + m[9] * m[7] * m[14] + m[13] * m[6] * m[11] - m[13] * m[7] * m[10];
  inv[4] = -m[4] * m[10] * m[15] + m[4] * m[11] * m[14] + m[8] * m[6] * m[15] - m[8] * m[7] * m[14] - m[12] * m[6] * m[11] + m[12] * m[7] * m[10];
  inv[8] = m[4] * m[9] * m[15] - m[4] * m[11] * m[13] - m[8] * m[5] * m[15] + m[8] * m[7] * m[13] + m[12] * m[5] * m[11] - m[12] * m[7] * m[9];
  inv[12] = -m[4] * m[9] * m[14] + m[4] * m[10] * m[13] + m[8] * m[5] * m[14] - m[8] * m[6] * m[13] - m[12] * m[5] * m[10] + m[12] * m[6] * m[9];
  inv[1] = -m[1] * m[10] * m[15] + m[1] * m[11] * m[14] + m[9] * m[2] * m[15] - m[9] * m[3] * m[14] - m[13] * m[2] * m[11] + m[13] * m[3] * m[10];
  inv[5] = m[0] * m[10] * m[15] - m[0] * m[11] * m[14] - m[8] * m[2] * m[15] + m[8] * m[3] * m[14] + m[12] * m[2] * m[11] - m[12] * m[3] * m[10];
  inv[9] = -m[0] * m[9] * m[15] + m[0] * m[11] * m[13] + m[8] * m[1] * m[15] - m[8] * m[3] * m[13] - m[12] * m[1] * m[11] + m[12] * m[3] * m[9];
  inv[13] = m[0] * m[9] * m[14] - m[0] * m[10] * m[13] - m[8] * m[1] * m[14] + m[8] * m[2] * m[13] + m[12] * m[1] * m[10] - m[12] * m[2] * m[9];
  inv[2] = m[1] * m[6] * m[15] - m[1] * m[7] * m[14] - m[5] * m[2] * m[15] + m[5] * m[3] * m[14] + m[13] * m[2] * m[7] - m[13] * m[3] * m[6];
  inv[6] = -m[0] * m[6] * m[15] + m[0] * m[7] * m[14] + m[4] * m[2] * m[15] - m[4] * m[3] * m[14] - m[12] * m[2] * m[7] + m[12] * m[3] * m[6];
  inv[10] = m[0] * m[5] * m[15] - m[0] * m[7] * m[13] - m[4] * m[1] * m[15] + m[4] * m[3] * m[13] + m[12] * m[1] * m[7] - m[12] * m[3] * m[5];
  inv[14] = -m[0] * m[5] * m[14] + m[0] * m[6] * m[13] + m[4] * m[1] * m[14] - m[4] * m[2] * m[13] - m[12] * m[1] * m[6] + m[12] * m[2] * m[5];
  inv[3] = -m[1] * m[6] * m[11] + m[1] * m[7] * m[10] + m[5] * m[2] * m[11] - m[5] * m[3] * m[10] - m[9] * m[2] * m[7] + m[9] * m[3] * m[6];
  inv[7] = m[0] * m[6] * m[11] - m[0] * m[7] * m[10] - m[4] * m[2] * m[11] + m[4] * m[3] * m[10] + m[8] * m[2] * m[7] - m[8] * m[3] * m[6];
  inv[11] = -m[0] * m[5] * m[11] + m[0] * m[7] * m[9] + m[4] * m[1] * m[11] - m[4] * m[3] * m[9] - m[8] * m[1] * m[7] + m[8] * m[3] * m[5];
  inv[15] = m[0] * m[5] * m[10] - m[0] * m[6] * m[9] - m[4] * m[1] * m[10] + m[4] * m[2] * m[9] + m[8] * m[1] * m[6] - m[8] * m[2] * m[5];
  return m[0] * inv[0] + m[1] * inv[4] + m[2] * inv[8] + m[3] * inv[12];
}

#define CRIT(a) (float *)(*env)->GetPrimitiveArrayCritical(env, a, 0)
#define UNCRIT(a, p) (*env)->ReleasePrimitiveArrayCritical(env, a, p, 0)

JNIEXPORT void JNICALL Java_com_badlogic_gdx_math_Matrix4_mul(JNIEnv *env, jclass c, jfloatArray a, jfloatArray b) {
  float *pa = CRIT(a), *pb = CRIT(b);
  mul4(pa, pb);
  UNCRIT(b, pb); UNCRIT(a, pa);
}

JNIEXPORT jboolean JNICALL Java_com_badlogic_gdx_math_Matrix4_inv(JNIEnv *env, jclass c, jfloatArray a) {
  float *m = CRIT(a), inv[16];
  float det = adj_det(m, inv);
  jboolean ok = det != 0.0f;
  if (ok) for (int i = 0; i < 16; i++) m[i] = inv[i] / det;
  UNCRIT(a, m);
  return ok;
}

JNIEXPORT jfloat JNICALL Java_com_badlogic_gdx_math_Matrix4_det(JNIEnv *env, jclass c, jfloatArray a) {
  float *m = CRIT(a), inv[16];
  float det = adj_det(m, inv);
  UNCRIT(a, m);
  return det;
}

#define VEC_FN(NAME, OP) \
  JNIEXPORT void JNICALL Java_com_badlogic_gdx_math_Matrix4_##NAME##___3F_3F(JNIEnv *env, jclass c, jfloatArray mat, jfloatArray vec) { \
    float *m = CRIT(mat), *v = CRIT(vec); \
    OP(m, v); \
    UNCRIT(vec, v); UNCRIT(mat, m); \
  } \
  JNIEXPORT void JNICALL Java_com_badlogic_gdx_math_Matrix4_##NAME##___3F_3FIII(JNIEnv *env, jclass c, jfloatArray mat, \
      jfloatArray vecs, jint offset, jint numVecs, jint stride) { \
    float *m = CRIT(mat), *v = CRIT(vecs); \
    for (int i = 0; i < numVecs; i++) OP(m, v + offset + i * stride); \
    UNCRIT(vecs, v); UNCRIT(mat, m); \
  }
VEC_FN(mulVec, mulvec)
VEC_FN(prj, prjvec)
VEC_FN(rot, rotvec)
