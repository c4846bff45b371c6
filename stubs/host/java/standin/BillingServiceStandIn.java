/*
 * Stand-in for the Play billing service, which is not rebuilt. It lists the products it is given
 * (SKU, title and price) and answers unpaid: it owns nothing and lets no purchase through. Only a
 * test's own call to approvePurchase records a paid purchase; that product is then owned, a buy of
 * it goes through, and consuming it ends the ownership.
 */
package standin;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub
{
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;

	private final Map<String, String[]> listing = new LinkedHashMap<String, String[]>();
	// purchase token -> purchase data
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private int paid;

	/**
	 * listing: SKU, title and price, one product after another.
	 */
	public BillingServiceStandIn(String... listing)
	{
		for (int i = 0; i + 2 < listing.length; i += 3)
		{
			this.listing.put(listing[i], new String[] {listing[i + 1], listing[i + 2]});
		}
	}

	/**
	 * For tests only: as if the player had paid for sku. Returns the purchase data.
	 */
	public synchronized String approvePurchase(String sku) throws JSONException
	{
		JSONObject purchase = new JSONObject().put("productId", sku).put("purchaseToken", sku + ".token" + (++paid));
		owned.put(purchase.getString("purchaseToken"), purchase);
		return purchase.toString();
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		try
		{
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			{
				if (listing.containsKey(sku))
				{
					details.add(new JSONObject().put("productId", sku).put("type", type).put("title", listing.get(sku)[0]).put("price", listing.get(sku)[1]).toString());
				}
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		Bundle answer = response(OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		for (JSONObject purchase : owned.values())
		{
			if (purchase.optString("productId").equals(sku))
			{
				Bundle answer = response(OK);
				Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("INAPP_PURCHASE_DATA", purchase.toString());
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
				return answer;
			}
		}
		return response(USER_CANCELED);
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> purchases = new ArrayList<String>();
		for (JSONObject purchase : owned.values())
		{
			purchases.add(purchase.toString());
		}
		Bundle answer = response(OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	private static Bundle response(int code)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
