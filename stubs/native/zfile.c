/*
 * Stand-in for jzoscore (see standin.h): ZFile's natives for datasets. Dataset A.B is the file
 * <root>/A.B, a PDS the folder <root>/A.B/ with a file per member, and the attributes of either
 * are the words of <root>/A.B.attr. The z/OS C library calls map onto stdio on those files.
 */
#include "standin.h"
#include "com_ibm_jzos_ZFile.h"

#include <ctype.h>
#include <dirent.h>
#include <errno.h>
#include <pwd.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

/* the values of ZFileConstants */
#define DSORG_PS 1
#define DSORG_PDS_MEM 3
#define DSORG_PDS_DIR 4
#define DSORG_VSAM 5
#define DEVICE_DISK 0
#define DEVICE_TERMINAL 1
#define DEVICE_DUMMY 5
#define FLAG_READ 0x01
#define FLAG_WRITE 0x02
#define FLAG_APPEND 0x04
#define FLAG_UPDATE 0x08
#define LOCATE_KEY_FIRST 1
#define LOCATE_KEY_LAST 2
#define LOCATE_KEY_EQ 3
#define LOCATE_KEY_GE 4
#define LOCATE_RBA_EQ 5
#define VSAM_TYPE_KSDS 2


typedef struct zfile {
    FILE *fp;              /* NULL for a DUMMY DD */
    char name[PATH_MAX];   /* the name it was opened by */
    char path[PATH_MAX];
    char dsn[45];
    char member[9];
    attr_t attr;
    int dsorg;
    int device;
    int record;            /* type=record */
    int binary;
    int flags;
    int ksds;
    char *dir;             /* a PDS directory being read */
    size_t dirlen;
    long last_off;         /* the record last read, for update and delrec; -1 if none */
    int last_len;
    long rba;
} zfile_t;

#define ZF(h) ((zfile_t *)(intptr_t)(h))

static int recfm_bits(const char *recfm)
{
    int bits = 0;
    static const char letters[] = "FVUBSMA";
    for (; *recfm; recfm++) {
        const char *p = strchr(letters, *recfm);
        if (p != NULL)
            bits |= 1 << (p - letters);
    }
    return bits;
}

/* the value of option "key=" in options, or def */
static int option_int(const char *options, const char *key, int def)
{
    const char *p = strstr(options, key);
    return p == NULL ? def : atoi(p + strlen(key));
}

static void option_str(const char *options, const char *key, char *out, size_t size, const char *def)
{
    const char *p = strstr(options, key);
    size_t n = 0;
    if (p == NULL) {
        snprintf(out, size, "%s", def);
        return;
    }
    for (p += strlen(key); *p && *p != ',' && *p != ' ' && n + 1 < size; p++)
        out[n++] = toupper((unsigned char)*p);
    out[n] = '\0';
}

/* the TSO prefix, else the user name upper-cased */
static const char *hlq(void)
{
    static char user[64];
    const char *prefix = getenv("TSOPREFIX");
    struct passwd *pw = getpwuid(geteuid());
    size_t i;
    if (prefix != NULL && *prefix)
        return prefix;
    snprintf(user, sizeof user, "%s", pw == NULL ? "" : pw->pw_name);
    for (i = 0; user[i]; i++)
        user[i] = toupper((unsigned char)user[i]);
    return user;
}

/*
 * Resolve a "//" name: //DD:X, //DD:X(MEM), //'A.B(MEM)' or //A.B (with the HLQ) into the
 * dataset and member. Returns the DD for a DD name (NULL if it is not allocated, with *isdd set).
 */
static dd_t *resolve(const char *name, char *dsn, char *member, int *isdd)
{
    char buf[PATH_MAX], *p = buf;
    size_t i;
    dd_t *dd;
    snprintf(buf, sizeof buf, "%s", name[0] == '/' && name[1] == '/' ? name + 2 : name);
    for (i = 0; buf[i]; i++)
        buf[i] = toupper((unsigned char)buf[i]);
    if (*p == '*')
        p++;
    *isdd = strncmp(p, "DD:", 3) == 0;
    if (!*isdd) {
        char full[PATH_MAX];
        if (*p != '\'')
            snprintf(full, sizeof full, "%s%s%s", hlq(), *hlq() ? "." : "", p);
        else
            snprintf(full, sizeof full, "%s", p);
        split_dsn(full, dsn, member);
        return NULL;
    }
    split_dsn(p + 3, dsn, member);
    pthread_mutex_lock(&dd_lock);
    dd = dd_find(dsn);
    pthread_mutex_unlock(&dd_lock);
    if (dd != NULL) {
        snprintf(dsn, 45, "%s", dd->dsn);
        if (*member == '\0')
            snprintf(member, 9, "%s", dd->member);
    }
    return dd;
}

static int name_cmp(const void *a, const void *b)
{
    return strcmp(*(char *const *)a, *(char *const *)b);
}

/* the directory of a PDS as 256-byte blocks: names in order, the last entry eight X'FF' */
static char *pds_directory(const char *path, size_t *len)
{
    DIR *d = opendir(path);
    struct dirent *e;
    char **names = NULL;
    size_t n = 0, i, blocks, off;
    char *buf;
    if (d == NULL)
        return NULL;
    while ((e = readdir(d)) != NULL) {
        if (e->d_name[0] == '.')
            continue;
        names = realloc(names, (n + 1) * sizeof *names);
        names[n++] = strdup(e->d_name);
    }
    closedir(d);
    qsort(names, n, sizeof *names, name_cmp);
    blocks = (n + 1 + 20) / 21;
    buf = calloc(blocks, 256);
    for (i = 0; i <= n; i++) {
        char *block = buf + (i / 21) * 256;
        off = 2 + (i % 21) * 12;
        if (i < n)
            snprintf(block + off, 9, "%-8s", names[i]);
        else
            memset(block + off, 0xFF, 8);
        block[off + 10] = (char)(i + 1);   /* TTR */
        block[0] = (char)((off + 12) >> 8);
        block[1] = (char)(off + 12);
        if (i < n)
            free(names[i]);
    }
    free(names);
    *len = blocks * 256;
    return buf;
}

static const char *c_mode(const char *mode, int ksds)
{
    int plus = strchr(mode, '+') != NULL;
    if (ksds)
        return mode[0] == 'r' && !plus ? "rb" : "r+b";
    if (mode[0] == 'r')
        return plus ? "r+b" : "rb";
    if (mode[0] == 'w')
        return plus ? "w+b" : "wb";
    return plus ? "a+b" : "ab";
}

/* open zf->path (or the directory) in the mode of options; 0 or a z/OS errno */
static int open_stream(zfile_t *zf, const char *options)
{
    char mode[16];
    size_t n = strcspn(options, ",");
    snprintf(mode, sizeof mode, "%.*s", (int)(n < 15 ? n : 15), options);
    zf->record = strstr(options, "type=record") != NULL;
    zf->binary = strchr(mode, 'b') != NULL;
    zf->flags = (mode[0] == 'r' ? FLAG_READ : mode[0] == 'w' ? FLAG_WRITE : FLAG_APPEND)
        | (strchr(mode, '+') != NULL ? FLAG_UPDATE : 0);
    zf->last_off = -1;
    if (zf->device == DEVICE_DUMMY)
        return 0;
    if (zf->dir != NULL)
        zf->fp = fmemopen(zf->dir, zf->dirlen, "rb");
    else
        zf->fp = fopen(zf->path, c_mode(mode, zf->ksds));
    return zf->fp == NULL ? zos_errno(errno) : 0;
}

JNIEXPORT jlong JNICALL Java_com_ibm_jzos_ZFile_fopen(JNIEnv *env, jobject self, jstring jname, jstring joptions)
{
    char *name = jstr_dup(env, jname), *options = jstr_dup(env, joptions);
    zfile_t *zf = calloc(1, sizeof *zf);
    int isdd, rc = 0, reading = options[0] == 'r';
    const char *msg = "open failed";
    struct stat st;
    dd_t *dd = resolve(name, zf->dsn, zf->member, &isdd);

    snprintf(zf->name, sizeof zf->name, "%s", name);
    if (isdd && dd == NULL) {
        rc = ZOS_ENOENT, msg = "DD is not allocated";
    } else if (isdd && dd->kind != DD_DATASET) {
        zf->device = DEVICE_DUMMY;
        zf->dsorg = DSORG_PS;
        open_stream(zf, options);
    } else if (attr_read(zf->dsn, &zf->attr) != 0) {
        /* a new dataset is made by opening it for writing */
        if (reading || *zf->member) {
            rc = ZOS_ENOENT, msg = "dataset not found";
        } else {
            strcpy(zf->attr.dsorg, "PS");
            option_str(options, "recfm=", zf->attr.recfm, sizeof zf->attr.recfm, "FB");
            zf->attr.lrecl = option_int(options, "lrecl=", 80);
            zf->attr.blksize = option_int(options, "blksize=", 3200);
            strcpy(zf->attr.vol, "ZVOL01");
            attr_write(zf->dsn, &zf->attr);
        }
    }
    if (rc == 0 && zf->device != DEVICE_DUMMY) {
        ds_path(zf->path, zf->dsn, zf->member);
        zf->ksds = strcmp(zf->attr.vsam, "KSDS") == 0;
        zf->dsorg = zf->ksds ? DSORG_VSAM : *zf->member ? DSORG_PDS_MEM : DSORG_PS;
        if (strcmp(zf->attr.dsorg, "PO") == 0 && *zf->member == '\0') {
            zf->dsorg = DSORG_PDS_DIR;
            if (!reading || (zf->dir = pds_directory(zf->path, &zf->dirlen)) == NULL) {
                rc = ZOS_EINVAL, msg = "a PDS directory can only be read";
            } else {
                strcpy(zf->attr.recfm, "F");
                zf->attr.lrecl = 256;
                zf->attr.blksize = 256;
            }
        } else if (*zf->member && strcmp(zf->attr.dsorg, "PO") != 0) {
            rc = ZOS_EINVAL, msg = "not a PDS";
        } else if (*zf->member && reading && stat(zf->path, &st) != 0) {
            rc = ZOS_ENOENT, msg = "member not found";
        }
        if (rc == 0 && (rc = open_stream(zf, isdd && dd->disp == DISP_MOD && options[0] == 'w'
                                         ? "ab" : options)) != 0)
            msg = strerror(errno);
    }
    free(options);
    if (rc != 0) {
        throw_zfile(env, name, msg, rc);
        free(zf->dir);
        free(zf);
        zf = NULL;
    }
    free(name);
    return (jlong)(intptr_t)zf;
}

JNIEXPORT jlong JNICALL Java_com_ibm_jzos_ZFile_openStderr(JNIEnv *env, jobject self)
{
    zfile_t *zf = calloc(1, sizeof *zf);
    zf->fp = stderr;
    strcpy(zf->name, "stderr");
    zf->device = DEVICE_TERMINAL;
    zf->flags = FLAG_WRITE;
    zf->last_off = -1;
    return (jlong)(intptr_t)zf;
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_fclose(JNIEnv *env, jobject self, jlong h)
{
    zfile_t *zf = ZF(h);
    int rc = 0;
    if (zf->fp != NULL && zf->fp != stderr)
        rc = fclose(zf->fp);
    if (rc != 0)
        throw_zfile(env, zf->name, strerror(errno), zos_errno(errno));
    free(zf->dir);
    free(zf);
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_freopen(JNIEnv *env, jobject self, jlong h, jstring joptions)
{
    zfile_t *zf = ZF(h);
    char *options = jstr_dup(env, joptions);
    int rc;
    if (zf->fp != NULL && zf->fp != stderr) {
        fclose(zf->fp);
        if ((rc = open_stream(zf, options)) != 0)
            throw_zfile(env, zf->name, strerror(errno), rc);
    }
    free(options);
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_fflush(JNIEnv *env, jobject self, jlong h)
{
    if (ZF(h)->fp != NULL && fflush(ZF(h)->fp) != 0)
        throw_zfile(env, ZF(h)->name, strerror(errno), zos_errno(errno));
}

/* read one record into rec (size bytes at most); its length, or -1 at end of file */
static int read_record(zfile_t *zf, char *rec, int size)
{
    unsigned char rdw[4];
    int len;
    if (zf->attr.recfm[0] == 'V' && !zf->ksds) {
        if (fread(rdw, 1, 4, zf->fp) < 4)
            return -1;
        len = ((rdw[0] << 8) | rdw[1]) - 4;
        if (len > size || (int)fread(rec, 1, len, zf->fp) < len)
            return -1;
        return len;
    }
    len = (int)fread(rec, 1, zf->attr.recfm[0] == 'U' ? zf->attr.blksize : zf->attr.lrecl, zf->fp);
    return len == 0 ? -1 : len;
}

JNIEXPORT jint JNICALL Java_com_ibm_jzos_ZFile_fread(JNIEnv *env, jobject self, jlong h, jbyteArray buf, jint off, jint len)
{
    zfile_t *zf = ZF(h);
    int n;
    if (zf->fp == NULL)
        return -1;
    fseeko(zf->fp, 0, SEEK_CUR);
    if (zf->record || zf->ksds) {
        int size = zf->attr.lrecl > zf->attr.blksize ? zf->attr.lrecl : zf->attr.blksize;
        char *rec = malloc(size + 4);
        long at = ftello(zf->fp);
        n = read_record(zf, rec, size + 4);
        if (n >= 0) {
            zf->last_off = at;
            zf->last_len = n;
            zf->rba = at;
            (*env)->SetByteArrayRegion(env, buf, off, n < len ? n : len, (jbyte *)rec);
            n = n < len ? n : len;
        }
        free(rec);
        return n;
    }
    {
        char *data = malloc(len > 0 ? len : 1);
        n = (int)fread(data, 1, len, zf->fp);
        (*env)->SetByteArrayRegion(env, buf, off, n, (jbyte *)data);
        free(data);
        if (n == 0 && len > 0)
            return ferror(zf->fp) ? (throw_zfile(env, zf->name, strerror(errno), ZOS_EIO), -1) : -1;
        return n;
    }
}

JNIEXPORT jint JNICALL Java_com_ibm_jzos_ZFile_freadUnlocked(JNIEnv *env, jobject self, jlong h, jbyteArray buf, jint off, jint len)
{
    return Java_com_ibm_jzos_ZFile_fread(env, self, h, buf, off, len);
}

JNIEXPORT jint JNICALL Java_com_ibm_jzos_ZFile_freadNop(JNIEnv *env, jobject self, jlong h, jbyteArray buf, jint off, jint len)
{
    return len;
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_fwriteNop(JNIEnv *env, jobject self, jlong h, jbyteArray buf, jint off, jint len)
{
}

/* a record of a fixed-length file (or KSDS), padded with zeros to LRECL */
static char *fixed_record(JNIEnv *env, zfile_t *zf, jbyteArray buf, jint off, jint len)
{
    char *rec = calloc(1, zf->attr.lrecl);
    (*env)->GetByteArrayRegion(env, buf, off, len < zf->attr.lrecl ? len : zf->attr.lrecl, (jbyte *)rec);
    return rec;
}

/* the number of records in a KSDS */
static long ksds_count(zfile_t *zf)
{
    struct stat st;
    fstat(fileno(zf->fp), &st);
    return st.st_size / zf->attr.lrecl;
}

static void ksds_key(zfile_t *zf, long i, char *key)
{
    fseeko(zf->fp, i * zf->attr.lrecl, SEEK_SET);
    if (fread(key, 1, zf->attr.keylen, zf->fp) < (size_t)zf->attr.keylen)
        memset(key, 0, zf->attr.keylen);
}

/* move the records from index i on by delta records (delta is 1 or -1) */
static void ksds_shift(zfile_t *zf, long i, int delta)
{
    long count = ksds_count(zf), lrecl = zf->attr.lrecl;
    size_t tail = (count - i) * lrecl;
    char *data = malloc(tail + 1);
    fseeko(zf->fp, i * lrecl, SEEK_SET);
    tail = fread(data, 1, tail, zf->fp);
    fseeko(zf->fp, (i + delta) * lrecl, SEEK_SET);
    fwrite(data, 1, tail, zf->fp);
    fflush(zf->fp);
    if (delta < 0 && ftruncate(fileno(zf->fp), (count - 1) * lrecl) != 0)
        perror("ftruncate");
    free(data);
}

static void ksds_insert(JNIEnv *env, zfile_t *zf, jbyteArray buf, jint off, jint len)
{
    char *rec = fixed_record(env, zf, buf, off, len), *key = malloc(zf->attr.keylen);
    long count = ksds_count(zf), i = 0;
    int cmp = 1;
    for (; i < count; i++) {
        ksds_key(zf, i, key);
        if ((cmp = memcmp(key, rec, zf->attr.keylen)) >= 0)
            break;
    }
    if (i < count && cmp == 0) {
        throw_zfile(env, zf->name, "duplicate key", ZOS_EEXIST);
    } else {
        ksds_shift(zf, i, 1);
        fseeko(zf->fp, i * zf->attr.lrecl, SEEK_SET);
        fwrite(rec, 1, zf->attr.lrecl, zf->fp);
        fflush(zf->fp);
    }
    free(key);
    free(rec);
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_fwrite(JNIEnv *env, jobject self, jlong h, jbyteArray buf, jint off, jint len)
{
    zfile_t *zf = ZF(h);
    char *data;
    size_t n = len;
    if (zf->fp == NULL)
        return;
    if (zf->ksds) {
        ksds_insert(env, zf, buf, off, len);
        return;
    }
    fseeko(zf->fp, 0, SEEK_CUR);
    if (zf->record && zf->attr.recfm[0] == 'F') {
        data = fixed_record(env, zf, buf, off, len);
        n = zf->attr.lrecl;
    } else {
        int rdw = zf->record && zf->attr.recfm[0] == 'V' ? 4 : 0;
        if (rdw && len > zf->attr.lrecl - 4)
            len = zf->attr.lrecl - 4;
        data = calloc(1, len + rdw + 1);
        (*env)->GetByteArrayRegion(env, buf, off, len, (jbyte *)data + rdw);
        if (rdw) {
            data[0] = (char)((len + 4) >> 8);
            data[1] = (char)(len + 4);
        }
        n = len + rdw;
    }
    if (fwrite(data, 1, n, zf->fp) < n)
        throw_zfile(env, zf->name, strerror(errno), zos_errno(errno));
    free(data);
}

JNIEXPORT jint JNICALL Java_com_ibm_jzos_ZFile_fupdate(JNIEnv *env, jobject self, jlong h, jbyteArray buf, jint off, jint len)
{
    zfile_t *zf = ZF(h);
    char *data;
    long at = zf->last_off;
    int n;
    if (zf->fp == NULL || at < 0) {
        throw_zfile(env, zf->name, "no record was read to update", ZOS_EINVAL);
        return 0;
    }
    if (zf->attr.recfm[0] == 'F' || zf->ksds) {
        data = fixed_record(env, zf, buf, off, len);
        n = zf->attr.lrecl;
    } else {
        n = len < zf->last_len ? len : zf->last_len;
        data = malloc(n + 1);
        (*env)->GetByteArrayRegion(env, buf, off, n, (jbyte *)data);
        if (zf->attr.recfm[0] == 'V')
            at += 4;
    }
    fseeko(zf->fp, at, SEEK_SET);
    fwrite(data, 1, n, zf->fp);
    fflush(zf->fp);
    fseeko(zf->fp, at + (zf->attr.recfm[0] == 'F' || zf->ksds ? zf->attr.lrecl : zf->last_len), SEEK_SET);
    free(data);
    return n < len ? n : len;
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_fdelrec(JNIEnv *env, jobject self, jlong h)
{
    zfile_t *zf = ZF(h);
    if (!zf->ksds || zf->last_off < 0) {
        throw_zfile(env, zf->name, zf->ksds ? "no record was read to delete" : "not a VSAM dataset", ZOS_EINVAL);
        return;
    }
    ksds_shift(zf, zf->last_off / zf->attr.lrecl + 1, -1);
    fseeko(zf->fp, zf->last_off, SEEK_SET);
    zf->last_off = -1;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_jzos_ZFile_flocate(JNIEnv *env, jobject self, jlong h, jbyteArray jkey, jint off, jint len, jint mode)
{
    zfile_t *zf = ZF(h);
    long count, i = -1, j;
    unsigned char *key, *reckey;
    if (!zf->ksds) {
        throw_zfile(env, zf->name, "not a VSAM dataset", ZOS_EINVAL);
        return JNI_FALSE;
    }
    count = ksds_count(zf);
    key = malloc(len + 1);
    reckey = malloc(zf->attr.keylen);
    (*env)->GetByteArrayRegion(env, jkey, off, len, (jbyte *)key);
    if (len > zf->attr.keylen && mode != LOCATE_RBA_EQ)
        len = zf->attr.keylen;
    if (mode == LOCATE_KEY_FIRST) {
        i = count > 0 ? 0 : -1;
    } else if (mode == LOCATE_KEY_LAST) {
        i = count - 1;
    } else if (mode == LOCATE_RBA_EQ) {
        long rba = 0;
        for (j = 0; j < len; j++)
            rba = (rba << 8) | key[j];
        if (rba % zf->attr.lrecl == 0 && rba / zf->attr.lrecl < count)
            i = rba / zf->attr.lrecl;
    } else {
        for (j = 0; j < count && i < 0; j++) {
            int cmp;
            ksds_key(zf, j, (char *)reckey);
            cmp = memcmp(reckey, key, len);
            if (cmp == 0 || (cmp > 0 && mode == LOCATE_KEY_GE))
                i = j;
            else if (cmp > 0)
                break;
        }
    }
    free(key);
    free(reckey);
    if (i < 0)
        return JNI_FALSE;
    zf->rba = i * zf->attr.lrecl;
    fseeko(zf->fp, zf->rba, SEEK_SET);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_jzos_ZFile_flocateUnlocked(JNIEnv *env, jobject self, jlong h, jbyteArray key, jint off, jint len, jint mode)
{
    return Java_com_ibm_jzos_ZFile_flocate(env, self, h, key, off, len, mode);
}

JNIEXPORT jlong JNICALL Java_com_ibm_jzos_ZFile_ftello(JNIEnv *env, jobject self, jlong h)
{
    return ZF(h)->fp == NULL ? 0 : ftello(ZF(h)->fp);
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_fseeko(JNIEnv *env, jobject self, jlong h, jlong offset, jint origin)
{
    if (ZF(h)->fp != NULL && fseeko(ZF(h)->fp, offset, origin) != 0)
        throw_zfile(env, ZF(h)->name, strerror(errno), zos_errno(errno));
    ZF(h)->last_off = -1;
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_rewind(JNIEnv *env, jobject self, jlong h)
{
    Java_com_ibm_jzos_ZFile_fseeko(env, self, h, 0, SEEK_SET);
}

/* a position is the byte offset, 8 bytes big-endian */
JNIEXPORT jbyteArray JNICALL Java_com_ibm_jzos_ZFile_fgetpos(JNIEnv *env, jobject self, jlong h)
{
    long pos = Java_com_ibm_jzos_ZFile_ftello(env, self, h);
    jbyte bytes[8];
    jbyteArray result = (*env)->NewByteArray(env, 8);
    int i;
    for (i = 7; i >= 0; i--, pos >>= 8)
        bytes[i] = (jbyte)pos;
    (*env)->SetByteArrayRegion(env, result, 0, 8, bytes);
    return result;
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_fsetpos(JNIEnv *env, jobject self, jlong h, jbyteArray position)
{
    jbyte bytes[8];
    long pos = 0;
    int i;
    if ((*env)->GetArrayLength(env, position) != 8) {
        throw_zfile(env, ZF(h)->name, "not a position from getPos()", ZOS_EINVAL);
        return;
    }
    (*env)->GetByteArrayRegion(env, position, 0, 8, bytes);
    for (i = 0; i < 8; i++)
        pos = (pos << 8) | (bytes[i] & 0xFF);
    Java_com_ibm_jzos_ZFile_fseeko(env, self, h, pos, SEEK_SET);
}

/* ---------------------------------------------------------------- attributes */

JNIEXPORT jstring JNICALL Java_com_ibm_jzos_ZFile_getActualFilename(JNIEnv *env, jobject self, jlong h)
{
    char name[64];
    zfile_t *zf = ZF(h);
    snprintf(name, sizeof name, *zf->member ? "%s(%s)" : "%s", zf->dsn, zf->member);
    return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jint JNICALL Java_com_ibm_jzos_ZFile_getBlksize(JNIEnv *env, jobject self, jlong h)
{
    return ZF(h)->attr.blksize;
}

JNIEXPORT jint JNICALL Java_com_ibm_jzos_ZFile_getLrecl(JNIEnv *env, jobject self, jlong h)
{
    return ZF(h)->attr.lrecl;
}

JNIEXPORT jint JNICALL Java_com_ibm_jzos_ZFile_getRecfm(JNIEnv *env, jobject self, jlong h)
{
    return recfm_bits(ZF(h)->attr.recfm);
}

JNIEXPORT jint JNICALL Java_com_ibm_jzos_ZFile_getDsorg(JNIEnv *env, jobject self, jlong h)
{
    return ZF(h)->dsorg;
}

JNIEXPORT jint JNICALL Java_com_ibm_jzos_ZFile_getDevice(JNIEnv *env, jobject self, jlong h)
{
    return ZF(h)->device;
}

JNIEXPORT jint JNICALL Java_com_ibm_jzos_ZFile_getOpenMode(JNIEnv *env, jobject self, jlong h)
{
    return ZF(h)->record ? 2 : ZF(h)->binary ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_ibm_jzos_ZFile_getModeFlags(JNIEnv *env, jobject self, jlong h)
{
    return ZF(h)->flags;
}

JNIEXPORT jlong JNICALL Java_com_ibm_jzos_ZFile_getByteCount(JNIEnv *env, jobject self, jlong h)
{
    struct stat st;
    if (ZF(h)->fp == NULL || ZF(h)->fp == stderr)
        return 0;
    if (ZF(h)->dir != NULL)
        return ZF(h)->dirlen;
    fflush(ZF(h)->fp);
    fstat(fileno(ZF(h)->fp), &st);
    return st.st_size;
}

JNIEXPORT jlong JNICALL Java_com_ibm_jzos_ZFile_getRecordCount(JNIEnv *env, jobject self, jlong h)
{
    zfile_t *zf = ZF(h);
    long bytes = Java_com_ibm_jzos_ZFile_getByteCount(env, self, h), count = 0, at = 0;
    unsigned char rdw[4];
    if (zf->attr.recfm[0] != 'V' || zf->ksds)
        return zf->attr.lrecl > 0 ? bytes / zf->attr.lrecl : 0;
    while (at < bytes && pread(fileno(zf->fp), rdw, 4, at) == 4) {
        at += (rdw[0] << 8) | rdw[1];
        count++;
    }
    return count;
}

JNIEXPORT jint JNICALL Java_com_ibm_jzos_ZFile_getVsamType(JNIEnv *env, jobject self, jlong h)
{
    return ZF(h)->ksds ? VSAM_TYPE_KSDS : 0;
}

JNIEXPORT jint JNICALL Java_com_ibm_jzos_ZFile_getVsamKeyLength(JNIEnv *env, jobject self, jlong h)
{
    return ZF(h)->attr.keylen;
}

JNIEXPORT jlong JNICALL Java_com_ibm_jzos_ZFile_getVsamRBA(JNIEnv *env, jobject self, jlong h)
{
    return ZF(h)->rba;
}

/* ---------------------------------------------------------------- remove, rename, FIFOs */

int ds_remove(const char *dsn, const char *member)
{
    char path[PATH_MAX], file[PATH_MAX + 16];
    attr_t a;
    ds_path(path, dsn, member);
    if (attr_read(dsn, &a) != 0)
        return ZOS_ENOENT;
    if (*member == '\0' && strcmp(a.dsorg, "PO") == 0) {
        DIR *d = opendir(path);
        struct dirent *e;
        while (d != NULL && (e = readdir(d)) != NULL) {
            snprintf(file, sizeof file, "%s/%s", path, e->d_name);
            if (e->d_name[0] != '.')
                unlink(file);
        }
        if (d != NULL)
            closedir(d);
        rmdir(path);
    } else if (unlink(path) != 0 && (*member || errno != ENOENT)) {
        return zos_errno(errno);
    }
    if (*member == '\0') {
        snprintf(file, sizeof file, "%s.attr", path);
        unlink(file);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_fremove(JNIEnv *env, jclass cls, jstring jname)
{
    char *name = jstr_dup(env, jname), dsn[45], member[9];
    int isdd, rc;
    dd_t *dd = resolve(name, dsn, member, &isdd);
    if ((isdd && dd == NULL) || (rc = ds_remove(dsn, member)) != 0)
        throw_zfile(env, name, "dataset not found", isdd && dd == NULL ? ZOS_ENOENT : rc);
    free(name);
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_frename(JNIEnv *env, jclass cls, jstring jold, jstring jnew)
{
    char *oldname = jstr_dup(env, jold), *newname = jstr_dup(env, jnew);
    char dsn[45], member[9], newdsn[45], newmember[9], from[PATH_MAX + 8], to[PATH_MAX + 8];
    int isdd;
    attr_t a;
    struct stat st;
    resolve(oldname, dsn, member, &isdd);
    resolve(newname, newdsn, newmember, &isdd);
    ds_path(from, dsn, member);
    ds_path(to, newdsn, newmember);
    if (attr_read(dsn, &a) != 0 || stat(from, &st) != 0) {
        throw_zfile(env, oldname, "dataset not found", ZOS_ENOENT);
    } else if ((*member == '\0') != (*newmember == '\0') || (*member && strcmp(dsn, newdsn) != 0)) {
        throw_zfile(env, newname, "a member can only be renamed within its PDS", ZOS_EINVAL);
    } else if (stat(to, &st) == 0) {
        throw_zfile(env, newname, "the new name exists", ZOS_EEXIST);
    } else if (rename(from, to) != 0) {
        throw_zfile(env, oldname, strerror(errno), zos_errno(errno));
    } else if (*member == '\0') {
        strcat(from, ".attr");
        strcat(to, ".attr");
        rename(from, to);
    }
    free(oldname);
    free(newname);
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_ZFile_basicMakeFifo(JNIEnv *env, jclass cls, jstring jpath, jint mode)
{
    char *path = jstr_dup(env, jpath);
    if (mkfifo(path, mode) != 0)
        throw_zfile(env, path, strerror(errno), zos_errno(errno));
    free(path);
}
