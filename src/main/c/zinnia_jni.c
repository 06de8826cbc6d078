/*
 * JNI glue between org.solvonex.recognizer.engine.ZinniaRecognizer and the Zinnia
 * handwriting engine (libzinnia). One handle holds a recognizer and the character
 * (ink) that is classified with it.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <zinnia.h>

typedef struct {
    zinnia_recognizer_t *recognizer;
    zinnia_character_t *character;
} engine_t;

#define ENGINE(handle) ((engine_t *) (intptr_t) (handle))

JNIEXPORT jlong JNICALL
Java_org_solvonex_recognizer_engine_ZinniaRecognizer_create(JNIEnv *env, jclass cls)
{
    engine_t *engine = malloc(sizeof(engine_t));
    if (engine == NULL)
        return 0;
    engine->recognizer = zinnia_recognizer_new();
    engine->character = zinnia_character_new();
    return (jlong) (intptr_t) engine;
}

/* Returns NULL when the model was opened, otherwise Zinnia's error text. */
JNIEXPORT jstring JNICALL
Java_org_solvonex_recognizer_engine_ZinniaRecognizer_open(JNIEnv *env, jclass cls,
        jlong handle, jstring path)
{
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    int ok = zinnia_recognizer_open(ENGINE(handle)->recognizer, file);
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (ok)
        return NULL;
    return (*env)->NewStringUTF(env, zinnia_recognizer_strerror(ENGINE(handle)->recognizer));
}

/* Clears the previous ink and sets the size of the canvas the points are drawn on. */
JNIEXPORT void JNICALL
Java_org_solvonex_recognizer_engine_ZinniaRecognizer_setSize(JNIEnv *env, jclass cls,
        jlong handle, jint width, jint height)
{
    zinnia_character_t *character = ENGINE(handle)->character;
    zinnia_character_clear(character);
    zinnia_character_set_width(character, (size_t) width);
    zinnia_character_set_height(character, (size_t) height);
}

JNIEXPORT void JNICALL
Java_org_solvonex_recognizer_engine_ZinniaRecognizer_add(JNIEnv *env, jclass cls,
        jlong handle, jint stroke, jint x, jint y)
{
    zinnia_character_add(ENGINE(handle)->character, (size_t) stroke, x, y);
}

/*
 * Returns the best n labels as UTF-8 byte arrays (Zinnia's labels are plain UTF-8, which
 * NewStringUTF does not take for characters outside the BMP), or NULL on failure.
 */
JNIEXPORT jobjectArray JNICALL
Java_org_solvonex_recognizer_engine_ZinniaRecognizer_classify(JNIEnv *env, jclass cls,
        jlong handle, jint n)
{
    engine_t *engine = ENGINE(handle);
    zinnia_result_t *result = zinnia_recognizer_classify(engine->recognizer,
            engine->character, (size_t) n);
    if (result == NULL)
        return NULL;
    size_t size = zinnia_result_size(result);
    jclass bytesClass = (*env)->FindClass(env, "[B");
    jobjectArray labels = (*env)->NewObjectArray(env, (jsize) size, bytesClass, NULL);
    for (size_t i = 0; labels != NULL && i < size; i++) {
        const char *value = zinnia_result_value(result, i);
        jsize length = (jsize) strlen(value);
        jbyteArray bytes = (*env)->NewByteArray(env, length);
        if (bytes == NULL) {
            labels = NULL;
            break;
        }
        (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) value);
        (*env)->SetObjectArrayElement(env, labels, (jsize) i, bytes);
        (*env)->DeleteLocalRef(env, bytes);
    }
    zinnia_result_destroy(result);
    return labels;
}

JNIEXPORT void JNICALL
Java_org_solvonex_recognizer_engine_ZinniaRecognizer_destroy(JNIEnv *env, jclass cls,
        jlong handle)
{
    engine_t *engine = ENGINE(handle);
    zinnia_recognizer_close(engine->recognizer);
    zinnia_recognizer_destroy(engine->recognizer);
    zinnia_character_destroy(engine->character);
    free(engine);
}
