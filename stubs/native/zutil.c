/*
 * Stand-in for jzoscore (see standin.h): ZUtil's natives and the helpers that the other files
 * share - the state folder, exceptions, dataset names and attributes, and the DD table.
 */
#include "standin.h"
#include "com_ibm_jzos_ZUtil.h"

#include <ctype.h>
#include <errno.h>
#include <langinfo.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

const char *standin_root(void)
{
    const char *root = getenv("ZOS_STANDIN_DIR");
    if (root == NULL || *root == '\0')
        root = "zos";
    mkdir(root, 0777);
    return root;
}

char *jstr_dup(JNIEnv *env, jstring s)
{
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

void throw_zfile(JNIEnv *env, const char *name, const char *msg, int zerrno)
{
    jclass cls = (*env)->FindClass(env, "com/ibm/jzos/ZFileException");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;I)V");
    jobject ex = (*env)->NewObject(env, cls, init, (*env)->NewStringUTF(env, name),
                                   (*env)->NewStringUTF(env, msg), zerrno);
    (*env)->Throw(env, (jthrowable)ex);
}

void throw_rc(JNIEnv *env, const char *clsname, const char *msg, int rc)
{
    jclass cls = (*env)->FindClass(env, clsname);
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;I)V");
    jobject ex = (*env)->NewObject(env, cls, init, (*env)->NewStringUTF(env, msg), rc);
    (*env)->Throw(env, (jthrowable)ex);
}

int zos_errno(int err)
{
    switch (err) {
    case ENOENT: return ZOS_ENOENT;
    case EINVAL: return ZOS_EINVAL;
    case EEXIST: return ZOS_EEXIST;
    default: return ZOS_EIO;
    }
}

void split_dsn(const char *name, char *dsn, char *member)
{
    size_t n = 0;
    const char *p = name;
    *member = '\0';
    if (*p == '\'')
        p++;
    while (*p && *p != '(' && *p != '\'' && n < 44)
        dsn[n++] = toupper((unsigned char)*p++);
    dsn[n] = '\0';
    if (*p == '(') {
        n = 0;
        for (p++; *p && *p != ')' && n < 8; p++)
            member[n++] = toupper((unsigned char)*p);
        member[n] = '\0';
    }
}

void ds_path(char *out, const char *dsn, const char *member)
{
    if (member != NULL && *member)
        snprintf(out, PATH_MAX, "%s/%s/%s", standin_root(), dsn, member);
    else
        snprintf(out, PATH_MAX, "%s/%s", standin_root(), dsn);
}

int attr_read(const char *dsn, attr_t *a)
{
    char path[PATH_MAX], word[64];
    FILE *f;
    memset(a, 0, sizeof *a);
    if (*dsn == '\0')
        return -1;
    snprintf(path, sizeof path, "%s/%s.attr", standin_root(), dsn);
    if ((f = fopen(path, "r")) == NULL)
        return -1;
    while (fscanf(f, "%63s", word) == 1) {
        if (sscanf(word, "DSORG=%2s", a->dsorg) == 1 || sscanf(word, "RECFM=%4s", a->recfm) == 1
            || sscanf(word, "LRECL=%d", &a->lrecl) == 1 || sscanf(word, "BLKSIZE=%d", &a->blksize) == 1
            || sscanf(word, "VOL=%6s", a->vol) == 1 || sscanf(word, "VSAM=%4s", a->vsam) == 1
            || sscanf(word, "KEYLEN=%d", &a->keylen) == 1)
            continue;
    }
    fclose(f);
    return 0;
}

int attr_write(const char *dsn, const attr_t *a)
{
    char path[PATH_MAX];
    FILE *f;
    snprintf(path, sizeof path, "%s/%s.attr", standin_root(), dsn);
    if ((f = fopen(path, "w")) == NULL)
        return -1;
    fprintf(f, "DSORG=%s RECFM=%s LRECL=%d BLKSIZE=%d VOL=%s\n", a->dsorg, a->recfm, a->lrecl,
            a->blksize, a->vol);
    return fclose(f);
}

/* ---------------------------------------------------------------- the DD table */

pthread_mutex_t dd_lock = PTHREAD_MUTEX_INITIALIZER;
static dd_t *dds[256];
static int dd_counter;

dd_t *dd_find(const char *name)
{
    int i;
    for (i = 0; i < 256; i++)
        if (dds[i] != NULL && strcmp(dds[i]->name, name) == 0)
            return dds[i];
    return NULL;
}

dd_t *dd_add(const char *name)
{
    int i;
    for (i = 0; i < 256; i++) {
        if (dds[i] == NULL) {
            dds[i] = calloc(1, sizeof(dd_t));
            snprintf(dds[i]->name, sizeof dds[i]->name, "%s", name);
            return dds[i];
        }
    }
    return NULL;
}

void dd_free(dd_t *dd)
{
    int i;
    for (i = 0; i < 256; i++)
        if (dds[i] == dd)
            dds[i] = NULL;
    for (i = 0; i < dd->nsymbols; i++)
        free(dd->symbols[i]);
    free(dd->symbols);
    free(dd);
}

dd_t *dd_add_unused(void)
{
    char name[9];
    do {
        snprintf(name, sizeof name, "SYS%05d", ++dd_counter % 100000);
    } while (dd_find(name) != NULL);
    return dd_add(name);
}

/* ---------------------------------------------------------------- ZUtil */

JNIEXPORT jstring JNICALL Java_com_ibm_jzos_ZUtil_getCodePageCurrentLocale(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, nl_langinfo(CODESET));
}

JNIEXPORT jstring JNICALL Java_com_ibm_jzos_ZUtil_getDefaultPlatformEncoding(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, nl_langinfo(CODESET));
}

JNIEXPORT jstring JNICALL Java_com_ibm_jzos_ZUtil_getCurrentTsoPrefix(JNIEnv *env, jclass cls)
{
    const char *prefix = getenv("TSOPREFIX");
    return prefix == NULL ? NULL : (*env)->NewStringUTF(env, prefix);
}
