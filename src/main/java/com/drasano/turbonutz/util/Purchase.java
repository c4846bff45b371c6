package com.drasano.turbonutz.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned in-app product, read from the purchase JSON that the billing service hands out.
 */
public class Purchase
{
	private final String json;
	private final String sku;
	private final String token;

	public Purchase(String jsonPurchaseInfo) throws JSONException
	{
		JSONObject purchase = new JSONObject(jsonPurchaseInfo);
		json = jsonPurchaseInfo;
		sku = purchase.getString("productId");
		token = purchase.getString("purchaseToken");
	}

	public String getSku()
	{
		return sku;
	}

	public String getToken()
	{
		return token;
	}

	@Override
	public String toString()
	{
		return "Purchase: " + json;
	}
}
