/*
 * Stand-in for the Windows Wave audio API behind cnrg.itx.datax.jaudio (native library
 * "jaudio"). There is no sound card: device N records from the file named by the system
 * property jaudio.in.N (silence, the byte 127, once that file ends or when none is named) and
 * plays into the file named by jaudio.out.N (made anew when the device opens; nothing is kept
 * when none is named). Each open direction has a worker thread that takes the queued blocks in
 * order, in real time at 8000 bytes a second, and posts WIM_DATA or WOM_DONE (param1 the handle,
 * param2 the block header) to the message thread, as the Wave API posts them to a thread.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define NUM_DEVICES 2
#define BYTES_PER_SECOND 8000
#define WOM_DONE 957
#define WIM_DATA 960
#define SILENCE 127

/* A message posted to a message thread. */
struct msg { int tid, message, param1, param2; struct msg *next; };
/* A block header: the native buffer of one queued block. */
struct hdr { int id, len; unsigned char *buf; struct hdr *next, *all; };
/* One open direction (wave in or wave out) of a device. */
struct wave {
	int handle, device, in, tid, running, closing;
	FILE *f;
	struct hdr *head, *tail;
	pthread_t worker;
	struct wave *next;
};

/* One lock and one condition guard all the state below. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;
static struct msg *msgs;
static struct hdr *hdrs;
static struct wave *waves;
static int lastTid, lastHandle, lastHdr;
/* The handle named by the message the message thread is handling, until it asks for the next. */
static int busyHandle;
static _Thread_local int myTid;

static jint getInt(JNIEnv *env, jobject o, const char *name)
{
	jclass c = (*env)->GetObjectClass(env, o);
	return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"));
}

static void setInt(JNIEnv *env, jobject o, const char *name, jint v)
{
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), v);
}

static void fail(JNIEnv *env, jobject dev, const char *text)
{
	jclass c = (*env)->GetObjectClass(env, dev);
	setInt(env, dev, "lastError", 1);
	(*env)->SetObjectField(env, dev, (*env)->GetFieldID(env, c, "lastErrorMsg", "Ljava/lang/String;"),
		(*env)->NewStringUTF(env, text));
}

/* Called with the lock held. */
static void post(int tid, int message, int param1, int param2)
{
	struct msg *m = calloc(1, sizeof *m), **p = &msgs;
	m->tid = tid; m->message = message; m->param1 = param1; m->param2 = param2;
	while (*p)
		p = &(*p)->next;
	*p = m;
	pthread_cond_broadcast(&cond);
}

/* Called with the lock held; removes the header from the list of all headers and frees it. */
static void freeHdr(int id)
{
	struct hdr **p = &hdrs, *h;
	while (*p && (*p)->id != id)
		p = &(*p)->all;
	if (!(h = *p))
		return;
	*p = h->all;
	free(h->buf);
	free(h);
}

static struct hdr *findHdr(int id)
{
	struct hdr *h = hdrs;
	while (h && h->id != id)
		h = h->all;
	return h;
}

static struct wave *findWave(int handle)
{
	struct wave *w = waves;
	while (w && w->handle != handle)
		w = w->next;
	return w;
}

/* The wave behind a JAudioIn or JAudioOut, through its device's hwi or hwo. */
static struct wave *waveOf(JNIEnv *env, jobject io, const char *handle)
{
	jclass c = (*env)->GetObjectClass(env, io);
	jobject dev = (*env)->GetObjectField(env, io,
		(*env)->GetFieldID(env, c, "device", "Lcnrg/itx/datax/jaudio/JAudioDevice;"));
	return dev ? findWave(getInt(env, dev, handle)) : NULL;
}

/* Works through a wave's blocks in real time until the wave closes. */
static void *work(void *arg)
{
	struct wave *w = arg;
	struct timespec due;
	struct hdr *h;
	size_t n;

	pthread_mutex_lock(&lock);
	clock_gettime(CLOCK_REALTIME, &due);
	for (;;) {
		while (!w->closing && (!w->running || !w->head)) {
			pthread_cond_wait(&cond, &lock);
			clock_gettime(CLOCK_REALTIME, &due);
		}
		if (w->closing)
			break;
		h = w->head;
		due.tv_nsec += (long)h->len * (1000000000L / BYTES_PER_SECOND);
		due.tv_sec += due.tv_nsec / 1000000000L;
		due.tv_nsec %= 1000000000L;
		while (!w->closing && pthread_cond_timedwait(&cond, &lock, &due) != ETIMEDOUT)
			;
		if (w->closing)
			break;
		if (w->in) {
			n = w->f ? fread(h->buf, 1, h->len, w->f) : 0;
			memset(h->buf + n, SILENCE, h->len - n);
		} else if (w->f) {
			fwrite(h->buf, 1, h->len, w->f);
			fflush(w->f);
		}
		if (!(w->head = h->next))
			w->tail = NULL;
		post(w->tid, w->in ? WIM_DATA : WOM_DONE, w->handle, h->id);
	}
	pthread_mutex_unlock(&lock);
	return NULL;
}

/* Opens the file named by jaudio.<kind>.<device>; sets *bad when one is named but won't open. */
static FILE *openFile(JNIEnv *env, const char *kind, int device, const char *mode, int *bad)
{
	char name[32];
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value;
	const char *path;
	FILE *f;

	snprintf(name, sizeof name, "jaudio.%s.%d", kind, device);
	value = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, name));
	if (!value)
		return NULL;
	path = (*env)->GetStringUTFChars(env, value, NULL);
	if (!(f = fopen(path, mode)))
		*bad = 1;
	(*env)->ReleaseStringUTFChars(env, value, path);
	return f;
}

/* Called with the lock held. */
static int openWave(int device, int in, int tid, FILE *f)
{
	struct wave *w = calloc(1, sizeof *w);
	w->handle = ++lastHandle; w->device = device; w->in = in; w->tid = tid; w->f = f;
	w->next = waves;
	waves = w;
	pthread_create(&w->worker, NULL, work, w);
	return w->handle;
}

/* Called with the lock held: stops the worker, drops the wave's blocks and messages. */
static void closeWave(int handle)
{
	struct wave *w = findWave(handle), **p = &waves;
	struct msg **m = &msgs, *dead;
	struct hdr *h;

	if (!w)
		return;
	w->closing = 1;
	pthread_cond_broadcast(&cond);
	pthread_mutex_unlock(&lock);
	pthread_join(w->worker, NULL);
	pthread_mutex_lock(&lock);
	while (*p != w)
		p = &(*p)->next;
	*p = w->next;
	while ((h = w->head)) {
		w->head = h->next;
		freeHdr(h->id);
	}
	while (*m) {
		if ((*m)->param1 == handle && ((*m)->message == WIM_DATA || (*m)->message == WOM_DONE)) {
			dead = *m;
			*m = dead->next;
			freeHdr(dead->param2);
			free(dead);
		} else
			m = &(*m)->next;
	}
	while (busyHandle == handle)
		pthread_cond_wait(&cond, &lock);
	if (w->f)
		fclose(w->f);
	free(w);
}

static int inUse(int device, int in)
{
	struct wave *w = waves;
	while (w && (w->device != device || w->in != in))
		w = w->next;
	return w != NULL;
}

JNIEXPORT void JNICALL Java_cnrg_itx_datax_jaudio_JAudioDevice_initN(JNIEnv *env, jobject dev, jint windowsID, jboolean debug)
{
	int device = getInt(env, dev, "deviceID"), mode = getInt(env, dev, "mode");
	int wantIn = mode != 2, wantOut = mode != 1, bad = 0;
	FILE *in = NULL, *out = NULL;

	pthread_mutex_lock(&lock);
	if ((wantIn && inUse(device, 1)) || (wantOut && inUse(device, 0))) {
		pthread_mutex_unlock(&lock);
		fail(env, dev, "device already in use");
		return;
	}
	if (wantIn)
		in = openFile(env, "in", device, "rb", &bad);
	if (wantOut && !bad)
		out = openFile(env, "out", device, "wb", &bad);
	if (bad) {
		pthread_mutex_unlock(&lock);
		if (in)
			fclose(in);
		fail(env, dev, "cannot open the device's file");
		return;
	}
	if (wantIn)
		setInt(env, dev, "hwi", openWave(device, 1, windowsID, in));
	if (wantOut)
		setInt(env, dev, "hwo", openWave(device, 0, windowsID, out));
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_cnrg_itx_datax_jaudio_JAudioDevice_closeN(JNIEnv *env, jobject dev)
{
	int hwi = getInt(env, dev, "hwi"), hwo = getInt(env, dev, "hwo");
	pthread_mutex_lock(&lock);
	closeWave(hwi);
	closeWave(hwo);
	pthread_mutex_unlock(&lock);
}

/* Queues a block on a wave: a buffer of len bytes, filled from data when data is given. */
static void queueBlock(JNIEnv *env, struct wave *w, jobject block, int len, jbyteArray data)
{
	struct hdr *h = calloc(1, sizeof *h);
	h->len = len;
	h->buf = malloc(len);
	if (data)
		(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)h->buf);
	h->id = ++lastHdr;
	h->all = hdrs;
	hdrs = h;
	setInt(env, block, "wpHeader", h->id);
	if (w->tail)
		w->tail->next = h;
	else
		w->head = h;
	w->tail = h;
	pthread_cond_broadcast(&cond);
}

JNIEXPORT void JNICALL Java_cnrg_itx_datax_jaudio_JAudioIn_addBlockN(JNIEnv *env, jobject self, jobject block)
{
	struct wave *w;
	pthread_mutex_lock(&lock);
	if ((w = waveOf(env, self, "hwi")))
		queueBlock(env, w, block, getInt(env, block, "desiredLength"), NULL);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_cnrg_itx_datax_jaudio_JAudioOut_putBlockN(JNIEnv *env, jobject self, jobject block)
{
	struct wave *w;
	jclass c = (*env)->GetObjectClass(env, block);
	jbyteArray data = (*env)->GetObjectField(env, block, (*env)->GetFieldID(env, c, "data", "[B"));
	pthread_mutex_lock(&lock);
	if ((w = waveOf(env, self, "hwo")))
		queueBlock(env, w, block, (*env)->GetArrayLength(env, data), data);
	pthread_mutex_unlock(&lock);
}

static void run(JNIEnv *env, jobject io, const char *handle, int running)
{
	struct wave *w;
	pthread_mutex_lock(&lock);
	if ((w = waveOf(env, io, handle))) {
		w->running = running;
		pthread_cond_broadcast(&cond);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_cnrg_itx_datax_jaudio_JAudioIn_startN(JNIEnv *env, jobject self) { run(env, self, "hwi", 1); }
JNIEXPORT void JNICALL Java_cnrg_itx_datax_jaudio_JAudioIn_stopN(JNIEnv *env, jobject self) { run(env, self, "hwi", 0); }
JNIEXPORT void JNICALL Java_cnrg_itx_datax_jaudio_JAudioOut_startN(JNIEnv *env, jobject self) { run(env, self, "hwo", 1); }
JNIEXPORT void JNICALL Java_cnrg_itx_datax_jaudio_JAudioOut_stopN(JNIEnv *env, jobject self) { run(env, self, "hwo", 0); }

/* Copies a finished block's native buffer into its data. */
JNIEXPORT void JNICALL Java_cnrg_itx_datax_jaudio_JAudioBlock_copyDataN(JNIEnv *env, jobject block)
{
	struct hdr *h;
	jclass c = (*env)->GetObjectClass(env, block);
	jbyteArray data = (*env)->GetObjectField(env, block, (*env)->GetFieldID(env, c, "data", "[B"));
	int len;
	pthread_mutex_lock(&lock);
	if ((h = findHdr(getInt(env, block, "wpHeader")))) {
		len = (*env)->GetArrayLength(env, data);
		(*env)->SetByteArrayRegion(env, data, 0, len < h->len ? len : h->len, (jbyte *)h->buf);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_cnrg_itx_datax_jaudio_JAudioBlock_freeN(JNIEnv *env, jobject block)
{
	pthread_mutex_lock(&lock);
	freeHdr(getInt(env, block, "wpHeader"));
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_cnrg_itx_datax_jaudio_JAudioMessageThread_getThreadIDN(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	myTid = ++lastTid;
	pthread_mutex_unlock(&lock);
	return myTid;
}

JNIEXPORT jint JNICALL Java_cnrg_itx_datax_jaudio_JAudioMessageThread_postThreadMessageN(JNIEnv *env, jclass c, jint tid, jobject msg)
{
	pthread_mutex_lock(&lock);
	post(tid, getInt(env, msg, "message"), getInt(env, msg, "param1"), getInt(env, msg, "param2"));
	pthread_mutex_unlock(&lock);
	return 1;
}

/* Waits for the next message posted to the calling thread and fills msg with it. */
JNIEXPORT jint JNICALL Java_cnrg_itx_datax_jaudio_JAudioMessageThread_getMessageN(JNIEnv *env, jclass c, jobject msg)
{
	struct msg **p, *m;
	pthread_mutex_lock(&lock);
	busyHandle = 0;
	pthread_cond_broadcast(&cond);
	for (;;) {
		for (p = &msgs; *p && (*p)->tid != myTid; p = &(*p)->next)
			;
		if (*p)
			break;
		pthread_cond_wait(&cond, &lock);
	}
	m = *p;
	*p = m->next;
	if (m->message == WIM_DATA || m->message == WOM_DONE)
		busyHandle = m->param1;
	pthread_mutex_unlock(&lock);
	setInt(env, msg, "message", m->message);
	setInt(env, msg, "param1", m->param1);
	setInt(env, msg, "param2", m->param2);
	free(m);
	return 1;
}

JNIEXPORT jint JNICALL Java_cnrg_itx_datax_jaudio_JAudioInfo_numDevicesN(JNIEnv *env, jobject self)
{
	return NUM_DEVICES;
}
