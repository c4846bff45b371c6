/*
 * Plays two kinds of audio through one set of IDs. Named effects are loaded into a SoundPool and
 * replayed by the sound ID it returns. Music names map to raw resource IDs, and each play of one
 * creates a new MediaPlayer, kept under its own ID starting at bgmIndexOffset. Stop and volume
 * calls route by comparing the ID with that offset. The pause and resume pair keeps the players in
 * the map so they can start again.
 */
package com.bellavik.aee;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AESoundEngine
{
	private HashMap<String, Integer> soundPoolMap;
	private HashMap<String, Integer> bgmPoolMap;
	private HashMap<Integer, MediaPlayer> mediaPlayersMap;
	private SoundPool soundPool;
	private Context context;
	public Handler handler;
	/**
	 * IDs at or above this value are treated as MediaPlayer handles, and IDs below it as SoundPool
	 * stream IDs.
	 */
	private int bgmIndexOffset = 10000;
	/**
	 * The first music play gets 10000 and the next gets 10001. IDs are never reused.
	 */
	private int currentMediaPlayerIndex = bgmIndexOffset;
	
	public AESoundEngine(Context currentContext)
	{
		this.context = currentContext;
		handler = new Handler();
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,0);
		soundPoolMap = new HashMap<String, Integer>();
		bgmPoolMap = new HashMap<String, Integer>();
		mediaPlayersMap = new HashMap<Integer, MediaPlayer>();
	}
	
	public void initSound(String soundName, int soundID)
	{
		// SoundPool loads asynchronously. The stored value is the sound ID it returns, not the
		// resource ID.
		soundPoolMap.put(soundName, soundPool.load(this.context, soundID, 1));
	}
	
	public void initBGM(String bgmName, int bgmID)
	{
		// Only the resource ID is kept, and decoding waits until playSound.
		bgmPoolMap.put(bgmName, bgmID);
	}
	
	public int playSound(String soundName, float soundVolume, int howManyTimes, boolean withFadeIn, final int priority)
	{
		int streamID = 0;
		// Effects are checked first, so a name registered as both plays as an effect. An unknown
		// name returns 0.
		if(soundPoolMap.containsKey(soundName))
		{
			//Sound already loaded, let's play it
			streamID = soundPool.play(soundPoolMap.get(soundName), soundVolume, soundVolume, priority, howManyTimes, 1.0f);
		}
		else if(bgmPoolMap.containsKey(soundName))
		{
			MediaPlayer mediaPlayer = MediaPlayer.create(AECommon.mainActivity, bgmPoolMap.get(soundName));
			mediaPlayer.setLooping(howManyTimes==-1);
			mediaPlayer.setVolume(soundVolume, soundVolume);
			mediaPlayer.start();
			mediaPlayersMap.put(currentMediaPlayerIndex++, mediaPlayer);
			// Gives back the ID the player was just stored under, which is one less than the
			// incremented counter.
			streamID = currentMediaPlayerIndex-1;
		}
		return streamID;
	}
	
	public void stopSound(int streamID, boolean withFadeOut)
	{
		if(streamID < bgmIndexOffset)
		{
			soundPool.stop(streamID);
		}
		else
		{
			if(mediaPlayersMap.containsKey(streamID))
			{
				MediaPlayer mediaPlayer = mediaPlayersMap.get(streamID);
				mediaPlayer.stop();
				mediaPlayer.release();
				// A music ID that is not in the map is ignored.
				mediaPlayersMap.remove(streamID);
			}
		}
	}
	
	public void setSoundVolume(int streamID, float newVolume, boolean withFadeOut)
	{
		if(streamID < bgmIndexOffset)
		{
			soundPool.setVolume(streamID, newVolume, newVolume);
		}
		else
		{
			MediaPlayer mediaPlayer = mediaPlayersMap.get(streamID);
			mediaPlayer.setVolume(newVolume, newVolume);
		}
	}
	
	public void stopAllSounds()
	{
		// Effects are paused here, not stopped, while every player is stopped and released and the
		// map is emptied.
		soundPool.autoPause();
	    Iterator it = mediaPlayersMap.entrySet().iterator();
	    while (it.hasNext())
	    {
	        Map.Entry pairs = (Map.Entry)it.next();
	        MediaPlayer mediaPlayer = (MediaPlayer)pairs.getValue();
	        mediaPlayer.stop();
	        mediaPlayer.release();
	        it.remove(); // avoids a ConcurrentModificationException
	    }
	}
	
	public void pauseMediaPlayers()
	{
		soundPool.autoPause();
	    Iterator it = mediaPlayersMap.entrySet().iterator();
	    while (it.hasNext())
	    {
	        Map.Entry pairs = (Map.Entry)it.next();
	        MediaPlayer mediaPlayer = (MediaPlayer)pairs.getValue();
	        // Players stay in the map so that resumeMediaPlayers can start them again.
	        mediaPlayer.pause();
	    }
	}
	
	public void resumeMediaPlayers()
	{
		soundPool.autoResume();
	    Iterator it = mediaPlayersMap.entrySet().iterator();
	    while (it.hasNext())
	    {
	        Map.Entry pairs = (Map.Entry)it.next();
	        MediaPlayer mediaPlayer = (MediaPlayer)pairs.getValue();
			mediaPlayer.start();
	    }
	}
}
