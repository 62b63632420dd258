/* native-lib: gives SplashActivity the address of the app's settings; the build sets SETTINGS_URL. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_lorraria_slowmotionvideo_activity_SplashActivity_getURL(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, SETTINGS_URL);
}
