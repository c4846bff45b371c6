/*
 * Robolectric tests that drive the engine's surface-view renderer by hand. Launch.surface and
 * Launch.frame call onSurfaceCreated, onSurfaceChanged and onDrawFrame in the order a GL thread
 * would. StandInGL records live texture names, ShadowGLUtils records upload sizes, and
 * Engine.calls records the engine callbacks in order. Each test first runs Launch.host, which
 * resets the static AECommon fields the tests depend on.
 */
package com.drasano.turbonutz;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.bellavik.aee.AECommon;
import com.bellavik.aee.AEDelegate;
import com.bellavik.aee.AESurfaceView;
import com.bellavik.aee.AETouch;

import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Engine;
import standin.ShadowGLUtils;
import standin.StandInGL;

@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	private ActivityController<turbonutzActivity> controller;
	private AESurfaceView view;
	private final StandInGL driver = new StandInGL();
	private final GL10 gl = driver.gl();

	@Before
	public void start()
	{
		Launch.host();
		// The uploads list is static and would otherwise keep sizes recorded by earlier tests.
		ShadowGLUtils.uploads.clear();
		controller = Launch.open();
		view = (AESurfaceView) controller.get().gameLayout.getChildAt(0);
	}

	@Test
	public void surfaceGives480UnitsAlongTheLongSideAndStartsTheEngineOnce()
	{
		Launch.surface(view, gl, 800, 480);
		assertEquals(998, driver.names.size());
		// The rotated 480x800 surface maps its long side to 480 units, so the short side is 480 *
		// 480 / 800 = 288 and sizeFactor is 800 / 480, about 1.667. This second surface must not
		// start the engine again.
		Launch.surface(view, gl, 480, 800);
		assertEquals(480f, AECommon.screenWidth, 0);
		assertEquals(288f, AECommon.screenHeight, 0.001f);
		assertEquals(800 / 480f, AECommon.sizeFactor, 0);
		assertEquals(800, AECommon.realScreenWidth);
		assertEquals(List.of("startEngine(480.0, 288.0, 1.6666666)"), Launch.calls("startEngine"));
	}

	@Test
	public void laterSurfaceReloadsTheSplashRestartsTheEngineAndResumesMusic()
	{
		Launch.surface(view, gl, 800, 480);
		AECommon.delegate.initTexture("tn_splashscreen", "");
		AECommon.delegate.initBGM("day", "tn_ig_loop_day");
		AECommon.delegate.playSound("day", 1f, true, false);
		// After pause and resume, music stays stopped until the next surface arrives.
		controller.pause().resume();
		assertFalse(Launch.players.get(0).isPlaying());

		// The later surface uploads the splash again (128x64 a second time), calls restartEngine
		// instead of startEngine, and restarts the music.
		Launch.surface(view, gl, 800, 480);
		assertEquals(List.of("128x64", "128x64"), ShadowGLUtils.uploads);
		assertTrue(AECommon.delegate.getTexture("tn_splashscreen") > 0);
		assertEquals(List.of("restartEngine()"), Launch.calls("restartEngine"));
		assertEquals(1, Launch.calls("startEngine").size());
		assertTrue(Launch.players.get(0).isPlaying());
	}

	@Test
	public void frameHandsQueuedTouchesInOrderThenUpdatesDrawsAndAveragesFps()
	{
		Launch.surface(view, gl, 800, 480);
		Launch.frame(view, gl);
		// Launch.frame idles 16 ms before each draw, and onUpdate receives 0.016.
		assertEquals(List.of("onUpdate(0.016, 0.0)"), Launch.calls("onUpdate"));
		Engine.calls.clear();
		// Queued touches reach the engine in order, before onUpdate and onDraw, and the queue is
		// emptied by that frame.
		view.addTouch(AETouch.AETouchType.Down, 0.25f, 0.125f, 0);
		view.addTouch(AETouch.AETouchType.Move, 0.375f, 0.125f, 0);
		view.addTouch(AETouch.AETouchType.Up, 0.375f, 0.125f, 0);
		Launch.frame(view, gl);
		assertEquals(List.of("onTouchDown(0, 0.25, 0.125)", "onTouchMoved(0, 0.375, 0.125)", "onTouchUp(0, 0.375, 0.125)", "onUpdate(0.016, 0.0)", "onDraw()"), Engine.calls);
		assertTrue(AECommon.touches.isEmpty());

		// Surface creation resets the FPS count. At 20 ms per frame, averageFPS stays 0 until 60
		// frames have been drawn, then reads 1000 / 20 = 50.
		view.mRenderer.onSurfaceCreated(gl, null);
		for (int i = 0; i < 60; i++)
		{
			assertEquals(0f, AECommon.averageFPS, 0);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			view.mRenderer.onDrawFrame(gl);
		}
		assertEquals(50f, AECommon.averageFPS, 0.001f);
	}

	@Test
	public void touchesQueueNormalisedAndOnlyASingleFingerJumpBecomesUpAndDown()
	{
		Launch.surface(view, gl, 800, 480);
		// On 800x480 the coordinates map as x = (px - 400) / 800 and y = (240 - py) / 480. The 80
		// px move stays a Move, but the 240 px jumps each become an Up at the old point and a Down
		// at the new one.
		Launch.touch(view, MotionEvent.ACTION_DOWN, 400, 120);
		Launch.touch(view, MotionEvent.ACTION_MOVE, 480, 120);
		Launch.touch(view, MotionEvent.ACTION_MOVE, 720, 120);
		Launch.touch(view, MotionEvent.ACTION_MOVE, 720, 360);
		assertTouches("Down 0.0 0.25", "Move 0.1 0.25", "Up 0.1 0.25", "Down 0.4 0.25", "Up 0.4 0.25", "Down 0.4 -0.25");

		AECommon.touches.clear();
		// Touches queued through addTouch on finger 1 are kept as they are, so a 0.8 jump stays a
		// Move.
		view.addTouch(AETouch.AETouchType.Down, -0.4f, 0f, 1);
		view.addTouch(AETouch.AETouchType.Move, 0.4f, 0f, 1);
		assertTouches("Down -0.4 0.0", "Move 0.4 0.0");
	}

	/**
	 * Each expected entry is "Type x y". The count, the types and the coordinates (within 0.0001)
	 * must all match.
	 */
	private static void assertTouches(String... expected)
	{
		assertEquals(expected.length, AECommon.touches.size());
		for (int i = 0; i < expected.length; i++)
		{
			String[] touch = expected[i].split(" ");
			assertEquals(touch[0], AECommon.touches.get(i).touchType.name());
			assertEquals(Float.parseFloat(touch[1]), AECommon.touches.get(i).x, 0.0001f);
			assertEquals(Float.parseFloat(touch[2]), AECommon.touches.get(i).y, 0.0001f);
		}
	}

	@Test
	public void texturesTakeTheTwoXArtOnBigScreensAndDeleteOnlyTheirOwnName()
	{
		AEDelegate delegate = AECommon.delegate;
		// The small 480x320 screen takes the 1x art, 64x32 and 64x64. A texture that was never
		// loaded returns -1.
		Launch.surface(view, gl, 480, 320);
		delegate.initTexture("tn_splashscreen", "");
		delegate.initTexture("tn_ss1", "");
		assertEquals(List.of("64x32", "64x64"), ShadowGLUtils.uploads);
		assertEquals(-1, delegate.getTexture("tn_skin1"));

		int splash = delegate.getTexture("tn_splashscreen");
		assertTrue(driver.names.contains(splash));
		// Deleting the splash frees only its own name, so 998 live names drop to 997.
		delegate.deleteTexture("tn_splashscreen");
		assertFalse(driver.names.contains(splash));
		assertEquals(997, driver.names.size());

		// On 960x640 the 2x art is chosen, and the splash uploads at 128x64.
		Launch.surface(view, gl, 960, 640);
		assertEquals("128x64", ShadowGLUtils.uploads.get(2));
	}

	@Test
	public void spritesheetFramesGiveTheirSheetsTextureAndTheirAttributes()
	{
		AEDelegate delegate = AECommon.delegate;
		Launch.surface(view, gl, 800, 480);
		delegate.initTextureSS("tn_ss1", "");
		// A frame inside the sheet reports the sheet's own texture. Attributes 1 to 10 follow the
		// array. Attribute 11, and any attribute of an unknown frame, read as 0.
		assertEquals(delegate.getTexture("tn_ss1"), delegate.getTextureJSONTextureIndex("tn_ss1_nut_run2"));
		float[] attributes = {0.5f, 0f, 1f, 0.5f, 1, -2, 30, 28, 32, 32};
		for (int i = 1; i <= 10; i++)
		{
			assertEquals(attributes[i - 1], delegate.getTextureJSONAttribute("tn_ss1_nut_run2", i), 0);
		}
		assertEquals(0f, delegate.getTextureJSONAttribute("tn_ss1_nut_run2", 11), 0);
		assertEquals(0, delegate.getTextureJSONTextureIndex("tn_ss9_none"));
		assertEquals(0f, delegate.getTextureJSONAttribute("tn_ss9_none", 1), 0);
	}
}
