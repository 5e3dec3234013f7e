/*
 * Stand-in for jzoscore (see standin.h): dynamic allocation (BPXWDYN) into this process's DD
 * table, catalog LOCATE, VTOC OBTAIN and RDJFCB. A dataset is cataloged while its .attr file
 * exists; its volume is the VOL in it.
 */
#include "standin.h"
#include "com_ibm_jzos_ZFile.h"
#include "com_ibm_jzos_Bsam.h"

#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

/* SVC 99 error codes, returned by bpxwdyn in the high half with an info code of 2 */
#define S99_DDNAME_IN_USE     0x0410
#define S99_DDNAME_NOT_FOUND  0x0438
#define S99_DSN_NOT_CATALOGED 0x1708
#define S99_DSN_EXISTS        0x4704
#define S99_RC(err) (((err) << 16) | 2)
/* BPXWDYN's own codes */
#define BPXWDYN_PARMLIST 20
#define BPXWDYN_KEY(n) (-(20 + (n)))

typedef struct word {
    char key[16];
    char arg[256];
    int has_arg;
} word_t;

/* the next key or key(arg) of a command, the key lower-cased, the argument upper-cased */
static int next_word(const char **pp, word_t *w)
{
    const char *p = *pp;
    size_t n = 0;
    int depth = 0;
    memset(w, 0, sizeof *w);
    while (*p == ' ')
        p++;
    if (*p == '\0')
        return 0;
    while (*p && *p != ' ' && *p != '(') {
        if (n + 1 < sizeof w->key)
            w->key[n++] = tolower((unsigned char)*p);
        p++;
    }
    if (*p == '(') {
        w->has_arg = 1;
        for (n = 0, p++; *p && (*p != ')' || depth > 0); p++) {
            depth += (*p == '(') - (*p == ')');
            if (n + 1 < sizeof w->arg && *p != '\'')
                w->arg[n++] = toupper((unsigned char)*p);
        }
        if (*p == ')')
            p++;
    }
    *pp = p;
    return 1;
}

static int is(const word_t *w, const char *key)
{
    return strcmp(w->key, key) == 0;
}

/* make a new dataset (a PDS for dsorg(po)) and catalog it */
static int create_dataset(const char *dsn, attr_t *a)
{
    char path[PATH_MAX];
    FILE *f;
    attr_t old;
    if (attr_read(dsn, &old) == 0)
        return S99_RC(S99_DSN_EXISTS);
    ds_path(path, dsn, NULL);
    if (strcmp(a->dsorg, "PO") == 0)
        mkdir(path, 0777);
    else if ((f = fopen(path, "wb")) != NULL)
        fclose(f);
    attr_write(dsn, a);
    return 0;
}

static int bpxwdyn(const char *cmd)
{
    const char *p = cmd;
    word_t w;
    int n = 1, alloc, kind = DD_DATASET, disp = DISP_NEW, del = 0, reuse = 0, rc;
    char ddname[9] = "", dsn[45] = "", member[9] = "", cls = 0;
    attr_t a = { "PS", "FB", 0, 0, "ZVOL01", "", 0 };
    dd_t *dd;

    if (!next_word(&p, &w))
        return BPXWDYN_PARMLIST;
    if (!(alloc = is(&w, "alloc")) && !is(&w, "free"))
        return BPXWDYN_KEY(1);
    while (next_word(&p, &w)) {
        n++;
        if ((is(&w, "fi") || is(&w, "dd")) && w.has_arg)
            snprintf(ddname, sizeof ddname, "%s", w.arg);
        else if (is(&w, "msg"))
            continue;
        else if (!alloc)
            return BPXWDYN_KEY(n);
        else if ((is(&w, "da") || is(&w, "dsn")) && w.has_arg)
            split_dsn(w.arg, dsn, member);
        else if (is(&w, "shr") || is(&w, "old") || is(&w, "mod") || is(&w, "new"))
            disp = is(&w, "shr") ? DISP_SHR : is(&w, "old") ? DISP_OLD : is(&w, "mod") ? DISP_MOD : DISP_NEW;
        else if (is(&w, "catalog") || is(&w, "keep") || is(&w, "delete"))
            del = is(&w, "delete");
        else if (is(&w, "dsorg") && (strcmp(w.arg, "PS") == 0 || strcmp(w.arg, "PO") == 0))
            strcpy(a.dsorg, w.arg);
        else if (is(&w, "dir") || is(&w, "reuse"))
            reuse |= is(&w, "reuse");
        else if (is(&w, "recfm") && w.has_arg) {
            size_t i, j = 0;
            for (i = 0; w.arg[i] && j < 4; i++)
                if (w.arg[i] != ',')
                    a.recfm[j++] = w.arg[i];
            a.recfm[j] = '\0';
        } else if (is(&w, "lrecl") && w.has_arg)
            a.lrecl = atoi(w.arg);
        else if (is(&w, "blksize") && w.has_arg)
            a.blksize = atoi(w.arg);
        else if (is(&w, "vol") && w.has_arg)
            snprintf(a.vol, sizeof a.vol, "%s", w.arg);
        else if (is(&w, "sysout")) {
            kind = kind == DD_INTRDR ? kind : DD_SYSOUT;
            cls = w.arg[0];
        } else if (is(&w, "writer") && strcmp(w.arg, "INTRDR") == 0)
            kind = DD_INTRDR;
        else if (is(&w, "dummy"))
            kind = DD_DUMMY;
        else
            return BPXWDYN_KEY(n);
    }
    if (*ddname == '\0' || (alloc && kind == DD_DATASET && *dsn == '\0'))
        return BPXWDYN_PARMLIST;

    pthread_mutex_lock(&dd_lock);
    dd = dd_find(ddname);
    if (!alloc) {
        rc = dd == NULL ? S99_RC(S99_DDNAME_NOT_FOUND) : 0;
        if (dd != NULL && dd->delete_on_free)
            ds_remove(dd->dsn, "");
        if (dd != NULL)
            dd_free(dd);
    } else if (dd != NULL && !reuse) {
        rc = S99_RC(S99_DDNAME_IN_USE);
    } else {
        attr_t old;
        rc = 0;
        if (kind == DD_DATASET && disp == DISP_NEW) {
            a.lrecl = a.lrecl ? a.lrecl : 80;
            a.blksize = a.blksize ? a.blksize : 3200;
            rc = create_dataset(dsn, &a);
        } else if (kind == DD_DATASET && attr_read(dsn, &old) != 0) {
            rc = S99_RC(S99_DSN_NOT_CATALOGED);
        }
        if (rc == 0) {
            if (dd != NULL)
                dd_free(dd);
            dd = dd_add(ddname);
            dd->kind = kind;
            strcpy(dd->dsn, dsn);
            strcpy(dd->member, member);
            dd->disp = disp;
            dd->delete_on_free = del;
            dd->lrecl = a.lrecl ? a.lrecl : 80;
            dd->variable = a.recfm[0] == 'V';
            dd->cls = cls;
        }
    }
    pthread_mutex_unlock(&dd_lock);
    return rc;
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_basicBpxwdyn(JNIEnv *env, jclass cls, jstring jcommand)
{
    char *command = jstr_dup(env, jcommand), msg[64];
    int rc = bpxwdyn(command);
    if (rc != 0) {
        snprintf(msg, sizeof msg, "BPXWDYN rc=%d (0x%08X)", rc, (unsigned)rc);
        throw_rc(env, "com/ibm/jzos/RcException", msg, rc);
    }
    free(command);
}

JNIEXPORT jstring JNICALL Java_com_ibm_jzos_ZFile_allocDummyDDName(JNIEnv *env, jclass cls)
{
    jstring name;
    dd_t *dd;
    pthread_mutex_lock(&dd_lock);
    dd = dd_add_unused();
    dd->kind = DD_DUMMY;
    name = (*env)->NewStringUTF(env, dd->name);
    pthread_mutex_unlock(&dd_lock);
    return name;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_jzos_ZFile_basicDDExists(JNIEnv *env, jclass cls, jstring jname)
{
    char *name = jstr_dup(env, jname);
    jboolean exists;
    pthread_mutex_lock(&dd_lock);
    exists = dd_find(name) != NULL;
    pthread_mutex_unlock(&dd_lock);
    free(name);
    return exists;
}

/* store s blank-padded to len bytes */
static void put_padded(jbyte *out, const char *s, size_t len)
{
    memset(out, ' ', len);
    memcpy(out, s, strlen(s) < len ? strlen(s) : len);
}

/* the volume list: 2-byte count, 20 entries of 4-byte device type, 6-byte volser, 2-byte
 * sequence number; then the 44-byte name */
JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_basicLocateDSN(JNIEnv *env, jclass cls, jstring jdsn, jbyteArray volumes)
{
    char *name = jstr_dup(env, jdsn), dsn[45], member[9];
    jbyte bytes[286] = { 0, 1, 0x30, 0x10, 0x20, 0x0F };
    attr_t a;
    split_dsn(name, dsn, member);
    if (attr_read(dsn, &a) != 0) {
        throw_rc(env, "com/ibm/jzos/RcException", "LOCATE: the dataset is not cataloged", 8);
    } else {
        put_padded(bytes + 6, a.vol, 6);
        put_padded(bytes + 242, dsn, 44);
        (*env)->SetByteArrayRegion(env, volumes, 0, 286, bytes);
    }
    free(name);
}

/* the Format 1 DSCB of a dataset on the volume: key (the name), format id '1', volume serial */
JNIEXPORT jbyteArray JNICALL Java_com_ibm_jzos_ZFile_basicObtainDSN(JNIEnv *env, jclass cls, jstring jdsn, jstring jvolume)
{
    char *name = jstr_dup(env, jdsn), *volume = jstr_dup(env, jvolume), dsn[45], member[9];
    jbyte dscb[140] = { 0 };
    attr_t a;
    jbyteArray result;
    split_dsn(name, dsn, member);
    if (attr_read(dsn, &a) == 0 && strcmp(a.vol, volume) == 0) {
        put_padded(dscb, dsn, 44);
        dscb[44] = '1';
        put_padded(dscb + 45, a.vol, 6);
        result = (*env)->NewByteArray(env, 140);
        (*env)->SetByteArrayRegion(env, result, 0, 140, dscb);
    } else {
        result = (*env)->NewByteArray(env, 0);
    }
    free(name);
    free(volume);
    return result;
}

/* the JFCB: JFCBDSNM (44 bytes) and JFCBELNM (8 bytes) of the DD's dataset */
JNIEXPORT jbyteArray JNICALL Java_com_ibm_jzos_Bsam_basicReadJFCB(JNIEnv *env, jclass cls, jstring jddname)
{
    char *ddname = jstr_dup(env, jddname);
    jbyte jfcb[176] = { 0 };
    jbyteArray result = NULL;
    dd_t *dd;
    pthread_mutex_lock(&dd_lock);
    dd = dd_find(ddname);
    if (dd != NULL) {
        put_padded(jfcb, dd->kind == DD_DUMMY ? "NULLFILE" : dd->dsn, 44);
        put_padded(jfcb + 44, dd->member, 8);
    }
    pthread_mutex_unlock(&dd_lock);
    if (dd == NULL) {
        throw_zfile(env, ddname, "DD is not allocated", ZOS_ENOENT);
    } else {
        result = (*env)->NewByteArray(env, 176);
        (*env)->SetByteArrayRegion(env, result, 0, 176, jfcb);
    }
    free(ddname);
    return result;
}
