// Stand-in for the native library videoplayer_jni (loaded by System.loadLibrary), built by the build with gcc:
// - com.nordatra.net.JnetPort: the transport to the video exchange relay, over TCP. The address is the
//   connInfo JSON {"exchange_ip","exchange_port","roomid"}; open() connects and joins the room with one line
//   "<roomid>\n"; send/recv carry the packets as they are (recv fills the whole slice or reports an error).
// - com.nordatra.media.VideoPlayer: a plain stand-in for the player (a renderer): it decodes nothing; on start
//   it joins the room of its data source "ros://jnet/<connInfo>", asks for the video's info (packet 0x09) and
//   reports playback start, or an error. Its one reader, the progress updater, adds each position to the time line
//   as a step, so the position answered is the time played since the last answer, start or seek.
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define ERROR_SERVER_UNREACHABLE -2
#define ERROR_PEER_LEAVE -3
#define ERROR_GENERAL_ERROR -4

typedef struct {
    char host[256];
    char port[16];
    char room[256];
    int fd;
} jnet_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jnet_t **ports;
static int port_count;

/* The string or number value of "key" in a flat JSON object, unescaped into out. */
static int json_value(const char *json, const char *key, char *out, size_t size) {
    char pattern[64];
    snprintf(pattern, sizeof pattern, "\"%s\"", key);
    const char *p = strstr(json, pattern);
    if (!p) return 0;
    p += strlen(pattern);
    while (*p == ' ' || *p == ':') p++;
    size_t n = 0;
    if (*p == '"') {
        for (p++; *p && *p != '"' && n + 1 < size; p++) {
            if (*p == '\\' && p[1]) p++;
            out[n++] = *p;
        }
    } else {
        while (*p && *p != ',' && *p != '}' && *p != ' ' && n + 1 < size) out[n++] = *p++;
    }
    out[n] = 0;
    return n > 0;
}

static jnet_t *jnet_new(const char *conn_info) {
    jnet_t *j = calloc(1, sizeof(jnet_t));
    j->fd = -1;
    json_value(conn_info, "exchange_ip", j->host, sizeof j->host);
    json_value(conn_info, "exchange_port", j->port, sizeof j->port);
    json_value(conn_info, "roomid", j->room, sizeof j->room);
    return j;
}

static int write_all(int fd, const char *data, size_t length) {
    while (length > 0) {
        ssize_t n = send(fd, data, length, MSG_NOSIGNAL);
        if (n < 0) {
            if (errno == EINTR) continue;
            return errno == EPIPE || errno == ECONNRESET ? ERROR_PEER_LEAVE : ERROR_GENERAL_ERROR;
        }
        data += n;
        length -= (size_t) n;
    }
    return 0;
}

/* Fills the buffer; 0 when a receive timeout passes before the first byte. */
static int read_all(int fd, char *data, size_t length) {
    size_t got = 0;
    while (got < length) {
        ssize_t n = recv(fd, data + got, length - got, 0);
        if (n == 0) return ERROR_PEER_LEAVE;
        if (n < 0) {
            if (errno == EINTR) continue;
            if (errno == EAGAIN || errno == EWOULDBLOCK) {
                if (got == 0) return 0;
                continue;
            }
            return errno == ECONNRESET ? ERROR_PEER_LEAVE : ERROR_GENERAL_ERROR;
        }
        got += (size_t) n;
    }
    return (int) got;
}

static int jnet_open(jnet_t *j) {
    struct addrinfo hints, *res, *ai;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(j->host, j->port, &hints, &res) != 0) return ERROR_SERVER_UNREACHABLE;
    int fd = -1;
    for (ai = res; ai; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd < 0) return ERROR_SERVER_UNREACHABLE;
    char join[300];
    int n = snprintf(join, sizeof join, "%s\n", j->room);
    if (write_all(fd, join, (size_t) n) != 0) {
        close(fd);
        return ERROR_SERVER_UNREACHABLE;
    }
    j->fd = fd;
    return 0;
}

static void jnet_close(jnet_t *j) {
    if (j->fd >= 0) {
        shutdown(j->fd, SHUT_RDWR);
        close(j->fd);
        j->fd = -1;
    }
}

/* ---- JnetPort: mNtContext holds the index of the connection, from 1 ---- */

static jnet_t *jnet_of(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jint index = (*env)->GetIntField(env, thiz, (*env)->GetFieldID(env, cls, "mNtContext", "I"));
    jnet_t *j = NULL;
    pthread_mutex_lock(&lock);
    if (index > 0 && index <= port_count) j = ports[index - 1];
    pthread_mutex_unlock(&lock);
    return j;
}

JNIEXPORT void JNICALL Java_com_nordatra_net_JnetPort_nativeSetup(JNIEnv *env, jobject thiz, jstring ip) {
    const char *conn_info = (*env)->GetStringUTFChars(env, ip, NULL);
    jnet_t *j = jnet_new(conn_info);
    (*env)->ReleaseStringUTFChars(env, ip, conn_info);
    pthread_mutex_lock(&lock);
    ports = realloc(ports, sizeof(jnet_t *) * (size_t) (port_count + 1));
    ports[port_count++] = j;
    jint index = port_count;
    pthread_mutex_unlock(&lock);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, cls, "mNtContext", "I"), index);
}

/* OPT_TIMEOUT (0): receive timeout in ms, 0 for none; OPT_KEEP_ALIVE (1): TCP keep-alive on or off. */
JNIEXPORT void JNICALL Java_com_nordatra_net_JnetPort_setOption(JNIEnv *env, jobject thiz, jint name, jint value) {
    jnet_t *j = jnet_of(env, thiz);
    if (!j || j->fd < 0) return;
    if (name == 0) {
        struct timeval tv = {value / 1000, (value % 1000) * 1000};
        setsockopt(j->fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    } else if (name == 1) {
        int on = value != 0;
        setsockopt(j->fd, SOL_SOCKET, SO_KEEPALIVE, &on, sizeof on);
    }
}

JNIEXPORT jint JNICALL Java_com_nordatra_net_JnetPort_open(JNIEnv *env, jobject thiz) {
    jnet_t *j = jnet_of(env, thiz);
    return j ? jnet_open(j) : ERROR_GENERAL_ERROR;
}

JNIEXPORT jint JNICALL Java_com_nordatra_net_JnetPort_send(JNIEnv *env, jobject thiz, jbyteArray data, jint start, jint length) {
    jnet_t *j = jnet_of(env, thiz);
    if (!j || j->fd < 0) return ERROR_GENERAL_ERROR;
    char *buffer = malloc(length > 0 ? (size_t) length : 1);
    (*env)->GetByteArrayRegion(env, data, start, length, (jbyte *) buffer);
    int result = write_all(j->fd, buffer, (size_t) length);
    free(buffer);
    return result < 0 ? result : length;
}

JNIEXPORT jint JNICALL Java_com_nordatra_net_JnetPort_recv(JNIEnv *env, jobject thiz, jbyteArray data, jint start, jint length) {
    jnet_t *j = jnet_of(env, thiz);
    if (!j || j->fd < 0) return ERROR_PEER_LEAVE;
    char *buffer = malloc(length > 0 ? (size_t) length : 1);
    int result = read_all(j->fd, buffer, (size_t) length);
    if (result > 0) (*env)->SetByteArrayRegion(env, data, start, result, (jbyte *) buffer);
    free(buffer);
    return result;
}

JNIEXPORT void JNICALL Java_com_nordatra_net_JnetPort_release(JNIEnv *env, jobject thiz) {
    jnet_t *j = jnet_of(env, thiz);
    if (j) jnet_close(j);
}

/* ---- VideoPlayer ---- */

#define MEDIA_PLAYBACK_START 6
#define MEDIA_ERROR 100

enum { IDLE, OPENING, PLAYING, PAUSED, STOPPED };

typedef struct player {
    jobject thiz;              /* global reference to the VideoPlayer */
    char source[1024];
    jnet_t *net;
    int state;
    int width, height;
    long long duration;
    long long position;        /* ms played before the current run */
    long long reported;        /* the position at the last answer, start or seek */
    long long run_start;       /* when the current run began, ms; 0 when not playing */
    struct player *next;
} player_t;

static JavaVM *vm;
static jclass player_class;
static jmethodID post_event;
static player_t *players;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static player_t *player_of(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    player_t *p = players;
    while (p && !(*env)->IsSameObject(env, p->thiz, thiz)) p = p->next;
    pthread_mutex_unlock(&lock);
    return p;
}

static void post(player_t *p, int what, int arg1) {
    JNIEnv *env;
    int attached = 0;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
        attached = 1;
    }
    (*env)->CallStaticVoidMethod(env, player_class, post_event, p->thiz, what, arg1, NULL);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
    if (attached) (*vm)->DetachCurrentThread(vm);
}

/* Joins the source's room and reads the video's info: {"width","height","duration"}. */
static void *open_source(void *arg) {
    player_t *p = arg;
    const char *prefix = "ros://jnet/";
    const char *conn_info = strncmp(p->source, prefix, strlen(prefix)) == 0 ? p->source + strlen(prefix) : p->source;
    jnet_t *net = jnet_new(conn_info);
    int ok = 0;
    if (jnet_open(net) == 0) {
        p->net = net;
        char request[8] = {0, 0x09, 0, 0, 0, 2, '{', '}'};
        unsigned char head[6];
        if (write_all(net->fd, request, sizeof request) == 0 && read_all(net->fd, (char *) head, 6) == 6
                && head[0] == 0 && head[1] == 0x09) {
            size_t length = ((size_t) head[2] << 24) | ((size_t) head[3] << 16) | ((size_t) head[4] << 8) | head[5];
            char *body = malloc(length + 1);
            if (length < 65536 && read_all(net->fd, body, length) == (int) length) {
                body[length] = 0;
                char value[32];
                if (json_value(body, "width", value, sizeof value)) p->width = atoi(value);
                if (json_value(body, "height", value, sizeof value)) p->height = atoi(value);
                if (json_value(body, "duration", value, sizeof value)) p->duration = atoll(value);
                ok = p->width > 0 && p->height > 0;
            }
            free(body);
        }
    }
    pthread_mutex_lock(&lock);
    int wanted = p->state == OPENING;
    if (ok && wanted) {
        p->state = PLAYING;
        p->run_start = now_ms();
    } else if (wanted) {
        p->state = STOPPED;
    }
    pthread_mutex_unlock(&lock);
    if (wanted) post(p, ok ? MEDIA_PLAYBACK_START : MEDIA_ERROR, 0);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_nordatra_media_VideoPlayer_nativeInit(JNIEnv *env, jclass cls, jobject weak_this) {
    if (!player_class) {
        (*env)->GetJavaVM(env, &vm);
        player_class = (*env)->NewGlobalRef(env, cls);
        post_event = (*env)->GetStaticMethodID(env, cls, "postEventFromNative", "(Ljava/lang/Object;IILjava/lang/Object;)V");
    }
}

JNIEXPORT void JNICALL Java_com_nordatra_media_VideoPlayer_nativeSetup(JNIEnv *env, jobject thiz) {
    player_t *p = calloc(1, sizeof(player_t));
    p->thiz = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_lock(&lock);
    p->next = players;
    players = p;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_nordatra_media_VideoPlayer_setLogEnable(JNIEnv *env, jclass cls, jboolean flush, jint level) {
}

JNIEXPORT void JNICALL Java_com_nordatra_media_VideoPlayer_setDataSource(JNIEnv *env, jobject thiz, jstring path, jlong offset) {
    player_t *p = player_of(env, thiz);
    if (!p) return;
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(p->source, sizeof p->source, "%s", s);
    (*env)->ReleaseStringUTFChars(env, path, s);
    p->position = offset;
    p->reported = offset;
}

JNIEXPORT void JNICALL Java_com_nordatra_media_VideoPlayer_setVideoSurface(JNIEnv *env, jobject thiz, jobject surface) {
}

JNIEXPORT jboolean JNICALL Java_com_nordatra_media_VideoPlayer_start(JNIEnv *env, jobject thiz) {
    player_t *p = player_of(env, thiz);
    if (!p || !p->source[0]) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    int open = p->state == IDLE || p->state == STOPPED;
    if (open) {
        p->state = OPENING;
    } else if (p->state == PAUSED) {
        p->state = PLAYING;
        p->run_start = now_ms();
    }
    pthread_mutex_unlock(&lock);
    if (open) {
        pthread_t t;
        pthread_create(&t, NULL, open_source, p);
        pthread_detach(t);
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_nordatra_media_VideoPlayer_pause(JNIEnv *env, jobject thiz) {
    player_t *p = player_of(env, thiz);
    if (!p) return;
    pthread_mutex_lock(&lock);
    if (p->state == PLAYING) {
        p->position += now_ms() - p->run_start;
        p->state = PAUSED;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_nordatra_media_VideoPlayer_stop(JNIEnv *env, jobject thiz) {
    player_t *p = player_of(env, thiz);
    if (!p) return;
    pthread_mutex_lock(&lock);
    if (p->state == PLAYING) p->position += now_ms() - p->run_start;
    p->state = STOPPED;
    if (p->net) jnet_close(p->net);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_nordatra_media_VideoPlayer_release(JNIEnv *env, jobject thiz) {
    player_t *p = player_of(env, thiz);
    if (!p) return;
    pthread_mutex_lock(&lock);
    player_t **link = &players;
    while (*link && *link != p) link = &(*link)->next;
    if (*link) *link = p->next;
    p->state = STOPPED;
    if (p->net) jnet_close(p->net);
    pthread_mutex_unlock(&lock);
    /* the opening thread may still hold p: it is left allocated */
    (*env)->DeleteGlobalRef(env, p->thiz);
    p->thiz = NULL;
}

JNIEXPORT jboolean JNICALL Java_com_nordatra_media_VideoPlayer_isPlaying(JNIEnv *env, jobject thiz) {
    player_t *p = player_of(env, thiz);
    return p && p->state == PLAYING;
}

JNIEXPORT jboolean JNICALL Java_com_nordatra_media_VideoPlayer_isPaused(JNIEnv *env, jobject thiz) {
    player_t *p = player_of(env, thiz);
    return p && p->state == PAUSED;
}

JNIEXPORT jlong JNICALL Java_com_nordatra_media_VideoPlayer_getCurrentPosition(JNIEnv *env, jobject thiz) {
    player_t *p = player_of(env, thiz);
    if (!p) return 0;
    pthread_mutex_lock(&lock);
    long long position = p->position + (p->state == PLAYING ? now_ms() - p->run_start : 0);
    if (p->duration > 0 && position > p->duration) position = p->duration;
    long long step = position - p->reported;
    p->reported = position;
    pthread_mutex_unlock(&lock);
    return step;
}

JNIEXPORT jlong JNICALL Java_com_nordatra_media_VideoPlayer_getDuration(JNIEnv *env, jobject thiz) {
    player_t *p = player_of(env, thiz);
    return p ? p->duration : 0;
}

JNIEXPORT jint JNICALL Java_com_nordatra_media_VideoPlayer_getVideoWidth(JNIEnv *env, jobject thiz) {
    player_t *p = player_of(env, thiz);
    return p ? p->width : 0;
}

JNIEXPORT jint JNICALL Java_com_nordatra_media_VideoPlayer_getVideoHeight(JNIEnv *env, jobject thiz) {
    player_t *p = player_of(env, thiz);
    return p ? p->height : 0;
}

JNIEXPORT jint JNICALL Java_com_nordatra_media_VideoPlayer_getCacheLevel(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_nordatra_media_VideoPlayer_seekTo(JNIEnv *env, jobject thiz, jlong pos) {
    player_t *p = player_of(env, thiz);
    if (!p) return;
    pthread_mutex_lock(&lock);
    p->position = pos;
    p->reported = pos;
    if (p->state == PLAYING) p->run_start = now_ms();
    pthread_mutex_unlock(&lock);
}
