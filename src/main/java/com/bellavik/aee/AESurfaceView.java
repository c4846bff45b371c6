package com.bellavik.aee;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.drasano.turbonutz.SoundManager;

public class AESurfaceView extends GLSurfaceView
{
	public AEUpdater mUpdater;
	public AERenderer mRenderer;
	
	/**
	 * Builds the updater, the renderer (which registers itself as AECommon.renderer) and the sound
	 * manager.
	 */
	public AESurfaceView(Context context)
	{
    	super(context);
    	
    	//Sets the pixel format to RGB 565
		getHolder().setFormat(PixelFormat.RGB_565);

		//Create the updater and renderer for the surface view
        mUpdater = new AEUpdater(context);
        mRenderer = new AERenderer(context, this, mUpdater);
        
        //Set the renderer to actually render the content
        this.setRenderer(mRenderer);
        
        //Init sound manager
        AECommon.soundManager = new SoundManager(context);
    }

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		AETouch.AETouchType touchType = AETouch.AETouchType.None;
		
		//Check what's happening on the screens
    	if(e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || e.getActionMasked() == MotionEvent.ACTION_DOWN)
    	{
    		touchType = AETouch.AETouchType.Down;
    	}
    	
    	if(e.getActionMasked() == MotionEvent.ACTION_POINTER_UP || e.getActionMasked() == MotionEvent.ACTION_UP)
    	{
    		touchType = AETouch.AETouchType.Up;
    	}
    	
    	if(e.getActionMasked() == MotionEvent.ACTION_MOVE)
    	{
    		touchType = AETouch.AETouchType.Move;
    	}

		//Add the new touch
		addTouch(touchType, (e.getX(e.getActionIndex())/AECommon.realScreenWidth)-0.5f, (-e.getY(e.getActionIndex())/AECommon.realScreenHeight)+0.5f, e.getActionIndex());

		return true;
	}
	
	public void addTouch(AETouch.AETouchType touchType, float x, float y, int index)
	{
		boolean shouldAddTouch = true;
		// During a single-touch move, a jump of more than 0.2 on either axis is queued as an Up at
		// the old point plus a Down at the new one.
		if(AECommon.numTouchesDown == 1 && touchType == AETouch.AETouchType.Move && (Math.abs(x-AECommon.oldTouchX) > 0.2 || Math.abs(y-AECommon.oldTouchY) > 0.2))
		{
			//The touch jumped too far in a single move,
			//so turn it into an up at the old spot and a down at the new one
			AECommon.touches.add(new AETouch(AETouch.AETouchType.Up, AECommon.oldTouchX, AECommon.oldTouchY, index));
			AECommon.touches.add(new AETouch(AETouch.AETouchType.Down, x, y, index));
			
			//No need to add our current touch
			shouldAddTouch = false;
		}
		//Add the touch
		if(shouldAddTouch)
		{
			AECommon.touches.add(new AETouch(touchType, x, y, index));
		}

		// Only Move and Down update the last position; numTouchesDown is not changed here.
		if(touchType == AETouch.AETouchType.Move || touchType == AETouch.AETouchType.Down)
		{
			AECommon.oldTouchX = x;
			AECommon.oldTouchY = y;
		}
	}
}
