/*
 * Stand-in for the game's native engine, libSample.so (a game engine is not rebuilt here).
 * It implements every native method that the Java side declares and prints one line for each
 * call, with its arguments, through Java's System.out ("engine: <name> <args>"), so a run shows,
 * and a test can read, what reached the engine. SampleJni.onBackPressed answers true: the system
 * handles Back.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
    va_list args;
    va_start(args, fmt);
    int size = vsnprintf(NULL, 0, fmt, args) + 1;
    va_end(args);
    char *text = malloc(size + 8);
    va_start(args, fmt);
    snprintf(text, 9, "engine: ");
    vsnprintf(text + 8, size, fmt, args);
    va_end(args);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring line = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, out, println, line);
    (*env)->DeleteLocalRef(env, line);
    free(text);
}

/* A Java string's text for printing; release it with done(). */
static const char *text(JNIEnv *env, jstring s)
{
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void done(JNIEnv *env, jstring s, const char *chars)
{
    if (s) {
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

#define SAY_VOID(cls, name) \
    JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject self) { say(env, #name); }

#define SAY_STRING(cls, name) \
    JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jclass cls_, jstring s) \
    { const char *c = text(env, s); say(env, "%s %s", #name, c); done(env, s, c); }

#define SAY_INT_STRING(cls, name) \
    JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jclass cls_, jint n, jstring s) \
    { const char *c = text(env, s); say(env, "%s %d %s", #name, n, c); done(env, s, c); }

#define SAY_STRING_STRING(cls, name) \
    JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jclass cls_, jstring s1, jstring s2) \
    { const char *c1 = text(env, s1), *c2 = text(env, s2); \
      say(env, "%s %s %s", #name, c1, c2); done(env, s2, c2); done(env, s1, c1); }

/* jp.co.obnonix.ktgl.sample.SampleJni */
#define SAMPLE jp_co_obnonix_ktgl_sample_SampleJni
#define FINE jp_co_obnonix_seven_fine_FineModule
#define EVENT jp_co_obnonix_seven_fine_JavaUtilEvent
#define PURCHASE jp_co_obnonix_seven_fine_PurchaseManager
#define EXPAND(macro, cls, name) macro(cls, name)

JNIEXPORT void JNICALL Java_jp_co_obnonix_ktgl_sample_SampleJni_initSystem(JNIEnv *env, jobject self, jobject activity)
{
    jclass cls = (*env)->GetObjectClass(env, activity);
    jmethodID getName = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Class"), "getName", "()Ljava/lang/String;");
    jstring name = (*env)->CallObjectMethod(env, cls, getName);
    const char *c = text(env, name);
    say(env, "initSystem %s", c);
    done(env, name, c);
}

EXPAND(SAY_VOID, SAMPLE, onStart)
EXPAND(SAY_VOID, SAMPLE, onResume)
EXPAND(SAY_VOID, SAMPLE, onPause)
EXPAND(SAY_VOID, SAMPLE, onStop)
EXPAND(SAY_VOID, SAMPLE, onRestart)
EXPAND(SAY_VOID, SAMPLE, onDestroy)
EXPAND(SAY_VOID, SAMPLE, onDrawFrame)
EXPAND(SAY_VOID, SAMPLE, onSurfaceCreated)

JNIEXPORT jboolean JNICALL Java_jp_co_obnonix_ktgl_sample_SampleJni_onBackPressed(JNIEnv *env, jobject self)
{
    say(env, "onBackPressed");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_jp_co_obnonix_ktgl_sample_SampleJni_onSurfaceChanged(JNIEnv *env, jobject self, jint width, jint height)
{
    say(env, "onSurfaceChanged %d %d", width, height);
}

/* jp.co.obnonix.seven.fine.FineModule */
EXPAND(SAY_VOID, FINE, nativeBridgeInit)
EXPAND(SAY_VOID, FINE, gssInit)
EXPAND(SAY_VOID, FINE, backKeyEventCallback)
EXPAND(SAY_VOID, FINE, onPauseCallback)
EXPAND(SAY_VOID, FINE, onResumeCallback)
EXPAND(SAY_STRING, FINE, keybordCallback)
EXPAND(SAY_STRING, FINE, getFcmTokenCallBack)
EXPAND(SAY_STRING, FINE, newFcmTokenCallBack)
EXPAND(SAY_INT_STRING, FINE, webviewAfterJumpScene)
EXPAND(SAY_INT_STRING, FINE, signInCallBack)
EXPAND(SAY_INT_STRING, FINE, silentSignInCallBack)
EXPAND(SAY_INT_STRING, FINE, signOutCallBack)

/* jp.co.obnonix.seven.fine.JavaUtilEvent */
EXPAND(SAY_VOID, EVENT, eventHttpFinish)

JNIEXPORT void JNICALL Java_jp_co_obnonix_seven_fine_JavaUtilEvent_eventHttpResponce(JNIEnv *env, jclass cls, jint code)
{
    say(env, "eventHttpResponce %d", code);
}

JNIEXPORT void JNICALL Java_jp_co_obnonix_seven_fine_JavaUtilEvent_eventHttpReceiveData(JNIEnv *env, jclass cls, jbyteArray data)
{
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    say(env, "eventHttpReceiveData %d %.*s", (int) length, (int) length, (const char *) bytes);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

EXPAND(SAY_STRING_STRING, EVENT, eventHttpError)

/* jp.co.obnonix.seven.fine.PurchaseManager */
EXPAND(SAY_STRING_STRING, PURCHASE, getAndroidStoreResultCode)
