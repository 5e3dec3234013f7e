/*
 * Stand-in for jzoscore (see standin.h): the internal reader (JesVsam) and JES symbols
 * (JesSymbols). On close the stand-in JES takes the records: if the first is a JOB statement it
 * gives the job the next id JOBnnnnn (a counter in <root>/JES/COUNTER), spools the records as text
 * lines to <root>/JES/<jobid> (its JCL symbols to <root>/JES/<jobid>.SYMBOLS) and returns the id
 * as the RBAR. It runs no job.
 */
#include "standin.h"
#include "com_ibm_jzos_JesVsam.h"
#include "com_ibm_jzos_JesSymbols.h"

#include <ctype.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/file.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <unistd.h>

#define RBAR_LEN 8

typedef struct reader {
    dd_t dd;            /* a copy of the DD's allocation */
    char **records;
    int *lengths;
    int count;
} reader_t;

/* the correlator of the last job this process submitted */
static char last_correlator[33];

JNIEXPORT jlong JNICALL Java_com_ibm_jzos_JesVsam_open(JNIEnv *env, jclass cls, jstring jddname)
{
    char *ddname = jstr_dup(env, jddname);
    reader_t *rdr = NULL;
    dd_t *dd;
    pthread_mutex_lock(&dd_lock);
    if ((dd = dd_find(ddname)) != NULL && dd->kind == DD_INTRDR) {
        rdr = calloc(1, sizeof *rdr);
        rdr->dd = *dd;
    }
    pthread_mutex_unlock(&dd_lock);
    if (rdr == NULL)
        throw_rc(env, "com/ibm/jzos/RcException", "the DD is not an internal reader", 8);
    free(ddname);
    return (jlong)(intptr_t)rdr;
}

/* one record; on a fixed-format reader padded with blanks to LRECL */
JNIEXPORT void JNICALL Java_com_ibm_jzos_JesVsam_write(JNIEnv *env, jclass cls, jlong h, jbyteArray bytes, jint off, jint len)
{
    reader_t *rdr = (reader_t *)(intptr_t)h;
    int size = rdr->dd.variable || len > rdr->dd.lrecl ? len : rdr->dd.lrecl;
    char *rec = malloc(size + 1);
    memset(rec, ' ', size);
    (*env)->GetByteArrayRegion(env, bytes, off, len, (jbyte *)rec);
    rdr->records = realloc(rdr->records, (rdr->count + 1) * sizeof *rdr->records);
    rdr->lengths = realloc(rdr->lengths, (rdr->count + 1) * sizeof *rdr->lengths);
    rdr->records[rdr->count] = rec;
    rdr->lengths[rdr->count++] = size;
}

/* true if the record is a JOB statement: //name JOB ... */
static int is_job_statement(const char *rec, int len)
{
    int i = 2, name;
    if (len < 2 || rec[0] != '/' || rec[1] != '/')
        return 0;
    for (name = 0; i < len && rec[i] != ' '; i++)
        name++;
    while (i < len && rec[i] == ' ')
        i++;
    return name >= 1 && name <= 8 && i + 3 <= len && strncmp(rec + i, "JOB", 3) == 0
        && (i + 3 == len || rec[i + 3] == ' ');
}

/* the next job number, from the counter kept under <root>/JES/ */
static int next_job_number(const char *jesdir)
{
    char path[PATH_MAX];
    int fd, number = 0;
    FILE *f;
    snprintf(path, sizeof path, "%s/COUNTER", jesdir);
    fd = open(path, O_RDWR | O_CREAT, 0666);
    flock(fd, LOCK_EX);
    f = fdopen(fd, "r+");
    if (fscanf(f, "%d", &number) != 1)
        number = 0;
    number = number % 99999 + 1;
    rewind(f);
    fprintf(f, "%d\n", number);
    fclose(f);
    return number;
}

static void spool(const char *path, reader_t *rdr)
{
    FILE *f = fopen(path, "w");
    int i;
    for (i = 0; f != NULL && i < rdr->count; i++)
        fprintf(f, "%.*s\n", rdr->lengths[i], rdr->records[i]);
    if (f != NULL)
        fclose(f);
}

JNIEXPORT jbyteArray JNICALL Java_com_ibm_jzos_JesVsam_close(JNIEnv *env, jclass cls, jlong h)
{
    reader_t *rdr = (reader_t *)(intptr_t)h;
    char jobid[RBAR_LEN + 1] = "        ", jesdir[PATH_MAX], path[PATH_MAX + 16];
    jbyteArray rbar = (*env)->NewByteArray(env, RBAR_LEN);
    int i;
    if (rdr->count > 0 && is_job_statement(rdr->records[0], rdr->lengths[0])) {
        struct timeval now;
        snprintf(jesdir, sizeof jesdir, "%s/JES", standin_root());
        mkdir(jesdir, 0777);
        snprintf(jobid, sizeof jobid, "JOB%05d", next_job_number(jesdir));
        snprintf(path, sizeof path, "%s/%s", jesdir, jobid);
        spool(path, rdr);
        if (rdr->dd.nsymbols > 0) {
            FILE *f;
            strcat(path, ".SYMBOLS");
            if ((f = fopen(path, "w")) != NULL) {
                for (i = 0; i < rdr->dd.nsymbols; i++)
                    fprintf(f, "%s\n", rdr->dd.symbols[i]);
                fclose(f);
            }
        }
        gettimeofday(&now, NULL);
        snprintf(last_correlator, sizeof last_correlator, "%s.ZSTANDIN.%014llX", jobid,
                 (unsigned long long)now.tv_sec * 1000000ULL + now.tv_usec);
    }
    (*env)->SetByteArrayRegion(env, rbar, 0, RBAR_LEN, (jbyte *)jobid);
    for (i = 0; i < rdr->count; i++)
        free(rdr->records[i]);
    free(rdr->records);
    free(rdr->lengths);
    free(rdr);
    return rbar;
}

JNIEXPORT jstring JNICALL Java_com_ibm_jzos_JesSymbols_basicAllocReader(JNIEnv *env, jclass cls, jstring jsubsys,
    jstring jclass, jint lrecl, jboolean variable, jobjectArray jsymbols)
{
    char *subsys = jstr_dup(env, jsubsys), *rdrclass = jstr_dup(env, jclass);
    jstring name = NULL;
    int i;
    dd_t *dd;
    if (strcmp(subsys, "JES2") != 0) {
        throw_rc(env, "com/ibm/jzos/RcException", "the JES subsystem is not active", 8);
    } else {
        pthread_mutex_lock(&dd_lock);
        dd = dd_add_unused();
        dd->kind = DD_INTRDR;
        dd->lrecl = lrecl;
        dd->variable = variable;
        dd->cls = rdrclass[0];
        dd->nsymbols = (*env)->GetArrayLength(env, jsymbols);
        dd->symbols = calloc(dd->nsymbols + 1, sizeof(char *));
        for (i = 0; i < dd->nsymbols; i++)
            dd->symbols[i] = jstr_dup(env, (jstring)(*env)->GetObjectArrayElement(env, jsymbols, i));
        name = (*env)->NewStringUTF(env, dd->name);
        pthread_mutex_unlock(&dd_lock);
    }
    free(subsys);
    free(rdrclass);
    return name;
}

JNIEXPORT jstring JNICALL Java_com_ibm_jzos_JesSymbols_basicExtract(JNIEnv *env, jclass cls, jstring jname)
{
    char *name = jstr_dup(env, jname);
    int known = strcmp(name, "SYS_CORR_LASTJOB") == 0 && last_correlator[0] != '\0';
    free(name);
    return known ? (*env)->NewStringUTF(env, last_correlator) : NULL;
}
