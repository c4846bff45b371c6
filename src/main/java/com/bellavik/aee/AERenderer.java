package com.bellavik.aee;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.json.JSONObject;

public class AERenderer implements GLSurfaceView.Renderer
{
	//Variables
	public static Context staticContext;
	/**
	 * Only the first 998 slots are filled by glGenTextures. textureIndex points at the next free
	 * slot.
	 */
	public static int[] textures = new int[9999];
	public static int textureIndex;
	private long lastTime;
	GLSurfaceView surface;
	Context context;
	AEUpdater mUpdater;
	private long[] timeElapsedArray;
	private int timeElapsedCounter;
	private long period = 16; //in milliseconds
	private long currentTime;
	public Handler handler;
	public boolean threadStarted=false;

	public AERenderer(Context con, GLSurfaceView surface, AEUpdater updater)
	{
		AECommon.renderer = this;
		this.surface = surface;
		this.context = con;
		this.mUpdater = updater;
	}
	
	//Static method for setting up textures
    public static void setupTextures(Context context)
    {
        staticContext = context;
        AECommon.texturesJSON = new JSONObject();
        AECommon.texturesIndexJSON = new JSONObject();
        AECommon.texturesInJsonJSON = new JSONObject();
        AECommon.jsonTexturesJSON = new JSONObject();
    	// Needs AECommon.gl10 to be set already, which onSurfaceChanged does before calling this.
    	// The fresh JSON objects drop every earlier name mapping.
    	AECommon.gl10.glGenTextures(998, textures, 0);

    	//Set the index
    	textureIndex = 0;
    }

    //Called when the surface is created or we need to recreate it
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		//Set clear color
        gl.glClearColor(0, 0, 0, 1);

        // Holds 60 frame-time samples for the FPS average.
        timeElapsedArray = new long[60];
        timeElapsedCounter = 0;
        lastTime = System.currentTimeMillis();
        
        AECommon.texturesLoaded = false;
	}

	//This gets called initially when the GLSurfaceView is created (see AESurfaceView.java)
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		//Set global variable
		AECommon.gl10 = gl;
		// Throws ClassCastException if the context does not implement GL11.
		AECommon.gl11 = (GL11)gl;
		
		//Set the viewport according the width and height of the surface view
		gl.glViewport(0, 0, width, height);
		
		//We want everything to be between 0 to 480 along the long side
		float ratio;
		// The long side always maps to 480 units. For example, 800x480 gives sizeFactor 1.667 and
		// screenHeight 480*0.6 = 288. 480x800 gives the same values, with the real sizes swapped.
		if(width > height)
		{
        	AECommon.sizeFactor = width/480f;
        	AECommon.realScreenWidth = width;
        	AECommon.realScreenHeight = height;
        	AECommon.screenWidth = 480;
        	ratio = height/(float)width;
		}
		else
		{
        	AECommon.sizeFactor = height/480f;
        	AECommon.realScreenWidth = height;
        	AECommon.realScreenHeight = width;
        	AECommon.screenWidth = 480;
        	ratio = width/(float)height;
		}
		AECommon.screenHeight = AECommon.screenWidth*ratio;
		
		//Create a new set of textures if we /need/ to
		if(!AECommon.texturesLoaded)
		{
			setupTextures(context);
			
			// This is false until some initTexture has run, so the first start skips the reload.
			// On recreation, only the splash texture is reloaded and the native engine is
			// restarted.
			if(AECommon.shouldReloadAllTextures)
			{
				AECommon.soundManager.resumeMediaPlayers();
				
				AECommon.initTexture("tn_splashscreen");
				restartEngine();
				((AESurfaceView)surface).mUpdater.paused = false;
			}
		}
		AECommon.texturesLoaded = true;
				
		//Enable Texture rendering
        gl.glEnable(GL10.GL_TEXTURE_2D);
        
        //Enable blending
        gl.glEnable(GL10.GL_BLEND);
        
        //Disable depth buffer mask for transparencies
        gl.glDepthMask(false);
        
        //Enable vertices, texture coordinates
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		/*
		 * Set our projection matrix. This doesn't have to be done each time we
		 * draw, but usually a new projection needs to be set when the viewport
		 * is resized.
		 */
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Puts the origin at the screen centre, with x in ±240 and y in ±screenHeight/2.
        gl.glOrthof(-AECommon.screenWidth/2f, AECommon.screenWidth/2f, -AECommon.screenHeight/2f, AECommon.screenHeight/2f, 0, 100);
		
        //Start the engine
        if(!AECommon.gameCreated)
        {
        	// gameCreated is static, so startEngine runs once per process even when the surface is
        	// recreated.
        	startEngine(AECommon.screenWidth, AECommon.screenHeight, AECommon.sizeFactor);
			AECommon.gameCreated = true;
        }
        
        //It's ok to run onUpdate and onDraw
        if(!threadStarted)
        {
        	threadStarted=true;
        }
		
		//Translate the object
		gl.glTranslatef(0, 0, -10.0f);
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		//Switch back to model view matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	//We do all the drawing here
	@Override
	@SuppressLint("WrongCall")
	public void onDrawFrame(GL10 gl)
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
        //Switch back to model view matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
        
        //Set global variable
        AECommon.gl10 = gl;
        
        //Call the touch methods on the NDK
        for(int i = AECommon.touches.size(); i > 0; i--)
        {
        	AETouch aeTouch = AECommon.touches.get(0);
        	if(aeTouch.touchType == AETouch.AETouchType.Up)
        	{
        		onTouchUp(aeTouch.index, aeTouch.x, aeTouch.y);
        	}
			if(aeTouch.touchType == AETouch.AETouchType.Down)
			{
				onTouchDown(aeTouch.index, aeTouch.x, aeTouch.y);
			}
			if(aeTouch.touchType == AETouch.AETouchType.Move)
			{
				onTouchMoved(aeTouch.index, aeTouch.x, aeTouch.y);
			}
        	AECommon.touches.remove(0);
        }
        
        //Update the current time
        currentTime = System.currentTimeMillis();
        
		//Run the onupdate and ondraw functions
		mUpdater.onUpdate();
        onDraw();
        
        // Measures from the start of the previous frame to the start of this one.
        timeElapsedArray[timeElapsedCounter++] = (currentTime - lastTime);
        if(timeElapsedCounter == 60)
        {
        	timeElapsedCounter = 0;
        	long timeAverage = 0;
        	for(int i = 0; i < 60; i++)
        	{
        		timeAverage += timeElapsedArray[i];
        	}
        	// For example, 60 samples totalling 1000 ms average 16.67 ms, which gives 60 FPS.
        	AECommon.averageFPS = 1000/(timeAverage/60f);
    		System.out.println(AECommon.averageFPS);
        }
		
		lastTime = currentTime;
	}
	
	private native void startEngine(float width, float height, float sizeFactor);
	private native void onUpdate();
	private native void onDraw();
	private native void restartEngine();
	public native void onTouchDown(int index, float x, float y);
	public native void onTouchUp(int index, float x, float y);
	public native void onTouchMoved(int index, float x, float y);
	public native void pauseGame();
	public native void receivedPurchaseSkin(int skinNum);
	public native void receivedPurchaseAcorns(int cartIndex);
	public native boolean onBackPressed();
}
