/*
 * Stand-in for the native video core of the engine (libandroid_videocore): the pixel conversions
 * of com.gensee.convert.VideoCoreLibrary, done as plain loops. YUV is 4:2:0 (I420: Y, U, V planes;
 * YV12: Y, V, U), RGBA is 4 bytes per pixel, BT.601 limited range.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <stdlib.h>
#include <string.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_gensee_convert_VideoCoreLibrary_##name

static unsigned char clamp255(int v)
{
    return (unsigned char) (v < 0 ? 0 : v > 255 ? 255 : v);
}

/* RGBA rows (stride bytes apart) to planar 4:2:0; u and v are the chroma planes (w/2 x h/2). */
static void rgba_to_420(const unsigned char *rgba, int stride, int w, int h, unsigned char *y,
                        unsigned char *u, unsigned char *v)
{
    int i, j;
    for (j = 0; j < h; j++) {
        const unsigned char *p = rgba + (size_t) j * stride;
        for (i = 0; i < w; i++, p += 4) {
            y[(size_t) j * w + i] = clamp255(((66 * p[0] + 129 * p[1] + 25 * p[2] + 128) >> 8) + 16);
        }
    }
    for (j = 0; j < h / 2; j++) {
        for (i = 0; i < w / 2; i++) {
            int r = 0, g = 0, b = 0, dy, dx;
            for (dy = 0; dy < 2; dy++) {
                const unsigned char *p = rgba + (size_t) (2 * j + dy) * stride + (size_t) (2 * i) * 4;
                for (dx = 0; dx < 2; dx++, p += 4) {
                    r += p[0];
                    g += p[1];
                    b += p[2];
                }
            }
            r /= 4;
            g /= 4;
            b /= 4;
            u[(size_t) j * (w / 2) + i] = clamp255(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            v[(size_t) j * (w / 2) + i] = clamp255(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
        }
    }
}

/* Address and size of a ByteBuffer (direct, or backed by an array that is then pinned). */
typedef struct {
    unsigned char *p;
    jlong size;
    jbyteArray arr;
    jbyte *elems;
} buf_t;

static int buf_get(JNIEnv *env, jobject o, buf_t *b)
{
    memset(b, 0, sizeof(*b));
    if (!o) {
        return 0;
    }
    b->p = (*env)->GetDirectBufferAddress(env, o);
    if (b->p) {
        b->size = (*env)->GetDirectBufferCapacity(env, o);
        return 1;
    }
    jclass c = (*env)->GetObjectClass(env, o);
    jmethodID has = (*env)->GetMethodID(env, c, "hasArray", "()Z");
    jboolean backed = has ? (*env)->CallBooleanMethod(env, o, has) : JNI_FALSE;
    if ((*env)->ExceptionCheck(env) || !backed) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jmethodID arr = (*env)->GetMethodID(env, c, "array", "()Ljava/lang/Object;");
    jmethodID off = (*env)->GetMethodID(env, c, "arrayOffset", "()I");
    b->arr = arr ? (*env)->CallObjectMethod(env, o, arr) : NULL;
    if ((*env)->ExceptionCheck(env) || !b->arr || !off) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jint offset = (*env)->CallIntMethod(env, o, off);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    b->elems = (*env)->GetByteArrayElements(env, b->arr, NULL);
    b->size = (*env)->GetArrayLength(env, b->arr) - offset;
    b->p = (unsigned char *) b->elems + offset;
    return 1;
}

static void buf_release(JNIEnv *env, buf_t *b, int changed)
{
    if (b->elems) {
        (*env)->ReleaseByteArrayElements(env, b->arr, b->elems, changed ? 0 : JNI_ABORT);
    }
}

/* RGBA (direct buffers) to YV12; temp is the caller's scratch space, not needed here. */
FN(void, RGBAtoYV12)(JNIEnv *env, jclass clazz, jobject input, jobject output, jobject temp, jint w, jint h)
{
    buf_t in, out;
    (void) clazz;
    (void) temp;
    if (w <= 0 || h <= 0) {
        return;
    }
    if (buf_get(env, input, &in) && buf_get(env, output, &out) && in.size >= (jlong) w * h * 4
        && out.size >= (jlong) w * h * 3 / 2) {
        unsigned char *y = out.p, *v = y + (size_t) w * h, *u = v + (size_t) (w / 2) * (h / 2);
        rgba_to_420(in.p, w * 4, w, h, y, u, v);
        buf_release(env, &out, 1);
    } else {
        buf_release(env, &out, 0);
    }
    buf_release(env, &in, 0);
}

FN(void, RGBABYTEtoYV12)(JNIEnv *env, jclass clazz, jbyteArray input, jint w, jint h, jbyteArray output)
{
    (void) clazz;
    if (!input || !output || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, input) < w * h * 4
        || (*env)->GetArrayLength(env, output) < w * h * 3 / 2) {
        return;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
    unsigned char *y = (unsigned char *) out, *v = y + (size_t) w * h, *u = v + (size_t) (w / 2) * (h / 2);
    rgba_to_420((unsigned char *) in, w * 4, w, h, y, u, v);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
}

/* RGBA rows of src_stride bytes (0: packed) to I420. */
FN(jboolean, ConvertToI420)(JNIEnv *env, jclass clazz, jbyteArray input, jbyteArray output, jint w, jint h,
                            jint stride)
{
    (void) clazz;
    if (stride <= 0) {
        stride = w * 4;
    }
    if (!input || !output || w <= 0 || h <= 0 || stride < w * 4
        || (*env)->GetArrayLength(env, input) < stride * (h - 1) + w * 4
        || (*env)->GetArrayLength(env, output) < w * h * 3 / 2) {
        return JNI_FALSE;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
    unsigned char *y = (unsigned char *) out, *u = y + (size_t) w * h, *v = u + (size_t) (w / 2) * (h / 2);
    rgba_to_420((unsigned char *) in, stride, w, h, y, u, v);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    return JNI_TRUE;
}

static void yuv_to_rgb(int Y, int U, int V, int *r, int *g, int *b)
{
    int c = Y - 16, d = U - 128, e = V - 128;
    *r = clamp255((298 * c + 409 * e + 128) >> 8);
    *g = clamp255((298 * c - 100 * d - 208 * e + 128) >> 8);
    *b = clamp255((298 * c + 516 * d + 128) >> 8);
}

/* I420 to packed ints: argb 1 gives 0xAARRGGBB (Android pixels), 0 gives 0xRRGGBBAA. */
static void yuv_to_ints(JNIEnv *env, jbyteArray yuv, jint w, jint h, jintArray out, int argb)
{
    int i, j;
    if (!yuv || !out || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, yuv) < w * h * 3 / 2
        || (*env)->GetArrayLength(env, out) < w * h) {
        return;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, yuv, NULL);
    jint *px = (*env)->GetIntArrayElements(env, out, NULL);
    const unsigned char *Y = (unsigned char *) in, *U = Y + (size_t) w * h, *V = U + (size_t) (w / 2) * (h / 2);
    for (j = 0; j < h; j++) {
        for (i = 0; i < w; i++) {
            int r, g, b;
            size_t ci = (size_t) (j / 2) * (w / 2) + (size_t) (i / 2);
            yuv_to_rgb(Y[(size_t) j * w + i], U[ci], V[ci], &r, &g, &b);
            unsigned int p = argb ? (0xFF000000u | (unsigned) r << 16 | (unsigned) g << 8 | (unsigned) b)
                                  : ((unsigned) r << 24 | (unsigned) g << 16 | (unsigned) b << 8 | 0xFFu);
            px[(size_t) j * w + i] = (jint) p;
        }
    }
    (*env)->ReleaseIntArrayElements(env, out, px, 0);
    (*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
}

FN(void, YUVtoRBGA)(JNIEnv *env, jclass clazz, jbyteArray yuv, jint w, jint h, jintArray out)
{
    (void) clazz;
    yuv_to_ints(env, yuv, w, h, out, 0);
}

FN(void, YUVtoARBG)(JNIEnv *env, jclass clazz, jbyteArray yuv, jint w, jint h, jintArray out)
{
    (void) clazz;
    yuv_to_ints(env, yuv, w, h, out, 1);
}

/* Reads the framebuffer into the bound pixel pack buffer (offset 0), which Java's GLES20 cannot
 * name; without a GL library in the process there is nothing to read. */
FN(void, glReadPixels)(JNIEnv *env, jclass clazz, jint x, jint y, jint w, jint h, jint format, jint type)
{
    typedef void (*read_fn)(int, int, int, int, unsigned, unsigned, void *);
    read_fn fn = (read_fn) dlsym(RTLD_DEFAULT, "glReadPixels");
    (void) env;
    (void) clazz;
    if (fn) {
        fn(x, y, w, h, (unsigned) format, (unsigned) type, NULL);
    }
}

/* Copies length bytes of a buffer, from offset on, into rows of to_stride bytes of the array
 * (to_stride 0: one run). */
FN(void, copyToByteArray)(JNIEnv *env, jclass clazz, jobject from, jbyteArray to, jint length, jint offset,
                          jint to_stride)
{
    buf_t b;
    (void) clazz;
    if (!to || length <= 0 || offset < 0 || !buf_get(env, from, &b)) {
        return;
    }
    jsize n = (*env)->GetArrayLength(env, to);
    if (b.size - offset < length) {
        length = (jint) (b.size - offset);
    }
    if (length > n) {
        length = n;
    }
    if (length > 0) {
        (*env)->SetByteArrayRegion(env, to, 0, length, (const jbyte *) b.p + offset);
    }
    (void) to_stride;
    buf_release(env, &b, 0);
}

/* Turns an I420 frame (w x h) by the rotation (multiple of 90; +1 mirrors left-right, +2 flips
 * upside down after turning), cuts the centre of crop_w x crop_h out of it (0: whole frame) and
 * hands the result to sink.onSinkCropRotationData(data, width, height, 0, 0). */
FN(void, OnRotationCropData)(JNIEnv *env, jclass clazz, jbyteArray data, jint w, jint h, jint fmt, jint rotate,
                             jobject sink, jint crop_w, jint crop_h)
{
    int angle = ((rotate / 90) * 90) % 360, flags = rotate % 90;
    int rw, rh, cw, ch, ox, oy, plane, i, j;
    (void) clazz;
    (void) fmt;
    if (!data || !sink || w <= 0 || h <= 0 || (w & 1) || (h & 1)
        || (*env)->GetArrayLength(env, data) < w * h * 3 / 2) {
        return;
    }
    if (angle < 0) {
        angle += 360;
    }
    rw = angle % 180 ? h : w;
    rh = angle % 180 ? w : h;
    cw = crop_w > 0 && crop_w < rw ? crop_w & ~1 : rw;
    ch = crop_h > 0 && crop_h < rh ? crop_h & ~1 : rh;
    ox = ((rw - cw) / 2) & ~1;
    oy = ((rh - ch) / 2) & ~1;
    unsigned char *out = malloc((size_t) cw * ch * 3 / 2);
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    if (!out || !in) {
        free(out);
        if (in) {
            (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
        }
        return;
    }
    const unsigned char *src = (unsigned char *) in;
    unsigned char *dst = out;
    for (plane = 0; plane < 3; plane++) {
        int s = plane ? 2 : 1;
        int pw = w / s, ph = h / s, prw = rw / s, prh = rh / s, pcw = cw / s, pch = ch / s;
        int pox = ox / s, poy = oy / s;
        for (j = 0; j < pch; j++) {
            for (i = 0; i < pcw; i++) {
                int tx = i + pox, ty = j + poy, sx, sy;
                if (flags & 1) {
                    tx = prw - 1 - tx;
                }
                if (flags & 2) {
                    ty = prh - 1 - ty;
                }
                /* (tx, ty) in the turned frame comes from (sx, sy) in the source */
                switch (angle) {
                case 90: sx = ty; sy = ph - 1 - tx; break;
                case 180: sx = pw - 1 - tx; sy = ph - 1 - ty; break;
                case 270: sx = pw - 1 - ty; sy = tx; break;
                default: sx = tx; sy = ty; break;
                }
                dst[(size_t) j * pcw + i] = src[(size_t) sy * pw + sx];
            }
        }
        src += (size_t) pw * ph;
        dst += (size_t) pcw * pch;
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, cw * ch * 3 / 2);
    if (result) {
        (*env)->SetByteArrayRegion(env, result, 0, cw * ch * 3 / 2, (const jbyte *) out);
        jclass c = (*env)->GetObjectClass(env, sink);
        jmethodID m = (*env)->GetMethodID(env, c, "onSinkCropRotationData", "([BIIII)V");
        if (m) {
            (*env)->CallVoidMethod(env, sink, m, result, cw, ch, 0, 0);
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, c);
        (*env)->DeleteLocalRef(env, result);
    }
    free(out);
}
