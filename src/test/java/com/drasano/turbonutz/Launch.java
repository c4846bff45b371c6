package com.drasano.turbonutz;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bellavik.aee.AECommon;
import com.bellavik.aee.AESurfaceView;
import com.drasano.SWaves;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.BillingServiceStandIn;
import standin.Engine;
import standin.StandInGL;

/**
 * The start: does the host's part and no more. It registers the billing stand-in, builds the
 * activity, then plays GLSurfaceView's GL thread: the surface, frames about 16 ms apart, the taps
 * as touch events, then pause, resume and BACK. What the engine stand-in prints is the output.
 *   mvn -q test -Dtest=Launch [-Dscreen=WIDTHxHEIGHT] [-Dtaps=X,Y;X,Y...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	static final String IAP = "com.drasano.turbonutz.gp.iap";
	static BillingServiceStandIn billing;
	static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/**
	 * Registers the billing stand-in, listing the nine products, gives the music its media info
	 * and drops what an earlier run in this sandbox left in the engine's static state.
	 */
	static void host()
	{
		billing = new BillingServiceStandIn(IAP + ".acorns1", "1,000,000 Acorns", "$0.99", IAP + ".acorns2", "3,000,000 Acorns", "$1.99",
				IAP + ".acorns3", "5,000,000 Acorns", "$2.99", IAP + ".skin1", "Skin 1", "$0.99", IAP + ".skin2", "Skin 2", "$0.99",
				IAP + ".skin3", "Skin 3", "$0.99", IAP + ".skin4", "Skin 4", "$0.99", IAP + ".skin5", "Skin 5", "$0.99", IAP + ".skin6", "Skin 6", "$0.99");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), billing);
		for (int music : new int[] {R.raw.tn_menu_loop, R.raw.tn_ig_loop_day, R.raw.tn_ig_loop_night})
		{
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.drasano.turbonutz/" + music), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AECommon.gameCreated = false;
		AECommon.averageFPS = 0;
		AECommon.shouldReloadAllTextures = false;
		AECommon.assetLoadTimeStamp = 0;
		AECommon.numTouchesDown = 0;
		Engine.calls.clear();
		SWaves.sharedAPI().requests.clear();
	}

	/**
	 * Builds the activity as the host does and waits for its inventory query.
	 */
	static ActivityController<turbonutzActivity> open()
	{
		ActivityController<turbonutzActivity> controller = Robolectric.buildActivity(turbonutzActivity.class).create().start().resume();
		settle(() -> controller.get().iabInventory != null);
		return controller;
	}

	/**
	 * Runs the main looper until done holds: billing answers from threads of its own.
	 */
	static void settle(BooleanSupplier done)
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			shadowOf(getMainLooper()).idle();
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
		}
		shadowOf(getMainLooper()).idle();
	}

	static void surface(AESurfaceView view, GL10 gl, int width, int height)
	{
		view.mRenderer.onSurfaceCreated(gl, null);
		view.mRenderer.onSurfaceChanged(gl, width, height);
	}

	static void frame(AESurfaceView view, GL10 gl)
	{
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
		view.mRenderer.onDrawFrame(gl);
	}

	static void touch(AESurfaceView view, int action, float x, float y)
	{
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/**
	 * The engine stand-in's calls of that name, in order.
	 */
	static List<String> calls(String name)
	{
		return Engine.calls.stream().filter(call -> call.startsWith(name + "(")).collect(Collectors.toList());
	}

	static String printed(Runnable action)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			action.run();
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void start()
	{
		host();
		ActivityController<turbonutzActivity> controller = open();
		turbonutzActivity activity = controller.get();
		AESurfaceView view = (AESurfaceView) activity.gameLayout.getChildAt(0);
		GL10 gl = new StandInGL().gl();
		String[] screen = System.getProperty("screen", "800x480").split("x");
		int width = Integer.parseInt(screen[0].trim()), height = Integer.parseInt(screen[1].trim());
		surface(view, gl, width, height);
		frame(view, gl);
		for (String tap : System.getProperty("taps", "").split(";"))
		{
			if (tap.trim().isEmpty())
			{
				continue;
			}
			String[] at = tap.split(",");
			touch(view, MotionEvent.ACTION_DOWN, Float.parseFloat(at[0].trim()), Float.parseFloat(at[1].trim()));
			frame(view, gl);
			touch(view, MotionEvent.ACTION_UP, Float.parseFloat(at[0].trim()), Float.parseFloat(at[1].trim()));
			frame(view, gl);
		}
		controller.pause().resume();
		surface(view, gl, width, height);
		frame(view, gl);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		System.out.println(activity.isFinishing() ? "activity finished" : "activity still running");
	}
}
