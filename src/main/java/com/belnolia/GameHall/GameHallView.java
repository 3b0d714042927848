/*
 * Shows the hall on an OpenGL ES 2.0 surface that GameHallLib draws. The GL thread calls init once
 * the surface size is known, then calls step once per frame. Key, touch and trackball input is
 * queued to the library from the UI thread. The code that step returns is passed to the listener
 * set by SetListener, so that listener must be set before the first frame can return 1 to 5.
 */
package com.belnolia.GameHall;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//	大厅视图：本地库绘制，输入交给本地库，本地库的请求交给监听者
public class GameHallView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	private GameHallListener mListener;

	public GameHallView(Context context, boolean translucent, int depth, int stencil)
	{
		super(context);
		if(translucent)
		{
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		setEGLContextClientVersion(2);
		// Alpha bits are asked for only when translucent, to match the TRANSLUCENT holder format
		// set above.
		setEGLConfigChooser(8, 8, 8, translucent ? 8 : 0, depth, stencil);
		setRenderer(this);
	}

	public void SetListener(GameHallListener listener)
	{
		mListener = listener;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// This runs again on every size change, so init can be called more than once on the same
		// view.
		GameHallLib.init(width, height, "/mnt/sdcard/Game/GameHall");
	}

	public void onDrawFrame(GL10 gl)
	{
		int n = GameHallLib.step();	//	0-继续，1-退出，2-重启，3/4/5-3D关/左右/上下
		if(n == 1)
		{
			// mListener is not null-checked, and these callbacks run on the GL thread rather than
			// the UI thread.
			mListener.FinishActivity();
		}
		else if(n == 2)
		{
			mListener.RestartActivity();
		}
		else if(n >= 3 && n <= 5)
		{
			// Subtracting 3 maps codes 3, 4 and 5 to 0, 1 and 2; for example, step returning 4
			// calls ControlUART(1).
			mListener.ControlUART(n - 3);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes every key, including back, so only the library decides what a
		// key does.
		GameHallLib.queueKeyEvent(keyCode, 1);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		GameHallLib.queueKeyEvent(keyCode, 0);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		GameHallLib.queueMotionEvent(event.getAction(), event.getX(), event.getY(), event.getPressure());
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		GameHallLib.queueTrackballEvent(event.getAction(), event.getX(), event.getY());
		return true;
	}
}
