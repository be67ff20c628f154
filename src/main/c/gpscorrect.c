/*
 * Native part of com.dravafen.app.service.GpsCorrect: the GPS corrector that GpsData runs each fix
 * through. It keeps the last accepted point, drops fixes that jump farther than their speed allows,
 * and asks for a reset (-2) after a long gap, so the same fix starts a new track after init().
 */
#include <jni.h>
#include <math.h>

#define EARTH_RADIUS 6371000.0 /* m */
#define MAX_GAP 60             /* s without an accepted fix before the track restarts */
#define JUMP_FACTOR 1.5        /* allowed distance = speed * time * factor + slack */
#define JUMP_SLACK 20.0        /* m, for the fix's own error */

static int ready;     /* init() called and the track not broken since */
static int count;     /* points accepted since init() */
static double last_lat, last_lng, last_speed;
static jlong last_time;

static double distance(double lat1, double lng1, double lat2, double lng2) {
    double r = M_PI / 180.0;
    double a = pow(sin((lat2 - lat1) * r / 2), 2)
            + cos(lat1 * r) * cos(lat2 * r) * pow(sin((lng2 - lng1) * r / 2), 2);
    return 2 * EARTH_RADIUS * asin(sqrt(a));
}

JNIEXPORT void JNICALL Java_com_dravafen_app_service_GpsCorrect_init(JNIEnv *env, jobject self) {
    ready = 1;
    count = 0;
}

/* The correction state: how many points the current track holds. */
JNIEXPORT jint JNICALL Java_com_dravafen_app_service_GpsCorrect_unit(JNIEnv *env, jobject self) {
    return count;
}

/* src: the new fix (seconds, m/s); dest gets the corrected point and its distance from the last. */
JNIEXPORT jint JNICALL Java_com_dravafen_app_service_GpsCorrect_paramter_1filter(JNIEnv *env,
        jobject self, jobject src, jobject dest) {
    jclass c = (*env)->GetObjectClass(env, src);
    jfieldID fLng = (*env)->GetFieldID(env, c, "longtitude", "D");
    jfieldID fLat = (*env)->GetFieldID(env, c, "latitude", "D");
    jfieldID fDist = (*env)->GetFieldID(env, c, "distance", "D");
    double lng = (*env)->GetDoubleField(env, src, fLng);
    double lat = (*env)->GetDoubleField(env, src, fLat);
    double speed = (*env)->GetDoubleField(env, src, (*env)->GetFieldID(env, c, "speed", "D"));
    jlong time = (*env)->GetLongField(env, src, (*env)->GetFieldID(env, c, "timestamp", "J"));
    double d = 0;

    if (!ready) {
        return -2;
    }
    if (lat < -90 || lat > 90 || lng < -180 || lng > 180 || (lat == 0 && lng == 0)) {
        return -1;
    }
    if (count > 0) {
        if (time - last_time > MAX_GAP || time < last_time) {
            ready = 0;
            return -2;
        }
        d = distance(last_lat, last_lng, lat, lng);
        if (d > fmax(speed, last_speed) * (time - last_time) * JUMP_FACTOR + JUMP_SLACK) {
            return -1;
        }
    }
    last_lat = lat;
    last_lng = lng;
    last_speed = speed;
    last_time = time;
    count++;
    (*env)->SetDoubleField(env, dest, fLng, lng);
    (*env)->SetDoubleField(env, dest, fLat, lat);
    (*env)->SetDoubleField(env, dest, fDist, d);
    return 0;
}
