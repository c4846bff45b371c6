package com.drasano.turbonutz;

import android.content.Context;

import com.bellavik.aee.AESoundEngine;

public class SoundManager extends AESoundEngine {

	public boolean sync;
	
	public SoundManager(Context context) {
		super(context);
	}

	@Override
	public void initSound(String soundName, int soundID) {
		// Only these three names, in any case, load as background music; all others load as effects.
		if(soundName.equalsIgnoreCase("tn_ig_loop_night") || soundName.equalsIgnoreCase("tn_ig_loop") || soundName.equalsIgnoreCase("tn_menu_loop"))
			super.initBGM(soundName, soundID);
		else
			super.initSound(soundName, soundID);
	}
}
