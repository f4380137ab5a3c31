/*
 * Stand-in for the app's native library (the one ApplicationLoader loads with
 * System.loadLibrary): every native method of ConnectionsManager and NativeUtils is forwarded to
 * the static method of the same name and signature in the Java class backend.NativeBackend
 * (stubs/backend), which plays the native layer and the server it talks to.
 */
#include <jni.h>

static jclass backend(JNIEnv *env, jclass caller) {
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jmethodID getLoader = (*env)->GetMethodID(env, classClass, "getClassLoader", "()Ljava/lang/ClassLoader;");
    jobject loader = (*env)->CallObjectMethod(env, caller, getLoader);
    jclass loaderClass = (*env)->FindClass(env, "java/lang/ClassLoader");
    jmethodID loadClass = (*env)->GetMethodID(env, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
    jstring name = (*env)->NewStringUTF(env, "backend.NativeBackend");
    return (jclass) (*env)->CallObjectMethod(env, loader, loadClass, name);
}

#define METHOD(cls, name, sig) \
    jclass target = backend(env, cls); \
    if (target == NULL) return; \
    jmethodID m = (*env)->GetStaticMethodID(env, target, name, sig); \
    if (m == NULL) return;

#define METHOD_R(cls, name, sig, fail) \
    jclass target = backend(env, cls); \
    if (target == NULL) return fail; \
    jmethodID m = (*env)->GetStaticMethodID(env, target, name, sig); \
    if (m == NULL) return fail;

#define CM(name) Java_com_alrito_vpn_ConnectionsManager_native_1##name

JNIEXPORT void JNICALL CM(init)(JNIEnv *env, jclass cls, jstring path, jstring version, jobject context) {
    METHOD(cls, "native_init", "(Ljava/lang/String;Ljava/lang/String;Landroid/content/Context;)V")
    (*env)->CallStaticVoidMethod(env, target, m, path, version, context);
}

JNIEXPORT jint JNICALL CM(getCurrentTime)(JNIEnv *env, jclass cls, jboolean includeOrRemoveMs) {
    METHOD_R(cls, "native_getCurrentTime", "(Z)I", 0)
    return (*env)->CallStaticIntMethod(env, target, m, includeOrRemoveMs);
}

JNIEXPORT void JNICALL CM(setTimeDifference)(JNIEnv *env, jclass cls, jlong difference) {
    METHOD(cls, "native_setTimeDifference", "(J)V")
    (*env)->CallStaticVoidMethod(env, target, m, difference);
}

JNIEXPORT void JNICALL CM(sendRequest)(JNIEnv *env, jclass cls, jlong address, jobject listener) {
    METHOD(cls, "native_sendRequest", "(JLcom/alrito/connection/core/RequestDelegateInternal;)V")
    (*env)->CallStaticVoidMethod(env, target, m, address, listener);
}

JNIEXPORT void JNICALL CM(loadData)(JNIEnv *env, jclass cls, jstring content, jobject delegate) {
    METHOD(cls, "native_loadData", "(Ljava/lang/String;Lcom/alrito/connection/core/ResponseDelegate2;)V")
    (*env)->CallStaticVoidMethod(env, target, m, content, delegate);
}

JNIEXPORT jstring JNICALL CM(encrypt2)(JNIEnv *env, jclass cls, jstring data) {
    METHOD_R(cls, "native_encrypt2", "(Ljava/lang/String;)Ljava/lang/String;", NULL)
    return (jstring) (*env)->CallStaticObjectMethod(env, target, m, data);
}

JNIEXPORT void JNICALL CM(loadUrl)(JNIEnv *env, jclass cls, jobject delegate) {
    METHOD(cls, "native_loadUrl", "(Lcom/alrito/connection/core/CompleteDelegate;)V")
    (*env)->CallStaticVoidMethod(env, target, m, delegate);
}

JNIEXPORT jstring JNICALL CM(encrypt)(JNIEnv *env, jclass cls, jlong address, jboolean decrypt) {
    METHOD_R(cls, "native_encrypt", "(JZ)Ljava/lang/String;", NULL)
    return (jstring) (*env)->CallStaticObjectMethod(env, target, m, address, decrypt);
}

JNIEXPORT void JNICALL CM(decrypt)(JNIEnv *env, jclass cls, jlong address) {
    METHOD(cls, "native_decrypt", "(J)V")
    (*env)->CallStaticVoidMethod(env, target, m, address);
}

JNIEXPORT void JNICALL CM(importConfig)(JNIEnv *env, jclass cls, jbyteArray data, jint receivedTime) {
    METHOD(cls, "native_importConfig", "([BI)V")
    (*env)->CallStaticVoidMethod(env, target, m, data, receivedTime);
}

JNIEXPORT void JNICALL CM(applyNewConfig)(JNIEnv *env, jclass cls, jlong address, jint messageDate) {
    METHOD(cls, "native_applyNewConfig", "(JI)V")
    (*env)->CallStaticVoidMethod(env, target, m, address, messageDate);
}

JNIEXPORT void JNICALL CM(setJava)(JNIEnv *env, jclass cls, jboolean temp) {
    METHOD(cls, "native_setJava", "(Z)V")
    (*env)->CallStaticVoidMethod(env, target, m, temp);
}

JNIEXPORT jstring JNICALL Java_com_alrito_connection_core_NativeUtils_getJNIAPI(JNIEnv *env, jclass cls) {
    METHOD_R(cls, "getJNIAPI", "()Ljava/lang/String;", NULL)
    return (jstring) (*env)->CallStaticObjectMethod(env, target, m);
}
