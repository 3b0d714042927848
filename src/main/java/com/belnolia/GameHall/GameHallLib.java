/*
 * Binds static methods to a native library loaded from a fixed system path on first use of the
 * class; GameHall calls exit() when stopping.
 */
package com.belnolia.GameHall;

public class GameHallLib 
{
    static 
    {
        // A load failure throws UnsatisfiedLinkError during class initialization.
        System.load("/system/lib/libGameHallLib.so");
    }
    
    public static native int init(int width, int height, String path);
    public static native int step();
    public static native void exit();
    
    public static native void queueKeyEvent(int keyCode, int down);
    public static native void queueMotionEvent(int motionEvent, float x, float y, float p);
    public static native void queueTrackballEvent(int motionEvent, float x, float y);
}
