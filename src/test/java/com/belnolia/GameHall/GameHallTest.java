/*
 * Robolectric tests that drive GameHall end to end. hall() creates the resource folder, binds a
 * UART binder that records each value sent, and sizes the view as the GL thread would. press()
 * stands in for the remote control, and archive() writes an update package with aapt to test the
 * upgrade offer. Both folders are deleted after each test.
 */
package com.belnolia.GameHall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.amlogic.uartservice.MyUartService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.res.android.ApkAssetsCache;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameHallTest
{
	/**
	 * HALL is the path the view hands to GameHallLib.init, and whether it exists decides if the
	 * hall starts at all.
	 */
	static final File HALL = new File("/mnt/sdcard/Game/GameHall"), UPDATE = new File("/mnt/sdcard/Game/Update/GameHall.apk");
	/**
	 * sent is never reset inside a test, so a second hall() call in the same test adds to the same
	 * list.
	 */
	final List<Integer> sent = new ArrayList<Integer>();
	ActivityController<GameHall> controller;

	@After
	public void clean()
	{
		HALL.delete();
		UPDATE.delete();
	}

	//	启动大厅：资源存在，UART服务记录收到的值，视图如GL线程般开始
	GameHall hall()
	{
		HALL.mkdirs();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
			new Intent("com.amlogic.uartservice.UartService").setPackage("com.amlogic.uartservice"),
			new ComponentName("com.amlogic.uartservice", "UartService"), new MyUartService.Stub()
			{
				@Override
				public void sendData(int n)
				{
					sent.add(n);
				}
			});
		controller = Robolectric.buildActivity(GameHall.class).setup();
		// Running the main looper lets work posted during setup, such as the service connection,
		// finish before the surface is sized.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric runs no GL thread, so this call stands for it; the null GL10 is unused, and
		// init receives 1280, 720 and the HALL path.
		controller.get().mView.onSurfaceChanged(null, 1280, 720);
		return controller.get();
	}

	void press(GameHall hall, int... keyCodes)
	{
		for(int keyCode : keyCodes)
		{
			hall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			hall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			// Drawing a frame after each key lets step see the queued events, so its result
			// reaches the listener before the next key.
			hall.mView.onDrawFrame(null);
		}
	}

	void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// Idling lets work posted by the click handler, such as finishing or starting the
		// installer, run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void archive(String... version) throws Exception
	{
		//	Robolectric keeps an archive once read by its path for the whole run
		((Map<?, ?>) ReflectionHelpers.getStaticField(ApkAssetsCache.class, "cachedApkAssetsPtrs")).clear();
		UPDATE.getParentFile().mkdirs();
		List<String> command = new ArrayList<String>(Arrays.asList(version));
		// The fixed arguments go in front of any version flags; offer() gives "... -F <path>
		// --replace-version --version-code 2 --version-name 1.1". -f overwrites the previous
		// archive.
		command.addAll(0, Arrays.asList("aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml",
			"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", UPDATE.getPath()));
		// A nonzero exit code, for example when aapt is not installed, fails the test here.
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	AlertDialog offer() throws Exception
	{
		// The archive says 1.1 with code 2, while the title expects the installed 1.0, so the
		// archive counts as newer.
		archive("--replace-version", "--version-code", "2", "--version-name", "1.1");
		hall();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("游戏大厅v1.0", shadowOf(dialog).getTitle().toString());
		assertEquals("发现新版本的游戏大厅v1.1，是否升级？", shadowOf(dialog).getMessage().toString());
		assertEquals(GameHall.GameHallState.GameHall_Update, GameHall.m_GameHallState);
		return dialog;
	}

	@Test
	public void withoutResourcesAsksForTheUsbDeviceAndQuits()
	{
		// hall() is not used here, so the folder is absent and no UART service is bound.
		HALL.delete();
		GameHall hall = Robolectric.buildActivity(GameHall.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("游戏大厅", shadowOf(dialog).getTitle().toString());
		assertEquals("请插入含有游戏大厅资源的USB设备，然后再次启动游戏大厅!", shadowOf(dialog).getMessage().toString());
		assertFalse(hall.isFinishing());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(hall.isFinishing());
	}

	@Test
	public void keysSwitchThe3DModeThroughTheUart()
	{
		press(hall(), KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_1);
		// The order of sent matches the order of the keys: 2 sends 5, 3 sends 6 and 1 sends 4.
		assertEquals(Arrays.asList(5, 6, 4), sent);
	}

	@Test
	public void backQuitsAndMenuRestartsWith3DOff()
	{
		GameHall hall = hall();
		press(hall, KeyEvent.KEYCODE_BACK);
		assertTrue(hall.isFinishing());
		assertEquals(Arrays.asList(4), sent);
		// This second activity adds to the same sent list, which is why two 4s are expected.
		hall = hall();
		press(hall, KeyEvent.KEYCODE_MENU);
		assertTrue(hall.isFinishing());
		assertEquals(Arrays.asList(4, 4), sent);
	}

	@Test
	public void stoppingLeavesTheHallWith3DOff()
	{
		GameHall hall = hall();
		// The activity is only paused and stopped, never told to finish, yet stopping alone must
		// finish it and send 4.
		controller.pause().stop();
		assertTrue(hall.isFinishing());
		assertEquals(Arrays.asList(4), sent);
	}

	@Test
	public void newerArchiveIsOfferedAndYesInstallsIt() throws Exception
	{
		click(offer(), AlertDialog.BUTTON_POSITIVE);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file:///mnt/sdcard/Game/Update/GameHall.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void newerArchiveOfferedAndNoGoesOnWithTheHall() throws Exception
	{
		click(offer(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(GameHall.GameHallState.GameHall_Init, GameHall.m_GameHallState);
		assertFalse(controller.get().isFinishing());
		// After No, the content view must be the hall's GL view, which shows the hall went on to
		// start.
		assertSame(controller.get().mView, shadowOf(controller.get()).getContentView());
	}

	@Test
	public void archiveOfTheSameVersionIsNotOffered() throws Exception
	{
		// With no version flags, aapt keeps the manifest's own version, so the archive equals the
		// installed one.
		archive();
		hall();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(GameHall.GameHallState.GameHall_Init, GameHall.m_GameHallState);
	}
}
