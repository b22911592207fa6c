/*
 * Stand-in for the game's native engine (libiTreasuresOfMontezuma3.so). The real engine is not part
 * of this project. Every native method that the Java side declares is here: each logs one line
 * through android.util.Log with tag "engine", "name(arg, ...)", and returns its type's default;
 * nativeCheckFileCRC accepts every file.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[2048];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL)
		return;
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "engine");
	jstring msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf ("null" for null) and returns buf. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL) {
		snprintf(buf, size, "null");
		return buf;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

#define S(name) char name##_b[512]; const char *name##_s = text(env, name, name##_b, sizeof name##_b)
#define VIEW(name) Java_com_welberex_GameView_##name
#define NOARGS(name) JNIEXPORT void JNICALL VIEW(name)(JNIEnv *env, jobject self) { say(env, #name "()"); }

NOARGS(nativeStandBy)
NOARGS(nativeUpdate)
NOARGS(nativeClearTouchTracks)
NOARGS(nativeContextLost)
NOARGS(nativeInitGL)
NOARGS(nativeOnRewardComplete)
NOARGS(nativeOnPauseMusic)
NOARGS(nativeOnResumeMusic)
NOARGS(nativeOnMoreGamesDataReceived)
NOARGS(nativeOnStart)
NOARGS(nativeOnStop)

JNIEXPORT void JNICALL VIEW(nativeOnTouchEvent)(JNIEnv *env, jobject self, jint action, jfloat x, jfloat y, jint pointerId)
{
	say(env, "nativeOnTouchEvent(%d, %g, %g, %d)", action, x, y, pointerId);
}

JNIEXPORT jint JNICALL VIEW(nativeResize)(JNIEnv *env, jobject self, jint width, jint height, jint resWidth, jint resHeight)
{
	say(env, "nativeResize(%d, %d, %d, %d)", width, height, resWidth, resHeight);
	return 0;
}

JNIEXPORT void JNICALL VIEW(nativeInit)(JNIEnv *env, jobject self, jstring language, jstring dataFolder, jstring userDataDir,
		jint platformType, jint textureCompressionType, jstring glExtensions, jstring uniqueId, jobjectArray supportedFeatures)
{
	S(language); S(dataFolder); S(userDataDir); S(glExtensions); S(uniqueId);
	jsize features = supportedFeatures == NULL ? 0 : (*env)->GetArrayLength(env, supportedFeatures);
	say(env, "nativeInit(%s, %s, %s, %d, %d, %s, %s, [%d])", language_s, dataFolder_s, userDataDir_s, platformType,
			textureCompressionType, glExtensions_s, uniqueId_s, features);
}

JNIEXPORT jstring JNICALL VIEW(nativeGetProfileName)(JNIEnv *env, jobject self)
{
	say(env, "nativeGetProfileName()");
	return NULL;
}

JNIEXPORT jint JNICALL VIEW(nativeOnDestroy)(JNIEnv *env, jobject self) { say(env, "nativeOnDestroy()"); return 0; }
JNIEXPORT jint JNICALL VIEW(nativeOnPause)(JNIEnv *env, jobject self) { say(env, "nativeOnPause()"); return 0; }
JNIEXPORT jint JNICALL VIEW(nativeOnResume)(JNIEnv *env, jobject self) { say(env, "nativeOnResume()"); return 0; }

JNIEXPORT jint JNICALL VIEW(nativeOnFocusChanged)(JNIEnv *env, jobject self, jboolean hasFocus)
{
	say(env, "nativeOnFocusChanged(%s)", hasFocus ? "true" : "false");
	return 0;
}

JNIEXPORT void JNICALL VIEW(nativeOnSponsorpayOffers)(JNIEnv *env, jobject self, jint status, jstring offers)
{
	S(offers);
	say(env, "nativeOnSponsorpayOffers(%d, %s)", status, offers_s);
}

JNIEXPORT void JNICALL VIEW(nativeOnSponsorpayCurrency)(JNIEnv *env, jobject self, jint status, jstring vcId, jdouble amount, jstring vcName)
{
	S(vcId); S(vcName);
	say(env, "nativeOnSponsorpayCurrency(%d, %s, %g, %s)", status, vcId_s, amount, vcName_s);
}

JNIEXPORT void JNICALL VIEW(nativeOnSponsorpayFeatures)(JNIEnv *env, jobject self, jint status, jobjectArray features)
{
	say(env, "nativeOnSponsorpayFeatures(%d, [%d])", status, features == NULL ? 0 : (*env)->GetArrayLength(env, features));
}

JNIEXPORT void JNICALL VIEW(nativeOnReward)(JNIEnv *env, jobject self, jlong count)
{
	say(env, "nativeOnReward(%lld)", (long long) count);
}

JNIEXPORT void JNICALL VIEW(nativeOnRated)(JNIEnv *env, jobject self, jint choice)
{
	say(env, "nativeOnRated(%d)", choice);
}

JNIEXPORT void JNICALL VIEW(nativeOnPurchase)(JNIEnv *env, jobject self, jint responseCode, jstring purchaseStatus, jint productIds, jstring signedData)
{
	S(purchaseStatus); S(signedData);
	say(env, "nativeOnPurchase(%d, %s, %d, %s)", responseCode, purchaseStatus_s, productIds, signedData_s);
}

JNIEXPORT void JNICALL VIEW(nativeOnPurchaseError)(JNIEnv *env, jobject self, jstring productId, jstring message)
{
	S(productId); S(message);
	say(env, "nativeOnPurchaseError(%s, %s)", productId_s, message_s);
}

JNIEXPORT void JNICALL VIEW(nativeOnSubmitHighscore)(JNIEnv *env, jobject self, jint code, jstring id, jboolean success)
{
	S(id);
	say(env, "nativeOnSubmitHighscore(%d, %s, %s)", code, id_s, success ? "true" : "false");
}

JNIEXPORT void JNICALL VIEW(nativeOnSubmitAchievement)(JNIEnv *env, jobject self, jstring achievementID, jboolean success)
{
	S(achievementID);
	say(env, "nativeOnSubmitAchievement(%s, %s)", achievementID_s, success ? "true" : "false");
}

JNIEXPORT jint JNICALL VIEW(nativeOnRetrieveScore)(JNIEnv *env, jobject self, jdoubleArray scores)
{
	say(env, "nativeOnRetrieveScore([%d])", scores == NULL ? 0 : (*env)->GetArrayLength(env, scores));
	return 0;
}

JNIEXPORT void JNICALL VIEW(nativeOnKeyEvent)(JNIEnv *env, jobject self, jint type, jint code, jint character)
{
	say(env, "nativeOnKeyEvent(%d, %d, %d)", type, code, character);
}

JNIEXPORT void JNICALL VIEW(nativeOnRestoreTransactionResponse)(JNIEnv *env, jobject self, jint responseCode)
{
	say(env, "nativeOnRestoreTransactionResponse(%d)", responseCode);
}

JNIEXPORT void JNICALL VIEW(nativeOnFacebookActionCompleted)(JNIEnv *env, jobject self, jobject bundle)
{
	say(env, "nativeOnFacebookActionCompleted(%s)", bundle == NULL ? "null" : "Bundle");
}

JNIEXPORT void JNICALL VIEW(nativeOnTextEdited)(JNIEnv *env, jobject self, jstring edited)
{
	S(edited);
	say(env, "nativeOnTextEdited(%s)", edited_s);
}

JNIEXPORT jint JNICALL VIEW(nativeOnGlobalTimestamp)(JNIEnv *env, jobject self, jlong currentTimeMillis)
{
	say(env, "nativeOnGlobalTimestamp(%lld)", (long long) currentTimeMillis);
	return 0;
}

JNIEXPORT jstring JNICALL VIEW(nativeGetPurchaseNameById)(JNIEnv *env, jobject self, jstring productId)
{
	S(productId);
	say(env, "nativeGetPurchaseNameById(%s)", productId_s);
	return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_welberex_DownloaderActivity_nativeCheckFileCRC(JNIEnv *env, jobject self, jstring filePath)
{
	S(filePath);
	say(env, "nativeCheckFileCRC(%s)", filePath_s);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_welberex_JNICallback_Invoke(JNIEnv *env, jclass cls, jlong nativePointer, jobject param)
{
	say(env, "Invoke(%lld, %s)", (long long) nativePointer, param == NULL ? "null" : "Bundle");
}

JNIEXPORT void JNICALL Java_com_welberex_Billing_ResponseHandler_nativeOnProductPurchased(JNIEnv *env, jclass cls, jstring id, jint quantity, jstring data)
{
	S(id); S(data);
	say(env, "nativeOnProductPurchased(%s, %d, %s)", id_s, quantity, data_s);
}

JNIEXPORT void JNICALL Java_com_welberex_Billing_ResponseHandler_nativeOnProductError(JNIEnv *env, jclass cls, jstring id)
{
	S(id);
	say(env, "nativeOnProductError(%s)", id_s);
}
