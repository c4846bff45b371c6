/*
 * Bridges game-side requests to purchase, store, offer-wall and tracking actions, and calls native
 * setDelegate from the constructor. Purchase and offer-wall results go to the delegate given
 * through setSWDelegate, so it should be set before buySkin or swOpenOfferWall runs. Calls that
 * need the activity cast AECommon.mainActivity to turbonutzActivity, so they hold only while that
 * is the main activity.
 */
package com.drasano.turbonutz;

import android.content.Context;

import com.bellavik.aee.AECommon;
import com.bellavik.aee.AEDelegate;
import com.drasano.SWaves;

public class TNDelegate extends AEDelegate {

	private TNSWDelegate swDelegate;
	
	public TNDelegate(Context cont) {
		super(cont);
		setDelegate();
	}
	
	/**
	 * Only exact names, ignoring case, load as music; any other name, including other loop tracks,
	 * loads as an effect.
	 */
	@Override
	public void initSound(String soundname,String filename) {
		// File names are matched ignoring case; the two looping tracks load as music and
		// everything else as effects.
		if(filename.equalsIgnoreCase("tn_menu_loop") || filename.equalsIgnoreCase("tn_ig_loop"))
			super.initBGM(soundname,filename);
		else
			super.initSound(soundname,filename);
	}
	
	public void buySkin(int index)
	{
		// The SKU is this prefix plus the index, and the request code is 100 plus the index, e.g.
		// index 3 gives "...skin3" with code 103.
		String skuPrefix = "com.drasano.turbonutz.gp.iap.skin";
		((turbonutzActivity) AECommon.mainActivity).iabHelper.launchPurchaseFlow(AECommon.mainActivity, skuPrefix+index, 100 + index, swDelegate);
	}
	
	public void openIAPStore()
	{		
		// Posted to the UI thread, where Android requires view work to happen.
		AECommon.mainActivity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	((turbonutzActivity) AECommon.mainActivity).openIAPStore();
	        }
	    });
    }
	
	public void setSWDelegate(TNSWDelegate delegate)
	{
		this.swDelegate = delegate;
	}
	
	public void swOpenOfferWall()
	{
		// Registers the delegate for point results before the wall is shown.
		SWaves.sharedAPI().getOfferWallPoint(swDelegate);
		SWaves.sharedAPI().showOfferWall();
	}
	
	public void swShowButton()
	{
		((turbonutzActivity) AECommon.mainActivity).showSWButton();
	}
	
	public void swHideButton()
	{
		((turbonutzActivity) AECommon.mainActivity).hideSWButton();
	}
	
	public void swTrackTutorialStart()
	{
		SWaves.sharedAPI().trackTutorialStart();
	}
	
	public void swTrackTutorialCompletion()
	{
		SWaves.sharedAPI().trackTutorialCompletion("c");
	}
	
	public void swTrackActionCompletion()
	{
		SWaves.sharedAPI().completedAction("YOUR_ACTION_ID");
	}
	
	//NATIVE
	private native void setDelegate();
	
}
