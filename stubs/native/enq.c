/*
 * Stand-in for jzoscore (see standin.h): Enqueue's natives over an in-process ENQ table. A hold
 * on (qname, rname, scope) is owned by the thread that obtained it; requests that would wait block
 * until the holder releases or changes its hold. Refusals throw EnqueueException with the ISGENQ
 * reason code.
 */
#include "standin.h"
#include "com_ibm_jzos_Enqueue.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SHARED 1
#define EXCLUSIVE 2
#define RSN_NOTIMMEDIATELYAVAILABLE 0x00040404
#define RSN_TASKOWNSEXCLUSIVE       0x00040405
#define RSN_TASKOWNSSHARED          0x00040406
#define RSN_OTHERSHAREDOWNERS       0x00040409
#define RSN_TASKDOESNOTOWN          0x0004040A
#define RSN_BADSCOPE                0x0008080F
#define RSN_BADENQTOKEN             0x00080815
#define RSN_BADCONTROL              0x00080826
#define TOKEN_LEN 32

typedef struct hold {
    struct hold *next;
    char *qname;
    char *rname;
    int scope;
    int control;
    pthread_t owner;
    long long id;
} hold_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static hold_t *holds;
static long long last_id;

static int same_resource(const hold_t *h, const char *qname, const char *rname, int scope)
{
    return h->scope == scope && strcmp(h->qname, qname) == 0 && strcmp(h->rname, rname) == 0;
}

/* the reason code that refuses the request now, or 0 if it can be granted */
static int refusal(const char *qname, const char *rname, int scope, int control)
{
    hold_t *h;
    int busy = 0;
    for (h = holds; h != NULL; h = h->next) {
        if (!same_resource(h, qname, rname, scope))
            continue;
        if (pthread_equal(h->owner, pthread_self()))
            return h->control == EXCLUSIVE ? RSN_TASKOWNSEXCLUSIVE : RSN_TASKOWNSSHARED;
        if (control == EXCLUSIVE || h->control == EXCLUSIVE)
            busy = 1;
    }
    return busy ? RSN_NOTIMMEDIATELYAVAILABLE : 0;
}

static void throw_enq(JNIEnv *env, const char *request, int rsn)
{
    char msg[64];
    snprintf(msg, sizeof msg, "ISGENQ %s failed, reason code 0x%08X", request, rsn);
    throw_rc(env, "com/ibm/jzos/EnqueueException", msg, rsn);
}

/* the hold that a token names, or NULL with *rsn set; called with the lock held */
static hold_t **find_hold(JNIEnv *env, jbyteArray token, int *rsn)
{
    jbyte bytes[TOKEN_LEN];
    long long id = 0;
    hold_t **hp;
    int i;
    *rsn = RSN_BADENQTOKEN;
    if ((*env)->GetArrayLength(env, token) != TOKEN_LEN)
        return NULL;
    (*env)->GetByteArrayRegion(env, token, 0, TOKEN_LEN, bytes);
    for (i = 0; i < 8; i++)
        id = (id << 8) | (bytes[i] & 0xFF);
    for (hp = &holds; *hp != NULL; hp = &(*hp)->next) {
        if ((*hp)->id == id) {
            *rsn = pthread_equal((*hp)->owner, pthread_self()) ? 0 : RSN_TASKDOESNOTOWN;
            return *rsn == 0 ? hp : NULL;
        }
    }
    return NULL;
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_Enqueue_basicObtain(JNIEnv *env, jobject self, jstring jqname,
    jstring jrname, jint scope, jint control, jboolean test, jboolean wait, jboolean waitTypeECB, jboolean rnl)
{
    char *qname = jstr_dup(env, jqname), *rname = jstr_dup(env, jrname);
    int rsn;
    pthread_mutex_lock(&lock);
    if (scope < 1 || scope > 3)
        rsn = RSN_BADSCOPE;
    else if (control != SHARED && control != EXCLUSIVE)
        rsn = RSN_BADCONTROL;
    else
        while ((rsn = refusal(qname, rname, scope, control)) == RSN_NOTIMMEDIATELYAVAILABLE && wait && !test)
            pthread_cond_wait(&changed, &lock);
    if (rsn == 0 && !test) {
        hold_t *h = calloc(1, sizeof *h);
        jbyte token[TOKEN_LEN] = { 0 };
        jbyteArray jtoken = (*env)->NewByteArray(env, TOKEN_LEN);
        int i;
        h->qname = qname;
        h->rname = rname;
        h->scope = scope;
        h->control = control;
        h->owner = pthread_self();
        h->id = ++last_id;
        h->next = holds;
        holds = h;
        for (i = 0; i < 8; i++)
            token[i] = (jbyte)(h->id >> (56 - 8 * i));
        (*env)->SetByteArrayRegion(env, jtoken, 0, TOKEN_LEN, token);
        (*env)->SetObjectField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self),
                               "enqToken", "[B"), jtoken);
        qname = rname = NULL;
    }
    pthread_mutex_unlock(&lock);
    free(qname);
    free(rname);
    if (rsn != 0)
        throw_enq(env, test ? "TEST" : "OBTAIN", rsn);
}

JNIEXPORT void JNICALL Java_com_ibm_jzos_Enqueue_basicRelease(JNIEnv *env, jobject self, jbyteArray token)
{
    int rsn;
    hold_t **hp, *h;
    pthread_mutex_lock(&lock);
    if ((hp = find_hold(env, token, &rsn)) != NULL) {
        h = *hp;
        *hp = h->next;
        free(h->qname);
        free(h->rname);
        free(h);
        pthread_cond_broadcast(&changed);
    }
    pthread_mutex_unlock(&lock);
    if (rsn != 0)
        throw_enq(env, "RELEASE", rsn);
}

/* change the hold to the control of the Enqueue instance */
JNIEXPORT void JNICALL Java_com_ibm_jzos_Enqueue_basicChange(JNIEnv *env, jobject self, jbyteArray token)
{
    jint control = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "control", "I"));
    int rsn;
    hold_t **hp, *h, *other;
    pthread_mutex_lock(&lock);
    if ((hp = find_hold(env, token, &rsn)) != NULL) {
        h = *hp;
        if (control != SHARED && control != EXCLUSIVE)
            rsn = RSN_BADCONTROL;
        for (other = holds; rsn == 0 && control == EXCLUSIVE && other != NULL; other = other->next)
            if (other != h && same_resource(other, h->qname, h->rname, h->scope))
                rsn = RSN_OTHERSHAREDOWNERS;
        if (rsn == 0) {
            h->control = control;
            pthread_cond_broadcast(&changed);
        }
    }
    pthread_mutex_unlock(&lock);
    if (rsn != 0)
        throw_enq(env, "CHANGE", rsn);
}
