/*
 * Stand-in for the native game engine (not rebuilt here). The build compiles this one file into
 * each of the nine engine libraries that MainHActivity loads. Every native method that the Java
 * bridge declares prints one line, its name and its arguments, through Java's System.out, so runs
 * and tests can read what reached the engine. It holds no game logic.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

typedef struct { char text[4096]; size_t len; } Line;

static void add(Line *line, const char *text) {
    size_t n = strlen(text);
    if (line->len + n >= sizeof line->text) n = sizeof line->text - line->len - 1;
    memcpy(line->text + line->len, text, n);
    line->len += n;
    line->text[line->len] = 0;
}

static void sep(Line *line) {
    if (line->text[line->len - 1] != '(') add(line, ", ");
}

static void addInt(Line *line, jint value) {
    char text[16];
    snprintf(text, sizeof text, "%d", (int) value);
    sep(line);
    add(line, text);
}

static void addBool(Line *line, jboolean value) {
    sep(line);
    add(line, value ? "true" : "false");
}

/* Any object as String.valueOf gives it: a string as it is, null as null. */
static void addObject(JNIEnv *env, Line *line, jobject value) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf",
            "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (*env)->CallStaticObjectMethod(env, string, valueOf, value);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    sep(line);
    add(line, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

static void addFloats(JNIEnv *env, Line *line, jfloatArray values) {
    sep(line);
    if (values == NULL) { add(line, "null"); return; }
    jsize n = (*env)->GetArrayLength(env, values);
    jfloat *items = (*env)->GetFloatArrayElements(env, values, NULL);
    add(line, "[");
    for (jsize i = 0; i < n; i++) {
        char text[32];
        snprintf(text, sizeof text, i ? ", %g" : "%g", items[i]);
        add(line, text);
    }
    add(line, "]");
    (*env)->ReleaseFloatArrayElements(env, values, items, JNI_ABORT);
}

static void addStrings(JNIEnv *env, Line *line, jobjectArray values) {
    sep(line);
    if (values == NULL) { add(line, "null"); return; }
    jsize n = (*env)->GetArrayLength(env, values);
    add(line, "[");
    for (jsize i = 0; i < n; i++) {
        Line item = { "(", 1 };
        addObject(env, &item, (*env)->GetObjectArrayElement(env, values, i));
        if (i) add(line, ", ");
        add(line, item.text + 1);
    }
    add(line, "]");
}

static void start(Line *line, const char *name) {
    line->len = 0;
    line->text[0] = 0;
    add(line, name);
    add(line, "(");
}

static void print(JNIEnv *env, Line *line) {
    add(line, ")");
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass stream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line->text));
}

#define LIB(cls, name) JNIEXPORT void JNICALL Java_org_dalsanex_lib_##cls##_##name

#define NO_ARGS(cls, name) \
    LIB(cls, name)(JNIEnv *env, jclass c) { Line l; start(&l, #name); print(env, &l); }

#define TOUCH(name) \
    LIB(StellaActivity, name)(JNIEnv *env, jclass c, jint id, jint count, jfloatArray xs, \
            jfloatArray ys) { \
        Line l; start(&l, #name); addInt(&l, id); addInt(&l, count); \
        addFloats(env, &l, xs); addFloats(env, &l, ys); print(env, &l); }

#define STRING_INT(cls, name) \
    LIB(cls, name)(JNIEnv *env, jclass c, jstring text, jint value) { \
        Line l; start(&l, #name); addObject(env, &l, text); addInt(&l, value); print(env, &l); }

#define STRING(cls, name) \
    LIB(cls, name)(JNIEnv *env, jclass c, jobject value) { \
        Line l; start(&l, #name); addObject(env, &l, value); print(env, &l); }

#define INT(cls, name) \
    LIB(cls, name)(JNIEnv *env, jclass c, jint value) { \
        Line l; start(&l, #name); addInt(&l, value); print(env, &l); }

#define FOUR_STRINGS(cls, name) \
    LIB(cls, name)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d, jstring e) { \
        Line l; start(&l, #name); addObject(env, &l, a); addObject(env, &l, b); \
        addObject(env, &l, d); addObject(env, &l, e); print(env, &l); }

/* StellaActivity: lifecycle, surface, configuration, touches and the alert dialog. */
LIB(StellaActivity, nativeOnCreate)(JNIEnv *env, jclass c, jobject assets, jstring packageName) {
    Line l; start(&l, "nativeOnCreate");
    addObject(env, &l, assets); addObject(env, &l, packageName); print(env, &l);
}
NO_ARGS(StellaActivity, nativeOnResume)
NO_ARGS(StellaActivity, nativeOnPause)
NO_ARGS(StellaActivity, nativeOnStop)
NO_ARGS(StellaActivity, nativeOnDestroy)
INT(StellaActivity, nativeOnConfigurationChanged)
STRING(StellaActivity, nativeSurfaceChanged)
STRING(StellaActivity, nativeSurfaceCreated)
NO_ARGS(StellaActivity, nativeSurfaceDestroyed)
TOUCH(nativeActionDown)
TOUCH(nativeActionUp)
TOUCH(nativeActionMove)
TOUCH(nativeActionCancel)
TOUCH(nativeActionPointerDown)
TOUCH(nativeActionPointerUp)
NO_ARGS(StellaActivity, nativeHandleAlertMessageOKPressed)

/* PlasmaControls: Samsung in-app purchase. */
LIB(PlasmaControls, nativeHandleItemInformationListReceivedPLASMA)(JNIEnv *env, jclass c,
        jint transactionID, jint statusCode, jobjectArray ids, jobjectArray titles,
        jobjectArray descriptions, jint count) {
    Line l; start(&l, "nativeHandleItemInformationListReceivedPLASMA");
    addInt(&l, transactionID); addInt(&l, statusCode); addStrings(env, &l, ids);
    addStrings(env, &l, titles); addStrings(env, &l, descriptions); addInt(&l, count);
    print(env, &l);
}
LIB(PlasmaControls, nativeHandlePurchaseItemFinishedPLASMA)(JNIEnv *env, jclass c,
        jint transactionID, jint statusCode) {
    Line l; start(&l, "nativeHandlePurchaseItemFinishedPLASMA");
    addInt(&l, transactionID); addInt(&l, statusCode); print(env, &l);
}

/* StellaGoogleIAB: Market billing. */
LIB(StellaGoogleIAB, nativeHandleCheckBillingSupportedGoogleIAB)(JNIEnv *env, jclass c,
        jboolean supported) {
    Line l; start(&l, "nativeHandleCheckBillingSupportedGoogleIAB");
    addBool(&l, supported); print(env, &l);
}
FOUR_STRINGS(StellaGoogleIAB, nativeHandleOnPurchaseStateChangeGoogleIAB)
FOUR_STRINGS(StellaGoogleIAB, nativeHandleOnRestorePurchaseStateChangeGoogleIAB)
INT(StellaGoogleIAB, nativeHandleOnRestoreTransactionsResponseGoogleIAB)
STRING(StellaGoogleIAB, nativeHandleOnPurchaseFailedGoogleIAB)

/* AmazonIAPObserver: Amazon in-app purchase. */
LIB(AmazonIAPObserver, nativeHandleItemDataResponse)(JNIEnv *env, jclass c, jstring requestID,
        jint numUnavailable, jobjectArray unavailable, jint numProducts, jobjectArray keys,
        jobjectArray titles, jobjectArray descriptions) {
    Line l; start(&l, "nativeHandleItemDataResponse");
    addObject(env, &l, requestID); addInt(&l, numUnavailable); addStrings(env, &l, unavailable);
    addInt(&l, numProducts); addStrings(env, &l, keys); addStrings(env, &l, titles);
    addStrings(env, &l, descriptions); print(env, &l);
}
STRING_INT(AmazonIAPObserver, nativeHandlePurchaseResponse)

/* StellaTapjoyConnect: Tapjoy points. */
STRING_INT(StellaTapjoyConnect, nativeHandleGetUpdatedPoints)
STRING(StellaTapjoyConnect, nativeHandleGetUpdatedPointsFailed)
STRING_INT(StellaTapjoyConnect, nativeHandleGetSpendPointsResponse)
STRING(StellaTapjoyConnect, nativeHandleGetSpendPointsResponseFailed)
STRING_INT(StellaTapjoyConnect, nativeHandleGetAwardPointsResponse)
STRING(StellaTapjoyConnect, nativeHandleGetAwardPointsResponseFailed)
