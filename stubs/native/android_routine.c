/*
 * Stand-in for the native room engine and its server (libandroid_routine): the natives of
 * com.gensee.routine.Routine. It keeps the rooms of this process in memory (rooms come from the
 * room store, system property webcast.rooms, default stubs/rooms.txt) and answers each request
 * through the listener objects the set*Event natives receive, as the server would answer the
 * own client: the only client of this server is the app's own routine. The other parties (the
 * organizer's web console, other attendees) act through server steps (EngineServer.step, see the
 * section "server steps" at the end); what the own client sends to others reaches nobody.
 *
 * Threads: task natives and heartBeat run on the GSHeartBeat thread; getters, setters and
 * videoSendData on the caller's thread. All state is guarded by one mutex that is never held
 * while Java is called; callbacks are collected in an outbox and made after the state is left.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <time.h>
#include <sys/time.h>

/* ------------------------------------------------------------------------------------------ */
/* constants of the Java side                                                                   */

#define ROLE_HOST 0x01
#define ROLE_PRESENT 0x02
#define ROLE_PANELIST 0x04
#define ROLE_ATTENDEE 0x08
#define ROLE_LOD 0x20

#define ST_HAVE_AUDIO 0x1
#define ST_HAVE_VIDEO 0x2
#define ST_OPEN_AUDIO 0x4
#define ST_OPEN_VIDEO 0x8
#define ST_REQUEST_UPGRADE 0x40
#define ST_MUTE_CHAT 0x80
#define ST_ROLLCALL1 0x200
#define ST_WEB_AUDIO_INVITING 0x800
#define ST_ACTIVED_VIDEO 0x2000
#define ST_HANDUP 0x8000

#define UF_ALL 0
#define UF_ROLE 1
#define UF_PRI 2
#define UF_STATUS 3
#define UF_ORDER 4

/* privilege bits (UserInfo.can_*) */
#define PRI_DOC_CREATE 0x1LL
#define PRI_DOC_SYNC_PAGE 0x4LL
#define PRI_VIDEO_SET_MAIN 0x10LL
#define PRI_AS_OPEN 0x40LL
#define PRI_CHAT_PUBLIC 0x80LL
#define PRI_CHAT_PRIVATE 0x100LL
#define PRI_VOTE_CREATE_DEL 0x200LL
#define PRI_VOTE_PUBLISH 0x400LL
#define PRI_VOTE_PUBLISH_RESULT 0x800LL
#define PRI_VOTE_VOTE 0x1000LL
#define PRI_QA_REPLY 0x4000LL
#define PRI_QA_PUBLISH 0x8000LL
#define PRI_LVOD 0x10000LL
#define PRI_CTRL_OTHER_MEDIA 0x40000LL
#define PRI_GRANT_ROLE 0x80000LL
#define PRI_KICKOUT 0x200000LL
#define PRI_CTRL_BROADCAST 0x400000LL
#define PRI_CTRL_RECORD 0x800000LL
#define PRI_SWITCH_LAYOUT 0x1000000LL
#define PRI_MESSAGE 0x4000000LL
#define PRI_LOTTERY 0x8000000LL
#define PRI_QA_DISPATCH 0x20000000LL
#define PRI_DOC_CHANGE_PAGE 0x40000000LL

#define JR_ERROR_LOCKED 2
#define LR_NORMAL 0
#define LR_EJECTED 1
#define LR_CLOSED 3
#define LR_IP_DENY 4

#define CLIENT_ANDROID_PHONE 10
#define LOD_USER_ID 0x7F00000000000000LL
#define TOKEN_NONE 0
#define TOKEN_AS 1
#define TOKEN_LOD 2

/* listener slots */
enum { L_ROOM, L_CHAT, L_AUDIO, L_VIDEO, L_DOC, L_VOTE, L_FT, L_AS, L_LOD, L_QA, L_HONGBAO, L_TIP,
       L_PRAISE, L_COUNT };

/* classes the stand-in builds */
enum { C_USERINFO, C_STATE, C_IDCINFO, C_LIVEODITEM, C_QAQUESTION, C_QAANSWER, C_CARD, C_PDUDOC,
       C_PDUPAGE, C_FREEPEN, C_POINTER, C_CLEANER, C_FPOINT, C_PRAISEUSER, C_PRAISEINFO,
       C_HONGBAOINFO, C_GRABINFO, C_USERGRAB, C_TIPINFO, C_STRING, C_SYSTEM, C_COUNT };

static const char *CLASS_NAMES[C_COUNT] = {
    "com/gensee/routine/UserInfo", "com/gensee/routine/State", "com/gensee/routine/IDCInfo",
    "com/gensee/routine/LiveodItem", "com/gensee/qa/QaQuestion", "com/gensee/qa/QaAnswer",
    "com/gensee/card/Card", "com/gensee/pdu/PduDoc", "com/gensee/pdu/PduPage",
    "com/gensee/pdu/AnnoFreepenEx", "com/gensee/pdu/AnnoPointerEx", "com/gensee/pdu/AnnoCleaner",
    "com/gensee/pdu/AnnoFPoint", "com/gensee/praise/PraiseUserInfo", "com/gensee/praise/PraiseInfo",
    "com/gensee/hongbao/HongbaoInfo", "com/gensee/hongbao/GrabInfo", "com/gensee/hongbao/UserGrabInfo",
    "com/gensee/hongbao/TipInfo", "java/lang/String", "java/lang/System"
};

/* ------------------------------------------------------------------------------------------ */
/* state                                                                                        */

typedef struct {
    jlong id;
    char *name;
    int role;
    jlong pri;
    int status;
    int client;
    char *data;
    jlong order;
} user_t;

typedef struct { char *key; jlong val; } rdata_t;

typedef struct { char *id, *content, *owner_name; jlong owner_id, time; } qa_ans_t;

typedef struct {
    char *id, *content, *owner_name;
    jlong owner_id;
    int serial;
    jlong time;
    int published, pushed, tagged_audio;
    jlong tagged_user;
    char *tagged_name;
    qa_ans_t *ans;
    int nans;
} qa_q_t;

typedef struct {
    int type;
    jlong id, owner;
    int color, linesize, highlight, step;
    short *pts;
    int npts;
    short x, y;
    int ptype;
    jlong removed;
} anno_t;

typedef struct {
    int id;
    char *title;
    int w, h, step;
    unsigned char *data;
    int len;
    anno_t *annos;
    int nannos;
    anno_t pointer;
    int has_pointer;
} page_t;

typedef struct {
    int id;
    char *name;
    jlong owner;
    int open, saved, translated;
    page_t *pages;
    int npages;
} doc_t;

typedef struct { char *id, *name, *url; int position, duration, state; } lod_t;

typedef struct { char type[32]; jlong user; char *name; int recv, remain, set; } praise_t;

typedef struct { char *key, *value; } setting_t;

typedef struct {
    char *conf_id, *subject;
    int service_type;
    int publish, record, locked, web_layout, push_qty, push_list, fake_base, sync_display;
    rdata_t *data;
    int ndata;
    char *bcast_msg;
    user_t *users;
    int nusers;
    jlong next_order;
    int token;
    jlong token_owner;
    jlong active_video;
    /* Q&A */
    qa_q_t *qs;
    int nqs, next_q, next_a, qa_auto_push, qa_auto_publish, qa_open;
    /* votes: server copies (global refs of com.gensee.vote.VoteGroup) */
    jobject *votes;
    int nvotes, next_vote;
    /* the running card */
    int card_active, card_type, card_n, card_timeout, card_submitted;
    int *card_ids, *card_counts;
    char **card_texts;
    jlong card_owner;
    jlong *card_users;
    int ncard_users;
    /* roll call */
    int rc_active;
    jlong rc_owner;
    long long rc_deadline;
    /* documents */
    doc_t *docs;
    int ndocs, next_doc, cur_doc, cur_page;
    jlong next_anno;
    /* live on demand */
    lod_t *lods;
    int nlods, next_lod, lod_playing;
    /* praise accounts */
    praise_t *praises;
    int npraises;
} room_t;

typedef struct { char *id, *name; } idc_t;

static struct {
    jlong handle;
    int inited, joined;
    user_t self;
    room_t *room;
    int camera_open, mic_open, speaker_open, swfdoc_off, log_level, qa_history_off, cameras;
    idc_t *idcs;
    int nidcs;
    char *cur_idc;
    jlong *displayed;
    int ndisplayed;
    unsigned char *frame;
    int frame_len, frame_cap, fw, fh, ffmt, frot, frame_new;
    FILE *log;
} S;

static room_t **g_rooms;
static int g_nrooms;
static jlong g_next_handle = 1;
static jlong g_next_user_id = 2000001;
static jobject g_listener[L_COUNT];
static jclass g_class[C_COUNT];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

#define LOCK() pthread_mutex_lock(&g_lock)
#define UNLOCK() pthread_mutex_unlock(&g_lock)

/* ------------------------------------------------------------------------------------------ */
/* small helpers                                                                                */

#define GROW(arr, n) ((arr) = realloc((arr), sizeof(*(arr)) * (size_t)((n) + 1)))

static char *xstrdup(const char *s)
{
    return strdup(s ? s : "");
}

static void xset(char **dst, const char *s)
{
    free(*dst);
    *dst = xstrdup(s);
}

static long long now_ms(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static void rt_log(const char *fmt, ...)
{
    if (!S.log) {
        return;
    }
    time_t t = time(NULL);
    struct tm tm;
    char stamp[32];
    localtime_r(&t, &tm);
    strftime(stamp, sizeof(stamp), "%Y-%m-%d %H:%M:%S", &tm);
    fprintf(S.log, "%s routine: ", stamp);
    va_list ap;
    va_start(ap, fmt);
    vfprintf(S.log, fmt, ap);
    va_end(ap);
    fputc('\n', S.log);
    fflush(S.log);
}

static void check_exc(JNIEnv *env, const char *what)
{
    if ((*env)->ExceptionCheck(env)) {
        fprintf(stderr, "android_routine: exception in %s\n", what);
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* A copy of a Java string in modified UTF-8 (the form NewStringUTF takes back); "" for null. */
static char *jdup(JNIEnv *env, jstring s)
{
    if (!s) {
        return xstrdup("");
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = xstrdup(c);
    if (c) {
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return r;
}

static jstring jstr(JNIEnv *env, const char *s)
{
    return (*env)->NewStringUTF(env, s ? s : "");
}

static jclass cls(JNIEnv *env, int idx)
{
    jclass c = g_class[idx];
    if (!c) {
        jclass local = (*env)->FindClass(env, CLASS_NAMES[idx]);
        if (!local) {
            check_exc(env, CLASS_NAMES[idx]);
            return NULL;
        }
        c = (*env)->NewGlobalRef(env, local);
        (*env)->DeleteLocalRef(env, local);
        g_class[idx] = c;
    }
    return c;
}

/* Standard UTF-8 (file and URL text) to modified UTF-8; they differ only for 4-byte sequences. */
static char *utf8_to_mutf8(JNIEnv *env, const char *s)
{
    const unsigned char *p;
    for (p = (const unsigned char *) s; *p && *p < 0xF0; p++) {
    }
    if (!*p) {
        return xstrdup(s);
    }
    jsize n = (jsize) strlen(s);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    jclass sc = cls(env, C_STRING);
    if (!bytes || !sc) {
        check_exc(env, "utf8");
        return xstrdup(s);
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
    jmethodID ctor = (*env)->GetMethodID(env, sc, "<init>", "([BLjava/lang/String;)V");
    jstring cs = jstr(env, "UTF-8");
    jstring js = (*env)->NewObject(env, sc, ctor, bytes, cs);
    check_exc(env, "utf8");
    char *r = jdup(env, js);
    (*env)->DeleteLocalRef(env, js);
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, bytes);
    return r;
}

/* Object building: no-argument constructor, then fields by name. */
static jobject new_obj(JNIEnv *env, int idx)
{
    jclass c = cls(env, idx);
    if (!c) {
        return NULL;
    }
    jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "()V");
    if (!ctor) {
        check_exc(env, CLASS_NAMES[idx]);
        return NULL;
    }
    jobject o = (*env)->NewObject(env, c, ctor);
    check_exc(env, CLASS_NAMES[idx]);
    return o;
}

static jfieldID fid(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    if (!f) {
        check_exc(env, name);
    }
    return f;
}

static void fset_str(JNIEnv *env, jobject o, const char *name, const char *v)
{
    jfieldID f;
    if (o && (f = fid(env, o, name, "Ljava/lang/String;"))) {
        jstring s = jstr(env, v);
        (*env)->SetObjectField(env, o, f, s);
        (*env)->DeleteLocalRef(env, s);
    }
}

#define FSET(fn, jt, sig, setter)                                                                  \
    static void fn(JNIEnv *env, jobject o, const char *name, jt v)                                 \
    {                                                                                              \
        jfieldID f;                                                                                \
        if (o && (f = fid(env, o, name, sig))) {                                                   \
            (*env)->setter(env, o, f, v);                                                          \
        }                                                                                          \
    }
FSET(fset_int, jint, "I", SetIntField)
FSET(fset_long, jlong, "J", SetLongField)
FSET(fset_bool, jboolean, "Z", SetBooleanField)
FSET(fset_byte, jbyte, "B", SetByteField)
FSET(fset_short, jshort, "S", SetShortField)

static jmethodID obj_mid(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    if (!m) {
        check_exc(env, name);
    }
    return m;
}

static void mcall_void(JNIEnv *env, jobject o, const char *name, const char *sig, ...)
{
    jmethodID m;
    if (o && (m = obj_mid(env, o, name, sig))) {
        va_list ap;
        va_start(ap, sig);
        (*env)->CallVoidMethodV(env, o, m, ap);
        va_end(ap);
        check_exc(env, name);
    }
}

static jobject mcall_obj(JNIEnv *env, jobject o, const char *name, const char *sig, ...)
{
    jmethodID m;
    jobject r = NULL;
    if (o && (m = obj_mid(env, o, name, sig))) {
        va_list ap;
        va_start(ap, sig);
        r = (*env)->CallObjectMethodV(env, o, m, ap);
        va_end(ap);
        check_exc(env, name);
    }
    return r;
}

static jint mcall_int(JNIEnv *env, jobject o, const char *name, const char *sig, ...)
{
    jmethodID m;
    jint r = 0;
    if (o && (m = obj_mid(env, o, name, sig))) {
        va_list ap;
        va_start(ap, sig);
        r = (*env)->CallIntMethodV(env, o, m, ap);
        va_end(ap);
        check_exc(env, name);
    }
    return r;
}

static jlong mcall_long(JNIEnv *env, jobject o, const char *name, const char *sig, ...)
{
    jmethodID m;
    jlong r = 0;
    if (o && (m = obj_mid(env, o, name, sig))) {
        va_list ap;
        va_start(ap, sig);
        r = (*env)->CallLongMethodV(env, o, m, ap);
        va_end(ap);
        check_exc(env, name);
    }
    return r;
}

static jboolean mcall_bool(JNIEnv *env, jobject o, const char *name, const char *sig, ...)
{
    jmethodID m;
    jboolean r = JNI_FALSE;
    if (o && (m = obj_mid(env, o, name, sig))) {
        va_list ap;
        va_start(ap, sig);
        r = (*env)->CallBooleanMethodV(env, o, m, ap);
        va_end(ap);
        check_exc(env, name);
    }
    return r;
}

static jshort mcall_short(JNIEnv *env, jobject o, const char *name)
{
    jmethodID m;
    jshort r = 0;
    if (o && (m = obj_mid(env, o, name, "()S"))) {
        r = (*env)->CallShortMethod(env, o, m);
        check_exc(env, name);
    }
    return r;
}

static jbyte mcall_byte(JNIEnv *env, jobject o, const char *name)
{
    jmethodID m;
    jbyte r = 0;
    if (o && (m = obj_mid(env, o, name, "()B"))) {
        r = (*env)->CallByteMethod(env, o, m);
        check_exc(env, name);
    }
    return r;
}

static char *mcall_str(JNIEnv *env, jobject o, const char *name)
{
    jstring s = mcall_obj(env, o, name, "()Ljava/lang/String;");
    char *r = jdup(env, s);
    if (s) {
        (*env)->DeleteLocalRef(env, s);
    }
    return r;
}

/* ------------------------------------------------------------------------------------------ */
/* listeners and the outbox of callbacks                                                        */

typedef struct {
    int slot;
    const char *name, *sig;
    jobject cls;
    jmethodID mid;
} mcache_t;

static mcache_t g_mc[320];
static int g_nmc;

/* Method of the listener in slot, looked up by name and descriptor on the object's class. */
static jmethodID listener_mid(JNIEnv *env, int slot, jobject o, const char *name, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jmethodID m = NULL;
    int i;
    LOCK();
    for (i = 0; i < g_nmc; i++) {
        if (g_mc[i].slot == slot && strcmp(g_mc[i].name, name) == 0 && strcmp(g_mc[i].sig, sig) == 0
            && (*env)->IsSameObject(env, g_mc[i].cls, c)) {
            m = g_mc[i].mid;
            break;
        }
    }
    UNLOCK();
    if (!m) {
        m = (*env)->GetMethodID(env, c, name, sig);
        if (!m) {
            check_exc(env, name);
        } else {
            LOCK();
            if (g_nmc < (int) (sizeof(g_mc) / sizeof(g_mc[0]))) {
                g_mc[g_nmc].slot = slot;
                g_mc[g_nmc].name = name;
                g_mc[g_nmc].sig = sig;
                g_mc[g_nmc].cls = (*env)->NewGlobalRef(env, c);
                g_mc[g_nmc].mid = m;
                g_nmc++;
            }
            UNLOCK();
        }
    }
    (*env)->DeleteLocalRef(env, c);
    return m;
}

static jobject listener_get(JNIEnv *env, int slot)
{
    jobject o = NULL;
    LOCK();
    if (g_listener[slot]) {
        o = (*env)->NewLocalRef(env, g_listener[slot]);
    }
    UNLOCK();
    return o;
}

static void listener_set(JNIEnv *env, int slot, jobject l)
{
    jobject g = l ? (*env)->NewGlobalRef(env, l) : NULL;
    jobject old;
    LOCK();
    old = g_listener[slot];
    g_listener[slot] = g;
    UNLOCK();
    if (old) {
        (*env)->DeleteGlobalRef(env, old);
    }
}

typedef struct {
    int slot;
    const char *name, *sig;
    jvalue a[8];
} call_t;

typedef struct {
    call_t *c;
    int n;
} outbox_t;

/* Queues listener.name(args) with the arguments read by the descriptor. */
static void ob_add(outbox_t *ob, int slot, const char *name, const char *sig, ...)
{
    call_t *c;
    const char *p = sig + 1;
    int i = 0;
    va_list ap;
    GROW(ob->c, ob->n);
    c = &ob->c[ob->n++];
    memset(c, 0, sizeof(*c));
    c->slot = slot;
    c->name = name;
    c->sig = sig;
    va_start(ap, sig);
    while (*p && *p != ')' && i < 8) {
        switch (*p) {
        case 'Z': c->a[i].z = (jboolean) va_arg(ap, int); p++; break;
        case 'B': c->a[i].b = (jbyte) va_arg(ap, int); p++; break;
        case 'C': c->a[i].c = (jchar) va_arg(ap, int); p++; break;
        case 'S': c->a[i].s = (jshort) va_arg(ap, int); p++; break;
        case 'I': c->a[i].i = va_arg(ap, jint); p++; break;
        case 'J': c->a[i].j = va_arg(ap, jlong); p++; break;
        case 'F': c->a[i].f = (jfloat) va_arg(ap, double); p++; break;
        case 'D': c->a[i].d = va_arg(ap, double); p++; break;
        case 'L': c->a[i].l = va_arg(ap, jobject); p = strchr(p, ';') + 1; break;
        case '[':
            while (*p == '[') {
                p++;
            }
            p = *p == 'L' ? strchr(p, ';') + 1 : p + 1;
            c->a[i].l = va_arg(ap, jobject);
            break;
        default: p++; break;
        }
        i++;
    }
    va_end(ap);
}

/* Makes the queued calls, in order, outside the lock. */
static void ob_flush(JNIEnv *env, outbox_t *ob)
{
    int i;
    for (i = 0; i < ob->n; i++) {
        call_t *c = &ob->c[i];
        jobject l = listener_get(env, c->slot);
        if (!l) {
            continue;
        }
        jmethodID m = listener_mid(env, c->slot, l, c->name, c->sig);
        if (m) {
            (*env)->CallVoidMethodA(env, l, m, c->a);
            check_exc(env, c->name);
        }
        (*env)->DeleteLocalRef(env, l);
    }
    free(ob->c);
    ob->c = NULL;
    ob->n = 0;
}

/* Queries the app answers (made directly, outside the lock). */
static jint query_int(JNIEnv *env, int slot, const char *name, const char *sig, ...)
{
    jint r = 0;
    jobject l = listener_get(env, slot);
    if (l) {
        jmethodID m = listener_mid(env, slot, l, name, sig);
        if (m) {
            va_list ap;
            va_start(ap, sig);
            r = (*env)->CallIntMethodV(env, l, m, ap);
            va_end(ap);
            check_exc(env, name);
        }
        (*env)->DeleteLocalRef(env, l);
    }
    return r;
}

static jboolean query_bool(JNIEnv *env, int slot, const char *name, const char *sig, ...)
{
    jboolean r = JNI_FALSE;
    jobject l = listener_get(env, slot);
    if (l) {
        jmethodID m = listener_mid(env, slot, l, name, sig);
        if (m) {
            va_list ap;
            va_start(ap, sig);
            r = (*env)->CallBooleanMethodV(env, l, m, ap);
            va_end(ap);
            check_exc(env, name);
        }
        (*env)->DeleteLocalRef(env, l);
    }
    return r;
}

static jobject query_obj(JNIEnv *env, int slot, const char *name, const char *sig, ...)
{
    jobject r = NULL;
    jobject l = listener_get(env, slot);
    if (l) {
        jmethodID m = listener_mid(env, slot, l, name, sig);
        if (m) {
            va_list ap;
            va_start(ap, sig);
            r = (*env)->CallObjectMethodV(env, l, m, ap);
            va_end(ap);
            check_exc(env, name);
        }
        (*env)->DeleteLocalRef(env, l);
    }
    return r;
}

/* Entry and exit of a native: a local frame for the objects it builds and its outbox. */
#define ENTER() outbox_t ob = {NULL, 0}; (*env)->PushLocalFrame(env, 64)
static jboolean leave_z(JNIEnv *env, outbox_t *ob, int r)
{
    ob_flush(env, ob);
    (*env)->PopLocalFrame(env, NULL);
    return r ? JNI_TRUE : JNI_FALSE;
}
#define RETURN_Z(r) return leave_z(env, &ob, (r))

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_gensee_routine_Routine_##name

/* ------------------------------------------------------------------------------------------ */
/* users                                                                                        */

/* What the server lets a role do (UserInfo.can_* bits). */
static jlong pri_of_role(int role)
{
    if (role & (ROLE_HOST | ROLE_PRESENT)) {
        return 0xFFFFFFFFLL;
    }
    if (role & ROLE_PANELIST) {
        return 0xFFFFFFFFLL & ~(PRI_CTRL_BROADCAST | PRI_CTRL_RECORD | PRI_GRANT_ROLE | PRI_KICKOUT
                                | PRI_SWITCH_LAYOUT | PRI_LOTTERY);
    }
    return PRI_CHAT_PUBLIC | PRI_CHAT_PRIVATE | PRI_VOTE_VOTE | PRI_DOC_CHANGE_PAGE;
}

static void user_copy(user_t *dst, const user_t *src)
{
    *dst = *src;
    dst->name = xstrdup(src->name);
    dst->data = xstrdup(src->data);
}

static void user_free(user_t *u)
{
    free(u->name);
    free(u->data);
    u->name = u->data = NULL;
}

static int is_staff(const user_t *u)
{
    return u && (u->role & (ROLE_HOST | ROLE_PRESENT | ROLE_PANELIST));
}

static user_t *room_user(room_t *r, jlong id)
{
    int i;
    for (i = 0; r && i < r->nusers; i++) {
        if (r->users[i].id == id) {
            return &r->users[i];
        }
    }
    return NULL;
}

/* The own user: its entry in the room while joined, else the identity from init. */
static user_t *self_user(void)
{
    if (S.joined && S.room) {
        user_t *u = room_user(S.room, S.self.id);
        if (u) {
            return u;
        }
    }
    return S.inited ? &S.self : NULL;
}

static jlong self_id(void)
{
    return S.self.id;
}

static int can(jlong bit)
{
    user_t *u = self_user();
    return S.joined && u && (u->pri & bit);
}

static int self_staff(void)
{
    return S.joined && is_staff(self_user());
}

static jobject user_obj(JNIEnv *env, const user_t *u)
{
    jobject o = new_obj(env, C_USERINFO);
    if (o) {
        fset_long(env, o, "id", u->id);
        fset_str(env, o, "name", u->name);
        fset_int(env, o, "role", u->role);
        fset_long(env, o, "pri", u->pri);
        fset_int(env, o, "status", u->status);
        fset_int(env, o, "clientType", u->client);
        fset_str(env, o, "strUserData", u->data);
        fset_long(env, o, "order", u->order);
    }
    return o;
}

static jobject state_obj(JNIEnv *env, int value)
{
    jclass c = cls(env, C_STATE);
    if (!c) {
        return NULL;
    }
    jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "(B)V");
    jobject o = (*env)->NewObject(env, c, ctor, (jbyte) value);
    check_exc(env, "State");
    return o;
}

/* The own status changed: everyone in the room gets the update. */
static void send_user_update(JNIEnv *env, outbox_t *ob, const user_t *u, int flag)
{
    ob_add(ob, L_ROOM, "OnRoomUserUpdate", "(Lcom/gensee/routine/UserInfo;I)V", user_obj(env, u), flag);
}

/* ------------------------------------------------------------------------------------------ */
/* the room store (INI: [number] sections with key = value lines, ';' starts a comment)        */

typedef struct {
    char *number, *id, *subject, *launch_code, *host_key;
    int service_type, join_result;
    setting_t *settings;
    int nsettings;
} store_room_t;

static void store_free(store_room_t *rs, int n)
{
    int i, j;
    for (i = 0; i < n; i++) {
        free(rs[i].number);
        free(rs[i].id);
        free(rs[i].subject);
        free(rs[i].launch_code);
        free(rs[i].host_key);
        for (j = 0; j < rs[i].nsettings; j++) {
            free(rs[i].settings[j].key);
            free(rs[i].settings[j].value);
        }
        free(rs[i].settings);
    }
    free(rs);
}

static char *trim(char *s)
{
    char *e;
    while (*s && isspace((unsigned char) *s)) {
        s++;
    }
    e = s + strlen(s);
    while (e > s && isspace((unsigned char) e[-1])) {
        *--e = 0;
    }
    return s;
}

/* Path of the store: system property webcast.rooms, default stubs/rooms.txt. */
static char *store_path(JNIEnv *env)
{
    jclass sys = cls(env, C_SYSTEM);
    char *r = NULL;
    if (sys) {
        jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                                 "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
        jstring k = jstr(env, "webcast.rooms");
        jstring d = jstr(env, "stubs/rooms.txt");
        jstring v = gp ? (*env)->CallStaticObjectMethod(env, sys, gp, k, d) : NULL;
        check_exc(env, "System.getProperty");
        if (v) {
            r = jdup(env, v);
            (*env)->DeleteLocalRef(env, v);
        }
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, d);
    }
    return r ? r : xstrdup("stubs/rooms.txt");
}

/* The site's diagnosis upload address, http://127.0.0.1:<system property site.port>/diagnose/upload,
 * which the server hands a link start as the site's login text hands it to a number join. */
static void diagnose_url(JNIEnv *env, char *url, size_t size)
{
    jclass sys = cls(env, C_SYSTEM);
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                             "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring port = (*env)->CallStaticObjectMethod(env, sys, gp, jstr(env, "site.port"), jstr(env, "18080"));
    char *p = jdup(env, port);
    snprintf(url, size, "http://127.0.0.1:%s/diagnose/upload", p);
    free(p);
}

/* Reads the whole store (again on each lookup, so rooms added to the file are found). Keys with a
 * dot (e.g. live.hongbao.enable, class.info.web.url) are room settings handed to the app. */
static store_room_t *store_load(JNIEnv *env, int *n)
{
    char *path = store_path(env);
    FILE *f = fopen(path, "r");
    store_room_t *rs = NULL;
    char line[4096];
    *n = 0;
    if (!f) {
        rt_log("room store %s not readable", path);
        free(path);
        return NULL;
    }
    free(path);
    while (fgets(line, sizeof(line), f)) {
        char *c = strchr(line, ';');
        char *s, *eq, *key, *val;
        if (c) {
            *c = 0;
        }
        s = trim(line);
        if (*s == '[' && s[strlen(s) - 1] == ']') {
            s[strlen(s) - 1] = 0;
            GROW(rs, *n);
            memset(&rs[*n], 0, sizeof(rs[*n]));
            rs[*n].number = xstrdup(trim(s + 1));
            rs[*n].id = xstrdup("");
            rs[*n].subject = xstrdup("");
            rs[*n].launch_code = xstrdup("");
            rs[*n].host_key = xstrdup("");
            (*n)++;
            continue;
        }
        eq = strchr(s, '=');
        if (!*n || !eq) {
            continue;
        }
        *eq = 0;
        key = trim(s);
        val = trim(eq + 1);
        store_room_t *r = &rs[*n - 1];
        if (!strcmp(key, "id")) {
            xset(&r->id, val);
        } else if (!strcmp(key, "subject")) {
            free(r->subject);
            r->subject = utf8_to_mutf8(env, val);
        } else if (!strcmp(key, "serviceType")) {
            r->service_type = !strcmp(val, "1") ? 1 : 0;
        } else if (!strcmp(key, "launchCode")) {
            xset(&r->launch_code, val);
        } else if (!strcmp(key, "hostKey")) {
            xset(&r->host_key, val);
        } else if (!strcmp(key, "joinResult")) {
            r->join_result = atoi(val);
        } else if (strchr(key, '.')) {
            GROW(r->settings, r->nsettings);
            r->settings[r->nsettings].key = xstrdup(key);
            r->settings[r->nsettings].value = utf8_to_mutf8(env, val);
            r->nsettings++;
        }
    }
    fclose(f);
    return rs;
}

/* The room of this process with the conf id (created from the store entry on first use). */
static room_t *room_for(const store_room_t *sr)
{
    int i;
    room_t *r;
    for (i = 0; i < g_nrooms; i++) {
        if (!strcmp(g_rooms[i]->conf_id, sr->id)) {
            xset(&g_rooms[i]->subject, sr->subject);
            return g_rooms[i];
        }
    }
    r = calloc(1, sizeof(room_t));
    r->conf_id = xstrdup(sr->id);
    r->subject = xstrdup(sr->subject);
    r->service_type = sr->service_type;
    r->next_order = 1;
    r->qa_open = 1;
    r->next_doc = 1;
    r->next_anno = 1;
    r->cur_doc = -1;
    r->lod_playing = -1;
    GROW(r->data, r->ndata);
    r->data[0].key = xstrdup("chat.mode");
    r->data[0].val = 1;
    r->ndata = 1;
    GROW(g_rooms, g_nrooms);
    g_rooms[g_nrooms++] = r;
    return r;
}

/* ------------------------------------------------------------------------------------------ */
/* INI text (net.RtComp.converToIni) and launch links                                          */

/* Value of key= in the part of the text before the first section header, or in section sec. */
static char *ini_get(const char *ini, const char *sec, const char *key)
{
    const char *p = ini;
    size_t kl = strlen(key);
    int in = sec == NULL;
    while (p && *p) {
        const char *e = strchr(p, '\n');
        size_t len = e ? (size_t) (e - p) : strlen(p);
        char buf[2048];
        if (len >= sizeof(buf)) {
            len = sizeof(buf) - 1;
        }
        memcpy(buf, p, len);
        buf[len] = 0;
        char *s = trim(buf);
        if (*s == '[') {
            char *end = strchr(s, ']');
            if (end) {
                *end = 0;
            }
            in = sec && !strcmp(s + 1, sec);
        } else if (in && !strncmp(s, key, kl) && s[kl] == '=') {
            return xstrdup(trim(s + kl + 1));
        }
        p = e ? e + 1 : NULL;
    }
    return NULL;
}

static int hexval(int c)
{
    return isdigit(c) ? c - '0' : isxdigit(c) ? (tolower(c) - 'a' + 10) : -1;
}

static char *url_decode(const char *s)
{
    char *r = malloc(strlen(s) + 1), *o = r;
    while (*s) {
        if (*s == '%' && hexval(s[1]) >= 0 && hexval(s[2]) >= 0) {
            *o++ = (char) (hexval(s[1]) * 16 + hexval(s[2]));
            s += 3;
        } else {
            *o++ = *s == '+' ? ' ' : *s;
            s++;
        }
    }
    *o = 0;
    return r;
}

/* Value of a query parameter of a launch link ("code?nickName=..&uid=.."), decoded, or NULL. */
static char *query_param(JNIEnv *env, const char *query, const char *key)
{
    const char *p = query;
    size_t kl = strlen(key);
    while (p && *p) {
        const char *e = strchr(p, '&');
        size_t len = e ? (size_t) (e - p) : strlen(p);
        if (len > kl && !strncmp(p, key, kl) && p[kl] == '=') {
            char *raw = strndup(p + kl + 1, len - kl - 1);
            char *dec = url_decode(raw);
            char *r = utf8_to_mutf8(env, dec);
            free(raw);
            free(dec);
            return r;
        }
        p = e ? e + 1 : NULL;
    }
    return NULL;
}

/* ------------------------------------------------------------------------------------------ */
/* session start: settings for the app and the own identity                                     */

static void session_clear(JNIEnv *env)
{
    int i;
    user_free(&S.self);
    for (i = 0; i < S.nidcs; i++) {
        free(S.idcs[i].id);
        free(S.idcs[i].name);
    }
    free(S.idcs);
    free(S.cur_idc);
    free(S.displayed);
    free(S.frame);
    if (S.log) {
        fclose(S.log);
    }
    for (i = 0; i < L_COUNT; i++) {
        if (g_listener[i]) {
            (*env)->DeleteGlobalRef(env, g_listener[i]);
            g_listener[i] = NULL;
        }
    }
    memset(&S, 0, sizeof(S));
}

/* The settings the server hands the app on init (OnSettingSet, before OnInit). */
static void send_settings(JNIEnv *env, outbox_t *ob, const store_room_t *sr, const char *site_id,
                          const char *web_api, const char *diag)
{
    char num[32];
    int i;
    const char *ss = "(Ljava/lang/String;Ljava/lang/String;)Z";
    const char *si = "(Ljava/lang/String;I)Z";
    ob_add(ob, L_ROOM, "OnSettingSet", ss, jstr(env, "training.class.name"), jstr(env, sr->subject));
    ob_add(ob, L_ROOM, "OnSettingSet", ss, jstr(env, "training.class.id"), jstr(env, sr->id));
    ob_add(ob, L_ROOM, "OnSettingSet", ss, jstr(env, "training.user.my.name"), jstr(env, S.self.name));
    snprintf(num, sizeof(num), "%lld", (long long) S.self.id);
    ob_add(ob, L_ROOM, "OnSettingSet", ss, jstr(env, "training.user.my.id"), jstr(env, num));
    if (site_id && *site_id) {
        ob_add(ob, L_ROOM, "OnSettingSet", si, jstr(env, "site.id"), (jint) atoi(site_id));
    }
    if (web_api) {
        ob_add(ob, L_ROOM, "OnSettingSet", ss, jstr(env, "web.api.url"), jstr(env, web_api));
    }
    if (diag) {
        ob_add(ob, L_ROOM, "OnSettingSet", ss, jstr(env, "diagnose.upload.url"), jstr(env, diag));
    }
    for (i = 0; i < sr->nsettings; i++) {
        const char *v = sr->settings[i].value;
        char *end;
        long n = strtol(v, &end, 10);
        if (*v && !*end) {
            ob_add(ob, L_ROOM, "OnSettingSet", si, jstr(env, sr->settings[i].key), (jint) n);
        } else {
            ob_add(ob, L_ROOM, "OnSettingSet", ss, jstr(env, sr->settings[i].key), jstr(env, v));
        }
    }
}

static void self_init(const char *name, jlong id, int role, const char *data)
{
    user_free(&S.self);
    S.self.id = id ? id : g_next_user_id++;
    S.self.name = xstrdup(name);
    S.self.role = role;
    S.self.pri = pri_of_role(role);
    S.self.status = ST_HAVE_AUDIO;
    S.self.client = CLIENT_ANDROID_PHONE;
    S.self.data = xstrdup(data);
}

/* ------------------------------------------------------------------------------------------ */
/* objects of the modules                                                                       */

static jobject qa_obj(JNIEnv *env, const qa_q_t *q)
{
    jobject o = new_obj(env, C_QAQUESTION);
    int i;
    if (!o) {
        return NULL;
    }
    fset_str(env, o, "strQuestionId", q->id);
    fset_str(env, o, "strQuestionContent", q->content);
    fset_str(env, o, "strQuestionOwnerName", q->owner_name);
    fset_long(env, o, "llQuestionOwnerId", q->owner_id);
    fset_int(env, o, "dwQuestionSerialNumber", q->serial);
    fset_long(env, o, "dwQuestionTime", q->time);
    fset_bool(env, o, "bPublished", (jboolean) q->published);
    fset_bool(env, o, "bPushed", (jboolean) q->pushed);
    fset_byte(env, o, "m_bTaggedAudio", (jbyte) q->tagged_audio);
    fset_long(env, o, "llTaggedUser", q->tagged_user);
    fset_str(env, o, "strTaggedUserName", q->tagged_name);
    jclass ac = cls(env, C_QAANSWER);
    if (ac) {
        jobjectArray arr = (*env)->NewObjectArray(env, q->nans, ac, NULL);
        for (i = 0; arr && i < q->nans; i++) {
            jobject a = new_obj(env, C_QAANSWER);
            fset_str(env, a, "strAnswerId", q->ans[i].id);
            fset_str(env, a, "strAnswerContent", q->ans[i].content);
            fset_str(env, a, "strAnswerOwnerName", q->ans[i].owner_name);
            fset_long(env, a, "llAnswerOwnerId", q->ans[i].owner_id);
            fset_long(env, a, "dwAnswerTime", q->ans[i].time);
            (*env)->SetObjectArrayElement(env, arr, i, a);
            (*env)->DeleteLocalRef(env, a);
        }
        mcall_void(env, o, "setArrayQaAnswers", "([Lcom/gensee/qa/QaAnswer;)V", arr);
        (*env)->DeleteLocalRef(env, arr);
    }
    return o;
}

static qa_q_t *qa_find(room_t *r, const char *id)
{
    int i;
    for (i = 0; r && i < r->nqs; i++) {
        if (!strcmp(r->qs[i].id, id)) {
            return &r->qs[i];
        }
    }
    return NULL;
}

/* Who sees a question: its owner, the hosts and panelists, and everyone once it is published. */
static int qa_visible(const qa_q_t *q)
{
    return q->published || q->owner_id == self_id() || self_staff();
}

static jobject doc_obj(JNIEnv *env, const doc_t *d)
{
    jobject o = new_obj(env, C_PDUDOC);
    fset_int(env, o, "docId", d->id);
    fset_str(env, o, "docName", d->name);
    return o;
}

static jobject page_obj(JNIEnv *env, int doc_id, const page_t *p)
{
    jobject o = new_obj(env, C_PDUPAGE);
    fset_int(env, o, "docId", doc_id);
    fset_int(env, o, "pageId", p->id);
    fset_str(env, o, "title", p->title);
    fset_int(env, o, "imgWidth", p->w);
    fset_int(env, o, "imgHeight", p->h);
    fset_int(env, o, "aniStep", p->step);
    return o;
}

static jbyteArray bytes_obj(JNIEnv *env, const unsigned char *data, int len)
{
    jbyteArray a = (*env)->NewByteArray(env, len);
    if (a && len > 0) {
        (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) data);
    }
    check_exc(env, "byte[]");
    return a;
}

static jobject anno_obj(JNIEnv *env, int doc_id, int page_id, const anno_t *a)
{
    jobject o = NULL;
    int i;
    if (a->type == 16) {
        o = new_obj(env, C_FREEPEN);
        jclass pc = cls(env, C_FPOINT);
        if (o && pc) {
            jmethodID ctor = (*env)->GetMethodID(env, pc, "<init>", "(SS)V");
            jobjectArray arr = (*env)->NewObjectArray(env, a->npts, pc, NULL);
            for (i = 0; arr && ctor && i < a->npts; i++) {
                jobject p = (*env)->NewObject(env, pc, ctor, a->pts[2 * i], a->pts[2 * i + 1]);
                (*env)->SetObjectArrayElement(env, arr, i, p);
                (*env)->DeleteLocalRef(env, p);
            }
            mcall_void(env, o, "appendPoints", "([Lcom/gensee/pdu/AnnoFPoint;)V", arr);
            (*env)->DeleteLocalRef(env, arr);
            fset_int(env, o, "color", a->color);
            fset_byte(env, o, "linesize", (jbyte) a->linesize);
            fset_bool(env, o, "highLight", (jboolean) a->highlight);
            fset_int(env, o, "stepType", a->step);
        }
    } else if (a->type == 1 || a->type == 9) {
        o = new_obj(env, C_POINTER);
        fset_short(env, o, "x", a->x);
        fset_short(env, o, "y", a->y);
        fset_byte(env, o, "pointerType", (jbyte) a->ptype);
    } else if (a->type == 3) {
        o = new_obj(env, C_CLEANER);
        fset_long(env, o, "removedId", a->removed);
    }
    if (o) {
        fset_int(env, o, "docId", doc_id);
        fset_int(env, o, "pageId", page_id);
        fset_long(env, o, "id", a->id);
        fset_long(env, o, "owner", a->owner);
    }
    return o;
}

static doc_t *doc_find(room_t *r, int id)
{
    int i;
    for (i = 0; r && i < r->ndocs; i++) {
        if (r->docs[i].id == id) {
            return &r->docs[i];
        }
    }
    return NULL;
}

static page_t *page_find(doc_t *d, int id)
{
    int i;
    for (i = 0; d && i < d->npages; i++) {
        if (d->pages[i].id == id) {
            return &d->pages[i];
        }
    }
    return NULL;
}

static void anno_free(anno_t *a)
{
    free(a->pts);
    a->pts = NULL;
}

static void page_free(page_t *p)
{
    int i;
    free(p->title);
    free(p->data);
    for (i = 0; i < p->nannos; i++) {
        anno_free(&p->annos[i]);
    }
    free(p->annos);
    anno_free(&p->pointer);
}

static void doc_free(doc_t *d)
{
    int i;
    free(d->name);
    for (i = 0; i < d->npages; i++) {
        page_free(&d->pages[i]);
    }
    free(d->pages);
}

/* A whole doc as a client receives it: opened, its pages with their annotations. */
static void send_doc(JNIEnv *env, outbox_t *ob, const doc_t *d)
{
    int i, j;
    ob_add(ob, L_DOC, "onDocOpened", "(Lcom/gensee/pdu/PduDoc;)V", doc_obj(env, d));
    for (i = 0; i < d->npages; i++) {
        const page_t *p = &d->pages[i];
        ob_add(ob, L_DOC, "onDocPageReady", "(ILcom/gensee/pdu/PduPage;[B)V", (jint) d->id,
               page_obj(env, d->id, p), bytes_obj(env, p->data, p->len));
        for (j = 0; j < p->nannos; j++) {
            ob_add(ob, L_DOC, "onDocReceiveAnno", "(IILcom/gensee/pdu/AbsAnno;)V", (jint) d->id,
                   (jint) p->id, anno_obj(env, d->id, p->id, &p->annos[j]));
        }
        if (p->has_pointer) {
            ob_add(ob, L_DOC, "onDocReceiveAnno", "(IILcom/gensee/pdu/AbsAnno;)V", (jint) d->id,
                   (jint) p->id, anno_obj(env, d->id, p->id, &p->pointer));
        }
    }
}

static jobject lod_obj(JNIEnv *env, const lod_t *l)
{
    jobject o = new_obj(env, C_LIVEODITEM);
    fset_str(env, o, "id", l->id);
    fset_str(env, o, "name", l->name);
    fset_str(env, o, "url", l->url);
    fset_int(env, o, "position", l->position);
    fset_int(env, o, "duration", l->duration);
    fset_byte(env, o, "state", (jbyte) l->state);
    return o;
}

/* The video stream of a playing recorded item comes from a user with the fixed LOD id. */
static void lod_user(user_t *u, const lod_t *l)
{
    memset(u, 0, sizeof(*u));
    u->id = LOD_USER_ID;
    u->name = l->name;
    u->role = ROLE_LOD;
    u->status = ST_HAVE_VIDEO | ST_OPEN_VIDEO;
    u->data = "";
}

static lod_t *lod_find(room_t *r, const char *id)
{
    int i;
    for (i = 0; r && i < r->nlods; i++) {
        if (!strcmp(r->lods[i].id, id)) {
            return &r->lods[i];
        }
    }
    return NULL;
}

static jobject card_obj(JNIEnv *env, room_t *r)
{
    jobject o = new_obj(env, C_CARD);
    int i;
    if (!o) {
        return NULL;
    }
    mcall_void(env, o, "setType", "(I)V", (jint) r->card_type);
    for (i = 0; i < r->card_n; i++) {
        jstring t = jstr(env, r->card_texts[i]);
        mcall_void(env, o, "setAnswerItem", "(ILjava/lang/String;)V", (jint) r->card_ids[i], t);
        (*env)->DeleteLocalRef(env, t);
    }
    mcall_void(env, o, "setTimeout", "(I)V", (jint) r->card_timeout);
    return o;
}

static void card_clear(room_t *r)
{
    int i;
    for (i = 0; i < r->card_n; i++) {
        free(r->card_texts[i]);
    }
    free(r->card_texts);
    free(r->card_ids);
    free(r->card_counts);
    free(r->card_users);
    r->card_texts = NULL;
    r->card_ids = r->card_counts = NULL;
    r->card_users = NULL;
    r->card_active = r->card_n = r->card_submitted = r->ncard_users = 0;
}

/* Votes are kept as VoteGroup objects (server copies); clients always get a fresh clone. */
static char *vote_id(JNIEnv *env, jobject g)
{
    return mcall_str(env, g, "getM_strId");
}

static int vote_index(JNIEnv *env, room_t *r, const char *id)
{
    int i;
    for (i = 0; r && i < r->nvotes; i++) {
        char *vid = vote_id(env, r->votes[i]);
        int same = !strcmp(vid, id);
        free(vid);
        if (same) {
            return i;
        }
    }
    return -1;
}

static jobject vote_clone(JNIEnv *env, jobject g)
{
    return mcall_obj(env, g, "cloneData", "()Lcom/gensee/vote/VoteGroup;");
}

static int has_user(JNIEnv *env, jobject o, jlong uid)
{
    jlongArray a = mcall_obj(env, o, "getM_users", "()[J");
    int found = 0;
    if (a) {
        jsize n = (*env)->GetArrayLength(env, a);
        jlong *v = (*env)->GetLongArrayElements(env, a, NULL);
        jsize i;
        for (i = 0; v && i < n; i++) {
            found |= v[i] == uid;
        }
        if (v) {
            (*env)->ReleaseLongArrayElements(env, a, v, JNI_ABORT);
        }
        (*env)->DeleteLocalRef(env, a);
    }
    return found;
}

/* Adds uid to the m_users of a VoteGroup, VoteQuestion or VoteAnswer (getM_users/setArrayUsers). */
static void add_user(JNIEnv *env, jobject o, jlong uid)
{
    jlongArray a = mcall_obj(env, o, "getM_users", "()[J");
    jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
    jlongArray b = (*env)->NewLongArray(env, n + 1);
    if (!b) {
        check_exc(env, "long[]");
        return;
    }
    if (n > 0) {
        jlong *v = (*env)->GetLongArrayElements(env, a, NULL);
        (*env)->SetLongArrayRegion(env, b, 0, n, v);
        (*env)->ReleaseLongArrayElements(env, a, v, JNI_ABORT);
    }
    (*env)->SetLongArrayRegion(env, b, n, 1, &uid);
    mcall_void(env, o, "setArrayUsers", "([J)V", b);
    if (a) {
        (*env)->DeleteLocalRef(env, a);
    }
    (*env)->DeleteLocalRef(env, b);
}

/* Gives ids to the questions and answers of a new vote that come without one. */
static void vote_name_items(JNIEnv *env, jobject g)
{
    jobjectArray qs = mcall_obj(env, g, "getArrayQuestions", "()[Ljava/lang/Object;");
    jsize i, j, nq = qs ? (*env)->GetArrayLength(env, qs) : 0;
    char id[32];
    for (i = 0; i < nq; i++) {
        jobject q = (*env)->GetObjectArrayElement(env, qs, i);
        char *qid = mcall_str(env, q, "getM_strId");
        if (!*qid) {
            snprintf(id, sizeof(id), "%d", (int) i + 1);
            jstring s = jstr(env, id);
            mcall_void(env, q, "setM_strId", "(Ljava/lang/String;)V", s);
            (*env)->DeleteLocalRef(env, s);
        }
        free(qid);
        jobjectArray as = mcall_obj(env, q, "getArrayAnswers", "()[Ljava/lang/Object;");
        jsize na = as ? (*env)->GetArrayLength(env, as) : 0;
        for (j = 0; j < na; j++) {
            jobject a = (*env)->GetObjectArrayElement(env, as, j);
            char *aid = mcall_str(env, a, "getM_strId");
            if (!*aid) {
                snprintf(id, sizeof(id), "%d", (int) j + 1);
                jstring s = jstr(env, id);
                mcall_void(env, a, "setM_strId", "(Ljava/lang/String;)V", s);
                (*env)->DeleteLocalRef(env, s);
            }
            free(aid);
            (*env)->DeleteLocalRef(env, a);
        }
        if (as) {
            (*env)->DeleteLocalRef(env, as);
        }
        (*env)->DeleteLocalRef(env, q);
    }
    if (qs) {
        (*env)->DeleteLocalRef(env, qs);
    }
}

/* The element of arr with the id of o (by getM_strId), else the one at index i, else NULL. */
static jobject match_item(JNIEnv *env, jobjectArray arr, jobject o, jsize i)
{
    jsize n = arr ? (*env)->GetArrayLength(env, arr) : 0, k;
    char *id = mcall_str(env, o, "getM_strId");
    jobject r = NULL;
    for (k = 0; *id && k < n && !r; k++) {
        jobject e = (*env)->GetObjectArrayElement(env, arr, k);
        char *eid = mcall_str(env, e, "getM_strId");
        if (!strcmp(eid, id)) {
            r = e;
        } else {
            (*env)->DeleteLocalRef(env, e);
        }
        free(eid);
    }
    free(id);
    if (!r && i < n) {
        r = (*env)->GetObjectArrayElement(env, arr, i);
    }
    return r;
}

/* Records the own answers of a submitted copy in the stored vote. */
static void vote_apply_submit(JNIEnv *env, jobject stored, jobject sub, jlong uid)
{
    jobjectArray sqs = mcall_obj(env, sub, "getArrayQuestions", "()[Ljava/lang/Object;");
    jobjectArray tqs = mcall_obj(env, stored, "getArrayQuestions", "()[Ljava/lang/Object;");
    jsize i, j, n = sqs ? (*env)->GetArrayLength(env, sqs) : 0;
    for (i = 0; i < n; i++) {
        jobject sq = (*env)->GetObjectArrayElement(env, sqs, i);
        jobject tq = match_item(env, tqs, sq, i);
        int answered = 0;
        if (tq) {
            char *type = mcall_str(env, sq, "getM_strType");
            if (!strcmp(type, "text")) {
                jstring text = mcall_obj(env, sq, "getM_strAnwser", "()Ljava/lang/String;");
                char *t = jdup(env, text);
                if (*trim(t)) {
                    mcall_void(env, tq, "setM_strAnwser", "(Ljava/lang/String;)V", text);
                    answered = 1;
                }
                free(t);
                if (text) {
                    (*env)->DeleteLocalRef(env, text);
                }
            } else {
                jobjectArray sas = mcall_obj(env, sq, "getArrayAnswers", "()[Ljava/lang/Object;");
                jobjectArray tas = mcall_obj(env, tq, "getArrayAnswers", "()[Ljava/lang/Object;");
                jsize na = sas ? (*env)->GetArrayLength(env, sas) : 0;
                for (j = 0; j < na; j++) {
                    jobject sa = (*env)->GetObjectArrayElement(env, sas, j);
                    if (mcall_bool(env, sa, "isM_bChoose", "()Z")) {
                        jobject ta = match_item(env, tas, sa, j);
                        if (ta) {
                            add_user(env, ta, uid);
                            answered = 1;
                            (*env)->DeleteLocalRef(env, ta);
                        }
                    }
                    (*env)->DeleteLocalRef(env, sa);
                }
                if (sas) {
                    (*env)->DeleteLocalRef(env, sas);
                }
                if (tas) {
                    (*env)->DeleteLocalRef(env, tas);
                }
            }
            free(type);
            if (answered) {
                add_user(env, tq, uid);
            }
            (*env)->DeleteLocalRef(env, tq);
        }
        (*env)->DeleteLocalRef(env, sq);
    }
    add_user(env, stored, uid);
    if (sqs) {
        (*env)->DeleteLocalRef(env, sqs);
    }
    if (tqs) {
        (*env)->DeleteLocalRef(env, tqs);
    }
}

/* Praise accounts. */
static praise_t *praise_find(room_t *r, const char *type, jlong uid, int create)
{
    int i;
    for (i = 0; r && i < r->npraises; i++) {
        if (r->praises[i].user == uid && !strcmp(r->praises[i].type, type)) {
            return &r->praises[i];
        }
    }
    if (!r || !create) {
        return NULL;
    }
    GROW(r->praises, r->npraises);
    praise_t *p = &r->praises[r->npraises++];
    memset(p, 0, sizeof(*p));
    snprintf(p->type, sizeof(p->type), "%s", type);
    p->user = uid;
    user_t *u = room_user(r, uid);
    p->name = xstrdup(u ? u->name : "");
    return p;
}

static jobject praise_user_obj(JNIEnv *env, jlong uid, const char *name, int recv, int remain)
{
    jobject o = new_obj(env, C_PRAISEUSER);
    fset_long(env, o, "userId", uid);
    fset_str(env, o, "userName", name);
    fset_int(env, o, "recv", recv);
    fset_int(env, o, "remain", remain);
    return o;
}

/* ------------------------------------------------------------------------------------------ */
/* join: the answer and the room as it stands                                                   */

static void send_votes_on_join(JNIEnv *env, outbox_t *ob, room_t *r)
{
    int i;
    jlong me = self_id();
    for (i = 0; i < r->nvotes; i++) {
        jobject g = r->votes[i];
        jboolean pub = mcall_bool(env, g, "isM_bPublish", "()Z");
        jboolean res = mcall_bool(env, g, "isM_bPublishResult", "()Z");
        jboolean dead = mcall_bool(env, g, "isM_bDeadline", "()Z");
        jlong owner = mcall_long(env, g, "getM_owner", "()J");
        const char *sig = "(Lcom/gensee/vote/VoteGroup;J)V";
        if (res) {
            ob_add(ob, L_VOTE, "OnVotePublishResult", sig, vote_clone(env, g), owner);
        } else if (dead) {
            ob_add(ob, L_VOTE, "OnVoteDeadline", sig, vote_clone(env, g), owner);
        } else if (pub) {
            ob_add(ob, L_VOTE, "OnVotePublish", sig, vote_clone(env, g), owner);
        } else if (self_staff()) {
            ob_add(ob, L_VOTE, "OnVoteAdd", sig, vote_clone(env, g), owner);
        }
    }
    if (r->card_active && r->card_owner != me) {
        int submitted = 0;
        for (i = 0; i < r->ncard_users; i++) {
            submitted |= r->card_users[i] == me;
        }
        if (!submitted) {
            ob_add(ob, L_VOTE, "onCardPublish", "(Lcom/gensee/card/Card;)V", card_obj(env, r));
        }
    }
}

/* Everything a client gets when it (re)joins: the result, the users, the modules' joins and the
 * room's state. Called with the lock held; the own user is in the room already. */
static void send_join(JNIEnv *env, outbox_t *ob)
{
    room_t *r = S.room;
    user_t *me = self_user();
    int i;
    ob_add(ob, L_ROOM, "OnRoomJoin", "(IJZ)V", (jint) 0, me->id, (jboolean) JNI_FALSE);
    ob_add(ob, L_ROOM, "OnRoomUserJoin", "(Lcom/gensee/routine/UserInfo;)V", user_obj(env, me));
    for (i = 0; i < r->nusers; i++) {
        if (r->users[i].id != me->id) {
            ob_add(ob, L_ROOM, "OnRoomUserJoin", "(Lcom/gensee/routine/UserInfo;)V",
                   user_obj(env, &r->users[i]));
        }
    }
    /* chat */
    ob_add(ob, L_CHAT, "OnChatJoinConfirm", "(Z)V", (jboolean) JNI_TRUE);
    /* audio: the speaker opens by itself once available (AudioEventImpl) */
    ob_add(ob, L_AUDIO, "onAudioJoinConfirm", "(Z)V", (jboolean) JNI_TRUE);
    ob_add(ob, L_AUDIO, "onAudioMicAvailable", "(Z)V", (jboolean) JNI_TRUE);
    ob_add(ob, L_AUDIO, "onAudioSpeakerAvailable", "(Z)V", (jboolean) JNI_TRUE);
    /* video */
    ob_add(ob, L_VIDEO, "onVideoJoinConfirm", "(Z)V", (jboolean) JNI_TRUE);
    ob_add(ob, L_VIDEO, "onVideoCameraAvailiable", "(Z)V", (jboolean) (S.cameras > 0));
    for (i = 0; i < r->nusers; i++) {
        if (r->users[i].status & ST_OPEN_VIDEO) {
            ob_add(ob, L_VIDEO, "onVideoJoin", "(Lcom/gensee/routine/UserInfo;)V", user_obj(env, &r->users[i]));
        }
    }
    if (r->lod_playing >= 0) {
        user_t lu;
        lod_user(&lu, &r->lods[r->lod_playing]);
        ob_add(ob, L_VIDEO, "onVideoJoin", "(Lcom/gensee/routine/UserInfo;)V", user_obj(env, &lu));
    }
    if (r->active_video && room_user(r, r->active_video)) {
        ob_add(ob, L_VIDEO, "onVideoActived", "(Lcom/gensee/routine/UserInfo;Z)V",
               user_obj(env, room_user(r, r->active_video)), (jboolean) JNI_TRUE);
    }
    /* documents */
    ob_add(ob, L_DOC, "onDocJoinConfirm", "(Z)V", (jboolean) JNI_TRUE);
    for (i = 0; i < r->ndocs; i++) {
        if (r->docs[i].open && r->docs[i].translated) {
            send_doc(env, ob, &r->docs[i]);
        }
    }
    if (r->cur_doc >= 0 && doc_find(r, r->cur_doc)) {
        page_t *p = page_find(doc_find(r, r->cur_doc), r->cur_page);
        ob_add(ob, L_DOC, "onDocGotoPage", "(III)V", (jint) r->cur_doc, (jint) r->cur_page,
               (jint) (p ? p->step : 0));
    }
    /* Q&A */
    ob_add(ob, L_QA, "onQaJoinConfirm", "(I)V", (jint) 0);
    ob_add(ob, L_QA, "OnQaSettingUpdate", "(ZZZ)V", (jboolean) r->qa_auto_push,
           (jboolean) r->qa_auto_publish, (jboolean) r->qa_open);
    for (i = 0; !S.qa_history_off && i < r->nqs; i++) {
        if (qa_visible(&r->qs[i])) {
            ob_add(ob, L_QA, "OnQaQuestion", "(Lcom/gensee/qa/QaQuestion;I)V", qa_obj(env, &r->qs[i]), (jint) 0);
        }
    }
    /* screen share */
    ob_add(ob, L_AS, "onAsJoinConfirm", "(Z)V", (jboolean) JNI_TRUE);
    if (r->token == TOKEN_AS && room_user(r, r->token_owner)) {
        ob_add(ob, L_AS, "onAsBegin", "(J)V", r->token_owner);
    }
    /* live on demand */
    ob_add(ob, L_LOD, "onLodJoinConfirm", "(Z)V", (jboolean) JNI_TRUE);
    for (i = 0; i < r->nlods; i++) {
        ob_add(ob, L_LOD, "onLodResourceAdd", "(Lcom/gensee/routine/LiveodItem;)V", lod_obj(env, &r->lods[i]));
    }
    if (r->lod_playing >= 0) {
        ob_add(ob, L_LOD, "onLodStart", "(Lcom/gensee/routine/LiveodItem;)V", lod_obj(env, &r->lods[r->lod_playing]));
    }
    /* votes and the running card */
    ob_add(ob, L_VOTE, "OnVoteJoinConfirm", "(Z)V", (jboolean) JNI_TRUE);
    send_votes_on_join(env, ob, r);
    /* room state */
    ob_add(ob, L_ROOM, "OnRoomPublish", "(Lcom/gensee/routine/State;)V", state_obj(env, r->publish));
    ob_add(ob, L_ROOM, "OnRoomRecord", "(Lcom/gensee/routine/State;)V", state_obj(env, r->record));
    if (r->locked) {
        ob_add(ob, L_ROOM, "OnRoomLock", "(Z)V", (jboolean) JNI_TRUE);
    }
    if (r->web_layout) {
        ob_add(ob, L_ROOM, "OnRoomWebLayoutChange", "(I)V", (jint) r->web_layout);
    }
    for (i = 0; i < r->ndata; i++) {
        ob_add(ob, L_ROOM, "OnRoomData", "(Ljava/lang/String;J)V", jstr(env, r->data[i].key), r->data[i].val);
    }
    if (r->bcast_msg) {
        ob_add(ob, L_ROOM, "OnRoomBroadcastMsg", "(Ljava/lang/String;)V", jstr(env, r->bcast_msg));
    }
}

/* The own user leaves the room: its media and share end, its entry goes. */
static void room_remove_self(JNIEnv *env, outbox_t *ob, room_t *r)
{
    int i;
    jlong me = self_id();
    if (r->token == TOKEN_AS && r->token_owner == me) {
        r->token = TOKEN_NONE;
        r->token_owner = 0;
    }
    if (r->active_video == me) {
        r->active_video = 0;
    }
    for (i = 0; i < r->nusers; i++) {
        if (r->users[i].id == me) {
            user_free(&S.self);
            S.self = r->users[i];
            S.self.status &= ~(ST_OPEN_AUDIO | ST_OPEN_VIDEO | ST_HANDUP | ST_ACTIVED_VIDEO);
            memmove(&r->users[i], &r->users[i + 1], sizeof(user_t) * (size_t) (r->nusers - i - 1));
            r->nusers--;
            break;
        }
    }
    S.joined = 0;
    S.camera_open = S.mic_open = 0;
    S.ndisplayed = 0;
    (void) env;
    (void) ob;
}

/* A host closed the room: it starts over (its docs, questions, votes and state go). */
static void room_reset(JNIEnv *env, room_t *r)
{
    int i;
    for (i = 0; i < r->ndata; i++) {
        free(r->data[i].key);
    }
    free(r->data);
    free(r->bcast_msg);
    for (i = 0; i < r->nqs; i++) {
        int j;
        qa_q_t *q = &r->qs[i];
        free(q->id);
        free(q->content);
        free(q->owner_name);
        free(q->tagged_name);
        for (j = 0; j < q->nans; j++) {
            free(q->ans[j].id);
            free(q->ans[j].content);
            free(q->ans[j].owner_name);
        }
        free(q->ans);
    }
    free(r->qs);
    for (i = 0; i < r->nvotes; i++) {
        (*env)->DeleteGlobalRef(env, r->votes[i]);
    }
    free(r->votes);
    card_clear(r);
    for (i = 0; i < r->ndocs; i++) {
        doc_free(&r->docs[i]);
    }
    free(r->docs);
    for (i = 0; i < r->nlods; i++) {
        free(r->lods[i].id);
        free(r->lods[i].name);
        free(r->lods[i].url);
    }
    free(r->lods);
    for (i = 0; i < r->npraises; i++) {
        free(r->praises[i].name);
    }
    free(r->praises);
    {
        char *conf = r->conf_id, *subject = r->subject;
        int type = r->service_type;
        user_t *users = r->users;
        int nusers = r->nusers;
        jlong order = r->next_order;
        memset(r, 0, sizeof(*r));
        r->conf_id = conf;
        r->subject = subject;
        r->service_type = type;
        r->users = users;
        r->nusers = nusers;
        r->next_order = order;
    }
    r->qa_open = 1;
    r->next_doc = 1;
    r->next_anno = 1;
    r->cur_doc = -1;
    r->lod_playing = -1;
    GROW(r->data, 0);
    r->data[0].key = xstrdup("chat.mode");
    r->data[0].val = 1;
    r->ndata = 1;
}

/* ------------------------------------------------------------------------------------------ */
/* lifecycle                                                                                    */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}

FN(jlong, createRTRoutine)(JNIEnv *env, jobject thiz, jstring logFile)
{
    char *path = jdup(env, logFile);
    int i;
    (void) thiz;
    for (i = 0; i < C_COUNT; i++) {
        LOCK();
        cls(env, i);
        UNLOCK();
    }
    LOCK();
    if (S.handle) {
        UNLOCK();
        session_clear(env);
        LOCK();
    }
    S.handle = g_next_handle++;
    S.log = *path ? fopen(path, "a") : NULL;
    rt_log("create %lld", (long long) S.handle);
    jlong h = S.handle;
    UNLOCK();
    free(path);
    return h;
}

FN(void, routineRelease)(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    LOCK();
    rt_log("release");
    if (S.joined && S.room) {
        room_remove_self(env, NULL, S.room);
    }
    UNLOCK();
    session_clear(env);
}

FN(void, setSwfdocOff)(JNIEnv *env, jobject thiz)
{
    (void) env;
    (void) thiz;
    /* pages are handed out as images whatever the setting */
    LOCK();
    S.swfdoc_off = 1;
    UNLOCK();
}

FN(void, setLogLevel)(JNIEnv *env, jobject thiz, jint level)
{
    (void) env;
    (void) thiz;
    LOCK();
    S.log_level = level;
    UNLOCK();
}

#define SETTER(name, slot, type)                                                                   \
    FN(void, name)(JNIEnv *env, jobject thiz, jobject l)                                           \
    {                                                                                              \
        (void) thiz;                                                                               \
        listener_set(env, slot, l);                                                                \
    }
SETTER(setRoomEvent, L_ROOM, IRoomEvent)
SETTER(setChatEvent, L_CHAT, IChatEvent)
SETTER(setAuidoEvent, L_AUDIO, IAudioEvent)
SETTER(setVideoEvent, L_VIDEO, IVideoEvent)
SETTER(setDocEvent, L_DOC, IDocEvent)
SETTER(setVoteEvent, L_VOTE, IVoteEvent)
SETTER(setFtEvent, L_FT, IFtEvent)
SETTER(setAsEvent, L_AS, IAsEvent)
SETTER(setLodEvent, L_LOD, ILodEvent)
SETTER(setQaEvent, L_QA, IQaEvent)
SETTER(setHongbaoEvent, L_HONGBAO, IHongbaoEvent)
SETTER(setTipInfoEvent, L_TIP, ITipInfoEvent)
SETTER(setMedalPraiseEvent, L_PRAISE, IMedalPraiseEvent)

/* Starts the session in the room of sr with the own identity in S.self; answers OnInit(true). */
static void session_start(JNIEnv *env, outbox_t *ob, const store_room_t *sr, const char *site_id,
                          const char *web_api, const char *diag)
{
    S.room = room_for(sr);
    S.inited = 1;
    send_settings(env, ob, sr, site_id, web_api, diag);
    ob_add(ob, L_ROOM, "OnInit", "(Z)V", (jboolean) JNI_TRUE);
    rt_log("init room %s user %lld %s role %d", sr->id, (long long) S.self.id, S.self.name, S.self.role);
}

static int g_join_result; /* the store's joinResult of the session's room (0: answer normally) */

/* Launch code: what follows scheme:// in a link, "<code>[?nickName=..&uid=..]". A room's
 * launchCode joins as attendee, its hostKey as host; anything else is refused (OnInit(false)). */
FN(jboolean, init)(JNIEnv *env, jobject thiz, jstring launchCode)
{
    ENTER();
    char *text = jdup(env, launchCode);
    char *query = strchr(text, '?');
    char *code, *nick = NULL, *uid = NULL;
    char diag[256];
    int n = 0, i, role = 0;
    store_room_t *rs, *found = NULL;
    (void) thiz;
    if (query) {
        *query++ = 0;
        nick = query_param(env, query, "nickName");
        uid = query_param(env, query, "uid");
    }
    code = trim(text);
    while (*code && code[strlen(code) - 1] == '/') {
        code[strlen(code) - 1] = 0;
    }
    rs = store_load(env, &n);
    diagnose_url(env, diag, sizeof(diag));
    for (i = 0; *code && i < n && !found; i++) {
        if (*rs[i].launch_code && !strcmp(rs[i].launch_code, code)) {
            found = &rs[i];
            role = ROLE_ATTENDEE;
        } else if (*rs[i].host_key && !strcmp(rs[i].host_key, code)) {
            found = &rs[i];
            role = ROLE_HOST;
        }
    }
    LOCK();
    if (!S.handle || !g_listener[L_ROOM]) {
        UNLOCK();
        store_free(rs, n);
        free(text);
        free(nick);
        free(uid);
        RETURN_Z(0);
    }
    if (found) {
        self_init(nick && *nick ? nick : role == ROLE_HOST ? "Host" : "Guest",
                  uid ? atoll(uid) : 0, role, "");
        g_join_result = found->join_result;
        session_start(env, &ob, found, NULL, NULL, diag);
    } else {
        rt_log("init: unknown launch code %s", code);
        ob_add(&ob, L_ROOM, "OnInit", "(Z)V", (jboolean) JNI_FALSE);
    }
    UNLOCK();
    store_free(rs, n);
    free(text);
    free(nick);
    free(uid);
    RETURN_Z(1);
}

/* INI text from the site login: ConfID (a room id of the store), UserName, GlobalUserID, UserRole,
 * ServiceType, OwnerSiteID, webApiUrl, DiagnoseUploadUrl, UserInfo, IDCId_Top and the [IDC]
 * section (count, idN, nameN). Missing ConfID/UserName or an unknown room: false. */
FN(jboolean, initWithParam)(JNIEnv *env, jobject thiz, jstring iniText)
{
    ENTER();
    char *ini = jdup(env, iniText);
    char *conf = ini_get(ini, NULL, "ConfID"), *name = ini_get(ini, NULL, "UserName");
    char *uid = ini_get(ini, NULL, "GlobalUserID"), *role = ini_get(ini, NULL, "UserRole");
    char *stype = ini_get(ini, NULL, "ServiceType"), *site = ini_get(ini, NULL, "OwnerSiteID");
    char *web = ini_get(ini, NULL, "webApiUrl"), *diag = ini_get(ini, NULL, "DiagnoseUploadUrl");
    char *data = ini_get(ini, NULL, "UserInfo"), *top = ini_get(ini, NULL, "IDCId_Top");
    char *count = ini_get(ini, "IDC", "count");
    int n = 0, i, ok = 0;
    store_room_t *rs = NULL, *found = NULL;
    (void) thiz;
    if (conf && *conf && name && *name) {
        rs = store_load(env, &n);
        for (i = 0; i < n && !found; i++) {
            if (!strcmp(rs[i].id, conf) && (!stype || !*stype || atoi(stype) == rs[i].service_type)) {
                found = &rs[i];
            }
        }
    }
    LOCK();
    if (found && S.handle && g_listener[L_ROOM]) {
        int r = role && *role ? atoi(role) : ROLE_ATTENDEE;
        self_init(name, uid ? atoll(uid) : 0, r ? r : ROLE_ATTENDEE, data ? data : "");
        g_join_result = found->join_result;
        for (i = 1; count && i <= atoi(count); i++) {
            char k[32];
            char *id, *nm;
            snprintf(k, sizeof(k), "id%d", i);
            id = ini_get(ini, "IDC", k);
            snprintf(k, sizeof(k), "name%d", i);
            nm = ini_get(ini, "IDC", k);
            if (id && *id) {
                GROW(S.idcs, S.nidcs);
                S.idcs[S.nidcs].id = id;
                S.idcs[S.nidcs].name = nm ? nm : xstrdup("");
                S.nidcs++;
            } else {
                free(id);
                free(nm);
            }
        }
        S.cur_idc = xstrdup(top ? top : "");
        session_start(env, &ob, found, site, web, diag);
        ok = 1;
    } else {
        rt_log("initWithParam: refused (conf %s)", conf ? conf : "-");
    }
    UNLOCK();
    store_free(rs, n);
    free(ini);
    free(conf);
    free(name);
    free(uid);
    free(role);
    free(stype);
    free(site);
    free(web);
    free(diag);
    free(data);
    free(top);
    free(count);
    RETURN_Z(ok);
}

FN(jboolean, join)(JNIEnv *env, jobject thiz)
{
    ENTER();
    jint cameras = query_int(env, L_VIDEO, "getNumberOfCameras", "()I");
    (void) thiz;
    LOCK();
    if (!S.inited || !S.room || S.joined) {
        UNLOCK();
        RETURN_Z(0);
    }
    S.cameras = cameras;
    if (g_join_result) {
        rt_log("join refused %d", g_join_result);
        ob_add(&ob, L_ROOM, "OnRoomJoin", "(IJZ)V", (jint) g_join_result, (jlong) 0, (jboolean) JNI_FALSE);
    } else if (S.room->locked && !(S.self.role & (ROLE_HOST | ROLE_PRESENT))) {
        rt_log("join refused, room locked");
        ob_add(&ob, L_ROOM, "OnRoomJoin", "(IJZ)V", (jint) JR_ERROR_LOCKED, (jlong) 0, (jboolean) JNI_FALSE);
    } else {
        room_t *r = S.room;
        GROW(r->users, r->nusers);
        user_copy(&r->users[r->nusers], &S.self);
        r->users[r->nusers].order = r->next_order++;
        if (cameras > 0) {
            r->users[r->nusers].status |= ST_HAVE_VIDEO;
        }
        r->nusers++;
        S.joined = 1;
        rt_log("join %s as %lld", r->conf_id, (long long) S.self.id);
        send_join(env, &ob);
    }
    UNLOCK();
    RETURN_Z(1);
}

FN(jboolean, leave)(JNIEnv *env, jobject thiz, jboolean isClose)
{
    ENTER();
    int camera;
    (void) thiz;
    LOCK();
    if (!S.joined || !S.room) {
        UNLOCK();
        RETURN_Z(0);
    }
    camera = S.camera_open;
    room_remove_self(env, &ob, S.room);
    if (isClose && (S.self.role & ROLE_HOST)) {
        /* the others in the room would get OnRoomLeave(LR_CLOSED) */
        rt_log("room %s closed", S.room->conf_id);
        room_reset(env, S.room);
    }
    ob_add(&ob, L_ROOM, "OnRoomLeave", "(I)V", (jint) LR_NORMAL);
    UNLOCK();
    if (camera) {
        query_bool(env, L_VIDEO, "stopCaptureVideo", "()Z");
    }
    RETURN_Z(1);
}

FN(jobject, getMyUserInfo)(JNIEnv *env, jobject thiz)
{
    jobject o = NULL;
    (void) thiz;
    LOCK();
    user_t *u = self_user();
    if (u) {
        o = user_obj(env, u);
    }
    UNLOCK();
    return o;
}

FN(jobject, getUserInfoByID)(JNIEnv *env, jobject thiz, jlong id)
{
    jobject o = NULL;
    (void) thiz;
    LOCK();
    user_t *u = S.joined ? room_user(S.room, id) : NULL;
    if (!u && S.inited && id == S.self.id) {
        u = self_user();
    }
    if (u) {
        o = user_obj(env, u);
    }
    UNLOCK();
    return o;
}

static void srv_run(JNIEnv *env);
static void srv_media_frames(JNIEnv *env);

/* Server pushes that come by time: a server step (another party's act, see srv_run), other
 * parties' frames (srv_media_frames), the own camera's frames to whoever displays them (the own
 * client too, when it shows its own video), the end of a roll call. */
FN(void, heartBeat)(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    srv_run(env);
    srv_media_frames(env);
    LOCK();
    if (!S.handle || !S.joined || !S.room) {
        UNLOCK();
        return;
    }
    if (S.room->rc_active && now_ms() >= S.room->rc_deadline) {
        S.room->rc_active = 0;
    }
    int shown = 0, i;
    for (i = 0; i < S.ndisplayed; i++) {
        shown |= S.displayed[i] == self_id();
    }
    if (!S.frame_new || !shown) {
        S.frame_new = 0;
        UNLOCK();
        return;
    }
    ENTER();
    S.frame_new = 0;
    ob_add(&ob, L_VIDEO, "onVideoData4Render", "(JIIIF[BI)V", self_id(), (jint) S.fw, (jint) S.fh,
           (jint) S.ffmt, (double) S.frot, bytes_obj(env, S.frame, S.frame_len), (jint) S.frame_len);
    UNLOCK();
    ob_flush(env, &ob);
    (*env)->PopLocalFrame(env, NULL);
}

/* ------------------------------------------------------------------------------------------ */
/* room control                                                                                 */

/* Common start of a request that needs the own user in a room: locks, or returns false. */
#define NEED_JOINED()                                                                              \
    LOCK();                                                                                        \
    if (!S.joined || !S.room) {                                                                    \
        UNLOCK();                                                                                  \
        RETURN_Z(0);                                                                               \
    }                                                                                              \
    room_t *r = S.room;                                                                            \
    user_t *me = self_user();                                                                      \
    (void) r;                                                                                      \
    (void) me
#define REFUSE() do { UNLOCK(); RETURN_Z(0); } while (0)
#define DONE() do { UNLOCK(); RETURN_Z(1); } while (0)

FN(jboolean, roomLock)(JNIEnv *env, jobject thiz, jboolean lock)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!can(PRI_CTRL_BROADCAST)) {
        REFUSE();
    }
    r->locked = lock ? 1 : 0;
    ob_add(&ob, L_ROOM, "OnRoomLock", "(Z)V", (jboolean) r->locked);
    DONE();
}

FN(jboolean, roomPublish)(JNIEnv *env, jobject thiz, jbyte state)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!can(PRI_CTRL_BROADCAST) || state < 0 || state > 3) {
        REFUSE();
    }
    r->publish = state;
    rt_log("publish %d", state);
    ob_add(&ob, L_ROOM, "OnRoomPublish", "(Lcom/gensee/routine/State;)V", state_obj(env, state));
    DONE();
}

FN(jboolean, roomRecord)(JNIEnv *env, jobject thiz, jbyte state)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!can(PRI_CTRL_RECORD) || state < 0 || state > 3) {
        REFUSE();
    }
    r->record = state;
    ob_add(&ob, L_ROOM, "OnRoomRecord", "(Lcom/gensee/routine/State;)V", state_obj(env, state));
    DONE();
}

/* Room data: chat.mode and class.mode are the hosts' and panelists'; other keys (user.rostrum,
 * user.asker...) are taken as sent. Everyone gets OnRoomData. */
FN(jboolean, roomSetData)(JNIEnv *env, jobject thiz, jstring key, jlong value)
{
    ENTER();
    char *k = jdup(env, key);
    int i;
    (void) thiz;
    LOCK();
    if (!S.joined || !S.room || !*k
        || ((!strcmp(k, "chat.mode") || !strcmp(k, "class.mode")) && !self_staff())) {
        UNLOCK();
        free(k);
        RETURN_Z(0);
    }
    room_t *r = S.room;
    for (i = 0; i < r->ndata && strcmp(r->data[i].key, k); i++) {
    }
    if (i == r->ndata) {
        GROW(r->data, r->ndata);
        r->data[r->ndata].key = xstrdup(k);
        r->ndata++;
    }
    r->data[i].val = value;
    ob_add(&ob, L_ROOM, "OnRoomData", "(Ljava/lang/String;J)V", jstr(env, k), value);
    UNLOCK();
    free(k);
    RETURN_Z(1);
}

FN(jboolean, roomHandup)(JNIEnv *env, jobject thiz, jstring data)
{
    ENTER();
    char *d = jdup(env, data);
    (void) thiz;
    LOCK();
    if (!S.joined || !S.room) {
        UNLOCK();
        free(d);
        RETURN_Z(0);
    }
    user_t *me = self_user();
    me->status |= ST_HANDUP;
    ob_add(&ob, L_ROOM, "OnRoomHandup", "(JLjava/lang/String;)V", me->id, jstr(env, d));
    send_user_update(env, &ob, me, UF_STATUS);
    UNLOCK();
    free(d);
    RETURN_Z(1);
}

/* Lowers the own hand, or (hosts and panelists) every raised hand. */
FN(jboolean, roomHanddown)(JNIEnv *env, jobject thiz, jboolean allUser)
{
    ENTER();
    int i;
    (void) thiz;
    NEED_JOINED();
    if (allUser && !self_staff()) {
        REFUSE();
    }
    for (i = 0; i < r->nusers; i++) {
        user_t *u = &r->users[i];
        if ((allUser || u->id == me->id) && (u->status & ST_HANDUP)) {
            u->status &= ~ST_HANDUP;
            ob_add(&ob, L_ROOM, "OnRoomHanddown", "(J)V", u->id);
            send_user_update(env, &ob, u, UF_STATUS);
        }
    }
    DONE();
}

/* A roll call goes to the others in the room; it runs for duration seconds. */
FN(jboolean, roomRollcall)(JNIEnv *env, jobject thiz, jint duration)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!self_staff() || duration <= 0) {
        REFUSE();
    }
    r->rc_active = 1;
    r->rc_owner = me->id;
    r->rc_deadline = now_ms() + (long long) duration * 1000;
    DONE();
}

FN(jboolean, roomRollcallAck)(JNIEnv *env, jobject thiz)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!r->rc_active || r->rc_owner == me->id || now_ms() >= r->rc_deadline) {
        REFUSE();
    }
    me->status |= ST_ROLLCALL1;
    send_user_update(env, &ob, me, UF_STATUS);
    if (self_staff()) {
        /* acks go to the hosts and panelists */
        ob_add(&ob, L_ROOM, "OnRoomRollcallAck", "(J)V", me->id);
    }
    if (room_user(r, r->rc_owner) == NULL) {
        r->rc_active = 0;
    }
    DONE();
}

FN(jboolean, roomSaveRollcallResult)(JNIEnv *env, jobject thiz)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!self_staff() || r->rc_owner != me->id) {
        REFUSE();
    }
    DONE();
}

FN(jboolean, roomEjectUser)(JNIEnv *env, jobject thiz, jlong userId, jboolean forbidIp)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!can(PRI_KICKOUT) || !room_user(r, userId)) {
        REFUSE();
    }
    if (userId == me->id) {
        int camera = S.camera_open;
        room_remove_self(env, &ob, r);
        ob_add(&ob, L_ROOM, "OnRoomLeave", "(I)V", (jint) (forbidIp ? LR_IP_DENY : LR_EJECTED));
        UNLOCK();
        if (camera) {
            query_bool(env, L_VIDEO, "stopCaptureVideo", "()Z");
        }
        RETURN_Z(1);
    }
    /* another party (a server step's user) is put out: everyone hears it leave */
    user_t *u = room_user(r, userId);
    user_free(u);
    memmove(u, u + 1, sizeof(user_t) * (size_t) (r->nusers - (u - r->users) - 1));
    r->nusers--;
    ob_add(&ob, L_ROOM, "OnRoomUserLeave", "(J)V", userId);
    DONE();
}

FN(jboolean, roomRename)(JNIEnv *env, jobject thiz, jlong userId, jstring name)
{
    ENTER();
    char *n = jdup(env, name);
    (void) thiz;
    LOCK();
    user_t *u = S.joined ? room_user(S.room, userId) : NULL;
    if (!u || !*n || (userId != self_id() && !can(PRI_CTRL_OTHER_MEDIA))) {
        UNLOCK();
        free(n);
        RETURN_Z(0);
    }
    xset(&u->name, n);
    send_user_update(env, &ob, u, UF_ALL);
    UNLOCK();
    free(n);
    RETURN_Z(1);
}

static jboolean grant(JNIEnv *env, jlong userId, int role)
{
    ENTER();
    NEED_JOINED();
    user_t *u = room_user(r, userId);
    if (!can(PRI_GRANT_ROLE) || !u) {
        REFUSE();
    }
    u->role |= role;
    u->pri = pri_of_role(u->role);
    send_user_update(env, &ob, u, UF_ROLE);
    DONE();
}

FN(jboolean, roomGrantHost)(JNIEnv *env, jobject thiz, jlong userId)
{
    (void) thiz;
    return grant(env, userId, ROLE_HOST);
}

FN(jboolean, roomGrantPresentor)(JNIEnv *env, jobject thiz, jlong userId)
{
    (void) thiz;
    return grant(env, userId, ROLE_PRESENT);
}

/* The token is the room's one share or recorded-media stream. */
FN(jboolean, roomReleaseToken)(JNIEnv *env, jobject thiz)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (r->token == TOKEN_NONE || r->token_owner != me->id) {
        REFUSE();
    }
    if (r->token == TOKEN_AS) {
        ob_add(&ob, L_AS, "onAsEnd", "()V");
    } else if (r->token == TOKEN_LOD && r->lod_playing >= 0) {
        lod_t *l = &r->lods[r->lod_playing];
        l->state = 2;
        ob_add(&ob, L_LOD, "onLodStop", "(Lcom/gensee/routine/LiveodItem;)V", lod_obj(env, l));
        ob_add(&ob, L_VIDEO, "onVideoLeave", "(J)V", (jlong) LOD_USER_ID);
        r->lod_playing = -1;
    }
    r->token = TOKEN_NONE;
    r->token_owner = 0;
    DONE();
}

/* The token the own user holds. */
FN(jint, roomGetToken)(JNIEnv *env, jobject thiz)
{
    jint t = TOKEN_NONE;
    (void) env;
    (void) thiz;
    LOCK();
    if (S.joined && S.room && S.room->token_owner == self_id()) {
        t = S.room->token;
    }
    UNLOCK();
    return t;
}

/* The token in use in the room, by anyone. */
FN(jint, roomDetectToken)(JNIEnv *env, jobject thiz)
{
    jint t = TOKEN_NONE;
    (void) env;
    (void) thiz;
    LOCK();
    if (S.joined && S.room) {
        t = S.room->token;
    }
    UNLOCK();
    return t;
}

FN(jboolean, roomSetWebLayout)(JNIEnv *env, jobject thiz, jint layout)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!can(PRI_SWITCH_LAYOUT)) {
        REFUSE();
    }
    r->web_layout = layout;
    ob_add(&ob, L_ROOM, "OnRoomWebLayoutChange", "(I)V", layout);
    DONE();
}

FN(jboolean, roomSetFakeUserBaseQuantity)(JNIEnv *env, jobject thiz, jint quantity)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!self_staff() || quantity < 0) {
        REFUSE();
    }
    r->fake_base = quantity;
    DONE();
}

FN(jint, roomGetFakeUserBaseQuantity)(JNIEnv *env, jobject thiz)
{
    jint q = 0;
    (void) env;
    (void) thiz;
    LOCK();
    if (S.room) {
        q = S.room->fake_base;
    }
    UNLOCK();
    return q;
}

FN(jboolean, roomPushUserQuantity2Web)(JNIEnv *env, jobject thiz, jboolean push)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!self_staff()) {
        REFUSE();
    }
    r->push_qty = push ? 1 : 0;
    ob_add(&ob, L_ROOM, "OnRoomPushUserQuantity2WebChange", "(Z)V", (jboolean) r->push_qty);
    DONE();
}

FN(jboolean, roomPushUserList2Web)(JNIEnv *env, jobject thiz, jboolean push)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!self_staff()) {
        REFUSE();
    }
    r->push_list = push ? 1 : 0;
    ob_add(&ob, L_ROOM, "OnRoomPushUserList2WebChange", "(Z)V", (jboolean) r->push_list);
    DONE();
}

/* A notice to everyone; a buffered one is also given to later joiners. */
FN(jboolean, roomNotifyBroadcastMsg)(JNIEnv *env, jobject thiz, jstring data, jboolean buffer)
{
    ENTER();
    char *m = jdup(env, data);
    (void) thiz;
    LOCK();
    if (!S.joined || !S.room || !can(PRI_MESSAGE)) {
        UNLOCK();
        free(m);
        RETURN_Z(0);
    }
    if (buffer) {
        xset(&S.room->bcast_msg, m);
    }
    ob_add(&ob, L_ROOM, "OnRoomBroadcastMsg", "(Ljava/lang/String;)V", jstr(env, m));
    UNLOCK();
    free(m);
    RETURN_Z(1);
}

FN(jboolean, roomSetUserTopmost)(JNIEnv *env, jobject thiz, jlong userId, jboolean top)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    user_t *u = room_user(r, userId);
    if (!u || !can(PRI_CTRL_OTHER_MEDIA)) {
        REFUSE();
    }
    u->order = top ? 0 : r->next_order++;
    send_user_update(env, &ob, u, UF_ORDER);
    DONE();
}

FN(jboolean, roomUpgradeUserClient)(JNIEnv *env, jobject thiz, jlong userId)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    user_t *u = room_user(r, userId);
    if (!u || !can(PRI_CTRL_OTHER_MEDIA)) {
        REFUSE();
    }
    u->status |= ST_REQUEST_UPGRADE;
    send_user_update(env, &ob, u, UF_STATUS);
    DONE();
}

FN(jboolean, roomInvateUserAudio)(JNIEnv *env, jobject thiz, jlong userId, jboolean cancel)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    user_t *u = room_user(r, userId);
    if (!u || !can(PRI_CTRL_OTHER_MEDIA)) {
        REFUSE();
    }
    if (cancel) {
        u->status &= ~ST_WEB_AUDIO_INVITING;
    } else {
        u->status |= ST_WEB_AUDIO_INVITING;
    }
    send_user_update(env, &ob, u, UF_STATUS);
    DONE();
}

FN(jobjectArray, roomIDCGetList)(JNIEnv *env, jobject thiz)
{
    jclass c = cls(env, C_IDCINFO);
    jobjectArray arr;
    int i;
    (void) thiz;
    if (!c) {
        return NULL;
    }
    LOCK();
    arr = (*env)->NewObjectArray(env, S.nidcs, c, NULL);
    for (i = 0; arr && i < S.nidcs; i++) {
        jobject o = new_obj(env, C_IDCINFO);
        fset_str(env, o, "id", S.idcs[i].id);
        fset_str(env, o, "name", S.idcs[i].name);
        (*env)->SetObjectArrayElement(env, arr, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    UNLOCK();
    return arr;
}

FN(jstring, roomIDCGetCurrent)(JNIEnv *env, jobject thiz)
{
    jstring s;
    (void) thiz;
    LOCK();
    s = jstr(env, S.cur_idc ? S.cur_idc : "");
    UNLOCK();
    return s;
}

/* Another server line: the client reconnects through it and joins again. */
FN(jboolean, roomIDCSetCurrent)(JNIEnv *env, jobject thiz, jstring idc)
{
    ENTER();
    char *id = jdup(env, idc);
    int i, known = 0;
    (void) thiz;
    LOCK();
    for (i = 0; i < S.nidcs; i++) {
        known |= !strcmp(S.idcs[i].id, id);
    }
    if (!known || !S.inited) {
        UNLOCK();
        free(id);
        RETURN_Z(0);
    }
    if (strcmp(id, S.cur_idc ? S.cur_idc : "")) {
        xset(&S.cur_idc, id);
        if (S.joined) {
            ob_add(&ob, L_ROOM, "OnRoomReconnecting", "()V");
            send_join(env, &ob);
        }
    }
    UNLOCK();
    free(id);
    RETURN_Z(1);
}

FN(jint, getDataCount)(JNIEnv *env, jobject thiz)
{
    jint n = 0;
    (void) env;
    (void) thiz;
    LOCK();
    if (S.room) {
        n = S.room->ndocs + S.room->nlods + S.room->nvotes;
    }
    UNLOCK();
    return n;
}

/* IRTEvent.DATA_TYPE order: docs, recorded media, votes, files. */
FN(jint, getDataCountByType)(JNIEnv *env, jobject thiz, jbyte type)
{
    jint n = 0;
    (void) env;
    (void) thiz;
    LOCK();
    if (S.room) {
        n = type == 0 ? S.room->ndocs : type == 1 ? S.room->nlods : type == 2 ? S.room->nvotes : 0;
    }
    UNLOCK();
    return n;
}

/* A privilege table in XML is not read by this stand-in; privileges follow the roles. */
FN(jboolean, initPrvgFromXml)(JNIEnv *env, jobject thiz, jstring xml)
{
    (void) env;
    (void) thiz;
    (void) xml;
    return JNI_FALSE;
}

/* ------------------------------------------------------------------------------------------ */
/* lottery                                                                                      */

static jboolean lottery(JNIEnv *env, int type, jstring names)
{
    ENTER();
    char *n = jdup(env, names);
    LOCK();
    if (!S.joined || !S.room || !can(PRI_LOTTERY)) {
        UNLOCK();
        free(n);
        RETURN_Z(0);
    }
    ob_add(&ob, L_ROOM, "OnLottery", "(BLjava/lang/String;)V", (jbyte) type, jstr(env, n));
    UNLOCK();
    free(n);
    RETURN_Z(1);
}

FN(jboolean, lotteryBegin)(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return lottery(env, 1, NULL);
}

FN(jboolean, lotteryEnd)(JNIEnv *env, jobject thiz, jstring names)
{
    (void) thiz;
    return lottery(env, 2, names);
}

FN(jboolean, lotteryCancel)(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return lottery(env, 3, NULL);
}

/* ------------------------------------------------------------------------------------------ */
/* chat                                                                                         */

/* Whether the room's chat mode (0 none, 1 all, 2 public only, 3 private only) and the own mute
 * bit let the own user send; hosts and panelists always may. */
static int chat_allowed(room_t *r, user_t *me, int is_public)
{
    int i;
    jlong mode = 1;
    if (is_staff(me)) {
        return 1;
    }
    if (me->status & ST_MUTE_CHAT) {
        return 0;
    }
    for (i = 0; i < r->ndata; i++) {
        if (!strcmp(r->data[i].key, "chat.mode")) {
            mode = r->data[i].val;
        }
    }
    return mode == 1 || (is_public ? mode == 2 : mode == 3);
}

/* Public chat goes to the others in the room; the sender shows its own message itself. */
FN(jboolean, chatWithPublic)(JNIEnv *env, jobject thiz, jstring text, jstring rich)
{
    ENTER();
    (void) thiz;
    (void) text;
    (void) rich;
    NEED_JOINED();
    if (!(me->pri & PRI_CHAT_PUBLIC) || !chat_allowed(r, me, 1)) {
        REFUSE();
    }
    DONE();
}

FN(jboolean, chatWithPersion)(JNIEnv *env, jobject thiz, jstring text, jstring rich, jlong userId)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!(me->pri & PRI_CHAT_PRIVATE) || !chat_allowed(r, me, 0) || !room_user(r, userId)) {
        REFUSE();
    }
    if (userId == me->id) {
        ob_add(&ob, L_CHAT, "OnChatWithPersion",
               "(Lcom/gensee/routine/UserInfo;Ljava/lang/String;Ljava/lang/String;)V", user_obj(env, me),
               text, rich);
    }
    DONE();
}

/* Chat among hosts and panelists: all of them get it, the sender too (nothing shows it locally). */
FN(jboolean, chatWithPanelist)(JNIEnv *env, jobject thiz, jstring text, jstring rich)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!is_staff(me)) {
        REFUSE();
    }
    ob_add(&ob, L_CHAT, "OnChatWithPanelist",
           "(Lcom/gensee/routine/UserInfo;Ljava/lang/String;Ljava/lang/String;)V", user_obj(env, me), text, rich);
    DONE();
}

FN(jboolean, chatEnable)(JNIEnv *env, jobject thiz, jlong userId, jboolean enable)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    user_t *u = room_user(r, userId);
    if (!u || !self_staff()) {
        REFUSE();
    }
    if (enable) {
        u->status &= ~ST_MUTE_CHAT;
    } else {
        u->status |= ST_MUTE_CHAT;
    }
    if (u->id == me->id) {
        ob_add(&ob, L_CHAT, "OnChatMyselfEnable", "(Z)V", (jboolean) (enable ? JNI_TRUE : JNI_FALSE));
    }
    send_user_update(env, &ob, u, UF_STATUS);
    DONE();
}

/* ------------------------------------------------------------------------------------------ */
/* audio and video                                                                              */

static void mic_set(JNIEnv *env, outbox_t *ob, user_t *me, int open)
{
    if (S.mic_open == open) {
        return;
    }
    S.mic_open = open;
    if (open) {
        me->status |= ST_OPEN_AUDIO | ST_HAVE_AUDIO;
        ob_add(ob, L_AUDIO, "onAudioMicOpened", "()V");
    } else {
        me->status &= ~ST_OPEN_AUDIO;
        ob_add(ob, L_AUDIO, "onAudioMicClosed", "()V");
    }
    send_user_update(env, ob, me, UF_STATUS);
}

FN(jboolean, audioOpenMic)(JNIEnv *env, jobject thiz)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    mic_set(env, &ob, me, 1);
    DONE();
}

FN(jboolean, audioCloseMic)(JNIEnv *env, jobject thiz)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    mic_set(env, &ob, me, 0);
    DONE();
}

FN(jboolean, audioOpenSpeaker)(JNIEnv *env, jobject thiz)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!S.speaker_open) {
        S.speaker_open = 1;
        ob_add(&ob, L_AUDIO, "onAudioSpeakerOpened", "()V");
    }
    DONE();
}

FN(jboolean, audioCloseSpeaker)(JNIEnv *env, jobject thiz)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (S.speaker_open) {
        S.speaker_open = 0;
        ob_add(&ob, L_AUDIO, "onAudioSpeakerClosed", "()V");
    }
    DONE();
}

FN(jboolean, audioSetMicVolume)(JNIEnv *env, jobject thiz, jbyte volume)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    ob_add(&ob, L_AUDIO, "onAudioMicVolume", "(S)V", (jshort) (volume & 0xFF));
    DONE();
}

FN(jboolean, audioSetSpeakerVolume)(JNIEnv *env, jobject thiz, jbyte volume)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    ob_add(&ob, L_AUDIO, "onAudioSpeakerVolume", "(S)V", (jshort) (volume & 0xFF));
    DONE();
}

/* Opens the own camera: the engine asks the app to capture (IVideoEvent.startCaptureVideo) with
 * the size the app keeps (save.video.width/height/fps), then tells it the camera is open. */
static jboolean camera_open(JNIEnv *env)
{
    ENTER();
    jlong me;
    LOCK();
    if (!S.joined || !S.room) {
        REFUSE();
    }
    if (S.camera_open) {
        DONE();
    }
    me = self_id();
    UNLOCK();
    jstring kw = jstr(env, "save.video.width"), kh = jstr(env, "save.video.height");
    jstring kf = jstr(env, "save.video.fps");
    jint w = query_int(env, L_ROOM, "OnSettingQuery", "(Ljava/lang/String;I)I", kw, (jint) 0);
    jint h = query_int(env, L_ROOM, "OnSettingQuery", "(Ljava/lang/String;I)I", kh, (jint) 0);
    jint fps = query_int(env, L_ROOM, "OnSettingQuery", "(Ljava/lang/String;I)I", kf, (jint) 0);
    jstring device = query_obj(env, L_VIDEO, "getDeviceName", "(I)Ljava/lang/String;", (jint) 0);
    w = w > 0 ? w : 320;
    h = h > 0 ? h : 240;
    fps = fps > 0 ? fps : 15;
    jboolean ok = query_bool(env, L_VIDEO, "startCaptureVideo", "(JLjava/lang/String;III)Z", me, device, w, h,
                             (jint) (w * h * fps / 10));
    LOCK();
    if (!ok || !S.joined || !S.room) {
        rt_log("camera not opened");
        REFUSE();
    }
    user_t *u = self_user();
    S.camera_open = 1;
    u->status |= ST_OPEN_VIDEO | ST_HAVE_VIDEO;
    ob_add(&ob, L_VIDEO, "onVideoCameraOpened", "()V");
    ob_add(&ob, L_VIDEO, "onVideoJoin", "(Lcom/gensee/routine/UserInfo;)V", user_obj(env, u));
    send_user_update(env, &ob, u, UF_STATUS);
    DONE();
}

static jboolean camera_close(JNIEnv *env)
{
    ENTER();
    LOCK();
    if (!S.joined || !S.room) {
        REFUSE();
    }
    if (!S.camera_open) {
        DONE();
    }
    UNLOCK();
    query_bool(env, L_VIDEO, "stopCaptureVideo", "()Z");
    LOCK();
    if (!S.joined || !S.room) {
        REFUSE();
    }
    user_t *u = self_user();
    S.camera_open = 0;
    S.frame_new = 0;
    u->status &= ~ST_OPEN_VIDEO;
    ob_add(&ob, L_VIDEO, "onVideoCameraClosed", "()V");
    ob_add(&ob, L_VIDEO, "onVideoLeave", "(J)V", u->id);
    send_user_update(env, &ob, u, UF_STATUS);
    DONE();
}

FN(jboolean, videoOpenCamera)(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return camera_open(env);
}

FN(jboolean, videoCloseCamera)(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return camera_close(env);
}

/* A host opens or closes someone's mic or camera; the own client does it for the own user. */
static jboolean user_media(JNIEnv *env, jlong userId, int video, int open)
{
    int self;
    LOCK();
    self = S.joined && S.room && can(PRI_CTRL_OTHER_MEDIA) && room_user(S.room, userId) && userId == self_id();
    if (!self && !video && S.joined && S.room && can(PRI_CTRL_OTHER_MEDIA) && room_user(S.room, userId)) {
        /* another party's client (a server step's user) opens or closes its mic as told */
        UNLOCK();
        ENTER();
        NEED_JOINED();
        user_t *u = room_user(r, userId);
        if (!u) {
            REFUSE();
        }
        u->status = open ? (u->status | ST_OPEN_AUDIO | ST_HAVE_AUDIO) : (u->status & ~ST_OPEN_AUDIO);
        send_user_update(env, &ob, u, UF_STATUS);
        DONE();
    }
    UNLOCK();
    if (!self) {
        return JNI_FALSE;
    }
    if (video) {
        return open ? camera_open(env) : camera_close(env);
    }
    ENTER();
    NEED_JOINED();
    mic_set(env, &ob, me, open);
    DONE();
}

FN(jboolean, roomOpenUserAudio)(JNIEnv *env, jobject thiz, jlong userId)
{
    (void) thiz;
    return user_media(env, userId, 0, 1);
}

FN(jboolean, roomCloseUserAudio)(JNIEnv *env, jobject thiz, jlong userId)
{
    (void) thiz;
    return user_media(env, userId, 0, 0);
}

FN(jboolean, roomOpenUserVideo)(JNIEnv *env, jobject thiz, jlong userId)
{
    (void) thiz;
    return user_media(env, userId, 1, 1);
}

FN(jboolean, roomCloseUserVideo)(JNIEnv *env, jobject thiz, jlong userId)
{
    (void) thiz;
    return user_media(env, userId, 1, 0);
}

/* Own camera frames (capture thread). Raw I420 frames (format 0/16) are kept for whoever displays
 * the own video; encoded ones (H.264) would need the decoder this stand-in does not have. */
FN(jboolean, videoSendData)(JNIEnv *env, jobject thiz, jbyteArray data, jint width, jint height, jint format,
                            jint rotate)
{
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    jboolean ok = JNI_FALSE;
    (void) thiz;
    LOCK();
    if (S.joined && S.camera_open && n > 0 && width > 0 && height > 0) {
        ok = JNI_TRUE;
        if ((format == 0 || format == 16) && n >= width * height * 3 / 2) {
            int len = width * height * 3 / 2;
            if (S.frame_cap < len) {
                S.frame = realloc(S.frame, (size_t) len);
                S.frame_cap = len;
            }
            (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) S.frame);
            S.frame_len = len;
            S.fw = width;
            S.fh = height;
            S.ffmt = format;
            S.frot = rotate;
            S.frame_new = 1;
        }
    }
    UNLOCK();
    return ok;
}

static int displayed_index(jlong id)
{
    int i;
    for (i = 0; i < S.ndisplayed; i++) {
        if (S.displayed[i] == id) {
            return i;
        }
    }
    return -1;
}

FN(jboolean, videoDisplayVideo)(JNIEnv *env, jobject thiz, jlong userId)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    user_t *u = room_user(r, userId);
    user_t lu;
    if (!u && userId == LOD_USER_ID && r->lod_playing >= 0) {
        lod_user(&lu, &r->lods[r->lod_playing]);
        u = &lu;
    }
    if (!u) {
        REFUSE();
    }
    if (displayed_index(userId) < 0) {
        GROW(S.displayed, S.ndisplayed);
        S.displayed[S.ndisplayed++] = userId;
    }
    ob_add(&ob, L_VIDEO, "onVideoDisplay", "(Lcom/gensee/routine/UserInfo;)V", user_obj(env, u));
    DONE();
}

FN(jboolean, videoUndisplayVideo)(JNIEnv *env, jobject thiz, jlong userId)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    int i = displayed_index(userId);
    if (i < 0) {
        REFUSE();
    }
    S.displayed[i] = S.displayed[--S.ndisplayed];
    ob_add(&ob, L_VIDEO, "onVideoUndisplay", "(J)V", userId);
    DONE();
}

/* The active (main) video: one user at a time, set by hosts. */
FN(jboolean, videoActive)(JNIEnv *env, jobject thiz, jlong userId, jboolean active)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    user_t *u = room_user(r, userId);
    if (!u || !can(PRI_VIDEO_SET_MAIN)) {
        REFUSE();
    }
    if (active) {
        user_t *prev = r->active_video != userId ? room_user(r, r->active_video) : NULL;
        if (prev) {
            prev->status &= ~ST_ACTIVED_VIDEO;
            ob_add(&ob, L_VIDEO, "onVideoActived", "(Lcom/gensee/routine/UserInfo;Z)V", user_obj(env, prev),
                   (jboolean) JNI_FALSE);
            send_user_update(env, &ob, prev, UF_STATUS);
        }
        r->active_video = userId;
        u->status |= ST_ACTIVED_VIDEO;
    } else {
        if (r->active_video == userId) {
            r->active_video = 0;
        }
        u->status &= ~ST_ACTIVED_VIDEO;
    }
    ob_add(&ob, L_VIDEO, "onVideoActived", "(Lcom/gensee/routine/UserInfo;Z)V", user_obj(env, u), active);
    send_user_update(env, &ob, u, UF_STATUS);
    DONE();
}

FN(jboolean, videoSetSyncDisplay)(JNIEnv *env, jobject thiz, jboolean bAuto)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!can(PRI_VIDEO_SET_MAIN)) {
        REFUSE();
    }
    r->sync_display = bAuto ? 1 : 0;
    jlong ids[1];
    int n = 0;
    if (r->active_video) {
        ids[n++] = r->active_video;
    }
    jlongArray arr = (*env)->NewLongArray(env, n);
    if (n) {
        (*env)->SetLongArrayRegion(env, arr, 0, n, ids);
    }
    ob_add(&ob, L_VIDEO, "onVideoSyncDisplay", "(Z[J)V", (jboolean) r->sync_display, arr);
    DONE();
}

/* Per-user parameters: the own camera's come from its frames; a host may ask for others'. */
FN(jboolean, videoSetParam)(JNIEnv *env, jobject thiz, jlong userId, jint w, jint h, jint fps, jint qp)
{
    ENTER();
    (void) thiz;
    (void) qp;
    NEED_JOINED();
    if (!room_user(r, userId) || w <= 0 || h <= 0 || fps <= 0) {
        REFUSE();
    }
    if (userId == me->id) {
        UNLOCK();
        jstring kw = jstr(env, "save.video.width"), kh = jstr(env, "save.video.height");
        jstring kf = jstr(env, "save.video.fps");
        query_bool(env, L_ROOM, "OnSettingSet", "(Ljava/lang/String;I)Z", kw, w);
        query_bool(env, L_ROOM, "OnSettingSet", "(Ljava/lang/String;I)Z", kh, h);
        query_bool(env, L_ROOM, "OnSettingSet", "(Ljava/lang/String;I)Z", kf, fps);
        RETURN_Z(1);
    }
    DONE();
}

FN(jboolean, videoGetParam)(JNIEnv *env, jobject thiz, jlong userId, jobject param)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!param || !room_user(r, userId) || userId != me->id || !S.camera_open) {
        REFUSE();
    }
    int w = S.fw, h = S.fh, fmt = S.ffmt;
    UNLOCK();
    if (w <= 0) {
        jstring kw = jstr(env, "save.video.width"), kh = jstr(env, "save.video.height");
        w = query_int(env, L_ROOM, "OnSettingQuery", "(Ljava/lang/String;I)I", kw, (jint) 0);
        h = query_int(env, L_ROOM, "OnSettingQuery", "(Ljava/lang/String;I)I", kh, (jint) 0);
        fmt = 16;
    }
    jstring kf = jstr(env, "save.video.fps");
    jint fps = query_int(env, L_ROOM, "OnSettingQuery", "(Ljava/lang/String;I)I", kf, (jint) 0);
    fset_int(env, param, "width", w);
    fset_int(env, param, "height", h);
    fset_int(env, param, "fmt", fmt);
    fset_int(env, param, "fps", fps);
    fset_int(env, param, "bitCount", w * h * (fps > 0 ? fps : 15) / 10);
    RETURN_Z(1);
}

/* ------------------------------------------------------------------------------------------ */
/* screen share                                                                                 */

FN(jboolean, asBegin)(JNIEnv *env, jobject thiz, jboolean isDoubleStream)
{
    ENTER();
    (void) thiz;
    (void) isDoubleStream;
    NEED_JOINED();
    if (!(me->pri & PRI_AS_OPEN) || (r->token != TOKEN_NONE && r->token_owner != me->id)) {
        REFUSE();
    }
    r->token = TOKEN_AS;
    r->token_owner = me->id;
    ob_add(&ob, L_AS, "onAsBegin", "(J)V", me->id);
    DONE();
}

FN(jboolean, asEnd)(JNIEnv *env, jobject thiz)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (r->token != TOKEN_AS || r->token_owner != me->id) {
        REFUSE();
    }
    r->token = TOKEN_NONE;
    r->token_owner = 0;
    ob_add(&ob, L_AS, "onAsEnd", "()V");
    DONE();
}

FN(jboolean, asPushModeEnable)(JNIEnv *env, jobject thiz, jboolean enable)
{
    ENTER();
    (void) thiz;
    (void) enable;
    NEED_JOINED();
    if (!(me->pri & PRI_AS_OPEN)) {
        REFUSE();
    }
    DONE();
}

/* A frame of the own share: it goes to the others in the room (not back to the sharer). */
FN(jboolean, asPushData)(JNIEnv *env, jobject thiz, jbyteArray data, jint fps, jint format, jint w, jint h)
{
    ENTER();
    (void) thiz;
    (void) fps;
    (void) format;
    NEED_JOINED();
    if (r->token != TOKEN_AS || r->token_owner != me->id || !data || w <= 0 || h <= 0) {
        REFUSE();
    }
    DONE();
}

FN(jboolean, asForceKey)(JNIEnv *env, jobject thiz)
{
    jboolean ok;
    (void) env;
    (void) thiz;
    LOCK();
    ok = S.joined && S.room && S.room->token == TOKEN_AS && S.room->token_owner == self_id();
    UNLOCK();
    return ok;
}

/* ------------------------------------------------------------------------------------------ */
/* live on demand (recorded media played into the room)                                         */

FN(jboolean, lodAdd)(JNIEnv *env, jobject thiz, jstring name, jstring url)
{
    ENTER();
    char id[32];
    char *n = jdup(env, name), *u = jdup(env, url);
    (void) thiz;
    LOCK();
    if (!S.joined || !S.room || !can(PRI_LVOD) || !*u) {
        UNLOCK();
        free(n);
        free(u);
        RETURN_Z(0);
    }
    room_t *r = S.room;
    snprintf(id, sizeof(id), "lod%d", ++r->next_lod);
    GROW(r->lods, r->nlods);
    lod_t *l = &r->lods[r->nlods++];
    memset(l, 0, sizeof(*l));
    l->id = xstrdup(id);
    l->name = n;
    l->url = u;
    ob_add(&ob, L_LOD, "onLodResourceAdd", "(Lcom/gensee/routine/LiveodItem;)V", lod_obj(env, l));
    DONE();
}

FN(jboolean, lodRemove)(JNIEnv *env, jobject thiz, jstring lodId)
{
    ENTER();
    char *id = jdup(env, lodId);
    int i;
    (void) thiz;
    LOCK();
    room_t *r = S.room;
    lod_t *l = S.joined && can(PRI_LVOD) ? lod_find(r, id) : NULL;
    if (!l || (r->lod_playing >= 0 && &r->lods[r->lod_playing] == l)) {
        UNLOCK();
        free(id);
        RETURN_Z(0);
    }
    i = (int) (l - r->lods);
    free(l->id);
    free(l->name);
    free(l->url);
    memmove(l, l + 1, sizeof(lod_t) * (size_t) (r->nlods - i - 1));
    r->nlods--;
    if (r->lod_playing > i) {
        r->lod_playing--;
    }
    ob_add(&ob, L_LOD, "onLodResourceRemove", "(Ljava/lang/String;)V", jstr(env, id));
    UNLOCK();
    free(id);
    RETURN_Z(1);
}

/* Start, skip, pause and stop of an item (state 1 running, 3 paused, 2 stopped). Playing holds
 * the room's media token; its video comes from the fixed LOD user. */
static jboolean lod_cmd(JNIEnv *env, jstring lodId, int cmd, jint pos)
{
    ENTER();
    char *id = jdup(env, lodId);
    LOCK();
    room_t *r = S.room;
    lod_t *l = S.joined && can(PRI_LVOD) ? lod_find(r, id) : NULL;
    lod_t *playing = l && r->lod_playing >= 0 ? &r->lods[r->lod_playing] : NULL;
    const char *sig = "(Lcom/gensee/routine/LiveodItem;)V";
    free(id);
    if (!l || (cmd != 's' && playing != l) || (cmd == 's' && playing && playing != l)
        || (cmd == 's' && !playing && r->token != TOKEN_NONE)) {
        REFUSE();
    }
    user_t lu;
    switch (cmd) {
    case 's':
        l->state = 1;
        l->position = pos;
        if (!playing) {
            r->lod_playing = (int) (l - r->lods);
            r->token = TOKEN_LOD;
            r->token_owner = self_id();
            lod_user(&lu, l);
            ob_add(&ob, L_VIDEO, "onVideoJoin", "(Lcom/gensee/routine/UserInfo;)V", user_obj(env, &lu));
        }
        ob_add(&ob, L_LOD, "onLodStart", sig, lod_obj(env, l));
        break;
    case 'k':
        l->position = pos;
        ob_add(&ob, L_LOD, "onLodSkip", sig, lod_obj(env, l));
        break;
    case 'p':
        l->state = 3;
        ob_add(&ob, L_LOD, "onLodPause", sig, lod_obj(env, l));
        break;
    default:
        l->state = 2;
        l->position = 0;
        r->lod_playing = -1;
        r->token = TOKEN_NONE;
        r->token_owner = 0;
        ob_add(&ob, L_LOD, "onLodStop", sig, lod_obj(env, l));
        ob_add(&ob, L_VIDEO, "onVideoLeave", "(J)V", (jlong) LOD_USER_ID);
        break;
    }
    DONE();
}

FN(jboolean, lodStart)(JNIEnv *env, jobject thiz, jstring lodId, jint dwTime, jint repeat)
{
    (void) thiz;
    (void) repeat;
    return lod_cmd(env, lodId, 's', dwTime);
}

FN(jboolean, lodSkip)(JNIEnv *env, jobject thiz, jstring lodId, jint dwTime)
{
    (void) thiz;
    return lod_cmd(env, lodId, 'k', dwTime);
}

FN(jboolean, lodPause)(JNIEnv *env, jobject thiz, jstring lodId)
{
    (void) thiz;
    return lod_cmd(env, lodId, 'p', 0);
}

FN(jboolean, lodStop)(JNIEnv *env, jobject thiz, jstring lodId)
{
    (void) thiz;
    return lod_cmd(env, lodId, 'x', 0);
}

/* The playing item's state, as onLodPlaying. */
FN(jboolean, lodGetPlayParam)(JNIEnv *env, jobject thiz)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (r->lod_playing < 0) {
        REFUSE();
    }
    ob_add(&ob, L_LOD, "onLodPlaying", "(Lcom/gensee/routine/LiveodItem;)V", lod_obj(env, &r->lods[r->lod_playing]));
    DONE();
}

FN(jboolean, lodSetPlayParam)(JNIEnv *env, jobject thiz, jint dwTime, jint repeat, jint step, jboolean sync)
{
    ENTER();
    (void) thiz;
    (void) repeat;
    (void) step;
    (void) sync;
    NEED_JOINED();
    if (r->lod_playing < 0 || !can(PRI_LVOD)) {
        REFUSE();
    }
    r->lods[r->lod_playing].position = dwTime;
    ob_add(&ob, L_LOD, "onLodPlaying", "(Lcom/gensee/routine/LiveodItem;)V", lod_obj(env, &r->lods[r->lod_playing]));
    DONE();
}

/* ------------------------------------------------------------------------------------------ */
/* documents                                                                                    */

/* A blank whiteboard page: a white 1-bit BMP of w x h. */
static unsigned char *white_bmp(int w, int h, int *len)
{
    int stride = ((w + 31) / 32) * 4;
    int off = 14 + 40 + 8;
    int size = off + stride * h;
    unsigned char *b = calloc(1, (size_t) size);
#define PUT16(p, v) ((p)[0] = (unsigned char) (v), (p)[1] = (unsigned char) ((v) >> 8))
#define PUT32(p, v) (PUT16(p, (v) & 0xFFFF), PUT16((p) + 2, ((unsigned) (v)) >> 16))
    b[0] = 'B';
    b[1] = 'M';
    PUT32(b + 2, size);
    PUT32(b + 10, off);
    PUT32(b + 14, 40);
    PUT32(b + 18, w);
    PUT32(b + 22, h);
    PUT16(b + 26, 1);
    PUT16(b + 28, 1);
    PUT32(b + 34, stride * h);
    PUT32(b + 38, 2835);
    PUT32(b + 42, 2835);
    PUT32(b + 46, 2);
    /* palette: 0 white, 1 black; all pixels 0 */
    b[54] = b[55] = b[56] = 0xFF;
    *len = size;
    return b;
}

/* docId and pageId of the room's current page for everyone (sync) or the own client only. */
static void goto_page(JNIEnv *env, outbox_t *ob, room_t *r, doc_t *d, page_t *p, int sync)
{
    if (sync) {
        r->cur_doc = d->id;
        r->cur_page = p ? p->id : 0;
    }
    ob_add(ob, L_DOC, "onDocGotoPage", "(III)V", (jint) d->id, (jint) (p ? p->id : 0), (jint) (p ? p->step : 0));
}

FN(jboolean, docNewWhiteboard)(JNIEnv *env, jobject thiz, jstring name, jboolean createOnce)
{
    ENTER();
    char *n = jdup(env, name);
    int i;
    (void) thiz;
    LOCK();
    if (!S.joined || !S.room || !can(PRI_DOC_CREATE)) {
        UNLOCK();
        free(n);
        RETURN_Z(0);
    }
    room_t *r = S.room;
    doc_t *d = NULL;
    for (i = 0; createOnce && i < r->ndocs && !d; i++) {
        if (r->docs[i].open && !strcmp(r->docs[i].name, n)) {
            d = &r->docs[i];
        }
    }
    if (d) {
        free(n);
        goto_page(env, &ob, r, d, d->npages ? &d->pages[0] : NULL, 1);
        DONE();
    }
    GROW(r->docs, r->ndocs);
    d = &r->docs[r->ndocs++];
    memset(d, 0, sizeof(*d));
    d->id = r->next_doc++;
    d->name = n;
    d->owner = self_id();
    d->open = d->translated = 1;
    d->pages = calloc(1, sizeof(page_t));
    d->npages = 1;
    d->pages[0].id = 1;
    d->pages[0].title = xstrdup("1");
    d->pages[0].w = 800;
    d->pages[0].h = 600;
    d->pages[0].data = white_bmp(800, 600, &d->pages[0].len);
    send_doc(env, &ob, d);
    goto_page(env, &ob, r, d, &d->pages[0], 1);
    DONE();
}

/* A doc the own client publishes (a picture): the server knows it from here on; the client adds
 * it itself and sends its pages with docTranslate*. */
FN(jobject, docOpen)(JNIEnv *env, jobject thiz, jstring fileName, jint type)
{
    char *n = jdup(env, fileName);
    char *base = strrchr(n, '/');
    jobject o = NULL;
    (void) thiz;
    (void) type;
    LOCK();
    if (S.joined && S.room && can(PRI_DOC_CREATE) && *n) {
        room_t *r = S.room;
        GROW(r->docs, r->ndocs);
        doc_t *d = &r->docs[r->ndocs++];
        memset(d, 0, sizeof(*d));
        d->id = r->next_doc++;
        d->name = xstrdup(base ? base + 1 : n);
        d->owner = self_id();
        d->open = 1;
        o = doc_obj(env, d);
        rt_log("doc %d opened: %s", d->id, d->name);
    }
    UNLOCK();
    free(n);
    return o;
}

static doc_t *own_doc(int docId)
{
    doc_t *d = S.joined ? doc_find(S.room, docId) : NULL;
    return d && d->owner == self_id() && d->open ? d : NULL;
}

FN(jboolean, docTranslateBegin)(JNIEnv *env, jobject thiz, jint docId)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    doc_t *d = own_doc(docId);
    if (!d || d->translated) {
        REFUSE();
    }
    for (int i = 0; i < d->npages; i++) {
        page_free(&d->pages[i]);
    }
    d->npages = 0;
    DONE();
}

FN(jboolean, docTranslataData)(JNIEnv *env, jobject thiz, jint docId, jint pageId, jint width, jint height,
                               jint bitCount, jstring title, jstring fullText, jstring aniCfg, jstring comment,
                               jbyteArray data)
{
    ENTER();
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    char *t = jdup(env, title);
    (void) thiz;
    (void) bitCount;
    (void) fullText;
    (void) aniCfg;
    (void) comment;
    LOCK();
    doc_t *d = own_doc(docId);
    if (!d || d->translated || n <= 0 || page_find(d, pageId)) {
        UNLOCK();
        free(t);
        RETURN_Z(0);
    }
    GROW(d->pages, d->npages);
    page_t *p = &d->pages[d->npages++];
    memset(p, 0, sizeof(*p));
    p->id = pageId;
    p->title = t;
    p->w = width;
    p->h = height;
    p->data = malloc((size_t) n);
    p->len = n;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) p->data);
    DONE();
}

/* The pages are in: everyone gets them (the sender too, it has only the doc) and the new doc is
 * shown. A failed translation closes the doc. */
FN(jboolean, docTranslateEnd)(JNIEnv *env, jobject thiz, jint docId, jboolean status)
{
    ENTER();
    int i;
    (void) thiz;
    NEED_JOINED();
    doc_t *d = own_doc(docId);
    if (!d || d->translated) {
        REFUSE();
    }
    if (!status || !d->npages) {
        i = (int) (d - r->docs);
        ob_add(&ob, L_DOC, "onDocClosed", "(I)V", (jint) d->id);
        doc_free(d);
        memmove(d, d + 1, sizeof(doc_t) * (size_t) (r->ndocs - i - 1));
        r->ndocs--;
        UNLOCK();
        RETURN_Z(status ? 0 : 1);
    }
    d->translated = 1;
    for (i = 0; i < d->npages; i++) {
        const page_t *p = &d->pages[i];
        ob_add(&ob, L_DOC, "onDocPageReady", "(ILcom/gensee/pdu/PduPage;[B)V", (jint) d->id,
               page_obj(env, d->id, p), bytes_obj(env, p->data, p->len));
    }
    goto_page(env, &ob, r, d, &d->pages[0], 1);
    DONE();
}

FN(jboolean, docGotoPage)(JNIEnv *env, jobject thiz, jint docId, jint pageId, jboolean sync)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    doc_t *d = doc_find(r, docId);
    page_t *p = d ? page_find(d, pageId) : NULL;
    if (!d || !d->open || !p || (sync && !can(PRI_DOC_SYNC_PAGE))) {
        REFUSE();
    }
    goto_page(env, &ob, r, d, p, sync);
    DONE();
}

FN(jboolean, docGotoAnimation)(JNIEnv *env, jobject thiz, jint docId, jint pageId, jint aniId, jboolean sync)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    doc_t *d = doc_find(r, docId);
    page_t *p = d ? page_find(d, pageId) : NULL;
    if (!d || !d->open || !p || (sync && !can(PRI_DOC_SYNC_PAGE))) {
        REFUSE();
    }
    if (sync) {
        p->step = aniId;
    }
    ob_add(&ob, L_DOC, "onDocGotoAnimation", "(III)V", docId, pageId, aniId);
    DONE();
}

/* Closed docs stay on the server (for docRemoteOpen) unless deleted. */
FN(jboolean, docClose)(JNIEnv *env, jobject thiz, jint docId, jboolean delOnServer)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    doc_t *d = doc_find(r, docId);
    if (!d || !d->open || !can(PRI_DOC_CREATE)) {
        REFUSE();
    }
    ob_add(&ob, L_DOC, "onDocClosed", "(I)V", docId);
    if (r->cur_doc == docId) {
        r->cur_doc = -1;
    }
    if (delOnServer || !d->saved) {
        int i = (int) (d - r->docs);
        doc_free(d);
        memmove(d, d + 1, sizeof(doc_t) * (size_t) (r->ndocs - i - 1));
        r->ndocs--;
    } else {
        d->open = 0;
    }
    DONE();
}

FN(jboolean, docRemoteOpen)(JNIEnv *env, jobject thiz, jstring fileName)
{
    ENTER();
    char *n = jdup(env, fileName);
    int i;
    (void) thiz;
    LOCK();
    doc_t *d = NULL;
    for (i = 0; S.joined && S.room && can(PRI_DOC_CREATE) && i < S.room->ndocs && !d; i++) {
        if (!S.room->docs[i].open && !strcmp(S.room->docs[i].name, n)) {
            d = &S.room->docs[i];
        }
    }
    free(n);
    if (!d) {
        REFUSE();
    }
    d->open = 1;
    send_doc(env, &ob, d);
    goto_page(env, &ob, S.room, d, d->npages ? &d->pages[0] : NULL, 1);
    DONE();
}

FN(jboolean, docSaveToServer)(JNIEnv *env, jobject thiz, jint docId)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    doc_t *d = doc_find(r, docId);
    if (!d || !d->open || !can(PRI_DOC_CREATE)) {
        REFUSE();
    }
    d->saved = 1;
    ob_add(&ob, L_DOC, "onDocSavedOnServer", "(IZZ)V", docId, (jboolean) JNI_TRUE, (jboolean) JNI_TRUE);
    DONE();
}

FN(jobject, docGetCurrentDoc)(JNIEnv *env, jobject thiz)
{
    jobject o = NULL;
    (void) thiz;
    LOCK();
    doc_t *d = S.joined && S.room && S.room->cur_doc >= 0 ? doc_find(S.room, S.room->cur_doc) : NULL;
    if (d) {
        o = doc_obj(env, d);
    }
    UNLOCK();
    return o;
}

/* Reads an annotation object into a record. */
static int anno_read(JNIEnv *env, jobject o, anno_t *a)
{
    int i;
    memset(a, 0, sizeof(*a));
    a->type = mcall_int(env, o, "getType", "()I");
    a->id = mcall_long(env, o, "getId", "()J");
    a->owner = mcall_long(env, o, "getOwner", "()J");
    if (a->type == 16) {
        jobjectArray pts = mcall_obj(env, o, "getPoints", "()[Lcom/gensee/pdu/AnnoFPoint;");
        a->npts = pts ? (*env)->GetArrayLength(env, pts) : 0;
        a->pts = calloc((size_t) a->npts * 2 + 2, sizeof(short));
        for (i = 0; i < a->npts; i++) {
            jobject p = (*env)->GetObjectArrayElement(env, pts, i);
            a->pts[2 * i] = mcall_short(env, p, "getX");
            a->pts[2 * i + 1] = mcall_short(env, p, "getY");
            (*env)->DeleteLocalRef(env, p);
        }
        if (pts) {
            (*env)->DeleteLocalRef(env, pts);
        }
        a->color = mcall_int(env, o, "getColor", "()I");
        a->linesize = mcall_int(env, o, "getLinesize", "()I");
        a->highlight = mcall_bool(env, o, "isHighLight", "()Z");
        a->step = mcall_int(env, o, "getStepType", "()I");
    } else if (a->type == 1 || a->type == 9) {
        a->x = mcall_short(env, o, "getX");
        a->y = mcall_short(env, o, "getY");
        a->ptype = mcall_byte(env, o, "getPointerType");
    } else if (a->type == 3) {
        a->removed = mcall_long(env, o, "getRemovedId", "()J");
    } else {
        return 0;
    }
    return 1;
}

static void page_remove_annos(page_t *p, jlong id)
{
    int i, k = 0;
    for (i = 0; i < p->nannos; i++) {
        if (id == 0 || p->annos[i].id == id) {
            anno_free(&p->annos[i]);
        } else {
            p->annos[k++] = p->annos[i];
        }
    }
    p->nannos = k;
}

/* Annotations are kept per page for later joiners and go to the others in the room; the sender
 * shows its own. A new annotation without an id gets one (the client reads it back); a later step
 * of a stroke without an id belongs to the open stroke of its owner. */
FN(jboolean, docAddAnnotation)(JNIEnv *env, jobject thiz, jint docId, jint pageId, jobject anno)
{
    ENTER();
    anno_t a;
    int i;
    (void) thiz;
    if (!anno || !anno_read(env, anno, &a)) {
        RETURN_Z(0);
    }
    LOCK();
    doc_t *d = S.joined ? doc_find(S.room, docId) : NULL;
    page_t *p = d && d->open ? page_find(d, pageId) : NULL;
    if (!p) {
        UNLOCK();
        anno_free(&a);
        RETURN_Z(0);
    }
    if (a.type == 16 && a.step > 1 && a.id == 0) {
        for (i = p->nannos - 1; i >= 0 && !a.id; i--) {
            if (p->annos[i].type == 16 && p->annos[i].owner == a.owner) {
                a.id = p->annos[i].id;
            }
        }
    }
    if (a.id == 0) {
        a.id = S.room->next_anno++;
    }
    UNLOCK();
    fset_long(env, anno, "id", a.id);
    LOCK();
    p = S.joined && (d = doc_find(S.room, docId)) ? page_find(d, pageId) : NULL;
    if (!p) {
        anno_free(&a);
        REFUSE();
    }
    if (a.type == 3) {
        page_remove_annos(p, a.removed);
        anno_free(&a);
    } else if (a.type == 1 || a.type == 9) {
        anno_free(&p->pointer);
        p->pointer = a;
        p->has_pointer = 1;
    } else {
        GROW(p->annos, p->nannos);
        p->annos[p->nannos++] = a;
    }
    DONE();
}

FN(jboolean, docRemoveAnnotation)(JNIEnv *env, jobject thiz, jint docId, jint pageId, jobject anno)
{
    ENTER();
    anno_t a;
    (void) thiz;
    if (!anno || !anno_read(env, anno, &a)) {
        RETURN_Z(0);
    }
    anno_free(&a);
    LOCK();
    doc_t *d = S.joined ? doc_find(S.room, docId) : NULL;
    page_t *p = d && d->open ? page_find(d, pageId) : NULL;
    jlong id = a.type == 3 ? a.removed : a.id;
    if (!p || (id == 0 && a.type != 3)) {
        REFUSE();
    }
    page_remove_annos(p, id);
    DONE();
}

FN(jboolean, docRemoveAllAnnotation)(JNIEnv *env, jobject thiz, jint docId, jint pageId)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    doc_t *d = doc_find(r, docId);
    page_t *p = d && d->open ? page_find(d, pageId) : NULL;
    if (!p) {
        REFUSE();
    }
    page_remove_annos(p, 0);
    DONE();
}

/* ------------------------------------------------------------------------------------------ */
/* Q&A                                                                                          */

static void qa_send(JNIEnv *env, outbox_t *ob, const qa_q_t *q, int state, int staff_only)
{
    if (staff_only ? self_staff() : qa_visible(q)) {
        ob_add(ob, L_QA, "OnQaQuestion", "(Lcom/gensee/qa/QaQuestion;I)V", qa_obj(env, q), (jint) state);
    }
}

FN(jboolean, qaAddQuestion)(JNIEnv *env, jobject thiz, jstring question)
{
    ENTER();
    char *text = jdup(env, question);
    char id[32];
    (void) thiz;
    LOCK();
    if (!S.joined || !S.room || !*text || !S.room->qa_open) {
        UNLOCK();
        free(text);
        RETURN_Z(0);
    }
    room_t *r = S.room;
    user_t *me = self_user();
    GROW(r->qs, r->nqs);
    qa_q_t *q = &r->qs[r->nqs++];
    memset(q, 0, sizeof(*q));
    snprintf(id, sizeof(id), "q%d", ++r->next_q);
    q->id = xstrdup(id);
    q->content = text;
    q->owner_name = xstrdup(me->name);
    q->owner_id = me->id;
    q->serial = r->next_q;
    q->time = now_ms();
    q->tagged_name = xstrdup("");
    q->published = r->qa_auto_publish;
    q->pushed = r->qa_auto_push;
    qa_send(env, &ob, q, 0, 0);
    DONE();
}

/* Common part of the requests on one question: finds it, checks the privilege. */
#define QA_REQUEST(qid, bit)                                                                       \
    char *qid_c = jdup(env, qid);                                                                  \
    LOCK();                                                                                        \
    qa_q_t *q = S.joined && can(bit) ? qa_find(S.room, qid_c) : NULL;                              \
    free(qid_c);                                                                                   \
    if (!q) {                                                                                      \
        REFUSE();                                                                                  \
    }

FN(jboolean, qaAddAnswer)(JNIEnv *env, jobject thiz, jstring questionId, jstring answer)
{
    ENTER();
    char id[32];
    (void) thiz;
    QA_REQUEST(questionId, PRI_QA_REPLY);
    char *text = jdup(env, answer);
    if (!*text) {
        free(text);
        REFUSE();
    }
    user_t *me = self_user();
    GROW(q->ans, q->nans);
    qa_ans_t *a = &q->ans[q->nans++];
    snprintf(id, sizeof(id), "a%d", ++S.room->next_a);
    a->id = xstrdup(id);
    a->content = text;
    a->owner_name = xstrdup(me->name);
    a->owner_id = me->id;
    a->time = now_ms();
    qa_send(env, &ob, q, 1, 0);
    DONE();
}

FN(jboolean, qaPublish)(JNIEnv *env, jobject thiz, jstring questionId, jboolean status)
{
    ENTER();
    (void) thiz;
    QA_REQUEST(questionId, PRI_QA_PUBLISH);
    q->published = status ? 1 : 0;
    /* a withdrawn question still reaches everyone who had it */
    if (status) {
        qa_send(env, &ob, q, 2, 0);
    } else {
        ob_add(&ob, L_QA, "OnQaQuestion", "(Lcom/gensee/qa/QaQuestion;I)V", qa_obj(env, q), (jint) 3);
    }
    DONE();
}

FN(jboolean, qaPush2Panelist)(JNIEnv *env, jobject thiz, jstring questionId)
{
    ENTER();
    (void) thiz;
    QA_REQUEST(questionId, PRI_QA_DISPATCH);
    q->pushed = 1;
    qa_send(env, &ob, q, 4, 1);
    DONE();
}

FN(jboolean, qaAssign2Panelist)(JNIEnv *env, jobject thiz, jstring questionId, jlong userId)
{
    ENTER();
    (void) thiz;
    QA_REQUEST(questionId, PRI_QA_DISPATCH);
    user_t *u = room_user(S.room, userId);
    if (!u || !is_staff(u)) {
        REFUSE();
    }
    q->tagged_user = userId;
    xset(&q->tagged_name, u->name);
    qa_send(env, &ob, q, 5, 1);
    DONE();
}

/* m_bTaggedAudio bits: 1 to be answered by voice, 2 answered by voice, 4 answering by voice now. */
FN(jboolean, qaSetReplyByVoice)(JNIEnv *env, jobject thiz, jstring questionId, jboolean status)
{
    ENTER();
    (void) thiz;
    QA_REQUEST(questionId, PRI_QA_REPLY);
    q->tagged_audio = status ? (q->tagged_audio | 1) : (q->tagged_audio & ~1);
    qa_send(env, &ob, q, 6, 0);
    DONE();
}

FN(jboolean, qaNowReplyingByVoice)(JNIEnv *env, jobject thiz, jstring questionId, jboolean status)
{
    ENTER();
    (void) thiz;
    QA_REQUEST(questionId, PRI_QA_REPLY);
    q->tagged_audio = status ? (q->tagged_audio | 4) : ((q->tagged_audio & ~4) | 2);
    qa_send(env, &ob, q, 7, 0);
    DONE();
}

FN(jboolean, qaNowReplyingByText)(JNIEnv *env, jobject thiz, jstring questionId, jint length)
{
    ENTER();
    (void) thiz;
    (void) length;
    QA_REQUEST(questionId, PRI_QA_REPLY);
    qa_send(env, &ob, q, 8, 1);
    DONE();
}

/* Q&A settings: auto dispatch, auto publish, open (the third is what the app shows as Q&A on). */
FN(jboolean, qaSetState)(JNIEnv *env, jobject thiz, jboolean autoPush, jboolean autoPublish, jboolean qaOpen)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!can(PRI_QA_PUBLISH)) {
        REFUSE();
    }
    r->qa_auto_push = autoPush ? 1 : 0;
    r->qa_auto_publish = autoPublish ? 1 : 0;
    r->qa_open = qaOpen ? 1 : 0;
    ob_add(&ob, L_QA, "OnQaSettingUpdate", "(ZZZ)V", (jboolean) r->qa_auto_push, (jboolean) r->qa_auto_publish,
           (jboolean) r->qa_open);
    DONE();
}

/* The own client wants no earlier questions when it (re)joins. */
FN(void, qaHistoryOff)(JNIEnv *env, jobject thiz, jboolean trueOff)
{
    (void) env;
    (void) thiz;
    LOCK();
    S.qa_history_off = trueOff ? 1 : 0;
    UNLOCK();
}

/* ------------------------------------------------------------------------------------------ */
/* votes and cards                                                                              */

#define VOTE_SIG "(Lcom/gensee/vote/VoteGroup;J)V"

/* A new or changed vote of a host; the hosts and panelists get it. */
FN(jboolean, voteAdd)(JNIEnv *env, jobject thiz, jobject group)
{
    ENTER();
    char id[32];
    (void) thiz;
    jobject g = group ? vote_clone(env, group) : NULL;
    if (!g) {
        RETURN_Z(0);
    }
    char *gid = vote_id(env, g);
    LOCK();
    if (!S.joined || !S.room || !can(PRI_VOTE_CREATE_DEL)) {
        free(gid);
        REFUSE();
    }
    room_t *r = S.room;
    if (!*gid) {
        snprintf(id, sizeof(id), "vote%d", ++r->next_vote);
        jstring s = jstr(env, id);
        mcall_void(env, g, "setM_strId", "(Ljava/lang/String;)V", s);
        (*env)->DeleteLocalRef(env, s);
        xset(&gid, id);
    }
    vote_name_items(env, g);
    mcall_void(env, g, "setM_owner", "(J)V", self_id());
    int i = vote_index(env, r, gid);
    free(gid);
    if (i < 0) {
        GROW(r->votes, r->nvotes);
        i = r->nvotes++;
    } else {
        (*env)->DeleteGlobalRef(env, r->votes[i]);
    }
    r->votes[i] = (*env)->NewGlobalRef(env, g);
    ob_add(&ob, L_VOTE, "OnVoteAdd", VOTE_SIG, vote_clone(env, g), self_id());
    DONE();
}

/* Common part of the requests on one stored vote. */
#define VOTE_REQUEST(vid, bit)                                                                     \
    char *vid_c = jdup(env, vid);                                                                  \
    LOCK();                                                                                        \
    int vi = S.joined && S.room && can(bit) ? vote_index(env, S.room, vid_c) : -1;                 \
    free(vid_c);                                                                                   \
    if (vi < 0) {                                                                                  \
        REFUSE();                                                                                  \
    }                                                                                              \
    room_t *r = S.room;                                                                            \
    jobject g = r->votes[vi]

FN(jboolean, voteDel)(JNIEnv *env, jobject thiz, jstring voteId)
{
    ENTER();
    (void) thiz;
    VOTE_REQUEST(voteId, PRI_VOTE_CREATE_DEL);
    ob_add(&ob, L_VOTE, "OnVoteDel", VOTE_SIG, vote_clone(env, g), self_id());
    (*env)->DeleteGlobalRef(env, g);
    memmove(&r->votes[vi], &r->votes[vi + 1], sizeof(jobject) * (size_t) (r->nvotes - vi - 1));
    r->nvotes--;
    DONE();
}

FN(jboolean, votePublish)(JNIEnv *env, jobject thiz, jstring voteId, jboolean force)
{
    ENTER();
    (void) thiz;
    VOTE_REQUEST(voteId, PRI_VOTE_PUBLISH);
    mcall_void(env, g, "setM_bPublish", "(Z)V", (jboolean) JNI_TRUE);
    mcall_void(env, g, "setM_bForce", "(Z)V", force);
    ob_add(&ob, L_VOTE, "OnVotePublish", VOTE_SIG, vote_clone(env, g), self_id());
    DONE();
}

FN(jboolean, votePublishResult)(JNIEnv *env, jobject thiz, jstring voteId)
{
    ENTER();
    (void) thiz;
    VOTE_REQUEST(voteId, PRI_VOTE_PUBLISH_RESULT);
    mcall_void(env, g, "setM_bPublishResult", "(Z)V", (jboolean) JNI_TRUE);
    ob_add(&ob, L_VOTE, "OnVotePublishResult", VOTE_SIG, vote_clone(env, g), self_id());
    DONE();
}

FN(jboolean, voteDeadline)(JNIEnv *env, jobject thiz, jstring voteId)
{
    ENTER();
    (void) thiz;
    VOTE_REQUEST(voteId, PRI_VOTE_PUBLISH);
    mcall_void(env, g, "setM_bDeadline", "(Z)V", (jboolean) JNI_TRUE);
    ob_add(&ob, L_VOTE, "OnVoteDeadline", VOTE_SIG, vote_clone(env, g), self_id());
    DONE();
}

/* The own answers to a published, still open vote, once: the stored vote counts them and the
 * hosts and panelists get the new state. */
FN(jboolean, voteSubmit)(JNIEnv *env, jobject thiz, jobject group)
{
    ENTER();
    (void) thiz;
    if (!group) {
        RETURN_Z(0);
    }
    char *gid = vote_id(env, group);
    LOCK();
    int vi = S.joined && S.room && can(PRI_VOTE_VOTE) ? vote_index(env, S.room, gid) : -1;
    free(gid);
    if (vi < 0) {
        REFUSE();
    }
    jobject g = S.room->votes[vi];
    jlong me = self_id();
    if (!mcall_bool(env, g, "isM_bPublish", "()Z") || mcall_bool(env, g, "isM_bDeadline", "()Z")
        || has_user(env, g, me)) {
        REFUSE();
    }
    vote_apply_submit(env, g, group, me);
    if (self_staff()) {
        ob_add(&ob, L_VOTE, "OnVoteSubmit", VOTE_SIG, vote_clone(env, g), me);
    }
    DONE();
}

FN(jboolean, voteAddThirdUrl)(JNIEnv *env, jobject thiz, jstring url)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!can(PRI_VOTE_PUBLISH) || !url) {
        REFUSE();
    }
    ob_add(&ob, L_VOTE, "OnVotePostUrl", "(Ljava/lang/String;J)V", url, me->id);
    DONE();
}

FN(jobject, voteQuary)(JNIEnv *env, jobject thiz, jstring voteId)
{
    char *id = jdup(env, voteId);
    jobject o = NULL;
    (void) thiz;
    LOCK();
    int vi = S.joined && S.room ? vote_index(env, S.room, id) : -1;
    if (vi >= 0) {
        o = vote_clone(env, S.room->votes[vi]);
    }
    UNLOCK();
    free(id);
    return o;
}

/* Votes in the XML exchange format of the real server are not read or written here. */
FN(jboolean, voteImport)(JNIEnv *env, jobject thiz, jstring xml)
{
    (void) env;
    (void) thiz;
    (void) xml;
    return JNI_FALSE;
}

FN(jboolean, voteExport)(JNIEnv *env, jobject thiz, jstring path)
{
    (void) env;
    (void) thiz;
    (void) path;
    return JNI_FALSE;
}

/* A quiz card of a host goes to the others; items are numbered 1..n by the host. */
FN(jboolean, cardPublish)(JNIEnv *env, jobject thiz, jint type, jintArray itemIds, jobjectArray itemTexts,
                          jint timeout)
{
    ENTER();
    int i;
    (void) thiz;
    jsize n = itemIds ? (*env)->GetArrayLength(env, itemIds) : 0;
    if (n <= 0 || !itemTexts || (*env)->GetArrayLength(env, itemTexts) < n) {
        RETURN_Z(0);
    }
    NEED_JOINED();
    if (!can(PRI_VOTE_PUBLISH)) {
        REFUSE();
    }
    card_clear(r);
    r->card_active = 1;
    r->card_type = type;
    r->card_n = n;
    r->card_timeout = timeout;
    r->card_owner = me->id;
    r->card_ids = calloc((size_t) n, sizeof(int));
    r->card_counts = calloc((size_t) n, sizeof(int));
    r->card_texts = calloc((size_t) n, sizeof(char *));
    (*env)->GetIntArrayRegion(env, itemIds, 0, n, (jint *) r->card_ids);
    for (i = 0; i < n; i++) {
        jstring t = (*env)->GetObjectArrayElement(env, itemTexts, i);
        r->card_texts[i] = jdup(env, t);
        if (t) {
            (*env)->DeleteLocalRef(env, t);
        }
    }
    DONE();
}

/* The own answer (item ids) to the running card, once; it goes to the card's host. */
FN(jboolean, cardSubmit)(JNIEnv *env, jobject thiz, jintArray itemIds)
{
    ENTER();
    int i, k;
    (void) thiz;
    jsize n = itemIds ? (*env)->GetArrayLength(env, itemIds) : 0;
    NEED_JOINED();
    if (!r->card_active || r->card_owner == me->id || n <= 0) {
        REFUSE();
    }
    for (i = 0; i < r->ncard_users; i++) {
        if (r->card_users[i] == me->id) {
            REFUSE();
        }
    }
    jint *ids = (*env)->GetIntArrayElements(env, itemIds, NULL);
    for (i = 0; i < n; i++) {
        for (k = 0; k < r->card_n; k++) {
            if (r->card_ids[k] == ids[i]) {
                r->card_counts[k]++;
            }
        }
    }
    (*env)->ReleaseIntArrayElements(env, itemIds, ids, JNI_ABORT);
    GROW(r->card_users, r->ncard_users);
    r->card_users[r->ncard_users++] = me->id;
    r->card_submitted++;
    DONE();
}

/* The result to everyone: card type, how many answered, answers per item, and per item 1 when it
 * is among the right ones (what the card screen reads). */
FN(jboolean, cardPublishResult)(JNIEnv *env, jobject thiz, jintArray rightIds)
{
    ENTER();
    int i, k;
    (void) thiz;
    jsize n = rightIds ? (*env)->GetArrayLength(env, rightIds) : 0;
    NEED_JOINED();
    if (!r->card_active || r->card_owner != me->id) {
        REFUSE();
    }
    jint *right = n ? (*env)->GetIntArrayElements(env, rightIds, NULL) : NULL;
    jintArray counts = (*env)->NewIntArray(env, r->card_n);
    jintArray flags = (*env)->NewIntArray(env, r->card_n);
    for (k = 0; k < r->card_n; k++) {
        jint f = 0;
        for (i = 0; i < n; i++) {
            f |= right[i] == r->card_ids[k];
        }
        (*env)->SetIntArrayRegion(env, flags, k, 1, &f);
        (*env)->SetIntArrayRegion(env, counts, k, 1, (jint *) &r->card_counts[k]);
    }
    if (right) {
        (*env)->ReleaseIntArrayElements(env, rightIds, right, JNI_ABORT);
    }
    ob_add(&ob, L_VOTE, "onCardResultPublish", "(II[I[I)V", (jint) r->card_type, (jint) r->card_submitted,
           counts, flags);
    DONE();
}

FN(jboolean, cardEnd)(JNIEnv *env, jobject thiz)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    if (!r->card_active || r->card_owner != me->id) {
        REFUSE();
    }
    card_clear(r);
    ob_add(&ob, L_VOTE, "onCardEnd", "()V");
    DONE();
}

/* ------------------------------------------------------------------------------------------ */
/* praise and medals: accounts per room, type and user ("medal", "favour")                      */

#define PRAISE_NOT_SET 10304
#define PRAISE_NONE_LEFT 10305
#define PUI_SIG "(ILjava/lang/String;Lcom/gensee/praise/PraiseUserInfo;)V"

FN(jboolean, getPraiseInfo)(JNIEnv *env, jobject thiz, jstring type, jlong userId)
{
    ENTER();
    char *t = jdup(env, type);
    (void) thiz;
    LOCK();
    if (!S.joined || !S.room || !*t) {
        UNLOCK();
        free(t);
        RETURN_Z(0);
    }
    praise_t *p = praise_find(S.room, t, userId, 0);
    user_t *u = room_user(S.room, userId);
    const char *name = p ? p->name : u ? u->name : "";
    ob_add(&ob, L_PRAISE, "onGetPraiseInfo", PUI_SIG, (jint) (p && p->set ? 0 : PRAISE_NOT_SET), type,
           praise_user_obj(env, userId, name, p ? p->recv : 0, p ? p->remain : 0));
    UNLOCK();
    free(t);
    RETURN_Z(1);
}

FN(jboolean, setPraiseInfo)(JNIEnv *env, jobject thiz, jstring type, jint value)
{
    ENTER();
    char *t = jdup(env, type);
    (void) thiz;
    LOCK();
    if (!S.joined || !S.room || !*t) {
        UNLOCK();
        free(t);
        RETURN_Z(0);
    }
    praise_t *p = praise_find(S.room, t, self_id(), 1);
    p->remain = value;
    p->set = 1;
    ob_add(&ob, L_PRAISE, "onSetPraiseInfo", PUI_SIG, (jint) 0, type,
           praise_user_obj(env, p->user, p->name, p->recv, p->remain));
    UNLOCK();
    free(t);
    RETURN_Z(1);
}

/* One praise from the own account to a user in the room; everyone sees it given. */
FN(jboolean, sendPraise)(JNIEnv *env, jobject thiz, jstring type, jlong receiverId)
{
    ENTER();
    char *t = jdup(env, type);
    (void) thiz;
    LOCK();
    user_t *to = S.joined && S.room ? room_user(S.room, receiverId) : NULL;
    if (!to || !*t) {
        UNLOCK();
        free(t);
        RETURN_Z(0);
    }
    praise_t *me = praise_find(S.room, t, self_id(), 1);
    if (!me->set || me->remain <= 0) {
        ob_add(&ob, L_PRAISE, "onSendPraise", PUI_SIG, (jint) (me->set ? PRAISE_NONE_LEFT : PRAISE_NOT_SET), type,
               praise_user_obj(env, me->user, me->name, me->recv, me->remain));
    } else {
        praise_t *rcv = praise_find(S.room, t, receiverId, 1);
        me = praise_find(S.room, t, self_id(), 0); /* the table may have moved */
        me->remain--;
        rcv->recv++;
        jobject sender = praise_user_obj(env, me->user, me->name, me->recv, me->remain);
        ob_add(&ob, L_PRAISE, "onSendPraise", PUI_SIG, (jint) 0, type, sender);
        ob_add(&ob, L_PRAISE, "onSendPraiseNotify",
               "(Ljava/lang/String;ILcom/gensee/praise/PraiseUserInfo;Lcom/gensee/praise/PraiseUserInfo;Ljava/lang/String;)V",
               type, (jint) 0, sender, praise_user_obj(env, rcv->user, rcv->name, rcv->recv, rcv->remain), jstr(env, ""));
        if (receiverId == self_id()) {
            ob_add(&ob, L_PRAISE, "onGetPraiseTotal", "(ILjava/lang/String;I)V", (jint) 0, type, (jint) rcv->recv);
        }
    }
    UNLOCK();
    free(t);
    RETURN_Z(1);
}

FN(jboolean, getPraiseRecvList)(JNIEnv *env, jobject thiz, jstring type)
{
    ENTER();
    char *t = jdup(env, type);
    int i, k, n = 0;
    (void) thiz;
    LOCK();
    jclass c = cls(env, C_PRAISEINFO);
    if (!S.joined || !S.room || !*t || !c) {
        UNLOCK();
        free(t);
        RETURN_Z(0);
    }
    room_t *r = S.room;
    praise_t **sel = calloc((size_t) r->npraises + 1, sizeof(praise_t *));
    for (i = 0; i < r->npraises; i++) {
        if (!strcmp(r->praises[i].type, t) && r->praises[i].recv > 0) {
            for (k = n++; k > 0 && sel[k - 1]->recv < r->praises[i].recv; k--) {
                sel[k] = sel[k - 1];
            }
            sel[k] = &r->praises[i];
        }
    }
    jobjectArray arr = (*env)->NewObjectArray(env, n, c, NULL);
    jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "(JLjava/lang/String;I)V");
    for (i = 0; arr && ctor && i < n; i++) {
        jstring nm = jstr(env, sel[i]->name);
        jobject o = (*env)->NewObject(env, c, ctor, sel[i]->user, nm, (jint) sel[i]->recv);
        (*env)->SetObjectArrayElement(env, arr, i, o);
        (*env)->DeleteLocalRef(env, o);
        (*env)->DeleteLocalRef(env, nm);
    }
    free(sel);
    ob_add(&ob, L_PRAISE, "onGetPraiseRecvList", "(ILjava/lang/String;[Lcom/gensee/praise/PraiseInfo;)V", (jint) 0,
           type, arr);
    UNLOCK();
    free(t);
    RETURN_Z(1);
}

/* ------------------------------------------------------------------------------------------ */
/* file transfer: not served by this stand-in (no client registers for it)                      */

FN(jboolean, ftDownloadFile)(JNIEnv *env, jobject thiz, jint fileId, jstring path)
{
    (void) env;
    (void) thiz;
    (void) fileId;
    (void) path;
    return JNI_FALSE;
}

FN(jboolean, ftUploadFile)(JNIEnv *env, jobject thiz, jstring path)
{
    (void) env;
    (void) thiz;
    (void) path;
    return JNI_FALSE;
}

FN(jboolean, ftCancelDownload)(JNIEnv *env, jobject thiz, jint fileId)
{
    (void) env;
    (void) thiz;
    (void) fileId;
    return JNI_FALSE;
}

FN(jboolean, ftCancelUpload)(JNIEnv *env, jobject thiz, jint fileId)
{
    (void) env;
    (void) thiz;
    (void) fileId;
    return JNI_FALSE;
}

/* ------------------------------------------------------------------------------------------ */
/* server steps: the organizer's web console and the other parties of the room                  */
/*                                                                                              */
/* com.gensee.stub.EngineServer.step("ACTION ARGS") hands one act of another party to this       */
/* server. The step waits on the caller's thread; the next heartBeat applies it on the           */
/* GSHeartBeat thread (where every engine callback comes from), makes the callbacks the own      */
/* client would get from a real server, then hands back a one-line answer: "ok ..." or           */
/* "refused: why". Each action is a handler in the table at the end of this file:                */
/*   static void srv_ACTION(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)      */
/* called with the lock held and the own user joined in r; it changes r, queues callbacks with   */
/* ob_add (never calls Java itself) and writes its answer (SRV_ANSWER bytes) with srv_ok or      */
/* srv_refuse.                                                                                   */

#define SRV_ANSWER 512
#define SRV_WAIT_MS 5000

typedef void (*srv_fn)(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer);

static struct {
    char *line;
    char answer[SRV_ANSWER];
    int state; /* 0 idle, 1 queued, 2 answered */
} g_step;
static pthread_cond_t g_step_cond = PTHREAD_COND_INITIALIZER;

static void srv_ok(char *answer, const char *fmt, ...)
{
    va_list ap;
    int n = snprintf(answer, SRV_ANSWER, "ok ");
    va_start(ap, fmt);
    vsnprintf(answer + n, (size_t) (SRV_ANSWER - n), fmt, ap);
    va_end(ap);
}

static void srv_refuse(char *answer, const char *fmt, ...)
{
    va_list ap;
    int n = snprintf(answer, SRV_ANSWER, "refused: ");
    va_start(ap, fmt);
    vsnprintf(answer + n, (size_t) (SRV_ANSWER - n), fmt, ap);
    va_end(ap);
}

/* The next blank-separated word of *args ("" at the end); *args moves past it. */
static char *srv_word(char **args)
{
    char *p = *args, *w;
    while (*p == ' ') {
        p++;
    }
    w = p;
    while (*p && *p != ' ') {
        p++;
    }
    if (*p) {
        *p++ = 0;
    }
    while (*p == ' ') {
        p++;
    }
    *args = p;
    return w;
}

/* A user of the room by name (the own user too); NULL when there is none. */
static user_t *srv_user(room_t *r, const char *name)
{
    int i;
    for (i = 0; i < r->nusers; i++) {
        if (!strcmp(r->users[i].name, name)) {
            return &r->users[i];
        }
    }
    return NULL;
}

/* Another party of the room by name; refuses (and gives NULL) for none or the own user. */
static user_t *srv_other(room_t *r, const char *name, char *answer)
{
    user_t *u = *name ? srv_user(r, name) : NULL;
    if (!u) {
        srv_refuse(answer, "no user %s in the room", *name ? name : "(no name)");
    } else if (u->id == self_id()) {
        srv_refuse(answer, "%s is the own user", name);
        u = NULL;
    }
    return u;
}

static int srv_dispatch(JNIEnv *env, outbox_t *ob, room_t *r, const char *action, char *args, char *answer);

/* Runs a queued step (called by heartBeat on the GSHeartBeat thread, without the lock). */
static void srv_run(JNIEnv *env)
{
    char answer[SRV_ANSWER];
    outbox_t ob = {NULL, 0};
    LOCK();
    if (g_step.state != 1) {
        UNLOCK();
        return;
    }
    (*env)->PushLocalFrame(env, 64);
    char *args = g_step.line;
    char *action = srv_word(&args);
    answer[0] = 0;
    if (!*action) {
        srv_refuse(answer, "no action");
    } else if (!S.joined || !S.room) {
        srv_refuse(answer, "no room joined");
    } else if (!srv_dispatch(env, &ob, S.room, action, args, answer)) {
        srv_refuse(answer, "unknown action %s", action);
    }
    rt_log("server step %s: %s", action, answer);
    UNLOCK();
    ob_flush(env, &ob);
    (*env)->PopLocalFrame(env, NULL);
    LOCK();
    if (g_step.state == 1) {
        memcpy(g_step.answer, answer, sizeof(answer));
        g_step.state = 2;
        pthread_cond_broadcast(&g_step_cond);
    }
    UNLOCK();
}

JNIEXPORT jstring JNICALL Java_com_gensee_stub_EngineServer_step(JNIEnv *env, jclass clazz, jstring line)
{
    char answer[SRV_ANSWER];
    struct timespec until;
    (void) clazz;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_sec += SRV_WAIT_MS / 1000;
    LOCK();
    while (g_step.state != 0 && pthread_cond_timedwait(&g_step_cond, &g_lock, &until) == 0) {
    }
    if (g_step.state != 0) {
        snprintf(answer, sizeof(answer), "refused: another step is running");
    } else if (!S.handle) {
        snprintf(answer, sizeof(answer), "refused: no room joined");
    } else {
        g_step.line = jdup(env, line);
        g_step.state = 1;
        while (g_step.state == 1 && pthread_cond_timedwait(&g_step_cond, &g_lock, &until) == 0) {
        }
        if (g_step.state == 2) {
            memcpy(answer, g_step.answer, sizeof(answer));
        } else {
            snprintf(answer, sizeof(answer), "refused: the engine did not take the step (no heartbeat)");
        }
        free(g_step.line);
        g_step.line = NULL;
        g_step.state = 0;
        pthread_cond_broadcast(&g_step_cond);
    }
    UNLOCK();
    return jstr(env, answer);
}

/* ------------------------------------------------------------------------------------------ */
/* server steps: users, chat, Q&A, broadcast                                                    */

/* join NAME [attendee|panelist|host]: another party comes into the room. */
static void srv_join(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args), *role_s = srv_word(&args);
    int role = !*role_s || !strcmp(role_s, "attendee") ? ROLE_ATTENDEE
               : !strcmp(role_s, "panelist") ? ROLE_PANELIST : !strcmp(role_s, "host") ? ROLE_HOST : 0;
    user_t *u;
    if (!*name) {
        srv_refuse(answer, "join takes NAME [attendee|panelist|host]");
        return;
    }
    if (!role) {
        srv_refuse(answer, "unknown role %s", role_s);
        return;
    }
    if (srv_user(r, name)) {
        srv_refuse(answer, "%s is in the room already", name);
        return;
    }
    GROW(r->users, r->nusers);
    u = &r->users[r->nusers++];
    memset(u, 0, sizeof(*u));
    u->id = g_next_user_id++;
    u->name = xstrdup(name);
    u->role = role;
    u->pri = pri_of_role(role);
    u->status = ST_HAVE_AUDIO;
    u->client = 0;
    u->data = xstrdup("");
    u->order = r->next_order++;
    ob_add(ob, L_ROOM, "OnRoomUserJoin", "(Lcom/gensee/routine/UserInfo;)V", user_obj(env, u));
    srv_ok(answer, "%s joined as %s (id %lld)", name, *role_s ? role_s : "attendee", (long long) u->id);
}

/* leave NAME: another party goes. */
static void srv_leave(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args);
    user_t *u = srv_other(r, name, answer);
    jlong id;
    (void) env;
    if (!u) {
        return;
    }
    id = u->id;
    user_free(u);
    memmove(u, u + 1, sizeof(user_t) * (size_t) (r->nusers - (u - r->users) - 1));
    r->nusers--;
    ob_add(ob, L_ROOM, "OnRoomUserLeave", "(J)V", id);
    srv_ok(answer, "%s left", name);
}

/* chat NAME TEXT: that party's public line. */
static void srv_chat(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args);
    user_t *u = srv_other(r, name, answer);
    if (!u) {
        return;
    }
    if (!*args) {
        srv_refuse(answer, "chat takes NAME TEXT");
    } else if (!(u->pri & PRI_CHAT_PUBLIC) || !chat_allowed(r, u, 1)) {
        srv_refuse(answer, "%s may not chat in public now", name);
    } else {
        ob_add(ob, L_CHAT, "OnChatWithPublic", "(Lcom/gensee/routine/UserInfo;Ljava/lang/String;Ljava/lang/String;)V",
               user_obj(env, u), jstr(env, args), jstr(env, args));
        srv_ok(answer, "%s said in public: %s", name, args);
    }
}

/* private NAME TEXT: that party's private line to the own user. */
static void srv_private(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args);
    user_t *u = srv_other(r, name, answer);
    if (!u) {
        return;
    }
    if (!*args) {
        srv_refuse(answer, "private takes NAME TEXT");
    } else if (!(u->pri & PRI_CHAT_PRIVATE) || !chat_allowed(r, u, 0)) {
        srv_refuse(answer, "%s may not chat in private now", name);
    } else {
        ob_add(ob, L_CHAT, "OnChatWithPersion", "(Lcom/gensee/routine/UserInfo;Ljava/lang/String;Ljava/lang/String;)V",
               user_obj(env, u), jstr(env, args), jstr(env, args));
        srv_ok(answer, "%s said to %s: %s", name, self_user()->name, args);
    }
}

/* mute / unmute: the host closes or opens the own user's chat. */
static void srv_mute_set(JNIEnv *env, outbox_t *ob, char *answer, int mute)
{
    user_t *me = self_user();
    if (mute) {
        me->status |= ST_MUTE_CHAT;
    } else {
        me->status &= ~ST_MUTE_CHAT;
    }
    ob_add(ob, L_CHAT, "OnChatMyselfEnable", "(Z)V", (jboolean) !mute);
    send_user_update(env, ob, me, UF_STATUS);
    srv_ok(answer, "%s's chat %s", me->name, mute ? "muted" : "unmuted");
}

static void srv_mute(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    (void) r;
    (void) args;
    srv_mute_set(env, ob, answer, 1);
}

static void srv_unmute(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    (void) r;
    (void) args;
    srv_mute_set(env, ob, answer, 0);
}

/* chatmode none|all|public|private: the room's chat mode (room data chat.mode 0..3). */
static void srv_chatmode(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    static const char *MODES[] = {"none", "all", "public", "private"};
    char *m = srv_word(&args);
    int mode, i;
    for (mode = 0; mode < 4 && strcmp(MODES[mode], m); mode++) {
    }
    if (mode == 4) {
        srv_refuse(answer, "chatmode takes none|all|public|private");
        return;
    }
    for (i = 0; i < r->ndata && strcmp(r->data[i].key, "chat.mode"); i++) {
    }
    if (i == r->ndata) {
        GROW(r->data, r->ndata);
        r->data[r->ndata++].key = xstrdup("chat.mode");
    }
    r->data[i].val = mode;
    ob_add(ob, L_ROOM, "OnRoomData", "(Ljava/lang/String;J)V", jstr(env, "chat.mode"), (jlong) mode);
    srv_ok(answer, "chat mode %s (%d)", m, mode);
}

/* ask NAME TEXT: that party's question (the own user sees it once published, or as a host). */
static void srv_ask(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args);
    char id[32];
    user_t *u = srv_other(r, name, answer);
    qa_q_t *q;
    if (!u) {
        return;
    }
    if (!*args) {
        srv_refuse(answer, "ask takes NAME TEXT");
        return;
    }
    if (!r->qa_open) {
        srv_refuse(answer, "Q&A is closed");
        return;
    }
    GROW(r->qs, r->nqs);
    q = &r->qs[r->nqs++];
    memset(q, 0, sizeof(*q));
    snprintf(id, sizeof(id), "q%d", ++r->next_q);
    q->id = xstrdup(id);
    q->content = xstrdup(args);
    q->owner_name = xstrdup(u->name);
    q->owner_id = u->id;
    q->serial = r->next_q;
    q->time = now_ms();
    q->tagged_name = xstrdup("");
    q->published = r->qa_auto_publish;
    q->pushed = r->qa_auto_push;
    qa_send(env, ob, q, 0, 0);
    srv_ok(answer, "%s asked %s: %s", name, q->id, args);
}

/* A question by id, "last" for the newest; refuses for none. */
static qa_q_t *srv_question(room_t *r, const char *qid, char *answer)
{
    qa_q_t *q = !strcmp(qid, "last") ? (r->nqs ? &r->qs[r->nqs - 1] : NULL) : qa_find(r, qid);
    if (!q) {
        srv_refuse(answer, "no question %s", *qid ? qid : "(no id)");
    }
    return q;
}

/* answer NAME QID|last TEXT: a host or panelist in the room answers a question. */
static void srv_answer(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args), *qid = srv_word(&args);
    char id[32];
    user_t *u = srv_other(r, name, answer);
    qa_q_t *q;
    qa_ans_t *a;
    if (!u || !(q = srv_question(r, qid, answer))) {
        return;
    }
    if (!(u->pri & PRI_QA_REPLY)) {
        srv_refuse(answer, "%s may not answer questions", name);
        return;
    }
    if (!*args) {
        srv_refuse(answer, "answer takes NAME QID TEXT");
        return;
    }
    GROW(q->ans, q->nans);
    a = &q->ans[q->nans++];
    snprintf(id, sizeof(id), "a%d", ++r->next_a);
    a->id = xstrdup(id);
    a->content = xstrdup(args);
    a->owner_name = xstrdup(u->name);
    a->owner_id = u->id;
    a->time = now_ms();
    qa_send(env, ob, q, 1, 0);
    srv_ok(answer, "%s answered %s: %s", name, q->id, args);
}

/* publish NAME QID|last: a host in the room publishes a question to everyone. */
static void srv_publish(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args), *qid = srv_word(&args);
    user_t *u = srv_other(r, name, answer);
    qa_q_t *q;
    if (!u || !(q = srv_question(r, qid, answer))) {
        return;
    }
    if (!(u->pri & PRI_QA_PUBLISH)) {
        srv_refuse(answer, "%s may not publish questions", name);
        return;
    }
    q->published = 1;
    qa_send(env, ob, q, 2, 0);
    srv_ok(answer, "%s published %s", name, q->id);
}

/* broadcast TEXT: the organizer's notice to everyone in the room. */
static void srv_broadcast(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    (void) r;
    if (!*args) {
        srv_refuse(answer, "broadcast takes TEXT");
        return;
    }
    ob_add(ob, L_ROOM, "OnRoomBroadcastMsg", "(Ljava/lang/String;)V", jstr(env, args));
    srv_ok(answer, "broadcast: %s", args);
}

/* ------------------------------------------------------------------------------------------ */
/* server steps: votes, cards, lottery, roll call, envelopes, reward, praise, medals, mic/camera */

/* The organizer's web console acts under this id and name; it is not one of the room's users. */
#define SRV_ORGANIZER_ID 1LL
#define SRV_ORGANIZER "Organizer"

/* A new object of an app class by name (the classes of the steps' callbacks). */
static jobject srv_new(JNIEnv *env, const char *name)
{
    jclass c = (*env)->FindClass(env, name);
    jobject o = NULL;
    if (c) {
        jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "()V");
        o = ctor ? (*env)->NewObject(env, c, ctor) : NULL;
        (*env)->DeleteLocalRef(env, c);
    }
    check_exc(env, name);
    return o;
}

/* o.setter(text) with a text in standard UTF-8 (files). */
static void srv_set_text(JNIEnv *env, jobject o, const char *setter, const char *utf8)
{
    char *m = utf8_to_mutf8(env, utf8);
    jstring s = jstr(env, m);
    mcall_void(env, o, setter, "(Ljava/lang/String;)V", s);
    (*env)->DeleteLocalRef(env, s);
    free(m);
}

/* Appends item (of class cls_name) to a VoteGroup's questions or a VoteQuestion's answers. */
static void srv_append(JNIEnv *env, jobject to, const char *setter, const char *cls_name, jobject item)
{
    char sig[96];
    jclass c = (*env)->FindClass(env, cls_name);
    jobjectArray a = c ? (*env)->NewObjectArray(env, 1, c, item) : NULL;
    snprintf(sig, sizeof(sig), "([L%s;)V", cls_name);
    mcall_void(env, to, setter, sig, a);
    if (a) {
        (*env)->DeleteLocalRef(env, a);
    }
    if (c) {
        (*env)->DeleteLocalRef(env, c);
    }
}

/* Length of o.getM_users(), the users who answered a vote, a question or an option. */
static int srv_users(JNIEnv *env, jobject o)
{
    jlongArray a = mcall_obj(env, o, "getM_users", "()[J");
    int n = a ? (*env)->GetArrayLength(env, a) : 0;
    if (a) {
        (*env)->DeleteLocalRef(env, a);
    }
    return n;
}

/* vote FILE: the organizer publishes the vote written in FILE, a text file (example:
 * stubs/vote-example.txt): "title: TEXT", optionally "force: yes" (every question must be
 * answered), then the questions "single: TEXT", "multi: TEXT" or "text: TEXT", a choice question
 * followed by its options "- TEXT" ("- TEXT *" marks a right one); '#' starts a comment line. */
static void srv_vote(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *path = srv_word(&args), line[1024], title[256] = "", id[32];
    const char *bad = NULL;
    FILE *f = *path ? fopen(path, "r") : NULL;
    jobject g, q = NULL;
    int nq = 0, nopt = 0, choice = 0, n = 0;
    if (!f) {
        srv_refuse(answer, "vote takes a readable vote file (%s)", *path ? path : "none given");
        return;
    }
    g = srv_new(env, "com/gensee/vote/VoteGroup");
    while (!bad && fgets(line, sizeof(line), f)) {
        char *s = trim(line), *colon = strchr(s, ':');
        n++;
        if (!*s || *s == '#') {
            continue;
        }
        if (*s == '-') {
            char *t = trim(s + 1);
            int right = *t && t[strlen(t) - 1] == '*';
            if (!q || !choice) {
                bad = "an option outside a single or multi question";
                break;
            }
            if (right) {
                t[strlen(t) - 1] = 0;
                t = trim(t);
            }
            jobject a = srv_new(env, "com/gensee/vote/VoteAnswer");
            srv_set_text(env, a, "setM_strText", t);
            mcall_void(env, a, "setM_bCorrect", "(Z)V", (jboolean) right);
            srv_append(env, q, "setArrayAnswers", "com/gensee/vote/VoteAnswer", a);
            (*env)->DeleteLocalRef(env, a);
            nopt++;
            continue;
        }
        if (!colon) {
            bad = "neither \"key: text\" nor \"- option\"";
            break;
        }
        *colon = 0;
        char *key = trim(s), *val = trim(colon + 1);
        if (!strcmp(key, "title")) {
            snprintf(title, sizeof(title), "%s", val);
            srv_set_text(env, g, "setM_strText", val);
        } else if (!strcmp(key, "force")) {
            mcall_void(env, g, "setM_bForce", "(Z)V", (jboolean) !strcmp(val, "yes"));
        } else if (!strcmp(key, "single") || !strcmp(key, "multi") || !strcmp(key, "text")) {
            if (q && choice && !nopt) {
                bad = "the question before has no options";
                break;
            }
            if (q) {
                (*env)->DeleteLocalRef(env, q);
            }
            q = srv_new(env, "com/gensee/vote/VoteQuestion");
            srv_set_text(env, q, "setM_strType", key);
            srv_set_text(env, q, "setM_strText", val);
            srv_append(env, g, "setArrayQuestions", "com/gensee/vote/VoteQuestion", q);
            choice = strcmp(key, "text") != 0;
            nopt = 0;
            nq++;
        } else {
            bad = "an unknown key";
        }
    }
    fclose(f);
    if (bad) {
        srv_refuse(answer, "%s line %d: %s", path, n, bad);
        return;
    }
    if (!*title || !nq || (choice && !nopt)) {
        srv_refuse(answer, "%s: %s", path, !*title ? "no title" : !nq ? "no question" : "the last question has no options");
        return;
    }
    snprintf(id, sizeof(id), "vote%d", ++r->next_vote);
    srv_set_text(env, g, "setM_strId", id);
    vote_name_items(env, g);
    mcall_void(env, g, "setM_owner", "(J)V", SRV_ORGANIZER_ID);
    mcall_void(env, g, "setM_bPublish", "(Z)V", (jboolean) JNI_TRUE);
    GROW(r->votes, r->nvotes);
    r->votes[r->nvotes++] = (*env)->NewGlobalRef(env, g);
    ob_add(ob, L_VOTE, "OnVotePublish", VOTE_SIG, vote_clone(env, g), SRV_ORGANIZER_ID);
    srv_ok(answer, "vote %s published: %s (%d questions)", id, title, nq);
}

/* Index of the organizer's vote named by the next word of args, or of its last vote; -1 (and the
 * refusal) when there is none. */
static int srv_vote_index(JNIEnv *env, room_t *r, char **args, char *answer)
{
    char *id = srv_word(args);
    int i = *id ? vote_index(env, r, id) : r->nvotes - 1;
    while (!*id && i >= 0 && mcall_long(env, r->votes[i], "getM_owner", "()J") != SRV_ORGANIZER_ID) {
        i--;
    }
    if (i < 0 || mcall_long(env, r->votes[i], "getM_owner", "()J") != SRV_ORGANIZER_ID) {
        srv_refuse(answer, *id ? "no vote %s of the organizer" : "no vote of the organizer", id);
        return -1;
    }
    return i;
}

/* vote-result [ID]: the organizer publishes the result of its vote ID (default: its last one). */
static void srv_vote_result(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    int vi = srv_vote_index(env, r, &args, answer), i, j, len;
    char counts[SRV_ANSWER / 2];
    if (vi < 0) {
        return;
    }
    jobject g = r->votes[vi];
    char *id = vote_id(env, g);
    if (mcall_bool(env, g, "isM_bPublishResult", "()Z")) {
        srv_refuse(answer, "the result of %s is published already", id);
        free(id);
        return;
    }
    mcall_void(env, g, "setM_bPublishResult", "(Z)V", (jboolean) JNI_TRUE);
    ob_add(ob, L_VOTE, "OnVotePublishResult", VOTE_SIG, vote_clone(env, g), SRV_ORGANIZER_ID);
    /* what the console shows: per question the answers of each option, or of a text question */
    jobjectArray qs = mcall_obj(env, g, "getArrayQuestions", "()[Ljava/lang/Object;");
    jsize nq = qs ? (*env)->GetArrayLength(env, qs) : 0;
    len = snprintf(counts, sizeof(counts), "%d voted", srv_users(env, g));
    for (i = 0; i < nq && len < (int) sizeof(counts); i++) {
        jobject q = (*env)->GetObjectArrayElement(env, qs, i);
        jobjectArray as = mcall_obj(env, q, "getArrayAnswers", "()[Ljava/lang/Object;");
        jsize na = as ? (*env)->GetArrayLength(env, as) : 0;
        len += snprintf(counts + len, sizeof(counts) - (size_t) len, "; %d.", (int) i + 1);
        if (!na) {
            len += snprintf(counts + len, sizeof(counts) - (size_t) len, " %d answered", srv_users(env, q));
        }
        for (j = 0; j < na && len < (int) sizeof(counts); j++) {
            jobject a = (*env)->GetObjectArrayElement(env, as, j);
            len += snprintf(counts + len, sizeof(counts) - (size_t) len, "%s %c %d", j ? "," : "", 'A' + j,
                            srv_users(env, a));
            (*env)->DeleteLocalRef(env, a);
        }
        if (as) {
            (*env)->DeleteLocalRef(env, as);
        }
        (*env)->DeleteLocalRef(env, q);
    }
    if (qs) {
        (*env)->DeleteLocalRef(env, qs);
    }
    srv_ok(answer, "result of %s published: %s", id, counts);
    free(id);
}

/* vote-del [ID]: the organizer deletes its vote ID (default: its last one). */
static void srv_vote_del(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    int vi = srv_vote_index(env, r, &args, answer);
    if (vi < 0) {
        return;
    }
    jobject g = r->votes[vi];
    char *id = vote_id(env, g);
    ob_add(ob, L_VOTE, "OnVoteDel", VOTE_SIG, vote_clone(env, g), SRV_ORGANIZER_ID);
    (*env)->DeleteGlobalRef(env, g);
    memmove(&r->votes[vi], &r->votes[vi + 1], sizeof(jobject) * (size_t) (r->nvotes - vi - 1));
    r->nvotes--;
    srv_ok(answer, "%s deleted", id);
    free(id);
}

/* card N [multi]: the organizer publishes a quiz card with the options A.. of N (single choice
 * unless multi). */
static void srv_card(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *count = srv_word(&args), *kind = srv_word(&args);
    int n = atoi(count), i;
    if (n < 2 || n > 26 || (*kind && strcmp(kind, "multi"))) {
        srv_refuse(answer, "card takes an option count (2 to 26) and optionally multi");
        return;
    }
    card_clear(r);
    r->card_active = 1;
    r->card_type = *kind ? 2 : 1;
    r->card_n = n;
    r->card_timeout = 0;
    r->card_owner = SRV_ORGANIZER_ID;
    r->card_ids = calloc((size_t) n, sizeof(int));
    r->card_counts = calloc((size_t) n, sizeof(int));
    r->card_texts = calloc((size_t) n, sizeof(char *));
    for (i = 0; i < n; i++) {
        char letter[2] = {(char) ('A' + i), 0};
        r->card_ids[i] = i + 1;
        r->card_texts[i] = xstrdup(letter);
    }
    ob_add(ob, L_VOTE, "onCardPublish", "(Lcom/gensee/card/Card;)V", card_obj(env, r));
    srv_ok(answer, "card published: %d options, %s choice", n, *kind ? "multiple" : "single");
}

/* card-result [LETTERS]: the organizer publishes the result of its card, the right options given
 * by their letters (e.g. B or AC). */
static void srv_card_result(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char counts[SRV_ANSWER / 2], right[32] = "";
    int k, len = 0;
    const char *p;
    if (!r->card_active || r->card_owner != SRV_ORGANIZER_ID) {
        srv_refuse(answer, "no card of the organizer is running");
        return;
    }
    for (p = args; *p; p++) {
        int id = toupper((unsigned char) *p) - 'A' + 1;
        if (*p != ' ' && (id < 1 || id > r->card_n)) {
            srv_refuse(answer, "the card has no option %c", *p);
            return;
        }
    }
    jintArray jcounts = (*env)->NewIntArray(env, r->card_n);
    jintArray jflags = (*env)->NewIntArray(env, r->card_n);
    for (k = 0; k < r->card_n; k++) {
        jint f = 0;
        for (p = args; *p; p++) {
            f |= toupper((unsigned char) *p) - 'A' + 1 == r->card_ids[k];
        }
        if (f && strlen(right) < sizeof(right) - 1) {
            right[strlen(right)] = r->card_texts[k][0];
        }
        (*env)->SetIntArrayRegion(env, jflags, k, 1, &f);
        (*env)->SetIntArrayRegion(env, jcounts, k, 1, (jint *) &r->card_counts[k]);
        len += snprintf(counts + len, sizeof(counts) - (size_t) len, "%s%s %d", k ? ", " : "", r->card_texts[k],
                        r->card_counts[k]);
    }
    ob_add(ob, L_VOTE, "onCardResultPublish", "(II[I[I)V", (jint) r->card_type, (jint) r->card_submitted, jcounts,
           jflags);
    srv_ok(answer, "card result published: %d answered (%s), right: %s", r->card_submitted, counts,
           *right ? right : "none");
}

/* card-end: the organizer ends its card. */
static void srv_card_end(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    (void) env;
    (void) args;
    if (!r->card_active || r->card_owner != SRV_ORGANIZER_ID) {
        srv_refuse(answer, "no card of the organizer is running");
        return;
    }
    card_clear(r);
    ob_add(ob, L_VOTE, "onCardEnd", "()V");
    srv_ok(answer, "card ended");
}

/* One share of a red envelope: who grabbed how much (fen) and when. */
typedef struct {
    jlong user;
    char *name;
    int money;
    jlong time;
} srv_grab_t;

/* A red envelope of the organizer: its total (fen) and shares, what is left, the grabs. */
typedef struct {
    char id[16];
    char *wishes;
    int total, count, left_money, left;
    jlong time;
    srv_grab_t *grabs;
    int ngrabs;
} srv_hb_t;

/* What a user tipped in all (fen). */
typedef struct {
    jlong user;
    char *name;
    int amount;
} srv_tip_t;

/* What the server keeps beside a room for these steps (a table of their own, for every room the
 * steps reach): whether a lottery is drawing, whether a roll call was made, the red envelopes and
 * the tips. */
typedef struct {
    room_t *room;
    int lottery, rollcall;
    srv_hb_t *hbs;
    int nhbs;
    srv_tip_t *tips;
    int ntips, tip_total;
} srv_room_t;

static srv_room_t *g_srv_rooms;
static int g_srv_nrooms;

static srv_room_t *srv_room(room_t *r)
{
    int i;
    for (i = 0; i < g_srv_nrooms; i++) {
        if (g_srv_rooms[i].room == r) {
            return &g_srv_rooms[i];
        }
    }
    GROW(g_srv_rooms, g_srv_nrooms);
    memset(&g_srv_rooms[g_srv_nrooms], 0, sizeof(srv_room_t));
    g_srv_rooms[g_srv_nrooms].room = r;
    return &g_srv_rooms[g_srv_nrooms++];
}

/* lottery-begin: the organizer starts drawing a lottery. */
static void srv_lottery_begin(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    srv_room_t *sr = srv_room(r);
    (void) args;
    if (sr->lottery) {
        srv_refuse(answer, "a lottery is drawing already");
        return;
    }
    sr->lottery = 1;
    ob_add(ob, L_ROOM, "OnLottery", "(BLjava/lang/String;)V", (jbyte) 1, jstr(env, ""));
    srv_ok(answer, "lottery drawing");
}

/* lottery-end NAME...: the organizer ends the drawing with these users of the room as winners. */
static void srv_lottery_end(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    srv_room_t *sr = srv_room(r);
    char names[SRV_ANSWER / 2] = "", *name;
    int len = 0;
    if (!sr->lottery) {
        srv_refuse(answer, "no lottery is drawing");
        return;
    }
    while (*(name = srv_word(&args))) {
        if (!srv_user(r, name)) {
            srv_refuse(answer, "no user %s in the room", name);
            return;
        }
        len += snprintf(names + len, sizeof(names) - (size_t) len, "%s%s", len ? "\r\n" : "", name);
    }
    if (!len) {
        srv_refuse(answer, "lottery-end takes the winners' names");
        return;
    }
    sr->lottery = 0;
    ob_add(ob, L_ROOM, "OnLottery", "(BLjava/lang/String;)V", (jbyte) 2, jstr(env, names));
    for (name = names; (name = strstr(name, "\r\n")); ) {
        memcpy(name, ", ", 2);
    }
    srv_ok(answer, "lottery winners: %s", names);
}

/* rollcall SECONDS: the organizer calls the roll for that many seconds. */
static void srv_rollcall(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    int seconds = atoi(srv_word(&args)), i;
    (void) env;
    if (seconds <= 0) {
        srv_refuse(answer, "rollcall takes the seconds it runs");
        return;
    }
    if (r->rc_active && now_ms() < r->rc_deadline) {
        srv_refuse(answer, "a roll call is running");
        return;
    }
    for (i = 0; i < r->nusers; i++) {
        r->users[i].status &= ~ST_ROLLCALL1;
    }
    r->rc_active = 1;
    r->rc_owner = SRV_ORGANIZER_ID;
    r->rc_deadline = now_ms() + (long long) seconds * 1000;
    srv_room(r)->rollcall = 1;
    ob_add(ob, L_ROOM, "OnRoomRollcall", "(I)V", (jint) seconds);
    srv_ok(answer, "roll call for %d s", seconds);
}

/* rollcall-result: who checked in at the organizer's last roll call and who did not. */
static void srv_rollcall_result(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char in[SRV_ANSWER / 3] = "", out[SRV_ANSWER / 3] = "";
    int i, lin = 0, lout = 0;
    (void) env;
    (void) ob;
    (void) args;
    if (!srv_room(r)->rollcall) {
        srv_refuse(answer, "no roll call yet");
        return;
    }
    for (i = 0; i < r->nusers; i++) {
        if (r->users[i].status & ST_ROLLCALL1) {
            lin += snprintf(in + lin, sizeof(in) - (size_t) lin, "%s%s", lin ? ", " : "", r->users[i].name);
        } else {
            lout += snprintf(out + lout, sizeof(out) - (size_t) lout, "%s%s", lout ? ", " : "", r->users[i].name);
        }
    }
    srv_ok(answer, "roll call %s; checked in: %s; missed: %s", now_ms() < r->rc_deadline ? "running" : "over",
           lin ? in : "nobody", lout ? out : "nobody");
}

/* An amount in yuan ("5", "0.5", "12.30") in fen; 0 when it is none. */
static int srv_fen(const char *yuan)
{
    char *end;
    double v = strtod(yuan, &end);
    return *yuan && !*end && v > 0 && v < 1e7 ? (int) (v * 100 + 0.5) : 0;
}

static srv_hb_t *srv_hb_find(srv_room_t *sr, const char *id)
{
    int i;
    for (i = 0; i < sr->nhbs; i++) {
        if (!strcmp(sr->hbs[i].id, id)) {
            return &sr->hbs[i];
        }
    }
    return NULL;
}

static jobject srv_hb_obj(JNIEnv *env, const srv_hb_t *h)
{
    jobject o = new_obj(env, C_HONGBAOINFO);
    fset_str(env, o, "id", h->id);
    fset_long(env, o, "userId", SRV_ORGANIZER_ID);
    fset_str(env, o, "userName", SRV_ORGANIZER);
    fset_str(env, o, "wishes", h->wishes);
    fset_int(env, o, "totalMoney", h->total);
    fset_int(env, o, "count", h->count);
    fset_int(env, o, "remainCount", h->left);
    fset_int(env, o, "type", 0);
    fset_long(env, o, "time", h->time);
    return o;
}

static jobject srv_grab_obj(JNIEnv *env, const srv_grab_t *g)
{
    jobject o = new_obj(env, C_GRABINFO);
    fset_long(env, o, "userId", g->user);
    fset_str(env, o, "userName", g->name);
    fset_int(env, o, "money", g->money);
    fset_long(env, o, "time", g->time);
    return o;
}

/* A grab of envelope h by user u: 0 with a share (a random split: between 1 fen and twice the mean
 * of what is left, so that every share left keeps 1 fen; the last share takes the rest), 1 when
 * none is left, 2 when u has its share already. */
static int srv_hb_grab(srv_hb_t *h, const user_t *u)
{
    int i, money;
    for (i = 0; i < h->ngrabs; i++) {
        if (h->grabs[i].user == u->id) {
            return 2;
        }
    }
    if (!h->left) {
        return 1;
    }
    if (h->left == 1) {
        money = h->left_money;
    } else {
        int max = h->left_money / h->left * 2;
        if (max > h->left_money - (h->left - 1)) {
            max = h->left_money - (h->left - 1);
        }
        money = 1 + rand() % max;
    }
    h->left_money -= money;
    h->left--;
    GROW(h->grabs, h->ngrabs);
    h->grabs[h->ngrabs].user = u->id;
    h->grabs[h->ngrabs].name = xstrdup(u->name);
    h->grabs[h->ngrabs].money = money;
    h->grabs[h->ngrabs].time = now_ms();
    h->ngrabs++;
    return 0;
}

/* hongbao TOTAL COUNT [WISHES]: the organizer sends a red envelope of TOTAL yuan in COUNT shares. */
static void srv_hongbao(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    srv_room_t *sr = srv_room(r);
    char *total_s = srv_word(&args);
    int total = srv_fen(total_s), count = atoi(srv_word(&args));
    srv_hb_t *h;
    if (!total || count <= 0 || total < count) {
        srv_refuse(answer, "hongbao takes TOTAL (yuan, at least 0.01 a share) COUNT [WISHES]");
        return;
    }
    if (!sr->nhbs) {
        srand((unsigned) now_ms());
    }
    GROW(sr->hbs, sr->nhbs);
    h = &sr->hbs[sr->nhbs];
    memset(h, 0, sizeof(*h));
    snprintf(h->id, sizeof(h->id), "hb%d", ++sr->nhbs);
    h->wishes = xstrdup(args);
    h->total = h->left_money = total;
    h->count = h->left = count;
    h->time = now_ms();
    ob_add(ob, L_HONGBAO, "onHongbaoComingNotify", "(Lcom/gensee/hongbao/HongbaoInfo;)V", srv_hb_obj(env, h));
    srv_ok(answer, "red envelope %s sent: %d.%02d yuan in %d shares", h->id, total / 100, total % 100, count);
}

/* grab NAME [ID]: another party grabs a share of the envelope ID (default: the last one). */
static void srv_grab(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    srv_room_t *sr = srv_room(r);
    user_t *u = srv_other(r, srv_word(&args), answer);
    char *id = srv_word(&args);
    srv_hb_t *h = !*id ? (sr->nhbs ? &sr->hbs[sr->nhbs - 1] : NULL) : srv_hb_find(sr, id);
    int code;
    if (!u) {
        return;
    }
    if (!h) {
        srv_refuse(answer, *id ? "no red envelope %s" : "no red envelope", id);
        return;
    }
    code = srv_hb_grab(h, u);
    if (code) {
        srv_refuse(answer, code == 1 ? "%s: all taken" : "%s has a share of %s already", code == 1 ? h->id : u->name,
                   h->id);
        return;
    }
    srv_grab_t *g = &h->grabs[h->ngrabs - 1];
    ob_add(ob, L_HONGBAO, "onHongbaoGrabbedNotify", "(Ljava/lang/String;Lcom/gensee/hongbao/GrabInfo;I)V",
           jstr(env, h->id), srv_grab_obj(env, g), (jint) 0);
    srv_ok(answer, "%s grabbed %d.%02d yuan of %s (%d shares left)", u->name, g->money / 100, g->money % 100, h->id,
           h->left);
}

/* tip NAME AMOUNT [COMMENT]: another party tips AMOUNT yuan (to the user on the rostrum, if any). */
static void srv_tip(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    srv_room_t *sr = srv_room(r);
    user_t *u = srv_other(r, srv_word(&args), answer), *to = NULL;
    int amount = srv_fen(srv_word(&args)), i;
    if (!u) {
        return;
    }
    if (!amount) {
        srv_refuse(answer, "tip takes NAME AMOUNT (yuan) [COMMENT]");
        return;
    }
    for (i = 0; i < r->ndata; i++) {
        if (!strcmp(r->data[i].key, "user.rostrum")) {
            to = room_user(r, r->data[i].val);
        }
    }
    for (i = 0; i < sr->ntips && sr->tips[i].user != u->id; i++) {
    }
    if (i == sr->ntips) {
        GROW(sr->tips, sr->ntips);
        sr->tips[i].user = u->id;
        sr->tips[i].name = xstrdup(u->name);
        sr->tips[i].amount = 0;
        sr->ntips++;
    }
    sr->tips[i].amount += amount;
    sr->tip_total += amount;
    jobject res = srv_new(env, "com/gensee/entity/RewardResult");
    srv_set_text(env, res, "setMsgType", "tip");
    mcall_void(env, res, "setAmount", "(J)V", (jlong) amount);
    mcall_void(env, res, "setTotal", "(J)V", (jlong) sr->tip_total);
    mcall_void(env, res, "setTime", "(J)V", (jlong) now_ms());
    mcall_void(env, res, "setUserId", "(J)V", u->id);
    mcall_void(env, res, "setName", "(Ljava/lang/String;)V", jstr(env, u->name));
    mcall_void(env, res, "setReceiverId", "(J)V", to ? to->id : (jlong) 0);
    mcall_void(env, res, "setReceiver", "(Ljava/lang/String;)V", jstr(env, to ? to->name : ""));
    mcall_void(env, res, "setComment", "(Ljava/lang/String;)V", jstr(env, args));
    ob_add(ob, L_TIP, "onTipNotify", "(Lcom/gensee/entity/RewardResult;I)V", res, (jint) sr->tip_total);
    srv_ok(answer, "%s tipped %d.%02d yuan (total %d.%02d yuan)", u->name, amount / 100, amount % 100,
           sr->tip_total / 100, sr->tip_total % 100);
}

/* The own client's requests on envelopes and tips, answered from what the steps keep. */

FN(jboolean, hongbaoQueryHongbaoList)(JNIEnv *env, jobject thiz)
{
    ENTER();
    int i;
    (void) thiz;
    NEED_JOINED();
    srv_room_t *sr = srv_room(r);
    jobjectArray arr = (*env)->NewObjectArray(env, sr->nhbs, cls(env, C_HONGBAOINFO), NULL);
    for (i = 0; arr && i < sr->nhbs; i++) {
        jobject o = srv_hb_obj(env, &sr->hbs[i]);
        (*env)->SetObjectArrayElement(env, arr, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    ob_add(&ob, L_HONGBAO, "onHongbaoQueryHongbaoList", "([Lcom/gensee/hongbao/HongbaoInfo;)V", arr);
    DONE();
}

/* A grab by the own user: its share (0) or none (1 none left or no such envelope, 2 grabbed
 * already); a share is told to everyone in the room. */
FN(jboolean, hongbaoGrabHongbao)(JNIEnv *env, jobject thiz, jstring hongbaoId)
{
    ENTER();
    char *id = jdup(env, hongbaoId);
    (void) thiz;
    LOCK();
    if (!S.joined || !S.room) {
        UNLOCK();
        free(id);
        RETURN_Z(0);
    }
    srv_hb_t *h = srv_hb_find(srv_room(S.room), id);
    int code = h ? srv_hb_grab(h, self_user()) : 1;
    ob_add(&ob, L_HONGBAO, "onHongbaoGrabHongbao", "(ILjava/lang/String;I)V", (jint) code, hongbaoId,
           (jint) (code ? 0 : h->grabs[h->ngrabs - 1].money));
    if (!code) {
        ob_add(&ob, L_HONGBAO, "onHongbaoGrabbedNotify", "(Ljava/lang/String;Lcom/gensee/hongbao/GrabInfo;I)V",
               hongbaoId, srv_grab_obj(env, &h->grabs[h->ngrabs - 1]), (jint) 0);
    }
    UNLOCK();
    free(id);
    RETURN_Z(1);
}

FN(jboolean, hongbaoQueryHongbaoGrabList)(JNIEnv *env, jobject thiz, jstring hongbaoId)
{
    ENTER();
    char *id = jdup(env, hongbaoId);
    int i;
    (void) thiz;
    LOCK();
    if (!S.joined || !S.room) {
        UNLOCK();
        free(id);
        RETURN_Z(0);
    }
    srv_hb_t *h = srv_hb_find(srv_room(S.room), id);
    jobjectArray arr = (*env)->NewObjectArray(env, h ? h->ngrabs : 0, cls(env, C_GRABINFO), NULL);
    for (i = 0; arr && h && i < h->ngrabs; i++) {
        jobject o = srv_grab_obj(env, &h->grabs[i]);
        (*env)->SetObjectArrayElement(env, arr, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    ob_add(&ob, L_HONGBAO, "onHongbaoQueryHongbaoGrabList", "(Ljava/lang/String;[Lcom/gensee/hongbao/GrabInfo;)V",
           hongbaoId, arr);
    UNLOCK();
    free(id);
    RETURN_Z(1);
}

/* The shares the own user got, the latest first. */
FN(jboolean, hongbaoQuerySelfGrabList)(JNIEnv *env, jobject thiz)
{
    ENTER();
    int i, j, n = 0;
    (void) thiz;
    NEED_JOINED();
    srv_room_t *sr = srv_room(r);
    for (i = 0; i < sr->nhbs; i++) {
        for (j = 0; j < sr->hbs[i].ngrabs; j++) {
            n += sr->hbs[i].grabs[j].user == me->id;
        }
    }
    jobjectArray arr = (*env)->NewObjectArray(env, n, cls(env, C_USERGRAB), NULL);
    for (i = sr->nhbs - 1; arr && i >= 0; i--) {
        for (j = 0; j < sr->hbs[i].ngrabs; j++) {
            if (sr->hbs[i].grabs[j].user == me->id) {
                jobject o = new_obj(env, C_USERGRAB);
                fset_str(env, o, "hongbaoId", sr->hbs[i].id);
                fset_long(env, o, "senderId", SRV_ORGANIZER_ID);
                fset_str(env, o, "senderName", SRV_ORGANIZER);
                fset_int(env, o, "money", sr->hbs[i].grabs[j].money);
                fset_long(env, o, "time", sr->hbs[i].grabs[j].time);
                (*env)->SetObjectArrayElement(env, arr, --n, o);
                (*env)->DeleteLocalRef(env, o);
            }
        }
    }
    ob_add(&ob, L_HONGBAO, "onHongbaoQuerySelfGrabList", "([Lcom/gensee/hongbao/UserGrabInfo;)V", arr);
    DONE();
}

FN(jboolean, tipQueryTotalAmount)(JNIEnv *env, jobject thiz)
{
    ENTER();
    (void) thiz;
    NEED_JOINED();
    ob_add(&ob, L_TIP, "onTipQueryTotalAmount", "(II)V", (jint) 0, (jint) srv_room(r)->tip_total);
    DONE();
}

/* Who tipped most first. */
FN(jboolean, tipQueryTopList)(JNIEnv *env, jobject thiz)
{
    ENTER();
    int i, k;
    (void) thiz;
    NEED_JOINED();
    srv_room_t *sr = srv_room(r);
    srv_tip_t **sel = calloc((size_t) sr->ntips + 1, sizeof(srv_tip_t *));
    for (i = 0; i < sr->ntips; i++) {
        for (k = i; k > 0 && sel[k - 1]->amount < sr->tips[i].amount; k--) {
            sel[k] = sel[k - 1];
        }
        sel[k] = &sr->tips[i];
    }
    jobjectArray arr = (*env)->NewObjectArray(env, sr->ntips, cls(env, C_TIPINFO), NULL);
    for (i = 0; arr && i < sr->ntips; i++) {
        jobject o = new_obj(env, C_TIPINFO);
        fset_long(env, o, "userId", sel[i]->user);
        fset_str(env, o, "userName", sel[i]->name);
        fset_int(env, o, "amount", sel[i]->amount);
        (*env)->SetObjectArrayElement(env, arr, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    free(sel);
    ob_add(&ob, L_TIP, "onTipQueryTopList", "(I[Lcom/gensee/hongbao/TipInfo;)V", (jint) 0, arr);
    DONE();
}

/* Sets room data KEY (as roomSetData keeps it); everyone gets OnRoomData. */
static void srv_room_data(JNIEnv *env, outbox_t *ob, room_t *r, const char *key, jlong value)
{
    int i;
    for (i = 0; i < r->ndata && strcmp(r->data[i].key, key); i++) {
    }
    if (i == r->ndata) {
        GROW(r->data, r->ndata);
        r->data[r->ndata].key = xstrdup(key);
        r->ndata++;
    }
    r->data[i].val = value;
    ob_add(ob, L_ROOM, "OnRoomData", "(Ljava/lang/String;J)V", jstr(env, key), value);
}

/* rostrum NAME|-: the organizer puts that user on the rostrum (user.rostrum), or nobody. */
static void srv_rostrum(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args);
    user_t *u = strcmp(name, "-") ? srv_user(r, name) : NULL;
    if (!u && strcmp(name, "-")) {
        srv_refuse(answer, *name ? "no user %s in the room" : "rostrum takes NAME or -", name);
        return;
    }
    srv_room_data(env, ob, r, "user.rostrum", u ? u->id : 0);
    srv_ok(answer, u ? "%s is on the rostrum" : "nobody is on the rostrum", name);
}

/* likes N: the organizer gives the own user N likes to give. */
static void srv_likes(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *count = srv_word(&args);
    int n = atoi(count);
    praise_t *p;
    if (n <= 0) {
        srv_refuse(answer, "likes takes a count");
        return;
    }
    p = praise_find(r, "favour", self_id(), 1);
    p->remain = n;
    p->set = 1;
    ob_add(ob, L_PRAISE, "onGetPraiseInfo", PUI_SIG, (jint) 0, jstr(env, "favour"),
           praise_user_obj(env, p->user, p->name, p->recv, p->remain));
    srv_ok(answer, "%s has %d likes to give", self_user()->name, n);
}

/* The organizer gives a like ("favour") or a medal to the user named by args; everyone sees it. */
static void srv_give(JNIEnv *env, outbox_t *ob, room_t *r, const char *type, char *args, char *answer)
{
    char *name = srv_word(&args);
    user_t *u = srv_user(r, name);
    praise_t *p;
    if (!u) {
        srv_refuse(answer, "no user %s in the room", *name ? name : "(no name)");
        return;
    }
    p = praise_find(r, type, u->id, 1);
    p->recv++;
    ob_add(ob, L_PRAISE, "onSendPraiseNotify",
           "(Ljava/lang/String;ILcom/gensee/praise/PraiseUserInfo;Lcom/gensee/praise/PraiseUserInfo;Ljava/lang/String;)V",
           jstr(env, type), (jint) 0, praise_user_obj(env, SRV_ORGANIZER_ID, SRV_ORGANIZER, 0, 0),
           praise_user_obj(env, p->user, p->name, p->recv, p->remain), jstr(env, ""));
    if (u->id == self_id()) {
        ob_add(ob, L_PRAISE, "onGetPraiseTotal", "(ILjava/lang/String;I)V", (jint) 0, jstr(env, type), (jint) p->recv);
    }
    srv_ok(answer, "the organizer gave %s a %s (%d in all)", name, !strcmp(type, "medal") ? "medal" : "like", p->recv);
}

/* praise NAME: the organizer likes that user. */
static void srv_praise(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    srv_give(env, ob, r, "favour", args, answer);
}

/* medal NAME: the organizer gives that user a medal. */
static void srv_medal(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    srv_give(env, ob, r, "medal", args, answer);
}

/* open-mic / close-mic: the host opens or closes the own user's mic; the own client's engine
 * takes the request (it accepts the invitation) as it takes its own audioOpenMic. */
static void srv_mic(JNIEnv *env, outbox_t *ob, int open, char *answer)
{
    user_t *me = self_user();
    if (S.mic_open == open) {
        srv_refuse(answer, "%s's mic is %s already", me->name, open ? "open" : "closed");
        return;
    }
    mic_set(env, ob, me, open);
    srv_ok(answer, "the host %s %s's mic", open ? "opened" : "closed", me->name);
}

static void srv_open_mic(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    (void) r;
    (void) args;
    srv_mic(env, ob, 1, answer);
}

static void srv_close_mic(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    (void) r;
    (void) args;
    srv_mic(env, ob, 0, answer);
}

/* open-camera / close-camera: the host opens or closes the own user's camera. The own client's
 * engine does it as for videoOpenCamera: it asks the app to capture, a call made outside the lock,
 * so the step lets go of the lock for it (other requests of the own client wait on this thread). */
static void srv_camera(JNIEnv *env, int open, char *answer)
{
    char name[128];
    jboolean done;
    snprintf(name, sizeof(name), "%s", self_user()->name);
    if (S.camera_open == open) {
        srv_refuse(answer, "%s's camera is %s already", name, open ? "open" : "closed");
        return;
    }
    if (open && S.cameras <= 0) {
        srv_refuse(answer, "%s has no camera", name);
        return;
    }
    UNLOCK();
    done = open ? camera_open(env) : camera_close(env);
    LOCK();
    if (!done || S.camera_open != open) {
        srv_refuse(answer, "%s's camera did not %s", name, open ? "open" : "close");
        return;
    }
    srv_ok(answer, "the host %s %s's camera", open ? "opened" : "closed", name);
}

static void srv_open_camera(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    (void) ob;
    (void) r;
    (void) args;
    srv_camera(env, 1, answer);
}

static void srv_close_camera(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    (void) ob;
    (void) r;
    (void) args;
    srv_camera(env, 0, answer);
}

/* hand-down: the host lowers the own user's raised hand. */
static void srv_hand_down(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    user_t *me = self_user();
    (void) r;
    (void) args;
    if (!(me->status & ST_HANDUP)) {
        srv_refuse(answer, "%s's hand is not up", me->name);
        return;
    }
    me->status &= ~ST_HANDUP;
    ob_add(ob, L_ROOM, "OnRoomHanddown", "(J)V", me->id);
    send_user_update(env, ob, me, UF_STATUS);
    srv_ok(answer, "the host lowered %s's hand", me->name);
}


/* ------------------------------------------------------------------------------------------ */
/* server steps: media (video, documents, screen share, live on demand, upgrade, live status)  */
/*                                                                                              */
/* Other parties' cameras, screen shares and recorded videos send the frames this stand-in      */
/* draws (RGB 565, what the app's video views take): colour bars for a camera (turned by the     */
/* user's id, so two cameras differ), a window on a desk for a share, rings for a recorded      */
/* video. The pictures are still and stream at a low rate (srv_media_frames, on the heartbeat):  */
/* a source's frame goes to the own client while it displays the source, at once on a new        */
/* display request; a share's frame goes to everyone while the share runs. The section also has  */
/* the class seats (user.asker*) and the server's network report.                                */

#define SRV_FW 320
#define SRV_FH 240
#define SRV_FRAME_MS 400
#define SRV_CAMERA 1
#define SRV_SHARE 2
#define SRV_LOD 3

/* displayed sources (user ids) that have had a frame since they were displayed; the next frames */
static struct {
    jlong *sent;
    int nsent;
    long long next;
} g_media;

static jbyteArray srv_frame(JNIEnv *env, int kind, jlong id)
{
    static const unsigned short bars[8] = {0xFFFF, 0xFFE0, 0x07FF, 0x07E0, 0xF81F, 0xF800, 0x001F, 0x0000};
    unsigned char *f = malloc(SRV_FW * SRV_FH * 2);
    int x, y;
    for (y = 0; y < SRV_FH; y++) {
        for (x = 0; x < SRV_FW; x++) {
            int dx = x - SRV_FW / 2, dy = y - SRV_FH / 2;
            unsigned short c;
            if (kind == SRV_CAMERA) {
                c = bars[(x * 8 / SRV_FW + (int) (id % 8)) % 8];
            } else if (kind == SRV_LOD) {
                c = (dx * dx + dy * dy) / 600 % 2 ? 0xFD20 : 0x0010;
            } else if (x < 24 || x >= SRV_FW - 24 || y < 20 || y >= SRV_FH - 20) {
                c = 0x4A69; /* the desk */
            } else if (y < 40) {
                c = 0x1A7F; /* the window's title bar */
            } else {
                c = y % 20 < 8 && x > 44 && x < SRV_FW - 44 - (y / 20 % 3) * 40 ? 0x8410 : 0xFFFF;
            }
            f[2 * (y * SRV_FW + x)] = (unsigned char) c;
            f[2 * (y * SRV_FW + x) + 1] = (unsigned char) (c >> 8);
        }
    }
    jbyteArray a = bytes_obj(env, f, SRV_FW * SRV_FH * 2);
    free(f);
    return a;
}

/* What the own client may display as id now: another party's open camera or the recorded video. */
static int srv_source(room_t *r, jlong id)
{
    user_t *u = room_user(r, id);
    if (id == LOD_USER_ID && r->lod_playing >= 0) {
        return SRV_LOD;
    }
    return u && id != self_id() && (u->status & ST_OPEN_VIDEO) ? SRV_CAMERA : 0;
}

/* Called by heartBeat: the frames of the displayed sources and of another party's share. */
static void srv_media_frames(JNIEnv *env)
{
    outbox_t ob = {NULL, 0};
    int i, j, k = 0, beat;
    LOCK();
    if (!S.joined || !S.room) {
        g_media.nsent = 0;
        UNLOCK();
        return;
    }
    (*env)->PushLocalFrame(env, 16);
    beat = now_ms() >= g_media.next;
    if (beat) {
        g_media.next = now_ms() + SRV_FRAME_MS;
    }
    for (i = 0; i < g_media.nsent; i++) {
        if (displayed_index(g_media.sent[i]) >= 0 && srv_source(S.room, g_media.sent[i])) {
            g_media.sent[k++] = g_media.sent[i];
        }
    }
    g_media.nsent = k;
    for (i = 0; i < S.ndisplayed; i++) {
        jlong id = S.displayed[i];
        int kind = srv_source(S.room, id);
        for (j = 0; j < g_media.nsent && g_media.sent[j] != id; j++) {
        }
        if (kind && j == g_media.nsent) {
            GROW(g_media.sent, g_media.nsent);
            g_media.sent[g_media.nsent++] = id;
        } else if (!kind || !beat) {
            continue;
        }
        ob_add(&ob, L_VIDEO, "onVideoData4Render", "(JIIIF[BI)V", id, (jint) SRV_FW, (jint) SRV_FH, (jint) 0, 0.0,
               srv_frame(env, kind, id), (jint) (SRV_FW * SRV_FH * 2));
    }
    if (beat && S.room->token == TOKEN_AS && S.room->token_owner != self_id()) {
        ob_add(&ob, L_AS, "onAsData", "([BII)V", srv_frame(env, SRV_SHARE, S.room->token_owner), (jint) SRV_FW,
               (jint) SRV_FH);
    }
    UNLOCK();
    ob_flush(env, &ob);
    (*env)->PopLocalFrame(env, NULL);
}

/* camera NAME on|off: that party's camera opens or closes. A host's or presenter's opened camera
 * becomes the active video when none is, as its client makes it. */
static void srv_other_camera(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args), *state = srv_word(&args);
    user_t *u = srv_other(r, name, answer);
    int on = !strcmp(state, "on"), active = 0;
    const char *act = "(Lcom/gensee/routine/UserInfo;Z)V";
    if (!u) {
        return;
    }
    if (!on && strcmp(state, "off")) {
        srv_refuse(answer, "camera takes NAME on|off");
        return;
    }
    if (on == !!(u->status & ST_OPEN_VIDEO)) {
        srv_refuse(answer, "%s's camera is %s already", name, state);
        return;
    }
    if (on) {
        u->status |= ST_HAVE_VIDEO | ST_OPEN_VIDEO;
        ob_add(ob, L_VIDEO, "onVideoJoin", "(Lcom/gensee/routine/UserInfo;)V", user_obj(env, u));
        if ((u->role & (ROLE_HOST | ROLE_PRESENT)) && !room_user(r, r->active_video)) {
            active = 1;
            r->active_video = u->id;
            u->status |= ST_ACTIVED_VIDEO;
            ob_add(ob, L_VIDEO, "onVideoActived", act, user_obj(env, u), (jboolean) JNI_TRUE);
        }
    } else {
        u->status &= ~(ST_OPEN_VIDEO | ST_ACTIVED_VIDEO);
        if (r->active_video == u->id) {
            r->active_video = 0;
            ob_add(ob, L_VIDEO, "onVideoActived", act, user_obj(env, u), (jboolean) JNI_FALSE);
        }
        ob_add(ob, L_VIDEO, "onVideoLeave", "(J)V", u->id);
    }
    send_user_update(env, ob, u, UF_STATUS);
    srv_ok(answer, "%s's camera is %s%s", name, state, active ? ", the active video" : "");
}

/* A whole file; NULL when it cannot be read. */
static unsigned char *srv_read(const char *path, int *len)
{
    FILE *f = fopen(path, "rb");
    unsigned char *d = NULL;
    long n;
    if (f && fseek(f, 0, SEEK_END) == 0 && (n = ftell(f)) > 0 && fseek(f, 0, SEEK_SET) == 0) {
        d = malloc((size_t) n);
        *len = (int) fread(d, 1, (size_t) n, f);
    }
    if (f) {
        fclose(f);
    }
    return d;
}

/* The shown doc and page, if NAME may turn them (refuses otherwise). */
static page_t *srv_cur_page(room_t *r, user_t *u, char *answer)
{
    doc_t *d = u ? doc_find(r, r->cur_doc) : NULL;
    page_t *p = d && d->open ? page_find(d, r->cur_page) : NULL;
    if (u && !(u->pri & PRI_DOC_SYNC_PAGE)) {
        srv_refuse(answer, "%s may not turn or draw on documents", u->name);
        return NULL;
    }
    if (u && !p) {
        srv_refuse(answer, "no document is shown");
    }
    return p;
}

/* doc-open NAME FILE [FILE...]: that party opens a document, a page per image file (PNG, JPEG,
 * BMP), and everyone is shown its first page. */
static void srv_doc_open(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args), *file, *first = NULL;
    user_t *u = srv_other(r, name, answer);
    page_t *pages = NULL;
    int n = 0, i;
    doc_t *d;
    if (!u) {
        return;
    }
    if (!(u->pri & PRI_DOC_CREATE)) {
        srv_refuse(answer, "%s may not open documents", name);
        return;
    }
    while (*(file = srv_word(&args))) {
        page_t *p;
        GROW(pages, n);
        p = &pages[n++];
        memset(p, 0, sizeof(*p));
        p->id = n;
        p->data = srv_read(file, &p->len);
        if (!p->data) {
            srv_refuse(answer, "cannot read %s", file);
            for (i = 0; i < n; i++) {
                page_free(&pages[i]);
            }
            free(pages);
            return;
        }
        /* a PNG gives its size in its header; other pictures are measured by the app */
        if (p->len > 24 && !memcmp(p->data, "\211PNG", 4)) {
            p->w = p->data[16] << 24 | p->data[17] << 16 | p->data[18] << 8 | p->data[19];
            p->h = p->data[20] << 24 | p->data[21] << 16 | p->data[22] << 8 | p->data[23];
        }
        p->title = malloc(16);
        snprintf(p->title, 16, "%d", n);
        first = first ? first : strrchr(file, '/') ? strrchr(file, '/') + 1 : file;
    }
    if (!n) {
        srv_refuse(answer, "doc-open takes NAME FILE [FILE...]");
        return;
    }
    GROW(r->docs, r->ndocs);
    d = &r->docs[r->ndocs++];
    memset(d, 0, sizeof(*d));
    d->id = r->next_doc++;
    d->name = xstrdup(first);
    d->owner = u->id;
    d->open = d->translated = 1;
    d->pages = pages;
    d->npages = n;
    send_doc(env, ob, d);
    goto_page(env, ob, r, d, &d->pages[0], 1);
    srv_ok(answer, "%s opened %s (doc %d, %d page%s)", u->name, d->name, d->id, n, n > 1 ? "s" : "");
}

/* doc-page NAME N: that party turns the shown document to page N for everyone. */
static void srv_doc_page(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args);
    int n = atoi(srv_word(&args));
    user_t *u = srv_other(r, name, answer);
    doc_t *d = doc_find(r, r->cur_doc);
    if (!srv_cur_page(r, u, answer)) {
        return;
    }
    if (n < 1 || n > d->npages) {
        srv_refuse(answer, "%s has pages 1 to %d", d->name, d->npages);
        return;
    }
    goto_page(env, ob, r, d, &d->pages[n - 1], 1);
    srv_ok(answer, "%s turned %s to page %d", name, d->name, n);
}

/* doc-draw NAME X,Y X,Y...: that party draws a red stroke through the points (page pixels) on
 * the shown page; it is kept for later joiners. */
static void srv_doc_draw(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args), *w;
    user_t *u = srv_other(r, name, answer);
    page_t *p = srv_cur_page(r, u, answer);
    anno_t a[2];
    int i, x, y;
    if (!p) {
        return;
    }
    memset(a, 0, sizeof(a));
    while (*(w = srv_word(&args))) {
        if (sscanf(w, "%d,%d", &x, &y) != 2) {
            srv_refuse(answer, "%s is not a point X,Y", w);
            free(a[0].pts);
            return;
        }
        a[0].pts = realloc(a[0].pts, sizeof(short) * (size_t) (2 * a[0].npts + 2));
        a[0].pts[2 * a[0].npts] = (short) x;
        a[0].pts[2 * a[0].npts + 1] = (short) y;
        a[0].npts++;
    }
    if (!a[0].npts) {
        srv_refuse(answer, "doc-draw takes NAME X,Y [X,Y...]");
        return;
    }
    /* the stroke's start with its points, then its end, as a client sends them */
    a[0].type = a[1].type = 16;
    a[0].id = a[1].id = r->next_anno++;
    a[0].owner = a[1].owner = u->id;
    a[0].color = a[1].color = (int) 0xFFFF0000;
    a[0].linesize = a[1].linesize = 4;
    a[0].step = 1;
    a[1].step = 3;
    for (i = 0; i < 2; i++) {
        GROW(p->annos, p->nannos);
        p->annos[p->nannos++] = a[i];
        ob_add(ob, L_DOC, "onDocReceiveAnno", "(IILcom/gensee/pdu/AbsAnno;)V", (jint) r->cur_doc, (jint) p->id,
               anno_obj(env, r->cur_doc, p->id, &a[i]));
    }
    srv_ok(answer, "%s drew on page %d (%d points)", name, p->id, a[0].npts);
}

/* doc-clear NAME: that party clears the annotations of the shown page. */
static void srv_doc_clear(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args);
    user_t *u = srv_other(r, name, answer);
    page_t *p = srv_cur_page(r, u, answer);
    anno_t c;
    if (!p) {
        return;
    }
    page_remove_annos(p, 0);
    memset(&c, 0, sizeof(c));
    c.type = 3;
    c.id = r->next_anno++;
    c.owner = u->id;
    ob_add(ob, L_DOC, "onDocReceiveAnno", "(IILcom/gensee/pdu/AbsAnno;)V", (jint) r->cur_doc, (jint) p->id,
           anno_obj(env, r->cur_doc, p->id, &c));
    srv_ok(answer, "%s cleared page %d", name, p->id);
}

/* share NAME on|off: that party starts sharing its screen (the room's one media token; everyone
 * gets the share and its frame) or stops. */
static void srv_share(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *name = srv_word(&args), *state = srv_word(&args);
    user_t *u = srv_other(r, name, answer);
    if (!u) {
        return;
    }
    if (!strcmp(state, "on")) {
        if (!(u->pri & PRI_AS_OPEN)) {
            srv_refuse(answer, "%s may not share the screen", name);
        } else if (r->token != TOKEN_NONE) {
            srv_refuse(answer, "the room's media token is in use");
        } else {
            r->token = TOKEN_AS;
            r->token_owner = u->id;
            ob_add(ob, L_AS, "onAsBegin", "(J)V", u->id);
            ob_add(ob, L_AS, "onAsData", "([BII)V", srv_frame(env, SRV_SHARE, u->id), (jint) SRV_FW, (jint) SRV_FH);
            srv_ok(answer, "%s shares the screen", name);
        }
    } else if (!strcmp(state, "off")) {
        if (r->token != TOKEN_AS || r->token_owner != u->id) {
            srv_refuse(answer, "%s is not sharing", name);
        } else {
            r->token = TOKEN_NONE;
            r->token_owner = 0;
            ob_add(ob, L_AS, "onAsEnd", "()V");
            srv_ok(answer, "%s stopped sharing", name);
        }
    } else {
        srv_refuse(answer, "share takes NAME on|off");
    }
}

/* lod start [TITLE] | lod stop: the organizer's console plays a recorded video into the room
 * (the media token; its stream comes from the fixed LOD user) or stops it. */
static void srv_lod(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *cmd = srv_word(&args), id[32];
    const char *sig = "(Lcom/gensee/routine/LiveodItem;)V";
    lod_t *l = NULL;
    user_t lu;
    int i;
    if (!strcmp(cmd, "start")) {
        const char *title = *args ? args : "Recorded video";
        if (r->token != TOKEN_NONE) {
            srv_refuse(answer, "the room's media token is in use");
            return;
        }
        for (i = 0; i < r->nlods && !l; i++) {
            l = !strcmp(r->lods[i].name, title) ? &r->lods[i] : NULL;
        }
        if (!l) {
            snprintf(id, sizeof(id), "lod%d", ++r->next_lod);
            GROW(r->lods, r->nlods);
            l = &r->lods[r->nlods++];
            memset(l, 0, sizeof(*l));
            l->id = xstrdup(id);
            l->name = xstrdup(title);
            l->url = xstrdup("");
            ob_add(ob, L_LOD, "onLodResourceAdd", sig, lod_obj(env, l));
        }
        l->state = 1;
        l->position = 0;
        r->lod_playing = (int) (l - r->lods);
        r->token = TOKEN_LOD;
        r->token_owner = 0;
        lod_user(&lu, l);
        ob_add(ob, L_VIDEO, "onVideoJoin", "(Lcom/gensee/routine/UserInfo;)V", user_obj(env, &lu));
        ob_add(ob, L_LOD, "onLodStart", sig, lod_obj(env, l));
        srv_ok(answer, "the recorded video %s plays", l->name);
    } else if (!strcmp(cmd, "stop")) {
        if (r->lod_playing < 0) {
            srv_refuse(answer, "no recorded video is playing");
            return;
        }
        l = &r->lods[r->lod_playing];
        l->state = 2;
        l->position = 0;
        r->lod_playing = -1;
        r->token = TOKEN_NONE;
        r->token_owner = 0;
        ob_add(ob, L_LOD, "onLodStop", sig, lod_obj(env, l));
        ob_add(ob, L_VIDEO, "onVideoLeave", "(J)V", (jlong) LOD_USER_ID);
        srv_ok(answer, "the recorded video %s stopped", l->name);
    } else {
        srv_refuse(answer, "lod takes start [TITLE] or stop");
    }
}

/* upgrade [URL]: the server tells the own client of a newer app at URL (default: the package the
 * site stand-in serves, http://127.0.0.1:<site.port>/download/webcast.apk). */
static void srv_upgrade(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char url[256];
    char *u = srv_word(&args);
    (void) r;
    if (*u) {
        snprintf(url, sizeof(url), "%s", u);
    } else {
        jclass sys = cls(env, C_SYSTEM);
        jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                                 "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
        jstring port = (*env)->CallStaticObjectMethod(env, sys, gp, jstr(env, "site.port"), jstr(env, "18080"));
        char *p = jdup(env, port);
        snprintf(url, sizeof(url), "http://127.0.0.1:%s/download/webcast.apk", p);
        free(p);
    }
    ob_add(ob, L_ROOM, "OnUpgradeNotify", "(Ljava/lang/String;)V", jstr(env, url));
    srv_ok(answer, "upgrade notice sent: %s", url);
}

/* The room data key=value, told to everyone (as roomSetData). */
static void srv_set_data(JNIEnv *env, outbox_t *ob, room_t *r, const char *key, jlong value)
{
    int i;
    for (i = 0; i < r->ndata && strcmp(r->data[i].key, key); i++) {
    }
    if (i == r->ndata) {
        GROW(r->data, r->ndata);
        r->data[r->ndata++].key = xstrdup(key);
    }
    r->data[i].val = value;
    ob_add(ob, L_ROOM, "OnRoomData", "(Ljava/lang/String;J)V", jstr(env, key), value);
}

/* seat NAME | unseat NAME: the host puts a user (the own one too) on the first free seat of the
 * class (user.asker, user.asker.1..3) or takes it off. On its seat another party's client opens
 * its mic and camera, off it closes them, as the own client does. */
static void srv_seat(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer, int on)
{
    static const char *seats[4] = {"user.asker", "user.asker.1", "user.asker.2", "user.asker.3"};
    char *name = srv_word(&args);
    user_t *u = *name ? srv_user(r, name) : NULL;
    int i, j, seat = -1, free_seat = -1;
    for (i = 0; i < 4; i++) {
        for (j = 0; j < r->ndata && strcmp(r->data[j].key, seats[i]); j++) {
        }
        jlong holder = j < r->ndata ? r->data[j].val : 0;
        if (u && holder == u->id) {
            seat = i;
        } else if (holder == 0 && free_seat < 0) {
            free_seat = i;
        }
    }
    if (!u) {
        srv_refuse(answer, "no user %s in the room", *name ? name : "(no name)");
    } else if (on && seat >= 0) {
        srv_refuse(answer, "%s is on a seat already", name);
    } else if (on && free_seat < 0) {
        srv_refuse(answer, "no seat is free");
    } else if (!on && seat < 0) {
        srv_refuse(answer, "%s is on no seat", name);
    } else {
        seat = on ? free_seat : seat;
        srv_set_data(env, ob, r, seats[seat], on ? u->id : 0);
        if (u->id != self_id()) {
            if (on) {
                u->status |= ST_HAVE_AUDIO | ST_OPEN_AUDIO | ST_HAVE_VIDEO | ST_OPEN_VIDEO;
                ob_add(ob, L_VIDEO, "onVideoJoin", "(Lcom/gensee/routine/UserInfo;)V", user_obj(env, u));
            } else {
                u->status &= ~(ST_OPEN_AUDIO | ST_OPEN_VIDEO);
                ob_add(ob, L_VIDEO, "onVideoLeave", "(J)V", u->id);
            }
            send_user_update(env, ob, u, UF_STATUS);
        }
        srv_ok(answer, "%s is %s seat %s", name, on ? "on" : "off", seats[seat]);
    }
}

static void srv_seat_on(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    srv_seat(env, ob, r, args, answer, 1);
}

static void srv_seat_off(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    srv_seat(env, ob, r, args, answer, 0);
}

/* live start|pause|end: the host starts, pauses or ends the live (the room's publish state).
 * Ending it closes the room: everyone leaves (the own client gets OnRoomLeave(LR_CLOSED)) and the
 * room starts over. */
static void srv_live(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *cmd = srv_word(&args);
    int state = !strcmp(cmd, "start") ? 1 : !strcmp(cmd, "pause") ? 3 : !strcmp(cmd, "end") ? 2 : -1;
    if (state < 0) {
        srv_refuse(answer, "live takes start, pause or end");
        return;
    }
    r->publish = state;
    ob_add(ob, L_ROOM, "OnRoomPublish", "(Lcom/gensee/routine/State;)V", state_obj(env, state));
    if (state == 2) {
        room_remove_self(env, ob, r);
        while (r->nusers) {
            user_free(&r->users[--r->nusers]);
        }
        room_reset(env, r);
        ob_add(ob, L_ROOM, "OnRoomLeave", "(I)V", (jint) LR_CLOSED);
    }
    srv_ok(answer, "the live %s", state == 1 ? "runs" : state == 3 ? "is paused" : "ended, the room closed");
}

/* network LEVEL: the server's report on the own client's network (OnNetworkReport). */
static void srv_network(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    char *level = srv_word(&args);
    (void) env;
    (void) r;
    if (!*level) {
        srv_refuse(answer, "network takes LEVEL");
        return;
    }
    ob_add(ob, L_ROOM, "OnNetworkReport", "(B)V", (jbyte) atoi(level));
    srv_ok(answer, "network report %d", atoi(level));
}

/* self: what the engine has of the own client (its speaker, mic, camera, screen share); the
 * phone's steps (a call, the Home key, a screen share) show their effect on the room by it. */
static void srv_self(JNIEnv *env, outbox_t *ob, room_t *r, char *args, char *answer)
{
    user_t *me = self_user();
    (void) env;
    (void) ob;
    (void) args;
    srv_ok(answer, "%s: speaker %s, mic %s, camera %s, %s", me->name, S.speaker_open ? "open" : "closed",
           me->status & ST_OPEN_AUDIO ? "open" : "closed", me->status & ST_OPEN_VIDEO ? "open" : "closed",
           r->token == TOKEN_AS && r->token_owner == me->id ? "sharing the screen" : "not sharing");
}

/* ------------------------------------------------------------------------------------------ */
/* server steps: the dispatch table (one line per action)                                      */

static const struct {
    const char *name;
    srv_fn fn;
} SRV_ACTIONS[] = {
    /* users, chat, Q&A, broadcast */
    {"join", srv_join},
    {"leave", srv_leave},
    {"chat", srv_chat},
    {"private", srv_private},
    {"mute", srv_mute},
    {"unmute", srv_unmute},
    {"chatmode", srv_chatmode},
    {"ask", srv_ask},
    {"answer", srv_answer},
    {"publish", srv_publish},
    {"broadcast", srv_broadcast},

    /* votes, cards, lottery, roll call, envelopes, reward, praise, medals, mic/camera */
    {"vote", srv_vote},
    {"vote-result", srv_vote_result},
    {"vote-del", srv_vote_del},
    {"card", srv_card},
    {"card-result", srv_card_result},
    {"card-end", srv_card_end},
    {"lottery-begin", srv_lottery_begin},
    {"lottery-end", srv_lottery_end},
    {"rollcall", srv_rollcall},
    {"rollcall-result", srv_rollcall_result},
    {"hongbao", srv_hongbao},
    {"grab", srv_grab},
    {"tip", srv_tip},
    {"rostrum", srv_rostrum},
    {"likes", srv_likes},
    {"praise", srv_praise},
    {"medal", srv_medal},
    {"open-mic", srv_open_mic},
    {"close-mic", srv_close_mic},
    {"open-camera", srv_open_camera},
    {"close-camera", srv_close_camera},
    {"hand-down", srv_hand_down},

    /* media */
    {"camera", srv_other_camera},
    {"doc-open", srv_doc_open},
    {"doc-page", srv_doc_page},
    {"doc-draw", srv_doc_draw},
    {"doc-clear", srv_doc_clear},
    {"share", srv_share},
    {"lod", srv_lod},
    {"upgrade", srv_upgrade},
    {"seat", srv_seat_on},
    {"unseat", srv_seat_off},
    {"live", srv_live},
    {"network", srv_network},

    /* the own client */
    {"self", srv_self},

    {NULL, NULL}
};

static int srv_dispatch(JNIEnv *env, outbox_t *ob, room_t *r, const char *action, char *args, char *answer)
{
    int i;
    for (i = 0; SRV_ACTIONS[i].name; i++) {
        if (!strcmp(SRV_ACTIONS[i].name, action)) {
            SRV_ACTIONS[i].fn(env, ob, r, args, answer);
            return 1;
        }
    }
    return 0;
}
