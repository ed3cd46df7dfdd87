/*
 * Stand-in for the DNS directory server and its native client ("DSComm").
 *
 * The directory lives in a records file instead of a DNS server: one record a
 * line, "key TAB value", in the order the records were added. The file is
 * named by setConfigPath, kept per DSComm object; a missing file is an empty
 * directory. Every call locks the file with flock, so several processes may
 * share one directory. Keys and values come as NUL-terminated byte strings.
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/file.h>
#include <unistd.h>

/* records file path of each DSComm object */
struct path_entry {
	jweak obj;
	char *path;
	struct path_entry *next;
};

static struct path_entry *paths = NULL;
static pthread_mutex_t paths_lock = PTHREAD_MUTEX_INITIALIZER;

/* the NUL-terminated string held in a byte array, or NULL for a null array */
static char *to_cstring(JNIEnv *env, jbyteArray a)
{
	jsize n;
	char *s;

	if (a == NULL)
		return NULL;
	n = (*env)->GetArrayLength(env, a);
	s = malloc(n + 1);
	(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) s);
	s[n] = '\0';
	return s;
}

static struct path_entry *find_entry(JNIEnv *env, jobject self)
{
	struct path_entry *e;

	for (e = paths; e != NULL; e = e->next)
		if ((*env)->IsSameObject(env, e->obj, self))
			return e;
	return NULL;
}

/* a copy of the records file path of this DSComm, or NULL if none was set */
static char *get_path(JNIEnv *env, jobject self)
{
	struct path_entry *e;
	char *path = NULL;

	pthread_mutex_lock(&paths_lock);
	e = find_entry(env, self);
	if (e != NULL)
		path = strdup(e->path);
	pthread_mutex_unlock(&paths_lock);
	return path;
}

/* the whole file from its start, NUL-terminated; its length in *len */
static char *read_all(int fd, size_t *len)
{
	size_t size = 4096;
	char *buf = malloc(size);
	ssize_t r;

	*len = 0;
	lseek(fd, 0, SEEK_SET);
	while ((r = read(fd, buf + *len, size - *len - 1)) > 0) {
		*len += r;
		if (size - *len - 1 == 0)
			buf = realloc(buf, size *= 2);
	}
	buf[*len] = '\0';
	return buf;
}

/* whether the line [line, end) holds the key (and the value, if not NULL) */
static int matches(const char *line, const char *end, const char *key, const char *value)
{
	size_t k = strlen(key);

	if ((size_t) (end - line) <= k || strncmp(line, key, k) != 0 || line[k] != '\t')
		return 0;
	if (value == NULL)
		return 1;
	return (size_t) (end - line) == k + 1 + strlen(value) && strncmp(line + k + 1, value, strlen(value)) == 0;
}

JNIEXPORT void JNICALL Java_cnrg_itx_ds_DSComm_setConfigPath(JNIEnv *env, jobject self, jbyteArray s)
{
	struct path_entry *e;
	char *path = to_cstring(env, s);

	pthread_mutex_lock(&paths_lock);
	e = find_entry(env, self);
	if (e == NULL) {
		e = malloc(sizeof(*e));
		e->obj = (*env)->NewWeakGlobalRef(env, self);
		e->next = paths;
		paths = e;
	} else
		free(e->path);
	e->path = path;
	pthread_mutex_unlock(&paths_lock);
}

JNIEXPORT void JNICALL Java_cnrg_itx_ds_DSComm_addRecord(JNIEnv *env, jobject self, jbyteArray k, jbyteArray v)
{
	char *path = get_path(env, self), *key = to_cstring(env, k), *value = to_cstring(env, v);
	char *buf, *line, *end;
	size_t len;
	int fd, found = 0;

	fd = open(path, O_RDWR | O_CREAT, 0644);
	if (fd < 0) {
		perror(path);
	} else {
		flock(fd, LOCK_EX);
		buf = read_all(fd, &len);
		for (line = buf; line < buf + len && !found; line = end + 1) {
			end = strchr(line, '\n');
			if (end == NULL)
				end = buf + len;
			found = matches(line, end, key, value);
		}
		if (!found)
			dprintf(fd, "%s\t%s\n", key, value);
		free(buf);
		close(fd);
	}
	free(path);
	free(key);
	free(value);
}

JNIEXPORT void JNICALL Java_cnrg_itx_ds_DSComm_deleteRecord(JNIEnv *env, jobject self, jbyteArray k, jbyteArray v)
{
	char *path = get_path(env, self), *key = to_cstring(env, k), *value = to_cstring(env, v);
	char *buf, *out, *line, *end;
	size_t len, olen = 0;
	int fd;

	fd = open(path, O_RDWR);
	if (fd >= 0) {
		flock(fd, LOCK_EX);
		buf = read_all(fd, &len);
		out = malloc(len + 1);
		for (line = buf; line < buf + len; line = end + 1) {
			end = strchr(line, '\n');
			if (end == NULL)
				end = buf + len;
			if (!matches(line, end, key, value)) {
				memcpy(out + olen, line, end - line);
				olen += end - line;
				out[olen++] = '\n';
			}
		}
		if (ftruncate(fd, 0) != 0 || pwrite(fd, out, olen, 0) != (ssize_t) olen)
			perror(path);
		free(out);
		free(buf);
		close(fd);
	}
	free(path);
	free(key);
	free(value);
}

JNIEXPORT jobject JNICALL Java_cnrg_itx_ds_DSComm_getRecord(JNIEnv *env, jobject self, jbyteArray k)
{
	jclass cls = (*env)->FindClass(env, "cnrg/itx/ds/ArrayRecords");
	jmethodID add = (*env)->GetMethodID(env, cls, "add", "([B)V");
	jobject records = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	char *path = get_path(env, self), *key = to_cstring(env, k);
	char *buf, *line, *end, *value;
	jbyteArray bytes;
	size_t len;
	int fd;

	fd = open(path, O_RDONLY);
	if (fd >= 0) {
		flock(fd, LOCK_SH);
		buf = read_all(fd, &len);
		for (line = buf; line < buf + len; line = end + 1) {
			end = strchr(line, '\n');
			if (end == NULL)
				end = buf + len;
			if (matches(line, end, key, NULL)) {
				value = line + strlen(key) + 1;
				bytes = (*env)->NewByteArray(env, end - value);
				(*env)->SetByteArrayRegion(env, bytes, 0, end - value, (jbyte *) value);
				(*env)->CallVoidMethod(env, records, add, bytes);
				(*env)->DeleteLocalRef(env, bytes);
			}
		}
		free(buf);
		close(fd);
	}
	free(path);
	free(key);
	return records;
}
