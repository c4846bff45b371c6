package com.bellavik.aee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps AECommon.isScreenOn in step with the SCREEN_ON and SCREEN_OFF broadcasts.
 */
public class AEScreenReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
		{
			AECommon.isScreenOn = false;
		}
		else if(Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
		{
			AECommon.isScreenOn = true;
		}
	}
}
