/*
 * Robolectric tests of the activity and TNDelegate. Each test resets state with Launch.host and
 * builds the activity with Launch.open, which waits until the inventory query has answered.
 * Effects are read from SWaves.sharedAPI().requests, Engine.calls, the saved preferences file and
 * the MediaPlayers Launch collects. idle() moves the main looper's clock forward so that posted
 * and delayed callbacks run.
 */
package com.drasano.turbonutz;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.bellavik.aee.AECommon;
import com.bellavik.aee.AEDelegate;
import com.bellavik.aee.AEScreenReceiver;
import com.bellavik.aee.AESurfaceView;
import com.drasano.SWaves;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	private ActivityController<turbonutzActivity> controller;
	private turbonutzActivity activity;
	private TNDelegate delegate;
	/**
	 * A shared request log. Tests that count requests clear it first.
	 */
	private final List<String> requests = SWaves.sharedAPI().requests;

	@Before
	public void start()
	{
		Launch.host();
		controller = Launch.open();
		activity = controller.get();
		delegate = (TNDelegate) AECommon.delegate;
	}

	private SharedPreferences settings()
	{
		// The preferences file that the delegate writes to on pause and on BACK.
		return activity.getSharedPreferences("TurboNutz_settings", Context.MODE_PRIVATE);
	}

	private static void idle(long millis)
	{
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void startRegistersTheEngineShowsTheGlViewAndQueriesTheNineProducts()
	{
		assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).get(0) instanceof AEScreenReceiver);
		assertEquals(List.of("setDelegate()"), Launch.calls("setDelegate"));
		assertSame(activity.delegate, delegate);
		assertSame(activity.gameLayout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(activity.gameLayout.getChildAt(0) instanceof AESurfaceView);
		// initializeAPI is the first request made during start-up.
		assertEquals("initializeAPI YOUR_6WAVES_APP_ID", requests.get(0));
		assertEquals("More games", activity.xSellButton.getText().toString());
		// Nine details arrive, one for each product listed in Launch.host.
		assertEquals(9, activity.iabInventory.getAllSkuDetails().size());
	}

	@Test
	public void screenReceiverKeepsIsScreenOn()
	{
		// The broadcast is delivered only when the main looper runs, so idle(0) comes before each
		// check.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		assertFalse(AECommon.isScreenOn);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(0);
		assertTrue(AECommon.isScreenOn);
	}

	@Test
	public void preferencesLiveInMemoryAndAreWrittenOnPause()
	{
		// Defaults are SFX and music on and skins not bought. A value committed straight to the
		// file before the first read is returned.
		assertTrue(delegate.getBooleanPreference("SFXOn"));
		assertTrue(delegate.getBooleanPreference("BGMOn"));
		assertFalse(delegate.getBooleanPreference("SkinsBought1"));
		settings().edit().putInt("HighScore", 12).commit();
		assertEquals(12, delegate.getIntPreference("HighScore"));

		// Setters change only the in-memory values. The file keeps 12 until the pause writes 42
		// and SFXOn false.
		delegate.setBooleanPreference("SFXOn", false);
		delegate.setIntPreference("HighScore", 42);
		assertFalse(delegate.getBooleanPreference("SFXOn"));
		assertEquals(42, delegate.getIntPreference("HighScore"));
		assertEquals(12, settings().getInt("HighScore", 0));
		controller.pause();
		assertEquals(42, settings().getInt("HighScore", 0));
		assertFalse(settings().getBoolean("SFXOn", true));
	}

	@Test
	public void soundsPlayEffectsThroughTheSoundPoolAndMusicThroughPlayers()
	{
		delegate.initSound("buy", "tn_menu_buy");
		delegate.initSound("menu", "tn_menu_loop");
		delegate.initSound("tn_ig_loop_night", "tn_ig_loop_night");
		delegate.initBGM("day", "tn_ig_loop_day");
		// The "buy" effect plays from the sound pool as stream 1 and creates no MediaPlayer. The
		// loop tracks, whether set up with initSound or initBGM, each get a MediaPlayer with ids
		// counting up from 10000.
		assertEquals(1, delegate.playSound("buy", 0.5f, false, false));
		assertTrue(Launch.players.isEmpty());
		assertEquals(10000, delegate.playSound("menu", 1f, true, false));
		assertEquals(10001, delegate.playSound("tn_ig_loop_night", 1f, false, false));
		assertEquals(10002, delegate.playSound("day", 1f, false, false));
		MediaPlayer menu = Launch.players.get(0), night = Launch.players.get(1), day = Launch.players.get(2);
		assertTrue(menu.isLooping() && menu.isPlaying());
		assertFalse(night.isLooping());

		// Volume and stop work on a player by its id, and stopping releases the player (state
		// END). stopAllSounds ends the rest, yet ids keep counting, so the next player is 10003.
		delegate.setSoundVolume(10002, 0.25f, false);
		assertEquals(0.25f, shadowOf(day).getLeftVolume(), 0);
		delegate.stopSound(10000, false);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(menu).getState());
		AECommon.soundManager.pauseMediaPlayers();
		assertFalse(day.isPlaying());
		AECommon.soundManager.resumeMediaPlayers();
		assertTrue(day.isPlaying());
		delegate.stopAllSounds();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(night).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(day).getState());
		AECommon.initSound("tn_menu_loop", "tn_menu_loop");
		assertEquals(10003, delegate.playSound("tn_menu_loop", 1f, true, false));
	}

	@Test
	public void offerWallOpensAndAReceivedBalanceIsSpentAndCreditedAsAcorns()
	{
		requests.clear();
		// Opening the wall checks the point balance before showing the wall. No acorns are
		// credited until points arrive.
		delegate.swOpenOfferWall();
		assertEquals(List.of("getOfferWallPoint", "showOfferWall"), requests);
		assertTrue(Launch.calls("receivedPurchaseAcorns").isEmpty());

		// Received points are spent and credited to the engine as the same number of acorns, here
		// 250.
		activity.swDelegate.onReceive("points", 250);
		assertEquals("spendOfferWallPoint 250", requests.get(2));
		assertEquals(List.of("receivedPurchaseAcorns(250)"), Launch.calls("receivedPurchaseAcorns"));
	}

	@Test
	public void crossSellButtonIsAddedAndRemovedOnce()
	{
		// A second show or hide changes nothing, so the layout goes from 1 to 2 children and back
		// to 1.
		delegate.swShowButton();
		delegate.swShowButton();
		assertEquals(2, activity.gameLayout.getChildCount());
		assertSame(activity.xSellButton, activity.gameLayout.getChildAt(1));
		delegate.swHideButton();
		delegate.swHideButton();
		assertEquals(1, activity.gameLayout.getChildCount());
	}

	@Test
	public void overlayShowsOnFirstRunOnceAssetsLoadedThenAfter14400SecondsOfChecks()
	{
		// With assetLoadTimeStamp at 0, five seconds pass with no overlay. Once the stamp lies 3 s
		// in the past, two more seconds show the overlay once and store 0 as 6WOverlayTime.
		idle(5000);
		assertFalse(requests.contains("showCrossSellOverlay"));
		AECommon.assetLoadTimeStamp = Calendar.getInstance().getTimeInMillis() / 1000 - 3;
		idle(2000);
		assertEquals(1, Collections.frequency(requests, "showCrossSellOverlay"));
		assertEquals(0, settings().getInt("6WOverlayTime", -1));

		// Starting from 14340, a minute of checks adds 60 and stores 14400 without showing. The
		// next minute shows the overlay a second time.
		settings().edit().putInt("6WOverlayTime", 14340).commit();
		idle(60000);
		assertEquals(14400, settings().getInt("6WOverlayTime", -1));
		assertEquals(1, Collections.frequency(requests, "showCrossSellOverlay"));
		idle(60000);
		assertEquals(2, Collections.frequency(requests, "showCrossSellOverlay"));
	}

	@Test
	public void trackingReachesTheSdk()
	{
		requests.clear();
		delegate.swTrackTutorialStart();
		delegate.swTrackTutorialCompletion();
		delegate.swTrackActionCompletion();
		assertEquals(List.of("trackTutorialStart", "trackTutorialCompletion c", "completedAction YOUR_ACTION_ID"), requests);
	}

	@Test
	public void backAsksTheEngineThenWritesPreferencesAndFinishes()
	{
		// BACK first gives onBackPressed to the engine, then writes the in-memory 7 to the file,
		// then finishes the activity.
		delegate.setIntPreference("HighScore", 7);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of("onBackPressed()"), Launch.calls("onBackPressed"));
		assertEquals(7, settings().getInt("HighScore", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsGameAndMusicAndResumeChecksPointsASecondLaterAndDropsTheStore()
	{
		delegate.initBGM("day", "tn_ig_loop_day");
		delegate.playSound("day", 1f, true, false);
		// The store dialog is open at pause, so the test can check that resume removes it.
		delegate.openIAPStore();
		assertTrue(shadowOf(activity).getDialogById(AECommon.showStoreDialogID).isShowing());
		AESurfaceView view = (AESurfaceView) activity.gameLayout.getChildAt(0);
		// Pause tells the engine pauseGame, pauses the updater, marks textures as not loaded and
		// stops the music.
		controller.pause();
		assertEquals(List.of("pauseGame()"), Launch.calls("pauseGame"));
		assertTrue(view.mUpdater.paused);
		assertFalse(AECommon.texturesLoaded);
		assertFalse(Launch.players.get(0).isPlaying());

		idle(2000);
		requests.clear();
		// Resume drops the store dialog and posts the point check 1000 ms later: it has not run at
		// 999 ms and has run at 1000 ms.
		controller.resume();
		assertNull(shadowOf(activity).getDialogById(AECommon.showStoreDialogID));
		idle(999);
		assertFalse(requests.contains("getOfferWallPoint"));
		idle(1);
		assertTrue(requests.contains("getOfferWallPoint"));
	}
}
