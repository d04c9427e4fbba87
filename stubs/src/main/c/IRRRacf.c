/*
 * Stand-in for the RACF PassTicket native library (libIRRRacf) that IRRPassTicket loads on z/OS.
 * RACF can't be had here: this computes a PassTicket from the user ID, the application name,
 * a secret key (environment variable IRRRACF_KEY, else a built-in one) and the current
 * 10-minute time window, and evaluates one by recomputing it for the current and previous window.
 * Function 1 generates (8 CP1047 characters into ticket), 2 evaluates; rcBuffer receives the
 * SAF rc, RACF rc and RACF reason; a negative return is an internal failure. When a trace table
 * is passed, one entry is written into it for each call.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAXLEN 8
#define WINDOW_SECONDS 600

/* CP1047 for printable ASCII 0x20-0x7e */
static const unsigned char A2E[95] = {
    0x40,0x5a,0x7f,0x7b,0x5b,0x6c,0x50,0x7d,0x4d,0x5d,0x5c,0x4e,0x6b,0x60,0x4b,0x61,
    0xf0,0xf1,0xf2,0xf3,0xf4,0xf5,0xf6,0xf7,0xf8,0xf9,0x7a,0x5e,0x4c,0x7e,0x6e,0x6f,
    0x7c,0xc1,0xc2,0xc3,0xc4,0xc5,0xc6,0xc7,0xc8,0xc9,0xd1,0xd2,0xd3,0xd4,0xd5,0xd6,
    0xd7,0xd8,0xd9,0xe2,0xe3,0xe4,0xe5,0xe6,0xe7,0xe8,0xe9,0xad,0xe0,0xbd,0x5f,0x6d,
    0x79,0x81,0x82,0x83,0x84,0x85,0x86,0x87,0x88,0x89,0x91,0x92,0x93,0x94,0x95,0x96,
    0x97,0x98,0x99,0xa2,0xa3,0xa4,0xa5,0xa6,0xa7,0xa8,0xa9,0xc0,0x4f,0xd0,0xa1
};

static const char ALPHABET[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

static unsigned char a2e(char c) {
    return (c >= 0x20 && c < 0x7f) ? A2E[c - 0x20] : 0x40;
}

/* FNV-1a over the bytes, continuing from h */
static uint64_t mix(uint64_t h, const unsigned char *p, size_t n) {
    size_t i;
    for (i = 0; i < n; i++) {
        h ^= p[i];
        h *= 0x100000001b3ULL;
    }
    return h;
}

/* The ticket (8 CP1047 characters) of a user ID and application for one time window */
static void compute(const unsigned char *user, size_t ulen, const unsigned char *appl, size_t alen,
                    uint64_t window, unsigned char *out) {
    const char *key = getenv("IRRRACF_KEY");
    unsigned char w[8], sep = 0;
    uint64_t h = 0xcbf29ce484222325ULL;
    int i, round;
    if (key == NULL || *key == '\0') key = "IRRRACF-STAND-IN-KEY";
    for (i = 0; i < 8; i++) w[i] = (unsigned char) (window >> (8 * i));
    for (round = 0; round < 2; round++) {      /* key, data, key: a keyed hash */
        h = mix(h, (const unsigned char *) key, strlen(key));
        h = mix(h, user, ulen);
        h = mix(h, &sep, 1);
        h = mix(h, appl, alen);
        h = mix(h, &sep, 1);
        h = mix(h, w, 8);
    }
    for (i = 0; i < MAXLEN; i++) {
        out[i] = a2e(ALPHABET[h % 36]);
        h = h / 36 ^ (h << 29);
    }
}

static void put_int(unsigned char *p, uint32_t v, int n) {
    int i;
    for (i = n - 1; i >= 0; i--, v >>= 8) p[i] = (unsigned char) v;
}

static uint32_t get_int(const unsigned char *p) {
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

static void put_text(unsigned char *p, const char *s, size_t width) {
    size_t i, n = strlen(s);
    for (i = 0; i < width; i++) p[i] = a2e(i < n ? s[i] : ' ');
}

/* One trace entry: type, file, method, line, data length, sequence number, data */
static void trace(unsigned char *table, size_t tlen, int line, const char *data) {
    uint32_t size, next, last;
    size_t n = strlen(data);
    unsigned char *e;
    if (table == NULL || tlen < 24) return;
    size = get_int(table + 8);
    next = get_int(table + 12);
    last = get_int(table + 16);
    if (size < 52 || next < size || (size_t) next + size > tlen) return;
    if (n > size - 52) n = size - 52;
    e = table + next;
    memset(e, 0, size);
    put_text(e, "TEXT", 4);
    put_text(e + 4, "IRRRacf.c", 16);
    put_text(e + 20, "doRACFPassTicket", 24);
    put_int(e + 44, (uint32_t) line, 4);
    put_int(e + 48, (uint32_t) n, 2);
    put_int(e + 50, next / size, 2);
    put_text(e + 52, data, n);
    put_int(table + 12, next >= last ? size : next + size, 4);
}

JNIEXPORT jint JNICALL Java_com_ibm_eserver_zos_racf_IRRPassTicket_doRACFPassTicket(
        JNIEnv *env, jobject self, jintArray rcBuffer, jint function, jbyteArray traceTable,
        jbyteArray userId, jbyteArray applName, jbyteArray ticket) {
    jint rcs[3] = {0, 0, 0};
    unsigned char user[MAXLEN], appl[MAXLEN], pt[MAXLEN], expected[MAXLEN];
    jsize ulen, alen, tlen, ttlen = 0;
    jbyte *tt = NULL;
    uint64_t window = (uint64_t) time(NULL) / WINDOW_SECONDS;
    char msg[64];
    int i;

    if (function != 1 && function != 2) return -1;
    if (userId == NULL || (ulen = (*env)->GetArrayLength(env, userId)) == 0) return -2;
    if (ulen > MAXLEN) return -3;
    if (applName == NULL || (alen = (*env)->GetArrayLength(env, applName)) == 0) return -4;
    if (alen > MAXLEN) return -5;
    if (ticket == NULL || (tlen = (*env)->GetArrayLength(env, ticket)) == 0) return -6;
    if (tlen > MAXLEN) return -7;
    if (rcBuffer == NULL) return -8;
    if ((*env)->GetArrayLength(env, rcBuffer) < 3) return -9;

    (*env)->GetByteArrayRegion(env, userId, 0, ulen, (jbyte *) user);
    (*env)->GetByteArrayRegion(env, applName, 0, alen, (jbyte *) appl);
    memset(pt, 0, MAXLEN);
    (*env)->GetByteArrayRegion(env, ticket, 0, tlen, (jbyte *) pt);

    if (function == 1) {
        if (tlen < MAXLEN) {
            return -7;
        }
        compute(user, ulen, appl, alen, window, pt);
        (*env)->SetByteArrayRegion(env, ticket, 0, MAXLEN, (jbyte *) pt);
    } else {
        int valid = 0;
        for (i = 0; i < 2 && !valid; i++) {
            compute(user, ulen, appl, alen, window - i, expected);
            valid = tlen == MAXLEN && memcmp(expected, pt, MAXLEN) == 0;
        }
        if (!valid) {
            rcs[0] = 8;     /* SAF: not authorised */
            rcs[1] = 16;    /* RACF: the PassTicket is not valid */
            rcs[2] = 28;    /* reason: no match for this user, application and time */
        }
    }
    (*env)->SetIntArrayRegion(env, rcBuffer, 0, 3, rcs);

    if (traceTable != NULL) {
        ttlen = (*env)->GetArrayLength(env, traceTable);
        tt = (*env)->GetByteArrayElements(env, traceTable, NULL);
        snprintf(msg, sizeof msg, "%s rc %d/%d/%d", function == 1 ? "GENERATE" : "EVALUATE",
                 rcs[0], rcs[1], rcs[2]);
        trace((unsigned char *) tt, (size_t) ttlen, __LINE__, msg);
        (*env)->ReleaseByteArrayElements(env, traceTable, tt, 0);
    }
    return 0;
}
