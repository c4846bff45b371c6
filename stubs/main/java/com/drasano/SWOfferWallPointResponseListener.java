/*
 * Stand-in for the cross-promotion SDK's offer-wall points listener (called members only).
 */
package com.drasano;

public interface SWOfferWallPointResponseListener
{
	void onReceive(String currency, int balance);

	void onError(String type, String error);
}
