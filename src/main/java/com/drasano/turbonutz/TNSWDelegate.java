package com.drasano.turbonutz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.bellavik.aee.AECommon;
import com.drasano.SWOfferWallListener;
import com.drasano.SWOfferWallPointResponseListener;
import com.drasano.SWaves;
import com.drasano.turbonutz.util.IabHelper;
import com.drasano.turbonutz.util.IabResult;
import com.drasano.turbonutz.util.Purchase;

import java.util.Calendar;

/**
 * Bridges the 6Waves SDK callbacks and the billing callbacks to the game renderer. Each Handler
 * here is built without a Looper, so it binds to the constructing thread's looper; create this
 * object on the main thread.
 */
public class TNSWDelegate implements SWOfferWallPointResponseListener, SWOfferWallListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener
{
	Context context;
	/**
	 * With 60-second ticks and a 14400-second limit, the overlay is due on the 241st check (stored
	 * 14400, plus 60 gives 14460). Time only advances while this process keeps posting checks; it
	 * is not wall-clock time.
	 */
	private int timePeriodCheckOverlayDisplay = 60;			// how often to check whether the overlay can be displayed or not (in seconds)
	private int timePeriodShowOverlayDisplay = 14400;   	// how often is the overlay allowed to be displayed (time should be in seconds)
	
	String timerKey = "6WOverlayTime";
	String iapPrefix = "com.drasano.turbonutz.gp.iap";
	
	
	public TNSWDelegate(Context context)
	{
		this.context = context;
		
		SharedPreferences settings = context.getSharedPreferences("TurboNutz_settings", Context.MODE_PRIVATE);
		
		// The key is absent only until checkOverlay or showOverlay first writes it. If the app
		// exits before either runs, the next launch shows the overlay immediately again.
		if (!settings.contains(timerKey)){
			tryShowOverlay();	// if this is the very first time the user is running the app, show the overlay immediately
		}
		
		// checkOverlay reschedules itself, so each instance starts one endless 60-second chain.
		scheduleCheckOverlay();
	}
	
	
	private void scheduleCheckOverlay(){
		// Checks whether 6W's Xsell overlay should be shown, every timePeriodCheckOverlayDisplay seconds
		Runnable r = new Runnable() {
		    public void run() {
		        checkOverlay();
		    }
		};
		
		Handler h = new Handler();
		h.postDelayed(r, timePeriodCheckOverlayDisplay * 1000);
	}
	
	public void scheduleCheckOfferWallPoints(){
		// Checks for offer wall points once, after 1 second
		Runnable r = new Runnable() {
			public void run()
			{
				checkOfferWallPoints();
			}
		};
		
		Handler h = new Handler();
        h.postDelayed(r, 1000); // Check 1 second after activity resumes
	}
	
	private void checkOfferWallPoints()
	{
		SWaves.sharedAPI().getOfferWallPoint(this);
	}
	
	// these delegate methods (onError and onReceive) are called with the result of offer wall point requests
	public void onError(String type, String error)
	{
		
	}
	public void onReceive(String currency, int balance)
	{
		// The whole balance is spent and credited one point to one acorn. The credit happens right
		// away, without waiting for the spend response.
		if (balance > 0)
		{
			SWaves.sharedAPI().spendOfferWallPoint(balance, this);
			AECommon.renderer.receivedPurchaseAcorns(balance);
		}
	}
	
	// these delegate methods are called when the offer wall is presented and dismissed
	public void onOfferWallDismissed()
	{
		
	}
	
	public void onOfferWallPresented()
	{
		
	}
	
	private void checkOverlay()
	{
		SharedPreferences settings = context.getSharedPreferences("TurboNutz_settings", Context.MODE_PRIVATE);
		// A missing key counts as 0 elapsed seconds.
		int timeElapsed = settings.getInt(timerKey, 0);
		timeElapsed = timeElapsed + timePeriodCheckOverlayDisplay;
		
		// The test is strictly greater than, so a stored 14400 still waits one more tick.
		if (timeElapsed > timePeriodShowOverlayDisplay)
		{
			// The counter is not written on this path; showOverlay resets it to 0 once the overlay
			// is actually shown.
			tryShowOverlay();
		}
		else
		{
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(timerKey, timeElapsed);
			editor.commit();
		}
		
		scheduleCheckOverlay();
	}
	
	private void tryShowOverlay()
	{
		// Both sides are whole seconds and 0 means assets are not loaded yet. If assets loaded at
		// 100, the overlay shows from 103 on.
		long currentTimeStamp = Calendar.getInstance().getTimeInMillis() / 1000;
		
		if (AECommon.assetLoadTimeStamp != 0 && (currentTimeStamp - AECommon.assetLoadTimeStamp) > 2)
		{
			// if at least 2 seconds have gone by since assets where loaded, show the overlay
			showOverlay();
		}
		else
		{
			// if less than 2 seconds have gone by since assets where loaded, or this is the very first time the app is run,
			// try showing the overlay again in a bit.
			Runnable r = new Runnable() {
			    public void run() {
			        tryShowOverlay();
			    }
			};
			
			Handler h = new Handler();
			h.postDelayed(r, 1000); // try showing it again in 1 second
		}
	}
	
	private void showOverlay()
	{
		SharedPreferences settings = context.getSharedPreferences("TurboNutz_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The reset happens before the overlay appears, so the next period counts from now.
		// commit() writes synchronously.
		editor.putInt(timerKey, 0);
		editor.commit();
		
		Runnable r = new Runnable() {
			public void run()
			{
				SWaves.sharedAPI().showCrossSellOverlay();
			}
		};
		
		Handler h = new Handler();
        h.postDelayed(r, 1000);
	}


	/**
	 * Skins are awarded and never consumed, so they stay owned and restorable. Every other SKU is
	 * consumed, and its acorns are granted in onConsumeFinished.
	 */
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info)
	{
		if(result.isSuccess())
		{
			System.out.println("purchase successfull");
			
			// Check if purchase is a skin and award it to the player
			// Otherwise, consume the purchased item if it is NOT a skin. This is done so it shows up again in the store
			if (info.getSku().equalsIgnoreCase(iapPrefix + ".skin1"))
			{
				AECommon.renderer.receivedPurchaseSkin(1);
			}
			else if (info.getSku().equalsIgnoreCase(iapPrefix + ".skin2"))
			{
				AECommon.renderer.receivedPurchaseSkin(2);
			}
			else if (info.getSku().equalsIgnoreCase(iapPrefix + ".skin3"))
			{
				AECommon.renderer.receivedPurchaseSkin(3);
			}
			else if (info.getSku().equalsIgnoreCase(iapPrefix + ".skin4"))
			{
				AECommon.renderer.receivedPurchaseSkin(4);
			}
			else if (info.getSku().equalsIgnoreCase(iapPrefix + ".skin5"))
			{
				AECommon.renderer.receivedPurchaseSkin(5);
			}
			else if (info.getSku().equalsIgnoreCase(iapPrefix + ".skin6"))
			{
				AECommon.renderer.receivedPurchaseSkin(6);
			}
			else // this is the case when the purchased IAP is an acorns pack. Consume it so it can be repurchased
			{
				((turbonutzActivity)AECommon.mainActivity).iabHelper.consumeAsync(info, this);
			}
			
			// Track purchase. The price is only available as a formatted string (ie. $5.99USD),
			// so we strip out all non-numbers and leave in the decimal point.
			String price = ((turbonutzActivity) AECommon.mainActivity).iabInventory.getSkuDetails(info.getSku()).getPrice();
			// Only digits and dots are kept, so "$5.99USD" becomes "5.99" and then 5.99f.
			SWaves.sharedAPI().trackShopPurchase(info.getSku(), Float.parseFloat(price.replaceAll("[^\\d.]", "")));
			
			System.out.println("skin awarded or acorns consumed initiated");
		}
		else
		{
			System.out.println("purchase finished unsuccessfully");
		}
	}
	
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result)
	{
		if(result.isSuccess())
		{
			System.out.println("consume successfull");
			// Acorn packs grant 1,000,000, 3,000,000 and 5,000,000. A consumed SKU matching none
			// of them grants nothing.
			if(purchase.getSku().equalsIgnoreCase(iapPrefix + ".acorns1"))
			{
				AECommon.renderer.receivedPurchaseAcorns(1000000);
			}
			else if(purchase.getSku().equalsIgnoreCase(iapPrefix + ".acorns2"))
			{
				AECommon.renderer.receivedPurchaseAcorns(3000000);
			}
			else if(purchase.getSku().equalsIgnoreCase(iapPrefix + ".acorns3"))
			{
				AECommon.renderer.receivedPurchaseAcorns(5000000);
			}
			System.out.println("acorns awarded");
		}
		else
		{
			System.out.println("consume finished unsuccessfully");
		}
	}
}
