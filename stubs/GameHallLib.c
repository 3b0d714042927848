/*
 * Engine stand-in for the box's native game-hall engine (libGameHallLib.so). It draws nothing.
 * A key that goes down is answered at the next step(): BACK quits (1), MENU restarts (2),
 * keys 1, 2, 3 ask for 3D off, left-right, up-down (3, 4, 5); other input is taken and ignored.
 */
#include <jni.h>

#define F(r, n) JNIEXPORT r JNICALL Java_com_belnolia_GameHall_GameHallLib_##n

static int request;

F(jint, init)(JNIEnv *e, jclass c, jint width, jint height, jstring path)
{
	request = 0;
	return 0;
}

F(jint, step)(JNIEnv *e, jclass c)
{
	int r = request;
	request = 0;
	return r;
}

F(void, exit)(JNIEnv *e, jclass c)
{
}

F(void, queueKeyEvent)(JNIEnv *e, jclass c, jint keyCode, jint down)
{
	if(down)
		request = keyCode == 4 ? 1 : keyCode == 82 ? 2 : keyCode >= 8 && keyCode <= 10 ? keyCode - 5 : request;
}

F(void, queueMotionEvent)(JNIEnv *e, jclass c, jint motionEvent, jfloat x, jfloat y, jfloat p)
{
}

F(void, queueTrackballEvent)(JNIEnv *e, jclass c, jint motionEvent, jfloat x, jfloat y)
{
}
