/*
 * Stand-in for the z/OS services behind the native library jzoscore, for machines without z/OS.
 * It is a plain model of a host, not a rebuilt one: datasets are files under the folder named by
 * ZOS_STANDIN_DIR (default "zos"), DD allocations, enqueues and the internal reader live in this
 * process. See README.md, "The stand-ins".
 */
#ifndef STANDIN_H
#define STANDIN_H

#include <jni.h>
#include <limits.h>
#include <pthread.h>

/* z/OS errno values that the Java side tests */
#define ZOS_EINVAL 121
#define ZOS_EEXIST 117
#define ZOS_ENOENT 129
#define ZOS_EIO    122

/* the kinds of DD allocation */
enum { DD_DATASET, DD_DUMMY, DD_SYSOUT, DD_INTRDR };
/* dispositions */
enum { DISP_NEW, DISP_SHR, DISP_OLD, DISP_MOD };

typedef struct dd {
    char name[9];
    int kind;
    char dsn[45];
    char member[9];
    int disp;
    int delete_on_free;
    /* internal reader */
    int lrecl;
    int variable;
    char cls;
    int nsymbols;
    char **symbols;
} dd_t;

/* a dataset's attributes, the words of its .attr file */
typedef struct attr {
    char dsorg[3];
    char recfm[5];
    int lrecl;
    int blksize;
    char vol[7];
    char vsam[5];
    int keylen;
} attr_t;

const char *standin_root(void);
char *jstr_dup(JNIEnv *env, jstring s);
void throw_zfile(JNIEnv *env, const char *name, const char *msg, int zerrno);
void throw_rc(JNIEnv *env, const char *cls, const char *msg, int rc);
int zos_errno(int err);

/* "A.B" or "A.B(MEM)" (quotes removed, upper case) into dataset and member ("" if none) */
void split_dsn(const char *name, char *dsn, char *member);
void ds_path(char *out, const char *dsn, const char *member);
int attr_read(const char *dsn, attr_t *a);
int attr_write(const char *dsn, const attr_t *a);

/* the DD table: callers hold dd_lock */
extern pthread_mutex_t dd_lock;
dd_t *dd_find(const char *name);
dd_t *dd_add(const char *name);
void dd_free(dd_t *dd);
/* a new DD under an unused name */
dd_t *dd_add_unused(void);

/* remove a dataset (file or PDS folder, and its attributes) or a member: 0 or a z/OS errno */
int ds_remove(const char *dsn, const char *member);

#endif
