package com.drasano.turbonutz.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the owned purchases and the product details, each keyed by SKU in
 * the order the billing service listed them.
 */
public class Inventory
{
	private final Map<String, SkuDetails> skuDetails = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku)
	{
		return skuDetails.get(sku);
	}

	public void eraseSkuDetails(String sku)
	{
		skuDetails.remove(sku);
	}

	public List<SkuDetails> getAllSkuDetails()
	{
		return new ArrayList<SkuDetails>(skuDetails.values());
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(purchases.values());
	}

	void addSkuDetails(SkuDetails details)
	{
		skuDetails.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase)
	{
		purchases.put(purchase.getSku(), purchase);
	}
}
