/*
 * Hosts the game surface in a frame layout, fills the shared AECommon fields, starts the SWaves
 * API with its delegate and runs in-app billing. Billing is asynchronous: startIAB sets up the
 * helper, a successful setup calls fetchIABProducts, and onQueryInventoryFinished keeps the
 * inventory, or null on failure. The store dialog, filterInventory and restorePurchases all read
 * that inventory, so they do nothing useful before the query succeeds. The in-memory preference
 * maps are written to SharedPreferences both in onPause and just before a back-button exit.
 */
package com.drasano.turbonutz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bellavik.aee.AECommon;
import com.bellavik.aee.AEScreenReceiver;
import com.bellavik.aee.AESurfaceView;
import com.drasano.SWaves;
import com.drasano.XSellButton;
import com.drasano.turbonutz.util.IabHelper;
import com.drasano.turbonutz.util.IabResult;
import com.drasano.turbonutz.util.Inventory;
import com.drasano.turbonutz.util.Purchase;
import com.drasano.turbonutz.util.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class turbonutzActivity extends Activity implements IabHelper.QueryInventoryFinishedListener
{
	/**
	 * Game surface; onPause and onKeyDown also reach its mUpdater and mRenderer directly.
	 */
	private AESurfaceView mGLView;
	protected Dialog mSplashDialog;
	boolean shouldReloadTextures = false;
	
	// 6Waves stuff
	TNSWDelegate swDelegate;
	XSellButton xSellButton;

	/**
	 * True while xSellButton is a child of gameLayout, so that adding or removing it happens at
	 * most once; it is only changed inside runOnUiThread.
	 */
	boolean buttonInView;
	
	BroadcastReceiver mReceiver;
	
	/**
	 * Sorted copy of the SKU details that backs iapAdapter; it stays null until the store dialog
	 * is first built, and filterInventory removes bought skins from it as well.
	 */
	ArrayList<SkuDetails> iabInventoryDetails;
	
	TNIAPStoreAdapter iapAdapter;
	
	static {
		// Runs once when the class is initialized, so the native library is loaded before
		// onCreate.
		System.loadLibrary("aeenginelib");
	}
	
	IabHelper iabHelper;
	/**
	 * Null until a successful inventory query, and reset to null when a query fails.
	 */
	Inventory iabInventory;
	/**
	 * Same prefix as in TNSWDelegate; each SKU is this plus a suffix such as ".skin1" or
	 * ".acorns2".
	 */
	String iapPrefix = "com.drasano.turbonutz.gp.iap";
	
	FrameLayout gameLayout;
	TNDelegate delegate;
	
	@SuppressLint("UseSparseArrays")
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        // Set first because TNSWDelegate casts AECommon.mainActivity back to this class to reach
        // iabHelper and iabInventory.
        AECommon.mainActivity = this;
        
        // Register for screen on/off events
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new AEScreenReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, filter);
        
        // Initialize preferences map
        AECommon.preferencesMapBoolean = new HashMap<String, Boolean>();
        AECommon.preferencesMapInteger = new HashMap<String, Integer>();
		
		// Initialize touches array
		AECommon.touches = new ArrayList<>();
        
        // Initialize and set layouts
        delegate = new TNDelegate(this);
        // TNDelegate is created before start6Waves, which hands it the SWaves delegate through
        // setSWDelegate.
        mGLView = new AESurfaceView(this);
        
        gameLayout = new FrameLayout(this);
        gameLayout.addView(mGLView);
        
        setContentView(gameLayout);
        
		// The TNSWDelegate built here shows the overlay at once on a first run and starts the
		// 60-second overlay check loop.
		start6Waves();
		startIAB();
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(mReceiver);

		// release the billing helper
		if (iabHelper != null) {
			// Cleared so that later code can tell that billing is gone.
			iabHelper.dispose();
			iabHelper = null;
		}
	}

	@Override
    protected void onPause()
	{
		super.onPause();
		
		// The pause sequence stops the surface, the game updater, the renderer and the media
		// players, then marks textures as not loaded.
		shouldReloadTextures = true;
		
		mGLView.onPause();
		
		mGLView.mUpdater.paused = true;
		mGLView.mRenderer.pauseGame();
		
		AECommon.soundManager.pauseMediaPlayers();
		
		AECommon.texturesLoaded = false;
		
        // Copies every entry of both maps to disk; for example, a map entry "SkinsBought3" set to
        // true becomes a stored boolean under the same key.
        SharedPreferences settings = getSharedPreferences("TurboNutz_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        // Set all non-persistent preferences values as preferences in real file
        for (String key : AECommon.preferencesMapBoolean.keySet())
        {
        	editor.putBoolean(key, AECommon.preferencesMapBoolean.get(key));
        }
        
        for (String key : AECommon.preferencesMapInteger.keySet())
        {
        	editor.putInt(key, AECommon.preferencesMapInteger.get(key));
        }
        
        // Commit all modifications
        editor.commit();	
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mGLView.onResume();
		
		// swDelegate exists from onCreate; this queues one offer wall point check one second
		// later, and TNSWDelegate.onReceive spends any positive balance and credits it as acorns.
		swDelegate.scheduleCheckOfferWallPoints();
		
		// always call this on resume, in case the user has used back-button from the iap menu.
		// If the iap menu is not visible, this call will do nothing
		System.out.println("Attempting to remove dialog");
		// Discards the managed store dialog so the next showDialog builds it again from
		// onCreateDialog.
		removeDialog(AECommon.showStoreDialogID);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    System.out.println("onActivityResult should notify iabHelper of purchases.");
	    // Pass on the activity result to the helper for handling
	    if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
	        // not handled, so handle it ourselves (here's where you'd
	        // perform any handling of activity results not related to in-app
	        // billing...
	        super.onActivityResult(requestCode, resultCode, data);
	    }

	}
	
	private void start6Waves()
	{
		// Initialize the 6Waves API
		String appID = "YOUR_6WAVES_APP_ID";
		String secret = "YOUR_6WAVES_SECRET";
		SWaves.sharedAPI().initializeAPI(this, appID, secret);
		
		// Setup X-Sell Button
		xSellButton = new XSellButton(this, "topLeft");
		xSellButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		xSellButton.setBackgroundColor(Color.TRANSPARENT);
		
		buttonInView = false;
		
		// Setup 6W Delegate
		swDelegate = new TNSWDelegate(this);
		delegate.setSWDelegate(swDelegate);
		
	}
	
	private void startIAB(){
		
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		
		iabHelper = new IabHelper(this, base64EncodedPublicKey);
		
		// The callback runs asynchronously; products are fetched only on success, so after a
		// failed setup iabInventory stays null and the store never opens.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if(result.isSuccess())
                {
                	System.out.println("iabHelper setup successfully, fetching products");
                	fetchIABProducts();
                }
                else
                {
                	System.out.println("iabHelper setup unsuccessfully");
                }
            }
        });
	}


	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean r = true;
		
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// A true result from the renderer means the game wants to quit: preferences are
        	// flushed exactly as in onPause, then the activity finishes and the process is killed.
        	if (mGLView.mRenderer.onBackPressed())
        	{
        		SharedPreferences settings = getSharedPreferences("TurboNutz_settings", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                
                // Set all non-persistent preferences values as preferences in real file
                for (String key : AECommon.preferencesMapBoolean.keySet())
                {
                	editor.putBoolean(key, AECommon.preferencesMapBoolean.get(key));
                }
                
                for (String key : AECommon.preferencesMapInteger.keySet())
                {
                	editor.putInt(key, AECommon.preferencesMapInteger.get(key));
                }
                
                // Commit all modifications
                editor.commit();
        		
        		// Exit activity and kill process.
	        	finish();
	        	android.os.Process.killProcess(android.os.Process.myPid());
        	}
        	
            // Back is always reported as handled, so when the renderer returns false the key is
            // swallowed.
            r = true;
        }
        else
        {
        	r = super.onKeyDown(keyCode, event);
        }
        
        return r;
    }
	
	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
	    if(id == AECommon.showStoreDialogID)
	    {
	    	dialog = new Dialog(this);
	    	
	        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = factory.inflate(R.layout.iapstore_list, null, false);
	        
            // Without inventory the method returns null, and showDialog then displays nothing.
            if (iabInventory != null)
            {
            	// Filtering before the copy keeps already bought skins out of the new list.
            	filterInventory();
            	
        		iabInventoryDetails = new ArrayList<SkuDetails>(); // transfering to local to add elements
    			
    			for (SkuDetails item : iabInventory.getAllSkuDetails()) 
    			{
    			    iabInventoryDetails.add(item);
    			}
    			
				Collections.sort(iabInventoryDetails, new SkuDetailsComparator());

		        iapAdapter = new TNIAPStoreAdapter(this, iabInventoryDetails);
		        ListView iapListView = view.findViewById(R.id.iapstore_listView);
		        iapListView.setAdapter(iapAdapter);
		        
		        // Set cancel and restore buttons' click listeners
		        ImageButton cancelButton = view.findViewById(R.id.iapstore_cancel_button);
		        ImageButton restoreButton = view.findViewById(R.id.iapstore_restore_button);
		        final Dialog listDialog = dialog;
		        
		        cancelButton.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						// hide keeps the managed dialog, so a later showDialog reuses it without
						// calling onCreateDialog until onResume removes it.
						listDialog.hide();
					}
		        });
		        
		        restoreButton.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						restorePurchases();
						listDialog.hide();
					}
		        });
            
		    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

	            dialog.setContentView(view);
	            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    	
		    	// The dialog is shown here as well as by the showDialog call that created it.
		    	dialog.show();
            }
            else
            {
            	// no inventory available, so there is no store to show
            	dialog = null;
            }
	    }
	    
	    return dialog;
	}
	
	/**
	 * May be called from any thread; the view change is posted to the UI thread.
	 */
	public void showSWButton()
	{
		// Show 6W X-Sell Button
		runOnUiThread(new Runnable() {
		    public void run() {
		    	if (!buttonInView)
				{
					gameLayout.addView(xSellButton);
					buttonInView = true;
				}
		    }
		});
	}
	public void hideSWButton()
	{
		// Hide 6W X-Sell Button
		runOnUiThread(new Runnable() {
		    public void run() {
		    	if (buttonInView)
				{
					gameLayout.removeView(xSellButton);
					buttonInView = false;
				}
		    }
		});
	}
	/**
	 * Requests three acorn packs and six skins; the true argument asks for their details as well
	 * as owned purchases.
	 */
	public void fetchIABProducts(){
		System.out.println("fetching products...");
		// SKUs for the product to be fetched from Inventory
		ArrayList<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(iapPrefix + ".acorns1");
		additionalSkuList.add(iapPrefix + ".acorns2");
		additionalSkuList.add(iapPrefix + ".acorns3");
		additionalSkuList.add(iapPrefix + ".skin1");
		additionalSkuList.add(iapPrefix + ".skin2");
		additionalSkuList.add(iapPrefix + ".skin3");
		additionalSkuList.add(iapPrefix + ".skin4");
		additionalSkuList.add(iapPrefix + ".skin5");
		additionalSkuList.add(iapPrefix + ".skin6");
		iabHelper.queryInventoryAsync(true, additionalSkuList, this);
	}
	
	public void openIAPStore()
	{
		showDialog(AECommon.showStoreDialogID);
		
		// On a reused dialog this prunes skins bought since it was built and refreshes the
		// adapter.
		filterInventory();
	}
	
	public void restorePurchases()
	{
		// Only the first non-skin purchase is consumed per call; with two acorn purchases owned,
		// the second waits for a later restore.
		boolean alreadyConsumed = false;
		
		// Restore all non-consumable items and consume any consumable purchase
		for (Purchase p : iabInventory.getAllPurchases())
		{
			if (p.getSku().equalsIgnoreCase(iapPrefix + ".skin1"))
			{
				AECommon.renderer.receivedPurchaseSkin(1);
			}
			else if (p.getSku().equalsIgnoreCase(iapPrefix + ".skin2"))
			{
				AECommon.renderer.receivedPurchaseSkin(2);
			}
			else if (p.getSku().equalsIgnoreCase(iapPrefix + ".skin3"))
			{
				AECommon.renderer.receivedPurchaseSkin(3);
			}
			else if (p.getSku().equalsIgnoreCase(iapPrefix + ".skin4"))
			{
				AECommon.renderer.receivedPurchaseSkin(4);
			}
			else if (p.getSku().equalsIgnoreCase(iapPrefix + ".skin5"))
			{
				AECommon.renderer.receivedPurchaseSkin(5);
			}
			else if (p.getSku().equalsIgnoreCase(iapPrefix + ".skin6"))
			{
				AECommon.renderer.receivedPurchaseSkin(6);
			}
			else // this must be a consumable product
			{
				// Only one consume request is allowed within the same restore
				if (alreadyConsumed == false)
				{
					// The result goes to swDelegate, whose onConsumeFinished credits 1000000,
					// 3000000 or 5000000 acorns by SKU.
					iabHelper.consumeAsync(p, swDelegate);
					alreadyConsumed = true;
				}
			}
		}
	}
	
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv)
	{
		System.out.println("onQueryInventoryFinished, result: " + result);
		
		if (!result.isSuccess()) 
		{
			// Don't retain inventory if there was an error!
			iabInventory = null;
			System.out.println("onQueryInventoryFinished failure");
		}
		else
		{
			iabInventory = inv;
			System.out.println("onQueryInventoryFinished success inventory: " + iabInventory);
			System.out.println("full SKU details: " + inv.getAllSkuDetails());
			System.out.println("full Purchases: " + inv.getAllPurchases());
		}
	}
	
	/**
	 * Looks into inventory for items previously bought and thus not available anymore and removes them from it.
	 * It also notifies the IAB Adapter to refresh the list if its value changes
	 */
	void filterInventory()
	{
		System.out.println("filterInventory started");
		
		// nothing to filter until the inventory has been fetched
		if (iabInventory == null)
		{
			return;
		}
		
		// SKUs are collected first and erased afterwards, so the collection being looped over is
		// not changed while it is read.
		ArrayList<String> skus2remove = new ArrayList<String>();
		
		// With package "com.drasano.turbonutz" this gives "com.drasano.turbonutz.gp.iap.skin",
		// matching iapPrefix + ".skin".
		String skinsPrefix = getPackageName() + ".gp.iap.skin";
		
		System.out.println("will look into inventory");
		for (SkuDetails item : iabInventory.getAllSkuDetails())
		{
			// i runs from 1 to 6 to match skin1 to skin6; for example, SKU skin4 is removed when
			// the boolean preference "SkinsBought4" is true.
			for (int i = 1; i < 7; i++)
			{
				if (item.getSku().equalsIgnoreCase(skinsPrefix + i))
				{
					if (delegate.getBooleanPreference("SkinsBought" + i))
					{
						skus2remove.add(item.getSku());
					}
				}
			}
		}
		
		System.out.println("will attempt to remove skin from inventory");
		for (String sku : skus2remove)
		{
			if (iabInventoryDetails != null && iabInventory != null)
			{
				// The details object is taken from the list before it is erased from the
				// inventory, because the lookup needs the entry to still be there.
				iabInventoryDetails.remove(iabInventory.getSkuDetails(sku));
				iabInventory.eraseSkuDetails(sku);
			}
		}
		
		System.out.println("will notify adapter of dataset change if necessary");
		// The adapter is only told about changes when at least one SKU was removed.
		if (iapAdapter != null && skus2remove.size() > 0)
		{
			iapAdapter.notifyDataSetChanged();
		}
		
		System.out.println("filterInventory ended");
	}
}
