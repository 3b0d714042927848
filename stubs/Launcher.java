/*
 * The start: the TV box around GameHall, on Robolectric. It has the UART service stand-in installed,
 * starts GameHall as the launcher would, acts as the GL thread, and reads the remote control from
 * standard input: while a dialog shows, a line equal to a button's text clicks it; otherwise a line
 * is a key name (1, 2, 3, BACK, MENU, DPAD_LEFT...), pressed and released.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.amlogic.uartservice.UartService;
import com.belnolia.GameHall.GameHall;
import com.belnolia.GameHall.GameHallView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(Launcher.class);
		for(Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);	//	GL线程不会自己结束
	}

	@Test
	public void run() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
			new Intent("com.amlogic.uartservice.UartService").setPackage("com.amlogic.uartservice"),
			new ComponentName("com.amlogic.uartservice", "com.amlogic.uartservice.UartService"), new UartService().onBind(null));
		ActivityController<GameHall> controller = Robolectric.buildActivity(GameHall.class).setup();
		GameHall hall = controller.get();
		GameHallView view = null;
		AlertDialog shown = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for(String line = ""; line != null && !hall.isFinishing(); line = in.readLine())
		{
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if(dialog != null && dialog.isShowing())
			{
				for(int button = AlertDialog.BUTTON_NEGATIVE; button <= AlertDialog.BUTTON_POSITIVE; button++)
				{
					if(line.length() > 0 && dialog.getButton(button).getText().toString().equals(line))
					{
						dialog.getButton(button).performClick();
					}
				}
			}
			else
			{
				try
				{
					int keyCode = KeyEvent.class.getField("KEYCODE_" + line).getInt(null);
					hall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
					hall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
				}
				catch(NoSuchFieldException e)
				{
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if(view == null && shadowOf(hall).getContentView() instanceof GameHallView)
			{
				view = (GameHallView)shadowOf(hall).getContentView();
				// Unlike Android's GLSurfaceView, which calls its renderer on its own GL thread
				// and passes a non-null GL10, this harness calls onSurfaceChanged and onDrawFrame
				// from the test thread with null. The size is fixed at 1920x1080 and is set once,
				// and a frame is drawn only on each pass of the input loop.
				view.onSurfaceChanged(null, 1920, 1080);
			}
			if(view != null)
			{
				view.onDrawFrame(null);
			}
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			if(dialog != null && dialog != shown && dialog.isShowing())
			{
				shown = dialog;
				System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			}
		}
		for(Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
		{
			System.out.println("Started: " + i.getAction() + " " + i.getData() + " " + i.getType());
		}
		System.out.println("GameHall finished: " + hall.isFinishing());
		controller.pause().stop().destroy();
	}
}
