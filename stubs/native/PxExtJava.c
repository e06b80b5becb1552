/*
 * Stand-in for the game engine's native side of the listener bridge (com.pelronix.PxNative).
 * It prints every call it receives on System.out and answers the result getters from the first
 * argument of the last listener call, as an engine that echoes what it was given.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char last_value[4096];
static jobject last_object;

static void print(JNIEnv *env, const char *text) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID out_id = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, out_id);
    jclass stream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

static void copy_string(JNIEnv *env, jstring s, char *dst, size_t size) {
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(dst, size, "%s", chars ? chars : "");
    if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_com_pelronix_PxNative_nativeListenerInvoke(
        JNIEnv *env, jclass clazz, jstring listener, jstring method, jint n_param_count,
        jstring type_value, jobjectArray objects, jobjectArray type_names, jint n_obj_count) {
    char name[512], meth[512], params[4096], line[8192];
    copy_string(env, listener, name, sizeof name);
    copy_string(env, method, meth, sizeof meth);
    copy_string(env, type_value, params, sizeof params);
    int len = snprintf(line, sizeof line, "native nativeListenerInvoke %s.%s n=%d params=%s objects=%d",
                       name, meth, n_param_count, params, n_obj_count);
    for (jint i = 0; i < n_obj_count && len < (int) sizeof line; i++) {
        char type[512];
        copy_string(env, (jstring) (*env)->GetObjectArrayElement(env, type_names, i), type, sizeof type);
        len += snprintf(line + len, sizeof line - len, " [%d]%s", i, type);
    }
    print(env, line);

    /* The first entry's value: "Z:true@|@I:5" gives "true". */
    char *sep = strstr(params, "@|@");
    if (sep) *sep = '\0';
    char *colon = strchr(params, ':');
    snprintf(last_value, sizeof last_value, "%s", colon ? colon + 1 : "");
    if (last_object) (*env)->DeleteGlobalRef(env, last_object);
    last_object = n_obj_count > 0
            ? (*env)->NewGlobalRef(env, (*env)->GetObjectArrayElement(env, objects, 0)) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_pelronix_PxNative_nativeListenerResultObject(JNIEnv *env, jclass clazz) {
    return last_object;
}

JNIEXPORT jstring JNICALL Java_com_pelronix_PxNative_nativeListenerResultString(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, last_value);
}

JNIEXPORT jboolean JNICALL Java_com_pelronix_PxNative_nativeListenerResultBoolean(JNIEnv *env, jclass clazz) {
    return strcmp(last_value, "true") == 0;
}

JNIEXPORT jdouble JNICALL Java_com_pelronix_PxNative_nativeListenerResultNumber(JNIEnv *env, jclass clazz) {
    return atof(last_value);
}

JNIEXPORT void JNICALL Java_com_pelronix_PxNative_nativePostMessage(
        JNIEnv *env, jclass clazz, jint behaviour, jint type, jstring value) {
    char text[4096], line[4200];
    copy_string(env, value, text, sizeof text);
    snprintf(line, sizeof line, "native nativePostMessage behaviour=%d type=%d value=%s", behaviour, type, text);
    print(env, line);
}
