/*
 * Parses one product listing's JSON and keeps its id, title and price, with the raw text for
 * toString.
 */
package com.drasano.turbonutz.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing, read from the details JSON that the billing service hands out.
 */
public class SkuDetails
{
	private final String json;
	private final String sku;
	private final String title;
	private final String price;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		// getString throws JSONException when productId, title or price is missing, so a partial
		// listing is rejected.
		JSONObject details = new JSONObject(jsonSkuDetails);
		json = jsonSkuDetails;
		sku = details.getString("productId");
		title = details.getString("title");
		price = details.getString("price");
	}

	public String getSku()
	{
		return sku;
	}

	public String getTitle()
	{
		return title;
	}

	public String getPrice()
	{
		return price;
	}

	@Override
	public String toString()
	{
		return "SkuDetails: " + json;
	}
}
