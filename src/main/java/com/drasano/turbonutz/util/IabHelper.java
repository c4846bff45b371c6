/*
 * Binds to the in-app billing service and runs its operations for in-app products: startSetup
 * binds and reports whether billing is supported, queryInventoryAsync and consumeAsync make their
 * blocking service calls on a new thread, and launchPurchaseFlow starts a buy intent that
 * handleActivityResult later completes. All of these except startSetup read the service field,
 * which is set only once the connection callback has run. The asyncInProgress flag is shared by
 * the three operations: startAsync claims it, and endAsync, an early failure or
 * handleActivityResult releases it. Every outcome reaches its listener as an IabResult whose
 * message comes from result().
 */
package com.drasano.turbonutz.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service (in-app billing API 3, in-app products only). Queries and
 * consumes run off the main thread and answer on it. One asynchronous operation runs at a time:
 * a purchase flow, a query or a consume started while another runs is answered with a failure.
 */
public class IabHelper
{
	/**
	 * Codes the billing service returns. Zero is success, and result() also uses each code as an
	 * index into RESPONSE_DESCRIPTIONS.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	// Failures found here rather than reported by the service
	public static final int IABHELPER_ERROR = -1000;

	/**
	 * Indexed by response code, so code 4 reads "Item unavailable". Codes outside 0 to 8,
	 * IABHELPER_ERROR among them, get "Unknown response" from result().
	 */
	private static final String[] RESPONSE_DESCRIPTIONS = {"OK", "User canceled", "Unknown", "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned"};
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private final Context context;
	/**
	 * Worker threads post their answers through this handler, so query and consume listeners run
	 * on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	/**
	 * Set by startAsync and cleared when an operation ends. While it is set, a new query, consume
	 * or purchase flow is refused with busy().
	 */
	private boolean asyncInProgress;
	/**
	 * purchaseRequestCode and purchaseListener are stored by launchPurchaseFlow for
	 * handleActivityResult to match. A null purchaseListener means no purchase flow is waiting.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The public key would check purchase signatures; no such check is made here.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
		// Binding and package-name lookups use the application context rather than the caller's
		// context.
		context = ctx.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// The setup listener is answered from onServiceConnected, after bindService has returned,
		// not from startSetup itself.
		serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try
				{
					// An exception here is turned into IABHELPER_ERROR, which result() describes
					// as "Unknown response".
					response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (Exception e)
				{
					response = IABHELPER_ERROR;
				}
				listener.onIabSetupFinished(result(response));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				service = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false, no connection callback follows. The listener is answered
		// at once with billing unavailable, and serviceConnection is cleared so that dispose does
		// not unbind.
		if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE))
		{
			serviceConnection = null;
			listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
		}
	}

	public void dispose()
	{
		if (serviceConnection != null)
		{
			context.unbindService(serviceConnection);
		}
		serviceConnection = null;
		service = null;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		// If another operation is running, the listener is answered synchronously with a null
		// inventory and the running operation is left as it is.
		if (!startAsync())
		{
			listener.onQueryInventoryFinished(busy(), null);
			return;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				final Inventory inventory = new Inventory();
				IabResult queried;
				try
				{
					queried = queryInventory(inventory, querySkuDetails, moreSkus);
				}
				catch (Exception e)
				{
					// An exception from the service calls or from parsing the JSON becomes an
					// error result here instead of ending the thread.
					queried = new IabResult(IABHELPER_ERROR, "Inventory query failed: " + e);
				}
				final IabResult result = queried;
				endAsync(new Runnable()
				{
					public void run()
					{
						// The inventory is handed over only on success. Purchases already read
						// before a failed details query are dropped.
						listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
					}
				});
			}
		}).start();
	}

	private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) throws Exception
	{
		Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
		if (owned.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK)
		{
			return result(owned.getInt(RESPONSE_CODE));
		}
		ArrayList<String> skus = new ArrayList<String>();
		// Each owned SKU is collected so that the details query also covers owned products.
		for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
		{
			Purchase purchase = new Purchase(purchaseData);
			inventory.addPurchase(purchase);
			skus.add(purchase.getSku());
		}

		if (querySkuDetails)
		{
			// moreSkus must not be null when details are asked for. Duplicates are skipped: owned
			// [a] plus moreSkus [a, b] queries [a, b].
			for (String sku : moreSkus)
			{
				if (!skus.contains(sku))
				{
					skus.add(sku);
				}
			}
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", skus);
			Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
			if (details.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK)
			{
				return result(details.getInt(RESPONSE_CODE));
			}
			for (String detailsData : details.getStringArrayList("DETAILS_LIST"))
			{
				inventory.addSkuDetails(new SkuDetails(detailsData));
			}
		}
		return result(BILLING_RESPONSE_RESULT_OK);
	}

	/**
	 * Asks the service for a buy intent and starts it; its result comes back through
	 * handleActivityResult with the same request code. A refusal is reported at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		if (!startAsync())
		{
			listener.onIabPurchaseFinished(busy(), null);
			return;
		}
		try
		{
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				// No activity result will follow a refused buy intent, so the flag is released
				// here.
				asyncInProgress = false;
				listener.onIabPurchaseFinished(result(response), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The request code and listener are stored before the intent starts, so the result can
			// be matched whenever it arrives.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (Exception e)
		{
			// Clearing purchaseListener here makes a later handleActivityResult with the same code
			// return false.
			asyncInProgress = false;
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Purchase flow failed: " + e), null);
		}
	}

	/**
	 * Returns false for a request code that no running purchase flow started; otherwise reports
	 * the purchase's outcome to that flow's listener and returns true.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (purchaseListener == null || requestCode != purchaseRequestCode)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Both are cleared before the listener runs, so the listener may start another operation.
		purchaseListener = null;
		asyncInProgress = false;

		// A missing Intent counts as an error. An Intent without a RESPONSE_CODE extra counts as
		// OK.
		int response = (data == null ? IABHELPER_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK));
		// Any result code other than RESULT_OK overrides the extra: RESULT_CANCELED with response
		// 0 is reported as 1, "User canceled".
		if (resultCode != Activity.RESULT_OK)
		{
			response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		}
		if (response != BILLING_RESPONSE_RESULT_OK)
		{
			listener.onIabPurchaseFinished(result(response), null);
			return true;
		}
		Purchase purchase;
		try
		{
			purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
		}
		catch (Exception e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Bad purchase data: " + e), null);
			return true;
		}
		listener.onIabPurchaseFinished(result(response), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		if (!startAsync())
		{
			listener.onConsumeFinished(purchase, busy());
			return;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				IabResult consumed;
				try
				{
					// The purchase is consumed by its token. The service's code goes through
					// result().
					consumed = result(service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken()));
				}
				catch (Exception e)
				{
					consumed = new IabResult(IABHELPER_ERROR, "Consume failed: " + e);
				}
				final IabResult result = consumed;
				endAsync(new Runnable()
				{
					public void run()
					{
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * Returns false and leaves the flag as it is when an operation is running. Otherwise it claims
	 * the flag.
	 */
	private boolean startAsync()
	{
		if (asyncInProgress)
		{
			return false;
		}
		asyncInProgress = true;
		return true;
	}

	// Ends the running operation on the main thread, then answers its listener there
	private void endAsync(final Runnable answer)
	{
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				// The flag is released before the answer runs, so a listener can start its next
				// operation from the callback.
				asyncInProgress = false;
				answer.run();
			}
		});
	}

	private static IabResult busy()
	{
		return new IabResult(IABHELPER_ERROR, "Another billing operation is in progress");
	}

	private static IabResult result(int response)
	{
		boolean known = response >= 0 && response < RESPONSE_DESCRIPTIONS.length;
		return new IabResult(response, known ? RESPONSE_DESCRIPTIONS[response] : "Unknown response");
	}
}
