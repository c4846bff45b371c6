/*
 * Measures wall-clock time between update calls and passes the elapsed seconds, with the shared
 * average frame rate, to native code.
 */
package com.bellavik.aee;

import android.content.Context;
import android.os.Handler;

public class AEUpdater {
	
	public Context context;
	
	public Handler handler;
	private final long period = 16;
	private Thread gThread = null;
	public long currentTime;
	public long lastTime;
	public boolean paused = false;
	
	public AEUpdater(Context cont){
		context = cont;
		// Seeding here makes the first update measure from construction.
		lastTime = System.currentTimeMillis();
	}
	public void onUpdate(){
		currentTime = System.currentTimeMillis();
		// Milliseconds divided by 1000.0f give seconds, e.g. 16 ms becomes 0.016.
		onUpdate((currentTime-lastTime)/1000.0f, AECommon.averageFPS);
		lastTime = currentTime;
	}
	
	//Native
	private native void onUpdate(float timeElapsed,float averageFPS);
	
}
