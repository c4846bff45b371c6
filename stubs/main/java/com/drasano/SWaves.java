/*
 * Stand-in for the cross-promotion SDK's API object (called members only). It keeps the player's
 * offer-wall balance, which starts at 0 and goes down as points are spent, and answers balance
 * requests through the given listener. Everything else it is asked is printed and kept in
 * requests, in order.
 */
package com.drasano;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SWaves
{
	private static SWaves api;
	private static final String CURRENCY = "points";

	public final List<String> requests = new ArrayList<String>();
	private int balance;

	public static SWaves sharedAPI()
	{
		if (api == null)
		{
			api = new SWaves();
		}
		return api;
	}

	private void say(String request)
	{
		requests.add(request);
		System.out.println("SWaves: " + request);
	}

	public void initializeAPI(Context context, String appID, String secret)
	{
		say("initializeAPI " + appID);
	}

	public void getOfferWallPoint(SWOfferWallPointResponseListener listener)
	{
		say("getOfferWallPoint");
		listener.onReceive(CURRENCY, balance);
	}

	public void spendOfferWallPoint(int points, SWOfferWallPointResponseListener listener)
	{
		say("spendOfferWallPoint " + points);
		if (points > balance)
		{
			listener.onError("spend", "balance " + balance + " is below " + points);
			return;
		}
		balance -= points;
		listener.onReceive(CURRENCY, balance);
	}

	public void showOfferWall()
	{
		say("showOfferWall");
	}

	public void showCrossSellOverlay()
	{
		say("showCrossSellOverlay");
	}

	public void trackTutorialStart()
	{
		say("trackTutorialStart");
	}

	public void trackTutorialCompletion(String tutorial)
	{
		say("trackTutorialCompletion " + tutorial);
	}

	public void completedAction(String actionID)
	{
		say("completedAction " + actionID);
	}

	public void trackShopPurchase(String sku, float price)
	{
		say("trackShopPurchase " + sku + " " + price);
	}
}
